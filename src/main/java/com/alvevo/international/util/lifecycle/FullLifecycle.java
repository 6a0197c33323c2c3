/*
 * Maps lifecycle events from a LifecycleOwner onto overridable hooks that log the owner's class
 * name. ON_CREATE stores the source as owner and ON_DESTROY logs and clears it, so the hooks,
 * which dereference owner, may only run between those two events; events without a case are
 * ignored.
 */
package com.alvevo.international.util.lifecycle;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.support.annotation.CallSuper;

import com.alvevo.international.util.Logger;

/**
 * description: 全生命周期观察器
 */
public class FullLifecycle<lifecycleOwner extends LifecycleOwner> implements GenericLifecycleObserver {

	protected lifecycleOwner owner;

	@CallSuper
	public void detach() {
		Logger.log(owner.getClass().getName() + " onDetach");
		this.owner = null;
	}

	@CallSuper
	public void attach(lifecycleOwner owner) {
		this.owner = owner;
	}

	@CallSuper
	@Override
	public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
		switch (event) {
			case ON_CREATE:
				// The cast is erased to LifecycleOwner, so a source of the wrong type is not
				// rejected here.
				attach((lifecycleOwner) source);
				break;
			case ON_START:
				onStart();
				break;
			case ON_RESUME:
				onResume();
				break;
			case ON_PAUSE:
				onPause();
				break;
			case ON_STOP:
				onStop();
				break;
			case ON_DESTROY:
				detach();
				break;
		}
	}

	public void onResume() {
		Logger.log(owner.getClass().getName() + " setCurrentScreen");
	}

	public void onStart() {
		Logger.log(owner.getClass().getName() + " onRecordStart");
	}

	public void onPause() {
		Logger.log(owner.getClass().getName() + " onPause");
	}

	public void onStop() {
		Logger.log(owner.getClass().getName() + " onStop");
	}
}
