package fm.fanfan.podcast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;

import fm.fanfan.podcast.bridge.SkipManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * The start command (README): launches the app under Robolectric, starts the service it asks for, lists the modules JS can reach,
 * makes JS's first call and prints the events that reached JS. No "Test" suffix: the normal run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Sends Robolectric's log output to the console, so the app's own logging appears between
        // the printed steps.
        ShadowLog.stream = System.out;
        TestApp.launch();
        // Launching only records the service the app asked to start; this reads that intent and
        // fails with a null pointer if none was started.
        Intent service = shadowOf(MainApplication.getInstance()).getNextStartedService();
        System.out.println("service started: " + service.getComponent().getShortClassName());
        // Runs the service from the very intent the app sent, so it sees the same component and
        // extras.
        Robolectric.buildService(PlayService.class, service).create().startCommand(0, 1);
        Dialog splash = ShadowDialog.getLatestDialog();
        System.out.println("splash shown: " + (splash != null && splash.isShowing()));
        for (NativeModule module : TestApp.context().getNativeModules()) {
            System.out.println("module: " + module.getName());
        }
        System.out.println("JS calls SkipManager.reactViewDidInit()");
        TestApp.module(SkipManager.class).reactViewDidInit();
        // Runs the main-looper work the call posted, so the splash state and events below reflect
        // it.
        TestApp.idle();
        System.out.println("splash shown: " + splash.isShowing());
        List<ReactContext.Event> events = TestApp.context().getEmittedEvents();
        System.out.println("events to JS: " + events.size());
        for (ReactContext.Event event : events) {
            System.out.println("event to JS: " + event.name + " " + event.data);
        }
    }
}
