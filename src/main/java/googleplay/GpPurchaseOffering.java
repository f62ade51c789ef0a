package googleplay;

import com.android.billingclient.api.SkuDetails;

import purchase.PurchaseOffering;

/**
 * A product that Google Play offers, with the details Play gave for it.
 */
public final class GpPurchaseOffering implements PurchaseOffering<SkuDetails> {

    public final SkuDetails skuDetails;

    public GpPurchaseOffering(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }
}
