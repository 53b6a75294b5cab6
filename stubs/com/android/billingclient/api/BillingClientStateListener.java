/* Stand-in for the Play billing library: the store has no purchase (unpaid), and a purchase flow ends cancelled. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
