/*
 * One callback object for two unrelated sources; target is typed as Object and cast for each
 * callback. As a Play services Task completion listener, the target must be a
 * FitnessSessionManager. As a pro-status listener, it must be a ManagePurchasesFragment, and a
 * wrong target type throws ClassCastException when that callback fires.
 */
package app.settings;

import com.briterix.tsp.app.SessionService;
import app.pro.ProStatusChecker;
import app.fitness.session.FitCallbacks;
import app.fitness.session.FitnessSessionManager;
import com.briterix.tsp.app.purchases.PurchaseNotifier;
import ui.listeners.HeartRateResultCallback;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class ScreenCallbacks implements ProStatusChecker.Listener, OnCompleteListener<Void> {
    public final Object target;

    public ScreenCallbacks(Object target) {
        this.target = target;
    }

    @Override
    public final void onComplete(Task<Void> failure) {
        FitnessSessionManager manager = (FitnessSessionManager) target;
        manager.getClass();
        // Only a task that failed without being cancelled has its exception read, so a
        // cancellation is not handled as a failure.
        if (!failure.isSuccessful() && !failure.isCanceled()) {
            failure.getException();
        }
        FitCallbacks.Marker activityType = manager.activityType;
        // Reached only when a marker is set; the marker is cast to HeartRateResultCallback, and
        // its callbacks field is cast to SessionService.
        if (activityType != null) {
            failure.isSuccessful();
            SessionService service = (SessionService) ((HeartRateResultCallback) activityType).callbacks;
            service.heartRateManager.getClass();
        }
    }

    @Override
    public final void onChecked() {
        ManagePurchasesFragment fragment = (ManagePurchasesFragment) target;
        int mode = ManagePurchasesFragment.DEFAULT_MODE;
        // When getActivity() returns null, neither the notice nor the refresh runs.
        if (fragment.getActivity() != null) {
            // The purchase notice is shown first, and then the banner and rows are refreshed
            // through target().
            PurchaseNotifier.show(fragment.getActivity(), BaseProStatusFragment.newUniqueId());
            fragment.target();
        }
    }
}
