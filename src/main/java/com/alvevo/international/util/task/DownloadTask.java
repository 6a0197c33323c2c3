/*
 * Downloads a URL into a sibling temporary file, then moves it over the target path, forwarding
 * progress to the callback. Every exit returns the target path, so success or failure is signalled
 * only through notifyError, which marks the task failed and keeps the path from being posted as a
 * success.
 */
package com.alvevo.international.util.task;

import android.support.annotation.NonNull;

import okhttp3.ResponseBody;

import com.alvevo.international.net.http.HttpClient;
import com.alvevo.international.util.FileUtils;
import com.alvevo.international.util.task.core.BaseTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DownloadTask extends BaseTask<DownloadTask.DownloadParams, String> {
	public DownloadTask(String tag, @NonNull DownloadParams params) {
		super(tag, params);
	}


	@Override
	public String doInBackground(DownloadParams params) {
		ResponseBody responseBody = null;
		try {
			// onProgress takes (progress, maxValue), so the callback sees 100 as its first
			// argument and the downloader's value as its second.
			responseBody = HttpClient.downloadWithProgress(params.url, progress -> onProgress(100, progress));
			if (responseBody == null) {
				notifyError(new IllegalStateException("下载失败了1"));
				return params.filePath;
			}

			InputStream inputStream = responseBody.byteStream();

			// Example: a target of a/b.zip is first written as a/b.zip.download, so a partial
			// download never sits at the target path.
			String tempFilePath = params.filePath + ".download";
			boolean copyStream = FileUtils.copyStream(inputStream, new FileOutputStream(tempFilePath));
			if (copyStream) {
				File tempFile = new File(tempFilePath);
				if (!tempFile.exists()) {
					notifyError(new IllegalStateException("下载失败了2"));
				} else {
					File normalFile = new File(params.filePath);
					// An existing target must be deleted before the rename; if deletion fails the
					// old file stays and an error is raised.
					if (!normalFile.exists() || normalFile.delete()) {
						tempFile.renameTo(normalFile);
						return params.filePath;
					}
					notifyError(new IllegalStateException("下载失败了2"));
				}
				return params.filePath;
			}
		} catch (Exception e) {
			e.printStackTrace();
			notifyError(e);
			return params.filePath;
		} finally {
			if (responseBody != null) {
				try {
					responseBody.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// This is reached when copyStream returns false.
		notifyError(new IllegalStateException("下载失败了3:" + params.url));
		return params.filePath;
	}

	@Override
	protected void onPreExecute(DownloadParams downloadParams) {
		super.onPreExecute(downloadParams);
	}

	public static class DownloadParams {
		private String url;
		private String filePath;

		public DownloadParams(String url, String filePath) {
			this.url = url;
			this.filePath = filePath;
		}
	}
}
