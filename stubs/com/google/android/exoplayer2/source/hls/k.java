/*
 * Stand-in for ExoPlayer 2's HlsMediaSource (not served) under its short name k: a stream read like any
 * other source (a live stream has no duration); events go to the player's listeners only.
 */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.s;
import com.google.android.exoplayer2.upstream.i;

public class k extends s {

    public k(Uri uri, i.a dataSourceFactory, Handler eventHandler, Object eventListener) {
        super(uri, dataSourceFactory);
    }
}
