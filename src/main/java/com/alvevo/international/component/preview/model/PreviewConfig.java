/*
 * Holds everything a preview screen needs: the list of PreviewInfo items, the start position, the
 * delete flag, and close and animation settings. Builder collects these into one private
 * PreviewParams object, and build wraps that same object, so the config is a read-only view over
 * it. Both the config and PreviewParams are parcelable, which lets the whole set travel in an
 * Intent. Builder setters can be chained in any order, and every list setter appends to the
 * existing list instead of replacing it.
 */
package com.alvevo.international.component.preview.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class PreviewConfig implements Parcelable {

    public static final Creator<PreviewConfig> CREATOR = new Creator<PreviewConfig>() {
        @Override
        public PreviewConfig createFromParcel(Parcel source) {
            return new PreviewConfig(source);
        }

        @Override
        public PreviewConfig[] newArray(int size) {
            return new PreviewConfig[size];
        }
    };

    /**
     * All getters read through this object.
     */
    private PreviewParams previewParams;

    protected PreviewConfig(Parcel in) {
        this.previewParams = in.readParcelable(PreviewParams.class.getClassLoader());
    }

    /**
     * Private, so instances come only from Builder.build or from a parcel.
     */
    private PreviewConfig(PreviewParams previewParams) {
        this.previewParams = previewParams;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getEnterAnimType() {
        return previewParams.enterAnimType;
    }

    public int getExitAnimType() {
        return previewParams.exitAnimType;
    }

    public int getPosition() {
        return previewParams.position;
    }

    public List<PreviewInfo> getPreviewInfos() {
        return previewParams.previewInfos;
    }

    public int getPreviewType() {
        return previewParams.previewType;
    }

    public boolean isSupportDelete() {
        return previewParams.supportDelete;
    }

    public boolean translationClose() {
        return previewParams.translationClose;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.previewParams, flags);
    }

    /**
     * Accumulates settings into a single PreviewParams. A builder should not be reused after
     * build, because build does not copy params and later setter calls would change the config
     * already built.
     */
    public static class Builder {

        private final PreviewParams params;

        public Builder() {
            this.params = new PreviewParams();
        }

        /**
         * Creates the list lazily. Every info setter calls it first, so the list exists even when
         * that setter then returns early.
         */
        private void checkPreviewInfos() {
            if (params.previewInfos == null) {
                params.previewInfos = new ArrayList<>();
            }
        }

        public PreviewConfig build() {
            return new PreviewConfig(params);
        }

        public Builder setEnterAnimType(int enterAnimType) {
            params.enterAnimType = enterAnimType;
            return this;
        }

        public Builder setExitAnimType(int exitAnimType) {
            params.exitAnimType = exitAnimType;
            return this;
        }

        public Builder setPosition(int position) {
            params.position = position;
            return this;
        }

        /**
         * A null info is skipped instead of being added.
         */
        public Builder setPreviewInfo(PreviewInfo info) {
            checkPreviewInfos();
            if (info != null) {
                params.previewInfos.add(info);
            }
            return this;
        }

        public Builder setPreviewInfo(String previewPath, String sourcePath, ImageView startView) {
            return setPreviewInfo(previewPath, sourcePath, startView, false);
        }

        public Builder setPreviewInfo(String previewPath, String sourcePath, ImageView startView, boolean isGif) {
            return setPreviewInfo(previewPath, sourcePath, startView, isGif, -1, -1);
        }

        /**
         * The fixed sizes go to PreviewInfo; -1 means unknown and lets the image view's size fill
         * in.
         */
        public Builder setPreviewInfo(String previewPath, String sourcePath, ImageView startView, boolean isGif, int fixedWidth, int fixedHeight) {
            checkPreviewInfos();
            PreviewInfo previewInfo = PreviewInfo.createByImageView(startView, previewPath, sourcePath, isGif, fixedWidth, fixedHeight);
            params.previewInfos.add(previewInfo);
            return this;
        }

        /**
         * Same as the six-argument version, then sets the row size to the given values.
         */
        public Builder setPreviewInfo(String previewPath, String sourcePath, ImageView startView, boolean isGif
                , int fixedWidth, int fixedHeight, int rowWidth, int rowHeight) {
            checkPreviewInfos();
            PreviewInfo previewInfo = PreviewInfo.createByImageView(startView, previewPath, sourcePath, isGif, fixedWidth, fixedHeight);
            previewInfo.setRowSize(rowWidth, rowHeight);
            params.previewInfos.add(previewInfo);
            return this;
        }

        /**
         * Appends all items; the list passed in must not be null.
         */
        public Builder setPreviewInfos(List<PreviewInfo> previewInfos) {
            checkPreviewInfos();
            params.previewInfos.addAll(previewInfos);
            return this;
        }

        /**
         * Builds one PreviewInfo per bean. A null or empty list, or a start-view list whose size
         * differs from datas, returns without adding items or changing position.
         */
        public Builder setPreviewInfos(List<PreviewPhotoBean> datas, List<ImageView> startViews, int position) {
            checkPreviewInfos();

            if (datas == null || datas.isEmpty()) return this;
            if (startViews != null && startViews.size() != datas.size()) return this;

            List<PreviewInfo> tmp = new ArrayList<>();
            for (int i = 0; i < datas.size(); i++) {
                PreviewPhotoBean bean = datas.get(i);
                ImageView startView = null;
                if (startViews != null) {
                    startView = startViews.get(i);
                }

                // startView may be null, which leaves the item without view geometry.
                tmp.add(PreviewInfo.createByImageView(startView, bean));

            }

            // Negative positions keep whatever position was set before, so the -1 overloads never
            // move it.
            if (position >= 0) {
                params.position = position;
            }
            params.previewInfos.addAll(tmp);

            return this;
        }

        /**
         * Path and start-view lists are matched by index. Any size mismatch makes the whole call a
         * no-op: 3 preview paths with 2 source paths add nothing and leave position as it was.
         */
        public Builder setPreviewInfos(List<String> previewPaths, List<String> sourcePaths, List<ImageView> startViews, int position, boolean loadRawImage) {
            checkPreviewInfos();

            if (previewPaths == null || previewPaths.isEmpty()) return this;
            if (sourcePaths != null && sourcePaths.size() != previewPaths.size()) return this;
            if (startViews != null && startViews.size() != previewPaths.size()) return this;

            // Items are collected in a temporary list first, so the shared list changes only after
            // every item has been created.
            List<PreviewInfo> tmp = new ArrayList<>();
            for (int i = 0; i < previewPaths.size(); i++) {
                String previewPath = previewPaths.get(i);
                String sourcePath = null;
                if (sourcePaths != null) {
                    sourcePath = sourcePaths.get(i);
                }
                ImageView startView = null;
                if (startViews != null) {
                    startView = startViews.get(i);
                }

                PreviewInfo previewInfo = PreviewInfo.createByImageView(startView, previewPath, sourcePath);
                // The same loadRawImage flag is applied to every item of this batch.
                previewInfo.setLoadRawImage(loadRawImage);

                tmp.add(previewInfo);
            }

            if (position >= 0) {
                params.position = position;
            }
            params.previewInfos.addAll(tmp);

            return this;
        }

        public Builder setPreviewInfos(List<String> previewPaths, List<String> sourcePaths, List<ImageView> startViews, boolean loadRawImage) {
            return setPreviewInfos(previewPaths, sourcePaths, startViews, -1, loadRawImage);
        }

        public Builder setPreviewInfos(List<String> previewPaths, List<String> sourcePaths, boolean loadRawImage) {
            return setPreviewInfos(previewPaths, sourcePaths, null, -1, loadRawImage);
        }

        public Builder setPreviewType(int previewType) {
            params.previewType = previewType;
            return this;
        }

        public Builder setSupportDelete(boolean supportDelete) {
            params.supportDelete = supportDelete;
            return this;
        }

        public Builder setTranslationClose(boolean translationClose) {
            params.translationClose = translationClose;
            return this;
        }

    }

    /**
     * Parcelable holder for the builder's settings; the field order in writeToParcel must match
     * the parcel constructor exactly.
     */
    private static class PreviewParams implements Parcelable {

        public static final Creator<PreviewParams> CREATOR = new Creator<PreviewParams>() {
            @Override
            public PreviewParams createFromParcel(Parcel source) {
                return new PreviewParams(source);
            }

            @Override
            public PreviewParams[] newArray(int size) {
                return new PreviewParams[size];
            }
        };

        /**
         * translationClose starts true and previewType 0. supportDelete, position and both
         * animation types start at Java defaults (false and 0), and previewInfos stays null until
         * an info setter runs.
         */
        public PreviewParams() {
            this.previewType = 0;
            this.translationClose = true;
        }

        /**
         * Reads in the order writeToParcel writes: type, delete flag, close flag, position, infos,
         * then enter and exit animation types.
         */
        protected PreviewParams(Parcel in) {
            this.previewType = in.readInt();
            this.supportDelete = in.readByte() != 0;
            this.translationClose = in.readByte() != 0;
            this.position = in.readInt();
            this.previewInfos = in.createTypedArrayList(PreviewInfo.CREATOR);
            this.enterAnimType = in.readInt();
            this.exitAnimType = in.readInt();
        }

        private int previewType;
        private boolean supportDelete;
        private boolean translationClose;//关闭是否有平移动画

        private int position;
        private List<PreviewInfo> previewInfos;

        private int enterAnimType, exitAnimType;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.previewType);
            dest.writeByte(this.supportDelete ? (byte) 1 : (byte) 0);
            dest.writeByte(this.translationClose ? (byte) 1 : (byte) 0);
            dest.writeInt(this.position);
            // Items are written with PreviewInfo's own writeToParcel and rebuilt through
            // PreviewInfo.CREATOR.
            dest.writeTypedList(this.previewInfos);
            dest.writeInt(this.enterAnimType);
            dest.writeInt(this.exitAnimType);
        }
    }
}
