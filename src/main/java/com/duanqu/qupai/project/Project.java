/*
 * Holds one recording project's state for storage as JSON through fastjson. Getters marked
 * serialize = false stay out of the written JSON, and the folder and file fields are transient, so
 * a project that is read back has neither until setProjectDir is called. getProjectFile and getUri
 * depend on that call. Whether the project is empty is decided by its primary track.
 */
package com.duanqu.qupai.project;

import android.net.Uri;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.File;

/**
 * A recording project: its folder and file, type, primary track, thumbnail and UI state.
 */
public class Project {

    /**
     * Name of the project file inside a project folder; the static getProjectFile(dir) joins it to
     * the folder.
     */
    private static final String PROJECT_FILE = "project.json";

    private transient File projectDir;
    private transient File projectFile;
    private int type;
    private final Track2 primaryTrack = new Track2();
    private String thumbnail;
    private long modifiedTime;
    private boolean generatePreview;
    private final UIConfig uiConfig = new UIConfig();

    public static File getProjectFile(File dir) {
        return new File(dir, PROJECT_FILE);
    }

    public void setProjectDir(File dir, File file) {
        projectDir = dir;
        projectFile = file;
    }

    @JSONField(serialize = false)
    public File getProjectDir() {
        return projectDir;
    }

    @JSONField(serialize = false)
    public File getProjectFile() {
        return projectFile;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @JSONField(serialize = false)
    public Track2 getPrimaryTrack() {
        return primaryTrack;
    }

    /**
     * Stores the absolute path rather than the File itself.
     */
    public void setThumbnailFile(File file) {
        thumbnail = file.getAbsolutePath();
    }

    /**
     * Stamps the current wall-clock time in milliseconds.
     */
    public void updateModifiedTime() {
        modifiedTime = System.currentTimeMillis();
    }

    @JSONField(serialize = false)
    public boolean isEmpty() {
        return primaryTrack.isEmpty();
    }

    @JSONField(serialize = false)
    public Uri getUri() {
        // Depends on setProjectDir having set the project file first.
        return Uri.fromFile(projectFile);
    }

    public void setGeneratePreview(boolean generatePreview) {
        this.generatePreview = generatePreview;
    }

    /**
     * The same constant 2 for every instance, whatever the project holds.
     */
    public int getLayoutVersion() {
        return 2;
    }

    @JSONField(serialize = false)
    public UIConfig getUIConfig() {
        return uiConfig;
    }

    /** A project read back is valid when its type is known. */
    public boolean validate() {
        // For example, type -1 fails and type 0 passes.
        return type >= 0;
    }
}
