package purchase;

/**
 * One product a store offers for sale; T is the store's own description of it.
 */
public interface PurchaseOffering<T> {
}
