package app.core;

/**
 * The home screen's host: it leaves the app when the user confirms the exit.
 */
public interface HomeNavigator {

    void notifyExit();
}
