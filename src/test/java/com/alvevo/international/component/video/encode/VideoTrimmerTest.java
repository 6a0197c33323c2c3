/*
 * Checks that VideoTrimmer cuts an MP4 at key frames. tenSecondTrack builds an in-memory video
 * track, DefaultMp4Builder writes it to a temporary file, VideoTrimmer exports a range of it, and
 * MovieCreator reads the output back so its samples can be counted. tenSecondTrack is public, so
 * VideoClipActivityTest builds its video the same way.
 */
package com.alvevo.international.component.video.encode;

import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class VideoTrimmerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A 10 s track of 100 ms samples with a key frame each second. */
    public static Track tenSecondTrack() {
        return new AbstractTrack("video") {
            final TrackMetaData meta = new TrackMetaData();
            {
                // Timescale 1000 makes each duration unit one millisecond.
                meta.setTimescale(1000);
                meta.setWidth(16);
                meta.setHeight(16);
            }

            public SampleDescriptionBox getSampleDescriptionBox() {
                SampleDescriptionBox box = new SampleDescriptionBox();
                // The sample entry's 16 by 16 size matches the track metadata.
                VisualSampleEntry entry = new VisualSampleEntry(VisualSampleEntry.TYPE1);
                entry.setWidth(16);
                entry.setHeight(16);
                box.addBox(entry);
                return box;
            }

            public long[] getSampleDurations() {
                // 100 samples of 100 ms each make 10 s.
                long[] durations = new long[100];
                Arrays.fill(durations, 100);
                return durations;
            }

            public long[] getSyncSamples() {
                long[] sync = new long[10];
                // Sync sample numbers are 1-based: sample i*10+1 starts second i, so the key
                // frames are samples 1, 11 and so on up to 91, at 0 s to 9 s.
                for (int i = 0; i < 10; i++) sync[i] = i * 10 + 1;
                return sync;
            }

            public TrackMetaData getTrackMetaData() {
                return meta;
            }

            public String getHandler() {
                // The vide handler marks the track as video.
                return "vide";
            }

            public List<Sample> getSamples() {
                List<Sample> samples = new ArrayList<>();
                // Each sample is four bytes with its index as the first byte, so samples differ. A
                // new list is built on every call.
                for (int i = 0; i < 100; i++) samples.add(new SampleImpl(ByteBuffer.wrap(new byte[]{(byte) i, 1, 2, 3})));
                return samples;
            }

            public void close() {
            }
        };
    }

    @Test
    public void trimSnapsToKeyFramesAroundTheRange() throws Exception {
        File input = folder.newFile("in.mp4");
        Movie movie = new Movie();
        movie.addTrack(tenSecondTrack());
        try (FileOutputStream out = new FileOutputStream(input)) {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
        // Only a path; the output file is left for export to create.
        File output = new File(folder.getRoot(), "out.mp4");

        new VideoTrimmer().setInputPath(input.getPath()).setOutputPath(output.getPath())
                .setStartTime(2500).setEndTime(6500).export();

        // The key frame at 2 s is sample 21 and the one at 7 s is sample 71, so samples 21 to 70
        // remain.
        Track trimmed = MovieCreator.build(output.getPath()).getTracks().get(0);
        // 2.5 s snaps back to the key frame at 2 s and 6.5 s forward to the one at 7 s: 50 samples.
        assertEquals(50, trimmed.getSamples().size());
    }
}
