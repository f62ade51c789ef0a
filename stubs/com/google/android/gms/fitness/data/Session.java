// Stand-in for Google Fit's session: a named, timed activity that data sets belong to.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

/**
 * Only the end time can be read back; the name, identifier, description, start time and activity
 * are kept but have no getters, unlike Google Fit's session, which offers one for each.
 */
public final class Session {

    private final String name;
    private final String identifier;
    private final String description;
    private final long startTimeMillis;
    private final long endTimeMillis;
    private final String activity;

    private Session(Builder builder) {
        name = builder.name;
        identifier = builder.identifier;
        description = builder.description;
        startTimeMillis = builder.startTimeMillis;
        endTimeMillis = builder.endTimeMillis;
        activity = builder.activity;
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endTimeMillis, TimeUnit.MILLISECONDS);
    }

    public static final class Builder {

        private String name;
        private String identifier;
        private String description = "";
        private long startTimeMillis;
        private long endTimeMillis;
        private String activity;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setIdentifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setStartTime(long time, TimeUnit timeUnit) {
            startTimeMillis = timeUnit.toMillis(time);
            return this;
        }

        public Builder setEndTime(long time, TimeUnit timeUnit) {
            endTimeMillis = timeUnit.toMillis(time);
            return this;
        }

        public Builder setActivity(String activity) {
            this.activity = activity;
            return this;
        }

        /**
         * A session needs a positive start; an end, when given, comes after it.
         */
        public Session build() {
            if (startTimeMillis <= 0) {
                throw new IllegalStateException("Start time should be specified.");
            }
            if (endTimeMillis != 0 && endTimeMillis <= startTimeMillis) {
                throw new IllegalStateException("End time should be later than start time.");
            }
            return new Session(this);
        }
    }
}
