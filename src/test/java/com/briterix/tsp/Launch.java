package com.briterix.tsp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

/**
 * Starts screens as Android does: from the launcher intent, or from the intent the app started last.
 */
public final class Launch {

    /**
     * Starts the app from its launcher intent and follows the activities it starts; returns the
     * controller of the screen it settles on.
     */
    public static ActivityController<? extends Activity> fromLauncher() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> screen = null;
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, intent).setup();
            // what the app posts while starting (the consent answer, the service binding) runs now
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
        }
        return screen;
    }

    /**
     * Builds and shows the activity that the app started last, which must be of the given type.
     */
    public static <T extends Activity> ActivityController<T> next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Runs the main looper until the condition holds, for work that finishes on a background thread
     * (loaders, executors); fails after ten seconds.
     */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in ten seconds");
            }
            Thread.sleep(10);
        }
    }

    /**
     * Back as on a device, for a screen that another screen started (@Config(shadows =
     * Launch.DeviceBack.class)): the system answers the back press by asking the activity to
     * finish, through finishAfterTransition() and so its own finish(), which sets its result.
     * Robolectric's own shadow only marks the activity finished, which loses that result.
     */
    @Implements(Activity.class)
    public static class DeviceBack extends ShadowActivity {

        @Implementation
        protected void onBackPressed() {
            realActivity.finishAfterTransition();
        }
    }
}
