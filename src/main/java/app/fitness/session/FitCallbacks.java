/*
 * Groups a connect/fail listener interface and an empty marker interface.
 */
package app.fitness.session;

public abstract class FitCallbacks {

    public interface Listener {

        void onConnected();

        void onConnectionFailed();
    }

    public interface Marker {

    }
}
