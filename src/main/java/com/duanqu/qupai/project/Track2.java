/*
 * Holds a track's clips in insertion order. removeLastClip takes out the newest clip; like getClip
 * with an index out of range, it throws IndexOutOfBoundsException when the track is empty.
 */
package com.duanqu.qupai.project;

import java.util.ArrayList;
import java.util.List;

/**
 * A track of a project: its clips in order.
 */
public class Track2 {

    public String id = "video";

    private final List<Clip> clips = new ArrayList<>();

    public Clip getClip(int index) {
        return clips.get(index);
    }

    public void addClip(Clip clip) {
        clips.add(clip);
    }

    public boolean isEmpty() {
        return clips.isEmpty();
    }

    public Clip removeLastClip() {
        return clips.remove(clips.size() - 1);
    }
}
