/*
 * Gives JavaScript HTTP POST and GET calls plus a check of the connection type. Each request
 * method builds a Handler on the calling thread and runs HttpRequester on AsyncExecutor. It then
 * posts the HttpResponse back through that Handler, whose callback turns it into a map for the JS
 * callback. Every request gets its own Handler and Runnable, so no state is shared between calls
 * beyond the context kept for connectivity lookups.
 */
package fm.fanfan.podcast.bridge;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeMap;

import fm.fanfan.podcast.common.net.AsyncExecutor;
import fm.fanfan.podcast.common.net.HttpRequester;
import fm.fanfan.podcast.common.net.HttpResponse;
import fm.fanfan.podcast.common.util.Logger;

public class NetworkManager extends ReactContextBaseJavaModule {

    /**
     * These are the values reported by getNetWork and getNetworkStatus: 0 for no Wi-Fi or mobile
     * network, 1 for Wi-Fi and 2 for mobile.
     */
    public static int NET_STATE_NONE = 0;
    public static int NET_STATE_WIFI = 1;
    public static int NET_STATE_MOBILE = 2;

    public String TAG = NetworkManager.class.getSimpleName();

    /**
     * Kept for the ConnectivityManager lookup in getNetWork.
     */
    private ReactApplicationContext mReactContext;

    public NetworkManager(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
    }

    @Override
    public String getName() {
        return "NetworkManager";
    }

    @ReactMethod
    public void POST(final String url, final String params, final int timeoutSeconds, final boolean needEncryption, final Callback callback) {
        // The Handler binds to the Looper of the thread that calls POST. handleMessage, and with
        // it the JS callback, therefore runs on that thread rather than on the executor's worker.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                Logger.logError(TAG, "callback Test:" + callback);
                if (callback != null) {
                    Logger.logError(TAG, "----------------------------------------------------");
                    HttpResponse response = (HttpResponse) message.obj;

                    // The map from toNativeMap is always sent, and responseObj holds the raw body
                    // only when the status is 200 and the body is non-empty. A 404, or a 200 with
                    // an empty body, reaches JS without responseObj.
                    WritableNativeMap map = response.toNativeMap();
                    if (response.getHttpStatus() == 200) {
                        String jsonString = response.getContent();
                        Logger.logError(TAG, "response:" + jsonString);
                        if (jsonString != null && jsonString.length() > 0) {
                            map.putString("responseObj", jsonString);
                            Logger.logError(TAG, "end map:" + map);
                        }
                    }
                    callback.invoke(map);
                }
                // Returning true marks the message as handled.
                return true;
            }
        });

        AsyncExecutor.execute(
                new Runnable() {
                    @Override
                    public void run() {

                        // post returns the response directly, so it runs here on the executor
                        // instead of on the calling thread. The timeout in seconds goes to the
                        // requester.
                        HttpRequester requester = new HttpRequester(timeoutSeconds);
                        Logger.logError(TAG, "getParam:" + params);
                        HttpResponse response = requester.post(url, params);
                        // what is set to 1, but handleMessage does not read it; the response
                        // travels in obj.
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = response;
                        handler.sendMessage(message);
                    }
                });
    }

    @ReactMethod
    public void GET(final String url, final int timeoutSeconds, final boolean needEncryption, final Callback callback) {
        // Response handling is the same as in POST: a per-call Handler on the calling thread
        // delivers the map, with responseObj added only for a 200 with a non-empty body.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                Logger.logError(TAG, "callback Test:" + callback);
                if (callback != null) {
                    Logger.logError(TAG, "----------------------------------------------------");
                    HttpResponse response = (HttpResponse) message.obj;
                    WritableNativeMap map = response.toNativeMap();
                    if (response.getHttpStatus() == 200) {
                        String jsonString = response.getContent();
                        Logger.logError(TAG, "response:" + jsonString);
                        if (jsonString != null && jsonString.length() > 0) {
                            map.putString("responseObj", jsonString);
                            Logger.logError(TAG, "end map:" + map);
                        }
                    }
                    callback.invoke(map);
                }
                return true;
            }
        });

        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {

                HttpRequester requester = new HttpRequester(timeoutSeconds);
                // GET and GETURLNoEncryption differ only in this flag to requester.get: true here,
                // false there.
                HttpResponse response = requester.get(url, true);
                Message message = handler.obtainMessage();
                message.what = 1;
                message.obj = response;
                handler.sendMessage(message);
            }
        });
    }

    @ReactMethod
    public void GETURLNoEncryption(final String url, final int timeoutSeconds, final Callback callback) {
        // Identical to GET's handler; only the flag passed to requester.get differs.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                Logger.logError(TAG, "callback Test:" + callback);
                if (callback != null) {
                    Logger.logError(TAG, "----------------------------------------------------");
                    HttpResponse response = (HttpResponse) message.obj;
                    WritableNativeMap map = response.toNativeMap();
                    if (response.getHttpStatus() == 200) {
                        String jsonString = response.getContent();
                        Logger.logError(TAG, "response:" + jsonString);
                        if (jsonString != null && jsonString.length() > 0) {
                            map.putString("responseObj", jsonString);
                            Logger.logError(TAG, "end map:" + map);
                        }
                    }
                    callback.invoke(map);
                }
                return true;
            }
        });

        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {

                HttpRequester requester = new HttpRequester(timeoutSeconds);
                HttpResponse response = requester.get(url, false);
                Message message = handler.obtainMessage();
                message.what = 1;
                message.obj = response;
                handler.sendMessage(message);
            }
        });
    }

    @ReactMethod
    public void getNetworkStatus(Callback callback) {
        // With a null callback nothing is computed or sent. Otherwise the map carries a single
        // status key with a NET_STATE value.
        if (callback != null) {
            WritableNativeMap map = new WritableNativeMap();
            map.putInt("status", getNetWork());
            callback.invoke(map);
        }
    }

    /**
     * Maps the active network's type to one of the three NET_STATE codes.
     */
    public int getNetWork() {
        int netState = NET_STATE_NONE;
        ConnectivityManager cm = (ConnectivityManager) mReactContext.getSystemService(mReactContext.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which leaves the state at
        // NET_STATE_NONE.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            int nType = info.getType();
            // Any other type, such as ethernet, reports NET_STATE_NONE.
            if (nType == ConnectivityManager.TYPE_WIFI) {
                netState = NET_STATE_WIFI;
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                netState = NET_STATE_MOBILE;
            }
        }
        return netState;
    }
}
