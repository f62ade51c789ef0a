/*
 * Runs one of two actions on a click, chosen by the int given at construction. With 0 it starts a
 * workout on the target as a HomeFragment. Any other value treats the target as a
 * ProUpgradeFragment and asks its billing manager for the pro subscription. The target is cast
 * inside each case, so the id and fragment type must agree.
 */
package app.settings;

import android.view.View;

import app.billing.BillingManager;

public final class SubscribeClickListener implements View.OnClickListener {

    private final int actionId;
    public final BaseProStatusFragment target;

    public SubscribeClickListener(BaseProStatusFragment target, int i) {
        this.actionId = i;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (actionId) {

            case 0:
                HomeFragment homeFragment = (HomeFragment) this.target;
                int i = HomeFragment.DEFAULT_INDEX;
                homeFragment.startWorkout();
                return;
            default:
                ProUpgradeFragment proUpgradeFragment = (ProUpgradeFragment) this.target;
                int i2 = ProUpgradeFragment.DEFAULT_CODE;
                proUpgradeFragment.proManager.getClass();
                BillingManager billingManager = proUpgradeFragment.billing;
                // The fragment registers for billing updates before the query so it receives the
                // result. When billing is not connected, only the registration happens.
                billingManager.updateListeners.add(proUpgradeFragment);
                if (billingManager.connected) {
                    billingManager.queryProSubscription();
                    return;
                }
                return;
        }
    }
}
