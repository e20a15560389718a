package fm.fanfan.podcast;

import android.app.Dialog;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;

import fm.fanfan.podcast.bridge.SkipManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command (README): launches the app under Robolectric, lists the modules JS can reach,
 * makes JS's first call and prints the events that reached JS. No "Test" suffix: the normal run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        TestApp.launch();
        Dialog splash = ShadowDialog.getLatestDialog();
        System.out.println("splash shown: " + (splash != null && splash.isShowing()));
        for (NativeModule module : TestApp.context().getNativeModules()) {
            System.out.println("module: " + module.getName());
        }
        System.out.println("JS calls SkipManager.reactViewDidInit()");
        TestApp.module(SkipManager.class).reactViewDidInit();
        TestApp.idle();
        System.out.println("splash shown: " + splash.isShowing());
        for (ReactContext.Event event : TestApp.context().getEmittedEvents()) {
            System.out.println("event to JS: " + event.name + " " + event.data);
        }
    }
}
