/* Stand-in for ExoPlayer 2's DefaultBandwidthMeter (not served) under its long name: a thin subclass of n. */
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter extends n {
}
