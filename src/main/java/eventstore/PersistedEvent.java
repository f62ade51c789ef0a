/*
 * Concrete immutable EventRecord that rejects a null context or event at construction, so equals,
 * hashCode and toString can dereference both fields without checks.
 */
package eventstore;

import transport.TransportContext;
import transport.TransportEvent;

// Auto Value
public final class PersistedEvent extends EventRecord {

  public final long id;

  public final TransportContext transportContext;

  public final TransportEvent event;

  public PersistedEvent(long id, TransportContext transportContext, TransportEvent event){
    // The exception message names the missing field; the id needs no check because a primitive
    // long cannot be null.
    if (transportContext == null) {
      throw new NullPointerException("Null transportContext");
    }
    if (event == null) {
      throw new NullPointerException("Null event");
    }

    this.id = id;
    this.transportContext = transportContext;
    this.event = event;
  }

  @Override
  public final TransportEvent getEvent() {
    return event;
  }

  @Override
  public final long getId() {
    return id;
  }

  @Override
  public final TransportContext getTransportContext() {
    return transportContext;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any EventRecord with the same id, context and event is equal, whatever its class.
    if (o instanceof EventRecord) {
      final EventRecord that = (EventRecord) (o);
      return this.id == that.getId() && this.transportContext.equals(that.getTransportContext()) && this.event.equals(that.getEvent());
    }
    return false;
  }

  @Override
  public final int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // Folds the id's high and low 32-bit halves together, so id 5 contributes 5; each field is
    // mixed in after a multiply by 1000003, in this order.
    h$ ^= (int) ((id >>> 32) ^ id);
    h$ *= 1000003;
    h$ ^= transportContext.hashCode();
    h$ *= 1000003;
    h$ ^= event.hashCode();
    return h$;
  }

  @Override
  public final String toString() {
    return "PersistedEvent{"
            + "id=" + id + ", "
            + "transportContext=" + transportContext + ", "
            + "event=" + event
            + "}";
  }
}
