/*
 * Draws a circular checkbox in three layers: a background circle, an inner circle over it, and a
 * two-segment tick that is drawn a little more on each frame. onMeasure and onLayout derive the
 * radius, stroke width and tick points from the measured size. Animators and posted callbacks
 * change the scale, colour and drawnLength fields and request redraws, and onDraw reads those
 * fields. setChecked applies a state later, on the view's message queue, without animation. Clicks
 * and toggle go through setCheckedAnimated, which animates when the state changes; both paths
 * notify the listener.
 */
package com.alvevo.international.widget.check;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Checkable;

import com.alvevo.international.Styleables;
import com.alvevo.international.util.DensityUtils;

public class SmoothCheckBox extends View implements Checkable {

	private static final int DEFAULT_UNCHECKED_COLOR = Color.parseColor("#dadbda");
	private static final int DEFAULT_CHECKED_COLOR = Color.parseColor("#FF394151");

	protected Paint strokePaint;
	protected Paint backgroundPaint;
	protected Paint innerPaint;
	protected Point center;
	protected Point[] checkPoints;
	protected Path checkPath;
	protected float firstLineLength;
	protected float secondLineLength;
	/**
	 * Length of tick already drawn, in px, from 0 up to firstLineLength + secondLineLength;
	 * drawCheckMark advances it.
	 */
	protected float drawnLength;
	protected int viewWidth;

	protected int animDuration;

	protected int uncheckedColor;

	protected int checkedColor;

	protected int tickColor;

	protected int strokeWidth;
	protected int currentColor;

	/**
	 * innerScale 1 means the inner circle covers the background and 0 means it is gone; outerScale
	 * scales the background radius.
	 */
	protected float innerScale = 1;
	protected float outerScale = 1;
	/**
	 * Gates tick drawing; it is cleared when an animated change starts and set again after
	 * animDuration.
	 */
	private boolean checkMarkVisible;
	private boolean checked;
	private OnCheckedChangeListener listener;

	public SmoothCheckBox(Context context) {
		this(context, null);
	}

	public SmoothCheckBox(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SmoothCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SmoothCheckBox(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		readAttributes(attrs);
	}

	private int measureSize(int measureSpec) {
		int result;
		// A size of 25 dp is used when the parent gives no exact size.
		int defaultSize = DensityUtils.dpToPx(getContext(), 25);
		int mode = View.MeasureSpec.getMode(measureSpec);
		int size = View.MeasureSpec.getSize(measureSpec);
		switch (mode) {
			case View.MeasureSpec.EXACTLY:
				result = size;
				break;
			case View.MeasureSpec.UNSPECIFIED:
				result = defaultSize;
				break;
			case View.MeasureSpec.AT_MOST:
				// AT_MOST takes the smaller value, for example a 75 px default under a 50 px limit
				// gives 50.
				result = Math.min(defaultSize, size);
				break;
			default:
				result = 0;
		}
		return result;
	}

	/**
	 * Mixes each channel linearly, where ratio 0 gives color1 and 1 gives color2; for example, red
	 * 200 and 100 at 0.5 give 150. Alpha is always opaque and fractions are truncated.
	 */
	private static int blendColors(int color1, int color2, float ratio) {
		final float inverseRatio = 1f - ratio;
		float r = (Color.red(color1) * inverseRatio) + (Color.red(color2) * ratio);
		float g = (Color.green(color1) * inverseRatio) + (Color.green(color2) * ratio);
		float b = (Color.blue(color1) * inverseRatio) + (Color.blue(color2) * ratio);
		return Color.argb(0xFF, (int) r, (int) g, (int) b);
	}

	private void readAttributes(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, Styleables.ComponentStyleables.SmoothCheckBox);
		// strokeColor is only used to paint the tick.
		int strokeColor = typedArray.getColor(1, 0xFFFFFFFF);
		animDuration = typedArray.getInt(4, 300);
		uncheckedColor = typedArray.getColor(3, DEFAULT_UNCHECKED_COLOR);
		checkedColor = typedArray.getColor(0, DEFAULT_CHECKED_COLOR);
		tickColor = typedArray.getColor(2, 0xFFFFFFFF);
		// 0 means onLayout derives the width from the view size.
		strokeWidth = typedArray.getDimensionPixelSize(5, 0);

		typedArray.recycle();

		currentColor = uncheckedColor;

		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setColor(strokeColor);

		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setColor(currentColor);

		innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		innerPaint.setStyle(Paint.Style.FILL);
		innerPaint.setColor(checkedColor);

		checkPath = new Path();

		center = new Point();
		checkPoints = new Point[3];
		checkPoints[0] = new Point();
		checkPoints[1] = new Point();
		checkPoints[2] = new Point();

		// Clicks toggle with animation.
		setOnClickListener(v -> toggle());
	}

	private void prepareCheckState() {
		checkMarkVisible = true;
		outerScale = 1f;
		// When checked, the inner circle has scale 0 so the checked background shows; when
		// unchecked, it covers the background fully.
		innerScale = isChecked() ? 0f : 1f;
		currentColor = isChecked() ? checkedColor : uncheckedColor;
		// A checked state starts with the full tick length, so the tick appears complete at once
		// instead of being drawn progressively.
		drawnLength = isChecked() ? firstLineLength + secondLineLength : 0;
	}

	private void animateToChecked() {
		ValueAnimator innerCircleAnimator = ValueAnimator.ofFloat(1f, 0f);
		// The inner circle shrinks over two thirds of the duration: 300 gives 200 ms.
		innerCircleAnimator.setDuration(this.animDuration / 3 * 2);
		innerCircleAnimator.setInterpolator(new LinearInterpolator());
		innerCircleAnimator.addUpdateListener(valueAnimator -> {
			innerScale = (float) valueAnimator.getAnimatedValue();
			// As the inner circle shrinks, the background moves from tickColor toward
			// checkedColor; at innerScale 0.5 it is the halfway mix.
			currentColor = blendColors(tickColor, checkedColor, 1 - innerScale);
			postInvalidate();
		});
		innerCircleAnimator.start();

		// The background dips to 80% radius and returns to full.
		ValueAnimator outerCircleAnimator = ValueAnimator.ofFloat(1f, 0.8f, 1f);
		outerCircleAnimator.setDuration(this.animDuration);
		outerCircleAnimator.setInterpolator(new LinearInterpolator());
		outerCircleAnimator.addUpdateListener(valueAnimator -> {
			outerScale = (float) valueAnimator.getAnimatedValue();
			postInvalidate();
		});
		outerCircleAnimator.start();

		// The tick starts drawing only after the circle animation, from drawnLength 0 as set by
		// setCheckedAnimated.
		enableCheckMarkAfterDelay();
	}

	private void animateToUnchecked() {
		ValueAnimator innerCircleAnimator = ValueAnimator.ofFloat(0f, 1f);
		innerCircleAnimator.setDuration(this.animDuration);
		innerCircleAnimator.setInterpolator(new LinearInterpolator());
		innerCircleAnimator.addUpdateListener(valueAnimator -> {
			innerScale = (float) valueAnimator.getAnimatedValue();
			// The background fades back toward uncheckedColor while the inner circle regrows over
			// it.
			currentColor = blendColors(checkedColor, uncheckedColor, innerScale);
			postInvalidate();
		});
		innerCircleAnimator.start();

		ValueAnimator outerCircleAnimator = ValueAnimator.ofFloat(1f, 0.8f, 1f);
		outerCircleAnimator.setDuration(this.animDuration);
		outerCircleAnimator.setInterpolator(new LinearInterpolator());
		outerCircleAnimator.addUpdateListener(valueAnimator -> {
			outerScale = (float) valueAnimator.getAnimatedValue();
			postInvalidate();
		});
		outerCircleAnimator.start();
	}

	private void drawCheckMark(Canvas canvas) {
		this.checkPath.reset();
		if (this.drawnLength < firstLineLength) {
			// Step is width / 20 with a floor of 3: a 100 px view advances 5 px per frame, a 40 px
			// view 3.
			float step = viewWidth / 20f >= 3 ? viewWidth / 20f : 3;
			drawnLength += step;
			float xp = checkPoints[0].x + ((checkPoints[1].x - checkPoints[0].x) * drawnLength / firstLineLength);
			float yp = checkPoints[0].y + ((checkPoints[1].y - checkPoints[0].y) * drawnLength / firstLineLength);
			this.checkPath.moveTo(checkPoints[0].x, checkPoints[0].y);
			this.checkPath.lineTo(xp, yp);
			canvas.drawPath(checkPath, strokePaint);
			// Clamped so the next frame starts the second segment exactly at the corner point.
			if (drawnLength > firstLineLength) {
				drawnLength = firstLineLength;
			}
		} else {
			this.checkPath.moveTo(checkPoints[0].x, checkPoints[0].y);
			this.checkPath.lineTo(checkPoints[1].x, checkPoints[1].y);

			canvas.drawPath(checkPath, strokePaint);

			if (drawnLength < firstLineLength + secondLineLength) {
				float x = checkPoints[1].x + ((checkPoints[2].x - checkPoints[1].x) * (drawnLength - firstLineLength) / secondLineLength);
				// Point 2 lies above point 1, so y moves up by the fraction of the vertical drop.
				float y = checkPoints[1].y - ((checkPoints[1].y - checkPoints[2].y) * (drawnLength - firstLineLength) / secondLineLength);
				checkPath.reset();
				checkPath.moveTo(checkPoints[1].x, checkPoints[1].y);
				checkPath.lineTo(x, y);
				canvas.drawPath(checkPath, strokePaint);
				// Integer division here: a 110 px width gives 5.
				float step = this.viewWidth / 20 >= 3 ? this.viewWidth / 20 : 3;
				drawnLength += step;
			} else {
				checkPath.reset();
				checkPath.moveTo(checkPoints[1].x, checkPoints[1].y);
				checkPath.lineTo(checkPoints[2].x, checkPoints[2].y);
				canvas.drawPath(checkPath, strokePaint);
			}
		}

		if (drawnLength < firstLineLength + secondLineLength) {
			// Schedules another redraw 4 ms later until the tick is complete; each onDraw advances
			// one step.
			postDelayed(this::postInvalidate, 4L);
		}
	}

	private void enableCheckMarkAfterDelay() {
		postDelayed(() -> {
			checkMarkVisible = true;
			postInvalidate();
		}, animDuration);
	}

	protected void drawInnerCircle(Canvas canvas) {
		innerPaint.setColor(tickColor);
		// The stroke width leaves a ring of background visible: center.x 50 with stroke 10 gives a
		// radius of 40 at full scale.
		float radius = (this.center.x - this.strokeWidth) * this.innerScale;
		canvas.drawCircle(this.center.x, this.center.y, radius, innerPaint);
	}

	public void setCheckedAnimated(boolean checked, boolean animate) {
		// An unchanged state or animate false goes through the posted setChecked.
		if (checked == this.checked || !animate) {
			setChecked(checked);
			return;
		}
		// Hides the tick until enableCheckMarkAfterDelay runs, and drawnLength 0 makes it draw
		// from the start.
		checkMarkVisible = false;
		this.checked = checked;
		drawnLength = 0;
		if (checked) {
			animateToChecked();
		} else {
			animateToUnchecked();
		}

		if (listener != null) {
			listener.onCheckedChanged(this, this.checked);
		}
	}

	protected void drawBackground(Canvas canvas) {
		backgroundPaint.setColor(this.currentColor);
		canvas.drawCircle(this.center.x, this.center.y, this.center.x * this.outerScale, backgroundPaint);
	}

	protected void drawCheckMarkIfChecked(Canvas canvas) {
		// An unchecked state never draws the tick, so unchecking removes it on the next frame.
		if (checkMarkVisible && isChecked()) {
			drawCheckMark(canvas);
		}
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		drawBackground(canvas);
		drawInnerCircle(canvas);
		drawCheckMarkIfChecked(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		viewWidth = getMeasuredWidth();
		// Stroke width defaults to width / 10, is capped at width / 5, and has a floor of 3; a 75
		// px view gives 7.
		strokeWidth = strokeWidth == 0 ? getMeasuredWidth() / 10 : strokeWidth;
		strokeWidth = strokeWidth > getMeasuredWidth() / 5 ? getMeasuredWidth() / 5 : strokeWidth;
		strokeWidth = strokeWidth < 3 ? 3 : strokeWidth;
		center.x = viewWidth / 2;
		center.y = getMeasuredHeight() / 2;


		// Tick corners sit on a 30-unit grid at (7,14), (13,20), (22,10); for a 60 px square they
		// are (14,28), (26,40), (44,20).
		checkPoints[0].x = Math.round((getMeasuredWidth() / 30f) * 7);
		checkPoints[0].y = Math.round((getMeasuredHeight() / 30f) * 14);
		checkPoints[1].x = Math.round((getMeasuredWidth() / 30f) * 13);
		checkPoints[1].y = Math.round((getMeasuredHeight() / 30f) * 20);
		checkPoints[2].x = Math.round((getMeasuredWidth() / 30f) * 22);
		checkPoints[2].y = Math.round((getMeasuredHeight() / 30f) * 10);

		// For that 60 px case the segments are about 16.97 and 26.91 px long.
		firstLineLength = (float) Math.sqrt(Math.pow(checkPoints[1].x - checkPoints[0].x, 2) + Math.pow(checkPoints[1].y - checkPoints[0].y, 2));
		secondLineLength = (float) Math.sqrt(Math.pow(checkPoints[2].x - checkPoints[1].x, 2) + Math.pow(checkPoints[2].y - checkPoints[1].y, 2));
		strokePaint.setStrokeWidth(strokeWidth);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = measureSize(widthMeasureSpec);
		int measuredHeight = measureSize(heightMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	public void setChecked(final boolean checked) {
		// Posted, so isChecked still returns the old value right after the call until the queued
		// task runs.
		post(() -> {
			this.checked = checked;
			prepareCheckState();
			invalidate();
			if (listener != null) {
				listener.onCheckedChanged(this, this.checked);
			}
		});
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void toggle() {
		// Reads the current flag, so a setChecked still queued is not yet seen here.
		setCheckedAnimated(!isChecked(), true);
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(Checkable checkable, boolean isChecked);
	}
}
