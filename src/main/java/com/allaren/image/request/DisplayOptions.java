/*
 * Holds the settings one display request is made with and builds a memory-cache key from them.
 * Callers fill it through chained setters, most of which are aliases that forward to one of a few
 * base setters, or copy a whole set in with a(DisplayOptions); readers then fetch each setting
 * through its getter. makeKey() turns the settings into a string in a fixed order.
 */
package com.allaren.image.request;

import android.graphics.Bitmap;

import com.allaren.image.display.ImageDisplayer;
import com.allaren.image.process.ImageProcessor;
import com.allaren.image.state.StateImage;
import com.allaren.image.shaper.ImageShaper;
import com.allaren.image.state.DrawableStateImage;

/**
 * How an image is decoded, processed and shown: state images, sizes, shaper, processor,
 * displayer and flags. Every setter returns this for chaining; a(...) letters are the short
 * forms of the named setters.
 */
public class DisplayOptions {

    /**
     * State images are stored as given; only the int setters build a DrawableStateImage from a
     * resource id.
     */
    private StateImage loadingImage;
    private StateImage errorImage;
    private StateImage pauseDownloadImage;
    private ImageShaper shaper;
    private ImageProcessor processor;
    private ImageDisplayer displayer;
    /**
     * A null config leaves the config unset, and makeKey() then appends no config name.
     */
    private Bitmap.Config bitmapConfig;
    private boolean decodeGifImage;
    /**
     * Width and height are stored together without checks; makeKey() tests only maxWidth, so a max
     * size with width 0 adds nothing to the key.
     */
    private int maxWidth, maxHeight;
    private Resize resize;
    /**
     * The shaping size reaches the key only when a shaper is set.
     */
    private int shapeWidth, shapeHeight;
    private int rowWidth, rowHeight;
    private boolean thumbnailMode;
    private boolean cacheInMemoryDisabled;
    private boolean cacheProcessedImage;
    private boolean autoRotate;
    private boolean lowQualityImage;
    private boolean g;
    private boolean loadMode;

    public DisplayOptions() {
    }

    /** Copies every setting of from; the shaper is copied too, so changing one copy leaves the other. */
    public DisplayOptions a(DisplayOptions from) {
        // A null source leaves this set unchanged and still returns it, so a chain can go on.
        if (from == null) {
            return this;
        }
        loadingImage = from.loadingImage;
        errorImage = from.errorImage;
        pauseDownloadImage = from.pauseDownloadImage;
        // Processor, displayer, resize and the state images are assigned by reference, so both
        // sets share those objects; only the shaper gets its own copy.
        shaper = from.shaper != null ? from.shaper.copy() : null;
        processor = from.processor;
        displayer = from.displayer;
        bitmapConfig = from.bitmapConfig;
        decodeGifImage = from.decodeGifImage;
        maxWidth = from.maxWidth;
        maxHeight = from.maxHeight;
        resize = from.resize;
        shapeWidth = from.shapeWidth;
        shapeHeight = from.shapeHeight;
        rowWidth = from.rowWidth;
        rowHeight = from.rowHeight;
        thumbnailMode = from.thumbnailMode;
        cacheInMemoryDisabled = from.cacheInMemoryDisabled;
        cacheProcessedImage = from.cacheProcessedImage;
        autoRotate = from.autoRotate;
        lowQualityImage = from.lowQualityImage;
        g = from.g;
        loadMode = from.loadMode;
        return this;
    }

    /** True when results must not be kept in the memory cache. */
    public boolean a() {
        return cacheInMemoryDisabled;
    }

    public DisplayOptions a(ImageProcessor processor) {
        this.processor = processor;
        return this;
    }

    public ImageProcessor getProcessor() {
        return processor;
    }

    public DisplayOptions setLoadingImage(StateImage image) {
        this.loadingImage = image;
        return this;
    }

    /**
     * Each call wraps resId in a new DrawableStateImage, so the int and StateImage forms both end
     * up in loadingImage.
     */
    public DisplayOptions setLoadingImage(int resId) {
        return setLoadingImage(new DrawableStateImage(resId));
    }

    /**
     * The letter and alias setters down to placeholder all forward to one of the two
     * setLoadingImage overloads, so loading-image handling changes belong there alone.
     */
    public DisplayOptions a(int resId) { return setLoadingImage(resId); }

    public DisplayOptions a(StateImage image) { return setLoadingImage(image); }

    public DisplayOptions setPlaceholder(int resId) { return setLoadingImage(resId); }

    public DisplayOptions setPlaceholder(StateImage image) { return setLoadingImage(image); }

    public DisplayOptions setLoadingPlaceholder(StateImage image) { return setLoadingImage(image); }

    public DisplayOptions setLoadingTransformation(StateImage image) { return setLoadingImage(image); }

    public DisplayOptions setLoadingStateImage(StateImage image) { return setLoadingImage(image); }

    public DisplayOptions placeholder(int resId) { return setLoadingImage(resId); }

    public DisplayOptions setErrorImage(StateImage image) {
        this.errorImage = image;
        return this;
    }

    public DisplayOptions setErrorImage(int resId) {
        return setErrorImage(new DrawableStateImage(resId));
    }

    /**
     * These forward to setErrorImage, so b(resId) and error(resId) each build a new
     * DrawableStateImage just as setErrorImage(int) does.
     */
    public DisplayOptions b(int resId) { return setErrorImage(resId); }

    public DisplayOptions b(StateImage image) { return setErrorImage(image); }

    public DisplayOptions setErrorPlaceholder(StateImage image) { return setErrorImage(image); }

    public DisplayOptions setErrorTransformation(StateImage image) { return setErrorImage(image); }

    public DisplayOptions setErrorStateImage(StateImage image) { return setErrorImage(image); }

    public DisplayOptions setFailureImage(StateImage image) { return setErrorImage(image); }

    public DisplayOptions error(int resId) { return setErrorImage(resId); }

    public DisplayOptions setPauseDownloadImage(StateImage image) {
        this.pauseDownloadImage = image;
        return this;
    }

    /**
     * setEmptyImage, c(int) and c(StateImage) also store into pauseDownloadImage, the field
     * getPauseDownloadImage() returns.
     */
    public DisplayOptions setPauseDownloadImage(int resId) { return setPauseDownloadImage(new DrawableStateImage(resId)); }

    public DisplayOptions setPauseDownloadStateImage(StateImage image) { return setPauseDownloadImage(image); }

    public DisplayOptions setEmptyImage(StateImage image) { return setPauseDownloadImage(image); }

    public DisplayOptions c(int resId) { return setPauseDownloadImage(resId); }

    public DisplayOptions c(StateImage image) { return setPauseDownloadImage(image); }

    public StateImage getLoadingImage() {
        return loadingImage;
    }

    /**
     * d() and e() read back the loading and error images, the same fields as their named getters.
     */
    public StateImage d() { return getLoadingImage(); }

    public StateImage getErrorImage() {
        return errorImage;
    }

    public StateImage e() { return getErrorImage(); }

    public StateImage getPauseDownloadImage() {
        return pauseDownloadImage;
    }

    public DisplayOptions setShaper(ImageShaper shaper) {
        this.shaper = shaper;
        return this;
    }

    /**
     * a(ImageShaper) and setTransformation store into the same field that h() and getShaper()
     * return.
     */
    public DisplayOptions a(ImageShaper shaper) { return setShaper(shaper); }

    public DisplayOptions setTransformation(ImageShaper shaper) { return setShaper(shaper); }

    public ImageShaper getShaper() {
        return shaper;
    }

    public ImageShaper h() { return getShaper(); }

    /** Null shows the image without animation. */
    public DisplayOptions setDisplayer(ImageDisplayer displayer) {
        this.displayer = displayer;
        return this;
    }

    public DisplayOptions a(ImageDisplayer displayer) { return setDisplayer(displayer); }

    public ImageDisplayer getDisplayer() {
        return displayer;
    }

    /**
     * Null clears a config set earlier, which also drops the config name from makeKey().
     */
    public DisplayOptions a(Bitmap.Config config) {
        this.bitmapConfig = config;
        return this;
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    /** True decodes GIFs as animations; false shows their first frame. */
    public DisplayOptions setDecodeGifImage(boolean decodeGifImage) {
        this.decodeGifImage = decodeGifImage;
        return this;
    }

    /**
     * Among the boolean letter setters, a sets the GIF flag, c processed-image caching, d
     * thumbnail mode, e auto-rotation, f low quality and h large mode.
     */
    public DisplayOptions a(boolean decodeGifImage) { return setDecodeGifImage(decodeGifImage); }

    public DisplayOptions setDecodeGif(boolean decodeGifImage) { return setDecodeGifImage(decodeGifImage); }

    public boolean isDecodeGifImage() {
        return decodeGifImage;
    }

    /** The decoded bitmap is sampled down until it fits in this size. */
    public DisplayOptions setMaxSize(int width, int height) {
        this.maxWidth = width;
        this.maxHeight = height;
        return this;
    }

    /**
     * a(int, int) sets the max size, while b(int, int) sets resize and c(int, int) the shaping
     * size; all store their values unchecked.
     */
    public DisplayOptions a(int width, int height) { return setMaxSize(width, height); }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    /** The decoded bitmap is scaled and cropped to this size. */
    public DisplayOptions setResize(Resize resize) {
        this.resize = resize;
        return this;
    }

    /**
     * Builds a new Resize on each call; makeKey() then appends that Resize's own key.
     */
    public DisplayOptions setResize(int width, int height) { return setResize(new Resize(width, height)); }

    public DisplayOptions b(int width, int height) { return setResize(width, height); }

    public DisplayOptions resize(int width, int height) { return setResize(width, height); }

    public Resize getResize() {
        return resize;
    }

    /** Size the shaper shapes the image to; 0 shapes at the bitmap's own size. */
    public DisplayOptions setSize(int width, int height) {
        this.shapeWidth = width;
        this.shapeHeight = height;
        return this;
    }

    public DisplayOptions c(int width, int height) { return setSize(width, height); }

    public DisplayOptions setViewSize(int width, int height) { return setSize(width, height); }

    public int getShapeWidth() {
        return shapeWidth;
    }

    public int getShapeHeight() {
        return shapeHeight;
    }

    /** The source image's size when the caller knows it before loading. */
    public DisplayOptions setRowSize(int width, int height) {
        this.rowWidth = width;
        this.rowHeight = height;
        return this;
    }

    /** Thumbnail mode decodes a centre-cropped region when the aspect ratios differ a lot. */
    public DisplayOptions setThumbnailMode(boolean thumbnailMode) {
        this.thumbnailMode = thumbnailMode;
        return this;
    }

    public DisplayOptions d(boolean thumbnailMode) { return setThumbnailMode(thumbnailMode); }

    public boolean isThumbnailMode() {
        return thumbnailMode;
    }

    public DisplayOptions setCacheProcessedImage(boolean cacheProcessedImage) {
        this.cacheProcessedImage = cacheProcessedImage;
        return this;
    }

    public DisplayOptions c(boolean cacheProcessedImage) { return setCacheProcessedImage(cacheProcessedImage); }

    /** Turns the bitmap by its EXIF orientation. */
    public DisplayOptions setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
        return this;
    }

    public DisplayOptions e(boolean autoRotate) { return setAutoRotate(autoRotate); }

    public boolean isAutoRotate() {
        return autoRotate;
    }

    /** Low quality decodes with RGB_565 when no config is set, and lets processors use less memory. */
    public DisplayOptions setLowQualityImage(boolean lowQualityImage) {
        this.lowQualityImage = lowQualityImage;
        return this;
    }

    public DisplayOptions f(boolean lowQualityImage) { return setLowQualityImage(lowQualityImage); }

    public boolean isLowQualityImage() {
        return lowQualityImage;
    }

    public DisplayOptions g(boolean g) {
        this.g = g;
        return this;
    }

    /** Large mode decodes up to the screen size even when a smaller max size is set. */
    public DisplayOptions setLoadMode(boolean loadMode) {
        this.loadMode = loadMode;
        return this;
    }

    public DisplayOptions h(boolean loadMode) { return setLoadMode(loadMode); }

    public boolean isLoadMode() {
        return loadMode;
    }

    /** Fade in with the default 250 ms, or show without animation. */
    public DisplayOptions setFadeEnabled(boolean fade) {
        // Passing false stores null, which replaces any displayer set before, not only a fade.
        return setDisplayer(fade ? new com.allaren.image.display.FadeDisplayer(250, false) : null);
    }

    public DisplayOptions setFadeIn(boolean fade) { return setFadeEnabled(fade); }

    public DisplayOptions setAnimated(boolean fade) { return setFadeEnabled(fade); }

    /** Part of the memory-cache key: two option sets that give different bitmaps differ here. */
    public String makeKey() {
        // Parts are appended in a fixed order with no separators, so equal settings always give
        // equal keys.
        StringBuilder key = new StringBuilder();
        // Example: max size 800x600 with thumbnail mode gives "MaxSize(800x600)Thumbnail".
        if (maxWidth > 0) key.append("MaxSize(").append(maxWidth).append('x').append(maxHeight).append(')');
        if (resize != null) key.append(resize.getKey());
        // The shaper's key is followed by the shaping size, so the same shaper at 200x200 and at
        // 0x0 gives different keys.
        if (shaper != null) key.append(shaper.getKey()).append('(').append(shapeWidth).append('x').append(shapeHeight).append(')');
        // The processor adds its own key, such as "Blur" for BlurProcessor.
        if (processor != null) key.append(processor.getKey());
        if (thumbnailMode) key.append("Thumbnail");
        if (decodeGifImage) key.append("Gif");
        if (lowQualityImage) key.append("LowQuality");
        if (autoRotate) key.append("Rotate");
        if (loadMode) key.append("Large");
        // The config is added by enum name, such as "RGB_565", so two configs never share a key.
        if (bitmapConfig != null) key.append(bitmapConfig.name());
        return key.toString();
    }
}
