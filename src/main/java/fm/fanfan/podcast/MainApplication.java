/*
 * Application object of the app. On creation it records itself in a static field and starts MMKV
 * storage. It gives React Native a host whose package list holds FanFanReactPackage alone, and it
 * builds the data source factory that the players read media through.
 */
package fm.fanfan.podcast;

import android.app.Application;
import android.content.Context;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.tencent.mmkv.MMKV;

import java.util.Collections;
import java.util.List;

import fm.fanfan.podcast.bridge.FanFanReactPackage;

public class MainApplication extends Application implements ReactApplication {
    /**
     * Null until onCreate runs, so getInstance returns null and getAppContext fails if called
     * before then.
     */
    private static MainApplication instance;

    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Collections.singletonList(new FanFanReactPackage());
        }
    };

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before MMKV starts, so code that reaches the app through the static accessors works
        // from this point on.
        instance = this;
        MMKV.initialize(this);
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    /** Data sources for both players; bandwidthMeter may be null. */
    public DefaultDataSourceFactory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // The user agent is the string Util.getUserAgent builds from the given name and the app's
        // version.
        return new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer2018"), bandwidthMeter);
    }
}
