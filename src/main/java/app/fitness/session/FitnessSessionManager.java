/*
 * Connects to the Google Fit recording, history and sessions clients for the signed-in account,
 * reads the user's stored weight and height, and writes a workout as a Fit session. readHistory
 * resets the holder's state and issues a weight-and-height read. On the main thread,
 * readBodyMetrics copies the result into that state, together with an age taken from settings.
 * insertSession later reads the same state to decide whether calories can be estimated. It then
 * builds activity, calorie and heart-rate data sets per segment and inserts them with a
 * circuit-training session, so calorie data depends on readHistory having completed first.
 */
package app.fitness.session;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessActivities;
import com.google.android.gms.fitness.HistoryClient;
import com.google.android.gms.fitness.RecordingClient;
import com.google.android.gms.fitness.SessionsClient;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.TaskExecutors;

import app.core.AppTracker;
import app.core.Settings2;
import app.settings.ScreenCallbacks;

import heartrate.HeartRateSample;
import model.SessionBuilderState;
import heartrate.SessionSegment;
import heartrate.SessionSegment.ActivityLevel;

import java.util.AbstractCollection;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class FitnessSessionManager extends FitCallbacks {

    /**
     * Used to create the clients and as the package name of every data source this class inserts.
     */
    public final Context context;

    public HistoryClient historyClient;

    public SessionsClient sessionsClient;

    public RecordingClient recordingClient;

    /**
     * Shared by the read path and insertSession, and each readHistory call replaces its
     * sessionData, so the read callback and any later insert both see the newest state object.
     */
    public final SessionHolder holder = new SessionHolder();

    public Listener listener;

    public Marker activityType;

    public FitnessSessionManager(final Context context) {

        this.context = context;

        // Each client is built with the account fetched again from FitAccountManager, and any
        // exception while building them turns Fit sharing off in settings instead of propagating.
        try {

            final GoogleSignInAccount account = FitAccountManager.getInstance().getAccount();

            recordingClient = Fitness.getRecordingClient(context, account);

            final GoogleSignInAccount account2 = FitAccountManager.getInstance().getAccount();

            historyClient = Fitness.getHistoryClient(context, account2);

            final GoogleSignInAccount account3 = FitAccountManager.getInstance().getAccount();

            sessionsClient = Fitness.getSessionsClient(context, account3);

            // Sharing is recorded as on only after all three clients were created without an
            // exception.
            Settings2.getInstance().setShareGoogleFit(true);

            AppTracker.getInstance().logGoogleFit(true);

            if (null != listener) {
                listener.onConnected();
            }

        } catch (Exception e) {

            Settings2.getInstance().setShareGoogleFit(false);

            if (null != listener) {
                listener.onConnectionFailed();
            }

        }

    }

    public final void readHistory() {

        final HistoryClient client = historyClient;

        final SessionHolder holder = this.holder;

        // The state is replaced before the read is issued. The result is handed to
        // readBodyMetrics with this same holder.
        holder.sessionData = new SessionBuilderState();

        final long now = System.currentTimeMillis();

        TimeUnit unit = TimeUnit.MILLISECONDS;

        // The start is 1 ms rather than 0 because Fit's start check requires a value above
        // zero. This asks for everything from the epoch up to now.
        long startMillis = unit.toMillis(1L);

        long endMillis = unit.toMillis(now);

        // Weight and height are read over the whole range so that the most recent stored values
        // are found however old they are.
        DataReadRequest request = new DataReadRequest.Builder().read(DataType.TYPE_WEIGHT).read(DataType.TYPE_HEIGHT)
                .setTimeRange(startMillis, endMillis, unit).build();

        // Only a success listener is registered, so on failure nothing runs and the fresh, empty
        // state stays in the holder; on success readBodyMetrics and the callback it invokes run on
        // the main thread.
        client.readData(request).addOnSuccessListener(TaskExecutors.MAIN_THREAD, this::readBodyMetrics);

    }

    /**
     * Takes the latest weight and height of the read, and the age from the stored year of birth,
     * into the holder's state and hands that to the holder's callback.
     */
    public final void readBodyMetrics(DataReadResponse response) {
        SessionHolder sessionHolder = holder;

        try {
            // Any exception, including a missing data set or value, is swallowed here. Weight
            // then keeps its previous value.
            List<DataPoint> weightDataPoints = response.getDataSet(DataType.TYPE_WEIGHT).getDataPoints();
            if (!weightDataPoints.isEmpty()) {
                // The last point in the response is used, so with several stored weights the final
                // entry wins.
                DataPoint weightDataPoint = weightDataPoints.get(weightDataPoints.size() - 1);
                sessionHolder.sessionData.weight = weightDataPoint.getValue(Field.FIELD_WEIGHT).asFloat();
            }
        } catch (Exception e) {
        }

        // Height sits in its own try so that a failure while reading weight doesn't stop it from
        // being read.
        try {
            List<DataPoint> heightDataPoints = response.getDataSet(DataType.TYPE_HEIGHT).getDataPoints();
            if (!heightDataPoints.isEmpty()) {
                DataPoint heightDataPoint = heightDataPoints.get(heightDataPoints.size() - 1);
                sessionHolder.sessionData.height = heightDataPoint.getValue(Field.FIELD_HEIGHT).asFloat();
            }
        } catch (Exception e) {
        }

        final int userAge = Settings2.getInstance().getUserAge();
        if (userAge > 0) {
            // The stored year of birth is subtracted from the current year. The result is kept
            // only when positive.
            int age = Calendar.getInstance().get(Calendar.YEAR) - userAge;
            if (age > 0) {
                sessionHolder.sessionData.age = age;
            }
        }

        final SessionCallback sessionCallback = sessionHolder.callback;
        // The callback is optional: only the Google Fit settings screen sets it.
        if (sessionCallback != null) {
            sessionCallback.onBodyMetrics(sessionHolder.sessionData);
        }
    }

    public final void insertSession(final String dataSource, final HeartRateSample hrSample) {

        final AbstractCollection<SessionSegment> segments = hrSample.segments;

        final Context context = this.context;

        DataType activityType = DataType.TYPE_ACTIVITY_SEGMENT;

        // The caller's name prefixes each of the three stream names, which keeps sources written
        // under different names apart.
        String activityStream = dataSource + "-activity segments";

        final DataSource activitySource = new DataSource.Builder().setAppPackageName(context).setDataType(activityType)
                .setStreamName(activityStream).setType(DataSource.TYPE_RAW).build();

        final DataSet.Builder builder = DataSet.builder(activitySource);

        DataType caloriesType = DataType.TYPE_CALORIES_EXPENDED;

        String caloriesStream = dataSource + "-expended calories segments";

        final DataSource caloriesSource = new DataSource.Builder().setAppPackageName(context).setDataType(caloriesType)
                .setStreamName(caloriesStream).setType(DataSource.TYPE_RAW).build();

        final DataSet.Builder builder2 = DataSet.builder(caloriesSource);

        DataType heartRateType = DataType.TYPE_HEART_RATE_BPM;

        String heartRateStream = dataSource + "-heart rate segments";

        final DataSource heartRateSource = new DataSource.Builder().setAppPackageName(context).setDataType(heartRateType)
                .setStreamName(heartRateStream).setType(DataSource.TYPE_RAW).build();

        final DataSet.Builder builder3 = DataSet.builder(heartRateSource);

        SessionBuilderState sessionBuilderState = holder.sessionData;

        // Calories are computed only when readBodyMetrics filled age, weight and height and the
        // sample carries per-level MET values; otherwise no calorie points are added and the
        // calorie set is left out of the request.
        boolean flag = sessionBuilderState != null && sessionBuilderState.age > 0 && sessionBuilderState.weight != 0.0F
                && sessionBuilderState.height != 0.0F && hrSample.metValues != null;

        for (SessionSegment segment : segments) {

            long segmentStart = segment.startTime;

            long segmentEnd = segment.endTime;

            ActivityLevel activityLevel = segment.activityLevel;

            // Every level other than STILL counts as circuit training.
            String level = activityLevel == ActivityLevel.STILL ? FitnessActivities.STILL : FitnessActivities.CIRCUIT_TRAINING;

            // Every segment gets an activity point, whether or not calorie or heart-rate data
            // exists for it.
            builder.add(DataPoint.builder(activitySource).setTimeInterval(segmentStart, segmentEnd, TimeUnit.MILLISECONDS)
                    .setActivityField(Field.FIELD_ACTIVITY, level).build());

            long startTime = segment.startTime;

            if (flag) {

                long endTime = segment.endTime;

                // A level missing from the MET map gives a MET of 0, which makes that segment's
                // calories 0.
                final Float metFloat = hrSample.metValues.get(activityLevel);

                long duration = segment.endTime - startTime;

                float met = metFloat == null ? 0.0F : metFloat.floatValue();

                boolean flag2;

                float calories;

                if (sessionBuilderState == null || sessionBuilderState.age <= 0) {
                    flag2 = false;
                    calories = 0.0F;
                } else {
                    float weight = sessionBuilderState.weight;
                    calories = 0.0F;
                    flag2 = weight != 0.0F && sessionBuilderState.height != 0.0F;
                }

                if (flag2) {

                    float weight = sessionBuilderState.weight;

                    float height = sessionBuilderState.height;

                    // A weight of 70 or more selects the +5 offset below, and lighter weights
                    // select the -161 offset.
                    boolean isHeavyWeight = weight >= 70.0F;

                    int age = sessionBuilderState.age;

                    // daily energy estimate from height, weight and age, scaled by MET and the share of a day
                    float base = height * 625.0F + weight * 10.0F - age * 5;

                    // 8.64E07 is the number of milliseconds in a day, so the daily estimate is
                    // scaled by the share of a day the segment lasted; e.g. 1.80 m, 80 kg and age
                    // 30 give 1125 + 800 - 150 + 5 = 1780, and with MET 8 over 1,800,000 ms that
                    // is 1780 * 8 / 48 ≈ 296.7.
                    calories = (base + (isHeavyWeight ? 5 : -161)) * met * duration / 8.64E07F;

                }

                // The value is also written back onto the segment, so the sample's segments hold
                // their calories once this loop has run.
                segment.calories = calories;

                String.format(Locale.getDefault(), "Calories burned %f during interval %s", Float.valueOf(segment.calories), activityLevel);

                builder2.add(DataPoint.builder(caloriesSource).setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
                        .setField(Field.FIELD_CALORIES, calories).build());

            }

            // Heart rate becomes a single point at the segment start, only for positive rates; if
            // no segment qualifies, the empty set is left out of the request.
            if (segment.getHeartRate() > 0) {

                float heartRate = segment.getHeartRate();

                builder3.add(DataPoint.builder(heartRateSource).setTimestamp(startTime, TimeUnit.MILLISECONDS)
                        .setField(Field.FIELD_BPM, heartRate).build());

            }

        }

        // The current time in milliseconds serves as the session identifier.
        String identifier = String.valueOf(System.currentTimeMillis());

        Date date = hrSample.startDate;

        // A missing start or end date falls back to 0 ms.
        long milSeconds = 0L;

        if (null != date) {
            milSeconds = date.getTime();
        }

        TimeUnit unit = TimeUnit.MILLISECONDS;

        final long start = unit.toMillis(milSeconds);

        Date dateEnd = hrSample.endDate;

        long milSecondsEnd = 0L;

        if (null != dateEnd) {
            milSecondsEnd = dateEnd.getTime();
        }

        final long end = unit.toMillis(milSecondsEnd);

        // dataSource is also the session name.
        Session session = new Session.Builder().setName(dataSource).setIdentifier(identifier).setDescription("")
                .setStartTime(start, unit).setEndTime(end, unit).setActivity(FitnessActivities.CIRCUIT_TRAINING).build();

        final SessionInsertRequest.Builder insertRequestBuilder = new SessionInsertRequest.Builder().setSession(session);

        insertRequestBuilder.addDataSet(builder.build());

        if (flag) {
            insertRequestBuilder.addDataSet(builder2.build());
        }

        DataSet set = builder3.build();

        if (!set.isEmpty()) {
            insertRequestBuilder.addDataSet(set);
        }

        final SessionsClient client = sessionsClient;

        // The completion of the insert, success or failure, is handed to ScreenCallbacks built
        // around this manager.
        ScreenCallbacks callbacks = new ScreenCallbacks(this);

        client.insertSession(insertRequestBuilder.build()).addOnCompleteListener(callbacks);

    }

    /**
     * The screen that shows the body metrics a history read gives.
     */
    public interface SessionCallback {
        /**
         * Receives the state after weight, height and age have been filled in as far as the read
         * and settings allowed, on the main thread.
         */
        void onBodyMetrics(SessionBuilderState state);
    }

}
