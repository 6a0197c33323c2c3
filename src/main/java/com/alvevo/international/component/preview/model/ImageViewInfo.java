/*
 * Captures where an ImageView sits in its window and how large its image is, so that a preview can
 * be built from that spot. create measures the view, optionally keeps its drawable, and returns an
 * instance that can be parcelled into an Intent. The parcel carries scale type, rect, width and
 * height but not the drawable, so an unparcelled copy returns null from getDrawable.
 */
package com.alvevo.international.component.preview.model;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.allaren.image.drawable.ImageDrawable;
import com.allaren.image.drawable.LoadingDrawable;
import com.allaren.image.util.DrawableUtils;

public class ImageViewInfo implements Parcelable {

    public static final Parcelable.Creator<ImageViewInfo> CREATOR = new Parcelable.Creator<ImageViewInfo>() {
        @Override
        public ImageViewInfo createFromParcel(Parcel source) {
            return new ImageViewInfo(source);
        }

        @Override
        public ImageViewInfo[] newArray(int size) {
            return new ImageViewInfo[size];
        }
    };

    @Nullable
    public static ImageViewInfo create(ImageView imageView) {
        return create(imageView, false);
    }

    @Nullable
    public static ImageViewInfo create(ImageView imageView, boolean withDrawable) {
        // A null view yields null, which PreviewInfo treats as having no image info.
        if (imageView == null) {
            return null;
        }

        // Defaults to the view's own size. It is replaced below only when the inner drawable is an
        // ImageDrawable, not a LoadingDrawable, whose intrinsic width and height are both known;
        // then the drawable's image size is used instead.
        int width = imageView.getWidth(), height = imageView.getHeight();
        Drawable drawable = DrawableUtils.getInnerDrawable(imageView.getDrawable());
        if (drawable != null && !(drawable instanceof LoadingDrawable)) {
            if (drawable instanceof ImageDrawable) {
                if (drawable.getIntrinsicHeight() != -1 && drawable.getIntrinsicWidth() != -1) {
                    int i_width = ((ImageDrawable) drawable).getImageWidth();
                    int i_height = ((ImageDrawable) drawable).getImageHeight();
                    width = i_width;
                    height = i_height;
                }
            }
        }

        // The rect is the view's window position plus its size: a 300x150 view at (100, 200) gives
        // left 100, top 200, right 400 and bottom 350.
        Rect rect = new Rect();
        final int[] startLocation = new int[2];
        imageView.getLocationInWindow(startLocation);

        rect.left = startLocation[0];
        rect.top = startLocation[1];
        rect.right = rect.left + imageView.getWidth();
        rect.bottom = rect.top + imageView.getHeight();

        ScaleType scaleType = imageView.getScaleType();

        // The drawable is kept only when withDrawable is true; create(ImageView) passes false.
        return new ImageViewInfo(scaleType, rect, width, height, withDrawable? drawable : null);
    }
    private Drawable drawable;
    private int width;
    private int height;
    private Rect rect;
    private ScaleType scaleType;

    protected ImageViewInfo(Parcel in) {
        int tmpScaleType = in.readInt();
        // -1 stands for a null scale type; any other value is the enum ordinal written by
        // writeToParcel.
        this.scaleType = tmpScaleType == -1 ? null : ScaleType.values()[tmpScaleType];
        // Reads must follow the exact order of writeToParcel: scale type, rect, width, height.
        this.rect = in.readParcelable(Rect.class.getClassLoader());
        this.width = in.readInt();
        this.height = in.readInt();

    }

    public ImageViewInfo(ScaleType scaleType, Rect rect, int width, int height, Drawable drawable) {
        this.scaleType = scaleType;

        this.rect = rect;
        this.width = width;
        this.height = height;
        // If either size is -1 and a rect exists, both sizes come from the rect, so a partly
        // unknown size is never mixed with a known one.
        if (rect != null && (width == -1 || height == -1)) {
            this.width = this.rect.width();
            this.height = this.rect.height();
        }

        this.drawable = drawable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public int getHeight() {
        return height;
    }

    public Rect getRect() {
        return rect;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Not written by writeToParcel, so a drawable set here does not survive parcelling.
     */
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public ImageViewInfo setHeight(int height) {
        this.height = height;
        return this;
    }

    public ImageViewInfo setRect(Rect rect) {
        this.rect = rect;
        return this;
    }

    public ImageViewInfo setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public ImageViewInfo setWidth(int width) {
        this.width = width;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.scaleType == null ? -1 : this.scaleType.ordinal());
        dest.writeParcelable(this.rect, flags);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }
}
