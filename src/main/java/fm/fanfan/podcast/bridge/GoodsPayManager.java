/*
 * Handles in-app payment for JavaScript through Alipay and Google Play billing, and looks up
 * Google Play prices. Each entry point builds a one-off listener that turns the library's outcome
 * into a result map and invokes the JavaScript callback. The Google flows first set the SKU list
 * statically on GoogleBillingUtil, then attach their listener to its singleton, initialize it with
 * the application context and keep the returned instance in googleBillingUtil. That field is
 * shared by googlePay and queryGoodsPrice, so it holds whatever the latest call returned.
 * JavaScript reaches the module as "PayManager", the value getName returns, while the annotation
 * carries a different name.
 */
package fm.fanfan.podcast.bridge;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;

import fm.fanfan.podcast.common.util.Logger;
import fm.fanfan.podcast.module.purchase.AliPayResult;
import fm.fanfan.podcast.module.purchase.AliPayUtil;
import fm.fanfan.podcast.module.purchase.GoogleBillingUtil;

import java.util.List;
import java.util.Map;

@ReactModule(name = "GoodsPayManager")
public class GoodsPayManager extends ReactContextBaseJavaModule {
    static final String TAG = GoodsPayManager.class.getSimpleName();

    public GoodsPayManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "PayManager";
    }

    /**
     *  支付宝支付
     * @param orderStr aliPayUtil str
     * @param callback {"status":"boolean", "verifyData":{"index1":"value1", "index2":"value2"}}
     */
    @ReactMethod
    public void aliPay(String orderStr, final Callback callback) {
        // Alipay needs a foreground activity, and without one the call reports state 3 at once.
        Activity currentActivity = getCurrentActivity();
        if(null==currentActivity) {
            if(null != callback) {
                WritableNativeMap resultMap = new WritableNativeMap();
                resultMap.putInt("state", 3);
                callback.invoke(resultMap);
            }
            return;
        }
        // The callback codes used are state 2 for cancel, 3 for error or no activity, 4 for
        // pending, and status 1 for success, so JavaScript has to read both the "state" and
        // "status" keys.
        AliPayUtil payUtil = new AliPayUtil(currentActivity, orderStr, new AliPayUtil.AliPayCallback() {
            @Override
            public void onCancel() {
                if(null != callback) {
                    WritableNativeMap resultMap = new WritableNativeMap();
                    resultMap.putInt("state", 2);
                    callback.invoke(resultMap);
                }
            }

            @Override
            public void onSuccess(AliPayResult result) {
                Logger.logError(TAG, "onSuccess result:" + result);
                // When the result is null or its sign is empty, the callback is never invoked at
                // all.
                if(null != result && !TextUtils.isEmpty(result.getSign())) {
                    if(null != callback) {
                        Map<String, String> map = result.getResultMap();
                        WritableMap verifyData = new WritableNativeMap();
                        if(null != map) {
                            // Every entry of the result map is copied as a string into verifyData,
                            // which stays empty when the map is null.
                            for(String key : map.keySet()) {
                                verifyData.putString(key, map.get(key));
                            }
                        }
                        WritableMap resultMap = new WritableNativeMap();
                        resultMap.putString("sign", result.getSign());
                        resultMap.putMap("verifyData", verifyData);
                        resultMap.putInt("status", 1);
                        callback.invoke(resultMap);
                    }
                }
            }

            @Override
            public void onError(int errCode, String msg) {
                if(null != callback) {
                    WritableNativeMap resultMap = new WritableNativeMap();
                    resultMap.putInt("state", 3);
                    callback.invoke(resultMap);
                }
            }

            @Override
            public void onPending() {
                if(null != callback) {
                    WritableNativeMap resultMap = new WritableNativeMap();
                    resultMap.putInt("state", 4);
                    callback.invoke(resultMap);
                }
            }
        });
        // The outcome arrives only through the listener above, not as a return value.
        payUtil.pay();
    }

    /**
     * google pay
     * @param json json
     * @param callback {"status":"int", "msg":"String"}
     */
    @ReactMethod
    public void googlePay(ReadableMap json, final Callback callback) {
        if(null != json) {
            // Without a goodsCode key, or with a null map, nothing happens and the callback is
            // never invoked.
            if (json.hasKey("goodsCode")) {
                final String goodsCode = json.getString("goodsCode");

                // The SKU list is set before the singleton is initialized, so the billing helper
                // knows this single product when setup runs.
                GoogleBillingUtil.setSkus(new String[]{goodsCode}, null);
                googleBillingUtil = GoogleBillingUtil.getInstance().setPurchaseCallback(new PurchaseListener() {
                    @Override
                    public void onPurchasesUpdated(List<Purchase> list) {
                        super.onPurchasesUpdated(list);
                        Logger.logError(TAG, "onPurchaseSuccess");
                        boolean isHaveVerifyData = false;
                        WritableMap verifyData = new WritableNativeMap();
                        // Only the first purchase is used; its signature and original JSON become
                        // verifyData, and an empty or null list reports status 0 with an empty
                        // verifyData.
                        if (list != null && list.size() > 0) {
                            Purchase purchase = list.get(0);
                            String signType = purchase.getSignature();
                            verifyData.putString("signature", signType);
                            String signData = purchase.getOriginalJson();
                            verifyData.putString("signData", signData);
                            isHaveVerifyData = true;
                        }
                        if (null != callback) {
                            WritableMap resultMap = new WritableNativeMap();
                            resultMap.putInt("status", isHaveVerifyData ? 1 : 0);
                            resultMap.putMap("verifyData", verifyData);
                            callback.invoke(resultMap);
                        }
                    }

                    // All three overrides call the no-op base methods first, then answer with
                    // status 0.
                    @Override
                    public void onPurchaseUnavailable() {
                        super.onPurchaseUnavailable();
                        Logger.logError(TAG, "onPurchaseError");
                        if (null != callback) {
                            WritableMap resultMap = new WritableNativeMap();
                            resultMap.putInt("status", 0);
                            resultMap.putString("msg", "err");
                            callback.invoke(resultMap);
                        }
                    }

                    @Override
                    public void onPurchaseError(int err) {
                        super.onPurchaseError(err);
                        Logger.logError(TAG, "onPurchaseFail");
                        if (null != callback) {
                            WritableMap resultMap = new WritableNativeMap();
                            resultMap.putInt("status", 0);
                            // The numeric billing error code goes to JavaScript as a string, such
                            // as "7".
                            resultMap.putString("msg", "" + err);
                            callback.invoke(resultMap);
                        }
                    }
                }).init(getReactApplicationContext());

                Logger.logError(TAG, "goodsCode:" + goodsCode);
                // The listener is attached and initialized before this check, so it is registered
                // even when Play services are missing and the call ends with status -1.
                boolean hasGook = GoogleBillingUtil.isPlayServicesAvailable(getReactApplicationContext());
                if(hasGook) {
                    googleBillingUtil.purchaseInApp(getCurrentActivity(), goodsCode);
                } else {
                    if(null != callback) {
                        WritableMap resultMap = new WritableNativeMap();
                        resultMap.putInt("status", -1);
                        resultMap.putString("msg", "err");
                        callback.invoke(resultMap);
                    }
                }
            }
        }
    }

    /**
     * Set by googlePay and queryGoodsPrice to the instance their listener chain returns, and read
     * right after in the same method.
     */
    private GoogleBillingUtil googleBillingUtil = null;

    @ReactMethod
    private void queryGoodsPrice(ReadableArray data, final Callback callback) {
        if(null != data) {
            // Each array entry must be a map with a "goodsCode" key, and the codes keep the order
            // JavaScript sent.
            final String[] goodsCodes = new String[data.size()];
            for(int i = 0; i < data.size(); i ++) {
                ReadableMap json = data.getMap(i);
                String goodsCode = json.getString("goodsCode");
                goodsCodes[i] = goodsCode;
            }
            // All requested codes are registered as SKUs before the query listener is attached.
            GoogleBillingUtil.setSkus(goodsCodes, null);
            googleBillingUtil = GoogleBillingUtil.getInstance().setQueryCallback(new QueryListener() {
                // 只回调一次结果
                private boolean resultSent = false;
                @Override
                public void onSkuDetails(String type, List<SkuDetails> details) {
                    Logger.logError(TAG, "获取商品成功：" + details);
                    WritableArray dataArray = new WritableNativeArray();
                    // The outer loop runs over the requested codes, so results follow the request
                    // order, and a code with no matching detail is left out.
                    for(int i = 0; i < goodsCodes.length; i ++) {
                        for(SkuDetails d : details) {
                            // Codes are matched without regard to case, and the break stops at the
                            // first match, so each code yields at most one entry.
                            if(!d.getSku().equalsIgnoreCase(goodsCodes[i])) {
                                continue;
                            }
                            WritableMap jsonItem = new WritableNativeMap();
                            jsonItem.putString("goodsCode", goodsCodes[i]);
                            // Google reports prices in micro-units, so 4990000 becomes 4.99.
                            double price = d.getPriceAmountMicros() / 1000000.0;
                            Logger.logError(TAG, "计算后的商品总价格" + price);
                            String currencyCode = d.getPriceCurrencyCode();
                            Logger.logError(TAG,"currencyCode = "+currencyCode);
                            jsonItem.putDouble("thirdPrice", price);
                            jsonItem.putString("currencyCode",currencyCode);
                            dataArray.pushMap(jsonItem);
                            break;
                        }

                    }

                    // The resultSent flag is shared by the three handlers of this listener, so
                    // whichever fires first answers and the rest are ignored.
                    if(null != callback && !resultSent) {
                        WritableMap resultMap = new WritableNativeMap();
                        resultMap.putInt("status", 1);
                        resultMap.putArray("thirdGoodsList", dataArray);
                        callback.invoke(resultMap);
                        resultSent = true;
                    }
                }

                @Override
                public void onQueryUnavailable() {
                    super.onQueryUnavailable();
                    if(null != callback && !resultSent) {
                        WritableMap resultMap = new WritableNativeMap();
                        resultMap.putInt("status", 0);
                        callback.invoke(resultMap);
                        resultSent = true;
                    }
                }

                @Override
                public void onQueryError(int err) {
                    super.onQueryError(err);
                    if(null != callback && !resultSent) {
                        WritableMap resultMap = new WritableNativeMap();
                        resultMap.putInt("status", 0);
                        callback.invoke(resultMap);
                        resultSent = true;
                    }
                }
            }).init(getReactApplicationContext());
            // When the client is not connected yet, status 0 is returned right away and no query
            // is sent; this path does not set resultSent.
            boolean isConnected = googleBillingUtil.isConnected();
            if(isConnected) {
                googleBillingUtil.queryInApp();
            } else {
                if(null != callback) {
                    WritableMap resultMap = new WritableNativeMap();
                    resultMap.putInt("status", 0);
                    callback.invoke(resultMap);
                }
            }
        }
    }

    /**
     * Default listener instances built from the no-op classes below.
     */
    private PurchaseListener mOnPurchaseFinishedListener = new PurchaseListener();
    private QueryListener mOnQueryFinishedListener = new QueryListener();
    private SetupListener mOnStartSetupFinishedListener = new SetupListener();
    private ConsumeListener mOnConsumeResponseListener = new ConsumeListener();

    /**
     * Every method here has an empty body, so the anonymous subclass in googlePay overrides only
     * what it needs, and its super calls do nothing.
     */
    class PurchaseListener implements GoogleBillingUtil.PurchaseResponseListener {

        @Override
        public void onPurchasesUpdated(List<Purchase> minPurchases) {
        }

        @Override
        public void onPurchaseUnavailable() {
        }

        @Override
        public void onPurchaseError(int code) {
        }
    }

    /**
     * An empty adapter in the same way; queryGoodsPrice subclasses it for its price lookup.
     */
    class QueryListener implements GoogleBillingUtil.QueryResponseListener {

        @Override
        public void onSkuDetails(String type, List<SkuDetails> details) {
        }

        @Override
        public void onQueryError(int code) {
        }

        @Override
        public void onQueryUnavailable() {
        }
    }

    /**
     * Setup callbacks whose bodies are all empty.
     */
    private class SetupListener implements GoogleBillingUtil.SetupResponseListener {

        @Override
        public void onConnected() {
        }

        @Override
        public void onSetupFailed(int code) {
        }

        @Override
        public void onDisconnected() {
        }
    }

    /**
     * Consume callbacks whose bodies are both empty.
     */
    private class ConsumeListener implements GoogleBillingUtil.ConsumeResultListener {

        @Override
        public void onConsumeSuccess(String msg) {
        }

        @Override
        public void onConsumeFailed(int code) {
        }
    }
}
