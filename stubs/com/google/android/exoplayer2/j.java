/* Stand-in for ExoPlayer 2's ExoPlayerFactory (not served) under its short name j. */
package com.google.android.exoplayer2;

import android.content.Context;

public final class j {

    public static ag a(Context context) {
        return new ag(context);
    }
}
