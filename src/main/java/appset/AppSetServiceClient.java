package appset;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import appsetid.AppSetFeatures;

import gmscommon.Feature;

import gmsinternal.ConnectionCallbacks;
import gmsinternal.ConnectionFailedListener;

import gmsclient.BaseGmsClient;
import gmsclient.ClientSettings;

/**
 * Client implementation for connecting to the service component for AppSet-related API calls.
 */
public final class AppSetServiceClient extends BaseGmsClient {
    /**
     * Creates an instance of {@code AppSetServiceClient}.
     *
     * @param context context to use for the underlying {@code BaseGmsClient}.
     * @param looper looper to use for the underlying {@code BaseGmsClient}.
     * @param clientSettings client settings to use for the underlying {@code BaseGmsClient}.
     * @param connectionCallbacks connection callbacks to use for the underlying {@code
     *     BaseGmsClient}.
     * @param connectionFailedListener connection failed listener to use for the underlying {@code
     *     BaseGmsClient}.
     */
    public AppSetServiceClient(
            Context context,
            Looper looper,
            ClientSettings clientSettings,
            ConnectionCallbacks connectionCallbacks,
            ConnectionFailedListener connectionFailedListener) {
        super(context, looper, 300, clientSettings, connectionCallbacks, connectionFailedListener);
    }

    @Override
    public final String getStartServiceAction() {
        // The action used to find and bind the service.
        return "com.google.android.gms.appset.service.START";
    }

    @Override
    public final String getServiceDescriptor() {
        // Must equal the descriptor passed to queryLocalInterface below and the one the stub
        // attaches.
        return "com.google.android.gms.appset.internal.IAppSetService";
    }

    @Override
    public final IInterface createServiceInterface(final IBinder binder) {
        AppSetServiceProxy proxy;
        // A null binder yields a null interface rather than a proxy.
        if (binder == null) {
            proxy = null;
        } else {
            // Use the local implementation when the service lives in the same process
            IInterface localInterface =
                    binder.queryLocalInterface("com.google.android.gms.appset.internal.IAppSetService");
            // Any other local object is still wrapped in a new proxy around the binder.
            proxy = localInterface instanceof AppSetServiceProxy
                    ? (AppSetServiceProxy) localInterface
                    : new AppSetServiceProxy(binder);
        }
        return proxy;
    }

    @Override
    public final Feature[] getApiFeatures() {
        return AppSetFeatures.APPSET_FEATURES;
    }

    @Override
    public final boolean requiresGooglePlayServices() {
        return true;
    }

    @Override
    public final int getMinApkVersion() {
        // The same minimum is passed to the availability check in AppSetApiClient.getAppSetIdInfo;
        // keep the two values equal.
        return 212800000;
    }
}
