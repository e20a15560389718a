/*
 * Exposes a React Native module named "VideoManager" with one method that opens VideoActivity,
 * passing the given video URL in the "url" extra.
 */
package fm.fanfan.podcast.bridge;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

import fm.fanfan.podcast.common.util.Logger;
import fm.fanfan.podcast.module.video.VideoActivity;

@ReactModule(name = "VideoManager")
public class VideoManager extends ReactContextBaseJavaModule {

  private static final String TAG = VideoManager.class.getSimpleName();

  public VideoManager(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "VideoManager";
  }

  @ReactMethod
  public void openVideoWeb(String videoUrl) {
    // Any exception while building or starting the intent is logged and dropped, so JavaScript
    // gets no sign of failure.
    try {
      Activity curActivity = getCurrentActivity();
      Intent intent = new Intent(curActivity, VideoActivity.class);
      intent.putExtra("url", videoUrl);
      // With no current activity, nothing is started.
      if (null != curActivity) {
        curActivity.startActivity(intent);
      }
    } catch (Exception e) {
      Logger.logError(TAG, "打开视频 异常："+e.getMessage());
    }
  }
}
