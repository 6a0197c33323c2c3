package com.allaren.d.c;

/**
 * What an image url tells of its file: a() the width, b() the height, d() the format
 * (extension, e.g. "gif"); 0 or null where the url does not tell.
 */
public final class a_2 {

    private final int width;
    private final int height;
    private final String format;

    a_2(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public int a() {
        return width;
    }

    public int b() {
        return height;
    }

    public String d() {
        return format;
    }
}
