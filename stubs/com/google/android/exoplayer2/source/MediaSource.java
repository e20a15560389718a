/*
 * Stand-in for ExoPlayer 2's MediaSource (not served): the media at a Uri, whose duration the platform's
 * MediaMetadataRetriever reads through the data source factory.
 */
package com.google.android.exoplayer2.source;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public class MediaSource {
    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    protected MediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    /**
     * The player calls this off the main thread. Returns the duration in milliseconds, or -1 when the
     * media does not tell it; throws when the media cannot be read.
     */
    public long readDurationMs() throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            dataSourceFactory.open(retriever, uri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null ? Long.parseLong(duration) : -1;
        } finally {
            retriever.release();
        }
    }
}
