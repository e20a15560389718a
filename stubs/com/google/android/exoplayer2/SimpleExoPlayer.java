/*
 * Stand-in for ExoPlayer 2's SimpleExoPlayer (not served; a real player drives audio renderers): idle until given a source, reads the source's duration off the main thread, then is
 * ready; the position runs with SystemClock while ready and playing, and the player ends at the duration.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer {
    /** The duration while it is unknown (ExoPlayer's C.TIME_UNSET). */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Handler handler;
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaSource source;
    /** Counts the preparations, so that a late result of an older one is dropped. */
    private int preparation;
    private boolean released;
    private boolean playWhenReady;
    private int state = Player.STATE_IDLE;
    private long durationMs = TIME_UNSET;
    private float speed = 1f;
    /** The position at baseTimeMs of SystemClock.elapsedRealtime(). */
    private long positionMs;
    private long baseTimeMs;
    private final Runnable ending = () -> {
        positionMs = durationMs;
        setState(Player.STATE_ENDED);
    };

    SimpleExoPlayer(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /** Prepares the source from its start. */
    public void prepare(MediaSource mediaSource) {
        source = mediaSource;
        positionMs = 0;
        prepare();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        // Listeners hear nothing of this change here; ExoPlayer calls onPlayerStateChanged when
        // play-when-ready changes.
        rebase();
        this.playWhenReady = playWhenReady;
        scheduleEnd();
    }

    /** Seeks; a seek after the end makes the player ready again. */
    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0, positionMs);
        baseTimeMs = SystemClock.elapsedRealtime();
        // The player goes straight from ended to ready; ExoPlayer buffers first and reports
        // STATE_BUFFERING.
        if (state == Player.STATE_ENDED) {
            setState(Player.STATE_READY);
        }
        scheduleEnd();
    }

    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        rebase();
        speed = playbackParameters.speed;
        scheduleEnd();
    }

    public int getPlaybackState() {
        return state;
    }

    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        if (state != Player.STATE_READY || !playWhenReady) {
            return positionMs;
        }
        long position = positionMs + (long) ((SystemClock.elapsedRealtime() - baseTimeMs) * speed);
        return durationMs == TIME_UNSET ? position : Math.min(position, durationMs);
    }

    /** Prepares the source again after an error, from the same position. */
    public void retry() {
        if (source != null && state == Player.STATE_IDLE) {
            prepare();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** Stops for good: pending reports and preparations are dropped. */
    public void release() {
        released = true;
        preparation++;
        handler.removeCallbacks(ending);
        listeners.clear();
        state = Player.STATE_IDLE;
    }

    private void prepare() {
        final int current = ++preparation;
        final MediaSource preparing = source;
        handler.removeCallbacks(ending);
        durationMs = TIME_UNSET;
        setState(Player.STATE_BUFFERING);
        new Thread(() -> {
            try {
                long duration = preparing.readDurationMs();
                handler.post(() -> onPrepared(current, duration, null));
            } catch (Exception e) {
                handler.post(() -> onPrepared(current, TIME_UNSET, new ExoPlaybackException(e)));
            }
        }, "ExoPlayer:Loader").start();
    }

    private void onPrepared(int prepared, long duration, ExoPlaybackException error) {
        if (prepared != preparation) {
            return;
        }
        if (error != null) {
            setState(Player.STATE_IDLE);
            for (Player.EventListener listener : listeners) {
                listener.onPlayerError(error);
            }
            return;
        }
        durationMs = duration >= 0 ? duration : TIME_UNSET;
        baseTimeMs = SystemClock.elapsedRealtime();
        setState(Player.STATE_READY);
        scheduleEnd();
    }

    private void rebase() {
        positionMs = getCurrentPosition();
        baseTimeMs = SystemClock.elapsedRealtime();
    }

    /** While ready and playing with a known duration, the end is due after the remaining time at this speed. */
    private void scheduleEnd() {
        handler.removeCallbacks(ending);
        if (state == Player.STATE_READY && playWhenReady && durationMs != TIME_UNSET) {
            handler.postDelayed(ending, (long) Math.ceil(Math.max(0, durationMs - positionMs) / speed));
        }
    }

    /** Listeners hear of each change on the main looper, with the values of that moment. */
    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        final boolean ready = playWhenReady;
        handler.post(() -> {
            if (!released) {
                for (Player.EventListener listener : listeners) {
                    listener.onPlayerStateChanged(ready, newState);
                }
            }
        });
    }
}
