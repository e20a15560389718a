/* Stand-in for the Google Play Billing Library's BillingClient (the billing service is not rebuilt): the store is closed, so the connection never becomes ready, and nothing is paid unless a test says so. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The client and, in its static part, the store it talks to. Answers reach the listeners on the main
 * looper, as the service's do.
 */
public class BillingClient {

    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_NOT_OWNED = 8;
    }

    private static boolean storeOpen;
    private static final List<SkuDetails> products = new ArrayList<>();
    private static final Map<String, Purchase> payments = new HashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test hook: the store accepts connections and offers these products. */
    public static void openStore(SkuDetails... offered) {
        storeOpen = true;
        products.clear();
        Collections.addAll(products, offered);
    }

    /** Test hook: the next purchase flow for purchase.getSku() is paid with this purchase. */
    public static void payNext(Purchase purchase) {
        payments.put(purchase.getSku(), purchase);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        post(() -> {
            ready = storeOpen;
            stateListener.onBillingSetupFinished(ready ? BillingResponse.OK : BillingResponse.BILLING_UNAVAILABLE);
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        post(() -> {
            if (!ready) {
                responseListener.onSkuDetailsResponse(BillingResponse.SERVICE_DISCONNECTED, null);
                return;
            }
            List<SkuDetails> found = new ArrayList<>();
            for (SkuDetails product : products) {
                if (params.getSkusList().contains(product.getSku()) && product.getType().equals(params.getSkuType())) {
                    found.add(product);
                }
            }
            responseListener.onSkuDetailsResponse(BillingResponse.OK, found);
        });
    }

    /** Starts the purchase flow; its outcome reaches the client's PurchasesUpdatedListener. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Unlike the library, whose return value says only whether the purchase screen was
        // launched, this stub shows no screen and returns the final outcome, posting the same code
        // to the listener; a sku without a payNext purchase gives USER_CANCELED.
        boolean offered = ready && offered(params.getSku(), params.getSkuType()) != null;
        final Purchase paid = offered ? payments.remove(params.getSku()) : null;
        final int code = !ready ? BillingResponse.SERVICE_DISCONNECTED : !offered ? BillingResponse.ITEM_UNAVAILABLE
                : paid == null ? BillingResponse.USER_CANCELED : BillingResponse.OK;
        if (paid != null) {
            owned.put(paid.getPurchaseToken(), paid);
        }
        post(() -> listener.onPurchasesUpdated(code, paid == null ? null : Collections.singletonList(paid)));
        return code;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener responseListener) {
        post(() -> {
            int code = !ready ? BillingResponse.SERVICE_DISCONNECTED
                    : owned.remove(purchaseToken) != null ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
            responseListener.onConsumeResponse(code, purchaseToken);
        });
    }

    /**
     * Unlike the library, which lists owned purchases of the given type from its cache, this stub
     * keeps an owned purchase only while its sku is among the products openStore offered with that
     * type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : owned.values()) {
            if (offered(purchase.getSku(), skuType) != null) {
                list.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, list);
    }

    private static SkuDetails offered(String sku, String skuType) {
        for (SkuDetails product : products) {
            if (product.getSku().equals(sku) && product.getType().equals(skuType)) {
                return product;
            }
        }
        return null;
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
