/*
 * Plain holder for one thumbnail's saved image path, its video time in milliseconds and its slot
 * index; toString prints only the path and the time.
 */
package com.alvevo.international.component.video.clip.model;

import java.io.Serializable;

public class ThumbnailInfo implements Serializable
{
    public String path;
    public long timeMs;
    public int index;

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("VideoThumbnailInfo")
                .append("{path='")
                .append(path)
                .append("'")
                .append(", time='")
                .append(timeMs)
                .append("'")
                .append("}");
        return sb.toString();
    }
}
