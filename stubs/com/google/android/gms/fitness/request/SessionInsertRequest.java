// Stand-in for Google Fit's session insert request: a finished session and its data sets.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Data sets are added unchecked, unlike Google Fit, whose addDataSet rejects an empty set or a
 * second set from the same data source.
 */
public final class SessionInsertRequest {

    private final Session session;
    private final List<DataSet> dataSets;

    private SessionInsertRequest(Session session, List<DataSet> dataSets) {
        this.session = session;
        this.dataSets = dataSets;
    }

    public static final class Builder {

        private Session session;
        private final List<DataSet> dataSets = new ArrayList<>();

        public Builder setSession(Session session) {
            this.session = session;
            return this;
        }

        public Builder addDataSet(DataSet dataSet) {
            dataSets.add(dataSet);
            return this;
        }

        /**
         * Only a finished session can be inserted.
         */
        public SessionInsertRequest build() {
            if (session == null) {
                throw new IllegalStateException("Must specify a valid session.");
            }
            if (session.getEndTime(TimeUnit.MILLISECONDS) == 0) {
                throw new IllegalStateException("Must specify a valid end time, cannot insert a continuing session.");
            }
            return new SessionInsertRequest(session, new ArrayList<>(dataSets));
        }
    }
}
