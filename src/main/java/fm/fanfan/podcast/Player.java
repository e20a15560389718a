/*
 * Plays a playlist of Song items sent from JavaScript through one process-wide ExoPlayer, and
 * picks the next item by a saved play mode. Control arrives from the React bridge's public
 * methods, from remote-control and audio-focus callbacks, and from a headset receiver. Each path
 * updates currentIndex, currentSong and playStatus, then calls loadAndPlay, which resolves the url
 * (directly, from the audio cache, or through a patch download) and prepares ExoPlayer, possibly
 * later on a callback. ExoPlayer callbacks drive track end, error retries and a one-second
 * progress ticker; once a track passes 30% the ticker prefetches the next song into nextSong.
 * Changes are sent as device events through the React context, and are skipped while that context
 * is null, and are also sent to a single PlaybackListener.
 */
package fm.fanfan.podcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player.EventListener;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import static com.google.android.exoplayer2.Player.STATE_ENDED;
import static com.google.android.exoplayer2.Player.STATE_IDLE;
import static com.google.android.exoplayer2.Player.STATE_READY;

import fm.fanfan.podcast.broadcastreceiver.RemoteControlReceiver;
import fm.fanfan.podcast.common.util.AppUtils;
import fm.fanfan.podcast.common.util.Base64Util;
import fm.fanfan.podcast.common.util.Logger;
import fm.fanfan.podcast.common.util.Md5Util;
import fm.fanfan.podcast.entity.Song;
import fm.fanfan.podcast.module.audio.AudioCache;
import fm.fanfan.podcast.module.download.PatchManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * ExoPlayer's EventListener delivers state changes and errors here, and ControlListener routes
 * remote buttons and audio-focus changes into the same play, pause, next and previous logic.
 */
public class Player implements EventListener, RemoteControlReceiver.ControlListener {

    private String logTag = Player.class.getSimpleName();

    /**
     * Delay between progress ticks; progress events carry whole seconds, so one tick per second
     * keeps the display current.
     */
    private static final long PROGRESS_INTERVAL_MS = 1000L;
    /** Player errors retried for one item before it gives up and pauses. */
    private static final int MAX_RETRIES = 3;
    /**
     * Count of errors for the current item; loadAndPlay and every STATE_READY reset it to 0, so
     * the retry budget is per item and is restored once playback is ready.
     */
    private int retries;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built Player to
     * other threads.
     */
    private static volatile Player instance;

    private SimpleExoPlayer exoPlayer;
    private HeadsetReceiver headsetReceiver;
    private RemoteControlReceiver remoteControlReceiver;
    private final AudioCache audioCache;

    private List<Song> playlist;
    private int currentIndex;
    /**
     * What the user or a remote control last asked for; resume only starts playback when this is
     * Playing, so a pause by the user or the headset is not undone by a later audio-focus gain.
     */
    private Status desiredStatus = Status.Pause;
    /**
     * State reported to JS; isPlaying treats anything other than Pause as playing.
     */
    private Status playStatus = Status.Pause;
    private Mode playMode;
    private Song currentSong; //当前正在播放的歌曲
    /**
     * Song picked ahead of time by cacheSongIfNeeded; when set it takes priority over the
     * play-mode choice in onTrackEnded, and in playNext outside SinglePlay, and it is cleared
     * whenever a new item starts or the playlist is replaced.
     */
    private Song nextSong;

    /**
     * Preference key for the saved playback speed; it is read again each time the player reports
     * STATE_READY.
     */
    private String playSpeedKey = "KEY_NATIVE_PLAY_SPEED";

    /**
     * Lazily creates the single Player; the first call needs the application context ready and
     * must come from a thread with a Looper, because the handler field is built during
     * construction.
     */
    public static Player getInstance() {
        if (instance == null) {
            synchronized (Player.class) {
                if (instance == null) {
                    instance = new Player();
                }
            }
        }
        return instance;
    }


    /**
     * Only one listener is held; each set replaces the previous one.
     */
    private PlaybackListener playbackListener;

    public void setPlaybackListener(PlaybackListener listener) {
        this.playbackListener = listener;
    }

    /**
     * Clears the current listener, whichever listener is passed in.
     */
    public void clearPlaybackListener(PlaybackListener listener) {
        this.playbackListener = null;
    }

    /**
     * Runs once per process, so the headset receiver is registered once and the listener is added
     * to one ExoPlayer that is never replaced.
     */
    private Player() {
        playlist = new ArrayList<>();
        currentIndex = 0;
        // The saved mode defaults to 2, which Mode.fromIndex maps to SequencePlay; unknown stored
        // values also map to SequencePlay.
        int saveMode = AppUtils.getInt(MainApplication.getAppContext(), "play_mode", 2);
        playMode = Mode.fromIndex(saveMode);
        audioCache = AudioCache.getInstance();

        exoPlayer = ExoPlayerFactory.newSimpleInstance(MainApplication.getAppContext());
        exoPlayer.addListener(this);
        headsetReceiver = new HeadsetReceiver();
        remoteControlReceiver = new RemoteControlReceiver(MainApplication.getAppContext());
        remoteControlReceiver.setListener(this);
        registerHeadsetReceiver();

    }

    //返回当前正在 播放的歌曲
    public Song getCurrentSong() {
        return currentSong;
    }

    //设置一个播放模式(单曲模式、列表模式..)
    public void setPlayMode(Mode playMode) {
        this.playMode = playMode;
        //play_mode 播放模式
        AppUtils.putInt(MainApplication.getAppContext(), "play_mode", this.playMode.getIndex());
    }

    //返回用户的播放模式
    public Mode getPlayMode() {
        return playMode;
    }

    //设置一个播放列表
    public void setPlaylist(ReadableArray playListArray) {
        if (playListArray == null
                || playListArray.size() <= 0) {
            return;
        }
        Logger.logError(logTag, "设置播放列表");
        if (playListArray != null
                && playListArray.size() > 0) {
            Logger.logError(logTag, "播放列表：" + playListArray);
            playlist.clear();
            // A prefetched song belongs to the old list, so it is dropped before rebuilding.
            nextSong = null;
            for (int i = 0; i < playListArray.size(); i++) {
                ReadableMap songMap = playListArray.getMap(i);
                Logger.logError(logTag, "-->" + songMap.toHashMap().toString());
                // Each missing key falls back to a fixed default; type defaults to TYPE_FILE and
                // key to the empty string.
                String url = "http://abc";
                if (songMap.hasKey("url")) {
                    url = songMap.getString("url");
                }
                Logger.logError(logTag, "url-->" + url);
                // Keeps currentIndex pointing at the song already playing if its url appears in
                // the new list. Otherwise the old index is kept even if it now points at a
                // different song; past the end it becomes the last index.
                if (currentSong != null) {
                    if (currentSong.getUrl().equals(url)) {
                        currentIndex = i;
                    }
                }

                String title = "FanFan";
                if (songMap.hasKey("title")) {
                    title = songMap.getString("title");
                }
                String coverUrl = "appLogo";
                if (songMap.hasKey("titleImageUrl")) {
                    coverUrl = songMap.getString("titleImageUrl");
                }
                String anchor = "FanFan";
                if (songMap.hasKey("anchor")) {
                    anchor = songMap.getString("anchor");
                }
                int type = SourceType.TYPE_FILE;
                if (songMap.hasKey("type")) {
                    type = songMap.getInt("type");
                }
                String key = "";
                if (songMap.hasKey("key")) {
                    key = songMap.getString("key");
                }
                playlist.add(new Song(url, title, coverUrl, anchor, type, key));
            }
            currentIndex = Math.min(currentIndex, playlist.size() - 1);
        }
    }

    //播放指定歌曲
    public boolean playAt(int index) {
        nextSong = null;
        boolean started = false;
        if (playlist != null
                && playlist.size() > 0) {
            if (index < playlist.size() && index >= 0) {
                currentIndex = index;

                currentSong = playlist.get(currentIndex);

                if (currentSong != null && currentSong.getUrl() != null) {
                    started = true;
                    // Status is set before loading, so the playStatusChanged event sent once the
                    // url is resolved already reports Playing.
                    this.playStatus = Status.Playing;
                    started = loadAndPlay();
                }
            } else {
                started = false;
            }
        } else {
            started = false;
        }
        return started;
    }

    //播放上一首歌
    public boolean playPrevious() {
        boolean started = false;

        this.playStatus = Status.Playing;

        // selectPreviousSong wraps from index 0 to the last item whatever the play mode is. Like
        // playNext, it clears nextSong.
        nextSong = null;
        Song song = selectPreviousSong();

        if (song != null && song.getUrl() != null) {
            started = true;

            Logger.logError(logTag, "--->" + song.getUrl());

            this.loadAndPlay();
            notifyItemChanged();
        }
        return started;
    }

    /**
     * A request to open the player page that is kept until onPageReady can deliver it.
     */
    private boolean pendingPageOpen = false;
    /**
     * React context set by setReactContext; every JS event in this class is skipped while it is
     * null.
     */
    private ReactApplicationContext context;

    /**
     * With a context present the event is emitted now and the flag stays set, so onPageReady emits
     * the same skipToPage event once more and only then clears it.
     */
    public void requestOpenPlayerPage(boolean openPage) {
        pendingPageOpen = openPage;
        if (pendingPageOpen == true) {
            if (context != null) {
                Logger.logError(logTag, "收到启动播放页通知");
                WritableMap pageData = new WritableNativeMap();
                pageData.putString("open", "fanfan://audioPlayer");
                context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("skipToPage", pageData);
            }
        }
    }

    /**
     * The flag is cleared only when a context exists; without one the request stays pending for a
     * later call.
     */
    public void onPageReady() {
        if (pendingPageOpen == true) {
            if (context != null) {
                Logger.logError(logTag, "收到界面加载完成通知");

                pendingPageOpen = false;

                WritableMap pageData = new WritableNativeMap();
                pageData.putString("open", "fanfan://audioPlayer");
                context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("skipToPage", pageData);
            }
        }
    }

    /**
     * Only resume reads this value; play, next and previous paths set it themselves where needed.
     */
    public void setDesiredStatus(Status status) {
        desiredStatus = status;
    }

    //暂停播放
    public boolean pause() {
        boolean paused = false;
        Logger.logError(logTag, "----------1--------");
        if (currentSong != null) {
            // An idle player is not paused and no event is sent; the method
            // returns false.
            if (exoPlayer.getPlaybackState() != STATE_IDLE) {
                Logger.logError(logTag, "----------2--------");
                this.playStatus = Status.Pause;
                exoPlayer.setPlayWhenReady(false);
                paused = true;
                notifyPlayStatusChanged();
                Logger.logError(logTag, "----------3--------");
            }
        }
        return paused;
    }

    public boolean isPlaying() {
        return playStatus != Status.Pause;
    }

    //获取当前播放类型(文件流还是音频流)
    public int getCurrentType() {
        return currentSong != null ? currentSong.getType() : SourceType.TYPE_STREAM;
    }

    //恢复播放
    public void resume() {
        //只从暂停状态才可以开始播放
        if (playStatus == Status.Pause) {
            //只从 desired 状态 为 播放状态才可以开始播放
            if (desiredStatus == Status.Playing) {
                if (currentSong != null) {
                    playStatus = Status.Playing;
                    if (currentSong.getType() == SourceType.TYPE_FILE) {
                        exoPlayer.setPlayWhenReady(true);
                        // Only file items get progress ticks; the ticker itself returns at once
                        // for other types.
                        handler.post(progressTicker);
                        notifyPlayStatusChanged();
                        Logger.logError(logTag, "  从 暂停  ---》 播放");
                    } else {
                        exoPlayer.setPlayWhenReady(true);
                        notifyPlayStatusChanged();
                        Logger.logError(logTag, "再次播放广播");
                    }
                }
            }
        }
    }


    private Callback pendingCallback;
    private Callback pendingErrorCallback;

    /**
     * Registers remote controls, stops any running ticker, then resolves the url and starts
     * playback inside the callback, which may run later. Exceptions raised inside the callback are
     * not caught here. Returns true once the load has been started.
     */
    private boolean loadAndPlay() {
        remoteControlReceiver.register();
        // A new item starts with a full retry budget.
        retries = 0;

        // Stops ticks of the previous item while the new one loads; STATE_READY posts the ticker
        // again.
        handler.removeCallbacks(progressTicker);
        boolean started = false;
        //播放从头开始
        try {
            Logger.logError(logTag, "  从头播放 ");
            // With no current song, the first playlist item is used.
            if (currentSong == null) {
                if (playlist != null && playlist.size() > 0) {
                    currentSong = playlist.get(0);
                }
            }
            if (currentSong != null && currentSong.getUrl() != null) {
                Logger.logError(logTag, "resType:" + currentSong.getType());

                // The callback runs right away for an uncached http url, or later when a patch
                // download finishes; it reads currentSong when it runs, not when it was scheduled.
                resolveUrl(currentSong.getUrl(), (url) -> {
                    Logger.logError(logTag, "playUrl:" + url);
                    //给exoPlayer设置播放地址
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    Context context = MainApplication.getAppContext();
                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,
                            Util.getUserAgent(context, "ExoPlayer2018"),
                            bandwidthMeter);
                    DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                    Uri mediaUri = Uri.parse(url);
                    // The song type chooses the source: TYPE_FILE uses a progressive extractor
                    // source and TYPE_STREAM an HLS source; any other type prepares nothing but
                    // still sets play-when-ready and notifies.
                    if (currentSong.getType() == SourceType.TYPE_FILE) {
                        ExtractorMediaSource audioSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(mediaUri);
                        this.exoPlayer.prepare(audioSource);
                    } else {
                        if (currentSong.getType() == SourceType.TYPE_STREAM) {
                            DataSource.Factory hlsDataSourceFactory = buildDataSourceFactory(true);
                            HlsMediaSource audioSource = new HlsMediaSource(mediaUri,
                                hlsDataSourceFactory,
                                null,
                                null);
                            this.exoPlayer.prepare(audioSource);
                        }
                    }
                    this.exoPlayer.setPlayWhenReady(true);
                    notifyPlayStatusChanged();
                });
                // Set as soon as resolution is started, before the callback has prepared anything.
                started = true;

            }
        } catch (Exception e) {
            started = false;
            this.playStatus = Status.Pause;
            Logger.logError(logTag, "播放发生异常: " + e.toString());
            notifyPlayStatusChanged();
        }
        return started;
    }

    /**
     * The flag is not consulted; the factory comes from MainApplication with a null argument.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return MainApplication.getInstance().buildDataSourceFactory(null);
    }

    /**
     * Receives the location to play, either the original url or a local file path.
     */
    interface UrlCallback {
        void onUrlReady(String url);
    }

    /**
     * Reads currentSong, so it needs a current song. Three outcomes: a non-http location goes
     * through downloadAndResolve; an http TYPE_FILE song whose key is cached goes through
     * downloadAndResolve with the cache path; anything else, null included, is passed to the
     * callback unchanged.
     */
    private void resolveUrl(String originUrl, final UrlCallback callback) {
        String url = null;
        if (originUrl == null || originUrl.startsWith("http")) {
            url = originUrl;
            if (currentSong.getType() == SourceType.TYPE_FILE) {
                if (url != null && url.startsWith("http")) {
                    if (audioCache.isCached(currentSong.getKey())) {
                        downloadAndResolve(AudioCache.getInstance().getCachePath(currentSong.getKey()), callback);
                        return;
                    }
                    Logger.logError(logTag, "没有缓存成功");
                }
            }

            if (callback != null) {
                callback.onUrlReady(url);
            }
        } else {
            downloadAndResolve(originUrl, callback);
        }
    }

    /**
     * Applies the source to one temp file path through PatchManager asynchronously, then passes
     * that path to the callback; the path is the same for every call.
     */
    private void downloadAndResolve(String url, UrlCallback callback) {
        PatchManager patchManager = PatchManager.getInstance();
        String tempFilePath = patchManager.getTempDir() + "." + Base64Util.encode(Md5Util.md5("fan"), "UTF-8");
        patchManager.applyPatchAsync(true, url, tempFilePath, () -> {
            if (callback != null) {
                callback.onUrlReady(tempFilePath);
            }
        });
    }

    /**
     * Called on STATE_ENDED and from seekTo past the end. In SequencePlay at the last item no
     * song is found, so playback pauses with the ticker removed and JS is told.
     */
    private void onTrackEnded() {
        Logger.logError(logTag, "auto next");
        handler.removeCallbacks(progressTicker);

        // A prefetched song wins; otherwise pickNextSong(false) is used, which in SinglePlay
        // returns the current song so the same item plays again.
        Song next = nextSong != null ? nextSong : pickNextSong(false);
        if (next != null) {
            currentSong = next;
            currentIndex = playlist.indexOf(next);
            nextSong = null;
            playStatus = Status.Playing;
            loadAndPlay();
            notifyItemChanged();
        } else {
            // Setting desiredStatus to Pause keeps a later audio-focus gain from resuming the
            // finished list.
            desiredStatus = Status.Pause;
            pause();
        }
    }

    /**
     * Returns false only when no song can be chosen; in that case playStatus goes back to its
     * earlier value. Example, SequencePlay with 3 items at index 2: pickNextSong returns null and
     * the method returns false.
     */
    public boolean playNext() {
        boolean started = true;
        Logger.logError(logTag, "user next");

        Status statusBefore = this.playStatus;
        this.playStatus = Status.Playing;

        // SinglePlay skips the prefetched song, which is the current one, so that a user press can
        // move on: at index 1 of 3 it plays index 2, and at the last index it restarts the current
        // song.
        Song song = nextSong != null && playMode != Mode.SinglePlay
                ? nextSong
                : pickNextSong(true);

        if (song != null && song.getUrl() != null) {
            currentSong = song;
            currentIndex = playlist.indexOf(song);
            nextSong = null;
            Logger.logError(logTag, "next()-->" + song.getUrl());
            this.loadAndPlay();
            notifyItemChanged();
        } else {
            this.playStatus = statusBefore;
            started = false;
        }

        return started;
    }

    /**
     * Unlike prepareNextSong, this moves currentIndex and currentSong. isClickNext only matters in
     * SinglePlay. Example with 3 items at index 2: SinglePlay returns the current song,
     * SequencePlay returns null, ListPlay wraps to index 0, and RandomPlay picks any index, the
     * current one included.
     */
    private Song pickNextSong(boolean isClickNext) {
        Song song = null;

        if (playlist == null || playlist.size() <= 0) {
            Logger.logError(logTag, "audioList 空了");
            return song;
        }

        Logger.logError(logTag, "isClickNext=" + isClickNext
                + "   currentMode=" + playMode
                + "  currentIndex=" + currentIndex
                + "  audioList.size()=" + playlist.size());


        if (playMode == Mode.SinglePlay) {
            Logger.logError(logTag, "SinglePlay");
            if (isClickNext && currentIndex < playlist.size() - 1) {
                currentIndex++;
                currentSong = playlist.get(currentIndex);
                song = currentSong;
            } else {
                song = currentSong;
            }
        } else {
            if (playMode == Mode.SequencePlay) {
                Logger.logError(logTag, "SequencePlay");
                if (currentIndex < playlist.size() - 1) {
                    currentIndex++;
                    currentSong = playlist.get(currentIndex);
                    song = currentSong;
                }
            } else {
                if (playMode == Mode.RandomPlay) {
                    Logger.logError(logTag, "RandomPlay");
                    Random random = new Random();
                    currentIndex = random.nextInt(playlist.size());
                    currentSong = playlist.get(currentIndex);
                    song = currentSong;
                } else {
                    if (playMode == Mode.ListPlay) {
                        Logger.logError(logTag, "ListPlay");
                        if (currentIndex < playlist.size() - 1) {
                            currentIndex++;
                            currentSong = playlist.get(currentIndex);
                            song = currentSong;
                        } else {
                            currentIndex = 0;
                            currentSong = playlist.get(currentIndex);
                            song = currentSong;
                        }
                    }
                }
            }
        }

        return song;
    }

    /**
     * Wraps from index 0 to the last item; with a one-item list it selects that item again.
     * Returns null only for an empty list.
     */
    private Song selectPreviousSong() {
        Song song = null;

        if (playlist != null && playlist.size() > 0) {
            if (currentIndex > 0) {
                currentIndex--;
                currentSong = playlist.get(currentIndex);
                song = currentSong;
            } else {
                currentIndex = playlist.size() - 1;
                currentSong = playlist.get(currentIndex);
                song = currentSong;
            }

        }

        return song;
    }

    /**
     * Integer division truncates, so 2999 ms reports 2 seconds.
     */
    public int getPositionSeconds() {
        return exoPlayer != null ? (int) (exoPlayer.getCurrentPosition() / 1000) : 0;
    }

    /**
     * mesc is in milliseconds. Returns true whenever a song is set, whether it seeks or advances.
     * Example: duration 180000 with mesc 180000 ends the track, while mesc 90000 seeks and emits
     * 180 and 90 seconds.
     */
    public boolean seekTo(int mesc) {
        boolean status = false;
        if (currentSong != null) {
            long duration = exoPlayer.getDuration();
            // A seek target at or beyond the duration is treated as the end of the track and
            // advances to the next song instead of seeking.
            if (duration <= mesc) {
                onTrackEnded();
            } else {
                exoPlayer.seekTo(mesc);
                // Sends progress right after the seek so JS sees the new position without waiting
                // for the next tick.
                emitProgress((int) exoPlayer.getDuration(), (int)exoPlayer.getCurrentPosition());
            }
            status = true;
        }
        return status;
    }

    public Status getPlayStatus() {
        return playStatus;
    }


    public void setReactContext(ReactApplicationContext reactContext) {
        this.context = reactContext;
    }

    /**
     * Created during construction with no Looper argument, so it uses the Looper of the thread
     * that first called getInstance; the ticker runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Reposts itself every PROGRESS_INTERVAL_MS while a file item is playing; the first run that
     * fails a check or finds the position outside 0..duration stops the chain.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (!isPlaying()) return;
            if (currentSong == null) return;
            if (currentSong.getType() != SourceType.TYPE_FILE) return;

            int duration = (int)exoPlayer.getDuration();
            int currentPos = (int)exoPlayer.getCurrentPosition();
            emitProgress(duration, currentPos);
            if (currentPos >= 0 && currentPos <= duration) {
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    /**
     * Both values arrive in milliseconds and are sent as whole seconds, so 185400 ms is sent as
     * 185. The prefetch check runs only when a context is set.
     */
    private void emitProgress(int duration, int currentPos) {
        if (context != null) {
            WritableMap postTotalTime = new WritableNativeMap();
            postTotalTime.putInt("totalTime", duration / 1000);
            postTotalTime.putInt("currentTime", currentPos / 1000);
            cacheSongIfNeeded(duration, currentPos);
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("playProgressChanged", postTotalTime);
        }
    }

    /**
     * Sends the status index (1 for Playing, 0 for Pause) together with currentIndex, then tells
     * the listener.
     */
    private void notifyPlayStatusChanged() {
        Logger.logError(logTag, "---------notifyPlayStatusChanged------1------");
        if (context != null) {
            Logger.logError(logTag, "---------notifyPlayStatusChanged-----2-------");
            WritableMap eventData = new WritableNativeMap();
            eventData.putInt("playStatus", this.playStatus.getIndex());
            eventData.putInt("index", currentIndex);
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("playStatusChanged", eventData);
        }
        if (playbackListener != null) {
            Logger.logError(logTag, "---------notifyPlayStatusChanged------3------");
            playbackListener.onPlaybackChanged();
        }
    }

    /**
     * totalTime is ExoPlayer's duration in milliseconds, unlike the seconds in progress events; it
     * is read right after loadAndPlay starts, so it is whatever ExoPlayer reports at that moment.
     */
    private void notifyItemChanged() {
        if (context != null) {
            WritableMap indexData = new WritableNativeMap();
            indexData.putInt("index", this.currentIndex);
            //当前音频的总时间
            indexData.putInt("totalTime", (int) this.exoPlayer.getDuration());
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("itemChanged", indexData);
        }

        if (playbackListener != null) {
            playbackListener.onPlaybackChanged();
        }
    }

    // 播放进度过 30% 后预先缓存下一首
    private void cacheSongIfNeeded(int duration, int currentPos) {
        // Unknown or zero duration and a zero position skip the check, which also prevents
        // division by zero.
        if (duration <= 0 || currentPos <= 0) return;

        double progress = currentPos / (double) duration;
        // Example: with duration 200000, position 60000 gives exactly 0.3 and returns; 60001 goes
        // on to prefetch.
        if (progress <= 0.3) return;

        // The next song is chosen once per item, then kept until a new item starts or the playlist
        // is replaced.
        if (nextSong == null) {
            nextSong = prepareNextSong();
        }
        // Checked on every tick past 30%; a download is requested whenever the cache does not
        // report this key as current.
        if (nextSong != null && !audioCache.isCurrent(nextSong.getKey())) {
            Logger.logError(logTag, "没有缓存，进行缓存");
            audioCache.startDownload(nextSong.getKey(), nextSong.getUrl());
        }
    }

    /**
     * Chooses the next song with the same rules as pickNextSong but touches neither currentSong
     * nor currentIndex, so index events keep showing the song that plays. Returns null at the end
     * of a SequencePlay list.
     */
    private Song prepareNextSong() {
        Song song = null;

        if (playlist == null || playlist.size() <= 0) {
            Logger.logError(logTag, "audioList 空了");
            return song;
        }

        if (playMode == Mode.SinglePlay) {
            Logger.logError(logTag, "SinglePlay");
            // Each branch also stores its choice in nextSong. In RandomPlay the random pick made
            // here is the one onTrackEnded later plays.
            return nextSong = currentSong;
        } else {
            if (playMode == Mode.SequencePlay) {
                Logger.logError(logTag, "SequencePlay");
                if (currentIndex < playlist.size() - 1) {
                    return nextSong = playlist.get(currentIndex + 1);
                }
            } else {
                if (playMode == Mode.RandomPlay) {
                    Logger.logError(logTag, "RandomPlay");
                    Random random = new Random();
                    return nextSong = playlist.get(random.nextInt(playlist.size()));
                } else {
                    if (playMode == Mode.ListPlay) {
                        Logger.logError(logTag, "ListPlay");
                        if (currentIndex < playlist.size() - 1) {
                            return nextSong = playlist.get(currentIndex + 1);
                        } else {
                            return nextSong = playlist.get(0);
                        }
                    }
                }
            }
        }

        // Reached only when no branch matched, such as SequencePlay at the last item, where the
        // caller has just seen nextSong as null.
        return nextSong;
    }

    /**
     * Reads currentSong when a context is set, so callers need a current song; the event itself
     * carries an empty map.
     */
    private void notifyMediaStopped() {
        if (context != null) {
            int type = currentSong.getType();
            WritableMap audio = new WritableNativeMap();
            audio.putString("type", currentSong.getTitle());
            WritableMap indexData = new WritableNativeMap();
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("EventMediaStop", indexData);
        }

        if (playbackListener != null) {
            playbackListener.onPlaybackChanged();
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Logger.logError(logTag, "playWhenReady:" + playWhenReady + ",playbackState:" + playbackState);
        // The ended state is handled as track end; the ready state re-applies the saved speed,
        // notifies JS and starts progress ticks.
        if (playbackState == STATE_ENDED) {
            onTrackEnded();
        } else if (playbackState == STATE_READY) {
            Logger.logError(logTag, "State Ready");
            // Reaching READY clears the error count, so a later error gets the full retry budget.
            retries = 0;
            // The saved speed defaults to 1.0; re-applying it on each READY keeps the chosen speed
            // after a new source is prepared.
            setPlaySpeed(AppUtils.getFloat(MainApplication.getAppContext(), playSpeedKey, 1.0f));
            notifyPlayStatusChanged();
            handler.post(progressTicker);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Logger.logError(logTag, "onPlayerError");
        if (this.exoPlayer != null && retries++ < MAX_RETRIES) {
            Logger.logError(logTag, "retry");
            this.exoPlayer.retry();
        } else {
            playStatus = Status.Pause;
            notifyPlayStatusChanged();
        }
    }

    /**
     * The filter also matches plug and Bluetooth actions, but only the becoming-noisy action has
     * any effect.
     */
    private class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.logError(logTag, "收到广播--1--》" + action);
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                Logger.logError(logTag, "耳机拔出");
                // desiredStatus is set first so that a later audio-focus gain does not resume
                // playback after the headset was unplugged.
                desiredStatus = Status.Pause;
                pause();
            }
        }
    }

    /**
     * Public, and also called once from the constructor.
     */
    public void registerHeadsetReceiver() {
        IntentFilter headsetChangeIntentFilter = new IntentFilter();
        headsetChangeIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        headsetChangeIntentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        headsetChangeIntentFilter
                .addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        MainApplication.getAppContext().registerReceiver(headsetReceiver, headsetChangeIntentFilter);
    }

    @Override
    public void onPlayPause() {
        if (playStatus == Status.Playing) {
            Logger.logError(logTag, "playOrPause 暂停播放");
            desiredStatus = Status.Pause;
            pause();
        } else if (playStatus == Status.Pause) {
            Logger.logError(logTag, " playOrPause 开始播放");
            desiredStatus = Status.Playing;
            resume();
        }
    }

    @Override
    public void onAudioFocusGain() {
        Logger.logError(logTag, " remotePlay 开始播放");
        resume();
    }

    @Override
    public void onAudioFocusLoss() {
        Logger.logError(logTag, " remotePause 暂停播放");
        pause();
    }

    @Override
    public void onNext() {
        Logger.logError(logTag, " remoteNext 播放下一首");
        if (currentSong != null) {
            if (currentSong.getType() == SourceType.TYPE_FILE) {
                desiredStatus = Status.Playing;
                playNext();
            } else if (currentSong.getType() == SourceType.TYPE_STREAM) {
                resume();
            }
        }
    }

    @Override
    public void onPrevious() {
        Logger.logError(logTag, " remotePrevious 播放上一首");
        if (currentSong != null) {
            if (currentSong.getType() == SourceType.TYPE_FILE) {
                desiredStatus = Status.Playing;
                playPrevious();
            } else if (currentSong.getType() == SourceType.TYPE_STREAM) {
                resume();
            }
        }
    }

    /**
     * Codes compared with Song.getType and read from the playlist's type field.
     */
    public static class SourceType {
        public static int TYPE_FILE = 0x02;
        public static int TYPE_STREAM = 0x03;
    }

    /**
     * The index is the value sent to JS as playStatus; fromIndex maps any unknown value to Pause.
     */
    public static enum Status {
        Playing(1),
        Pause(0);

        Status(int index) {
            this.index = index;
        }

        private int index;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public static Status fromIndex(int index) {
            switch (index) {
                case 0:
                    return Status.Pause;
                case 1:
                    return Status.Playing;
                default:
                    return Status.Pause;
            }
        }
    }

    /**
     * The index is the value stored under play_mode; fromIndex maps unknown values to
     * SequencePlay.
     */
    public enum Mode {
        SinglePlay(1),
        SequencePlay(2),
        RandomPlay(3),
        ListPlay(4);

        private Mode(int index) {
            this.index = index;
        }

        private int index;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public static Mode fromIndex(int index) {
            switch (index) {
                case 1:
                    return Mode.SinglePlay;
                case 2:
                    return Mode.SequencePlay;
                case 3:
                    return Mode.RandomPlay;
                case 4:
                    return Mode.ListPlay;
                default:
                    return Mode.SequencePlay;
            }
        }
    }

    /**
     * Speeds outside (0, 2.0] are ignored and not saved; for example 2.5 does nothing, while 1.5
     * is saved first and then applied. Saving before applying lets STATE_READY restore it for
     * later items.
     */
    public void setPlaySpeed(Float speed) {
        if (speed <= 0 || speed > 2.0f) {
            return;
        }
        AppUtils.putFloat(MainApplication.getAppContext(), playSpeedKey, speed);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                if (this.exoPlayer != null) {
                    PlaybackParameters playbackParameters = new PlaybackParameters(speed);
                    exoPlayer.setPlaybackParameters(playbackParameters);
                }
            } catch (Exception e) {
                Log.e(logTag, "set err:" + e.getMessage());
            }
        }
    }
}
