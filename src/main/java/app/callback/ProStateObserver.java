package app.callback;

import app.model.ProState;

/**
 * Waits in BillingManager.stateCallbacks for the result of one in-app purchase query.
 */
public interface ProStateObserver {

    void onProStateChanged(ProState proState);

    /**
     * The query failed, so the state is not known.
     */
    void onUnavailable();
}
