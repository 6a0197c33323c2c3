package com.alvevo.international.component.imageloader.palette;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.allaren.image.d.d;
import com.allaren.image.d.l;
import com.allaren.image.i.ac;
import com.allaren.image.i.g;
import com.allaren.image.i.q;
import com.allaren.image.i.v;
import com.allaren.image.i.x;
import com.allaren.image.i.z;

/**
 * Palette that takes its bitmap from whatever a finished drawable or image bundle carries. It then
 * passes the same callback on to the delegate whenever the delegate implements that interface.
 */
public class DelegatingBitmapPalette extends BitmapPalette implements g, z {

    private x delegate;

    /**
     * The name is stored in the inherited field a.
     */
    public static DelegatingBitmapPalette create(String name) {
        DelegatingBitmapPalette set = new DelegatingBitmapPalette();
        set.a = name;
        return set;
    }

    private void applyBitmap(Bitmap bitmap) {
        a(bitmap);
    }

    /**
     * The a(...) overrides only forward to the with... methods. Those call the superclass and
     * return this, keeping the subtype for chaining.
     */
    @Override
    public BitmapPalette a(int param) {
        return withResource(param);
    }

    @Override
    public BitmapPalette a(View container, int param) {
        return withViewResource(container, param);
    }

    @Override
    public BitmapPalette a(boolean filter) {
        return withFlag(filter);
    }

    @Override
    public BitmapPalette a(boolean filter, int resId) {
        return withFlagAndResource(filter, resId);
    }

    @Override
    public void a(Drawable drawable, v info, com.allaren.image.d.a_2 param) {
        // Only these three drawable kinds supply a bitmap. Any other drawable skips extraction but
        // is still forwarded below.
        if (drawable instanceof BitmapDrawable) {
            applyBitmap(((BitmapDrawable) drawable).getBitmap());
        } else if (drawable instanceof d) {
            applyBitmap(((d) drawable).k());
        } else if (drawable instanceof l) {
            BitmapDrawable bd = ((l) drawable).i();
            // When l has no BitmapDrawable, nothing is applied.
            if (bd != null) {
                applyBitmap(bd.getBitmap());
            }
        }
        // Forwarding happens whether or not a bitmap was found.
        if (delegate != null && delegate instanceof g) {
            ((g) delegate).a(drawable, info, param);
        }
    }

    @Override
    public void a(ac imageBundle) {
        Bitmap bitmap = imageBundle.a();
        d drawable = imageBundle.b();
        // The bitmap is preferred; the drawable is used only when the bitmap is null or recycled
        // and drawable.j() is false.
        if (bitmap != null && !bitmap.isRecycled()) {
            applyBitmap(bitmap);
        } else if (drawable != null && !drawable.j()) {
            applyBitmap(drawable.k());
        }
        if (delegate != null && delegate instanceof z) {
            ((z) delegate).a(imageBundle);
        }
    }

    @Override
    public void a(com.allaren.image.i.d extras) {
        // With no delegate these callbacks do nothing.
        if (delegate != null) {
            delegate.a(extras);
        }
    }

    @Override
    public void a(q params) {
        if (delegate != null) {
            delegate.a(params);
        }
    }

    public DelegatingBitmapPalette withResource(int resId) {
        super.a(resId);
        return this;
    }

    public DelegatingBitmapPalette withViewResource(View sourceView, int resId) {
        super.a(sourceView, resId);
        return this;
    }

    public DelegatingBitmapPalette withFlag(boolean fetchDominant) {
        super.a(fetchDominant);
        return this;
    }

    public DelegatingBitmapPalette withFlagAndResource(boolean fetchDominant, int resId) {
        super.a(fetchDominant, resId);
        return this;
    }

    @Override
    public void c_() {
        if (delegate != null) {
            delegate.c_();
        }
    }
}
