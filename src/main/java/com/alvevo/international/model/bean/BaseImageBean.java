/*
 * Contract for image beans that expose a URL with a width and height.
 */
package com.alvevo.international.model.bean;

public abstract class BaseImageBean {

    public abstract int getHeight();

    public abstract String getUrl();

    public abstract int getWidth();
}
