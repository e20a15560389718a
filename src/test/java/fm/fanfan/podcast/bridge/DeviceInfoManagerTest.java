/*
 * Checks the device id handed to JS: with ANDROID_ID cleared the module still returns a non-empty
 * id that stays the same across calls, the login parameters JSON carries that id and the app
 * version, and once ANDROID_ID is set its value is returned instead.
 */
package fm.fanfan.podcast.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.provider.Settings;

import com.facebook.react.bridge.WritableNativeMap;

import fm.fanfan.podcast.TestApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoManagerTest {

    private static String deviceId(DeviceInfoManager module) {
        TestApp.Recorder recorder = new TestApp.Recorder();
        module.getDeviceId(recorder);
        return ((WritableNativeMap) recorder.last()[0]).getString("deviceId");
    }

    @Test
    public void loginParamsCarryTheStableDeviceId() throws Exception {
        TestApp.launch();
        DeviceInfoManager module = TestApp.module(DeviceInfoManager.class);
        // With ANDROID_ID cleared, the module has to produce an id without it.
        Settings.Secure.putString(TestApp.context().getContentResolver(), Settings.Secure.ANDROID_ID, null);
        String id = deviceId(module);
        assertFalse(id.isEmpty());
        assertEquals(id, deviceId(module));

        TestApp.Recorder recorder = new TestApp.Recorder();
        module.getLoginDeviceParams(false, recorder);
        JSONObject params = new JSONObject((String) recorder.last()[0]);
        assertEquals(id, params.getString("deviceId"));
        assertEquals("2.0.4.10", params.getString("appVersion"));

        // Setting ANDROID_ID after an id was already returned still changes the answer to the set
        // value.
        Settings.Secure.putString(TestApp.context().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", deviceId(module));
    }
}
