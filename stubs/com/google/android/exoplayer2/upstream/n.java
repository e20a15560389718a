/* Stand-in for ExoPlayer 2's DefaultBandwidthMeter (not served) under its short name n: nothing reads an estimate from it. */
package com.google.android.exoplayer2.upstream;

public class n {
}
