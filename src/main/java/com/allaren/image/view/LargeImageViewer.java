package com.allaren.image.view;

/**
 * Large-image mode of a view: images the decider calls long or wide are decoded up to the
 * screen size and the decoded size is kept while zooming. Paused while its page is not shown.
 */
public class LargeImageViewer {
    private boolean paused;
    private boolean active;

    public void setPaused(boolean pause) {
        this.paused = pause;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
