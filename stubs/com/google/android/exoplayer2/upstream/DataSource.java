/* Stand-in for ExoPlayer 2's DataSource (not served): only its factory is used. */
package com.google.android.exoplayer2.upstream;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

public interface DataSource {

    /** Opens the media for the sources. */
    interface Factory {
        /** Points the retriever at the media at uri; throws when it cannot be read. */
        void open(MediaMetadataRetriever retriever, Uri uri);
    }
}
