/*
 * Holds palette settings: a size limit, target views and text views each paired with an Integer, a
 * started flag, and a duration that defaults to 300.
 */
package com.alvevo.international.component.imageloader.palette;

import android.support.v4.util.Pair;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class PaletteState {

    protected int maxSize = 6;
    protected ArrayList<Pair<View, Integer>> views = new ArrayList<>();
    protected ArrayList<Pair<TextView, Integer>> textViews = new ArrayList<>();
    protected boolean started = false;
    protected int durationMs = 300;

    public PaletteState(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Empties and then drops both target lists. maxSize is left unchanged.
     */
    public void reset() {
        this.views.clear();
        this.textViews.clear();
        this.views = null;
        this.textViews = null;
        this.started = false;
        this.durationMs = 300;
    }
}
