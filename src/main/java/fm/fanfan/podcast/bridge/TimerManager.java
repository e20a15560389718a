/*
 * Exposes a React Native module named "TimerManager" that forwards JavaScript timer calls to a
 * shared timer helper singleton, which the constructor fetches and hands the React context to.
 */
package fm.fanfan.podcast.bridge;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class TimerManager extends ReactContextBaseJavaModule {

    fm.fanfan.podcast.module.timer.TimerManager mTimerHelper = null;

    public  TimerManager(ReactApplicationContext reactContext) {
        super(reactContext);
        // The helper is a single shared instance, so every construction of this module points it
        // at the newest React context.
        mTimerHelper = fm.fanfan.podcast.module.timer.TimerManager.getInstance();
        mTimerHelper.setReactContext(reactContext);
    }

    @Override
    public String getName() {
        return "TimerManager";
    }

    @ReactMethod
    public void creatTimer(String timerKey, Float interval, Boolean repeat) {
        // Calls pass the key, interval and repeat flag on unchanged, and stopTimer selects a timer
        // by that same key.
        if (null != mTimerHelper) {
            mTimerHelper.startTimer(timerKey, interval, repeat);
        }
    }

    @ReactMethod
    public void stopTimer(String timerKey) {
        if (null != mTimerHelper) {
            mTimerHelper.stopTimer(timerKey);
        }
    }
}
