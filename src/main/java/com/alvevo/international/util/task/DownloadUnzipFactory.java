/*
 * Chains a download of url to filePath and an unzip of that file into unzipPath, checked against
 * md5, inside one SerializerTask. Only the outer task gets the caller's tag and callback; the
 * inner tags are derived from the URL.
 */
package com.alvevo.international.util.task;

import com.alvevo.international.util.task.core.BaseTask;
import com.alvevo.international.util.task.core.TaskCallback;

public class DownloadUnzipFactory {
	public static BaseTask create(String tag, String url, String filePath, String unzipPath, String md5, TaskCallback<Void> callback) {

		DownloadTask.DownloadParams downloadParams = new DownloadTask.DownloadParams(url, filePath);
		DownloadTask downloadTask = new DownloadTask("download" + url, downloadParams);
		UnzipTask.UnzipParams unzipParams = new UnzipTask.UnzipParams(filePath, unzipPath, md5);
		UnzipTask unzipTask = new UnzipTask("UNZIP" + url, unzipParams);
		SerializerTask serializerTask = new SerializerTask(tag, downloadTask, unzipTask);
		serializerTask.setCallback(callback);
		return serializerTask;
	}
}
