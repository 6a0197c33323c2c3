/*
 * Cuts a decoded image into a chat-bubble shape: a rounded rectangle plus a corner-tail mask on
 * the left or right side, chosen by setLeft. The method a draws the opaque bubble outline onto a
 * blank output bitmap, then draws the source image with SRC_IN so only pixels inside that outline
 * remain. A null or recycled input yields null. getKey includes the side, so left and right
 * results get different keys.
 */
package com.alvevo.international.component.imageloader.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvevo.international.R;
import com.alvevo.international.component.imageloader.ImageRegionCalculator;
import com.allaren.image.ImageLoader;
import com.allaren.image.process.ImageProcessor;
import com.allaren.image.process.ProcessRequest;

public class ChatBubbleTransformer extends ImageProcessor {

    private String tag = "ChatImageProcessor";

    /**
     * Radius in output pixels, used for both axes of the bubble's rounded rectangle.
     */
    private int cornerRadius = 20;

    private boolean isLeft;

    public ChatBubbleTransformer(ImageProcessor processor) {
        super(processor);
    }

    @Override
    public Bitmap a(ImageLoader imageLoader, Bitmap bitmap, ProcessRequest options, boolean isReusing, boolean loadRecentlyList) {
        if (bitmap != null && !bitmap.isRecycled()) {
            ImageRegionCalculator result = new ImageRegionCalculator(bitmap.getWidth(), bitmap.getHeight());
            Rect srcRect = result.getSrcRect();
            Rect destRect = result.getDstRect();
            // The mask's width decides how far the rounded body is shifted away from the tail
            // side.
            Bitmap maskBitmap = BitmapFactory.decodeResource(imageLoader.getConfiguration().a().getResources(),
                    isLeft ? R.drawable.ic_chat_img_corner_left : R.drawable.ic_chat_img_corner_right);
            // ARGB_4444 uses 2 bytes per pixel instead of 4 when loadRecentlyList is set.
            Bitmap.Config config = loadRecentlyList ? Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888;
            Bitmap output = imageLoader.getConfiguration().getBitmapPool().b(destRect.right, destRect.bottom, config);
            Canvas canvas = new Canvas(output);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // Clears the output to full transparency so only the bubble body and mask carry alpha
            // for the later SRC_IN pass.
            canvas.drawARGB(0, 0, 0, 0);
            // The colour itself never shows, because SRC_IN keeps only the destination's alpha as
            // the shape.
            paint.setColor(Color.RED);
            float maskWith = maskBitmap.getWidth();

            if (isLeft) {
                // With a 300-pixel-wide destination and a 20-pixel mask, the body spans x 20 to
                // 300 and the mask sits at x 0. The right branch mirrors this, with the body at 0
                // to 280 and the mask at 280.
                RectF rect = new RectF(maskWith, 0, destRect.width(), destRect.height());
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

                canvas.drawBitmap(maskBitmap, 0, 0, paint);
            } else {
                RectF rect = new RectF(0, 0, destRect.width() - maskWith, destRect.height());
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

                canvas.drawBitmap(maskBitmap, destRect.width() - maskWith, 0, paint);
            }

            // 只保留气泡形状内的图片内容
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, srcRect, destRect, paint);
            return output;
        } else {
            return null;
        }
    }

    public ChatBubbleTransformer setLeft(boolean isLeft) {
        this.isLeft = isLeft;
        return this;
    }

    @Override
    protected boolean b() {
        return true;
    }

    @Override
    public String getKey() {
        return tag + "isLeft=" + isLeft;
    }
}
