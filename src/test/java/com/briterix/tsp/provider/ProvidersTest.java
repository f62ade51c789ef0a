/*
 * Exercises the presets and songs content providers through the application's ContentResolver
 * under Robolectric. Rows go in as ContentValues and come back through query cursors that Workout
 * and Song read, and a single row is addressed by appending an inserted row's last path segment to
 * CONTENT_URI. The last test skips the providers and sends a factory Workout through a Parcel.
 * Every assertion compares against the factory preset or against values the test inserts itself.
 */
package com.briterix.tsp.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import presets.PresetFactory;
import workout.Song;
import workout.Workout;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * Queries with the projection Workout declares, so the cursor carries the columns the
     * Workout(Cursor) constructor reads. It fails the test on an empty result rather than reading
     * before the first row, and try-with-resources closes the cursor.
     */
    private Workout readPreset(Uri uri) {
        try (Cursor c = resolver.query(uri, Workout.COLUMNS, null, null, null)) {
            assertTrue(c.moveToFirst());
            return new Workout(c);
        }
    }

    @Test
    public void presetFromFactoryReadsBackWithItsColumns() {
        // insert returns the new row's URI; its last segment is the row id, which is then appended
        // to CONTENT_URI to address that row alone.
        Uri inserted = resolver.insert(PresetsContentProvider.CONTENT_URI, PresetFactory.create(context).toContentValues());
        Workout read = readPreset(Uri.withAppendedPath(PresetsContentProvider.CONTENT_URI, inserted.getLastPathSegment()));

        // These are the values PresetFactory.create fills in; a factory default that changes, or a
        // column missing from toContentValues or COLUMNS, breaks them here.
        assertEquals("Tabata", read.name);
        assertEquals(7, read.countdown.time);
        assertEquals(20, read.exercise.time);
        assertEquals(10, read.rest.time);
        assertEquals("Exercise", read.exercise.name);
        assertEquals(3, read.exercise.type);
        assertEquals(8, read.sets);
        assertEquals(1, read.cycles);
        assertEquals(1, read.userOrder);
        assertFalse(read.skipLastRestInCycle);
    }

    @Test
    public void songsReadBackInUserOrder() {
        // The rows go in out of order with user_order 2, 1, 3, so only sorting on that column
        // yields First, Second, Third; insertion order would give Second, First, Third.
        String[] titles = {"Second", "First", "Third"};
        int[] orders = {2, 1, 3};
        for (int i = 0; i < titles.length; i++) {
            ContentValues values = new ContentValues();
            values.put("uri", "content://media/external/audio/media/" + i);
            values.put("title", titles[i]);
            values.put("user_order", orders[i]);
            resolver.insert(SongsContentProvider.CONTENT_URI, values);
        }
        List<String> read = new ArrayList<>();
        try (Cursor c = resolver.query(SongsContentProvider.CONTENT_URI, Song.COLUMNS, null, null, "user_order")) {
            while (c.moveToNext()) {
                Song song = new Song();
                song.readFromCursor(c);
                read.add(song.title);
            }
        }
        assertEquals(List.of("First", "Second", "Third"), read);
    }

    @Test
    public void rowUriLimitsUpdateAndDeleteToItsRow() {
        // Two presets are inserted so that a row URI acting on the whole table would show up as 2
        // rows updated or deleted instead of 1.
        Uri first = resolver.insert(PresetsContentProvider.CONTENT_URI, PresetFactory.create(context).toContentValues());
        resolver.insert(PresetsContentProvider.CONTENT_URI, PresetFactory.create(context).toContentValues());
        Uri row = Uri.withAppendedPath(PresetsContentProvider.CONTENT_URI, first.getLastPathSegment());

        ContentValues values = new ContentValues();
        values.put("sets", 5);
        assertEquals(1, resolver.update(row, values, null, null));
        // the caller's selection is joined to the row's id, so a row that fails it is left alone
        assertEquals(0, resolver.update(row, values, "name=?", new String[]{"HIIT"}));
        assertEquals(5, readPreset(row).sets);

        // The count is taken first so the delete can be shown to remove exactly one row from the
        // table.
        int before = count();
        assertEquals(1, resolver.delete(row, null, null));
        assertEquals(before - 1, count());
    }

    private int count() {
        try (Cursor c = resolver.query(PresetsContentProvider.CONTENT_URI, Workout.COLUMNS, null, null, null)) {
            return c.getCount();
        }
    }

    /**
     * PRESET_ITEM_URI is the single-row form, and insert there must throw
     * IllegalArgumentException; the expected attribute turns that throw into a pass.
     */
    @Test(expected = IllegalArgumentException.class)
    public void insertAtRowUriIsRefused() {
        resolver.insert(PresetsContentProvider.PRESET_ITEM_URI, PresetFactory.create(context).toContentValues());
    }

    @Test
    public void presetKeepsItsIntervalTypesThroughAParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(PresetFactory.create(context), 0);
        // Reading starts at the current position, which sits after the written data, so the parcel
        // is rewound first and recycled only once the copy is read.
        parcel.setDataPosition(0);
        Workout copy = parcel.readParcelable(Workout.class.getClassLoader());
        parcel.recycle();

        assertEquals(1, copy.countdown.type);
        assertEquals(6, copy.cooldown.type);
        assertEquals(10, copy.rest.time);
    }
}
