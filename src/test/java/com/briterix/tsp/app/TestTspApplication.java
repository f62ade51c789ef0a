package com.briterix.tsp.app;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import androidx.core.app.JobIntentService;

import app.beep.SongValidityChecker;

/**
 * The application of the tests (robolectric.properties): each test is a new start of the app, but
 * the tests share one JVM, so after each test the app's process-wide singletons are dropped, as a
 * new process would start without them.
 */
public class TestTspApplication extends TspApplication implements TestLifecycleApplication {

    private static final String[] SINGLETONS = {"app.core.Settings2", "app.core.DataStore", "app.core.AppState",
            "app.beep.BeepRegistry", "app.beep.SongValidityChecker", "app.beep.PlaybackTracker",
            "app.billing.BillingManager", "app.fitness.session.FitAccountManager", "ui.fonts.AppTypefaces"};

    /**
     * The device: each sound it is given plays for one second. A test begins once the start-up's
     * background check of the stored songs is done, as a user comes to a started app.
     */
    @Override
    public void beforeTest(Method method) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        try {
            SongValidityChecker.getInstance().executor.submit(() -> { }).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        try {
            for (String name : SINGLETONS) {
                Field field = Class.forName(name).getDeclaredField("instance");
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
            // JobIntentService keeps each service's work enqueuer, bound to the job scheduler of
            // the app that first enqueued
            Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            enqueuers.setAccessible(true);
            ((Map<?, ?>) enqueuers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
