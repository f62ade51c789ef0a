package app.pro;

import android.content.Context;

import app.billing.BillingManager;
import app.callback.ProStatusCallback;
import app.core.Utils;

/**
 * Asks the store whether the user owns pro (the restore actions) and stores the answer, one check
 * at a time.
 */
public final class ProStatusChecker {

    /**
     * Told once the check has ended and the pro flag is stored.
     */
    public interface Listener {
        void onChecked();
    }

    /**
     * Cleared when the check ends, after the listener has run.
     */
    public boolean inProgress;

    public ProStatusChecker(Context context) {
    }

    /**
     * A request made while a check runs is dropped.
     */
    public final void launch(Listener listener) {
        if (inProgress) {
            return;
        }
        inProgress = true;
        BillingManager.getInstance().requestProStatus(new StatusCallback(this, listener));
    }

    public static final class StatusCallback implements ProStatusCallback {
        public final ProStatusChecker checker;
        public final Listener listener;

        public StatusCallback(ProStatusChecker checker, Listener listener) {
            this.checker = checker;
            this.listener = listener;
        }

        /**
         * Nothing is owned, so the user is free.
         */
        @Override
        public final void onNoPurchases() {
            Utils.setProUnlocked(false);
            if (listener != null) {
                listener.onChecked();
            }
            checker.inProgress = false;
        }
    }
}
