/* Stand-in for ExoPlayer 2's AdaptiveTrackSelection (not served): the stand-in player has no tracks to adapt. */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.n;

public class AdaptiveTrackSelection {

    public static final class Factory {
        private final n bandwidthMeter;

        public Factory(n bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }
    }
}
