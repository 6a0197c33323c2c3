package com.alvevo.international.util;

import android.app.Application;

import com.duanqu.qupai.android.app.EditorCreateInfo;
import com.duanqu.qupai.android.app.QupaiServiceImpl;

/**
 * Sets up the video recorder SDK and builds its record configuration.
 */
public final class QupaiInitializer {

    private QupaiInitializer() {
    }

    public static void initQupai(Application application) {
        QupaiServiceImpl.init(application);
    }

    public static EditorCreateInfo createEditorInfo(String videoPath, String thumbPath) {
        return new EditorCreateInfo(videoPath, thumbPath);
    }
}
