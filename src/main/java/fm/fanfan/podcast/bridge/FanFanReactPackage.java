/*
 * Registers the app's bridge modules with React Native: for each React context,
 * createNativeModules builds a new instance of all fourteen modules and no view managers.
 * JavaScript finds each module by its getName value, so list order only sets the order of
 * construction.
 */
package fm.fanfan.podcast.bridge;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FanFanReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new AudioPlayer(reactContext));
        modules.add(new NetworkManager(reactContext));
        modules.add(new CacheManager(reactContext));
        modules.add(new DeviceInfoManager(reactContext));
        modules.add(new PictureSelectManager(reactContext));
        modules.add(new UserManager(reactContext));
        // Building this module also initializes the download singleton and refreshes its network
        // state, as its constructor does.
        modules.add(new DownloadManager(reactContext));
        modules.add(new RNSensorsAnalyticsModule(reactContext));
        modules.add(new SkipManager(reactContext));
        modules.add(new TimerManager(reactContext));
        modules.add(new SpeedTestManager(reactContext));
        modules.add(new VideoManager(reactContext));
        modules.add(new GoodsPayManager(reactContext));
        modules.add(new ImageColorManager(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The package provides no native views.
        return Collections.emptyList();
    }
}
