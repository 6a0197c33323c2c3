package com.warkiz.widget;

/** Stand-in for IndicatorSeekBar 2.x's SeekParams (see IndicatorSeekBar). */
public class SeekParams {

    public IndicatorSeekBar seekBar;
    public int progress;
    public boolean fromUser;

    SeekParams(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
