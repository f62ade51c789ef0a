package com.briterix.tsp.music;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briterix.tsp.Launch;
import com.briterix.tsp.R;
import com.briterix.tsp.activity.MusicPickerActivity;
import com.briterix.tsp.activity.SettingsActivity;
import com.briterix.tsp.provider.SongsContentProvider;

import androidx.fragment.app.Fragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.settings.SongsPickerFragment;

/**
 * What the user does on the presets and music screens, and what the providers hold.
 */
final class MusicScreens {

    /**
     * Starts the app from its launcher and opens Settings with the home screen's settings button.
     */
    static ActivityController<SettingsActivity> openSettings(Activity[] home) throws Exception {
        home[0] = Launch.fromLauncher().get();
        home[0].findViewById(R.id.settings_button).performClick();
        // the button pulses before settings opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ActivityController<SettingsActivity> settings = Launch.next(SettingsActivity.class);
        // the rows show once the current preset has loaded
        ListView list = settings.get().findViewById(R.id.settings_listview);
        Launch.until(() -> list.getAdapter().getCount() > 0);
        return settings;
    }

    /**
     * The settings row with this title, as the list binds it.
     */
    static View settingsRow(Activity settings, int title) {
        ListView list = settings.findViewById(R.id.settings_listview);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView text = row.findViewById(R.id.row_settings_title);
            if (text != null && text.getText().toString().equals(settings.getString(title))) {
                return row;
            }
        }
        throw new AssertionError("no settings row " + settings.getString(title));
    }

    static void tapSettingsRow(Activity settings, int title) {
        settingsRow(settings, title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String subtitle(Activity settings, int title) {
        return ((TextView) settingsRow(settings, title).findViewById(R.id.row_settings_subtitle)).getText().toString();
    }

    /**
     * The titles of the rows a list shows.
     */
    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.row_settings_title)).getText().toString());
        }
        return titles;
    }

    /**
     * The titles of the rows a list shows once its loader has delivered this many.
     */
    static List<String> titles(ListView list, int rows) throws InterruptedException {
        Launch.until(() -> list.getChildCount() == rows);
        return titles(list);
    }

    /**
     * Long-presses a row and drags it down past the middle of the row below.
     */
    static void dragDown(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = list.getWidth() / 2f;
        float y = (row.getTop() + row.getBottom()) / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(list, MotionEvent.ACTION_MOVE, x, y + row.getHeight() * 1.2f);
        touch(list, MotionEvent.ACTION_UP, x, y + row.getHeight() * 1.2f);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The list of the picker's first page, all the device's songs.
     */
    static ListView allSongs(MusicPickerActivity picker) {
        for (Fragment page : picker.coreFragment.getChildFragmentManager().getFragments()) {
            if (page.getClass() == SongsPickerFragment.class) {
                return page.requireView().findViewById(R.id.settings_listview);
            }
        }
        throw new AssertionError("no songs page");
    }

    /**
     * Back on a screen that another one started (Launch.DeviceBack): the screen finishes, and its
     * result goes to the screen that asked for it.
     */
    static void back(ActivityController<? extends Activity> screen, Activity caller) {
        Activity activity = screen.get();
        activity.onBackPressed();
        screen.pause().stop().destroy();
        if (caller != null) {
            shadowOf(caller).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The latest dialog, which must be showing.
     */
    static Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Taps a button of the latest dialog (android.R.id.button1 is the positive one).
     */
    static void tapDialogButton(int button) {
        dialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A song in the app's list, as the app stores it.
     */
    static void saveSong(Uri uri, String title, String artist, int userOrder) {
        ContentValues values = new ContentValues();
        values.put("uri", uri.toString());
        values.put("title", title);
        values.put("artist", artist);
        values.put("user_order", userOrder);
        RuntimeEnvironment.getApplication().getContentResolver().insert(SongsContentProvider.CONTENT_URI, values);
    }

    /**
     * The stored titles of a provider's rows in user order.
     */
    static List<String> stored(Uri table, String column) {
        List<String> names = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(table, new String[]{column}, null, null, "user_order, _id")) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    private MusicScreens() {
    }
}
