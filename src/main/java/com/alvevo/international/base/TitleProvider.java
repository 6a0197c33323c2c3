package com.alvevo.international.base;

/**
 * 提供标题
 */
public interface TitleProvider {
    /**
     * Implementations supply the title text; no null rule is enforced here.
     */
    String getTitle();
}
