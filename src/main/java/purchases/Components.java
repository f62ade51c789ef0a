package purchases;

import app.callback.ProStateObserver;
import app.core.Settings2;
import app.core.Utils;
import app.model.ProState;
import app.purchase.PurchaseListener;
import googleplay.GpPurchaseOffering;
import purchase.PurchaseOffering;

import java.util.List;

/**
 * Receives the purchase queries made at start-up (TspApplication): stores the pro flag the
 * in-app purchases give, and the yearly subscription's price that the upgrade screen shows.
 */
public final class Components implements ProStateObserver, PurchaseListener {

    @Override
    public final void onProStateChanged(ProState proState) {
        Utils.setProUnlocked(proState != ProState.FREE);
    }

    /**
     * The query failed; the stored flag stays as it was.
     */
    @Override
    public final void onUnavailable() {
    }

    @Override
    public final void startPurchase(List<PurchaseOffering<?>> offerings) {
        PurchaseOffering<?> offering = offerings.isEmpty() ? null : offerings.get(0);
        if (offering instanceof GpPurchaseOffering) {
            Settings2.getInstance().editor.putString("pro_upgrade_cost",
                    ((GpPurchaseOffering) offering).skuDetails.getPrice()).commit();
        }
    }

    /**
     * No price is known; the upgrade screen then shows none.
     */
    @Override
    public final void showInitError() {
    }
}
