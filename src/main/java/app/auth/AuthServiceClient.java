/*
 * Configures a BaseGmsClient for the auth service. It names the service descriptor and start
 * action, turns a bound IBinder into an AuthServiceProxy, hands out one shared extras Bundle and
 * decides from the ClientSettings whether sign-in is required.
 */
package app.auth;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.text.TextUtils;

import connection.ConnectionCallbacks;
import connection.ConnectionFailedListener;

import serviceclient.BaseGmsClient;
import serviceclient.ClientSettings;

import authapi.AuthApi;
import authapi.AuthOptions;

import api.ApiKey;

public final class AuthServiceClient extends BaseGmsClient {
    /**
     * Created once per client and returned as is by getServiceRequestExtras, so anything put into
     * it is seen by every later call.
     */
    public final Bundle extras;

    public AuthServiceClient(Context context, Looper looper, ClientSettings clientSettings, AuthOptions authOptions, ConnectionCallbacks connectionCallbacks, ConnectionFailedListener connectionFailedListener) {
        super(context, looper, 16, clientSettings, connectionCallbacks, connectionFailedListener);
        extras = new Bundle();
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final int getMinApkVersion() {
        return 12451000;
    }

    @Override
    public final boolean requiresSignIn() {
        ClientSettings clientSettings = settings;
        Account account = clientSettings.account;
        // True only when the settings carry an account whose name is non-null and non-empty; with
        // no account this stays false.
        boolean hasSessionId = !TextUtils.isEmpty(account != null ? account.name : null);
        if (hasSessionId) {
            ApiKey apiKey = AuthApi.api;
            if (clientSettings.apiSettings.get(apiKey) != null) {
                throw null;
            }
            // With an account present, sign-in is required only if at least one scope is
            // requested.
            hasSessionId = !clientSettings.scopes.isEmpty();
        }
        return hasSessionId;
    }

    @Override
    public final IInterface createServiceInterface(IBinder service) {
        IInterface serviceProxy;
        // A null binder yields a null interface.
        if (service == null) {
            serviceProxy = null;
        } else {
            // queryLocalInterface returns an implementation in the same process registered under
            // this descriptor, which is reused if it is already an AuthServiceProxy; any other
            // result, including null for a remote binder, gets a new proxy around the binder.
            IInterface localInterface = service.queryLocalInterface("com.google.android.gms.auth.api.internal.IAuthService");
            if (localInterface instanceof AuthServiceProxy) {
                serviceProxy = (AuthServiceProxy) localInterface;
            } else {
                serviceProxy = new AuthServiceProxy(service);
            }
        }
        return serviceProxy;
    }

    @Override
    public final Bundle getServiceRequestExtras() {
        return extras;
    }

    @Override
    public final String getServiceDescriptor() {
        return "com.google.android.gms.auth.api.internal.IAuthService";
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.auth.service.START";
    }
}
