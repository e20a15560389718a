/*
 * Stand-in for ExoPlayer 2's progressive media source (not served) under its short name s: the media at a
 * Uri, whose duration the platform's MediaMetadataRetriever reads through the data source factory.
 */
package com.google.android.exoplayer2.source;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.i;

import java.io.IOException;

public class s {
    private final Uri uri;
    private final i.a dataSourceFactory;

    protected s(Uri uri, i.a dataSourceFactory) {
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

    /** ExtractorMediaSource.Factory under its short name. */
    public static final class c {
        private final i.a dataSourceFactory;

        public c(i.a dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public s a(Uri uri) {
            return new s(uri, dataSourceFactory);
        }
    }
}
