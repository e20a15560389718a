/*
 * Exposes to JavaScript, under the module name ImageColor, a lookup of the dominant color of an
 * image at a URL. The call hops to the UI thread and has Glide preload the image with a
 * GlidePalette listener attached. When the palette is ready, the listener reports the dominant
 * swatch's red, green and blue to the JS callback.
 */
package fm.fanfan.podcast.bridge;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.graphics.Palette;
import android.view.View;

import com.bumptech.glide.Glide;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeMap;
import com.github.florent37.glidepalette.GlidePalette;

public class ImageColorManager extends ReactContextBaseJavaModule {

    private static final String TAG = ImageColorManager.class.getSimpleName();

    public ImageColorManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ImageColor";
    }

    @ReactMethod
    public void imageMainColorWithUrl(final String url, final Callback backColorCB) {
        // Without a current activity there is no UI thread to post to, so the call returns and the
        // callback is never invoked.
        Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> Glide.with(getReactApplicationContext())
                    .load(url)
                    .listener(GlidePalette.with(url)
                            .use(3)
                            .crossfade(true)
                            .intoCallBack((palette) -> {
                                Palette.Swatch swatch = palette.getDominantSwatch();
                                // An image with no dominant swatch also ends without invoking the
                                // callback. Each channel is 0 to 255; for example, rgb 0xFF336699
                                // yields r 51, g 102 and b 153.
                                if (swatch != null) {
                                    int rgb = swatch.getRgb();
                                    int red = Color.red(rgb);
                                    int green = Color.green(rgb);
                                    int blue = Color.blue(rgb);
                                    if (backColorCB != null) {
                                        WritableNativeMap colorMap = new WritableNativeMap();
                                        colorMap.putInt("r", red);
                                        colorMap.putInt("g", green);
                                        colorMap.putInt("b", blue);
                                        backColorCB.invoke(colorMap);
                                    }
                                }

                            })).preload());
        }
    }

    public static void setMainColor(View view, Bitmap bitmap) {
    }
}
