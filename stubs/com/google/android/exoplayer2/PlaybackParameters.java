/* Stand-in for ExoPlayer 2's PlaybackParameters (not served): the playback speed. */
package com.google.android.exoplayer2;

public final class PlaybackParameters {
    final float speed;

    public PlaybackParameters(float speed) {
        // Any speed is taken here; ExoPlayer rejects a speed of zero or less.
        this.speed = speed;
    }
}
