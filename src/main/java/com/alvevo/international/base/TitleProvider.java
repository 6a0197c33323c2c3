package com.alvevo.international.base;

/**
 * Provides the page's uid.
 */
public interface TitleProvider {
    /**
     * The page's uid: BaseActivity keeps one screen per class and uid ("ignore" skips that).
     */
    String getPageUid();
}
