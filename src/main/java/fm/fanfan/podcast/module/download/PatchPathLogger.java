/*
 * Logs where patches would go: the external storage root if it is mounted, otherwise the app's
 * cache directory. The path is only logged and never returned.
 */
package fm.fanfan.podcast.module.download;

import android.content.Context;
import android.os.Environment;

import fm.fanfan.podcast.common.util.Logger;


public class PatchPathLogger {
    private static final String TAG = "TestPath";
    public void logPatchPath(Context context) {
        String resultPath;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            resultPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            resultPath = context.getCacheDir().getAbsolutePath();
        }
        Logger.logError(TAG, "patch:" + resultPath);
    }
}
