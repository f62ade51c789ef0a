/*
 * Immutable value type pairing a numeric id with the transport context and event it was stored
 * under.
 */
package eventstore;

import com.google.auto.value.AutoValue;

import transport.TransportContext;
import transport.TransportEvent;

@AutoValue
public abstract class EventRecord {
  public abstract long getId();

  public abstract TransportContext getTransportContext();

  public abstract TransportEvent getEvent();
}
