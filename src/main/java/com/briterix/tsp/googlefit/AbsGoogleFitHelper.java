/*
 * Abstract contract for a Google Fit helper that connects and disconnects, fetches user data,
 * records finished workouts as sessions and reports results through two listener interfaces. Both
 * constructors ignore their arguments, so any context or saved state must be kept by subclasses.
 * onActivityResult and onSaveInstanceState take the same arguments as the Activity callbacks, so a
 * host can pass them straight through.
 */
package com.briterix.tsp.googlefit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.briterix.tsp.statistics.StatisticsWorkout;

public abstract class AbsGoogleFitHelper {

    public AbsGoogleFitHelper(Context context){}

    public AbsGoogleFitHelper(Context context, Bundle savedInstanceState){}

    public abstract void connect();

    public abstract void disconnect();

    public abstract boolean isConnected();

    public abstract void fetchUserData();

    /**
     * Receives the activity name and the workout statistics; the outcome is reported through
     * GoogleFitSessionRecordedListener.
     */
    public abstract void trackSessionFinished(String workoutActivity, StatisticsWorkout statisticsWorkout);

    public abstract void disable();

    public abstract void setSessionRecordedListener(GoogleFitSessionRecordedListener listener);

    public abstract void setConnectionListener(GoogleFitConnectionListener listener);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onSaveInstanceState(Bundle outState);

    /**
     * Exactly one of these callbacks reports the result of a connection attempt.
     */
    public interface GoogleFitConnectionListener {
        void onGoogleFitConnected();
        void onGoogleFitFailedConnecting();
    }
    public interface GoogleFitSessionRecordedListener {
        void onSessionRecorded(boolean wasSuccessful);
    }
}
