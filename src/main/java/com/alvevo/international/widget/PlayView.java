/*
 * A square play/pause button drawn as an outer ring, an arc for progress from 0 to 1 that starts
 * at the top, and a centred play or pause bitmap. Callers drive it through setPlaying and
 * setProgress, and both values survive instance-state save and restore. onSizeChanged computes the
 * ring radius, the arc rectangle and the bitmap rectangle around the origin, and onDraw moves the
 * canvas origin to the centre before drawContent draws. onMeasure always yields equal width and
 * height.
 */
package com.alvevo.international.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.alvevo.international.R;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ViewUtils;

public class PlayView extends View {

	/**
	 * Radius to the middle of the outer ring's stroke, set in onSizeChanged.
	 */
	private float radius;

	private float strokeWidth;

	private Paint paint;

	private int ringColor = 0xffe8b866;
	/**
	 * A fraction: 0 or less draws no arc, and above 1 is clamped to 1 when drawn.
	 */
	private float progress;
	private boolean playing;

	private Bitmap playBitmap;
	private Bitmap pauseBitmap;

	/**
	 * Null until onSizeChanged; drawContent depends on it.
	 */
	private RectF bitmapRect;

	public PlayView(Context context) {
		this(context, null);
	}

	public PlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	private void initPaints() {
		strokeWidth = DensityUtils.dp2px(getContext(), 1);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(DensityUtils.sp2px(getContext(), 13));
		paint.setColor(ringColor);

		// Decoded once; the play bitmap's aspect ratio also sizes the pause bitmap's rectangle.
		playBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_play);
		pauseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pause);
	}

	/**
	 * Redraws only when the value actually changes.
	 */
	public PlayView setProgress(float progress) {
		if (this.progress != progress) {
			this.progress = progress;
			invalidate();
		}
		return this;
	}

	/**
	 * A change of state also resets progress to 0, so a new play starts with an empty arc.
	 */
	public PlayView setPlaying(boolean playing) {
		if (this.playing != playing) {
			this.playing = playing;
			this.progress = 0;
			invalidate();
		}
		return this;
	}

	//绘制内容，
	public void drawContent(Canvas canvas, Paint paint) {
		this.paint.setStrokeWidth(2);
		// Coordinates are relative to the view centre, so the caller must translate the canvas
		// first as onDraw does; the ring uses strokeWidth and the arc three times that.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		//绘制外圈
		canvas.drawCircle(0, 0, radius, paint);

		//绘制内圈
		if (this.progress > 0) {
			// The stored value is clamped, so getProgress returns 1 after a draw with a larger
			// value.
			if (this.progress > 1) {
				this.progress = 1;
			}

			paint.setStrokeWidth(strokeWidth * 3);
			paint.setStrokeCap(Paint.Cap.ROUND);
			// Starts at −90°, the top, and sweeps clockwise: progress 0.25 gives a 90° arc.
			canvas.drawArc(progressRect, -90, this.progress * 360, false, paint);
			paint.setStrokeCap(Paint.Cap.BUTT);
		}

		//绘制播放或者暂停
		if (playing) {
			// The bitmap is scaled into bitmapRect.
			canvas.drawBitmap(pauseBitmap, null, bitmapRect, paint);
		} else {
			canvas.drawBitmap(playBitmap, null, bitmapRect, paint);
		}
	}

	public boolean isPlaying() {
		return playing;
	}

	public float getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// Moves the origin to the centre, which drawContent's coordinates assume.
		canvas.translate(getWidth() / 2, getHeight() / 2);
		drawContent(canvas, paint);
		canvas.restore();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Sizes of AT_MOST, or EXACTLY below 40dp, count as 0. If both sides are 0 the result is
		// 40dp, otherwise the larger side, capped at the screen width. EXACTLY 60 by AT_MOST gives
		// 60×60; EXACTLY 30 by AT_MOST gives 40dp square.
		int defaultValue = DensityUtils.dp2px(getContext(), 40);

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		if (widthMode == MeasureSpec.AT_MOST || (widthMode == MeasureSpec.EXACTLY && widthSize < defaultValue)) {
			widthSize = 0;
		}

		if (heightMode == MeasureSpec.AT_MOST || (heightMode == MeasureSpec.EXACTLY && heightSize < defaultValue)) {
			heightSize = 0;
		}

		if (heightSize == 0 && widthSize == 0) {
			widthSize = heightSize = defaultValue;
		} else {
			widthSize = heightSize = Math.max(widthSize, heightSize);
		}

		widthSize = heightSize = Math.min(ViewUtils.getAppScreenWidth(), widthSize);

		setMeasuredDimension(widthSize, heightSize);
	}

	/**
	 * playing is written with writeValue and read back with readValue, and the fields are read in
	 * the same order they are written.
	 */
	private static class SavedState extends BaseSavedState {
		boolean playing;
		float progress;

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			playing = (Boolean) in.readValue(null);
			progress = in.readFloat();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeValue(playing);
			out.writeFloat(progress);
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

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (state != null) {
			// Non-null state is cast straight to SavedState, the type onSaveInstanceState
			// produces.
			SavedState ss = (SavedState) state;
			super.onRestoreInstanceState(ss.getSuperState());
			this.playing = ss.playing;
			this.progress = ss.progress;
			invalidate();
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.playing = this.playing;
		ss.progress = this.progress;
		return ss;
	}

	/**
	 * Replaced in onSizeChanged with a rectangle centred on the origin.
	 */
	private RectF progressRect = new RectF();

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Uses the smaller side. For an 80px view, no padding and a 2px stroke: radius 39, arc
		// radius 35, bitmap height 29.25 with its width scaled by the play bitmap's aspect.
		int width = Math.min(w, h);

		radius = (width - getPaddingLeft() - getPaddingRight() - strokeWidth) / 2;
		float progressRadius = radius - 2 * strokeWidth;
		progressRect = new RectF(-progressRadius, -progressRadius, progressRadius, progressRadius);

		float height2 = radius * 3 / 4;
		float width2 = height2 / playBitmap.getHeight() * playBitmap.getWidth();
		bitmapRect = new RectF(-width2 / 2, -height2 / 2, width2 / 2, height2 / 2);
	}
}
