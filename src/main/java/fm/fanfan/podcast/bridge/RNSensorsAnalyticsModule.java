package fm.fanfan.podcast.bridge;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Registered with JavaScript as "RNSensorsAnalyticsModule"; JS calls none of its methods.
 */
public class RNSensorsAnalyticsModule extends ReactContextBaseJavaModule {

    public RNSensorsAnalyticsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JS finds the module by this exact name, so renaming it breaks the lookup on the JS side.
        return "RNSensorsAnalyticsModule";
    }
}
