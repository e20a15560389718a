/*
 * Launches the app under Robolectric through TestApp, then checks what start-up leaves behind: the
 * splash dialog, the first service started on the application, and the React native modules
 * registered on the context, together with the current activity.
 */
package fm.fanfan.podcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;

import fm.fanfan.podcast.bridge.AudioPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** the launcher activity shows the splash, starts PlayService and the host builds every module once. */
    @Test
    public void launchShowsSplashStartsServiceAndRegistersModules() {
        ActivityController<MainActivity> controller = TestApp.launch();

        Dialog splash = ShadowDialog.getLatestDialog();
        assertNotNull(splash);
        assertTrue(splash.isShowing());

        // getNextStartedService takes the earliest recorded start, so this must be the first
        // service the launch started.
        Intent service = shadowOf(MainApplication.getInstance()).getNextStartedService();
        assertEquals(PlayService.class.getName(), service.getComponent().getClassName());

        List<NativeModule> modules = TestApp.context().getNativeModules();
        Set<String> names = new HashSet<>();
        for (NativeModule module : modules) {
            names.add(module.getName());
        }
        // Together with the set size, this means exactly 14 modules, with no two sharing a name.
        assertEquals(14, modules.size());
        assertEquals("module names are unique", 14, names.size());
        assertTrue(names.contains("AudioPlayer"));
        // The React context must point to the activity that was just launched.
        assertEquals(controller.get(), TestApp.context().getCurrentActivity());
        assertNotNull(TestApp.module(AudioPlayer.class));
    }
}
