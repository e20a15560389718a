package fm.fanfan.podcast;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivity;

import fm.fanfan.podcast.module.splash.ActivityHelper;

/** The React Native screen: the splash stays until JS calls SkipManager.reactViewDidInit. */
public class MainActivity extends ReactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown after super.onCreate, so the activity already exists when the splash covers it.
        ActivityHelper.showSplashDefault(this);
        // The playback service starts with the screen.
        startService(new Intent(this, PlayService.class));
    }
}
