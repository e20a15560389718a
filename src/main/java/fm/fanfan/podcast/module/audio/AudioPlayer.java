/*
 * Wraps one ExoPlayer instance for streaming HLS audio. getInstance builds it once with an
 * adaptive track selector; playUrl prepares a new HLS source from a URL and starts playback, while
 * play and pause only toggle playWhenReady. A listener logs loading and state changes and calls
 * retry after a playback error. release frees the player and drops it and the track selector.
 */
package fm.fanfan.podcast.module.audio;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import fm.fanfan.podcast.MainApplication;
import fm.fanfan.podcast.common.util.Logger;

public class AudioPlayer {
    private static final String TAG = AudioPlayer.class.getSimpleName();
    public static AudioPlayer instance = null;

    /**
     * Static, so one bandwidth meter is shared; the adaptive selection factory reads it when
     * choosing track bitrates.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    private DefaultTrackSelector trackSelector;

    private AudioPlayer() {
        AdaptiveTrackSelection.Factory factory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector.Parameters trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
        trackSelector = new DefaultTrackSelector(factory);
        trackSelector.setParameters(trackSelectorParameters);
        player = ExoPlayerFactory.newSimpleInstance(MainApplication.getAppContext(), trackSelector);

        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Logger.logError(TAG, "onLoadingChanged:" + isLoading);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Logger.logError(TAG, "onPlayerStateChanged:" + "ready:" + playWhenReady + ",state:" + playbackState);
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Logger.logError(TAG, "onPlayerError:" + error.getMessage());
                // retry re-prepares the last prepared source, so playback resumes without the
                // caller calling playUrl again.
                player.retry();
                Logger.logError(TAG, "retry");
            }
        });
    }

    public static AudioPlayer getInstance() {
        // Double-checked: the outer test skips locking once created, the inner one stops two
        // threads that both saw null from each building a player.
        if(instance == null) {
            synchronized (AudioPlayer.class) {
                if(instance == null) {
                    instance = new AudioPlayer();
                }
            }
        }

        return instance;
    }

    public void playUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            // A fresh factory is fetched from the application on every call.
            dataSourceFactory = createDataSourceFactory(true);
            // Each call replaces what was playing, since prepare resets the player to this source;
            // the two nulls pass no event handler or listener.
            HlsMediaSource source = new HlsMediaSource(uri, dataSourceFactory, null, null);
            player.prepare(source);
            player.setPlayWhenReady(true);
        } catch (Exception e) {
            // Parse or source errors are logged and swallowed, so the caller gets no sign that
            // playback did not start.
            Logger.logError(TAG, "playRadioErr:" + e.getMessage());
            e.printStackTrace();
        }
    }

    private DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
        return MainApplication.getInstance().buildDataSourceFactory(null);
    }

    public void play() {
        player.setPlayWhenReady(true);
    }

    public void pause() {
        player.setPlayWhenReady(false);
    }

    public boolean isPlaying() {
        // Reports the playWhenReady flag, not the playback state, so it stays true while
        // buffering.
        return player.getPlayWhenReady();
    }

    public void release() {
        // The null check makes a second release do nothing.
        if (player != null) {
            player.release();
            player = null;
            trackSelector = null;
        }
    }
}
