/*
 * Queries the device media store for images or videos on a background thread and groups them into
 * folders by parent directory. queryMedia builds the query for the media type and walks the cursor
 * newest first. It drops hidden and missing files, and GIFs when they are excluded, and adds each
 * remaining item both to its folder and to an "all" folder. Afterwards folders are ordered by item
 * count, the "all" folder is put first, and items in each folder are sorted newest first.
 * doInBackground runs queryMedia, and onPostExecute passes its list to deliverResult on the main
 * thread.
 */
package com.alvevo.international.component.picture.folder;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.alvevo.international.R;
import com.alvevo.international.component.picture.model.PictureMedia;
import com.alvevo.international.component.picture.model.PictureMediaFolder;
import com.alvevo.international.util.ImageUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PictureFolderLoader extends AsyncTask {

    // =======================================================================
    // Static Fields
    // =======================================================================

    private static final String[] VIDEO_PROJECTION = {
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.MediaColumns._ID,
            MediaStore.Video.VideoColumns.DURATION
    };

    // =======================================================================
    // Fields
    // =======================================================================

    private FragmentActivity activity;
    /**
     * Both projections hold the path, display name, date added and MIME type in the same first
     * four positions, so the cursor loop can read video rows by these names too.
     */
    private final String[] IMAGE_PROJECTION = {
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns._ID
    };
    /**
     * 1 queries images and 2 queries videos; any other value makes queryMedia return null.
     */
    private int mediaType = 1;
    private final boolean includeGif;

    public PictureFolderLoader(FragmentActivity activity, int mediaType, boolean includeGif) {
        this.activity = activity;
        this.mediaType = mediaType;
        this.includeGif = includeGif;
    }

    /**
     * Folders are matched by directory name only, so two directories with the same name share one
     * entry. That entry's path and first image come from the first item seen, which is its newest
     * since rows arrive newest first.
     */
    private PictureMediaFolder findOrCreateFolder(String imagePath, List<PictureMediaFolder> folders) {
        File imageFile = new File(imagePath);
        File folderFile = imageFile.getParentFile();

        for (PictureMediaFolder folder : folders) {
            if (folder.getName().equals(folderFile.getName())) {
                return folder;
            }
        }
        PictureMediaFolder newFolder = new PictureMediaFolder();
        newFolder.setName(folderFile.getName());
        newFolder.setPath(folderFile.getAbsolutePath());
        newFolder.setFirstImagePath(imagePath);
        folders.add(newFolder);
        return newFolder;
    }

    private void sortFolders(List<PictureMediaFolder> imageFolders) {
        // 排序
        Collections.sort(imageFolders, (lhs, rhs) -> {
            if (lhs.getImages() == null || rhs.getImages() == null) {
                return 0;
            }
            int lsize = lhs.getImageNum();
            int rsize = rhs.getImageNum();
            // Folders with more items come first; counts 3 and 12 sort as 12, 3.
            return lsize == rsize ? 0 : (lsize < rsize ? 1 : -1);
        });
    }

    private void sortImages(List<PictureMediaFolder> imageFolders) {
        // 文件夹照片排序
        for (PictureMediaFolder folder : imageFolders) {
            Collections.sort(folder.getImages(), (lhs, rhs) -> {
                // Comparing rhs against lhs reverses the order, giving newest first.
                long lastUpdateAt1 = rhs.getLastUpdateAt();
                long lastUpdateAt2 = lhs.getLastUpdateAt();
                return lastUpdateAt1 < lastUpdateAt2 ? -1 : lastUpdateAt1 == lastUpdateAt2 ? 0 : 1;
            });
        }
    }

    protected ArrayList<PictureMediaFolder> queryMedia(Void... params) {
        final ContentResolver cResolver = activity.getContentResolver();

        Cursor mediaCursor;
        if (mediaType == 1) {
            if (includeGif) {
                // Keeps only rows with a size above zero and one of the listed MIME types, newest
                // first; the branch without GIFs just leaves "image/gif" out of the list.
                mediaCursor = cResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
                        IMAGE_PROJECTION[4] + ">0 AND (" +
                                IMAGE_PROJECTION[3] + "=? OR " +
                                IMAGE_PROJECTION[3] + "=? OR " +
                                IMAGE_PROJECTION[3] + "=? OR " +
                                IMAGE_PROJECTION[3] + "=? OR " +
                                IMAGE_PROJECTION[3] + "=?)",
                        new String[]{"image/gif", "image/jpeg", "image/png", "image/webp", "image/*"},
                        IMAGE_PROJECTION[2] + " DESC");
            } else {
                mediaCursor = cResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
                        IMAGE_PROJECTION[4] + ">0 AND (" +
                                IMAGE_PROJECTION[3] + "=? OR " +
                                IMAGE_PROJECTION[3] + "=? OR " +
                                IMAGE_PROJECTION[3] + "=? OR " +
                                IMAGE_PROJECTION[3] + "=?)",
                        new String[]{"image/jpeg", "image/png", "image/webp", "image/*"},
                        IMAGE_PROJECTION[2] + " DESC");
            }
        } else if (mediaType == 2) {
            // Videos are queried with no filter, newest first.
            String videoSelection = null;
            mediaCursor = cResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION,
                    videoSelection, null, VIDEO_PROJECTION[2] + " DESC");
        } else {
            return null;
        }

        // A missing cursor, like an exception below, yields null, while a cursor with no rows
        // yields an empty list without the "all" folder.
        if (mediaCursor == null) {
            return null;
        }
        try {
            ArrayList<PictureMediaFolder> imageFolders = new ArrayList<>();

            // 创建一个“所有”文件夹
            PictureMediaFolder allImagesFolder = new PictureMediaFolder();
            List<PictureMedia> images = new ArrayList<>();

            if (mediaCursor.getCount() <= 0) {
                return imageFolders;
            }

            mediaCursor.moveToFirst();
            do {
                String imagePath = mediaCursor.getString(mediaCursor.getColumnIndex(IMAGE_PROJECTION[0]));
                String displayname = mediaCursor.getString(mediaCursor.getColumnIndex(IMAGE_PROJECTION[1]));
                String mimeType = mediaCursor.getString(mediaCursor.getColumnIndex(IMAGE_PROJECTION[3]));
                if (TextUtils.isEmpty(imagePath) || (displayname != null && displayname.startsWith("."))) {
                    continue; // 忽略隐藏文件
                }

                // Entries whose file no longer exists on disk are skipped.
                File file = new File(imagePath);
                if (!file.exists()) {
                    continue;
                }

                // 过滤GIF文件
                if (!includeGif && mimeType != null
                        && (mimeType.endsWith("gif") || mimeType.endsWith("*") && ImageUtils.isGifFile(file))) {
                    continue;
                }
                long lastUpdateAt = mediaCursor.getLong(mediaCursor.getColumnIndex(IMAGE_PROJECTION[2]));
                // DATE_ADDED is in seconds and is scaled to milliseconds, so 1000 becomes 1000000;
                // zero stays zero.
                if (lastUpdateAt != 0) {
                    lastUpdateAt = lastUpdateAt * 1000;
                }

                long duration = 0;
                if (mediaType == 2) {
                    // Duration is only read for videos; images keep 0.
                    duration = mediaCursor.getLong(mediaCursor.getColumnIndex(VIDEO_PROJECTION[5]));
                }

                PictureMedia media = new PictureMedia(imagePath, lastUpdateAt, duration, mediaType);

                PictureMediaFolder imageFolder = findOrCreateFolder(imagePath, imageFolders);
                imageFolder.getImages().add(media);

                // 设置文件夹类型
                imageFolder.setType(mediaType);
                // Counts are kept by hand alongside the lists and drive the folder ordering.
                imageFolder.setImageNum(imageFolder.getImageNum() + 1);
                images.add(media);

                allImagesFolder.setType(mediaType);
                allImagesFolder.setImageNum(allImagesFolder.getImageNum() + 1);
            } while (mediaCursor.moveToNext());

            // The "all" folder is only added when at least one item passed the filters. It is
            // inserted after sortFolders, so it stays first.
            if (images.size() > 0) {
                sortFolders(imageFolders);
                imageFolders.add(0, allImagesFolder);

                // 这里可根据类型自定义文件夹的名字
                String title = "";
                switch (mediaType) {
                    case 1:
                        title = activity.getString(R.string.picture_all_image);
                        break;
                    case 2:
                        title = activity.getString(R.string.picture_all_video);
                        break;
                }
                // Its cover is the newest item, since the list follows the cursor's newest-first
                // order.
                allImagesFolder.setFirstImagePath(images.get(0).getPath());
                allImagesFolder.setName(title);
                allImagesFolder.setType(mediaType);
                allImagesFolder.setImages(images);
            }
            // This also sorts the "all" folder's list, which is the same list set on it above.
            sortImages(imageFolders);
            return imageFolders;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        } finally {
            // The cursor is closed on every path, including the early empty return and exceptions.
            mediaCursor.close();
        }
    }

    /**
     * Receives the loaded folders on the main thread; here it only forwards them to the base
     * onPostExecute.
     */
    protected void deliverResult(ArrayList<PictureMediaFolder> data) {
        super.onPostExecute(data);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // queryMedia is called with no arguments, so the params passed to execute are not used.
        return queryMedia();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((ArrayList<PictureMediaFolder>) result);
    }
}
