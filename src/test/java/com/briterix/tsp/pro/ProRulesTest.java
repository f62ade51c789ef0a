package com.briterix.tsp.pro;

import static com.android.billingclient.api.PaidStore.YEARLY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.PaidStore;
import com.briterix.tsp.app.TspApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.Settings2;
import app.pro.ProStatusChecker;

/**
 * The rules under the pro status: which purchase counts as pro, and that the store's unpaid
 * answers leave (or make) the user free.
 */
@RunWith(RobolectricTestRunner.class)
public class ProRulesTest {

    private final TspApplication app = (TspApplication) RuntimeEnvironment.getApplication();

    @After
    public void storeAnswersUnpaidAgain() {
        PaidStore.clear();
    }

    /**
     * The restore check, as Manage purchases and the upgrade screen run it.
     */
    private boolean checkedPro() {
        shadowOf(Looper.getMainLooper()).idle();
        new ProStatusChecker(app).launch(null);
        shadowOf(Looper.getMainLooper()).idle();
        return Settings2.getInstance().isProUser();
    }

    @Test
    public void onlyAPurchasedAcknowledgedYearlySubscriptionCountsAsPro() throws Exception {
        PaidStore.own(YEARLY, 1, true);
        assertTrue(checkedPro());
        PaidStore.clear();
        PaidStore.own(YEARLY, 4, true);
        assertFalse("pending", checkedPro());
        PaidStore.clear();
        PaidStore.own(YEARLY, 1, false);
        assertFalse("not acknowledged", checkedPro());
        PaidStore.clear();
        PaidStore.own("com.briterix.android.tsp.someotherproduct", 1, true);
        assertFalse("another product", checkedPro());
    }

    @Test
    public void unpaidAnswersKeepTheUserFree() throws Exception {
        PaidStore.own(YEARLY, 1, true);
        assertTrue(checkedPro());

        // the subscription has lapsed: the next start finds no purchase and no offer
        PaidStore.clear();
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Settings2.getInstance().isProUser());
        assertEquals(null, Settings2.getInstance().prefs.getString("pro_upgrade_cost", null));
    }
}
