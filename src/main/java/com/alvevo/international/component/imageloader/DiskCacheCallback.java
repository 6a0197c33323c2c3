package com.alvevo.international.component.imageloader;

import android.content.Context;
import android.graphics.Bitmap;

import com.allaren.image.d.i;
import com.allaren.image.d_2;
import com.allaren.image.i.ac;
import com.allaren.image.i.an;
import com.allaren.image.i.h;
import com.allaren.image.i.q;
import com.allaren.image.i.z;

/**
 * When a load completes, stores its bitmap in the cache returned by e(), unless options.a() is
 * true. Null or recycled bitmaps are skipped.
 */
public class DiskCacheCallback implements z {

    private final String url;
    private Context context;
    private h options;

    public DiskCacheCallback(Context context, String url, h options) {
        this.url = url;
        this.context = context;
        this.options = options;
    }

    @Override
    public void c_() {

    }

    @Override
    public void a(com.allaren.image.i.d failReason) {

    }

    @Override
    public void a(ac result) {
        Bitmap bitmap = result.a();
        if (bitmap != null && !bitmap.isRecycled()) {
            an imageKey = an.a(url);
            // The key is derived from the url and the options, so the same options must be used
            // when it is read back.
            String diskCacheKey = com.allaren.image.util.f.a(imageKey.a(), imageKey.c(), options);
            com.allaren.image.a.a_2 cache = d_2.a(context).a().d();
            i cacheBitmap = new i(bitmap, diskCacheKey, imageKey.a(), result.d(), cache);
            if (!options.a()) {
                d_2.a(context).a().e().a(diskCacheKey, cacheBitmap);
            }
        }
    }

    @Override
    public void a(q failReason) {

    }
}
