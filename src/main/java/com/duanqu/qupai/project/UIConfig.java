/*
 * Holds the UIMode that is set for a project's UI state.
 */
package com.duanqu.qupai.project;

public class UIConfig {

    private UIMode uiMode;

    public void setUIMode(UIMode uiMode) {
        this.uiMode = uiMode;
    }
}
