/*
 * Checks that PatchPathLogger logs, under the TestPath tag with a patch: prefix, the external
 * storage directory while storage is mounted and the app cache directory once it is removed.
 */
package fm.fanfan.podcast.module.download;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PatchPathLoggerTest {

    @Test
    public void logsExternalStorageOrCacheDir() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new PatchPathLogger().logPatchPath(context);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        new PatchPathLogger().logPatchPath(context);
        // The two calls log in order, so entry 0 is the mounted case and entry 1 the removed case.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TestPath");
        assertEquals("patch:" + Environment.getExternalStorageDirectory().getAbsolutePath(), logs.get(0).msg);
        assertEquals("patch:" + context.getCacheDir().getAbsolutePath(), logs.get(1).msg);
    }
}
