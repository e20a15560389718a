/* Stand-in for React Native (com.facebook.react), which cannot run on the JVM: only the members this project calls. */
package com.facebook.react;

import android.app.Application;

import java.util.List;

/** Holds the app's packages and builds one instance manager for them on first use. */
public abstract class ReactNativeHost {
    private final Application application;
    private ReactInstanceManager instanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    protected abstract List<ReactPackage> getPackages();

    public synchronized ReactInstanceManager getReactInstanceManager() {
        if (instanceManager == null) {
            instanceManager = new ReactInstanceManager(application, getPackages());
        }
        return instanceManager;
    }
}
