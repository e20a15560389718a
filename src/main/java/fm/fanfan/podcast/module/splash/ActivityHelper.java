/*
 * Shows and hides a non-cancelable launch-screen dialog over an activity, keeping one dialog and a
 * weak reference to the last activity in static fields. Both operations run on the activity's UI
 * thread, and dismissSplash can be called with null to fall back to the remembered activity.
 */
package fm.fanfan.podcast.module.splash;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;

import fm.fanfan.podcast.R;

import java.lang.ref.WeakReference;

public class ActivityHelper {
    /**
     * Weak, so a remembered activity can still be garbage-collected; once it is,
     * dismissSplash(null) finds nothing.
     */
    private static WeakReference<Activity> activityRef;
    private static Dialog dialog;

    public static void showSplash(final Activity activity, final int themeRes) {
        if(activity != null) {
            activityRef = new WeakReference<>(activity);
            activity.runOnUiThread(() -> {
                if (!activity.isFinishing()) {
                    // A dialog left showing for the same activity is dismissed first; one owned by
                    // another activity is replaced in the field without dismissal.
                    if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
                        dialog.dismiss();
                    }
                    dialog = new Dialog(activity, themeRes);
                    dialog.setOwnerActivity(activity);
                    dialog.setContentView(R.layout.launch_screen);
                    dialog.setCancelable(false);
                    if (! dialog.isShowing()) {
                        dialog.show();
                    }
                }
            });
        }
    }

    public static void showSplashMode(Activity activity, boolean fullScreen) {
        showSplash(activity, fullScreen ? R.style.SplashScreen_Fullscreen : R.style.SplashScreen_SplashTheme);
    }

    public static void showSplashDefault(Activity activity) {
        showSplashMode(activity, false);
    }

    public static void dismissSplash(Activity activity) {
        if (activity == null) {
            if(activityRef == null) {
                return;
            }
            activity = activityRef.get();
        }

        if(activity != null) {
            Activity current = activity;
            current.runOnUiThread(() -> {
                if (dialog != null && dialog.isShowing()) {
                    boolean destroyed = false;
                    // isDestroyed exists only from API 17, so older devices rely on isFinishing
                    // alone.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        destroyed = current.isDestroyed();
                    }
                    if (! current.isFinishing() && !destroyed) {
                        dialog.dismiss();
                    }
                    // Cleared even when dismissal was skipped, so a later call will not touch that
                    // dialog again; a dialog that is not showing stays in the field.
                    dialog = null;
                }
            });
        }
    }
}
