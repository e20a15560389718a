/*
 * Keeps one Runnable per key in a map and posts it on a Handler bound to the main looper. The map
 * entry is what makes a timer live: stopping or replacing a key removes or overwrites that entry
 * and cancels the posted callback. Each tick checks, under the manager's lock, that it is still
 * the map's entry for its key before it reschedules or removes itself, and then emits outside the
 * lock. Events are sent only while a context set through setReactContext is present.
 */
package fm.fanfan.podcast.module.timer;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Timers for JS, keyed by name. They fire on the main looper, once or until stopped, and each
 * firing emits "timerFired" with the timer's key. Starting a key again replaces its timer.
 */
public class TimerManager {

    /**
     * Created lazily by double-checked locking; volatile makes a fully built instance visible to
     * other threads.
     */
    private static volatile TimerManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> timers = new HashMap<>();
    private ReactApplicationContext reactContext;

    public static TimerManager getInstance() {
        if (instance == null) {
            synchronized (TimerManager.class) {
                if (instance == null) {
                    instance = new TimerManager();
                }
            }
        }
        return instance;
    }

    public void setReactContext(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    public synchronized void startTimer(final String key, float seconds, final boolean repeat) {
        // Cancels any timer already under this key first, so each key has at most one live tick.
        stopTimer(key);
        // Fractional seconds are truncated to whole milliseconds: 1.5 gives 1500 ms, and 0.0004
        // gives 0.
        final long delayMillis = (long) (seconds * 1000);
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                synchronized (TimerManager.this) {
                    // A tick that was already dequeued when its key was stopped or restarted finds
                    // another entry, or none, and exits without rescheduling or emitting.
                    if (timers.get(key) != this) {
                        return;
                    }
                    if (repeat) {
                        handler.postDelayed(this, delayMillis);
                    } else {
                        timers.remove(key);
                    }
                }
                // Runs after the lock is released, so the bridge call does not hold up startTimer
                // or stopTimer on other threads.
                emitFired(key);
            }
        };
        timers.put(key, tick);
        handler.postDelayed(tick, delayMillis);
    }

    public synchronized void stopTimer(String key) {
        Runnable tick = timers.remove(key);
        if (tick != null) {
            handler.removeCallbacks(tick);
        }
    }

    private void emitFired(String key) {
        ReactApplicationContext context = reactContext;
        if (context != null) {
            WritableMap data = new WritableNativeMap();
            data.putString("timerKey", key);
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("timerFired", data);
        }
    }
}
