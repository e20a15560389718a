/* Stand-in for ExoPlayer 2's DefaultExtractorsFactory (not served) under its short name f_2: Player makes one and never hands it on. */
package com.google.android.exoplayer2.extractor;

public final class f_2 {
}
