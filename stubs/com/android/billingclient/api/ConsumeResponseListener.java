/* Stand-in for the Google Play Billing Library (not rebuilt; the store answers unpaid): ConsumeResponseListener. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
