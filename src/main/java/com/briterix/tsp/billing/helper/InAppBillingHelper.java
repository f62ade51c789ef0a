/*
 * Bridges the Google Play IabHelper to the callback hooks of AbsInAppBillingHelper. Each of
 * onInit, onPurchase, onConsume, onQueryDetails and onQueryStatus starts one asynchronous
 * IabHelper call and turns its IabResult into the matching on...Result call with a success flag.
 * An exception thrown while starting a call is reported at once as a failure instead. The
 * IabHelper is built in the constructor, set up through onInit before the other calls, and
 * released by dispose. A purchase spans two calls, so its SKU and listener are kept in fields from
 * launch until onIabPurchaseFinished.
 */
package com.briterix.tsp.billing.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.briterix.tsp.billing.entity.Consumable;
import com.briterix.tsp.billing.googleplay.google.IabHelper;
import com.briterix.tsp.billing.googleplay.google.IabResult;
import com.briterix.tsp.billing.googleplay.google.Inventory;
import com.briterix.tsp.billing.googleplay.google.Purchase;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingHelper extends AbsInAppBillingHelper implements
        IabHelper.OnIabPurchaseFinishedListener {

    private static final String TAG = "InAppBillingHelper";
    private static final boolean DEBUG_ENABLED = false;

    /**
     * Created in the constructor and set to null by dispose; methods that use it outside a try
     * block would then throw.
     */
    private IabHelper iabHelper;
    private SkuPurchaseListener purchaseListener;
    /**
     * Held together with purchaseListener from onPurchase until onIabPurchaseFinished reads and
     * clears both, so only one purchase can be tracked at a time.
     */
    private String skuToPurchase;

    public InAppBillingHelper(Context context, String key) {
        this.iabHelper = new IabHelper(context, key);
    }

    @Override
    public void dispose() {
        // When the base class reports a wrong state, disposal is skipped entirely and iabHelper
        // stays in place.
        if (!isInCorrectState()) {
            return;
        }
        if (this.iabHelper != null) {
            this.iabHelper.dispose();
        }
        this.iabHelper = null;
    }

    /**
     * Routes the purchase result for requestCode to this helper and listener; skuToPurchase is not
     * touched here, so the result carries whatever SKU the field already holds, possibly null.
     */
    public void expectPurchaseFinished(int requestCode,
                                       SkuPurchaseListener listener) {
        this.purchaseListener = listener;
        this.iabHelper.expectPurchaseFinished(requestCode, this);
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode,
                                        Intent data) {
        // Returns what IabHelper reports about handling this activity result; a handled purchase
        // result then arrives in onIabPurchaseFinished.
        return this.iabHelper.handleActivityResult(requestCode, resultCode,
                data);
    }

    @Override
    public void onConsume(final Consumable consumable,
                          final SkuConsumeListener listener) {
        IabHelper.OnConsumeFinishedListener finishedListener = new IabHelper.OnConsumeFinishedListener() {

            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                // The returned Purchase is ignored; only the success flag goes to the base class,
                // together with the original Consumable.
                InAppBillingHelper.this.onConsumeResult(consumable, listener,
                        result.isSuccess());
            }
        };
        try {
            iabHelper.consumeAsync(consumable.getPurchase(), finishedListener);
        } catch (Exception e) {
            e.printStackTrace();
            // A consume that cannot even be started is reported as a failed consume, so the caller
            // still gets a result.
            this.onConsumeResult(consumable, listener, false);
        }
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        // Maps the outcome to a code for the base class: 1 on success, 2 when the response is 7,
        // and 3 on any other failure.
        if (result.isFailure()) {
            // 7: item already owned
            if (result.getResponse() == 7) {
                onPurchaseResult(skuToPurchase, purchaseListener, 2);
            } else {
                onPurchaseResult(skuToPurchase, purchaseListener, 3);
            }

        } else {
            onPurchaseResult(skuToPurchase, purchaseListener, 1);

        }
        // Clearing both ends the tracked purchase so the next onPurchase starts fresh.
        skuToPurchase = null;
        purchaseListener = null;
    }

    @Override
    public void onInit(final SetupListener listener) {
        this.iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // Setup success or failure is reduced to one flag for the base class.
                InAppBillingHelper.this
                        .onInitResult(listener, result.isSuccess());
            }
        });
    }

    @Override
    public void onPurchase(Activity activity, String sku, String payload,
                           SkuPurchaseListener listener) {
        this.skuToPurchase = sku;
        this.purchaseListener = listener;
        try {
            // An empty or null payload uses the launchPurchaseFlow overload without it; both calls
            // pass request code 10001 and a trailing empty string.
            if (TextUtils.isEmpty(payload)) {
                iabHelper.launchPurchaseFlow(activity, sku, 10001, this, "");
            } else {
                iabHelper.launchPurchaseFlow(activity, sku, payload, 10001,
                        this, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The failure is reported with the sku and listener arguments directly; the fields set
            // above remain in place.
            this.onPurchaseResult(sku, listener, 3);
        }
    }

    @Override
    public void onQueryDetails(final String sku,
                               final SkuDetailsListener listener) {
        // IabHelper takes a list, so the single SKU is wrapped in a one-element list.
        List<String> skusList = new ArrayList<String>();
        skusList.add(sku);

        IabHelper.QueryInventoryFinishedListener finishedListener = new IabHelper.QueryInventoryFinishedListener() {

            @Override
            public void onQueryInventoryFinished(IabResult result,
                                                 Inventory inventory) {
                if (result.isFailure()) {
                    onQueryDetailsResult(sku, listener, false, null);

                } else {
                    // The details lookup may yield null if the inventory holds none for this SKU;
                    // that null is still passed on as a success.
                    onQueryDetailsResult(sku, listener, true, inventory.getSkuDetails(sku));
                }
            }
        };
        try {
            // The true flag asks for SKU details along with the owned purchases.
            iabHelper.queryInventoryAsync(true, skusList, finishedListener);
        } catch (Exception e) {
            e.printStackTrace();
            onQueryDetailsResult(sku, listener, false, null);
        }
    }

    @Override
    public void onQueryDetails(final List<String> inAppSkus,
                               final List<String> subscriptionSkus,
                               final MultiSkuDetailsListener listener) {

        IabHelper.QueryInventoryFinishedListener finishedListener = new IabHelper.QueryInventoryFinishedListener() {

            @Override
            public void onQueryInventoryFinished(IabResult result,
                                                 Inventory inventory) {
                if (result.isFailure()) {
                    InAppBillingHelper.this.onQueryDetailsResult(listener, null, false);
                } else {
                    onQueryDetailsResult(listener, inventory, true);
                }
            }
        };
        try {
            // Queries in-app and subscription SKUs in one call; on success the whole Inventory
            // goes to the base class, on failure null.
            iabHelper.queryInventoryAsync(true, inAppSkus, subscriptionSkus, finishedListener);
        } catch (Exception e) {
            e.printStackTrace();
            InAppBillingHelper.this.onQueryDetailsResult(listener, null, false);
        }
    }

    @Override
    public void onQueryStatus(final String sku,
                              final SkuStatusListener listener) {

        IabHelper.QueryInventoryFinishedListener finishedListener = new IabHelper.QueryInventoryFinishedListener() {

            @Override
            public void onQueryInventoryFinished(IabResult result,
                                                 Inventory inventory) {
                if (result.isFailure()) {
                    onQueryStatusResult(sku, listener, false, false);
                } else {
                    // Success means the query worked; hasPurchase then says whether this SKU is
                    // among the owned purchases.
                    boolean hasPurchase = inventory.hasPurchase(sku);
                    onQueryStatusResult(sku, listener, true, hasPurchase);
                }
            }

        };
        try {
            // This overload passes no SKU list, since hasPurchase only needs the owned purchases.
            iabHelper.queryInventoryAsync(finishedListener);
        } catch (Exception e) {
            e.printStackTrace();
            onQueryStatusResult(sku, listener, false, false);
        }
    }

    @Override
    protected void onQueryStatus(List<String> skus, List<String> subsSkus, final MultiSkuStatusListener listener) {

        IabHelper.QueryInventoryFinishedListener finishedListener = new IabHelper.QueryInventoryFinishedListener() {

            @Override
            public void onQueryInventoryFinished(IabResult result,
                                                 Inventory inventory) {
                if (result.isFailure()) {
                    InAppBillingHelper.this.onQueryStatusResult(listener, null, false);
                } else {
                    onQueryStatusResult(listener, inventory, true);
                }
            }

        };
        try {
            // Unlike the single-SKU status query, this one lists the SKUs and asks for their
            // details, then hands the whole Inventory to the base class.
            iabHelper.queryInventoryAsync(true, skus, subsSkus, finishedListener);
        } catch (Exception e) {
            e.printStackTrace();
            InAppBillingHelper.this.onQueryStatusResult(listener, null, false);
        }
    }

}
