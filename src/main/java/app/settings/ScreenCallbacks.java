package app.settings;

import com.briterix.tsp.app.SessionService;
import com.briterix.tsp.app.billing.BillingManager;
import app.fitness.session.FitCallbacks;
import app.fitness.session.FitnessSessionManager;
import com.briterix.tsp.app.purchases.PurchaseNotifier;
import ui.listeners.HeartRateResultCallback;

/**
 * Serves two callback roles with one object: each method casts target to the type it needs, so an
 * instance must be built with the matching target or the cast throws ClassCastException.
 */
public final class ScreenCallbacks implements BillingManager.Listener, i5.c_2 {
    public final Object target;

    public ScreenCallbacks(Object target) {
        this.target = target;
    }

    @Override
    public final void e(i5.g_2 failure) {
        FitnessSessionManager manager = (FitnessSessionManager) target;
        manager.getClass();
        if (!failure.k() && !failure.i()) {
            failure.g();
        }
        FitCallbacks.Marker activityType = manager.activityType;
        if (activityType != null) {
            failure.k();
            SessionService service = (SessionService) ((HeartRateResultCallback) activityType).callbacks;
            service.heartRateManager.getClass();
        }
    }

    @Override
    public final void onComplete() {
        ManagePurchasesFragment fragment = (ManagePurchasesFragment) target;
        int mode = ManagePurchasesFragment.DEFAULT_MODE;
        // When G() returns null, neither the notice nor the refresh runs.
        if (fragment.G() != null) {
            PurchaseNotifier.show(fragment.G(), BaseProStatusFragment.newUniqueId());
            // target() refreshes the pro banner and rebuilds the purchase rows.
            fragment.target();
        }
    }
}
