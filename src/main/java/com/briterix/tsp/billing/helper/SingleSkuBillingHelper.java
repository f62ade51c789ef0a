/*
 * Consumes a fixed test purchase of the SKU android.test.purchased. consume builds a Purchase from
 * a constant JSON record and asks the inherited inAppBillingHelper to consume it. On success it
 * stores the user as not pro; a consume error is ignored.
 */
package com.briterix.tsp.billing.helper;

import android.content.Context;
import android.util.Log;

import com.briterix.tsp.billing.entity.Consumable;
import com.briterix.tsp.billing.googleplay.google.Purchase;
import com.briterix.tsp.util.Utils;

import org.json.JSONException;

public class SingleSkuBillingHelper extends AbsSingleSkuBillingHelper {

    private static final String TAG = SingleSkuBillingHelper.class.getSimpleName();

    private String sku;
    private Context context;

    public SingleSkuBillingHelper(Context context, String sku) {
        super(context);
        this.context = context;
        this.sku = sku;
    }

    @Override
    public String getSku() {
        return sku;
    }

    @Override
    public void consume() {
        try {
            // The Purchase constructor parses this JSON, which is why JSONException must be
            // caught; the empty last argument is the signature.
            Purchase purchase = new Purchase(
                    "inapp",
                    "{\"packageName\":\"com.briterix.tsp\",\"orderId\":\"transactionId.android.test.purchased\",\"productId\":\"android.test.purchased\",\"developerPayload\":\"bGoa+V7g\\/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ\",\"purchaseTime\":0,\"purchaseState\":0,\"purchaseToken\":\"inapp:com.briterix.tsp:android.test.purchased\"}",
                    ""
            );
            inAppBillingHelper.consume(new Consumable(purchase), new AbsInAppBillingHelper.SkuConsumeListener() {
                @Override
                public void onSkuConsumeSuccess() {
                    Log.d(TAG, "onSkuConsumeSuccess ");
                    // Only a successful consume resets the saved status; an error leaves it
                    // unchanged.
                    Utils.saveProUserStatus(context, false);
                }

                @Override
                public void onSkuConsumeError() {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
