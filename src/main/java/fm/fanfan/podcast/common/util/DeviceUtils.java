package fm.fanfan.podcast.common.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtils {
    private static final String KEY_DEVICE_ID = "native_device_id";

    /**
     * The system's ANDROID_ID; where the system gives none, an id made once and kept in the
     * app's store, so the same id comes back on every call.
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The system id is checked first, so once the system gives one, it wins over any saved id.
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        String saved = AppUtils.getString(context, KEY_DEVICE_ID, null);
        if (!TextUtils.isEmpty(saved)) {
            return saved;
        }
        // 32 hex characters once the four dashes are removed.
        String made = UUID.randomUUID().toString().replace("-", "");
        AppUtils.putString(context, KEY_DEVICE_ID, made);
        return made;
    }
}
