/*
 * Holds the media folder list and the selected folder in one process-wide instance, so screens can
 * share them without passing them around. getInstance creates it lazily under a class lock, and
 * clear empties the list in place and drops the selection.
 */
package com.alvevo.international.component.picture.folder;

import com.alvevo.international.component.picture.model.PictureMediaFolder;

import java.util.ArrayList;
import java.util.List;

public class PictureFolderHolder {

    private static PictureFolderHolder instance;

    private List<PictureMediaFolder> folders = new ArrayList<>();
    private PictureMediaFolder currentFolder;

    private PictureFolderHolder() {
    }

    public static PictureFolderHolder getInstance() {
        if (instance == null) {
            synchronized (PictureFolderHolder.class) {
                if (instance == null) {
                    instance = new PictureFolderHolder();
                }
            }
        }
        return instance;
    }

    public PictureFolderHolder setCurrentFolder(PictureMediaFolder folder) {
        this.currentFolder = folder;
        return this;
    }

    /**
     * A null list is ignored, so getFolders never returns null. A non-null list is stored by
     * reference, so clear also empties the caller's list.
     */
    public void setFolders(List<PictureMediaFolder> folders) {
        if (folders != null) {
            this.folders = folders;

        }
    }

    public List<PictureMediaFolder> getFolders() {
        return folders;
    }

    public PictureMediaFolder getCurrentFolder() {
        return currentFolder;
    }

    public void clear() {
        if (folders != null) {
            folders.clear();
        }
        currentFolder = null;
    }
}
