/* Stand-in for the Google Play Billing Library (not rebuilt; the store answers unpaid): BillingClientStateListener. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
