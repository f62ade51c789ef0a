package appset;

import gmstasks.ResultCallback;

/**
 * Binder callback that forwards the app set ID result to a {@link ResultCallback}.
 */
public final class AppSetCallbackHolder extends AppSetIdCallback {
    /** The callback for when the app set ID result is ready. */
    public final ResultCallback callback;

    /** Creates a new instance of {@code AppSetCallbackHolder}. */
    public AppSetCallbackHolder(final ResultCallback callback) {
        // AppSetIdCallbackStub casts itself to this class, so results reach the caller only
        // through this field.
        this.callback = callback;
    }
}
