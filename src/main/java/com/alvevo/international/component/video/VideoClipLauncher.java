/*
 * Starts VideoClipActivity for a result with a video path and optional duration limits, and reads
 * the clipped PictureMedia back from the returned Intent's result extra.
 */
package com.alvevo.international.component.video;

import android.content.Intent;

import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.component.picture.model.PictureMedia;
import com.alvevo.international.component.video.clip.ui.VideoClipActivity;

public class VideoClipLauncher {

	public static PictureMedia getResult(Intent data) {
		return data.getParcelableExtra("result");
	}

	public static void startClip(BaseActivity activity, String path, int requestCode) {
		// Passing -1 for both limits means neither duration extra is added.
		startClip(activity, path, -1, -1, requestCode);
	}

	public static void startClip(BaseActivity activity, String path, int maxDuration, int minDuration, int requestCode) {
		Intent intent = new Intent(activity, VideoClipActivity.class);
		intent.putExtra("path", path);
		// A maximum is sent only when positive, while a minimum is sent when zero or more.
		if (maxDuration > 0) {
			intent.putExtra("maxDuration", maxDuration);
		}
		if (minDuration >= 0) {
			intent.putExtra("minDuratino", minDuration);
		}
		activity.startActivityForResult(intent, requestCode);
		activity.fadeDownInTransition();
	}
}
