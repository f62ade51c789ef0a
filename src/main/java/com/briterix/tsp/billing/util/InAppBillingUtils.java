/*
 * Supplies the billing constants: the app license key and the SKU of the lifetime pro upgrade.
 */
package com.briterix.tsp.billing.util;

import com.briterix.tsp.util.AppSession;

public class InAppBillingUtils {

    private static final String appKeyLastPart = "YOUR_LICENSE_KEY_LAST_PART";
    private static final String SKU_PRO_UPGRADE_LIFETIME_PRODUCTION = "com.briterix.android.tsp.fullproversion";
    private static final String SKU_PRO_UPGRADE_LIFETIME_DEBUG = "android.test.purchased";

    /**
     * Builds the key by joining two string constants; the result is the key given to
     * InAppBillingHelper.
     */
    public static String getAppKey() {
        // the public key is kept in two parts
        return "YOUR_LICENSE_KEY_FIRST_PART" + appKeyLastPart;
    }

    public static String getProLifetimeSku() {
        // Debug builds use the test SKU instead of the production one, so the status and price
        // checks here follow the build type.
        return AppSession.getInstance().isDebugBuild() ? SKU_PRO_UPGRADE_LIFETIME_DEBUG : SKU_PRO_UPGRADE_LIFETIME_PRODUCTION;
    }
}
