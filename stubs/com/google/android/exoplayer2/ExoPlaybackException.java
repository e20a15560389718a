/* Stand-in for ExoPlayer 2's ExoPlaybackException (not served): the reason a source could not be read. */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
