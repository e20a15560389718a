/*
 * Checks AppUtils against the Robolectric application: the package's version name, and an
 * application meta-data entry read as a string with a fallback default.
 */
package fm.fanfan.podcast.common.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void versionAndMetaData() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("2.0.4.10", AppUtils.getVersionName(context));
        // The manifest declares no meta-data: the default comes back.
        assertEquals("def", AppUtils.getMetaDataString(context, "CHANNEL", "def"));

        // Putting a Bundle into the shadow package info makes this meta-data visible to AppUtils;
        // the int 7 is expected back as the text "7", and a key not in the bundle still gives the
        // default.
        Bundle metaData = new Bundle();
        metaData.putInt("CHANNEL", 7);
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
        assertEquals("7", AppUtils.getMetaDataString(context, "CHANNEL", "def"));
        assertEquals("def", AppUtils.getMetaDataString(context, "OTHER", "def"));
    }
}
