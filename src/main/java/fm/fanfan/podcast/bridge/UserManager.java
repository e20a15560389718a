/*
 * Exposes native actions to JavaScript for sharing images or app text, opening a rating link,
 * contacting via a group deep link, and opening the app's system settings page. Image sharing is
 * the only round trip: sharePicMsg stores the JavaScript callback and starts ShareActivity for a
 * result. The activity listener registered in the constructor matches that result by request code
 * and answers the stored callback. The other methods fire an intent and return, with connectUs
 * reporting a launch status through its callback.
 */
package fm.fanfan.podcast.bridge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import fm.fanfan.podcast.common.util.Logger;
import fm.fanfan.podcast.entity.ShareInfo;
import fm.fanfan.podcast.module.share.ShareActivity;

import java.util.ArrayList;

/**
 * 图片分享、APP分享、评价与联系我们的原生方法
 */
public class UserManager extends ReactContextBaseJavaModule {
    private String TAG = UserManager.class.getSimpleName();
    /**
     * This request code links the ShareActivity launch in sharePicMsg to its result in the
     * listener, and results with any other code are ignored.
     */
    private final int REQ_CODE = 1001;
    /**
     * At most one share callback is pending, so a second sharePicMsg before the result arrives
     * replaces the first.
     */
    private Callback mShareCallback = null;
    Context mContext;

    public UserManager(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        // Field initializers run after super() and before this body, so the listener declared
        // below is already set when it is added here.
        reactContext.addActivityEventListener(mActivityEventListener);
    }

    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            Logger.logError(TAG, "share回调");
            if (requestCode == REQ_CODE) {
                // The JS callback only fires when the share screen also set the "Shareed" extra
                // to true, otherwise the callback is dropped silently.
                if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("Shareed", false)) {//这里可以洗数据 比如data可以带过来时哪个平台分享
                    if (null != mShareCallback) {
                        WritableMap writableMap = new WritableNativeMap();
                        writableMap.putInt("status", 1);
                        // A missing "shareIndex" extra is reported as 0.
                        writableMap.putInt("shareIndex", data.getIntExtra("shareIndex", 0));
                        mShareCallback.invoke(writableMap);
                    }
                }
                // The callback is cleared on cancel or failure too, so JavaScript gets no reply in
                // those cases and a later result cannot reach a stale callback.
                mShareCallback = null;
            }
        }
    };

    @Override
    public String getName() {
        return "UserManager";
    }

    @ReactMethod
    public void sharePicMsg(ReadableArray imgList, String title, Callback callback) {
        ArrayList<ShareInfo> sharePicList = new ArrayList<>();
        // Entries without "bigImgUrl" are skipped, so three maps with one lacking the key yield
        // two ShareInfo items.
        if (null != imgList && imgList.size() > 0) {
            for (int i = 0; i < imgList.size(); i++) {
                ShareInfo shareInfo = new ShareInfo();
                ReadableMap readableMap = imgList.getMap(i);
                if (readableMap.hasKey("bigImgUrl")) {
                    shareInfo.setBigImgUrl(readableMap.getString("bigImgUrl"));
                    sharePicList.add(shareInfo);
                }
            }
        }
        // With no usable image, an empty or null title, or no current activity, nothing starts and
        // the callback is never invoked.
        if (sharePicList.size() > 0 && !TextUtils.isEmpty(title)) {
            Activity currentActivity = getCurrentActivity();
            if (null != currentActivity) {
                mShareCallback = callback;
                ShareActivity.start(currentActivity, sharePicList, title, REQ_CODE);
            }
        }
    }

    @ReactMethod
    public void shareApp(String subject, String msg, String url, String shareType) {
        Logger.logError(TAG, "shareApp:+" + subject + ",msg:" + msg + ",url:" + url);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The message and URL are joined with no separator, so msg "Try it: " and url "u" give
        // "Try it: u", and a null part becomes the text "null".
        shareIntent.putExtra(Intent.EXTRA_TEXT, msg + url);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        Activity currentActivity = getCurrentActivity();
        if (null != currentActivity) {
            currentActivity.startActivity(Intent.createChooser(shareIntent, subject));
        }
    }

    @ReactMethod
    public void praiseApp(String appId) {
        Activity currentActivity = getCurrentActivity();
        if (null != currentActivity) {
            // The whole appId string is used as the URI to view, so it must already be a complete
            // link.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appId));
            try {
                currentActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app opens the link, so there is nothing to show.
            }
        }
    }

    @ReactMethod
    public void connectUs(String title, String key, Callback callback) {
        // When the deep link cannot be launched, the title is copied to the clipboard so the user
        // can paste it, and status is 0 instead of 1.
        boolean joined = joinQQGroup(mContext, key);
        int qqstatus = joined ? 1 : 0;
        if (!joined) {
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(title);
        }
        if (null != callback) {
            WritableMap writableMap = new WritableNativeMap();
            writableMap.putInt("status", qqstatus);
            callback.invoke(writableMap);
        }
    }

    /**
     * Returns true when startActivity did not throw, which means some app accepted the intent and
     * not that any group was joined; NEW_TASK is needed because the context here is not an
     * activity.
     */
    public boolean joinQQGroup(Context context, String key) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The key is appended as is to the end of a fixed, already percent-encoded URI.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        boolean launched = true;
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            launched = false;
            Logger.logError(TAG, "跳转QQ失败：" + e.getMessage());
        }
        return launched;
    }

    /**
     * 前往系统配置页面
     */
    @ReactMethod
    public void goAppConf() {
        Logger.logError(TAG, "goConf");
        Activity currentActivity = getCurrentActivity();
        if (null != currentActivity) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Opens the system details screen for this app's own package, where its permissions
            // can be changed.
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", currentActivity.getPackageName(), null));
            currentActivity.startActivity(intent);
        }
    }
}
