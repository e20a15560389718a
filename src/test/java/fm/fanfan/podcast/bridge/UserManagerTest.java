/*
 * Checks the user bridge's sharing, rating, contact and settings calls through the intents they
 * start from the main activity. The picture share opens ShareActivity for a result; the test
 * builds that activity from the captured intent, clicks share, and passes its result back to the
 * main activity so the bridge can answer its JS callback. The contact call either opens a QQ link
 * when an activity claims the mqqopensdkapi scheme or copies the group text to the clipboard, and
 * reports which one it did.
 */
package fm.fanfan.podcast.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.TextView;

import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import fm.fanfan.podcast.MainApplication;
import fm.fanfan.podcast.R;
import fm.fanfan.podcast.TestApp;
import fm.fanfan.podcast.module.share.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    /** the share screen shares title and image, and its result reaches the JS callback; back answers nothing. */
    @Test
    public void sharePicMsgReportsShareToCallback() {
        Activity main = TestApp.launch().get();
        UserManager users = TestApp.module(UserManager.class);
        TestApp.Recorder recorder = new TestApp.Recorder();
        WritableNativeArray images = new WritableNativeArray();
        WritableNativeMap image = new WritableNativeMap();
        image.putString("bigImgUrl", "http://127.0.0.1/cover.jpg");
        images.pushMap(image);

        // No image, and then an empty title, each start nothing, so the check below finds no
        // started activity.
        users.sharePicMsg(new WritableNativeArray(), "Episode 12", recorder);
        users.sharePicMsg(images, "", recorder);
        assertNull(shadowOf(main).getNextStartedActivity());

        users.sharePicMsg(images, "Episode 12", recorder);
        // A valid share is started for a result, so the intent is read from the for-result list.
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ShareActivity.class.getName(), open.intent.getComponent().getClassName());
        // The screen is built from the captured intent, so title and image reach it only through
        // that intent's extras.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, open.intent).setup().get();
        assertEquals("Episode 12", ((TextView) share.findViewById(R.id.share_title)).getText().toString());
        share.findViewById(R.id.share_button).performClick();
        // Share starts a chooser; the text it wraps is the title, a line break, then the big image
        // url.
        Intent sent = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Episode 12\nhttp://127.0.0.1/cover.jpg", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.isFinishing());
        // Passing the share screen's result back to the main activity is what makes the bridge
        // answer the recorder.
        shadowOf(main).receiveResult(open.intent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        WritableNativeMap result = (WritableNativeMap) recorder.last()[0];
        assertEquals(1, result.getInt("status"));
        // status 1 and shareIndex 0 come back once the share button has been clicked.
        assertEquals(0, result.getInt("shareIndex"));

        users.sharePicMsg(images, "Episode 13", recorder);
        open = shadowOf(main).getNextStartedActivityForResult();
        ShareActivity back = Robolectric.buildActivity(ShareActivity.class, open.intent).setup().get();
        // Back gives RESULT_CANCELED, and the bridge sends no callback for it.
        back.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        shadowOf(main).receiveResult(open.intent, Activity.RESULT_CANCELED, shadowOf(back).getResultIntent());
        // Only the one completed share answered; the invalid calls and the cancelled one added
        // nothing.
        assertEquals(1, recorder.calls.size());
    }

    /** app sharing, rating link (none when no app opens it), contact (QQ link or clipboard) and the app's settings page. */
    @Test
    public void shareAppRateContactAndSettings() throws Exception {
        Activity main = TestApp.launch().get();
        UserManager users = TestApp.module(UserManager.class);

        // The shared text is the prefix followed by the url, with no separator added.
        users.shareApp("FanFan", "Listen: ", "https://example.org/app", "1");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Listen: https://example.org/app", text.getStringExtra(Intent.EXTRA_TEXT));

        users.praiseApp("market://details?id=fm.fanfan.podcast");
        // The rating link is opened as the intent's data, unchanged.
        assertEquals(Uri.parse("market://details?id=fm.fanfan.podcast"), shadowOf(main).getNextStartedActivity().getData());

        users.goAppConf();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:fm.fanfan.podcast", settings.getDataString());

        MainApplication app = MainApplication.getInstance();
        // From here, intents that no installed activity can handle are not started, so the
        // praiseApp call below opens nothing.
        shadowOf(app).checkActivities(true);
        users.praiseApp("market://details?id=fm.fanfan.podcast");
        TestApp.Recorder recorder = new TestApp.Recorder();
        // No app takes the QQ link yet, so the group text goes to the clipboard and status is 0.
        users.connectUs("Group 5566", "k1", recorder);
        assertEquals(0, ((WritableNativeMap) recorder.last()[0]).getInt("status"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Group 5566", clipboard.getText().toString());

        // Registers an activity that handles mqqopensdkapi links, so the contact call can open the
        // link instead.
        ComponentName qqApp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.JoinActivity");
        IntentFilter qqLinks = new IntentFilter(Intent.ACTION_VIEW);
        qqLinks.addCategory(Intent.CATEGORY_DEFAULT);
        qqLinks.addDataScheme("mqqopensdkapi");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(qqApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(qqApp, qqLinks);
        // The clipboard is cleared so the last assert can show that the group text was not copied
        // this time.
        clipboard.setText("");
        users.connectUs("Group 5566", "k2", recorder);
        assertEquals(1, ((WritableNativeMap) recorder.last()[0]).getInt("status"));
        assertEquals("", clipboard.getText().toString());
    }
}
