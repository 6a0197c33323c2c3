/*
 * Loads a bitmap from a URL on a worker thread through BitmapLoader at the size held in
 * BitmapParams, whose constructor substitutes the app screen size for any dimension of zero or
 * less.
 */
package com.alvevo.international.util.task;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alvevo.international.util.BitmapLoader;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.CrashReporter;
import com.alvevo.international.util.task.core.BaseTask;

public class BitmapTask extends BaseTask<BitmapTask.BitmapParams, Bitmap> {
	private static boolean initialized = false;

	public BitmapTask(@NonNull String tag, @NonNull BitmapParams params) {
		super(tag, params);
	}

	@Override
	protected Bitmap doInBackground(BitmapParams params) {
		Bitmap bitmap = null;
		String url = params.url;
		// A null or empty URL skips loading, and a null bitmap is posted as success.
		if (!TextUtils.isEmpty(url))
			try {
				bitmap = BitmapLoader.loadBitmap(url, params.width, params.height);
			} catch (RuntimeException e) {
				e.printStackTrace();
				CrashReporter.report(e);
				notifyError(e);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return bitmap;
	}

	public static class BitmapParams {
		private String url;
		private int height;
		private int width;

		public BitmapParams(String url, int height, int width) {
			this.url = url;
			this.height = height;
			this.width = width;
			if (this.width <= 0) this.width = ViewUtils.getAppScreenWidth();
			if (this.height <= 0) this.height = ViewUtils.getAppScreenHeight();
		}
	}
}
