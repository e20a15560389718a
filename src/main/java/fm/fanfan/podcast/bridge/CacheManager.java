/*
 * Key-value storage for JavaScript, kept through AppUtils against the application context from
 * MainApplication, not the React context. Each setter writes straight through. Each getter skips
 * all work when the callback is null, and otherwise returns {"value": ...}, with a fallback for
 * missing keys: null for strings, false, 0, 0.0 and 0 for longs.
 */
package fm.fanfan.podcast.bridge;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeMap;

import fm.fanfan.podcast.MainApplication;
import fm.fanfan.podcast.common.util.AppUtils;
import fm.fanfan.podcast.common.util.Logger;

public class CacheManager extends ReactContextBaseJavaModule {

    private static final String TAG = CacheManager.class.getSimpleName();

    public CacheManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "CacheManager";
    }

    @ReactMethod
    public void setString(String key, String value) {
        AppUtils.putString(MainApplication.getAppContext(), key, value);
    }

    @ReactMethod
    public void setBoolean(String key, boolean value) {
        AppUtils.putBoolean(MainApplication.getAppContext(), key, value);
    }

    @ReactMethod
    public void setInt(String key, int value) {
        // Only setInt logs the value it writes.
        Logger.logError(TAG, "setInt:" +value);
        AppUtils.putInt(MainApplication.getAppContext(), key, value);
    }

    @ReactMethod
    public void setFloat(String key, Float value) {
        AppUtils.putFloat(MainApplication.getAppContext(), key, value.floatValue());
    }

    @ReactMethod
    public void setLong(String key, Double value) {
        // JavaScript numbers arrive as Double, and longValue truncates toward zero, so 12.7 is
        // stored as 12 and a null value is stored as 0.
        AppUtils.putLong(MainApplication.getAppContext(), key, null == value ? 0L : value.longValue());
    }

    @ReactMethod
    public void getString(String key, Callback callback) {
        if (null != callback) {
            WritableNativeMap map = new WritableNativeMap();
            map.putString("value", AppUtils.getString(MainApplication.getAppContext(), key, null));
            callback.invoke(map);
        }
    }

    @ReactMethod
    public void getBoolean(String key, Callback callback) {
        if (null != callback) {
            WritableNativeMap map = new WritableNativeMap();
            map.putBoolean("value", AppUtils.getBoolean(MainApplication.getAppContext(), key, false));
            callback.invoke(map);
        }
    }

    @ReactMethod
    public void getInt(String key, Callback callback) {
        if (null != callback) {
            int value = AppUtils.getInt(MainApplication.getAppContext(), key, 0);
            WritableNativeMap map = new WritableNativeMap();
            map.putInt("value", value);
            callback.invoke(map);
        }
    }

    @ReactMethod
    public void getFloat(String key, Callback callback) {
        if (null != callback) {
            float value = AppUtils.getFloat(MainApplication.getAppContext(), key, 0.0f);
            WritableNativeMap map = new WritableNativeMap();
            // The float is widened to a double because the map has no float setter.
            map.putDouble("value", value);
            callback.invoke(map);
        }
    }

    @ReactMethod
    public void getLong(String key, Callback callback) {
        if (null != callback) {
            // -9999 is the fallback when the key is missing, and the next line turns it into 0, so
            // a missing key and a stored -9999 both read back as 0.
            long value = AppUtils.getLong(MainApplication.getAppContext(), key, -9999L);
            WritableNativeMap map = new WritableNativeMap();
            // The long goes back as a double, so values beyond 2^53 lose precision on the way to
            // JavaScript.
            map.putDouble("value", value == -9999L ? 0 : value);
            callback.invoke(map);
        }
    }

}
