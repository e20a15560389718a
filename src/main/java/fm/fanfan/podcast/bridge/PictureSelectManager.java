package fm.fanfan.podcast.bridge;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Registered with JavaScript as "PictureSelectManager"; JS calls none of its methods.
 */
public class PictureSelectManager extends ReactContextBaseJavaModule {

    public PictureSelectManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JS finds the module by this exact name, so renaming it breaks the lookup.
        return "PictureSelectManager";
    }
}
