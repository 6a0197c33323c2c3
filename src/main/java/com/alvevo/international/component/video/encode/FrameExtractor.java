/*
 * Extracts still frames from a video file on a single background thread and hands each one to a
 * listener. The constructor opens the file in a MediaMetadataRetriever. Each requestFrameAt call
 * queues a job tagged with a running index, and the job reads the listener only when it runs. The
 * job reads the frame under the object's lock and then calls back on the worker thread. release
 * stops the executor and frees the retriever under that same lock, so a job that runs afterwards
 * returns without a callback.
 */
package com.alvevo.international.component.video.encode;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FrameExtractor {
	private OnFrameListener listener;
	private ExecutorService executorService;
	private MediaMetadataRetriever retriever;
	/**
	 * Number given to the next accepted request; each job gets the value from before the
	 * increment, so callbacks can be matched to request order.
	 */
	private int index;

	public FrameExtractor(String path) {
		// One worker thread, so frames are extracted one at a time, in submission order.
		executorService = Executors.newFixedThreadPool(1);
		retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
		} catch (RuntimeException e) {
			// If the path cannot be opened, the thread pool and retriever are freed before
			// rethrowing.
			release();
			throw e;
		}
	}

	public FrameExtractor setListener(OnFrameListener listener) {
		this.listener = listener;
		return this;
	}

	public void release() {
		if (executorService != null && !executorService.isShutdown()) {
			// shutdownNow makes later requestFrameAt calls return false, drops queued jobs and
			// interrupts the running one.
			executorService.shutdownNow();
		}
		// Same lock as the extraction job, so the retriever is never released in the middle of
		// reading a frame.
		synchronized (this) {
			if(retriever != null) {
				try {
					retriever.release();
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
				retriever = null;
			}
		}
		listener = null;
	}

	public boolean requestFrameAt(final long time) {
		boolean flag = false;
		if (!executorService.isShutdown()) {
			flag = true;
			final int currentPosition = index;
			index++;

			executorService.submit(() -> {
				// Read when the job runs, so replacing the listener or releasing after the request
				// changes who, if anyone, receives the frame.
				final OnFrameListener currentListener = listener;
				if(currentListener != null) {
					Bitmap frame;
					synchronized (FrameExtractor.this) {
						if (retriever == null) {
							return;
						}
						// getFrameAtTime takes microseconds, so a time of 2500 ms becomes
						// 2,500,000; the nearest sync frame is returned.
						frame = retriever.getFrameAtTime(1000 * time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);//取关键帧.
					}
					currentListener.onFrameExtracted(frame, time, currentPosition);
				}
			});
		}
		return flag;
	}

	public interface OnFrameListener {

		void onFrameExtracted(Bitmap bitmap, long time, int index);
	}

}
