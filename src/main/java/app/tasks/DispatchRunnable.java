package app.tasks;

import app.billing.BillingManager;

/**
 * A task BillingManager posts; kind 2, the only one, connects to the store again after a failed
 * setup.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final BillingManager billingManager;

    public DispatchRunnable(int kind, BillingManager billingManager) {
        this.kind = kind;
        this.billingManager = billingManager;
    }

    @Override
    public final void run() {
        billingManager.billingClient.startConnection(billingManager);
    }
}
