package com.alvevo.international.base;

/**
 * 提供标题
 */
public interface TitleProvider {
    /**
     * The page's uid: BaseActivity keeps one screen per class and uid ("ignore" skips that).
     */
    String getPageTitle();
}
