package com.duanqu.qupai.android.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the recorder SDK's record page (camera and microphone are devices, not rebuilt): it
 * writes a short video file and a solid-colour JPEG thumbnail to the given paths and returns
 * RESULT_OK with them; back returns RESULT_CANCELED.
 */
public class RecordActivity extends Activity {

    static final String EXTRA_VIDEO = "qupai.video";
    static final String EXTRA_THUMBNAIL = "qupai.thumbnail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String video = getIntent().getStringExtra(EXTRA_VIDEO);
        String thumbnail = getIntent().getStringExtra(EXTRA_THUMBNAIL);
        try (FileOutputStream videoOut = new FileOutputStream(video);
             FileOutputStream thumbOut = new FileOutputStream(thumbnail)) {
            videoOut.write(new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});
            Bitmap frame = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.DKGRAY);
            frame.compress(Bitmap.CompressFormat.JPEG, 80, thumbOut);
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_VIDEO, video)
                    .putExtra(EXTRA_THUMBNAIL, new String[]{thumbnail}));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
