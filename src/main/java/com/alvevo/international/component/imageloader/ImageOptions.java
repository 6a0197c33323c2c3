/*
 * Sets up the shared image loader in three parts: shared placeholder and displayer instances, one
 * registered DisplayOptions per ImageShape, and the loader configuration applied by init. init
 * installs a disk cache sized from external storage, a large-image decider with fixed ratio rules,
 * and retry rules that tag retried urls with a retryCount query parameter. It also installs a
 * sized thread pool, a plugin, a uri model and a downloader that hands out a target file for
 * bridge urls. configureDisplayOptions registers every shape through ImageLoader.a, and the static
 * helpers look up the disk cache through the application instance.
 */
package com.alvevo.international.component.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.component.imageloader.chat.ChatBubbleTransformer;
import com.alvevo.international.component.imageloader.plugin.ImagePlugin;
import com.alvevo.international.component.imageloader.url.ImageUrlUtils;
import com.alvevo.international.data.account.CacheManager;
import com.alvevo.international.global.GlobalConfig;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.StringUtils;
import com.allaren.image.ImageLoader;
import com.allaren.image.cache.DiskCache;
import com.allaren.image.cache.disk.DiskCacheEntry;
import com.allaren.image.display.DefaultDisplayer;
import com.allaren.image.shaper.CircleImageShaper;
import com.allaren.image.state.DrawableStateImage;
import com.allaren.image.state.ImageTransformation;
import com.allaren.image.transform.CropRoundTransformation;
import com.allaren.image.LoaderConfiguration;
import com.allaren.image.LogCategory;
import com.allaren.image.LoadExecutorFactory;
import com.allaren.image.request.DisplayOptions;

import java.io.File;

public class ImageOptions {

    /**
     * Shared by the registrations below. ROUND_RECT passes NO_PLACEHOLDER where the other shapes
     * pass drawable resources to a, b and c. TOP_ROUND_RECT passes NO_TRANSFORM in place of the
     * fade.
     */
    public static final com.allaren.image.state.EmptyStateImage NO_PLACEHOLDER;
    public static final com.allaren.image.state.StateImage LOADING_DRAWABLE;
    public static final ImageTransformation LOADING_HOLDER;
    public static final com.allaren.image.display.ImageDisplayer NO_TRANSFORM;
    public static final com.allaren.image.display.ImageDisplayer FADE_ANIMATION;

    static {
        NO_PLACEHOLDER = new com.allaren.image.state.EmptyStateImage();
        LOADING_DRAWABLE = new DrawableStateImage(R.drawable.bg_round_loading);
        // Must stay after NO_PLACEHOLDER is assigned: static initializers run in textual order, so
        // moving this line up would wrap null.
        LOADING_HOLDER = new ImageTransformation(NO_PLACEHOLDER);
        NO_TRANSFORM = new DefaultDisplayer();
        FADE_ANIMATION = new com.allaren.image.display.FadeDisplayer(250, false);
    }

    /**
     * Creates a new DisplayOptions on each call and passes it ImageLoader.b(shape), so callers can
     * change the returned object without affecting another caller's instance.
     */
    public static DisplayOptions buildOptions(ImageShape shape) {
        DisplayOptions option = new DisplayOptions();
        option.a(ImageLoader.b(shape));
        return option;
    }

    /**
     * A null url gives false, because getCachedFile returns null for it without touching the
     * loader.
     */
    public static boolean isCached(String url) {
        return getCachedFile(url) != null;
    }

    /**
     * Clamps the disk cache size to between 60 and 300 MB. With no external storage, or when the
     * size lookup throws, availableSize stays Long.MAX_VALUE and the result is 300 MB. A lookup of
     * 100 MB stays 100 MB, and 20 MB is raised to 60 MB. The min is taken before the int cast, so
     * the cast never sees more than 300 MB.
     */
    private int getMaxCacheSize() {
        long availableSize = Long.MAX_VALUE;
        if (DensityUtils.hasExternalStorage()) {
            try {
                availableSize = com.allaren.image.util.LoaderUtils.b(Environment.getExternalStorageDirectory());
            } catch (Throwable e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        return Math.max((int) Math.min(availableSize, 300 * 1024 * 1024), 60 * 1024 * 1024);
    }

    /**
     * Uses the application instance rather than a caller's context. A null url returns null;
     * otherwise the result is whatever the disk cache returns for that url.
     */
    @Nullable
    public static DiskCacheEntry getCachedFile(String url) {
        return url == null ? null : ImageLoader.with(App.instance).getConfiguration().getDiskCache().get(url);
    }

    /**
     * Registers one option set per ImageShape. The blur variants differ only by the added
     * BlurProcessor.c() step. TOP_ROUND_RECT rounds the top corners at 6 dp and leaves the
     * bottom corners at 0.
     */
    public void configureDisplayOptions() {
        ImageLoader.a(ImageShape.TOP_ROUND_RECT_BLUR, new DisplayOptions()
                .a(com.allaren.image.process.BlurProcessor.c())
                .a(R.drawable.bg_photo_placeholder)
                .b(R.drawable.bg_photo_placeholder)
                .c(R.drawable.bg_photo_placeholder)
                .a(new CropRoundTransformation(DensityUtils.dp2px(6f), DensityUtils.dp2px(6f), 0f, 0f))
                .e(true)
                .g(true)
                .a(FADE_ANIMATION)
                .a(Bitmap.Config.ARGB_8888)
                .c(true));

        // Same as the blurred variant above minus the blur step, but displayed with NO_TRANSFORM
        // instead of the fade.
        ImageLoader.a(ImageShape.TOP_ROUND_RECT, new DisplayOptions()
                .a(R.drawable.bg_photo_placeholder)
                .b(R.drawable.bg_photo_placeholder)
                .c(R.drawable.bg_photo_placeholder)
                .a(new CropRoundTransformation(DensityUtils.dp2px(6f), DensityUtils.dp2px(6f), 0f, 0f))
                .e(true)
                .g(true)
                .a(NO_TRANSFORM)
                .a(Bitmap.Config.ARGB_8888)
                .c(true));

        // Rounds all four corners at 6 dp and passes NO_PLACEHOLDER instead of a drawable resource
        // to a, b and c.
        ImageLoader.a(ImageShape.ROUND_RECT, new DisplayOptions()
                .a(NO_PLACEHOLDER)
                .b(NO_PLACEHOLDER)
                .c(NO_PLACEHOLDER)
                .a(new CropRoundTransformation(DensityUtils.dp2px(6f)))
                .e(true)
                .g(true)
                .a(FADE_ANIMATION)
                .a(Bitmap.Config.ARGB_8888)
                .c(true));

        // The only registration in this method with no displayer call, so it keeps whatever
        // displayer a new DisplayOptions starts with. Its corners are 3 dp.
        ImageLoader.a(ImageShape.ROUND_MINI_RECT, new DisplayOptions()
                .a(R.drawable.ic_item_head_bg)
                .b(R.drawable.ic_item_head_bg)
                .c(R.drawable.ic_item_head_bg)
                .a(new CropRoundTransformation(DensityUtils.dp2px(3f)))
                .e(true)
                .g(true)
                .a(Bitmap.Config.ARGB_8888)
                .c(true));

        // CIRCLE and CIRCLE_BLUR use CircleImageShaper in place of a corner transformation. They
        // share the head background drawable with ROUND_MINI_RECT.
        ImageLoader.a(ImageShape.CIRCLE, new DisplayOptions()
                .a(R.drawable.ic_item_head_bg)
                .b(R.drawable.ic_item_head_bg)
                .c(R.drawable.ic_item_head_bg)
                .a(new CircleImageShaper())
                .e(true)
                .g(true)
                .a(FADE_ANIMATION)
                .a(Bitmap.Config.ARGB_8888)
                .c(true));

        ImageLoader.a(ImageShape.CIRCLE_BLUR, new DisplayOptions()
                .a(com.allaren.image.process.BlurProcessor.c())
                .a(R.drawable.ic_item_head_bg)
                .b(R.drawable.ic_item_head_bg)
                .c(R.drawable.ic_item_head_bg)
                .a(new CircleImageShaper())
                .e(true)
                .g(true)
                .a(FADE_ANIMATION)
                .a(Bitmap.Config.ARGB_8888)
                .c(true));

        // Sets no shaper or transformation, only the placeholders, the fade and the bitmap config.
        ImageLoader.a(ImageShape.RECT, new DisplayOptions()
                .a(R.drawable.bg_photo_placeholder)
                .b(R.drawable.bg_photo_placeholder)
                .c(R.drawable.bg_photo_placeholder)
                .e(true)
                .g(true)
                .a(FADE_ANIMATION)
                .a(Bitmap.Config.ARGB_8888)
                .c(true));

        ImageLoader.a(ImageShape.RECT_BLUR, new DisplayOptions()
                .a(com.allaren.image.process.BlurProcessor.c())//图片模糊
                .a(R.drawable.bg_photo_placeholder)
                .b(R.drawable.bg_photo_placeholder)
                .c(R.drawable.bg_photo_placeholder)
                .e(true)
                .g(true)
                .a(FADE_ANIMATION)
                .a(Bitmap.Config.ARGB_8888)
                .c(true));

        // The chat shapes are registered last, from this same call, so one configureDisplayOptions
        // call covers all ten ImageShape values.
        chatAsyncDisplayOptions();
    }

    /**
     * The two chat shapes differ only in the bubble drawable and the setLeft flag. Both pass null
     * to ChatBubbleTransformer, add d(true), and set neither g(true) nor a displayer, unlike the
     * shapes above.
     */
    private void chatAsyncDisplayOptions() {

        ImageLoader.a(ImageShape.CHAT_LEFT, new DisplayOptions()
                .a(R.drawable.ic_chat_img_bg_left)
                .b(R.drawable.ic_chat_img_bg_left)
                .c(R.drawable.ic_chat_img_bg_left)
                .a(new ChatBubbleTransformer(null).setLeft(true))
                .e(true)
                .a(Bitmap.Config.ARGB_8888)
                .d(true)
                .c(true));
        ImageLoader.a(ImageShape.CHAT_RIGHT, new DisplayOptions()
                .a(R.drawable.ic_chat_img_bg_right)
                .b(R.drawable.ic_chat_img_bg_right)
                .c(R.drawable.ic_chat_img_bg_right)
                .a(new ChatBubbleTransformer(null).setLeft(false))
                .e(true)
                .d(true)
                .a(Bitmap.Config.ARGB_8888)
                .c(true));

    }

    /**
     * When GlobalConfig.isDebug is true, the five listed log categories are enabled before the
     * rest of the setup.
     */
    public void init(Context context) {
        if (GlobalConfig.isDebug()) {
            LogCategory.BASE.setEnabled(true);
            LogCategory.REQUEST.setEnabled(true);
            LogCategory.LARGE.setEnabled(true);
            LogCategory.TIME.setEnabled(true);
            LogCategory.CACHE.setEnabled(true);
        }

        LoaderConfiguration loader = ImageLoader.with(context).getConfiguration();

        // The cache size comes from getMaxCacheSize, so it always falls between 60 and 300 MB.
        loader.a(new DiskCache(context, loader, 3, getMaxCacheSize()));

        com.allaren.image.decode.LargeImageDecider imageRegionDecider = new com.allaren.image.decode.LargeImageDecider() {

            // Detects a very wide source: wider than 4 times its height and over 3000 px, or wider
            // than 8 times its height at any size. 4000x900 passes the first test; 2000x200 passes
            // the second.
            @Override
            public boolean a(int width, int height) {
                return (width > height * 4 && width > 3000) || width > height * 8;
            }

            // Detects a very tall source, using looser ratios than the wide check: over 2 times
            // and over 3000 px, or over 5 times at any size. 1500x3200 passes the first test;
            // 300x1600 passes the second.
            @Override
            public boolean b(int width, int height) {
                return (height > width * 2 && height > 3000) || height > width * 5;
            }

            // Returns false when the target is larger than the source on both axes. Otherwise it
            // returns true when the two aspect ratios differ by more than 2.5 times. For a
            // 1000x4000 source (ratio 0.25) shown at 500x500 (ratio 1.0), 1.0 is greater than
            // 0.625, so the result is true.
            @Override
            public boolean a(int srcWidth, int srcHeight, int desWidth, int desHeight) {
                boolean b = false;
                if (desWidth > srcWidth && desHeight > srcHeight) {
                    return false;
                }
                float desRatio = desWidth * 1.0f / desHeight;
                float srcRatio = srcWidth * 1.0f / srcHeight;

                if (Math.max(desRatio, srcRatio) > Math.min(desRatio, srcRatio) * 2.5f) {
                    b = true;
                }
                return b;
            }
        };
        imageRegionDecider.a(1.5f);

        loader.a(imageRegionDecider);

        // Returns true when super.a(e) does, or when e is a BadResponseException.
        loader.a(new com.allaren.image.download.RetryDecider() {
            @Override
            public boolean a(Throwable e) {
                return super.a(e) || e instanceof com.allaren.image.util.BadResponseException;
            }
        });

        loader.getRetrySettings().a(1);
        // Appends the attempt number so each retry uses a distinct url. With retry 1, a.jpg
        // becomes a.jpg?retryCount=1, and a.jpg?w=100 becomes a.jpg?w=100&retryCount=1.
        loader.getRetrySettings().a((url, retry) -> {
            return url.contains("?") ? url + "&" + "retryCount=" + retry : url + "?" + "retryCount=" + retry;
        });

        // At least 3 threads, otherwise half the processors. 8 cores give 4 and 6 to the executor
        // factory; 4 cores give 3 and 5.
        int nThreadsForImageLoader = Math.max(3, Runtime.getRuntime().availableProcessors() / 2);
        loader.a(new LoadExecutorFactory(nThreadsForImageLoader, nThreadsForImageLoader + 2));
        loader.a(new ImagePlugin(context));
        loader.getUriModels().a(new ImageUrlUtils());

        loader.a(new com.allaren.image.download.ImageDownloader() {
            @Override
            protected File a(String imageFlag, int retryCount) {
                return retryCount == 0 && StringUtils.isBridgeUrl(imageFlag) ? new File(CacheManager.getCacheFolder(App.instance), CacheManager.hashName("bridgeFile:" + imageFlag)) : null;
            }

            // After the superclass handling, a non-null file is logged and then deleted.
            @Override
            protected void a(File file, String imageBridgeFile) {
                super.a(file, imageBridgeFile);
                if (file != null) {
                    Log.i("bridgeTest", String.format("onBridgeFileDownloadSuccess :%s,%s", imageBridgeFile, file.getAbsolutePath()));
                    file.delete();
                }
            }
        });
    }
}
