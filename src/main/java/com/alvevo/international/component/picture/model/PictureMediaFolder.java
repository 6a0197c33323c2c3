/*
 * Plain holder for one album folder in the picker, filled through setters. Nothing here derives
 * imageNum, checkedNum, checked or firstImagePath from the images list, so callers must keep them
 * in step.
 */
package com.alvevo.international.component.picture.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of pictures: its name and path, the first image, the counts and its media.
 */
public class PictureMediaFolder {

    private String name;
    private String path;
    private String firstImagePath;
    private int type;
    private int imageNum;
    private int checkedNum;
    private boolean checked;
    /**
     * Starts as an empty list, so getImages returns a non-null list until setImages is called with
     * null. setImages stores the caller's list itself.
     */
    private List<PictureMedia> images = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getImageNum() {
        return imageNum;
    }

    public void setImageNum(int imageNum) {
        this.imageNum = imageNum;
    }

    public int getCheckedNum() {
        return checkedNum;
    }

    public void setCheckedNum(int checkedNum) {
        this.checkedNum = checkedNum;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public List<PictureMedia> getImages() {
        return images;
    }

    public void setImages(List<PictureMedia> images) {
        this.images = images;
    }
}
