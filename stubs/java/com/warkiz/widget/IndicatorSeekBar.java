package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Stand-in for IndicatorSeekBar 2.x (com.warkiz.widget, not served by any registry): a plain
 * SeekBar over [min, max] that reports progress in that range. The indicator text format is
 * kept (its "${PROGRESS}" placeholder filled by getIndicatorText) but no floating indicator is
 * drawn.
 */
public class IndicatorSeekBar extends SeekBar {

    private float min;
    private float max = 100;
    private String indicatorTextFormat = "${PROGRESS}";
    private OnSeekChangeListener listener;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    SeekParams params = new SeekParams(IndicatorSeekBar.this);
                    params.progress = getIndicatorProgress();
                    params.fromUser = fromUser;
                    listener.onSeeking(params);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public void setIndicatorTextFormat(String format) {
        this.indicatorTextFormat = format;
    }

    public String getIndicatorText() {
        return indicatorTextFormat.replace("${PROGRESS}", String.valueOf(getIndicatorProgress()));
    }

    /** The value shown, in [min, max]. */
    public int getIndicatorProgress() {
        return Math.round(min + getProgress());
    }

    public void setProgress(float progress) {
        super.setProgress(Math.round(Math.max(min, Math.min(max, progress)) - min));
    }

    public void setMax(float max) {
        float value = getIndicatorProgress();
        this.max = max;
        super.setMax(Math.round(max - min));
        setProgress(value);
    }

    public void setMin(float min) {
        float value = getIndicatorProgress();
        this.min = min;
        super.setMax(Math.round(max - min));
        setProgress(value);
    }
}
