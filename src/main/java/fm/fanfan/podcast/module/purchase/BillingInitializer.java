/*
 * Sets up a Play Billing client whose purchase listener only logs the response code and purchase
 * list. It then starts the client's connection with a state listener that ignores both setup
 * results and disconnects.
 */
package fm.fanfan.podcast.module.purchase;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import fm.fanfan.podcast.common.util.Logger;

public class BillingInitializer {
    private static final String TAG = BillingInitializer.class.getSimpleName();
    private BillingClient billingClient;
    PurchasesUpdatedListener purchaseListener;

    private void initBilling(Context context) {
        // Must run before the builder, which reads purchaseListener when setListener is called.
        createPurchaseListener();
        billingClient = BillingClient.newBuilder(context).setListener(purchaseListener).build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {

            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    private void createPurchaseListener() {
        // Logs only; purchases are neither consumed nor passed on.
        purchaseListener = (responseCode, purchases) -> {
            Logger.logError(TAG, "responseCode:" + responseCode + ",purchases:" + purchases);
        };
    }

}
