/* Stand-in for ExoPlayer 2's DefaultExtractorsFactory (not served): Player makes one and never hands it on. */
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
