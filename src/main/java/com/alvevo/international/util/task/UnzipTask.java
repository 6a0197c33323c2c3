/*
 * Extracts a zip archive into a directory, first comparing the archive's MD5 when the expected
 * value has 16 or 32 characters; any other value, including null, skips the check. A mismatch or
 * an IOException marks the task failed and returns false.
 */
package com.alvevo.international.util.task;

import com.alvevo.international.util.FileUtils;
import com.alvevo.international.util.Logger;
import com.alvevo.international.util.common.CrashReporter;
import com.alvevo.international.util.common.Md5Utils;
import com.alvevo.international.util.task.core.BaseTask;

import java.io.File;
import java.io.IOException;

public class UnzipTask extends BaseTask<UnzipTask.UnzipParams, Boolean> {

	public UnzipTask(String tag, UnzipParams unzipParams) {
		super(tag, unzipParams);
	}

	@Override
	public Boolean doInBackground(UnzipParams unzipParams) {
		try {
			if (unzipParams.md5 != null && (unzipParams.md5.length() == 16 || unzipParams.md5.length() == 32)) {
				String fileMd5 = Md5Utils.fileMd5(new File(unzipParams.zipPath), unzipParams.md5.length());
				// The comparison is a case-sensitive equals, so the expected value must use the
				// same letter case that Md5Utils produces.
				if (fileMd5.equals(unzipParams.md5)) {
					Logger.logFormat("文件MD5正确，进入解压");
				} else {
					Logger.logFormat("文件MD5错误，解压失败了 %s != %s", fileMd5, unzipParams.md5);
					notifyError(new RuntimeException("文件MD5错误，解压失败了"));
					return false;
				}
			}
			FileUtils.unzip(unzipParams.zipPath, unzipParams.destDir, false);
		} catch (IOException e) {
			CrashReporter.reportSilently(e);
			notifyError(e);
			return false;
		}
		return true;
	}

	@Override
	protected void onPreExecute(UnzipParams unzipParams) {
		super.onPreExecute(unzipParams);
	}

	public static class UnzipParams {
		private String zipPath, destDir;
		private String md5;

		public UnzipParams(String zipPath, String destDir, String md5) {
			this.zipPath = zipPath;
			this.destDir = destDir;
			this.md5 = md5;
		}
	}
}
