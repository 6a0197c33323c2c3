package com.alvevo.international.widget.horizontalrefresh;

/** Told when the user starts pulling past the end of the content and when the pull triggers. */
public interface RefreshCallback {
    void onPullStart();

    void onRefresh();
}
