/*
 * Factory whose get returns the shared EventStoreImpl.INSTANCE; its own instance is created on
 * first access of the holder class.
 */
package eventstore;

import inject.Factory;

public final class StoreSupplier implements Factory {

  public static final class InstanceHolder {
    public static final StoreSupplier instance = new StoreSupplier();
  }

  @Override
  public final Object get() {
    return EventStoreImpl.INSTANCE;
  }
}
