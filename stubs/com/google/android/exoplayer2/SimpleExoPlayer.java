/* Stand-in for ExoPlayer 2's SimpleExoPlayer (not served) under its long name: a thin subclass of ag. */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.source.s;

public class SimpleExoPlayer extends ag {

    SimpleExoPlayer(Context context) {
        super(context);
    }

    public void prepare(s mediaSource) {
        a(mediaSource);
    }
}
