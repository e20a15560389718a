/*
 * Exposes the shared Player singleton to JavaScript as the "AudioPlayer" module. Each call
 * forwards to Player.getInstance(), and most of them first hand the player the current React
 * application context, so the player holds the latest context before it acts. Transport calls
 * record the intended status with setDesiredStatus before they issue the command. Query calls
 * answer through the callback with a one-key map, and the cache calls go to the AudioCache
 * singleton instead of the player.
 */
package fm.fanfan.podcast.bridge;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;

import fm.fanfan.podcast.Player;
import fm.fanfan.podcast.common.util.Logger;
import fm.fanfan.podcast.module.audio.AudioCache;

/**
 * 音频播放器
 */
@ReactModule(name = "AudioPlayer")
public class AudioPlayer extends ReactContextBaseJavaModule {

    /**
     * Log tag shared by every Logger call in this module.
     */
    private static String TAG = "AudioPlayer";

    public AudioPlayer(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript finds the module by this string, and it matches the name in the @ReactModule
        // annotation.
        return "AudioPlayer";
    }

    /**
     * 设置音频播放模式
     */
    @ReactMethod
    public void setPlayMode(int modeIndex) {
        // Refreshing the context before the command follows the same pattern as every player call
        // here except setPlaySpeed.
        Player.getInstance().setReactContext(getReactApplicationContext());
        // Mode.fromIndex turns the integer sent from JavaScript into the player's mode enum, and
        // playMode reports it back with getIndex, so the same integer goes in and comes out.
        Player.getInstance().setPlayMode(Player.Mode.fromIndex(modeIndex));
    }

    @ReactMethod
    public void playMode(Callback callback) {
        Player.getInstance().setReactContext(getReactApplicationContext());
        // Without a callback there is nothing to report, but the context has still been refreshed.
        if (null != callback) {
            WritableMap resultMap = new WritableNativeMap();
            int playMode = Player.getInstance().getPlayMode().getIndex();
            resultMap.putInt("playMode", playMode);
            callback.invoke(resultMap);
        }
    }



    /**
     * 设置播放音频列表
     */
    @ReactMethod
    public void setAudioList(ReadableArray list) {
        Logger.logError(TAG, "setAudioList");
        Player player = Player.getInstance();
        player.setReactContext(getReactApplicationContext());
        player.setPlaylist(list);
    }

    /**
     * 播放指定音频
     */
    @ReactMethod
    public void playIndex(int index) {
        Logger.logError(TAG, "playIndex被界面调用" + " index=" + index);
        Player.getInstance().setReactContext(getReactApplicationContext());
        // The desired status is set to Playing before playAt, so the player already holds the
        // intended state while it switches tracks; previous, play and next do the same.
        Player.getInstance().setDesiredStatus(Player.Status.Playing);
        Player.getInstance().playAt(index);
    }

    @ReactMethod
    public void previous() {
        Logger.logError(TAG, "previous被界面调用");
        Player.getInstance().setReactContext(getReactApplicationContext());
        Player.getInstance().setDesiredStatus(Player.Status.Playing);
        Player.getInstance().playPrevious();
    }

    @ReactMethod
    public void pause() {
        Logger.logError(TAG, "pause被界面调用");
        Player.getInstance().setReactContext(getReactApplicationContext());
        // Pause is the only transport call that records Pause as the desired status.
        Player.getInstance().setDesiredStatus(Player.Status.Pause);
        Player.getInstance().pause();
    }

    @ReactMethod
    public void play() {
        Logger.logError(TAG, "play被界面调用");
        Player.getInstance().setReactContext(getReactApplicationContext());
        Player.getInstance().setDesiredStatus(Player.Status.Playing);
        // Resumes the current track rather than restarting it, unlike playIndex, which picks a
        // track by position.
        Player.getInstance().resume();
    }

    @ReactMethod
    public void next() {
        Logger.logError(TAG, "next被界面调用");
        Player.getInstance().setReactContext(getReactApplicationContext());
        Player.getInstance().setDesiredStatus(Player.Status.Playing);
        Player.getInstance().playNext();
    }

    /** 播放时间单位秒 */
    @ReactMethod
    public void setPlayTime(int progress) {
        Logger.logError(TAG, "setPlayTime被界面调用" + " progress=" + progress);
        Player.getInstance().setReactContext(getReactApplicationContext());
        // JavaScript sends seconds and the player seeks in milliseconds, so 90 becomes 90000; the
        // int product stays in range only up to 2147483 seconds.
        Player.getInstance().seekTo(progress * 1000);
    }

    @ReactMethod
    public void playTime(Callback callback) {
        Player.getInstance().setReactContext(getReactApplicationContext());
        if(null != callback) {
            WritableMap resultMap = new WritableNativeMap();
            // The position is reported in seconds under "seekTime", the same unit setPlayTime
            // accepts.
            int seekTime = Player.getInstance().getPositionSeconds();
            resultMap.putInt("seekTime", seekTime);
            Logger.logError(TAG, "playTime被界面调用" + " seekTime=" + seekTime);
            callback.invoke(resultMap);
        }
    }

    @ReactMethod
    public void playStatus(Callback callback) {
        Player.getInstance().setReactContext(getReactApplicationContext());
        if(null != callback) {
            WritableMap resultMap = new WritableNativeMap();
            // The status is sent as its enum index, read the same way as the play mode.
            int playStatus = Player.getInstance().getPlayStatus().getIndex();
            resultMap.putInt("playStatus", playStatus);
            Logger.logError(TAG, "playStatus被界面调用" + " playStatus=" + playStatus);
            callback.invoke(resultMap);
        }
    }

    @ReactMethod
    public void setPlaySpeed(Float factor) {
        // The factor goes to the player unchanged, without the context refresh the other player
        // calls do first.
        Player.getInstance().setPlaySpeed(factor);
    }

    @ReactMethod
    public void cacheNext(String index, String localId) {
    }

    @ReactMethod
    public void isCacheSuccess(String key, Callback callback) {

        // The cache state and path are looked up even when no callback was passed, and both are
        // returned together under "isSuccess" and "cachePath".
        boolean isCached = AudioCache.getInstance().isCached(key);
        String cachePath = AudioCache.getInstance().getCachePath(key);
        if (callback != null) {
            WritableNativeMap nativeMap = new WritableNativeMap();
            nativeMap.putBoolean("isSuccess", isCached);
            nativeMap.putString("cachePath", cachePath);
            callback.invoke(nativeMap);
        }

    }

    @ReactMethod
    public void pauseCahe() {
        // Releases the audio cache singleton instead of touching the player.
        AudioCache.getInstance().release();
    }

}
