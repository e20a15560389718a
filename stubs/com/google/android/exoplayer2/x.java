/* Stand-in for ExoPlayer 2's Player interface (not served) under its short name x: only the listener the code implements. */
package com.google.android.exoplayer2;

public interface x {

    /** Player events; the player calls them on the main looper. */
    interface d {
        /** The play-when-ready flag and the state (1 idle, 2 buffering, 3 ready, 4 ended) after a state change. */
        void a(boolean playWhenReady, int playbackState);

        /** The source could not be read; the player is idle until retried. */
        void a(ExoPlaybackException error);
    }
}
