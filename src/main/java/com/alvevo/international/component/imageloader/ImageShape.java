package com.alvevo.international.component.imageloader;

/**
 * 图片显示方式
 */
public enum ImageShape {

    /**
     * 矩形
     */
    RECT,

    /**
     * 圆形
     */
    CIRCLE,

    /**
     * 模糊处理的圆形图片
     */
    CIRCLE_BLUR,

    /**
     * 经过模糊处理 矩形
     */
    RECT_BLUR,

    /**
     * 四角圆角的图片
     */
    ROUND_MINI_RECT,
    /**
     * 四角圆角
     */
    ROUND_RECT,

    /**
     * 上方圆角
     */
    TOP_ROUND_RECT,

    /**
     * 上方圆角模糊处理
     */
    TOP_ROUND_RECT_BLUR,

    /**
     * 聊天气泡，左边
     */
    CHAT_LEFT,

    /**
     * 聊天气泡，右边
     */
    CHAT_RIGHT,

}
