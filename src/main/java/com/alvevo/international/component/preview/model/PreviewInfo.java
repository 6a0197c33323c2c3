/*
 * Describes one image in a preview: its main URL or path, an optional thumbnail, the image's pixel
 * size, a row size, gif and blur flags, and the ImageViewInfo of the view it came from. Instances
 * are built from a PreviewPhotoBean or from path strings, usually through the createByImageView
 * factories, which first capture the source view. When the URL passes the local-file check,
 * initLocalFile reads the gif type and size from the file; refreshImageSize then fills any unknown
 * size from the view info. Getters for view geometry fall back to fixed values when no view info
 * exists.
 */
package com.alvevo.international.component.preview.model;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.alvevo.international.util.BitmapLoader;
import com.alvevo.international.util.ImageUtils;
import com.alvevo.international.util.FileUtils;
import com.alvevo.international.util.StringUtils;

public class PreviewInfo implements Parcelable {

    public static final Parcelable.Creator<PreviewInfo> CREATOR = new Parcelable.Creator<PreviewInfo>() {
        @Override
        public PreviewInfo createFromParcel(Parcel source) {
            return new PreviewInfo(source);
        }

        @Override
        public PreviewInfo[] newArray(int size) {
            return new PreviewInfo[size];
        }
    };

    /**
     * imageView may be null; ImageViewInfo.create then returns null and the item has no view
     * geometry.
     */
    public static PreviewInfo createByImageView(ImageView imageView, PreviewPhotoBean bean) {
        ImageViewInfo imageViewInfo = ImageViewInfo.create(imageView);
        PreviewInfo info = new PreviewInfo(bean, imageViewInfo);
        return info;
    }

    public static PreviewInfo createByImageView(@NonNull ImageView imageView, String previewPath) {
        return createByImageView(imageView, previewPath, null);
    }

    public static PreviewInfo createByImageView(ImageView imageView, String previewPath, String sourcePath) {
        ImageViewInfo imageViewInfo = ImageViewInfo.create(imageView);
        PreviewInfo info = new PreviewInfo(previewPath, sourcePath, imageViewInfo);
        return info;
    }

    public static PreviewInfo createByImageView(ImageView imageView, String previewPath, String sourcePath, boolean isGif, int fixedWidth, int fixedHeight) {
        ImageViewInfo imageViewInfo = ImageViewInfo.create(imageView);
        PreviewInfo info = new PreviewInfo(previewPath, sourcePath, imageViewInfo, isGif, fixedWidth, fixedHeight);
        return info;
    }



    private String url;

    /**
     * Start at 0; only the bean constructor and the row setters change them.
     */
    private int rowWidth = 0, rowHeight = 0;

    private String thumb;
    /**
     * -1 marks an unknown size that refreshImageSize may fill from the view info.
     */
    private int imageWidth = -1, imageHeith = -1;
    private boolean isGif = false;
    private boolean needBlur;
    private boolean loadRawImage;
    private ImageViewInfo imageViewInfo;

    /**
     * Reads follow the order of writeToParcel exactly; the restored view info carries no drawable.
     */
    protected PreviewInfo(Parcel in) {
        this.url = in.readString();
        this.rowWidth = in.readInt();
        this.rowHeight = in.readInt();
        this.thumb = in.readString();
        this.imageWidth = in.readInt();
        this.imageHeith = in.readInt();
        this.isGif = in.readByte() != 0;
        this.needBlur = in.readByte() != 0;
        this.loadRawImage = in.readByte() != 0;
        this.imageViewInfo = in.readParcelable(ImageViewInfo.class.getClassLoader());
    }

    /**
     * Sizes come from the bean first and are then replaced by initLocalFile when the URL passes
     * its file check. The row sizes keep the bean's values.
     */
    public PreviewInfo(PreviewPhotoBean bean, ImageViewInfo imageViewInfo) {
        this.url = bean.getUri();
        this.thumb = bean.getThumb();

        this.imageWidth = bean.getWidth();
        this.imageHeith = bean.getHeight();
        this.rowWidth = bean.getWidth();
        this.rowHeight = bean.getHeight();
        this.isGif = bean.isGif();

        this.imageViewInfo = imageViewInfo;
        initLocalFile();
    }

    public PreviewInfo(String previewPath) {
        this(previewPath, null, null);
    }

    public PreviewInfo(String previewPath, ImageViewInfo imageViewInfo) {
        this(previewPath, null, imageViewInfo);
    }

    public PreviewInfo(String previewPath, String sourcePath, ImageViewInfo imageViewInfo) {
        this(previewPath, sourcePath, imageViewInfo, false, -1, -1);
    }

    /**
     * previewPath must not be null, because equals is called on it. When sourcePath equals
     * previewPath, thumb stays null.
     */
    public PreviewInfo(String previewPath, String sourcePath, ImageViewInfo imageViewInfo, boolean isGif, int fixedWidth, int fixedHeight) {
        this.url = previewPath;

        if (!this.url.equals(sourcePath)) {
            this.thumb = sourcePath;
        }

        this.imageViewInfo = imageViewInfo;
        this.isGif = isGif;
        // Runs before the fixed sizes are assigned, so fixedWidth and fixedHeight, including -1,
        // overwrite any size read from a local file.
        initLocalFile();

        this.imageWidth = fixedWidth;
        this.imageHeith = fixedHeight;
        // Example: fixed sizes of -1 and -1 with view info of 300x150 give imageWidth 300 and
        // imageHeith 150.
        refreshImageSize();
    }

    private void initLocalFile() {
        String filePath = getUrl();
        // Only paths that are non-empty and not rejected by FileUtils.isEmptyPath are read; the
        // result replaces isGif and both image sizes.
        if (!StringUtils.isEmpty(filePath) && !FileUtils.isEmptyPath(filePath)) {

            isGif = ImageUtils.isGifFile(filePath);
            Rect rect = BitmapLoader.getSize(filePath);
            imageHeith = rect.height();
            imageWidth = rect.width();
        }
    }

    private void refreshImageSize() {
        // Fills both sizes only when at least one is -1 and view info exists; otherwise both
        // values stay as they are.
        if (imageWidth == -1 || imageHeith == -1) {//没有实际的宽度
            if (imageViewInfo != null) {
                imageWidth = imageViewInfo.getWidth();
                imageHeith = imageViewInfo.getHeight();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The geometry getters return a fallback when there is no view info: a null drawable, 0 for
     * sizes, an empty Rect and the FIT_CENTER scale type.
     */
    public Drawable getDrawable() {
        return !hasImageInfo() ? null : imageViewInfo.getDrawable();
    }

    public int getHeight() {
        return !hasImageInfo() ? 0 : imageViewInfo.getHeight();
    }

    public int getImageHeith() {
        return imageHeith;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public Rect getRect() {
        return !hasImageInfo() ? new Rect() : imageViewInfo.getRect();
    }

    public int getRowHeight() {
        return rowHeight;
    }

    public int getRowWidth() {
        return rowWidth;
    }

    public ScaleType getScaleType() {
        return !hasImageInfo() ? ScaleType.FIT_CENTER : imageViewInfo.getScaleType();
    }

    public String getThumb() {
        return thumb;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return !hasImageInfo() ? 0 : imageViewInfo.getWidth();
    }

    public boolean hasImageInfo() {
        return imageViewInfo != null;
    }

    public boolean isGif() {
        return isGif;
    }

    public boolean isLoadRawImage() {
        return loadRawImage;
    }

    public boolean isNeedBlur() {
        return needBlur;
    }

    public PreviewInfo setGif(boolean gif) {
        isGif = gif;
        return this;
    }

    public PreviewInfo setImageHeith(int imageHeith) {
        this.imageHeith = imageHeith;
        return this;
    }

    /**
     * Replacing the view info reruns refreshImageSize, which fills sizes only while one of them is
     * still -1.
     */
    public PreviewInfo setImageViewInfo(ImageViewInfo imageViewInfo) {
        this.imageViewInfo = imageViewInfo;
        refreshImageSize();
        return this;
    }

    public PreviewInfo setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
        return this;
    }

    public PreviewInfo setLoadRawImage(boolean loadRawImage) {
        this.loadRawImage = loadRawImage;
        return this;
    }

    public PreviewInfo setNeedBlur(boolean needBlur) {
        this.needBlur = needBlur;
        return this;
    }

    public PreviewInfo setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
        return this;
    }

    /**
     * Sets both row dimensions through the single-value setters.
     */
    public PreviewInfo setRowSize(int rowWidth, int rowHeight) {
        setRowWidth(rowWidth);
        setRowHeight(rowHeight);

        return this;
    }

    public PreviewInfo setRowWidth(int rowWidth) {
        this.rowWidth = rowWidth;
        return this;
    }

    public PreviewInfo setThumb(String thumb) {
        this.thumb = thumb;
        return this;
    }

    /**
     * Changing the URL reruns initLocalFile, so the gif flag and image size may be read again from
     * the new path.
     */
    public PreviewInfo setUrl(String url) {
        this.url = url;
        initLocalFile();
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the parcel constructor. imageViewInfo goes last and may be
        // null.
        dest.writeString(this.url);
        dest.writeInt(this.rowWidth);
        dest.writeInt(this.rowHeight);
        dest.writeString(this.thumb);
        dest.writeInt(this.imageWidth);
        dest.writeInt(this.imageHeith);
        dest.writeByte(this.isGif ? (byte) 1 : (byte) 0);
        dest.writeByte(this.needBlur ? (byte) 1 : (byte) 0);
        dest.writeByte(this.loadRawImage ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.imageViewInfo, flags);
    }
}
