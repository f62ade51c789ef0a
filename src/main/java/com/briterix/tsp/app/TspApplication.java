/*
 * Process-wide start-up work. onCreate publishes the instance and, on the first run, seeds the
 * presets provider with four default presets. It then queues a background song validity sweep,
 * records the first launch time, and fills in beep titles and the quote bank from resources.
 * Finally it creates the timer notification channel, sets an ad test device when the pro flag is
 * set, and registers a Components object with the billing manager.
 */
package com.briterix.tsp.app;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

import com.briterix.tsp.R;
import com.briterix.tsp.provider.PresetsContentProvider;

import app.beep.BeepRegistry;
import app.beep.BeepSound;
import app.beep.InvalidSongRemover;
import app.beep.SongValidityChecker;
import app.billing.BillingManager;
import config.RuntimeFlags;
import app.core.AppState;
import app.core.AppTracker;
import app.core.DataStore;
import app.core.Quote;
import app.core.QuoteBank;
import app.core.Settings2;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import workout.Workout;
import presets.PresetFactory;
import purchases.Components;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TspApplication extends Application {

    /**
     * Set first in onCreate; the app-wide singletons (Settings2, DataStore, BeepRegistry ...) read it.
     */
    public static TspApplication instance;

    /**
     * Inserts one preset row. The provider must return a URI whose last segment is a numeric id,
     * or parseInt throws.
     */
    public final void insertPreset(Workout p) {
        ContentResolver contentResolver = getContentResolver();
        Uri uri = contentResolver.insert(PresetsContentProvider.CONTENT_URI, p.toContentValues());
        int presetId = Integer.parseInt(uri.getLastPathSegment());
    }

    @Override
    public final void onCreate() {
        // Assigned before super.onCreate so anything reached from here on can already read it.
        instance = this;
        super.onCreate();

        Settings2 settings = Settings2.getInstance();
        SharedPreferences prefs = settings.prefs;

        // Seeding runs only while this flag is unset; the flag is committed only after all four
        // inserts.
        if (!prefs.getBoolean("database_prefilled", false)) {
            {
                // The first two presets use the factory defaults unchanged.
                insertPreset(PresetFactory.create(this));
                insertPreset(PresetFactory.create(this));
                // Third preset: factory defaults changed to 3 cycles, 120 recovery and user order
                // 2.
                Workout p = PresetFactory.create(this);
                p.cycles = 3;
                p.name = getString(R.string.preset_Tabata_3_Cycles);
                p.recovery.time = 120;
                p.userOrder = 2;
                insertPreset(p);
                // A fresh factory preset for HIIT: 40 exercise, 20 rest and user order 3.
                p = PresetFactory.create(this);
                p.name = getString(R.string.preset_HIIT);
                p.userOrder = 3;
                p.exercise.time = 40;
                p.rest.time = 20;
                insertPreset(p);
                Settings2.getInstance().editor.putBoolean("database_prefilled", true).commit();
            }
        }

        // Check the stored songs in the background
        SongValidityChecker validityChecker = SongValidityChecker.getInstance();
        // The remover runs on the checker's executor, so onCreate does not wait for it.
        InvalidSongRemover remover = new InvalidSongRemover(validityChecker, null);
        validityChecker.executor.execute(remover);

        // The pro flag is cleared at each launch.
        AppState.getInstance().proUser = false;

        AppTracker.getInstance();
        settings.isProUser();
        AppTracker.getInstance();

        DataStore storage = DataStore.getInstance();

        // A value of 0 means the time was never recorded, so it is written once and then kept.
        if (storage.prefs.getLong("KEY_APP_LAUNCHED_FIRST_TIME", 0L) == 0L) {
            storage.editor.putLong("KEY_APP_LAUNCHED_FIRST_TIME", System.currentTimeMillis()).commit();
        }

        BeepRegistry registry = BeepRegistry.getInstance();
        // Fills each beep's title from its label resource.
        for (BeepSound beep : BeepRegistry.allBeeps) {
            beep.title = registry.context.getString(beep.labelResId);
        }

        QuoteBank quoteBank = QuoteBank.instance;
        String[] messages = getResources().getStringArray(R.array.quote_messages);
        String[] authors = getResources().getStringArray(R.array.quote_authors);
        // Both arrays must have the same length and be non-empty, or start-up throws.
        if (messages.length != authors.length) {
            throw new IllegalArgumentException("Messages and authors arrays must have the same size");
        }
        if (messages.length == 0) {
            throw new IllegalArgumentException("Quotes array cannot be empty");
        }
        ArrayList<Quote> quotes = quoteBank.quotes;
        // Cleared first so a repeat run does not duplicate entries. Entries pair by index, so
        // messages[i] goes with authors[i].
        quotes.clear();
        for (int i = 0; i < messages.length; i++) {
            quotes.add(new Quote(messages[i], authors[i]));
        }

        NotificationManager notificationManager = (android.app.NotificationManager) getSystemService
                (Context.NOTIFICATION_SERVICE);
        // Low-importance channel "timer_notifications" with lights, badge and sound off. Vibration
        // is enabled, but its pattern is the single value 0.
        NotificationChannel notificationChannel = new NotificationChannel("timer_notifications",
                "Timer Notifications", android.app.NotificationManager.IMPORTANCE_LOW);

        notificationChannel.enableLights(false);

        notificationChannel.setShowBadge(false);
        notificationChannel.setVibrationPattern(new long[]{0});

        notificationChannel.enableVibration(true);
        notificationChannel.setSound(null, null);
        // The channel is created only when the notification service is available.
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
        }

        boolean flagEnabled = RuntimeFlags.enabled;

        // Registers the hashed id of this device as an ad test device
        if (AppState.getInstance().proUser) {
            ArrayList<String> testDeviceIds = new ArrayList<>();
            // Builds an MD5 hash of ANDROID_ID as a hex string.
            String id = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String deviceId = "";
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(id.getBytes());
                byte messageDigest[] = digest.digest();

                // Create Hex String
                StringBuilder hexString = new StringBuilder();
                for (byte aMessageDigest : messageDigest) {
                    // Each byte is masked to 0..255, then padded to two hex digits. Byte -1 gives
                    // "ff", and byte 10 gives "a", padded to "0a", so 16 bytes give 32 characters.
                    String h = Integer.toHexString(0xFF & aMessageDigest);
                    while (h.length() < 2) {
                        h = "0" + h;
                    }
                    hexString.append(h);
                }
                // Any exception while hashing is swallowed, and deviceId keeps its initial value.
                deviceId = hexString.toString();
            } catch (Exception ex) {
            }

            // The upper-cased hex becomes the one test device id.
            List<String> hashedIds = Collections.singletonList(deviceId.toUpperCase());
            testDeviceIds.clear();
            if (hashedIds != null) {
                testDeviceIds.addAll(hashedIds);
            }

            // This configuration applies to every later MobileAds request in the process.
            MobileAds.setRequestConfiguration(
                    new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build());
        }

        Components components =  new Components();
        BillingManager brc = BillingManager.getInstance();
        // Components is registered for billing state callbacks before the in-app purchase query is
        // sent.
        brc.stateCallbacks.add(components);
        brc.queryInappPurchases();
        brc.updateListeners.add(components);
        // The pro subscription is queried only if billing is already connected.
        if (brc.connected) {
            brc.queryProSubscription();
        }
    }
}
