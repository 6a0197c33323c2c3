/*
 * Shows child 0 of this ViewAnimator while unchecked and child 1 while checked, so any pair of
 * child views can act as a Checkable. The in and out animations are kept in this class's own
 * fields. They are copied into ViewAnimator only when a switch is animated; a non-animated switch
 * installs null animations instead. The checked flag survives recreation through the nested
 * SavedState parcel, which onSaveInstanceState fills and onRestoreInstanceState replays through
 * setChecked.
 */
package com.alvevo.international.widget.check;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.AnimRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Checkable;
import android.widget.ViewAnimator;

import com.alvevo.international.util.common.CrashReporter;

public class CheckLayoutWrap extends ViewAnimator implements Checkable {
	/**
	 * Stored here instead of in ViewAnimator, so setting them never changes the current
	 * transition; setCheckedAnimated copies them into the superclass only when it animates.
	 */
	private Animation inAnimation;
	private Animation outAnimation;
	private boolean checked;

	public CheckLayoutWrap(Context context) {
		super(context);
	}

	public CheckLayoutWrap(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 获取当前选中的View
	 */
	public View getCurrentView() {
		return super.getCurrentView();
	}

	public Animation getInAnimation() {
		return inAnimation;
	}

	public Animation getOutAnimation() {
		return outAnimation;
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child index 1 is the checked view, so with fewer than two children there is nothing to
		// switch to; the problem is only reported, and inflation continues.
		if (getChildCount() < 2) {
			CrashReporter.reportError("里面至少有两个子View才能完成状态切换");
		}
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// The cast assumes the state was produced by onSaveInstanceState of this class.
		SavedState s = (SavedState) state;
		super.onRestoreInstanceState(s.getSuperState());
		// Restoring goes through setChecked, so the switch is animated when the view is visible at
		// restore time.
		setChecked(s.checked);
		requestLayout();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.checked = isChecked();
		return ss;
	}

	@Override
	public void setChecked(boolean checked) {
		// Only this view's own visibility is checked, so an invisible or gone view switches
		// instantly.
		setCheckedAnimated(checked, getVisibility() == View.VISIBLE);
	}

	public void setCheckedAnimated(boolean checked, boolean animate) {
		// Returns early only when both the flag and the shown child already match. For example, if
		// checked is true but child 0 is still displayed, the view still switches to child 1.
		if (!(this.checked == checked && getDisplayedChild() == (checked ? 1
				: 0))) {
			this.checked = checked;
			if (animate) {
				super.setInAnimation(inAnimation);
				super.setOutAnimation(outAnimation);
			} else {
				// With null animations, setDisplayedChild swaps instantly; they stay null until
				// the next animated call copies the stored ones back.
				super.setInAnimation(null);
				super.setOutAnimation(null);
			}
			setDisplayedChild(checked ? 1 : 0);
		}
	}

	public void setInAnimation(Context context, @AnimRes int resourceID) {
		setInAnimation(AnimationUtils.loadAnimation(context, resourceID));
	}

	/**
	 * Only stores the animation; it takes effect at the next animated state change.
	 */
	public void setInAnimation(Animation inAnimation) {
		this.inAnimation = inAnimation;
	}

	public void setOutAnimation(Context context, @AnimRes int resourceID) {
		setOutAnimation(AnimationUtils.loadAnimation(context, resourceID));
	}

	public void setOutAnimation(Animation outAnimation) {
		this.outAnimation = outAnimation;
	}

	@Override
	public void toggle() {
		// Goes through setChecked, so it animates only when the view is visible.
		setChecked(!checked);
	}

	private static class SavedState extends BaseSavedState {
		boolean checked;

		/**
		 * Constructor called from {@link CheckLayoutWrap#onSaveInstanceState()}
		 */
		SavedState(Parcelable superState) {
			super(superState);
		}

		/**
		 * Constructor called from {@link #CREATOR}
		 */
		private SavedState(Parcel in) {
			super(in);
			// Read back with readValue in the same position where writeToParcel wrote it after the
			// super state.
			checked = (boolean) in.readValue(getClass().getClassLoader());
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeValue(checked);
		}

		public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
}
