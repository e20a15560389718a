/* Stand-in for ExoPlayer 2's HlsMediaSource (not served) under its long name: a thin subclass of k. */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.upstream.DataSource;

public class HlsMediaSource extends k {

    public HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler,
            Object eventListener) {
        super(uri, dataSourceFactory, eventHandler, eventListener);
    }
}
