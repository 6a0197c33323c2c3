/*
 * Describes one sound for PlayerManager. Each static factory sets a single source, a path, a
 * content Uri with its Context, or an asset descriptor with its Context, and the Builder adds a
 * stream type, music unless set, before build(). applyTo puts the stream and the source on a
 * MediaPlayer; isRemote tells PlayerManager whether to prepare asynchronously.
 */
package com.allaren.sound.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * What PlayerManager plays: a path or url, a content Uri, or an asset, on an audio stream.
 */
public final class PlayConfig {

    private final String path;
    private final Context context;
    private final Uri uri;
    private final AssetFileDescriptor asset;
    private final int streamType;

    private PlayConfig(Builder builder) {
        path = builder.path;
        context = builder.context;
        uri = builder.uri;
        asset = builder.asset;
        streamType = builder.streamType;
    }

    public static Builder create(String pathOrUrl) {
        Builder builder = new Builder();
        builder.path = pathOrUrl;
        return builder;
    }

    public static Builder fromUri(Context context, Uri uri) {
        Builder builder = new Builder();
        builder.context = context;
        builder.uri = uri;
        return builder;
    }

    public static Builder fromAsset(Context context, AssetFileDescriptor asset) {
        Builder builder = new Builder();
        builder.context = context;
        builder.asset = asset;
        return builder;
    }

    int getStreamType() {
        return streamType;
    }

    /** True for an http(s) source, which is prepared asynchronously. */
    boolean isRemote() {
        return path != null && (path.startsWith("http://") || path.startsWith("https://"));
    }

    void applyTo(MediaPlayer player) throws IOException {
        player.setAudioStreamType(streamType);
        // Checked in the order asset, Uri, path; the path is used whenever neither of the others
        // is set.
        if (asset != null) {
            // Reads only the asset's span, given by offset and length, of the descriptor's file.
            player.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
        } else if (uri != null) {
            player.setDataSource(context, uri);
        } else {
            player.setDataSource(path);
        }
    }

    public static final class Builder {
        private String path;
        private Context context;
        private Uri uri;
        private AssetFileDescriptor asset;
        /**
         * Used unless setStreamType replaces it.
         */
        private int streamType = AudioManager.STREAM_MUSIC;

        public Builder setStreamType(int streamType) {
            this.streamType = streamType;
            return this;
        }

        public PlayConfig build() {
            return new PlayConfig(this);
        }
    }
}
