package com.duanqu.qupai.android.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

/**
 * Stand-in for the recorder SDK's entry point (camera and microphone are devices, not rebuilt): the
 * record page is RecordActivity, which writes a video and a thumbnail to the configured paths.
 */
public class QupaiServiceImpl {

    static Application application;

    private final EditorCreateInfo info;

    private QupaiServiceImpl(EditorCreateInfo info) {
        this.info = info;
    }

    /** Keeps the application the SDK works in; later calls change nothing. */
    public static void init(Application app) {
        if (application == null) {
            application = app;
        }
    }

    public void showRecordPage(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, RecordActivity.class)
                .putExtra(RecordActivity.EXTRA_VIDEO, info.videoPath)
                .putExtra(RecordActivity.EXTRA_THUMBNAIL, info.thumbnailPath);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Builds the service from its record configuration. */
    public static class a_2 {

        private EditorCreateInfo info;

        public a_2 setEditorCreateInfo(EditorCreateInfo info) {
            this.info = info;
            return this;
        }

        public QupaiServiceImpl build() {
            return new QupaiServiceImpl(info);
        }
    }
}
