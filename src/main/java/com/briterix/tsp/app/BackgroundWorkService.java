package com.briterix.tsp.app;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.briterix.tsp.provider.PresetsContentProvider;
import com.briterix.tsp.provider.SongsContentProvider;

import d0.f;

import workout.Song;
import workout.Workout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Applies queued preset and song changes to the content providers
 * in the background.
 */
public class BackgroundWorkService extends f {
    public static final int jobId;

    static {
        jobId = 0;
    }

    /**
     * Needs TspApplication.instance, set in TspApplication.onCreate. Queues work under a lock; the
     * enqueuer for this component is created once and then reused.
     */
    public static void enqueueWork(Intent work) {
        TspApplication application = TspApplication.instance;
        ComponentName componentName = new ComponentName(application, BackgroundWorkService.class);
        synchronized (f.t) {
            HashMap<ComponentName, f.d_2> enqueuers = f.u;
            f.d_2 enqueuer = enqueuers.get(componentName);
            if (enqueuer == null) {
                enqueuer = new f.c_2(application, componentName);
                enqueuers.put(componentName, enqueuer);
            }
            enqueuer.b();
            enqueuer.a(work);
        }
    }

    /**
     * Handles one queued intent. A null or empty action, or an unknown one, does nothing.
     */
    @Override
    public final void a(Intent intent) {
        String action = intent.getAction();

        if (TextUtils.isEmpty(action)) {
            return;
        }

        switch (action) {
            case "ACTION_UPDATE_PRESET": {
                Workout preset = intent.getParcelableExtra("EXTRA_PRESET");
                String pathId = String.valueOf(preset.workoutId);
                // The row is addressed by appending the id to the content uri, e.g. workoutId 5
                // gives CONTENT_URI/5.
                Uri uri = Uri.withAppendedPath(PresetsContentProvider.CONTENT_URI, pathId);
                ContentValues values = preset.toContentValues();
                getContentResolver().update(uri, values, null, null);
                break;
            }

            case "ACTION_SAVE_SONGS": {
                // Every song action reads its list from "EXTRA_PRESETS", so senders must use that
                // key.
                ArrayList<Song> songs = intent.getParcelableArrayListExtra("EXTRA_PRESETS");

                for (Song song : songs) {
                    ContentResolver contentResolver = getContentResolver();
                    ContentValues values = new ContentValues();
                    // Each song is inserted as a new row; songId is not written.
                    values.put("uri", song.uri.toString());
                    values.put("title", song.title);
                    values.put("artist", song.artist);
                    values.put("album", song.album);
                    values.put("user_order", song.userOrder);
                    contentResolver.insert(SongsContentProvider.CONTENT_URI, values);
                }
                break;
            }

            case "ACTION_DELETE_SONGS": {
                ArrayList<Song> songsToDelete = intent.getParcelableArrayListExtra("EXTRA_PRESETS");
                for (Song song : songsToDelete) {
                    // Deletes one row per song, addressed by songId.
                    String songPathId = String.valueOf(song.songId);
                    Uri uri = Uri.withAppendedPath(SongsContentProvider.CONTENT_URI, songPathId);
                    getContentResolver().delete(uri, null, null);
                }

                break;
            }

            // Only user_order is written; the other preset columns stay as they are.
            case "ACTION_UPDATE_PRESETS_USER_ORDER": {
                ArrayList<Workout> presets = intent.getParcelableArrayListExtra("EXTRA_PRESETS");
                for (Workout preset : presets) {
                    String pathId = String.valueOf(preset.workoutId);
                    Uri uri = Uri.withAppendedPath(PresetsContentProvider.CONTENT_URI, pathId);
                    ContentValues values = new ContentValues();
                    values.put("user_order", preset.userOrder);
                    getContentResolver().update(uri, values, null, null);
                }
                break;
            }

            case "ACTION_UPDATE_SONGS_USER_ORDER": {
                ArrayList<Song> songs = intent.getParcelableArrayListExtra("EXTRA_PRESETS");

                for (Song song : songs) {
                    String pathId = String.valueOf(song.songId);
                    Uri uri = Uri.withAppendedPath(SongsContentProvider.CONTENT_URI, pathId);
                    ContentValues values = new ContentValues();
                    values.put("user_order", song.userOrder);
                    getContentResolver().update(uri, values, null, null);
                }
                break;
            }
        }
    }
}
