/* Stand-in for ExoPlayer 2's DataSource (not served) under its long name: a sub-interface of i. */
package com.google.android.exoplayer2.upstream;

public interface DataSource extends i {

    interface Factory extends i.a {
    }
}
