/*
 * Checks that the video bridge opens VideoActivity with the url JS gave and that the activity's
 * WebView loads exactly that url.
 */
package fm.fanfan.podcast.bridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import fm.fanfan.podcast.TestApp;
import fm.fanfan.podcast.module.video.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoManagerTest {

    /** the video page opens and its WebView loads the url JS gave. */
    @Test
    public void openVideoWebLoadsUrl() {
        android.app.Activity main = TestApp.launch().get();
        TestApp.module(VideoManager.class).openVideoWeb("https://example.org/video/7");

        // The bridge starts the video page from the main activity, so the intent is read from that
        // activity's shadow.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        ViewGroup content = video.findViewById(android.R.id.content);
        // The WebView is taken as the first child of the content view, so the activity is expected
        // to place it there with nothing before it.
        WebView webView = (WebView) content.getChildAt(0);
        assertEquals("https://example.org/video/7", shadowOf(webView).getLastLoadedUrl());
    }
}
