/*
 * A connection listener for a session service. A failed connection makes the service's heart rate
 * manager reconnect, and a successful one needs no action.
 */
package ui.listeners;

import com.briterix.tsp.app.SessionService;

import app.fitness.session.FitCallbacks;

public final class ServiceCallbacks implements FitCallbacks.Listener {
    public final SessionService service;

    public ServiceCallbacks(SessionService service) {
        this.service = service;
    }

    @Override
    public final void onConnectionFailed() {
        this.service.heartRateManager.reconnect();
    }

    @Override
    public final void onConnected() {
    }
}
