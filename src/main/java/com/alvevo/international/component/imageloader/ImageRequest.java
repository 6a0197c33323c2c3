/*
 * Turns an image url and a wanted size into the url actually requested, adding resize or quality
 * parameters to http urls. The constructors fill in width, height, row size and the raw and
 * skip-compress flags. getFinalUrl reads these, switching to a smaller preset size and lower
 * quality on mobile data when the small-image setting is on. It then hands the choice to buildUrl,
 * which picks between the resize, scaled and quality-only url forms.
 */
package com.alvevo.international.component.imageloader;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.alvevo.international.App;
import com.alvevo.international.component.preview.model.PreviewInfo;
import com.alvevo.international.global.SettingsManager;
import com.alvevo.international.util.NetworkUtil;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ViewUtils;

/**
 * 用于构建一个图像的请求
 */
public class ImageRequest {
    /**
     * Both defaults use the screen width clamped to 0 to 1440, so a request built without sizes is
     * square.
     */
    public static final int SCREEN_MAX_WIDTH = Math.min(ViewUtils.getAppScreenWidth(), 1000);
    public static final int DEFAULT_WIDTH = Math.max(0, Math.min(ViewUtils.getAppScreenWidth(), 1440));
    public static final int DEFAULT_HEIGHT = Math.max(0, Math.min(ViewUtils.getAppScreenWidth(), 1440));
    private String url;

    private int height = DEFAULT_HEIGHT;
    private int width;
    /**
     * Set only through setRowSize. buildUrl compares the requested size against it and treats zero
     * or less as unknown.
     */
    private int rowWidth;
    private int rowHeight;
    private boolean fromCache;
    private boolean raw;
    private boolean skipCompress;
    private int loadMode;

    /**
     * GIF and raw previews are returned unchanged by getFinalUrl. A GIF also sets skipCompress and
     * gets no row size. Blurred non-GIF previews request a quarter of the size, so 1080x1920
     * becomes 270x480.
     */
    public ImageRequest(PreviewInfo previewInfo) {
        this(previewInfo.getUrl(), previewInfo.getImageWidth(), previewInfo.getImageHeith());
        boolean gif = previewInfo.isGif();
        boolean loadRaw = previewInfo.isLoadRawImage();
        setRaw(gif || loadRaw);
        if (gif) {
            setSkipCompress(true);
        } else {
            if (previewInfo.isNeedBlur()) {
                width /= 4;
                height /= 4;
            }
            setRowSize(previewInfo.getRowWidth(), previewInfo.getRowHeight());
        }
    }

    public ImageRequest(String url) {
        this(url, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * A size of zero or less keeps the default for that side. A null url becomes an empty string,
     * so later string calls do not fail.
     */
    public ImageRequest(@NonNull String url, @IntRange(from = 1) int width, @IntRange(from = 1) int height) {
        this.width = DEFAULT_WIDTH;
        this.fromCache = false;
        this.raw = false;
        this.skipCompress = false;
        this.loadMode = 0;
        this.url = url;
        if (height > 0)
            this.height = height;
        if (width > 0)
            this.width = width;

        ensureUrl();
    }

    /**
     * Either size zero or less gives a quality-only url. Otherwise a resize is requested when the
     * target is smaller than the row size on both axes (a row side of zero counts as larger), or
     * when skipCompress or large mode is set. In large mode, loadMode 2 with a row aspect over 2.5
     * resizes with the true flag; otherwise a scaled url gets the row size. A 1080x1080 target
     * against a 4000x3000 row resizes; against 800x600 it falls back to quality-only.
     */
    private String buildUrl(int reqWidth, int reqHeight, int quality) {
        String requestUrl = null;
        int rowW = getRowWidth();
        int rowH = getRowHeight();

        if (reqWidth <= 0 || reqHeight <= 0) {
            requestUrl = StringUtils.getQualityUrl(url, quality);
        } else if (reqWidth > 0 && reqHeight > 0) {
            boolean large = loadMode > 0;
            if ((reqWidth < rowW || rowW <= 0) && (reqHeight < rowH || rowH <= 0) || skipCompress || large) {
                if (!large) {
                    requestUrl = StringUtils.getResizeUrl(url, reqWidth, reqHeight, quality, false);
                } else if (loadMode == 2
                        && ((rowW > 0 && (float) rowH / rowW > 2.5) || (rowH > 0 && (float) rowW / rowH > 2.5))) {
                    requestUrl = StringUtils.getResizeUrl(url, reqWidth, reqHeight, quality, true);
                } else {
                    requestUrl = StringUtils.getScaledUrl(url, reqWidth, reqHeight, rowW, rowH, quality);
                }
            } else {
                requestUrl = StringUtils.getQualityUrl(url, quality);
            }
        }
        return requestUrl;
    }

    /**
     * Maps a side to a smaller preset: 1080 becomes 550, 1440 becomes 768, and 250 becomes 110. A
     * side of 220 or less is returned unchanged.
     */
    private static int scaleToPreset(int size){
        if(size >= 5000){
            size = 2440;
        }else if(size >= 1920){
            size = 1089;
        }else if(size >= 1440){
            size = 768;
        }else if(size >= 1024){
            size = 550;
        }else if(size >= 768){
            size = 480;
        }else if(size >= 480){
            size = 320;
        }else if(size >=320){
            size = 250;
        }else if(size > 220){
            size = 110;
        }

        return size;
    }

    private void ensureUrl() {
        if (url == null) {
            url = "";
        }
    }

    private int getRowWidth() {
        return rowWidth;
    }

    private int getRowHeight() {
        return rowHeight;
    }

    public ImageRequest setHeight(int height) {
        this.height = height;
        return this;
    }

    public ImageRequest setSize(@IntRange(from = 1) int width, @IntRange(from = 1) int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public ImageRequest setUrl(@NonNull String url) {
        this.url = url;
        return this;
    }

    public ImageRequest setLoadMode(boolean bigMode) {
        this.loadMode = bigMode ? 1 : 0;
        return this;
    }

    /**
     * Raw requests, and urls not starting with http in any letter case, are returned as they are.
     * The small preset and quality 51 apply only when all these hold: not from cache, the
     * small-image setting is on, both sides exceed 200, the network is mobile, and the full-size
     * quality-81 url is not in the disk cache. A 1080x1080 request then becomes 550x550 at quality
     * 51.
     */
    public String getFinalUrl() {
        if (url == null) return "";
        if (!raw && url.toLowerCase().startsWith("http")) {
            int qualityWidth = this.getWidth();
            int qualityHeight = this.getHeight();
            int quality = 81;

            if (!fromCache && (SettingsManager.isLoadSmallImage() && qualityWidth > 200 && qualityHeight > 200
                    && NetworkUtil.getCachedNetworkType(App.instance) == NetworkUtil.NetworkType.MOBILE
                    && ImageOptions.getCachedFile(buildUrl(qualityWidth, qualityHeight, 81)) == null)) {

                qualityWidth = scaleToPreset(qualityWidth);
                qualityHeight = scaleToPreset(qualityHeight);
                quality = 51;
            }
            return buildUrl(qualityWidth, qualityHeight, quality);
        }
        return url;
    }

    public int getHeight() {
        return height;
    }

    public ImageRequest setWidth(int width) {
        this.width = width;
        return this;
    }

    public ImageRequest setRowSize(@IntRange(from = 1) int width, @IntRange(from = 1) int height) {
        this.rowWidth = width;
        this.rowHeight = height;
        return this;
    }

    public ImageRequest setRaw(boolean raw) {
        this.raw = raw;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public ImageRequest setSkipCompress(boolean skipCompress) {
        this.skipCompress = skipCompress;
        return this;
    }

    public boolean isSkipCompress() {
        return skipCompress;
    }

}
