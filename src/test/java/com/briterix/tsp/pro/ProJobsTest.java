/*
 * Robolectric tests of the paid features reached from Settings: the upgrade screen's entry points
 * and content, subscribing, restoring, Manage purchases, the ads consent reset, and the ad
 * banners. Each test starts from the launcher through openSettings, which also keeps the home
 * activity for the banner test. Tests change what billing answers through PaidStore.sell and
 * PaidStore.own, and @After clears it again. Dialogs are read through helpers that idle the main
 * looper and take the latest dialog, and started screens are read from Robolectric's queue of
 * started intents.
 */
package com.briterix.tsp.pro;

import static com.android.billingclient.api.PaidStore.YEARLY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.PaidStore;
import com.briterix.tsp.Launch;
import com.briterix.tsp.R;
import com.briterix.tsp.activity.MainActivity;
import com.briterix.tsp.activity.ManagePurchasesActivity;
import com.briterix.tsp.activity.ProUpgradeActivity;
import com.briterix.tsp.activity.SettingsActivity;
import com.briterix.tsp.activity.VoiceAssistOptionsActivity;
import com.briterix.tsp.app.TspApplication;
import com.briterix.tsp.provider.PresetsContentProvider;
import com.briterix.tsp.widget.TSPActionBar;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.core.Settings2;

/**
 * The purchase jobs from the app's start: the upgrade screen, subscribe, restore, manage purchases, the
 * ads consent reset and the ad banners. The billing stand-in answers unpaid unless a test sets it
 * to paid through PaidStore.
 */
@RunWith(RobolectricTestRunner.class)
public class ProJobsTest {

    /**
     * Cast to TspApplication, because the tests call its onCreate again to stand for a new start
     * of the app.
     */
    private final TspApplication app = (TspApplication) RuntimeEnvironment.getApplication();
    /**
     * Set by openSettings; the banner test reads the home screen's ad view from it.
     */
    private Activity home;

    /**
     * PaidStore is used through static calls, so what one test sells or owns would otherwise carry
     * into the next test.
     */
    @After
    public void storeAnswersUnpaidAgain() {
        PaidStore.clear();
    }

    /**
     * Runs every main-looper task that is now due, so work posted by clicks, such as showing a
     * dialog, has happened before the test reads it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Home's settings button, after its pulse, opens Settings with its rows loaded.
     */
    private Activity openSettings() throws Exception {
        // The two-second idle lets the settings button's pulse pass before Settings starts. The
        // Manage purchases row appearing is the sign that the list's rows are loaded.
        home = Launch.fromLauncher().get();
        home.findViewById(R.id.settings_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity settings = Launch.next(SettingsActivity.class).get();
        Launch.until(() -> row(settings, "Manage purchases") != null);
        return settings;
    }

    /**
     * Binds each row through adapter.getView with no recycled view, so rows off screen count too.
     * It returns null when no row matches or the adapter is not yet set, which the wait in
     * openSettings and the assertNull in the banner test rely on.
     */
    private static View row(Activity screen, String title) {
        ListView list = screen.findViewById(R.id.settings_listview);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView rowTitle = row.findViewById(R.id.row_settings_title);
            if (rowTitle != null && title.contentEquals(rowTitle.getText())) {
                return row;
            }
        }
        return null;
    }

    /**
     * On Settings this button opens the upgrade screen; on the upgrade screen the tests use it to
     * restore purchases.
     */
    private static View actionButton(Activity screen) {
        return ((TSPActionBar) screen.findViewById(R.id.action_bar)).imageButton;
    }

    /**
     * The dialog on screen, as "title: message".
     */
    private static String dialogText() {
        idle();
        // The cast assumes the latest dialog is an AlertDialog. The title and message are read
        // from the app's own resource ids, not android ones.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.title)).getText() + ": "
                + ((TextView) dialog.findViewById(R.id.message)).getText();
    }

    /**
     * Takes a DialogInterface button constant such as BUTTON_POSITIVE, which AlertDialog.getButton
     * maps to its button view.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * Each call takes the next intent from Robolectric's queue of started activities, so repeated
     * calls see successive starts.
     */
    private String nextStarted() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void upgradeScreenOpensFromEachPlaceAndShowsTheOffer() throws Exception {
        Activity settings = openSettings();
        String upgrade = ProUpgradeActivity.class.getName();
        // Remove ads starts the upgrade screen directly. Heart rate monitor, Save preset and What
        // to say first show a dialog whose positive button starts it.
        row(settings, "Remove ads").performClick();
        assertEquals(upgrade, nextStarted());
        row(settings, "Heart rate monitor").performClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(upgrade, nextStarted());
        // Two presets of the user's own bring a free user to the preset limit, so Save preset then
        // offers the upgrade instead of the name dialog.
        for (String name : new String[]{"Mine", "Mine too"}) {
            ContentValues preset = new ContentValues();
            preset.put("name", name);
            app.getContentResolver().insert(PresetsContentProvider.CONTENT_URI, preset);
        }
        row(settings, "Save preset").performClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(upgrade, nextStarted());
        row(settings, "What to say").performClick();
        Launch.next(VoiceAssistOptionsActivity.class);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(upgrade, nextStarted());
        actionButton(settings).performClick();
        Activity screen = Launch.next(ProUpgradeActivity.class).get();

        assertEquals("Upgrade to Pro", ((TSPActionBar) screen.findViewById(R.id.action_bar)).titleView.getText().toString());
        assertEquals("Subscribe yearly", ((TextView) screen.findViewById(R.id.yearly_title)).getText().toString());
        // The price stays hidden while the store has offered no price for the subscription.
        assertEquals(View.GONE, screen.findViewById(R.id.yearly_price).getVisibility());
        ListView benefits = screen.findViewById(R.id.benefits_list_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < benefits.getAdapter().getCount(); i++) {
            TextView title = benefits.getAdapter().getView(i, null, benefits).findViewById(R.id.w_composite_upgrade_feature_view_title);
            // Rows without this title view are left out, so only the feature rows are compared.
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        assertEquals(List.of("Unlimited presets", "More sounds", "Voice assist", "Heart rate monitor", "No ads",
                "Support the app", "Everything included", "Bought through Google Play"), titles);
        TextView terms = screen.findViewById(R.id.terms_message);
        assertTrue(terms.getMovementMethod() instanceof LinkMovementMethod);
        URLSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), URLSpan.class);
        // The terms text holds three links. Clicking the second must start an ACTION_VIEW intent
        // whose data is that link's URL.
        assertEquals(3, links.length);
        links[1].onClick(terms);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(links[1].getURL(), opened.getDataString());

        // the store offers the subscription: the app's next start stores its price, which then shows
        PaidStore.sell(YEARLY, "€9.99 / year");
        // A second onCreate stands for the next start of the app, which stores the offered price;
        // a newly opened upgrade screen then shows it.
        app.onCreate();
        idle();
        actionButton(settings).performClick();
        TextView price = Launch.next(ProUpgradeActivity.class).get().findViewById(R.id.yearly_price);
        assertTrue(price.isShown());
        assertEquals("€9.99 / year", price.getText().toString());
    }

    @Test
    public void subscribeUnpaidFailsToStartAndPaidUnlocksPro() throws Exception {
        actionButton(openSettings()).performClick();
        Activity screen = Launch.next(ProUpgradeActivity.class).get();
        screen.findViewById(R.id.button_subscribe_yearly).performClick();
        // Compared with startsWith, because the message may carry more text after this sentence.
        assertTrue(dialogText().startsWith("Purchases unavailable: In-app billing could not be initialised."));
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(Settings2.getInstance().isProUser());
        // After a failed subscribe the user stays free and the upgrade screen stays open.
        assertFalse(screen.isFinishing());

        PaidStore.sell(YEARLY, "€9.99");
        screen.findViewById(R.id.button_subscribe_yearly).performClick();
        assertEquals("Thank you!: Pro is now unlocked.", dialogText());
        assertTrue(Settings2.getInstance().isProUser());
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming the thank-you dialog closes the upgrade screen with RESULT_OK for the screen
        // that opened it.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void restoreClosesTheUpgradeScreenOnlyForAProUser() throws Exception {
        actionButton(openSettings()).performClick();
        Activity screen = Launch.next(ProUpgradeActivity.class).get();
        actionButton(screen).performClick();
        assertEquals("Purchases checked: No Pro purchase was found for your Google account.", dialogText());
        press(DialogInterface.BUTTON_POSITIVE);
        // Without a Pro purchase, restore leaves the upgrade screen open. Once PaidStore.own
        // reports a purchase, the same button closes it with RESULT_OK.
        assertFalse(screen.isFinishing());

        PaidStore.own(YEARLY, 1, true);
        actionButton(screen).performClick();
        assertEquals("Purchases checked: Pro is unlocked on this device.", dialogText());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void managePurchasesRestoresAndOpensTheStoreSubscriptions() throws Exception {
        row(openSettings(), "Manage purchases").performClick();
        Activity screen = Launch.next(ManagePurchasesActivity.class).get();
        assertEquals(2, ((ListView) screen.findViewById(R.id.settings_listview)).getAdapter().getCount());
        row(screen, "Restore purchases").performClick();
        assertEquals("Purchases checked: No Pro purchase was found for your Google account.", dialogText());
        // Restoring without a purchase leaves the screen's two rows as they were.
        assertEquals(2, ((ListView) screen.findViewById(R.id.settings_listview)).getAdapter().getCount());

        row(screen, "Manage subscriptions").performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions?package=com.briterix.tsp", store.getDataString());
    }

    @Test
    public void resetAdsConsentRunsTheConsentFormAgain() throws Exception {
        Activity settings = openSettings();
        ConsentInformation consent = ConsentInformation.getInstance(app);
        // The consent starts as non-personalized. Confirming the reset sets it to UNKNOWN and
        // finishes Settings. Then MainActivity starts with the restart action, the consent is
        // non-personalized again, and HomeActivity is the next screen started.
        assertEquals(ConsentStatus.NON_PERSONALIZED, consent.getConsentStatus());
        View adsRow = row(settings, "Ads");
        assertEquals("Non-personalized ads", ((TextView) adsRow.findViewById(R.id.row_settings_subtitle)).getText().toString());
        adsRow.performClick();
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Reset your ads consent? The app restarts and asks again.",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ConsentStatus.UNKNOWN, consent.getConsentStatus());
        assertTrue(settings.isFinishing());

        Activity main = Launch.next(MainActivity.class).get();
        assertEquals("restart consent", main.getIntent().getStringExtra("Action"));
        assertEquals(ConsentStatus.NON_PERSONALIZED, consent.getConsentStatus());
        assertEquals("com.briterix.tsp.activity.HomeActivity", nextStarted());
    }

    @Test
    public void adBannersStayForFreeUsersAndGoForPro() throws Exception {
        Activity settings = openSettings();
        View homeBanner = home.findViewById(R.id.ad_view);
        View settingsBanner = settings.findViewById(R.id.ad_view);
        assertEquals(View.VISIBLE, homeBanner.getVisibility());
        assertEquals(View.VISIBLE, settingsBanner.getVisibility());
        // The banner is visible but holds no child views.
        assertEquals(0, ((ViewGroup) homeBanner).getChildCount());

        // a pro purchase found by Manage purchases: the status broadcast drops the banners
        PaidStore.own(YEARLY, 1, true);
        // A Pro purchase found through Restore purchases must reach both open screens after
        // idling: both banners go, the Remove ads row disappears and the Settings action button is
        // hidden.
        row(settings, "Manage purchases").performClick();
        Activity purchases = Launch.next(ManagePurchasesActivity.class).get();
        row(purchases, "Restore purchases").performClick();
        idle();
        assertEquals(View.GONE, homeBanner.getVisibility());
        assertEquals(View.GONE, settingsBanner.getVisibility());
        assertNull(row(settings, "Remove ads"));
        assertEquals(View.GONE, actionButton(settings).getVisibility());

        // the subscription has lapsed: the next check brings the banners back
        PaidStore.clear();
        row(purchases, "Restore purchases").performClick();
        idle();
        assertEquals(View.VISIBLE, homeBanner.getVisibility());
        assertEquals(View.VISIBLE, settingsBanner.getVisibility());
    }
}
