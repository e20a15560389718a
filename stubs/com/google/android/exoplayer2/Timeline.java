/* Stand-in for ExoPlayer 2's Timeline (not served): only a type in EventListener.onTimelineChanged, which the player never calls. */
package com.google.android.exoplayer2;

public abstract class Timeline {
}
