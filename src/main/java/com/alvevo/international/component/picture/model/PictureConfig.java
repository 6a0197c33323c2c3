/*
 * Carries picker settings between screens as a Parcelable. Builder fills a private instance, and
 * writeToParcel and the Parcel constructor copy every field in one fixed order: the ints, then the
 * button text, then the selection list, then seven flags packed into one boolean array.
 * imageSpanCount, recordVideoSecond, recordVideoQuality, enablePreview, previewVideo and
 * checkNumMode have no Builder setter, so a built config holds their initial values. A new field
 * has to be added at the same position on both the write side and the read side.
 */
package com.alvevo.international.component.picture.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvevo.international.App;
import com.alvevo.international.R;

import java.util.ArrayList;
import java.util.List;

/**
 * What the picture picker shows and returns: media type (1 image, 2 video), select mode (1 multiple,
 * 2 single, 3 camera, 4 front-camera selfie), limits, crop and compress settings, and the selection.
 */
public class PictureConfig implements Parcelable {

    /**
     * These initial values are what build returns for anything left unset.
     */
    private int type = 1;
    private int selectMode = 1;
    private int maxSelectNum = 9;
    private int imageSpanCount = 4;
    private int cropSize = 1080;
    private int compressW;
    private int compressH;
    private int compressFlag = 1;
    private int recordVideoSecond = 60;
    private int recordVideoQuality = 1;
    private String btnText;
    private List<PictureMedia> selectMedia = new ArrayList<>();
    private boolean showCamera = true;
    private boolean enablePreview = true;
    private boolean previewVideo = true;
    private boolean checkNumMode = true;
    private boolean compress;
    private boolean enableCrop;
    private boolean loadGif = true;

    /**
     * Private, so instances come only from Builder or CREATOR.
     */
    private PictureConfig() {
    }

    protected PictureConfig(Parcel in) {
        type = in.readInt();
        selectMode = in.readInt();
        maxSelectNum = in.readInt();
        imageSpanCount = in.readInt();
        cropSize = in.readInt();
        compressW = in.readInt();
        compressH = in.readInt();
        compressFlag = in.readInt();
        recordVideoSecond = in.readInt();
        recordVideoQuality = in.readInt();
        btnText = in.readString();
        // readTypedList fills an existing list rather than creating one, so this relies on the
        // field initialiser's ArrayList.
        in.readTypedList(selectMedia, PictureMedia.CREATOR);
        // readBooleanArray throws when the stored length differs from this array's length, so the
        // 7 must match the array built in writeToParcel.
        boolean[] flags = new boolean[7];
        in.readBooleanArray(flags);
        showCamera = flags[0];
        enablePreview = flags[1];
        previewVideo = flags[2];
        checkNumMode = flags[3];
        compress = flags[4];
        enableCrop = flags[5];
        loadGif = flags[6];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(selectMode);
        dest.writeInt(maxSelectNum);
        dest.writeInt(imageSpanCount);
        dest.writeInt(cropSize);
        dest.writeInt(compressW);
        dest.writeInt(compressH);
        dest.writeInt(compressFlag);
        dest.writeInt(recordVideoSecond);
        dest.writeInt(recordVideoQuality);
        dest.writeString(btnText);
        dest.writeTypedList(selectMedia);
        // This order defines flags[0] to flags[6] in the Parcel constructor.
        dest.writeBooleanArray(new boolean[]{showCamera, enablePreview, previewVideo, checkNumMode, compress, enableCrop, loadGif});
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR field so the framework can rebuild instances.
     */
    public static final Creator<PictureConfig> CREATOR = new Creator<PictureConfig>() {
        @Override
        public PictureConfig createFromParcel(Parcel in) {
            return new PictureConfig(in);
        }

        @Override
        public PictureConfig[] newArray(int size) {
            return new PictureConfig[size];
        }
    };

    public int getType() {
        return type;
    }

    public int getSelectMode() {
        return selectMode;
    }

    public int getMaxSelectNum() {
        return maxSelectNum;
    }

    public int getImageSpanCount() {
        return imageSpanCount;
    }

    public int getCropSize() {
        return cropSize;
    }

    public int getCompressW() {
        return compressW;
    }

    public int getCompressH() {
        return compressH;
    }

    public int getCompressFlag() {
        return compressFlag;
    }

    public int getRecordVideoSecond() {
        return recordVideoSecond;
    }

    public int getRecordVideoQuality() {
        return recordVideoQuality;
    }

    public String getBtnText() {
        return btnText;
    }

    /** The live selection list. */
    public List<PictureMedia> getSelectMedia() {
        return selectMedia;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public boolean isEnablePreview() {
        return enablePreview;
    }

    public boolean isPreviewVideo() {
        return previewVideo;
    }

    public boolean isCheckNumMode() {
        return checkNumMode;
    }

    public boolean isCompress() {
        return compress;
    }

    public boolean isEnableCrop() {
        return enableCrop;
    }

    public boolean isLoadGif() {
        return loadGif;
    }

    public static class Builder {

        /**
         * Setters write straight into this one instance, and build returns it without copying, so
         * a setter called after build changes the config already returned.
         */
        private final PictureConfig config = new PictureConfig();

        public Builder() {
            // Sets the default label from App.getResString with R.string.picture_done; a later
            // setBtnText replaces it.
            config.btnText = App.getResString(R.string.picture_done);
        }

        public Builder setType(int type) {
            config.type = type;
            return this;
        }

        public Builder setSelectMode(int selectMode) {
            config.selectMode = selectMode;
            return this;
        }

        public Builder setMaxSelectNum(int maxSelectNum) {
            config.maxSelectNum = maxSelectNum;
            return this;
        }

        public Builder setCropSize(int cropSize) {
            config.cropSize = cropSize;
            return this;
        }

        public Builder setCompressW(int compressW) {
            config.compressW = compressW;
            return this;
        }

        public Builder setCompressH(int compressH) {
            config.compressH = compressH;
            return this;
        }

        public Builder setCompressFlag(int compressFlag) {
            config.compressFlag = compressFlag;
            return this;
        }

        public Builder setBtnText(String btnText) {
            config.btnText = btnText;
            return this;
        }

        public Builder setSelectMedia(List<PictureMedia> selectMedia) {
            // Stores the caller's list itself, so getSelectMedia on the built config returns that
            // same list.
            config.selectMedia = selectMedia;
            return this;
        }

        public Builder setShowCamera(boolean showCamera) {
            config.showCamera = showCamera;
            return this;
        }

        public Builder setCompress(boolean compress) {
            config.compress = compress;
            return this;
        }

        public Builder setEnableCrop(boolean enableCrop) {
            config.enableCrop = enableCrop;
            return this;
        }

        public Builder setLoadGif(boolean loadGif) {
            config.loadGif = loadGif;
            return this;
        }

        public PictureConfig build() {
            return config;
        }
    }
}
