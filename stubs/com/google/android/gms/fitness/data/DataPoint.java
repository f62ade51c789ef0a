// Stand-in for Google Fit's data point: a time or time interval with its field values.
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * getValue looks fields up in a plain map, so an unset field gives null, unlike Google Fit, which
 * gives a Value that reports it is not set.
 */
public final class DataPoint {

    private final DataSource dataSource;
    private final long startTimeNanos;
    private final long endTimeNanos;
    private final Map<Field, Value> values;

    private DataPoint(Builder builder) {
        dataSource = builder.dataSource;
        startTimeNanos = builder.startTimeNanos;
        endTimeNanos = builder.endTimeNanos;
        values = builder.values;
    }

    public static Builder builder(DataSource dataSource) {
        return new Builder(dataSource);
    }

    /**
     * The field's value, or null when the point does not set it.
     */
    public Value getValue(Field field) {
        return values.get(field);
    }

    public static final class Builder {

        private final DataSource dataSource;
        private long startTimeNanos;
        private long endTimeNanos;
        private final Map<Field, Value> values = new HashMap<>();

        private Builder(DataSource dataSource) {
            this.dataSource = dataSource;
        }

        public Builder setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
            startTimeNanos = timeUnit.toNanos(startTime);
            endTimeNanos = timeUnit.toNanos(endTime);
            return this;
        }

        public Builder setTimestamp(long timestamp, TimeUnit timeUnit) {
            startTimeNanos = 0;
            endTimeNanos = timeUnit.toNanos(timestamp);
            return this;
        }

        public Builder setField(Field field, float value) {
            values.put(field, new Value(value, null));
            return this;
        }

        public Builder setActivityField(Field field, String activity) {
            values.put(field, new Value(0, activity));
            return this;
        }

        public DataPoint build() {
            return new DataPoint(this);
        }
    }
}
