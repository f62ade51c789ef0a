/*
 * Holds five storage limits as public final fields set once in the constructor and exposes them
 * through the getters of EventStoreConfigBase. Equality and hashing cover all five values, so two
 * configs with the same limits are interchangeable as map keys.
 */
package eventstore;

import com.google.android.gms.internal.ads.kd0;

public final class EventStoreConfig extends EventStoreConfigBase {

  public final long maxStorageSizeInBytes;
  public final int loadBatchSize;
  public final int criticalSectionEnterTimeoutMs;
  public final long eventCleanUpAge;
  public final int maxBlobByteSizePerRow;

  public EventStoreConfig(long maxStorageSizeInBytes,
                   int loadBatchSize,
                   int criticalSectionEnterTimeoutMs,
                   long eventCleanUpAge,
                   int maxBlobByteSizePerRow){
    this.maxStorageSizeInBytes = maxStorageSizeInBytes;
    this.loadBatchSize = loadBatchSize;
    this.criticalSectionEnterTimeoutMs = criticalSectionEnterTimeoutMs;
    this.eventCleanUpAge = eventCleanUpAge;
    this.maxBlobByteSizePerRow = maxBlobByteSizePerRow;
  }

  @Override
  public final int getCriticalSectionEnterTimeoutMs() {
    return criticalSectionEnterTimeoutMs;
  }

  @Override
  public final long getEventCleanUpAge() {
    return eventCleanUpAge;
  }

  @Override
  public final int getLoadBatchSize() {
    return loadBatchSize;
  }

  @Override
  public final int getMaxBlobByteSizePerRow() {
    return maxBlobByteSizePerRow;
  }

  @Override
  public final long getMaxStorageSizeInBytes() {
    return maxStorageSizeInBytes;
  }

  /**
   * Compares against any EventStoreConfigBase through its getters, not only this class, so a
   * different subclass with the same five values counts as equal.
   */
  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof EventStoreConfigBase) {
      final EventStoreConfigBase that = (EventStoreConfigBase) (o);
      return this.maxStorageSizeInBytes == that.getMaxStorageSizeInBytes() &&
              this.loadBatchSize == that.getLoadBatchSize() &&
              this.criticalSectionEnterTimeoutMs == that.getCriticalSectionEnterTimeoutMs() &&
              this.eventCleanUpAge == that.getEventCleanUpAge() &&
              this.maxBlobByteSizePerRow == that.getMaxBlobByteSizePerRow();
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Each step multiplies the running hash by 1000003 and then xors in one field, in declaration
    // order; reordering the steps changes the resulting hashes.
    int h$ = 1;
    h$ *= 1000003;
    // Folds the long into an int by xoring its high and low halves: for 0x100000005 the high half
    // is 1 and the low half is 5, giving 4.
    h$ ^= (int) ((maxStorageSizeInBytes >>> 32) ^ maxStorageSizeInBytes);
    h$ *= 1000003;
    h$ ^= loadBatchSize;
    h$ *= 1000003;
    h$ ^= criticalSectionEnterTimeoutMs;
    h$ *= 1000003;
    h$ ^= (int) ((eventCleanUpAge >>> 32) ^ eventCleanUpAge);
    h$ *= 1000003;
    h$ ^= maxBlobByteSizePerRow;
    return h$;
  }

  @Override
  public final String toString() {
    // Lists the five fields in declaration order inside EventStoreConfig{...}.
    return kd0.b(new StringBuilder("EventStoreConfig{maxStorageSizeInBytes=").append(maxStorageSizeInBytes)
        .append(", loadBatchSize=").append(loadBatchSize)
        .append(", criticalSectionEnterTimeoutMs=").append(criticalSectionEnterTimeoutMs)
        .append(", eventCleanUpAge=").append(eventCleanUpAge)
        .append(", maxBlobByteSizePerRow="), maxBlobByteSizePerRow, "}");
  }
}
