/*
 * Collects device and app identity into one JSON string. The id comes from DeviceUtils, the
 * version name from AppUtils and the rest from Build.
 */
package fm.fanfan.podcast.common.util;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoBuilder {
    private static final String TAG = "DeviceInfoBuilder";

    /**
     * The device description the login request sends: a JSON object with deviceId, model,
     * manufacturer, osVersion and appVersion.
     */
    public static String buildDeviceInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a missing id or version leaves that key
            // out instead of failing.
            info.put("deviceId", DeviceUtils.getDeviceId(context));
            info.put("model", Build.MODEL);
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("osVersion", Build.VERSION.RELEASE);
            info.put("appVersion", AppUtils.getVersionName(context));
        } catch (JSONException e) {
            Logger.logError(TAG, e.toString());
        }
        return info.toString();
    }
}
