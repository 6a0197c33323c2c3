/*
 * Share targets; toString returns the constant's name, such as WEIXIN_CIRCLE.
 */
package com.alvevo.international.component.share;

public enum SharePlatform {
    SINA, //新浪微博
    QZONE, //QQ空间
    QQ,
    WEIXIN,
    WEIXIN_CIRCLE,
    SMS,
    SYSTEM;

    @Override
    public String toString() {
        return super.toString();
    }
}
