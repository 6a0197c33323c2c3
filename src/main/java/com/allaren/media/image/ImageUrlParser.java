package com.allaren.media.image;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses an image url. The server names uploaded images "..._&lt;width&gt;x&lt;height&gt;.&lt;ext&gt;"
 * (e.g. "/files/3f2a_640x480.jpg"); query parameters after the name (resize, quality) are ignored.
 */
public final class ImageUrlParser {

    private static final Pattern SIZE = Pattern.compile("_(\\d+)x(\\d+)\\.(\\w+)(?:$|[?#])");
    private static final Pattern EXT = Pattern.compile("\\.(\\w+)(?:$|[?#])");

    private ImageUrlParser() {
    }

    /** Parses url; flags name the parts wanted (1 = size and format). */
    public static ImageUrlInfo parse(String url, int flags) {
        if (url == null) {
            return new ImageUrlInfo(0, 0, null);
        }
        Matcher m = SIZE.matcher(url);
        if (m.find()) {
            try {
                return new ImageUrlInfo(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), m.group(3));
            } catch (NumberFormatException ignored) {
            }
        }
        m = EXT.matcher(url);
        return new ImageUrlInfo(0, 0, m.find() ? m.group(1) : null);
    }
}
