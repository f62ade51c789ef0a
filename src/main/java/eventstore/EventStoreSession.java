/*
 * Opens a session that returns store metrics, closes it, and records a typed failure message per
 * event id.
 */
package eventstore;

import metrics.EventFailure;
import metrics.StoreMetrics;

public interface EventStoreSession {

    StoreMetrics openSession();

    void closeSession();

    void recordEventFailure(long id,
                            EventFailure.MessageType type,
                            String message);

}
