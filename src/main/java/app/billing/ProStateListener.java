/*
 * Adapts a ProStatusCallback, which must be a ProStatusChecker.StatusCallback or the casts throw,
 * into a ProStateObserver. A state change stores whether the user is pro, notifies the checker's
 * listener if present, then clears the checker's inProgress flag. Unavailability reports no
 * purchases.
 */
package app.billing;

import app.callback.ProStateObserver;
import app.callback.ProStatusCallback;
import app.core.Utils;
import app.model.ProState;
import app.pro.ProStatusChecker;

public final class ProStateListener implements ProStateObserver {
    public final ProStatusCallback callback;

    public ProStateListener(ProStatusCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onUnavailable() {
        ((ProStatusChecker.StatusCallback) callback).onNoPurchases();
    }

    @Override
    public final void onProStateChanged(ProState proState) {
        ProStatusChecker.StatusCallback statusCallback = (ProStatusChecker.StatusCallback) this.callback;
        // Any state other than FREE counts as pro.
        boolean isPro = proState != ProState.FREE;
        ProStatusChecker checker = statusCallback.checker;
        Utils.setProUnlocked(isPro);
        ProStatusChecker.Listener listener = statusCallback.listener;
        if (listener != null) {
            listener.onChecked();
        }
        checker.inProgress = false;
    }
}
