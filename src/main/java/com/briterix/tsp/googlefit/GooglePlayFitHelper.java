/*
 * Connects a GoogleApiClient for the Plus and Fitness session and history APIs, and writes a
 * finished workout into Google Fit as one session holding activity segments, plus calories and
 * heart rate data when they are available. The constructor restores the pending-authorization flag
 * and builds the client. connect() starts the connection, and the client callbacks then either
 * report success, show an error dialog, or launch an authorization resolution whose outcome comes
 * back through onActivityResult. Each outcome updates the stored Google Fit enabled setting and
 * notifies the connection listener. Calorie figures depend on the user held by the shared
 * UserDataFetcher, which stays an empty User until fetchUserData has filled it; the result of an
 * insert goes to the session-recorded listener.
 */
package com.briterix.tsp.googlefit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessActivities;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.plus.Plus;
import com.briterix.tsp.statistics.CaloriesTracker;
import com.briterix.tsp.statistics.StatisticsInterval;
import com.briterix.tsp.statistics.StatisticsWorkout;
import com.briterix.tsp.statistics.User;
import com.briterix.tsp.util.AnalyticsTracker;
import com.briterix.tsp.util.AppSettings;

import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class GooglePlayFitHelper extends AbsGoogleFitHelper {

    private static final String TAG = "GoogleFit";

    /**
     * Request code used when no other code is passed to the constructor; onActivityResult only
     * reacts to results that carry the code chosen at construction.
     */
    private static final int REQUEST_CODE_AUTH_DEFAULT = 1571;
    /**
     * Bundle key for googleApiAuthInProgress, so a helper rebuilt from saved state keeps ignoring
     * resolvable failures until the pending result arrives.
     */
    private static final String INSTANCE_STATE_GOOGLE_API_AUTH_PENDING = "INSTANCE_STATE_GOOGLE_API_AUTH_PENDING";
    /**
     * While false, log() writes nothing; the Log.e for a failed resolution start is not affected
     * by it.
     */
    private static final boolean DEBUG_ENABLED = false;
    /**
     * Used for settings, analytics and the package name, and cast to Activity for the error dialog
     * and the resolution; the API client itself is built on the application context.
     */
    private Context context;

    /**
     * Created once in the constructor; every connection and Fitness call in this class goes
     * through this instance.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Set before a resolution is started and cleared in onActivityResult for requestCodeAuth, or
     * when the resolution cannot be started.
     * While it is true, further resolvable failures are ignored.
     */
    private boolean googleApiAuthInProgress;

    /**
     * May be null; each report checks it before calling.
     */
    private GoogleFitConnectionListener listener;
    /**
     * May be null; it receives true or false once per attempted insert, including when an insert
     * fails with an exception.
     */
    private GoogleFitSessionRecordedListener sessionRecordedListener;
    /**
     * Shared between fetchUserData, which fills it, and trackSessionFinishedInternal, which reads
     * its user for calorie figures.
     */
    private UserDataFetcher userDataFetcher = new UserDataFetcher();
    private int requestCodeAuth;

    /**
     * Delegates with REQUEST_CODE_AUTH_DEFAULT as the authorization request code.
     */
    public GooglePlayFitHelper(Context context, Bundle savedInstanceState) {
        this(context, REQUEST_CODE_AUTH_DEFAULT, savedInstanceState);
    }

    /**
     * The flag is restored before the client is built, so any failure callback that follows
     * connect() already sees the restored value.
     */
    public GooglePlayFitHelper(Context context, int requestCodeAuth, Bundle savedInstanceState) {
        super(context, savedInstanceState);
        this.context = context;
        this.requestCodeAuth = requestCodeAuth;
        restoreInstanceState(savedInstanceState);
        buildFitnessClient();
    }

    /**
     * Builds the client but does not connect it; connect() or a successful resolution in
     * onActivityResult starts the connection.
     */
    private void buildFitnessClient() {
        log("Start building client...");
        googleApiClient = new GoogleApiClient.Builder(context.getApplicationContext())
                .addApi(Plus.API)
                .addScope(new Scope("https://www.googleapis.com/auth/plus.me"))
                .addApi(Fitness.SESSIONS_API)
                .addApi(Fitness.HISTORY_API)
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"))
                .addConnectionCallbacks(
                        new GoogleApiClient.ConnectionCallbacks() {

                            @Override
                            public void onConnected(Bundle bundle) {
                                log("Connected to Google Fit");
                                // A successful connection marks Google Fit as enabled in both the
                                // app settings and analytics before the listener is told.
                                reportGoogleFitConnected();

                            }

                            @Override
                            public void onConnectionSuspended(int cause) {
                                // The cause only selects the log text; any suspension, whatever
                                // its cause, is reported as a failed connection.
                                if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
                                    log("Connection lost.  Cause: Network Lost.");
                                } else if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
                                    log("Connection lost.  Reason: Service Disconnected");
                                }
                                reportGoogleFitFailedConnecting();
                            }
                        }
                )
                .addOnConnectionFailedListener(
                        new GoogleApiClient.OnConnectionFailedListener() {
                            // Called whenever the API client fails to connect.
                            @Override
                            public void onConnectionFailed(@NonNull ConnectionResult result) {
                                log("Connection failed. Cause: " + result.toString());
                                // Without a resolution, the error dialog needs a live window, so
                                // it is shown only for an Activity that is not finishing. Failure
                                // is reported either way.
                                if (!result.hasResolution()) {
                                    // Show the localized error dialog
                                    if (context instanceof Activity && !((Activity) context).isFinishing()) {
                                        GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), (Activity) context, 0).show();
                                    }
                                    reportGoogleFitFailedConnecting();
                                    return;
                                }
                                // The failure has a resolution. Resolve it.
                                // Called typically when the app is not yet authorized, and an
                                // authorization dialog is displayed to the user.
                                if (!googleApiAuthInProgress) {
                                    try {
                                        log("Attempting to resolve failed connection");
                                        // Only an Activity can start a resolution for a result, so
                                        // any other context fails at once. The flag is set before
                                        // the start call, so failures that arrive meanwhile are
                                        // ignored.
                                        if (context instanceof Activity) {
                                            googleApiAuthInProgress = true;
                                            result.startResolutionForResult((Activity) context, requestCodeAuth);
                                        } else {
                                            reportGoogleFitFailedConnecting();
                                        }
                                    } catch (IntentSender.SendIntentException e) {
                                        Log.e(TAG,
                                                "Exception while starting resolution activity", e);
                                        // Clearing the flag lets the next resolvable failure try a
                                        // resolution again.
                                        googleApiAuthInProgress = false;
                                        reportGoogleFitFailedConnecting();
                                    }
                                }
                            }
                        }
                )
                .build();
    }

    private void log(String message) {
        if (DEBUG_ENABLED) {
            Log.d(TAG, message);
        }
    }

    /**
     * Returns a point in the given set that spans the interval's start and end in milliseconds; it
     * is not added to the set, so the caller must add it.
     */
    private DataPoint newDataPoint(DataSet intervalSet, StatisticsInterval interval) {
        return intervalSet.createDataPoint()
                .setTimeInterval(interval.getStartTime(), interval.getEndTime(), TimeUnit.MILLISECONDS);
    }

    private void reportGoogleFitConnected() {
        AppSettings.getInstance(context).setGoogleFitEnabled(true);
        AnalyticsTracker.getInstance(context).trackGoogleFitEnabled(true);
        if(listener != null){
            listener.onGoogleFitConnected();
        }
    }

    /**
     * Unlike the connected case, a failure only updates the setting; nothing is sent to analytics.
     */
    private void reportGoogleFitFailedConnecting() {
        AppSettings.getInstance(context).setGoogleFitEnabled(false);
        if(listener != null){
            listener.onGoogleFitFailedConnecting();
        }
    }

    private void restoreInstanceState(Bundle savedInstanceState) {
        // A null bundle, as on first creation, leaves the flag false.
        if (savedInstanceState != null) {
            googleApiAuthInProgress = savedInstanceState.getBoolean(INSTANCE_STATE_GOOGLE_API_AUTH_PENDING);
        }
    }

    /**
     * Builds three raw data sets named after the session, fills them interval by interval, wraps
     * them in a Session covering the whole workout, and inserts it asynchronously. Any exception
     * thrown here propagates to trackSessionFinished.
     */
    private void trackSessionFinishedInternal(final String sessionName, StatisticsWorkout statistics) {
        LinkedList<StatisticsInterval> intervals = statistics.getStatisticsIntervals();
        // Create segment activity data ------------------------------------------------------------
        DataSet intervalsDataSet = DataSet.create(
                new DataSource.Builder()
                        .setAppPackageName(context.getPackageName())
                        .setDataType(DataType.TYPE_ACTIVITY_SEGMENT)
                        .setName(sessionName + "-activity segments")
                        .setType(DataSource.TYPE_RAW)
                        .build()
        );
        // Create calories expended data -----------------------------------------------------------
        DataSet caloriesDataSet = DataSet.create(
                new DataSource.Builder()
                        .setAppPackageName(context.getPackageName())
                        .setDataType(DataType.TYPE_CALORIES_EXPENDED)
                        .setName(sessionName + "-expended calories segments")
                        .setType(DataSource.TYPE_RAW)
                        .build()
        );
        // Create heart rate data ------------------------------------------------------------------
        DataSet bpmDataSet = DataSet.create(
                new DataSource.Builder()
                        .setAppPackageName(context.getPackageName())
                        .setDataType(DataType.TYPE_HEART_RATE_BPM)
                        .setName(sessionName + "-heart rate segments")
                        .setType(DataSource.TYPE_RAW)
                        .build()
        );
        // Get calories burned per interval ---------------------------------------------------------
        User user = userDataFetcher.getUser();
        // Calories are written only when the user profile has enough data and a MET map exists;
        // otherwise the calories data set is left out of the request entirely.
        boolean calculateCalories = CaloriesTracker.hasEnoughDataToCalculateCalories(user) && statistics.getMetMap() != null;
        if(calculateCalories){
            log("Data is enough to calculate calories");
        }else{
            log("Data is missing to calculate calories");
        }
        // The running total is only used for the log message after the loop.
        float totalCaloriesExpended = 0f;
        // Create data points for intervals --------------------------------------------------------
        for (StatisticsInterval interval : intervals) {
            DataPoint activitySegmentDataPoint = newDataPoint(intervalsDataSet, interval);
            String activityName;
            // STILL intervals map to the still activity, and every other interval type maps to
            // circuit training.
            if (interval.getType() == StatisticsInterval.Type.STILL) {
                activityName = FitnessActivities.STILL;
            } else {
                activityName = FitnessActivities.CIRCUIT_TRAINING;
            }
            activitySegmentDataPoint.getValue(Field.FIELD_ACTIVITY).setActivity(activityName);
            intervalsDataSet.add(activitySegmentDataPoint);

            if(calculateCalories) {
                // Add calories expended
                DataPoint caloriesSegmentDataPoint = newDataPoint(caloriesDataSet, interval);
                float met = statistics.getMetMap().get(interval.getType());
                float caloriesExpended = CaloriesTracker.getCaloriesExpended(user, interval.getDuration(), met);
                // The computed value is stored back into the interval, so the caller's statistics
                // object is changed, and the total is then summed from that stored value.
                interval.setCaloriesExpended(caloriesExpended);
                totalCaloriesExpended += interval.getCaloriesExpended();
                log(String.format(Locale.getDefault(), "Calories burned %f during interval %s", interval.getCaloriesExpended(), interval.getType()));
                caloriesSegmentDataPoint.getValue(Field.FIELD_CALORIES).setFloat(caloriesExpended);
                caloriesDataSet.add(caloriesSegmentDataPoint);
            }

            // Intervals with no positive average heart rate get no BPM point. Each BPM point is a
            // single timestamp at the interval start, not a span.
            if (interval.getAverageHeartRateBpm() > 0) {
                // Add heart rate
                log("Average bpm for interval " + interval.getAverageHeartRateBpm());
                DataPoint bpmSegmentDataPoint = bpmDataSet.createDataPoint()
                        .setTimestamp(interval.getStartTime(), TimeUnit.MILLISECONDS);
                bpmSegmentDataPoint.getValue(Field.FIELD_BPM).setFloat(interval.getAverageHeartRateBpm());
                bpmDataSet.add(bpmSegmentDataPoint);
            }
        }
        // ---------------------------------- Create session ---------------------------------------
        Session session = new Session.Builder()
                .setName(sessionName)
                .setIdentifier(String.valueOf(System.currentTimeMillis()))
                .setActivity(FitnessActivities.CIRCUIT_TRAINING)
                .setStartTime(statistics.getStartTime(), TimeUnit.MILLISECONDS)
                .setEndTime(statistics.getEndTime(), TimeUnit.MILLISECONDS)
                .build();
        // The activity segment set is always sent; calories are added only when they were
        // calculated, and heart rate only when at least one interval had a BPM point.
        SessionInsertRequest.Builder builder = new SessionInsertRequest.Builder()
                .setSession(session)
                .addDataSet(intervalsDataSet);
        if(calculateCalories){
            builder.addDataSet(caloriesDataSet);
            log("Total amount of calories for session: " + totalCaloriesExpended);
        }
        // The aggregate min, average and max over the whole workout are added only alongside the
        // per-interval BPM points, using the statistics-level values.
        if(!bpmDataSet.isEmpty()) {
            builder.addDataSet(bpmDataSet);
            // Create a data source for summary datatype:
            DataSource bpmSummarySource = new DataSource.Builder()
                    .setAppPackageName(context.getPackageName())
                    .setDataType(DataType.AGGREGATE_HEART_RATE_SUMMARY)
                    .setName(sessionName + "-heart rate summary segments")
                    .setType(DataSource.TYPE_RAW)
                    .build();
            DataPoint bpmSummaryDataPoint = DataPoint.create(bpmSummarySource);
            // Create data points for summary
            bpmSummaryDataPoint.getValue(Field.FIELD_MIN).setFloat(statistics.getMinHeartRateBpm());
            log("BPM min " + statistics.getMinHeartRateBpm());
            bpmSummaryDataPoint.getValue(Field.FIELD_AVERAGE).setFloat(statistics.getAverageHeartRateBpm());
            log("BPM avg " + statistics.getAverageHeartRateBpm());
            bpmSummaryDataPoint.getValue(Field.FIELD_MAX).setFloat(statistics.getMaxHeartRateBpm());
            log("BPM max " + statistics.getMaxHeartRateBpm());
            bpmSummaryDataPoint.setTimeInterval(statistics.getStartTime(), statistics.getEndTime(), TimeUnit.MILLISECONDS);
            builder.addAggregateDataPoint(bpmSummaryDataPoint);
        }
        // --------------------------------- Insert session ----------------------------------------

        log("Inserting session...");
        SessionInsertRequest insertRequest = builder.build();
        PendingResult<Status> pendingResult =
                Fitness.SessionsApi.insertSession(googleApiClient, insertRequest);
        // The listener only gets the success flag; the status message of a failed insert is only
        // logged.
        pendingResult.setResultCallback(new ResultCallback<Status>() {

            @Override
            public void onResult(Status status) {
                if (!status.isSuccess()) {
                    log("There was a problem inserting the session: " +
                            status.getStatusMessage());
                } else {
                    log("Success inserting session");
                }
                if(sessionRecordedListener != null){
                    sessionRecordedListener.onSessionRecorded(status.isSuccess());
                }
            }
        });
    }

    @Override
    public void connect() {
        googleApiClient.connect();
    }

    @Override
    public void disable() {
        if(googleApiClient.isConnected()) {
            Fitness.ConfigApi.disableFit(googleApiClient);
        }
    }

    @Override
    public void disconnect() {
        if(googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void fetchUserData() {
        userDataFetcher.fetchUserData(googleApiClient);
    }

    @Override
    public boolean isConnected() {
        return googleApiClient.isConnected();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("onActivityResult " + requestCode + " " + resultCode);
        if (requestCode == requestCodeAuth) {
            googleApiAuthInProgress = false;
            if (resultCode == Activity.RESULT_OK) {
                // Make sure the app is not already connected or attempting to connect
                if (!googleApiClient.isConnecting() &&
                        !googleApiClient.isConnected()) {
                    googleApiClient.connect();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                reportGoogleFitFailedConnecting();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(INSTANCE_STATE_GOOGLE_API_AUTH_PENDING, googleApiAuthInProgress);
    }

    @Override
    public void setConnectionListener(GoogleFitConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSessionRecordedListener(GoogleFitSessionRecordedListener listener) {
        this.sessionRecordedListener = listener;
    }

    @Override
    public void trackSessionFinished(String sessionName, StatisticsWorkout statistics) {
        log("Start tracking session finished " + sessionName);
        LinkedList<StatisticsInterval> intervals = statistics.getStatisticsIntervals();
        if (intervals.isEmpty()) {
            return;
        }
        // Any failure while building or inserting is swallowed, and in that case the session
        // listener is told the session was not recorded.
        try{
            trackSessionFinishedInternal(sessionName, statistics);
        }catch (Exception e){
            e.printStackTrace();
            if(sessionRecordedListener != null){
                sessionRecordedListener.onSessionRecorded(false);
            }
        }
    }
}
