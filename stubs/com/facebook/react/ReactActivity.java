/* Stand-in for React Native (com.facebook.react), which cannot run on the JVM: only the members this project calls. */
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Hands itself to the application's instance manager, which loads the JS side's modules. */
public abstract class ReactActivity extends Activity {

    protected ReactInstanceManager getReactInstanceManager() {
        return ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built synchronously here, while React Native builds the context in the background.
        getReactInstanceManager().createReactContext();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getReactInstanceManager().onHostResume(this);
    }

    @Override
    protected void onDestroy() {
        getReactInstanceManager().onHostDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getReactInstanceManager().onActivityResult(this, requestCode, resultCode, data);
    }
}
