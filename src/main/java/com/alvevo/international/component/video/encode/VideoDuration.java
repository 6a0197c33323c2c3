/*
 * Reads a local video's duration in milliseconds from its container metadata once, at
 * construction, and keeps it in a field.
 */
package com.alvevo.international.component.video.encode;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;

public class VideoDuration {
	 private MediaMetadataRetriever retriever;
	 private long duration = 0;
	
	public VideoDuration(String path) {
		// Empty or nonexistent paths fail before any retriever is created.
		if (TextUtils.isEmpty(path)) {
			throw new RuntimeException("path must be not null !");
		}
		File file = new File(path);
		if (!file.exists()) {
			throw new RuntimeException("path file   not exists !");
		}
		retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file.getAbsolutePath());
			// Any runtime failure while opening or parsing releases the retriever before it is
			// rethrown.
			duration = extractDuration();
		} catch (RuntimeException e) {
			release();
			throw e;
		}
	}

	
	public long extractDuration(){
		String meta = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		// Missing metadata gives 0; otherwise the millisecond string is parsed, so "15000" gives
		// 15000.
		return TextUtils.isEmpty(meta)?0:Long.valueOf(meta);
	}
	
	

	public void release() {
		if (retriever != null) {
			try {
				retriever.release();
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}
}
