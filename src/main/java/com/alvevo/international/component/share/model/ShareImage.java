/*
 * Holds an image to share and its label. Each constructor hands its argument to setSource, which
 * wraps it in the matching ImageSource: a file, a URL string, a drawable resource id with its
 * context, or a bitmap. The wrappers only store the value, and ImageSource declares no methods.
 */
package com.alvevo.international.component.share.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;

import com.alvevo.international.util.common.CrashReporter;

import java.io.File;

/**
 * 分享的图片数据模型
 */
public class ShareImage {


    private ImageSource source = null;

    private String label;

    /**
     * @param resid   图片资源ID
     * @param label   描述
     */
    public ShareImage(Context context, @DrawableRes int resid, String label) {
        this.label = label;

        setSource(context, resid);
    }

    /**
     * @param file  图片文件
     * @param label 描述
     */
    public ShareImage(Context context, File file, String label) {
        this.label = label;

        setSource(context, file);
    }

    /**
     * The source type is chosen at runtime. The int constructor's id arrives boxed as Integer, so
     * it picks ResourceSource. Anything that is not a File, String or Integer is treated as a
     * Bitmap, after a CrashReporter report when it is not one.
     */
    private void setSource(Context context, Object source) {
        if (source instanceof File) {
            this.source = new FileSource((File) source);
        } else if (source instanceof String) {
            this.source = new UrlSource((String) source);
        } else if (source instanceof Integer) {
            this.source = new ResourceSource(context, (Integer) source);
        } else {
            if (!(source instanceof Bitmap)) {
                CrashReporter.reportInvalidArgument("Don't support type");
            }
            this.source = new BitmapSource((Bitmap) source);
        }
    }


    /**
     * Marker type with no methods. The source classes are non-static inner classes, so each one
     * holds a reference to its ShareImage.
     */
    interface ImageSource {

    }

    /**
     * local resource source
     */
    class ResourceSource implements ImageSource {

        private Context context;
        private int resId = 0;

        public ResourceSource(Context context, int resId) {
            this.context = context;
            this.resId = resId;
        }
    }

    /**
     * bitmap source
     */
    class BitmapSource implements ImageSource {

        private Bitmap bitmap;

        public BitmapSource(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    /**
     * local file source
     */
    public class FileSource implements ImageSource {
        private final File file;

        public FileSource(File file) {
            this.file = file;
        }
    }

    /**
     * remote url
     */
    public class UrlSource implements ImageSource {
        String url;

        public UrlSource(String url) {
            this.url = url;
        }
    }

}
