/*
 * Closeable contract for an event store keyed by transport context: events are persisted, read
 * back per context, then removed or marked failed, with row counts, next ids and pending checks
 * answered per context.
 */
package eventstore;

import java.io.Closeable;

import transport.TransportContext;
import transport.TransportEvent;

public interface EventStore extends Closeable {

    PersistedEvent persist(TransportContext transportContext, TransportEvent event);

    int getRowCount();

    long getNextEventId(TransportContext transportContext);

    void removeEvents(Iterable<EventRecord> records);

    void markEventsAsFailed(Iterable<EventRecord> records);

    Iterable<EventRecord> getEvents(TransportContext transportContext);

    boolean hasPendingEvents(TransportContext transportContext);

    void setNextCallTime(long timeMs,
                         TransportContext transportContext);

    Iterable<TransportContext> getAllTransportContexts();
}
