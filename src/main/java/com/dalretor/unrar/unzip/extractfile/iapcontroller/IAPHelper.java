/*
 * Wraps a Play Billing client for the premium subscription. The constructor builds the client with
 * pending purchases enabled and connects immediately. A successful setup queries owned
 * subscriptions and the given SKU details, and the results go to IAPHelperListener. Purchase
 * updates for the one-year subscription are acknowledged, and onPurchaseCompleted fires only once
 * acknowledgement succeeds. A SERVICE_DISCONNECTED purchase result triggers a reconnect.
 */
package com.dalretor.unrar.unzip.extractfile.iapcontroller;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.HashMap;
import java.util.List;

public class IAPHelper {

    private final String TAG = IAPHelper.class.getName();
    private final Context context;
    private final IAPHelperListener mIAPHelperListener;
    private BillingClient mBillingClient;
    private final List<String> skuList;


    public IAPHelper(Context context, IAPHelperListener mIAPHelperListener, List<String> skuList) {
        this.context = context;
        this.mIAPHelperListener = mIAPHelperListener;
        this.skuList = skuList;
        // Every purchase result from launchBillingFlow arrives at the listener built by
        // getPurchaseUpdatedListener.
        mBillingClient = BillingClient.newBuilder(context).enablePendingPurchases()
                .setListener(getPurchaseUpdatedListener()).build();

        // A newly built client starts disconnected, so this normally begins the connection right
        // away.
        if (!mBillingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");

            startConnection();
        }

    }

    private PurchasesUpdatedListener getPurchaseUpdatedListener() {
        return (billingResult, purchases) -> {

            int responseCode = billingResult.getResponseCode();

            // An OK code with a null list is treated like any other unhandled case: nothing
            // happens.
            if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {

                for (Purchase purchase : purchases) {

                    // Only the one-year subscription is acknowledged; other SKUs in the same
                    // result are ignored.
                    if (purchase.getSku().equals(IAPConstants.SUBSCRIPTION_PREMIUM_ONE_YEAR)) {
                        acknowledgePurchase(purchase);
                    }

                }


            } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {

                Log.d(TAG, "user cancelled");

            } else if (responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {

                Log.d(TAG, "service disconnected");
                // Reconnects the client, but the purchase carried by this result is not retried.
                startConnection();

            }


        };


    }

    private void startConnection() {


        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {

                int responseCode = billingResult.getResponseCode();

                Log.d(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode());

                // Queries run only after a successful setup; any other code loads nothing and
                // tells no listener.
                if (responseCode == BillingClient.BillingResponseCode.OK) {

                    getPurchasedItems();
                    getSKUDetails(skuList);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

                // No reconnect here; only a SERVICE_DISCONNECTED purchase result triggers one.
                Log.d(TAG, "onBillingServiceDisconnected: ");
            }
        });

    }

    public void acknowledgePurchase(Purchase purchase) {
        // Purchases in any state other than PURCHASED are neither acknowledged nor reported.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    // This log line runs for every result; only an OK code reaches the listener.
                    Log.d(TAG, "Purchase Acknowledged");


                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (mIAPHelperListener != null) {
                            mIAPHelperListener.onPurchaseCompleted(purchase);
                        }

                    }
                }
            });

        }


    }

    /**
     * Only a ready client is closed and nulled. A closed helper can't be reused, because the other
     * methods dereference mBillingClient.
     */
    public void endConnection() {
        if (mBillingClient != null) {
            if (mBillingClient.isReady()) {
                mBillingClient.endConnection();
                mBillingClient = null;
            }
        }


    }



    public void getPurchasedItems() {

        // queryPurchases is a synchronous call, and its list is passed to the listener as
        // returned.
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);

        if (mIAPHelperListener != null) {
            mIAPHelperListener.onPurchaseHistoryResponse(purchasesResult.getPurchasesList());
        }


    }

    public void getSKUDetails(List<String> skuList) {
        Log.i(TAG, "getSKUDetails: ");

        // A new map is created on each call and keyed by SKU id, so a repeated id keeps only the
        // last details.
        HashMap<String,SkuDetails> skuDetailsHashMap = new HashMap<>();

        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder().
                setType(BillingClient.SkuType.SUBS).
                setSkusList(skuList).build();

        mBillingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                // On an error code or a null list the listener isn't called at all.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {

                    for(SkuDetails skus:skuDetailsList){
                        Log.i(TAG, "onSkuDetailsResponse: "+skus.getSku());
                    }

                    for(SkuDetails skuDetails : skuDetailsList){

                        skuDetailsHashMap.put(skuDetails.getSku(),skuDetails);
                    }

                    if (mIAPHelperListener != null) {
                        mIAPHelperListener.onSkuListResponse(skuDetailsHashMap);
                    }


                }


            }
        });

    }

    public void launchBillingFlow(SkuDetails skuDetails) {

        // If the client isn't ready, nothing happens. The constructor's context must be an
        // Activity, or the cast below throws ClassCastException.
        if (mBillingClient.isReady()) {

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            Activity activity = (Activity) context;
            mBillingClient.launchBillingFlow(activity, billingFlowParams);


        }


    }

    /**
     * The helper checks for a null listener before each callback.
     */
    public interface IAPHelperListener {
        void onPurchaseCompleted(Purchase purchase);

        void onPurchaseHistoryResponse(List<Purchase> purchaseHistory);

        void onSkuListResponse(HashMap<String,SkuDetails> skuDetailsList);
    }
}
