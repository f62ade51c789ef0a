package common;

/**
 * Web links to the app store.
 */
public final class StoreLinks {

    /**
     * The store page of the given package, as a link that opens anywhere.
     */
    public static String getStoreLink(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }
}
