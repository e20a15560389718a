/* Stand-in for React Native (com.facebook.react), which cannot run on the JVM: only the members this project calls. */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the app's one ReactApplicationContext and every package's modules once, keeps the resumed
 * activity as the context's current activity and forwards activity results to its listeners.
 */
public class ReactInstanceManager {
    private final Application application;
    private final List<ReactPackage> packages;
    private ReactApplicationContext context;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        this.application = application;
        this.packages = packages;
    }

    /**
     * React Native also loads and runs the JS bundle, but this builds only the native modules.
     */
    public synchronized ReactApplicationContext createReactContext() {
        if (context == null) {
            context = new ReactApplicationContext(application);
            List<NativeModule> modules = new ArrayList<>();
            for (ReactPackage reactPackage : packages) {
                modules.addAll(reactPackage.createNativeModules(context));
            }
            context.setNativeModules(modules);
            for (NativeModule module : modules) {
                Log.i("ReactNative", "registered module " + module.getName());
            }
        }
        return context;
    }

    public ReactApplicationContext getCurrentReactContext() {
        return context;
    }

    public void onHostResume(Activity activity) {
        createReactContext().setCurrentActivity(activity);
    }

    public void onHostDestroy(Activity activity) {
        if (context != null && context.getCurrentActivity() == activity) {
            context.setCurrentActivity(null);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (context != null) {
            context.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
