package com.allaren.media.audio;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What a voice url tells of its file. The server names uploaded voices "..._&lt;seconds&gt;s.&lt;ext&gt;"
 * (e.g. "/files/3f2a_12s.amr"), or gives "duration=&lt;seconds&gt;" in the query.
 */
public final class AudioUrlInfo {

    private static final Pattern NAME = Pattern.compile("_(\\d+)s\\.\\w+(?:$|[?#])");
    private static final Pattern QUERY = Pattern.compile("[?&]duration=(\\d+)");

    private final int duration;

    private AudioUrlInfo(int duration) {
        this.duration = duration;
    }

    /** Parses url; flags name the parts wanted (8 = duration). */
    public static AudioUrlInfo parse(String url, int flags) {
        int duration = 0;
        if (url != null) {
            Matcher m = QUERY.matcher(url);
            if (!m.find()) {
                m = NAME.matcher(url);
                if (!m.find()) {
                    m = null;
                }
            }
            if (m != null) {
                try {
                    duration = Integer.parseInt(m.group(1));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return new AudioUrlInfo(duration);
    }

    /** The length in seconds, 0 when the url does not tell. */
    public int getDuration() {
        return duration;
    }
}
