/*
 * A full-screen preview of one picked image before it is sent. initViews reads the file path from
 * the intent. A GIF is loaded by path, and any other image is decoded at a sample size fitted to
 * the screen. If the path is missing or decoding fails, the activity closes without a result.
 * Pressing send returns the path, the width, the height and a GIF flag with RESULT_OK.
 */
package com.alvevo.international.business.other.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.alvevo.international.R;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.util.BitmapLoader;
import com.alvevo.international.util.FileUtils;
import com.alvevo.international.util.ImageUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.image.AdoreImageView;

import java.io.File;

/**
 * 图片选择结果预览
 */

public class ImageSendPreviewActivity extends BaseActivity {

    /**
     * Comes from the filePath extra and is never null once initViews has passed its check.
     */
    private String filePath;
    /**
     * Null for GIFs, which are loaded by path instead.
     */
    private Bitmap previewBitmap;
    private boolean isGif;

    /**
     * @return 布局资源 id
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_send_preview;
    }


    public void send(View view) {
        // Blocks double taps from returning the result twice.
        ViewUtils.disableClickTemporarily(view);
        Rect rect = BitmapLoader.getImageSize(filePath);
        Intent intent = new Intent();
        intent.putExtra("filePath", filePath);
        // For still images, the reported size is the decoded, sampled bitmap, which can be smaller
        // than the file. For GIFs, the file's own bounds are used.
        if (previewBitmap != null) {
            intent.putExtra("width", previewBitmap.getWidth());
            intent.putExtra("height", previewBitmap.getHeight());
        } else {
            intent.putExtra("width", rect.width());
            intent.putExtra("height", rect.height());
        }

        intent.putExtra("isGif", isGif);
        setResult(RESULT_OK, intent);
        finish();
        fadeLeftTransition();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has finished the activity, so the file is passed to
        // FileUtils.toCacheFile when nothing is sent.
        FileUtils.toCacheFile(new File(filePath));
        fadeLeftTransition();
    }

    @Override
    protected boolean shouldCheckRegistration() {
        return false;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        filePath = getIntent().getStringExtra("filePath");
        // Without a path there is nothing to show, so the activity closes without setting a
        // result.
        if (filePath == null) {
            finish();
        } else {
            AdoreImageView imageView = findViewById(R.id.image_view);
            ViewGroup.LayoutParams p = imageView.getLayoutParams();
            imageView.setSupportZoom(true);
            imageView.setSupportLargeImage(true);
            imageView.getImageZoomer().setReadMode(true);
            isGif = ImageUtils.isGifFile(filePath);
            if (isGif) {
                imageView.loadImage(filePath);
            } else {
                // The screen size is written into the layout params and then reused as the decode
                // target.
                p.height = ViewUtils.getAppScreenHeight();
                p.width = ViewUtils.getAppScreenWidth();
                previewBitmap = BitmapLoader.decodeSampled(filePath, p.width, p.height);
                // A failed decode closes the activity without a result.
                if (previewBitmap == null) {
                    finish();
                } else {
                    imageView.setImageBitmap(previewBitmap);
                }
            }
        }
    }


}
