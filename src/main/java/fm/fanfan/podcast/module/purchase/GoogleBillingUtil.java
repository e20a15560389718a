/*
 * Wraps Play Billing for the whole process: the client, its builder, the SKU lists and four
 * callbacks are static fields, and the single INSTANCE exposes methods over them. A caller sets
 * SKUs with setSkus, takes the instance with getInstance (which clears every callback), registers
 * callbacks, and then calls init. Queries, purchases and purchase lookups go through
 * ensureConnected, which starts a reconnect and returns false when the client isn't ready, so an
 * attempt made while disconnected only triggers the reconnect and is not retried. Billing results
 * come back through three inner handler classes that turn response codes into the callbacks,
 * consuming in-app purchases when autoConsume is set.
 */
package fm.fanfan.podcast.module.purchase;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import fm.fanfan.podcast.common.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GoogleBillingUtil {
    private static final String TAG = "GoogleBillingUtil";
    private static final boolean DEBUG = false;
    /**
     * Static, so every getInstance caller shares one client; disconnect() nulls it and the next
     * init builds a new one.
     */
    private static BillingClient billingClient;
    private static BillingClient.Builder billingBuilder;
    /**
     * Callbacks live in static fields and are global; reset() sets all four to null.
     */
    private static PurchaseResponseListener purchaseCallback;
    private static SetupResponseListener connectionCallback;
    private static QueryResponseListener queryCallback;
    private static ConsumeResultListener consumeCallback;

    /**
     * These start as empty arrays and setSkus never stores null, so lookups and queries can
     * iterate them at any time.
     */
    private static String[] inappSkus = new String[0];
    private static String[] subsSkus = new String[0];

    private static final GoogleBillingUtil INSTANCE = new GoogleBillingUtil();

    // 设置是否自动消费，目前只支持InApp类型的消费
    private boolean autoConsume = true;

    // SKU类型
    public static final String TYPE_INAPP = "inapp";
    public static final String TYPE_SUBS = "subs";

    private GoogleBillingUtil() {
    }

    /**
     * 设置商品的skuId
     *
     * @param inappSkus 应用内商品
     * @param subsSkus  订阅商品
     */
    public static void setSkus(@Nullable String[] inappSkus, @Nullable String[] subsSkus) {
        // A null argument keeps the previous list, so setSkus(null, subs) replaces only the
        // subscription SKUs.
        if (null != inappSkus) {
            GoogleBillingUtil.inappSkus = inappSkus;
        }
        if (null != subsSkus) {
            GoogleBillingUtil.subsSkus = subsSkus;
        }
    }

    public static GoogleBillingUtil getInstance() {
        // Every call runs reset(), so callbacks registered earlier are dropped; register them
        // after taking the instance.
        reset();
        return INSTANCE;
    }

    /**
     * 初始化BillingClient
     *
     * @param context applicationContext
     * @return this
     */
    public GoogleBillingUtil init(Context context) {

        if (billingClient == null) {
            synchronized (INSTANCE) {
                if (billingClient == null) {
                    // Without Play Services no client is built and onDisconnected fires;
                    // billingClient stays null, so later calls report unavailable or return null.
                    if (isPlayServicesAvailable(context)) {
                        billingBuilder = BillingClient.newBuilder(context);
                        billingClient = billingBuilder
                                .setListener(INSTANCE.new PurchaseUpdateHandler())
                                .build();
                    } else {
                        if (null != connectionCallback) {
                            connectionCallback.onDisconnected();
                        }
                    }
                } else {
                    // An existing client is kept; only the stored builder gets a fresh
                    // PurchaseUpdateHandler.
                    billingBuilder.setListener(INSTANCE.new PurchaseUpdateHandler());
                }
            }
        } else {
            billingBuilder.setListener(INSTANCE.new PurchaseUpdateHandler());
        }

        // Both outcomes return INSTANCE; the call is there for its side effect of starting a
        // connection when the client isn't ready.
        synchronized (INSTANCE) {
            if (INSTANCE.ensureConnected()) {
                return INSTANCE;
            }
        }
        return INSTANCE;
    }

    /**
     * True only for an existing, ready client. Otherwise it returns false at once: a null client
     * is just logged, and a client that isn't ready starts connecting, with the outcome reported
     * later through connectionCallback.
     */
    public boolean ensureConnected() {
        boolean connected = false;
        // 重连
        if (null == billingClient) {
            logError("初始化失败:mBillingClient==null");
        } else if (!billingClient.isReady()) {
            //通过isReady()识别连接是否断开了
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(int billingResponseCode) {
                    // BillingResponse.OK ends in onConnected; any other code goes to onSetupFailed
                    // with that code.
                    if (billingResponseCode == BillingClient.BillingResponse.OK) {
                        // 当该方法的参数为 0 时，表示初始化成功
                        if (null != connectionCallback) {
                            connectionCallback.onConnected();
                        }
                    } else {
                        logError("初始化失败:onSetupFail:code=" + billingResponseCode);
                        if (null != connectionCallback) {
                            connectionCallback.onSetupFailed(billingResponseCode);
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    if (null != connectionCallback) {
                        connectionCallback.onDisconnected();
                    }
                    logError("初始化失败:onBillingServiceDisconnected");
                }
            });
        } else {
            //已连接
            connected = true;
        }

        return connected;
    }


    /**
     * query inapp product detailList info.
     */
    public void queryInApp() {
        querySkuDetails(TYPE_INAPP);
    }

    /**
     * query subscribe product detailList info.
     */
    public void querySubs() {
        querySkuDetails(TYPE_SUBS);
    }


    /**
     * Query a SKU's price and other details, just like in Google Play Store.
     *
     * @param skuType inapp 或 subs
     */
    private void querySkuDetails(final String skuType) {

        // Runs the query only if already connected; otherwise nothing is queued, and the caller
        // can query again after onConnected.
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                if (null == billingClient) {
                    if (null != queryCallback) {
                        queryCallback.onQueryUnavailable();
                    }
                    return;
                }

                List<String> skuList = new ArrayList<String>();
                // Any type other than the two constants sends an empty SKU list.
                if (skuType.equals(TYPE_INAPP)) {
                    Collections.addAll(skuList, inappSkus);
                } else if (skuType.equals(TYPE_SUBS)) {
                    Collections.addAll(skuList, subsSkus);
                }
                SkuDetailsParams.Builder builde = SkuDetailsParams.newBuilder();

                builde.setSkusList(skuList).setType(skuType);
                // The answer reaches SkuDetailsResponseHandler, tagged with the requested type so
                // that onSkuDetails can tell the lists apart.
                billingClient.querySkuDetailsAsync(builde.build(), new SkuDetailsResponseHandler(skuType));
            }
        });
    }

    /**
     * 购买inapp类型商品
     *
     * @param activity activity
     * @param skuId    sku的id
     */
    public void purchaseInApp(Activity activity, String skuId) {
        launchPurchase(activity, skuId, TYPE_INAPP);

    }

    /**
     * 购买subs类型商品
     *
     * @param activity activity
     * @param skuId    sku的id
     */
    public void purchaseSubs(Activity activity, String skuId) {
        launchPurchase(activity, skuId, TYPE_SUBS);
    }

    private void launchPurchase(Activity activity, String skuId, String skuType) {
        // A null client and a client that isn't ready both give onPurchaseUnavailable, the latter
        // after starting a reconnect; when connected, the outcome of the flow arrives in
        // PurchaseUpdateHandler.
        if (null == billingClient) {
            if (null != purchaseCallback) {
                purchaseCallback.onPurchaseUnavailable();
            }
            return;
        }

        if (ensureConnected()) {
            BillingFlowParams.Builder params = BillingFlowParams.newBuilder().setSku(skuId).setType(skuType);
            billingClient.launchBillingFlow(activity, params.build());
        } else {
            if (null != purchaseCallback) {
                purchaseCallback.onPurchaseUnavailable();
            }
        }
    }

    /**
     * 消耗商品
     *
     * @param purchaseToken 购买结果里的待消费的token
     */
    public void consume(String purchaseToken) {
        // With no client it returns without any consume callback.
        if (null == billingClient) {
            return;
        }

        // The handler captures consumeCallback now, so a later setConsumeCallback or reset does
        // not change where this result goes.
        billingClient.consumeAsync(purchaseToken, new ConsumeResponseHandler(consumeCallback));
    }

    /**
     * 查询所有已购买的商品记录(inapp)
     *
     * @return 所有已购买的商品记录
     */
    public List<Purchase> getInAppPurchases() {

        return queryPurchases(TYPE_INAPP);
    }

    /**
     * 查询所有已订阅的商品记录(subs)
     *
     * @return 所有已订阅的商品记录
     */
    public List<Purchase> getSubsPurchases() {
        return queryPurchases(TYPE_SUBS);
    }

    private List<Purchase> queryPurchases(final String skuType) {

        List<Purchase> purchases = null;
        // Returns null when there is no client, when the client isn't ready (after starting a
        // reconnect), or when the response isn't OK; otherwise it returns the list from Play.
        if (null == billingClient) {
            return null;
        }

        if (!billingClient.isReady()) {
            ensureConnected();
            return null;
        }

        // 类型的参数可以是  inapp 也可以是 subs，会分别返回不同的已经购买的订单列表
        Purchase.PurchasesResult result = billingClient.queryPurchases(skuType);

        if (null != result && result.getResponseCode() == BillingClient.BillingResponse.OK) {
            purchases = result.getPurchasesList();
            // 目前只支持一次性的InApp商品的自动消费
            if (autoConsume && purchases != null) {
                // In-app purchases are passed to consume and still returned in the list;
                // subscription purchases are never consumed here.
                for (Purchase purchase : purchases) {
                    if (skuType.equals(TYPE_INAPP)) {
                        consume(purchase.getPurchaseToken());
                    }
                }
            }
        }
        return purchases;
    }

    /**
     * 获取已购订阅的商品个数
     *
     * @return 订阅商品个数
     */
    public int getSubsCount() {
        List<Purchase> subList = getSubsPurchases();
        // -1 means no list came back (no client, client not ready, or a non-OK or null result), as
        // distinct from 0 for an empty list.
        return subList != null ? subList.size() : -1;
    }

    /**
     * return the index of the sku in the subs sku list
     *
     * @param skuId sku id
     * @return sku index in array
     */
    public int indexOfSubs(String skuId) {
        return indexOf(skuId, TYPE_SUBS);
    }

    public int indexOfInApp(String skuId) {
        return indexOf(skuId, TYPE_INAPP);
    }

    private int indexOf(String skuId, String skuType) {
        // A linear search that gives the first matching position, or -1 when the id is absent or
        // the type is unknown; e.g. with inappSkus {"a", "b"}, indexOf("b", TYPE_INAPP) returns 1.
        if (skuType.equals(TYPE_INAPP)) {
            int i = 0;
            for (String sku : inappSkus) {
                if (sku.equals(skuId)) {
                    return i;
                }
                i++;
            }
        } else if (skuType.equals(TYPE_SUBS)) {
            int i = 0;
            for (String sku : subsSkus) {
                if (sku.equals(skuId)) {
                    return i;
                }
                i++;
            }
        }
        return -1;
    }

    /**
     * 已连接时立即执行，否则开始连接供应商
     *
     * @param executeOnSuccess - 已连接时执行的 Runnable
     */
    private void runWhenReady(Runnable executeOnSuccess) {
        if (ensureConnected()) {
            executeOnSuccess.run();
        }
    }

    /**
     * 获取订阅SKU
     *
     * @return （可空）返回（index非法时返回null）
     */
    public String getSubsSku(int index) {
        // Out-of-range indexes, including the -1 from indexOfSubs, give null.
        if (index >= 0 && index < subsSkus.length) {
            return subsSkus[index];
        }
        return null;
    }

    /**
     * 获取应用内购类型SKU
     *
     * @return （可空）返回（index非法时返回null）
     */
    public String getInAppSku(int index) {
        if (index >= 0 && index < inappSkus.length) {
            return inappSkus[index];
        }
        return null;
    }

    /**
     * @param sku sku id
     * @return inapp, subs, null
     */
    public String getSkuType(String sku) {
        // In-app is checked first, so an id in both lists counts as in-app; an id in neither gives
        // null, which PurchaseUpdateHandler treats as not to be consumed.
        return Arrays.asList(inappSkus).contains(sku) ? GoogleBillingUtil.TYPE_INAPP
                : Arrays.asList(subsSkus).contains(sku) ? GoogleBillingUtil.TYPE_SUBS
                : null;
    }

    public static boolean isPlayServicesAvailable(Context context) {

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        // Only ConnectionResult.SUCCESS counts as available; any other status makes init skip
        // building the client.
        return (googleApiAvailability != null) && googleApiAvailability.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    //<editor-fold desc="=======> 属性 <=======">

    public GoogleBillingUtil setQueryCallback(QueryResponseListener callback) {
        // Setters write the static fields, so they affect every holder of the instance, and they
        // return INSTANCE for chaining.
        GoogleBillingUtil.queryCallback = callback;
        return INSTANCE;
    }

    public GoogleBillingUtil setPurchaseCallback(PurchaseResponseListener callback) {
        GoogleBillingUtil.purchaseCallback = callback;
        return INSTANCE;
    }

    public SetupResponseListener getConnectionCallback() {
        return connectionCallback;
    }

    public GoogleBillingUtil setConnectionCallback(SetupResponseListener callback) {
        GoogleBillingUtil.connectionCallback = callback;
        return INSTANCE;
    }

    public static ConsumeResultListener getConsumeCallback() {
        return consumeCallback;
    }

    public GoogleBillingUtil setConsumeCallback(ConsumeResultListener callback) {
        GoogleBillingUtil.consumeCallback = callback;
        return INSTANCE;
    }

    public boolean isConnected() {
        // Like ensureConnected but without starting a reconnect.
        return null != billingClient && billingClient.isReady();
    }

    public boolean isAutoConsume() {
        return autoConsume;
    }

    public void setAutoConsume(boolean autoConsume) {
        this.autoConsume = autoConsume;
    }
    //</editor-fold>

    //<editor-fold desc="=======> 供应商监控 <=======">

    /**
     * 充值成功或失败通知接口
     */
    public interface PurchaseResponseListener {
        // 充值成功 ；ps:自动消耗掉已经购买的商品  (if autoConsume is true)
        void onPurchasesUpdated(List<Purchase> purchases);

        // 充值失败
        void onPurchaseError(int responseCode);

        // 不支持充值项
        void onPurchaseUnavailable();
    }

    /**
     * 商品信息回调通知接口
     */
    public interface QueryResponseListener {
        // 成功返回商品信息
        void onSkuDetails(String skuType, List<SkuDetails> skuDetails);

        // 查询商品信息是出错了
        void onQueryError(int responseCode);

        // 供应商不可用
        void onQueryUnavailable();
    }

    /**
     * 商品消费回调通知接口
     */
    public interface ConsumeResultListener {

        // 消费成功
        void onConsumeSuccess(String purchaseToken);

        // 消费失败
        void onConsumeFailed(int responseCode);
    }


    /**
     * 供应商连接监听
     */
    public interface SetupResponseListener {
        void onConnected();

        void onSetupFailed(int responseCode);

        void onDisconnected();
    }
    //</editor-fold>

    /**
     * 重置，清除所有callback
     */
    public static void reset() {
        // Clears callbacks only; the client and its connection stay, and results already in flight
        // find null callbacks, except consumes, whose handler kept its own.
        purchaseCallback = null;
        queryCallback = null;
        connectionCallback = null;
        consumeCallback = null;
        // The builder's listener is cleared too; init sets a fresh one on its next call.
        if (null != billingBuilder) {
            billingBuilder.setListener(null);
        }
    }

    /**
     * 结束连接。注意：当不使用 BillingClient 时调用
     */
    public static void disconnect() {
        // Only a ready client is ended and dropped; one that exists but isn't ready is kept, so
        // init will not rebuild it.
        if (null != billingClient && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    //<editor-fold desc="=======> 私有实现类 <=======">

    private class ConsumeResponseHandler implements ConsumeResponseListener {

        private ConsumeResultListener callback;

        public ConsumeResponseHandler(ConsumeResultListener callback) {
            this.callback = callback;
        }

        @Override
        public void onConsumeResponse(int responseCode, String purchaseToken) {
            // OK reports the token and any other code reports that code; a null captured callback
            // discards the result.
            if (responseCode == BillingClient.BillingResponse.OK) {
                if (null != callback) {
                    callback.onConsumeSuccess(purchaseToken);
                }
            } else {
                if (null != callback) {
                    callback.onConsumeFailed(responseCode);
                }
            }
        }
    }

    /**
     * 商品信息查询监听事件
     */
    private class SkuDetailsResponseHandler implements SkuDetailsResponseListener {
        private String skuType;

        public SkuDetailsResponseHandler(String skuType) {
            this.skuType = skuType;
        }

        @Override
        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetails) {

            if (null != queryCallback) {
                // An OK response with a null list is reported through onQueryError with code OK.
                if (responseCode == BillingClient.BillingResponse.OK && skuDetails != null) {
                    queryCallback.onSkuDetails(skuType, skuDetails);
                } else {
                    queryCallback.onQueryError(responseCode);
                }
            }
        }
    }

    /**
     * 充值信息监听
     */
    private class PurchaseUpdateHandler implements PurchasesUpdatedListener {
        @Override
        public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
            // With no purchaseCallback nothing runs here, including auto-consume.
            if (null != purchaseCallback) {
                if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
                    // On OK with a list, consume is requested for in-app SKUs before the callback
                    // sees the purchases; subscriptions and SKUs in neither list are reported
                    // without being consumed.
                    if (autoConsume) {
                        for (Purchase purchase : purchases) {
                            String skuId = purchase.getSku();
                            if (skuId != null) {
                                String skuType = getSkuType(skuId);
                                if (skuType != null && skuType.equals(TYPE_INAPP)) {
                                    consume(purchase.getPurchaseToken());
                                }
                            }
                        }
                    }
                    purchaseCallback.onPurchasesUpdated(purchases);
                } else {
                    purchaseCallback.onPurchaseError(responseCode);
                }
            }
        }
    }
    //</editor-fold>

    private static void logError(String string) {
        Logger.logError(TAG, string);
    }
}
