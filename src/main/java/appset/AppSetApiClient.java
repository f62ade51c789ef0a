package appset;

import android.content.Context;

import appsetid.AppSetApi;
import appsetid.AppSetFeatures;
import appsetid.AppSetIdResult;

import gmscommon.Feature;
import gmscommon.GoogleApiAvailability;

import gmsapi.ApiException;
import gmsapi.ApiKey;
import gmsapi.FitnessSessionClient;

import gmsinternal.ApiCallRequest;
import gmsinternal.TaskApiCall;

import gmstasks.FailureHolder;
import gmstasks.Task;

import com.google.android.gms.common.api.Status;

import ads.signal.OperationRunnable;

/** API Client for the AppSet API. */
public final class AppSetApiClient extends FitnessSessionClient<ApiKey.ApiOptions.NoOptions>
        implements AppSetApi {

    /**
     * Built once in the static block and shared by every instance, so all clients use the same
     * key.
     */
    public static final ApiKey<ApiKey.ApiOptions.NoOptions> API;

    /** The context used for the availability check. */
    public final Context context;

    /** The availability checker used before calling the service. */
    public final GoogleApiAvailability googleApiAvailability;

    static {
        ApiKey.ClientKey clientKey = new ApiKey.ClientKey<>();
        AppSetClientBuilder clientBuilder = new AppSetClientBuilder();
        ApiKey api =
                new ApiKey<>(
                        "AppSet.API",
                        clientBuilder,
                        clientKey);
        API = api;
    }

    /**
     * Creates an instance of {@code AppSetApiClient}.
     *
     * @param context context to use for the underlying client.
     * @param googleApiAvailability availability checker to use before calling the service.
     */
    public AppSetApiClient(
            final Context context, final GoogleApiAvailability googleApiAvailability) {
        super(context, API, ApiKey.ApiOptions.NO_OPTIONS, FitnessSessionClient.Settings.DEFAULT);
        this.context = context;
        this.googleApiAvailability = googleApiAvailability;
    }

    @Override
    public final FailureHolder<AppSetIdResult> getAppSetIdInfo() {
        // Uses the same minimum version as AppSetServiceClient.getMinApkVersion.
        final int i =
                this.googleApiAvailability.isGooglePlayServicesAvailable(
                        this.context, 212800000);
        // Any non-zero availability result counts as unavailable.
        if (i != 0) {
            // Fail with status code 17 when the service is not available
            final ApiException apiException = new ApiException(new Status(17, null, null, null));
            // Returns an already failed task, so the service is never contacted on this path.
            Task<AppSetIdResult> task = new Task<>();
            task.setException(apiException);
            return task;
        }
        TaskApiCall.Builder methodKey = new TaskApiCall.Builder<>();
        // The call requires APPSET_FEATURE, and the same array is passed into the request below.
        methodKey.features = new Feature[] {AppSetFeatures.APPSET_FEATURE};
		methodKey.operation = new OperationRunnable(14, this);
		methodKey.autoResolve = false;
		methodKey.featureId = 27601;
        // The request reads the builder fields just set, so they must be assigned before this
        // line.
        return executeCall(0, new ApiCallRequest(methodKey, methodKey.features, methodKey.autoResolve, methodKey.featureId));
    }
}
