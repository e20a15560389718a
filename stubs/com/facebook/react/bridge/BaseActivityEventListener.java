/* Stand-in for React Native (com.facebook.react), which cannot run on the JVM: only the members this project calls. */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

/** An adapter: a listener overrides only the calls it wants. */
public class BaseActivityEventListener implements ActivityEventListener {
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }
}
