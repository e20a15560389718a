/* Stand-in for ExoPlayer 2's PlaybackParameters (not served) under its short name v: the playback speed. */
package com.google.android.exoplayer2;

public final class v {
    final float speed;

    public v(float speed) {
        this.speed = speed;
    }
}
