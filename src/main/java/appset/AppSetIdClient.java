package appset;

import android.content.Context;

import appsetid.AppSetApi;
import appsetid.AppSetIdResult;

import gmscommon.GoogleApiAvailability;

import gmstasks.FailureHolder;

import ads.TaskMapper;

/** The API Client used for getting the information of the app set ID. */
public final class AppSetIdClient implements AppSetApi {

    /** The API Client that performs the service call. */
    public final AppSetApiClient client;

    /** The shared AppSetIdStore instance. */
    public final AppSetIdStore service;

    /**
     * Creates a new instance of {@code AppSetIdClient}.
     *
     * @param context The Context to use for the underlying client.
     */
    public AppSetIdClient(final Context context) {
        this.client = new AppSetApiClient(context, GoogleApiAvailability.INSTANCE);
        AppSetIdStore store;
        // Lazily create the shared store from the application context
        synchronized (AppSetIdStore.class) {
            if (context == null) {
                throw new NullPointerException("Context must not be null");
            }
            if (AppSetIdStore.instance == null) {
                // The store keeps the application context, not the caller's, so it is not tied to
                // that context's lifetime.
                AppSetIdStore.instance = new AppSetIdStore(context.getApplicationContext());
            }
            store = AppSetIdStore.instance;
        }
        this.service = store;
    }

    @Override
    public final FailureHolder<AppSetIdResult> getAppSetIdInfo() {
        return this.client.getAppSetIdInfo().continueWith(new TaskMapper(10, this));
    }
}
