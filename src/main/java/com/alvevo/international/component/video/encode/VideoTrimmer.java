/*
 * Cuts an MP4 to a time range with mp4parser by cropping samples, without re-encoding. The setters
 * take milliseconds and store seconds. export first moves the range onto the sync samples of the
 * one track that has them. It then finds, in every track, the samples that start at or before each
 * cut time, crops each track to that span and writes the rebuilt movie to outputPath. The moved
 * times are written back to startTime and endTime, so they persist after export.
 */
package com.alvevo.international.component.video.encode;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class VideoTrimmer {
	private double endTime;
	private String inputPath;
	private String outputPath;
	private double startTime;



	public VideoTrimmer setEndTime(double endTime) {
		// Milliseconds to seconds, e.g. 7500 becomes 7.5, the unit the sample times below use.
		this.endTime = endTime / 1000.0;
		return this;
	}

	public VideoTrimmer setInputPath(String path) {
		this.inputPath = path;
		return this;
	}




	public void export() throws IOException {
		if (inputPath == null) {
			throw new IOException("filePath 不能为空");
		}
		if (outputPath == null) {
			throw new IOException("outputPath 不能为空");
		}

		Movie movie = MovieCreator.build(inputPath);
		List<Track> tracks = movie.getTracks();

		// Tracks are added back below as cropped copies, so the movie is emptied first.
		movie.setTracks(new LinkedList<Track>());
		boolean timeCorrected = false;
		for (Track track : tracks) {
			// Only a track with sync samples moves the cut points; a second such track throws,
			// since the times were already moved once.
			if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
				if (timeCorrected) {
					// 需要通过更正的时间再次更正。
					throw new RuntimeException("The startTime has already been corrected by another track with SyncSample. Not Supported.");
				}
				// The start moves back to the last sync at or before it and the end forward to the
				// first sync after it, so the cut begins on a sync frame.
				this.startTime = SyncTimeCorrector.correctTime(track, startTime, false);
				this.endTime = SyncTimeCorrector.correctTime(track, endTime, true);
				timeCorrected = true;
			}
		}

		for (Track track : tracks) {
			long currentSample = 0;
			double currentTime = 0.0d;
			double lastTime = -1;
			long startSample1 = -1;
			long endSample1 = -1;

			for (int i = 0; i < track.getSampleDurations().length; i++) {
				long delta = track.getSampleDurations()[i];

				// currentTime > lastTime skips zero-length samples; e.g. with 0.5 s samples and a
				// start of 1.0 s, samples start at 0, 0.5 and 1.0, so sample 2 becomes the start.
				if (currentTime > lastTime && currentTime <= startTime) {
					// current sample is still before the new starttime
					startSample1 = currentSample;
				}
				// Same rule for the end: the last sample starting at or before endTime is passed
				// as the crop's end index.
				if (currentTime > lastTime && currentTime <= endTime) {
					// current sample is still before the new endtime
					endSample1 = currentSample;
				}
				lastTime = currentTime;
				// Durations are in track timescale units, so delta 500 at timescale 1000 adds 0.5
				// s.
				currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
				currentSample++;

			}
			movie.addTrack(new CroppedTrack(track, startSample1, endSample1));
		}
		// Finally build the Video file
		Container container = new DefaultMp4Builder().build(movie);
		// Write Video file
		FileOutputStream fos = new FileOutputStream(new File(outputPath));
		// The channel is closed inside the try and the stream in finally, so the file is closed
		// even when writing fails.
		try {
			FileChannel fc = fos.getChannel();
			container.writeContainer(fc);

			fc.close();
		} finally {
			fos.close();
		}
	}

	public VideoTrimmer setStartTime(double time) {
		this.startTime = time / 1000.0;
		return this;
	}

	public VideoTrimmer setOutputPath(String path) {
		this.outputPath = path;
		return this;
	}




	public static class SyncTimeCorrector {
		public static double correctTime(Track track, double timeSeconds, boolean next) {

			// One slot per sync sample, holding the time in seconds at which that sample starts.
			double[] startTimes = new double[track.getSyncSamples().length];
			double currentTime = 0.0d;
			long currentSample = 0;

			for (int i = 0; i < track.getSampleDurations().length; i++) {
				long delta = track.getSampleDurations()[i];

				// Sync sample numbers are 1-based and sorted, hence currentSample + 1 and the
				// binary search, whose result is also the slot to fill.
				if (Arrays.binarySearch(track.getSyncSamples(), currentSample + 1) >= 0) {
					startTimes[Arrays.binarySearch(track.getSyncSamples(), currentSample + 1)] = currentTime;
				}
				currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
				currentSample++;

			}

			double previous = 0.0d;
			// E.g. syncs at 0, 2 and 4 s with time 3: next gives 4, otherwise 2; with time 5 there
			// is no later sync, so both give 4.
			for (double startTime : startTimes) {
				if (startTime > timeSeconds) {
					return next ? startTime : previous;
				}
				previous = startTime;
			}

			return startTimes[startTimes.length - 1];
		}
	}
}
