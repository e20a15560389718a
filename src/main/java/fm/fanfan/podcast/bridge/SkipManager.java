/*
 * Bridges JavaScript navigation requests to native code. It starts native services once the React
 * view reports ready, opens URLs in an outside app, routes to native pages through PageSkipper and
 * shows error notifications.
 */
package fm.fanfan.podcast.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import fm.fanfan.podcast.MainApplication;
import fm.fanfan.podcast.Player;
import fm.fanfan.podcast.common.util.Logger;
import fm.fanfan.podcast.common.util.NotificationHelper;
import fm.fanfan.podcast.module.download.DownloadManager;
import fm.fanfan.podcast.module.splash.ActivityHelper;
import fm.fanfan.podcast.module.skip.PageSkipper;

public class SkipManager extends ReactContextBaseJavaModule {

    public SkipManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "SkipManager";
    }

    @ReactMethod
    public void reactViewDidInit() {
        Logger.logError("---->", "界面启动成功");
        // Player and PageSkipper each get the React context before onPageReady and start are
        // called. The splash is dismissed only after they and the download network events are set
        // up.
        Player.getInstance().setReactContext(getReactApplicationContext());
        Player.getInstance().onPageReady();
        PageSkipper skipper = PageSkipper.getInstance();
        skipper.setContext(getReactApplicationContext());
        skipper.start();

        DownloadManager.getInstance().enableNetworkEvents();
        ActivityHelper.dismissSplash(getCurrentActivity());
    }

    @ReactMethod
    public void skipSystemWeb(String url) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK lets the viewer open as its own task. Any failure, such as no app able
                // to handle the URL, is caught and ignored, and with no current activity nothing
                // is opened.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    @ReactMethod
    public void skipToPageNative(final String nativePageName) {
        PageSkipper.getInstance().skipToPage(nativePageName);
    }

    @ReactMethod
    public void showHeadsUp(String text) {
        NotificationHelper.showErrorNotification(MainApplication.getAppContext(), text);
    }

}
