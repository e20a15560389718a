/*
 * Callback that the Player calls with no arguments whenever the playback status or the current
 * item changes.
 */
package fm.fanfan.podcast;

public interface PlaybackListener {
    void onPlaybackChanged();
}
