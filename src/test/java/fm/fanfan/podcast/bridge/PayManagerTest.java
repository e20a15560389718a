/*
 * Checks the payment bridge module's two paths: Alipay, whose queued answer is turned into a state
 * or a signed result, and Google Play billing, which also depends on the Google Play package being
 * installed and on the billing store having connected. Each payment call goes through a helper
 * that makes the bridge call with a new recorder, waits up to five seconds for the callback and
 * flattens its first argument into a map. The billing test runs its steps in order, because
 * installing the package and idling the main looper each change what the next call returns.
 */
package fm.fanfan.podcast.bridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.alipay.sdk.app.PayTask;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import fm.fanfan.podcast.MainActivity;
import fm.fanfan.podcast.MainApplication;
import fm.fanfan.podcast.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

    /** Alipay's answer becomes state 3 (failed, also with no activity), 2 (cancelled), 4 (pending) or the signed result. */
    @Test
    public void aliPayReportsStateOrSignedResult() {
        ActivityController<MainActivity> controller = TestApp.launch();
        GoodsPayManager pay = TestApp.module(GoodsPayManager.class);
        assertEquals("PayManager", pay.getName());

        // Nothing is queued for PayTask yet, so this first call comes back as the failed state 3.
        assertEquals(3.0, aliPay(pay).get("state"));
        PayTask.answerNext("6001", "");
        assertEquals(2.0, aliPay(pay).get("state"));
        PayTask.answerNext("8000", "");
        assertEquals(4.0, aliPay(pay).get("state"));
        // A signed answer keeps the raw result string in verifyData and lifts the sign field to
        // the top of the reply; the sign value here is only base64 text.
        String result = "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\"},\"sign\":\"c2lnbg==\"}";
        PayTask.answerNext("9000", result);
        Map<String, Object> paid = aliPay(pay);
        assertEquals(1.0, paid.get("status"));
        assertEquals("c2lnbg==", paid.get("sign"));
        Map<?, ?> verifyData = (Map<?, ?>) paid.get("verifyData");
        assertEquals("9000", verifyData.get("resultStatus"));
        assertEquals(result, verifyData.get("result"));

        // Destroying the activity leaves the module with no activity to pay from, so the call
        // below fails with state 3 without reaching PayTask.
        controller.pause().stop().destroy();
        TestApp.Recorder noActivity = new TestApp.Recorder();
        pay.aliPay("order", noActivity);
        // No wait is needed here because the reply arrives before aliPay returns.
        assertEquals(3.0, map(noActivity).get("state"));
    }

    /** googlePay, queryGoodsPrice and hasGooglePlay: no Google Play gives -1, a store not yet connected 0; a ready store gives prices and the signed purchase. */
    @Test
    public void googlePayNeedsGooglePlayAndAReadyStore() throws Exception {
        TestApp.launch();
        GoodsPayManager pay = TestApp.module(GoodsPayManager.class);
        DeviceInfoManager device = TestApp.module(DeviceInfoManager.class);
        TestApp.Recorder recorder = new TestApp.Recorder();
        device.hasGooglePlay(recorder);
        assertEquals(false, map(recorder).get("hasGooglePlayApp"));
        // Without the Google Play package installed, googlePay answers at once with status -1 and
        // the same recorder takes the newest reply.
        pay.googlePay(goods("coins_small"), recorder);
        assertEquals(-1.0, map(recorder).get("status"));

        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Installing the Google Play package turns hasGooglePlay to true and lets the billing
        // calls go further.
        shadowOf(MainApplication.getInstance().getPackageManager()).installPackage(gms);
        device.hasGooglePlay(recorder);
        assertEquals(true, map(recorder).get("hasGooglePlayApp"));

        // Opens the store with two products whose prices are in micros: 4990000 / 1,000,000 gives
        // 4.99 USD and 19990000 gives 19.99 EUR, the values checked below.
        BillingClient.openStore(
                new SkuDetails("{\"productId\":\"coins_small\",\"type\":\"inapp\",\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\"}"),
                new SkuDetails("{\"productId\":\"coins_big\",\"type\":\"inapp\",\"price_amount_micros\":19990000,\"price_currency_code\":\"EUR\"}"));
        // The store has not connected before the main looper runs, so the price query answers
        // status 0.
        assertEquals(0.0, queryGoodsPrice(pay, "coins_big", "coins_small").get("status"));
        // Running the queued main-looper work lets the billing client finish connecting.
        TestApp.idle();
        Map<String, Object> prices = queryGoodsPrice(pay, "coins_big", "coins_small");
        assertEquals(1.0, prices.get("status"));
        List<?> list = (List<?>) prices.get("thirdGoodsList");
        assertEquals(2, list.size());
        // The list keeps the order of the codes in the request (big first), not the order the
        // store was opened with.
        assertEquals(item("coins_big", 19.99, "EUR"), list.get(0));
        assertEquals(item("coins_small", 4.99, "USD"), list.get(1));

        // With nothing queued by payNext the purchase stays unfinished and reports status 0.
        assertEquals(0.0, googlePay(pay).get("status"));
        String signData = "{\"orderId\":\"GPA.1\",\"productId\":\"coins_small\",\"purchaseToken\":\"t1\"}";
        // The queued purchase supplies the signed JSON and the signature that verifyData returns
        // untouched.
        BillingClient.payNext(new Purchase(signData, "c2lnbg=="));
        Map<String, Object> bought = googlePay(pay);
        assertEquals(1.0, bought.get("status"));
        Map<?, ?> verifyData = (Map<?, ?>) bought.get("verifyData");
        assertEquals("c2lnbg==", verifyData.get("signature"));
        assertEquals(signData, verifyData.get("signData"));
    }

    private static Map<String, Object> aliPay(GoodsPayManager pay) {
        TestApp.Recorder recorder = new TestApp.Recorder();
        pay.aliPay("app_id=1&biz_content={}", recorder);
        // The callback may arrive on another thread, so the helper polls for up to five seconds
        // before it reads the reply.
        TestApp.waitUntil(() -> recorder.last() != null, 5000);
        return map(recorder);
    }

    private static Map<String, Object> googlePay(GoodsPayManager pay) {
        TestApp.Recorder recorder = new TestApp.Recorder();
        pay.googlePay(goods("coins_small"), recorder);
        TestApp.waitUntil(() -> recorder.last() != null, 5000);
        return map(recorder);
    }

    /** Calls the private @ReactMethod as React Native does, whatever its access. */
    private static Map<String, Object> queryGoodsPrice(GoodsPayManager pay, String... codes) throws Exception {
        WritableNativeArray data = new WritableNativeArray();
        for (String code : codes) {
            data.pushMap(goods(code));
        }
        // Reflection looks the method up by its exact parameter types, so a change to its
        // signature makes this lookup throw.
        Method method = GoodsPayManager.class.getDeclaredMethod("queryGoodsPrice", ReadableArray.class, Callback.class);
        method.setAccessible(true);
        TestApp.Recorder recorder = new TestApp.Recorder();
        method.invoke(pay, data, recorder);
        TestApp.waitUntil(() -> recorder.last() != null, 5000);
        return map(recorder);
    }

    private static WritableNativeMap goods(String code) {
        WritableNativeMap goods = new WritableNativeMap();
        goods.putString("goodsCode", code);
        return goods;
    }

    private static Map<String, Object> item(String code, double price, String currency) {
        Map<String, Object> item = new HashMap<>();
        item.put("goodsCode", code);
        item.put("thirdPrice", price);
        item.put("currencyCode", currency);
        return item;
    }

    private static Map<String, Object> map(TestApp.Recorder recorder) {
        // Replies carry a single map as their first argument; toHashMap turns React numbers into
        // doubles, which is why the asserts compare 3.0 rather than 3.
        return ((ReadableMap) recorder.last()[0]).toHashMap();
    }
}
