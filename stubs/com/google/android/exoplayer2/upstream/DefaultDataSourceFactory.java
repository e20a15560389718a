/*
 * Stand-in for ExoPlayer 2's DefaultDataSourceFactory (not served): opens http(s) media with the user
 * agent, file paths directly and other Uris through the context's content resolver.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.util.Collections;

public class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final String userAgent;

    /** The bandwidth meter may be null; the stand-in measures nothing with it. */
    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        this.context = context.getApplicationContext();
        this.userAgent = userAgent;
    }

    @Override
    public void open(MediaMetadataRetriever retriever, Uri uri) {
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            retriever.setDataSource(uri.toString(), Collections.singletonMap("User-Agent", userAgent));
        } else if (scheme == null || "file".equals(scheme)) {
            retriever.setDataSource(uri.getPath());
        } else {
            retriever.setDataSource(context, uri);
        }
    }
}
