/*
 * Factory the AppSet API key uses to make its connection client. buildClient passes the context,
 * looper, client settings and both connection listeners straight into a new AppSetServiceClient,
 * returning a new instance on each call.
 */
package appset;

import android.content.Context;
import android.os.Looper;

import gmsapi.ApiKey;

import gmsinternal.ConnectionCallbacks;
import gmsinternal.ConnectionFailedListener;

import gmsclient.ClientSettings;

/**
 * Builder for {@code AppSetServiceClient} objects used by the AppSet API.
 */
public final class AppSetClientBuilder
        extends ApiKey.AbstractClientBuilder<AppSetServiceClient, ApiKey.ApiOptions.NoOptions> {
    @Override
    public final ApiKey.Client buildClient(
            Context context,
            Looper looper,
            ClientSettings clientSettings,
            ApiKey.ApiOptions options,
            ConnectionCallbacks connectionCallbacks,
            ConnectionFailedListener connectionFailedListener) {
        return new AppSetServiceClient(
                context, looper, clientSettings, connectionCallbacks, connectionFailedListener);
    }
}
