/* Stand-in for ExoPlayer 2's Player interface (not served): only the listener the code implements. */
package com.google.android.exoplayer2;

public interface Player {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /** Player events; the player calls them on the main looper. As in ExoPlayer, each does nothing unless overridden. */
    interface EventListener {
        /** The stand-in player has no timeline and never calls this. */
        default void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        /** The stand-in player never calls this. */
        default void onLoadingChanged(boolean isLoading) {
        }

        /** The play-when-ready flag and the state (one of the STATE_ values) after a state change. */
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        /** The source could not be read; the player is idle until retried. */
        default void onPlayerError(ExoPlaybackException error) {
        }
    }
}
