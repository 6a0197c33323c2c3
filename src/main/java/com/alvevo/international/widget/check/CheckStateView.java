/*
 * Switches between a check image and an uncheck image, both inflated from one layout, by animating
 * their scale and alpha. Four ValueAnimators are created lazily and reused. Starting one direction
 * cancels the other direction's animators first, so only one transition drives each image at a
 * time. Only setCheckedAnimated with animate true plays the transitions and notifies the listener.
 * setChecked and toggle cancel everything and jump straight to the final images without notifying.
 */
package com.alvevo.international.widget.check;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alvevo.international.R;
import com.alvevo.international.util.common.AnimatorListenerStub;

public class CheckStateView extends FrameLayout implements Checkable {
	private ImageView checkImage;
	private ImageView uncheckImage;
	/**
	 * Base duration in ms: the tick grows over 300 + 100 = 400, and the uncheck pop runs 300 / 3 *
	 * 2 = 200 in integer arithmetic.
	 */
	private int animDuration = 300;
	private ValueAnimator checkShowAnimator;
	private ValueAnimator uncheckHideAnimator;
	private boolean checked;
	private OnCheckedChangeListener listener;
	private ValueAnimator checkHideAnimator;
	private ValueAnimator uncheckScaleAnimator;

	public CheckStateView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CheckStateView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		// Lets a child drawn past its bounds, as the overshoot scale does, still show.
		setClipChildren(false);
		inflate(getContext(), R.layout.view_check_view, this);
		checkImage = (ImageView) findViewById(R.id.check);
		uncheckImage = (ImageView) findViewById(R.id.uncheck);

	}

	private void setViewScale(View view, float scale) {
		view.setScaleY(scale);
		view.setScaleX(scale);
		// Alpha follows scale, so an image at half size is also half opaque.
		setViewAlpha(view, scale);
	}

	private void setViewAlpha(View view, float alpha) {
		view.setAlpha(alpha);
	}

	public void setCheckedAnimated(boolean checked, boolean animate) {
		// An unchanged state still resets both images to their final look through setChecked, with
		// no animation and no listener call.
		if (checked == this.checked) {
			setChecked(checked);
			return;
		}

		if (animate) {
			// The flag is set before the animation starts, so isChecked already reports the target
			// state while images are still moving.
			this.checked = checked;
			if (checked) {
				startCheckAnimation();
			} else {
				startUncheckAnimation();
			}

			if (listener != null) {
				listener.onCheckedChanged(this, this.checked);
			}
		} else {
			setChecked(checked);
		}

	}

	private void startCheckAnimation() {
		if (checkShowAnimator == null) {
			checkShowAnimator = ValueAnimator.ofFloat(0f, 1f);
			checkShowAnimator.setDuration(animDuration + 100);
			// A tension of 2 makes the tick grow past full size and then settle back to 1.
			checkShowAnimator.setInterpolator(new OvershootInterpolator(2f));
			checkShowAnimator.addUpdateListener(animation -> {
				setViewScale(checkImage, (float) animation.getAnimatedValue());
			});
			checkShowAnimator.addListener(new AnimatorListenerStub() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					checkImage.setVisibility(VISIBLE);
				}
			});
		} else {
			checkShowAnimator.cancel();
		}
		if (checkHideAnimator != null) {
			// Cancelling a running uncheck fade fires its end listener, which hides the check
			// image; the start listener of the show animator below then makes it visible again, so
			// this cancel must come before start.
			checkHideAnimator.cancel();
		}
		checkShowAnimator.start();

		if (uncheckHideAnimator == null) {
			uncheckHideAnimator = ValueAnimator.ofFloat(1f, 0f);
			uncheckHideAnimator.setDuration(animDuration);
			uncheckHideAnimator.setInterpolator(new AccelerateInterpolator());
			uncheckHideAnimator.addUpdateListener(animation -> setViewScale(uncheckImage, (float) animation.getAnimatedValue()));
			uncheckHideAnimator.addListener(new AnimatorListenerStub() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					uncheckImage.setVisibility(VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					// The uncheck image is removed once it has shrunk to zero.
					uncheckImage.setVisibility(GONE);
				}
			});
		} else {
			uncheckHideAnimator.cancel();
			// Also stops a pop-in left over from an earlier uncheck, so it cannot scale the image
			// back up while it shrinks.
			if (uncheckScaleAnimator != null) {
				uncheckScaleAnimator.cancel();
			}
		}
		uncheckHideAnimator.start();
	}

	private void startUncheckAnimation() {
		if (checkHideAnimator == null) {
			checkHideAnimator = ValueAnimator.ofFloat(1f, 0f);
			checkHideAnimator.setDuration(animDuration);
			checkHideAnimator.setInterpolator(new DecelerateInterpolator());
			// The check image only fades, keeping its current scale.
			checkHideAnimator.addUpdateListener(animation -> setViewAlpha(checkImage, (float) animation.getAnimatedValue()));
			checkHideAnimator.addListener(new AnimatorListenerStub() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					checkImage.setVisibility(VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					checkImage.setVisibility(GONE);
				}
			});
		} else {
			checkHideAnimator.cancel();
			if (checkShowAnimator != null) {
				checkShowAnimator.cancel();
			}
		}
		checkHideAnimator.start();

		if (uncheckScaleAnimator == null) {
			// Starts at 0.95 rather than 0, so the uncheck image pops slightly instead of growing
			// from nothing.
			uncheckScaleAnimator = ValueAnimator.ofFloat(0.95f, 1f);
			uncheckScaleAnimator.setDuration(animDuration / 3 * 2);
			uncheckScaleAnimator.setInterpolator(new AccelerateInterpolator());
			uncheckScaleAnimator.addUpdateListener(animation -> setViewScale(uncheckImage, (float) animation.getAnimatedValue()));
			uncheckScaleAnimator.addListener(new AnimatorListenerStub() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					uncheckImage.setVisibility(VISIBLE);
				}
			});
		} else {
			uncheckScaleAnimator.cancel();
		}
		if (uncheckHideAnimator != null) {
			// Cancelling the shrink fires its end listener, which sets the image GONE; the start
			// listener of uncheckScaleAnimator then sets it VISIBLE, so this order is needed.
			uncheckHideAnimator.cancel();
		}
		uncheckScaleAnimator.start();
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		// Cancelling ends each running animator now, so its end listener runs before the
		// visibility below is set and cannot hide an image afterwards.
		if (checkShowAnimator != null) {
			checkShowAnimator.cancel();
		}
		if (checkHideAnimator != null) {
			checkHideAnimator.cancel();
		}
		if (uncheckHideAnimator != null) {
			uncheckHideAnimator.cancel();
		}
		if (uncheckScaleAnimator != null) {
			uncheckScaleAnimator.cancel();
		}
		this.checked = checked;
		if (this.checked) {
			// Scale 1 also restores alpha 1, undoing any partial fade or shrink.
			setViewScale(checkImage, 1f);
			checkImage.setVisibility(VISIBLE);
			uncheckImage.setVisibility(GONE);
		} else {
			checkImage.setVisibility(GONE);
			setViewScale(uncheckImage, 1f);
			uncheckImage.setVisibility(VISIBLE);
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void toggle() {
		// Jumps without animation and does not notify the listener.
		setChecked(!checked);
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(Checkable checkView, boolean isChecked);
	}
}
