package fm.fanfan.podcast.common.util;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

/**
 * Event tracking. The analytics service the events were sent to is not rebuilt here: each event
 * and its properties are only written to the log.
 */
public class SensorTracker {
    private static final String TAG = "SensorTracker";
    /**
     * Made eagerly, so getInstance needs no locking.
     */
    private static final SensorTracker INSTANCE = new SensorTracker();

    private SensorTracker() {
    }

    public static SensorTracker getInstance() {
        return INSTANCE;
    }

    public void track(Context context, String event, Map<String, Object> properties) {
        // Null properties log as {}.
        String props = properties != null ? new JSONObject(properties).toString() : "{}";
        Logger.logError(TAG, "track " + event + " " + props);
    }
}
