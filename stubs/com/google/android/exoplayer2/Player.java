/* Stand-in for ExoPlayer 2's Player interface (not served) under its long name: a sub-interface of x. */
package com.google.android.exoplayer2;

public interface Player extends x {

    /** x.d under its long names: the player's calls are handed on to them. */
    interface EventListener extends x.d {
        void onTimelineChanged(Timeline timeline, Object manifest, int reason);

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);

        @Override
        default void a(boolean playWhenReady, int playbackState) {
            onPlayerStateChanged(playWhenReady, playbackState);
        }

        @Override
        default void a(ExoPlaybackException error) {
            onPlayerError(error);
        }
    }
}
