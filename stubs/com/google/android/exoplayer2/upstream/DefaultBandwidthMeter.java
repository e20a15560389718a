/* Stand-in for ExoPlayer 2's DefaultBandwidthMeter (not served): nothing reads an estimate from it. */
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {
}
