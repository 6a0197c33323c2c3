/*
 * Turns raw touch events on a view into taps: when the finger lifts less than 200 pixels from
 * where it went down on both axes, the ItemClickListener receives a fixed position. onTouch always
 * returns false, so the view's own click and scroll handling still receive the events. The attach
 * helpers either take a listener directly or look a view up by id and use the activity or fragment
 * itself as the listener.
 */
package com.alvevo.international.util.common;

import android.annotation.SuppressLint;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

import com.alvevo.international.base.BaseStateListActivity;
import com.alvevo.international.base.BaseStateListFragment;
import com.alvevo.international.util.ViewUtils;

/**
 * desc: 与{@link android.view.View.OnClickListener}类似的触摸点击监听：按下与抬起的位移都小于200时回调点击，
 * 且不消费触摸事件（返回false），事件可以继续向上传递
 */

public class ClickTouchListener implements View.OnTouchListener {
	private final ItemClickListener listener;
	private final int position;
	private float downX, downY;

	public ClickTouchListener(ItemClickListener listener, int position) {
		this.listener = listener;
		// Negative positions become 0, so attach(View, listener), which passes -1, reports
		// position 0.
		this.position = position < 0 ? 0 : position;
	}

	/**
	 * 用于在某个{@link View}上实现fake冒泡点击事件
	 */
	public static void attach(@NonNull View view, @NonNull ItemClickListener listener) {
		view.setOnTouchListener(new ClickTouchListener(listener, -1));
	}

	/**
	 * 用于在某个{@link View}上实现fake冒泡点击事件
	 */
	public static void attach(BaseStateListActivity activity, @IdRes int touchViewId, int position) {
		View touchView = activity.findViewById(touchViewId);
		// A missing view is only reported to CrashReporter; no listener is installed and nothing
		// is thrown.
		if (touchView == null)
			CrashReporter.reportInvalidArgument("touchViewId 找不到对应的View");
		else
			touchView.setOnTouchListener(new ClickTouchListener(activity, position));
	}

	/**
	 * 用于在某个{@link View}上实现fake冒泡点击事件
	 */
	public static void attachById(BaseStateListActivity activity, @IdRes int touchViewId, int position) { attach(activity, touchViewId, position); }

	public static void attach(BaseStateListFragment fragment, @IdRes int touchViewId, int position) {
		View touchView = fragment.findView(touchViewId);
		if (touchView == null)
			CrashReporter.reportInvalidArgument("touchViewId 找不到对应的View");
		else
			touchView.setOnTouchListener(new ClickTouchListener(fragment, position));
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (listener != null)
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getRawX();
					downY = event.getRawY();
					break;
				case MotionEvent.ACTION_CANCEL:
					break;
				case MotionEvent.ACTION_UP:
					float offsetX = Math.abs(event.getRawX() - downX);
					float offsetY = Math.abs(event.getRawY() - downY);
					// Example: down at (100, 300) and up at (250, 320) gives offsets 150 and 20,
					// so the tap is delivered; up at (320, 300) gives an X offset of 220 and is
					// ignored.
					if (offsetX < 200 && offsetY < 200) {
						ViewUtils.disableClickTemporarily(v, 500L);
						listener.onItemClick(position);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				default:
					break;
			}
		return false;
	}

	public interface ItemClickListener {
		void onItemClick(int position);
	}
}
