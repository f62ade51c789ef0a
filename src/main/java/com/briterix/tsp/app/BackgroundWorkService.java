/*
 * Runs content provider writes off the main thread. Callers queue an Intent through enqueueWork,
 * and onHandleWork switches on its action. The actions update a preset, insert songs, delete
 * songs, or rewrite the user_order column of presets or songs. Each row URI is built by appending
 * the item's id to the provider's CONTENT_URI. Every list action reads its list from the
 * EXTRA_PRESETS extra, whether that list holds songs or presets.
 */
package com.briterix.tsp.app;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.briterix.tsp.provider.PresetsContentProvider;
import com.briterix.tsp.provider.SongsContentProvider;

import androidx.core.app.JobIntentService;

import workout.Song;
import workout.Workout;

import java.util.ArrayList;

/**
 * Applies queued preset and song changes to the content providers
 * in the background.
 */
public class BackgroundWorkService extends JobIntentService {
    /**
     * Every piece of work shares this job id, set to 0 in the static block.
     */
    public static final int jobId;

    static {
        jobId = 0;
    }

    /**
     * Queues the work for this service under jobId; the intents run one after another on its
     * background thread.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, BackgroundWorkService.class, jobId, work);
    }

    @Override
    public final void onHandleWork(Intent intent) {
        String action = intent.getAction();

        // A null or empty action is dropped without doing any work.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        // An action that matches no case falls out of the switch with nothing done.
        switch (action) {
            case "ACTION_UPDATE_PRESET": {
                Workout preset = intent.getParcelableExtra("EXTRA_PRESET");
                // The id becomes the last path segment; workoutId 7 gives CONTENT_URI/7.
                String pathId = String.valueOf(preset.workoutId);
                Uri uri = Uri.withAppendedPath(PresetsContentProvider.CONTENT_URI, pathId);
                // Builds the whole row from toContentValues, so every column it emits is
                // rewritten.
                ContentValues values = preset.toContentValues();
                getContentResolver().update(uri, values, null, null);
                break;
            }

            case "ACTION_SAVE_SONGS": {
                // The songs to insert arrive under EXTRA_PRESETS, and each song is inserted with
                // its own call.
                ArrayList<Song> songs = intent.getParcelableArrayListExtra("EXTRA_PRESETS");

                for (Song song : songs) {
                    ContentResolver contentResolver = getContentResolver();
                    ContentValues values = new ContentValues();
                    // Only uri, title, artist, album and user_order are sent; songId is not part
                    // of the insert.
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
                    // Deletion is by songId, one row per call.
                    String songPathId = String.valueOf(song.songId);
                    Uri uri = Uri.withAppendedPath(SongsContentProvider.CONTENT_URI, songPathId);
                    getContentResolver().delete(uri, null, null);
                }

                break;
            }

            case "ACTION_UPDATE_PRESETS_USER_ORDER": {
                ArrayList<Workout> presets = intent.getParcelableArrayListExtra("EXTRA_PRESETS");
                for (Workout preset : presets) {
                    String pathId = String.valueOf(preset.workoutId);
                    Uri uri = Uri.withAppendedPath(PresetsContentProvider.CONTENT_URI, pathId);
                    ContentValues values = new ContentValues();
                    // Only user_order is written, so the other columns keep their stored values.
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
                    // As for presets, each song row gets only its user_order rewritten.
                    values.put("user_order", song.userOrder);
                    getContentResolver().update(uri, values, null, null);
                }
                break;
            }
        }
    }
}
