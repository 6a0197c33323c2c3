package com.alvevo.international.component.video.encode;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the hardware video transcoder (MediaCodec, a device part, not rebuilt): it copies the
 * source video into the output folder and returns the copy's path.
 */
public class MediaController {

    private static final MediaController INSTANCE = new MediaController();

    public static MediaController getInstance() {
        return INSTANCE;
    }

    public String compressVideo(Context context, String sourceUri, String outDir) throws IOException {
        File source = new File(Uri.parse(sourceUri).getPath());
        File target = new File(outDir, System.currentTimeMillis() + ".mp4");
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return target.getAbsolutePath();
    }
}
