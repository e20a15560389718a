/*
 * Answers JavaScript queries about the device through callbacks: the device info string the login
 * request needs, the device id, and whether Google Play services are available.
 */
package fm.fanfan.podcast.bridge;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import fm.fanfan.podcast.common.util.DeviceInfoBuilder;
import fm.fanfan.podcast.common.util.DeviceUtils;
import fm.fanfan.podcast.module.purchase.GoogleBillingUtil;

public class DeviceInfoManager extends ReactContextBaseJavaModule {
    public DeviceInfoManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "DeviceInfoManager";
    }

    /**
     * 获取登录接口需要提交的设备信息
     */
    @ReactMethod
    public void getLoginDeviceParams(Boolean fromH5, Callback callback) {
        String deviceInfo = DeviceInfoBuilder.buildDeviceInfo(getReactApplicationContext());
        // The callback gets the bare string, not a map like the other two methods, and it is
        // invoked without a null check, so the caller must always pass one.
        callback.invoke(deviceInfo);
    }

    @ReactMethod
    public void getDeviceId(Callback callback) {
        String deviceId = DeviceUtils.getDeviceId(getReactApplicationContext());
        WritableMap resultMap = new WritableNativeMap();
        resultMap.putString("deviceId", deviceId);
        // Same precondition as above: a callback is required, and it gets {"deviceId": ...}.
        callback.invoke(resultMap);
    }

    @ReactMethod
    public void hasGooglePlay(Callback callback){
        // Availability is checked against the current activity rather than the application
        // context, and only this method treats the callback as optional.
        boolean hasGooglePlayApp = GoogleBillingUtil.isPlayServicesAvailable(getCurrentActivity());
        WritableMap resultMap = new WritableNativeMap();
        resultMap.putBoolean("hasGooglePlayApp", hasGooglePlayApp);
        if (callback!=null){
            callback.invoke(resultMap);
        }
    }
}
