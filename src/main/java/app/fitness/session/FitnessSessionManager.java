package app.fitness.session;

import android.content.Context;
import android.text.TextUtils;

import androidx.activity.a0_2;

import eventstore.SettingsCallbacks;
import eventstore.StreamNames;

import c5.e0_2;
import c5.h0_2;
import c5.i0_2;
import c5.t0_2;
import c5.x0_2;
import c5.y0_2;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;

import app.core.AppTracker;
import app.core.Settings2;
import app.settings.ScreenCallbacks;

import model.HeartRateSample;
import model.SessionBuilderState;
import model.SessionSegment;
import model.SessionSegment.ActivityLevel;

import i4.d0_2;

import i5.v;

import j4.c0_2;
import j4.n_2;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Connects to the fitness clients, reads two data types of history into the holder, and uploads a
 * heart-rate sample as a session with per-segment data sets.
 */
public final class FitnessSessionManager extends FitCallbacks {

    public final Context context;

    public s4.d_2 historyClient;

    public s4.e_2 sessionsClient;

    public s4.a_2 recordingClient;

    public final SessionHolder holder = new SessionHolder();

    public Listener listener;

    public Marker activityType;

    public FitnessSessionManager(final Context context) {

        this.context = context;

        // The three clients are each built with the account returned at that moment. Any exception
        // while building them turns Google Fit sharing off in the settings.
        try {

            final GoogleSignInAccount account = FitAccountManager.getInstance().getAccount();

            int fitnessConstant = s4.b_2.a;

            recordingClient = new s4.a_2(context, new s4.g_2(context, account));

            final GoogleSignInAccount account2 = FitAccountManager.getInstance().getAccount();

            historyClient = new s4.d_2(context, new s4.g_2(context, account2));

            final GoogleSignInAccount account3 = FitAccountManager.getInstance().getAccount();

            sessionsClient = new s4.e_2(context, new s4.g_2(context, account3));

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

        final h4.c_2 client = historyClient;

        final SessionHolder holder = this.holder;

        // The state is replaced before the read is issued. The result is handed to
        // SettingsCallbacks with this same holder.
        holder.sessionData = new SessionBuilderState();

        ArrayList dataTypes = new ArrayList<>();

        ArrayList dataSources = new ArrayList<>();

        ArrayList aggregatedDataTypes = new ArrayList<>();

        ArrayList aggregatedDataSources = new ArrayList<>();

        ArrayList firstEmptyList = new ArrayList<>();

        ArrayList secondEmptyList = new ArrayList<>();

        DataType type = DataType.N;

        n_2.j(type, "Attempting to use a null data type");

        boolean contains = aggregatedDataTypes.contains(type);

        boolean noAggregation = true;

        // A type may not appear in both the detailed and the aggregated list. Both aggregated
        // lists stay empty here, so these checks always pass.
        n_2.k("Cannot add the same data type as aggregated and detailed", !contains);

        if (!dataTypes.contains(type)) {
            dataTypes.add(type);
        }

        DataType secondType = DataType.M;

        n_2.j(secondType, "Attempting to use a null data type");

        n_2.k("Cannot add the same data type as aggregated and detailed", !aggregatedDataTypes.contains(secondType));

        if (!dataTypes.contains(secondType)) {
            dataTypes.add(secondType);
        }

        final long now = System.currentTimeMillis();

        TimeUnit unit = TimeUnit.MILLISECONDS;

        // The start is 1 ms rather than 0 because the start check below requires a value above
        // zero. This asks for everything from the epoch up to now.
        long startMillis = unit.toMillis(1L);

        long endMillis = unit.toMillis(now);

        n_2.k("Must add at least one data source (aggregated or detailed)",
                !dataSources.isEmpty() || !dataTypes.isEmpty() || !aggregatedDataSources.isEmpty() || !aggregatedDataTypes.isEmpty());

        n_2.l(startMillis > 0L, "Invalid start time: %s", startMillis);

        n_2.l(endMillis > 0L && endMillis > startMillis, "Invalid end time: %s", endMillis);

        if (!aggregatedDataSources.isEmpty() || !aggregatedDataTypes.isEmpty()) {
            noAggregation = false;
        }

        // There is no bucketing, so the read is only valid while no aggregation is requested.
        n_2.k("Must specify a valid bucketing strategy while requesting aggregation", noAggregation);

        if (!noAggregation) {
            n_2.k("Must specify a valid bucketing strategy while requesting aggregation", false);
        }

        u4.a_2 request = new u4.a_2(dataTypes, dataSources, startMillis, endMillis, aggregatedDataTypes, aggregatedDataSources, 0, 0L, null, 0, false, false, null,
                firstEmptyList, secondEmptyList);

        d0_2 apiManager = client.h;

        e0_2 readCall = new e0_2(apiManager, request);

        apiManager.b(readCall);

        v4.a_2 resultConverter = new v4.a_2();

        j4.d0_2 converter = new j4.d0_2(resultConverter);

        i5.h_2 completion = new i5.h_2<>();

        readCall.b(new c0_2(readCall, completion, converter));

        SettingsCallbacks callbacks = new SettingsCallbacks(holder);

        v task = completion.a;

        task.d(i5.i_2.a, callbacks);

    }

    public final void insertSession(final String dataSource, final HeartRateSample hrSample) {

        final AbstractCollection<SessionSegment> segments = hrSample.segments;

        final Context context = this.context;

        String packageName = context.getPackageName();

        t4.n_2 gmsOwner = t4.n_2.s;

        // Inside the package "com.google.android.gms" the shared owner constant is used. Any other
        // package gets its own owner.
        t4.n_2 owner = "com.google.android.gms".equals(packageName) ? t4.n_2.s : new t4.n_2(packageName);

        DataType activityType = DataType.y;

        // The three stream names differ only in their suffix. This keeps the activity, calories
        // and heart-rate sources apart for the same dataSource.
        String activityStream = StreamNames.concat(dataSource, "-activity segments");

        n_2.a("Must specify a valid stream name", activityStream != null);

        n_2.k("Must set data type", activityType != null);

        final t4.a_2 activitySource = new t4.a_2(activityType, 0, null, owner, activityStream);

        final DataSet.a_2 builder = DataSet.d(activitySource);

        String packageName2 = context.getPackageName();

        t4.n_2 owner2 = "com.google.android.gms".equals(packageName2) ? t4.n_2.s : new t4.n_2(packageName2);

        DataType caloriesType = DataType.A;

        String caloriesStream = StreamNames.concat(dataSource, "-expended calories segments");

        n_2.a("Must specify a valid stream name", caloriesStream != null);

        n_2.k("Must set data type", caloriesType != null);

        final t4.a_2 caloriesSource = new t4.a_2(caloriesType, 0, null, owner2, caloriesStream);

        final DataSet.a_2 builder2 = DataSet.d(caloriesSource);

        String packageName3 = context.getPackageName();

        t4.n_2 owner3 = "com.google.android.gms".equals(packageName3) ? t4.n_2.s : new t4.n_2(packageName3);

        DataType heartRateType = DataType.D;

        String heartRateStream = StreamNames.concat(dataSource, "-heart rate segments");

        n_2.a("Must specify a valid stream name", heartRateStream != null);

        n_2.k("Must set data type", heartRateType != null);

        final t4.a_2 heartRateSource = new t4.a_2(heartRateType, 0, null, owner3, heartRateStream);

        final DataSet.a_2 builder3 = DataSet.d(heartRateSource);

        SessionBuilderState sessionBuilderState = holder.sessionData;

        // Calories are produced only when age is positive, weight and height are nonzero, and MET
        // values exist. Otherwise the calories data set is left out of the request.
        boolean flag = sessionBuilderState != null && sessionBuilderState.age > 0 && sessionBuilderState.weight != 0.0F
                && sessionBuilderState.height != 0.0F && hrSample.metValues != null;

        for (SessionSegment segment : segments) {

            final DataPoint point = new DataPoint(activitySource);

            long segmentStart = segment.startTime;

            long segmentEnd = segment.endTime;

            n_2.k("Builder should not be mutated after calling #build.", true);

            point.t = TimeUnit.MILLISECONDS.toNanos(segmentStart);

            point.s = TimeUnit.MILLISECONDS.toNanos(segmentEnd);

            ActivityLevel activityLevel = segment.activityLevel;

            // Every level other than STILL counts as circuit training, so only these two names are
            // looked up.
            String level = activityLevel == ActivityLevel.STILL ? "still" : "circuit_training";

            final t4.c_2 field = t4.c_2.u;

            n_2.k("Builder should not be mutated after calling #build.", true);

            t4.g_2 fieldValue = point.d(field);

            // index of the activity name, 4 when it is not listed
            int value = 0;

            while (true) {
                if (value >= 124) {
                    value = 4;
                    break;
                }
                if (x0_2.a[value].equals(level)) {
                    break;
                }
                value++;
            }

            n_2.k("Attempting to set an int value to a field that is not in INT32 format.  Please check the data type definition and use the right format.",
                    fieldValue.r == 1);

            fieldValue.s = true;

            // The int index is stored by its bit pattern, not converted to a float.
            // Float.floatToIntBits on the stored value gives the index back.
            fieldValue.t = Float.intBitsToFloat(value);

            n_2.k("DataPoint#build should not be called multiple times.", true);

            builder.a(point);

            long startTime = segment.startTime;

            if (flag) {

                final DataPoint point2 = new DataPoint(caloriesSource);

                long endTime = segment.endTime;

                n_2.k("Builder should not be mutated after calling #build.", true);

                point2.t = TimeUnit.MILLISECONDS.toNanos(startTime);

                point2.s = TimeUnit.MILLISECONDS.toNanos(endTime);

                final Float metFloat = hrSample.metValues.get(activityLevel);

                long duration = segment.endTime - startTime;

                // A level with no MET entry gives 0 calories for its segment.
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

                    boolean isHeavyWeight = weight >= 70.0F;

                    int age = sessionBuilderState.age;

                    // daily energy estimate from height, weight and age, scaled by MET and the share of a day
                    float base = height * 625.0F + weight * 10.0F - age * 5;

                    // Weight at or above 70 adds 5, otherwise 161 is subtracted. 8.64E07 is the
                    // number of milliseconds in a day. Continuing the example: (1743.75 + 5) * MET
                    // 8 * 1,800,000 ms / 86,400,000 ≈ 291.5.
                    calories = (base + (isHeavyWeight ? 5 : -161)) * met * duration / 8.64E07F;

                }

                // The value is also written back onto the segment, so callers see it after the
                // upload.
                segment.calories = calories;

                String.format(Locale.getDefault(), "Calories burned %f during interval %s", Float.valueOf(segment.calories), activityLevel);

                final t4.c_2 field2 = t4.c_2.K;

                n_2.k("Builder should not be mutated after calling #build.", true);

                t4.g_2 fieldValue2 = point2.d(field2);

                n_2.k("Attempting to set an float value to a field that is not in FLOAT format.  Please check the data type definition and use the right format.",
                        fieldValue2.r == 2);

                fieldValue2.s = true;

                fieldValue2.t = calories;

                n_2.k("DataPoint#build should not be called multiple times.", true);

                builder2.a(point2);

            }

            // Segments without a positive heart rate add no point. If none qualify, the heart-rate
            // set is empty and is not sent.
            if (segment.getHeartRate() > 0) {

                segment.getHeartRate();

                final DataPoint point3 = new DataPoint(heartRateSource);

                n_2.k("Builder should not be mutated after calling #build.", true);

                // This point gets one timestamp only, taken from the segment start.
                point3.s = TimeUnit.MILLISECONDS.toNanos(startTime);

                final t4.c_2 field3 = t4.c_2.y;

                float heartRate = segment.getHeartRate();

                n_2.k("Builder should not be mutated after calling #build.", true);

                t4.g_2 fieldValue3 = point3.d(field3);

                n_2.k("Attempting to set an float value to a field that is not in FLOAT format.  Please check the data type definition and use the right format.",
                        fieldValue3.r == 2);

                fieldValue3.s = true;

                fieldValue3.t = heartRate;

                n_2.k("DataPoint#build should not be called multiple times.", true);

                builder3.a(point3);

            }

        }

        // dataSource is also the session name, so it must be at most 100 characters.
        n_2.c(dataSource.length() <= 100, "Session name cannot exceed %d characters", 100);

        // The session identifier is the current time in milliseconds.
        String identifier = String.valueOf(System.currentTimeMillis());

        n_2.b(identifier != null && TextUtils.getTrimmedLength(identifier) > 0);

        // This is the same name lookup as for the segments, now for the session as a whole. It
        // falls back to 4 when the name is missing.
        int i2 = 0;

        while (true) {
            if (i2 >= 124) {
                i2 = 4;
                break;
            }
            if (x0_2.a[i2].equals("circuit_training")) {
                break;
            }
            i2++;
        }

        y0_2 type = y0_2.UNKNOWN;

        if (i2 >= 0) {
            t0_2 types = y0_2.u;
            if (i2 < types.u) {
                type = (y0_2) types.get(i2);
            }
        }

        // Types in y0_2.v are rejected, except SLEEP.
        boolean isUnsupportedType = y0_2.v.contains(type.r) && !type.equals(y0_2.SLEEP);

        n_2.c(!isUnsupportedType, "Unsupported session activity type %s.", i2);

        Date date = hrSample.startDate;

        // A missing start date gives 0, which fails the positive-start check.
        long milSeconds = 0L;

        if (null != date) {
            milSeconds = date.getTime();
        }

        TimeUnit unit = TimeUnit.MILLISECONDS;

        n_2.k("Start time should be positive.", milSeconds > 0L);

        final long start = unit.toMillis(milSeconds);

        Date dateEnd = hrSample.endDate;

        // A missing end date gives 0. That passes the end checks here, but the later check on the
        // built session requires a nonzero value.
        long milSecondsEnd = 0L;

        if (null != dateEnd) {
            milSecondsEnd = dateEnd.getTime();
        }

        n_2.k("End time should be positive.", milSecondsEnd >= 0L);

        final long end = unit.toMillis(milSecondsEnd);

        n_2.k("Start time should be specified.", start > 0L);

        n_2.k("End time should be later than start time.", end == 0L || end > start);

        String sessionId = identifier == null ? dataSource + start : identifier;

        t4.f session = new t4.f(start, end, dataSource, sessionId, "", i2, null, null);

        final u4.b_2.a_2 insertRequestBuilder = new u4.b_2.a_2();

        insertRequestBuilder.a = session;

        // The activity set is always included. The calories set is added under the same condition
        // used to fill it.
        insertRequestBuilder.a(builder.b());

        if (flag) {
            insertRequestBuilder.a(builder2.b());
        }

        DataSet set = builder3.b();

        if (!set.t.isEmpty()) {
            insertRequestBuilder.a(set);
        }

        final h4.c_2 client = sessionsClient;

        n_2.k("Must specify a valid session.", insertRequestBuilder.a != null);

        n_2.k("Must specify a valid end time, cannot insert a continuing session.", unit.convert(insertRequestBuilder.a.s, unit) != 0L);

        ArrayList dataSets = insertRequestBuilder.b;

        Iterator iterator = dataSets.iterator();

        // Every point of every data set, and then every aggregate point, is passed through c and b
        // of the builder before the request is built.
        while (iterator.hasNext()) {
            for (Iterator pointIterator = Collections.unmodifiableList(((DataSet) iterator.next()).t).iterator(); pointIterator.hasNext();) {
                DataPoint point = (DataPoint) pointIterator.next();
                insertRequestBuilder.c(point);
                insertRequestBuilder.b(point);
            }
        }

        ArrayList aggregatePoints = insertRequestBuilder.c;

        for (DataPoint point : (ArrayList<DataPoint>) aggregatePoints) {
            insertRequestBuilder.c(point);
            insertRequestBuilder.b(point);
        }

        final u4.b_2 request = new u4.b_2(insertRequestBuilder.a, (List) dataSets, (List) aggregatePoints, (i0_2) null);

        d0_2 apiManager = client.h;

        h0_2 insertCall = new h0_2(apiManager, request);

        apiManager.b(insertCall);

        a0_2 converter = new a0_2();

        i5.h_2 completion = new i5.h_2<>();

        insertCall.b(new c0_2(insertCall, completion, converter));

        ScreenCallbacks callbacks = new ScreenCallbacks(this);

        // The insert result goes to ScreenCallbacks with this manager.
        completion.a.l(callbacks);

    }

    public interface SessionCallback {}

}
