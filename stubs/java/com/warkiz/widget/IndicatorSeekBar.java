package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/**
 * Stand-in for IndicatorSeekBar 2.x (com.warkiz.widget, not served by any registry): a view
 * holding a plain SeekBar over [min, max] that reports progress in that range. The indicator text
 * format is kept (its "${PROGRESS}" placeholder filled by getIndicatorText) but no floating
 * indicator is drawn. As in the library, progress, min and max are floats, so int arguments land
 * here rather than on SeekBar's own setters.
 */
public class IndicatorSeekBar extends FrameLayout {

    private final SeekBar seekBar;
    private float min;
    private float max = 100;
    private String indicatorTextFormat = "${PROGRESS}";
    private OnSeekChangeListener listener;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        seekBar = new SeekBar(context);
        seekBar.setMax(Math.round(max - min));
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (listener != null) {
                    SeekParams params = new SeekParams(IndicatorSeekBar.this);
                    params.progress = getProgress();
                    params.fromUser = fromUser;
                    listener.onSeeking(params);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (listener != null) listener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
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
        return indicatorTextFormat.replace("${PROGRESS}", String.valueOf(getProgress()));
    }

    /** The value shown, in [min, max]. */
    public int getProgress() {
        return Math.round(min + seekBar.getProgress());
    }

    public void setProgress(float progress) {
        seekBar.setProgress(Math.round(Math.max(min, Math.min(max, progress)) - min));
    }

    public void setMax(float max) {
        float value = getProgress();
        this.max = max;
        seekBar.setMax(Math.round(max - min));
        setProgress(value);
    }

    public void setMin(float min) {
        float value = getProgress();
        this.min = min;
        seekBar.setMax(Math.round(max - min));
        setProgress(value);
    }
}
