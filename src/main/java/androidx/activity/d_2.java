/*
 * Runnable that does one of several small jobs on the object s, picked by the code r. It can
 * invalidate an activity's options menu, refresh a toolbar or run a profile installer step. It can
 * also load the song playlist from a content provider, or restart a heart-rate sensor's work on
 * its handler.
 */
package androidx.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.k1_2;

import com.briterix.tsp.app.SessionService;
import com.briterix.tsp.provider.SongsContentProvider;

import bluetooth.HeartRateSensor;
import ui.listeners.PlaylistTask;
import workout.Song;

import java.util.ArrayList;

public final class d_2 implements Runnable {

    public final int r;
    public final Object s;

    public d_2(int i, Object obj) {
        this.r = i;
        this.s = obj;
    }

    @Override
    public final void run() {
        ArrayList songs;
        // Codes other than 0 to 3 fall to default, so s must then be a HeartRateSensor or the cast
        // fails.
        switch (r) {
            case 0:
                ((ComponentActivity) s).invalidateOptionsMenu();
                return;
            case 1:
                ((Toolbar) s).m();
                return;
            case 2:
                androidx.profileinstaller.c_2.b((Context) s, new k1.b_2(), androidx.profileinstaller.c_2.a, false);
                return;
            case 3:
                SessionService sess = (SessionService) s;
                int flags = SessionService.FLAG_NONE;
                songs = new ArrayList<>();
                // Songs are read in user_order order, one Song per row. A null cursor results in
                // an empty list being posted.
                Cursor cursor = sess.getContentResolver().query(SongsContentProvider.CONTENT_URI, Song.COLUMNS, null, null, "user_order");
                if (cursor != null) {
                    try {
                        if (cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                Song song = new Song();
                                song.readFromCursor(cursor);
                                songs.add(song);
                            }
                        }
                    } catch (Throwable th) {
                        // On a failure the cursor is closed, a close failure is attached as
                        // suppressed and the original error is rethrown.
                        try {
                            cursor.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                        throw th;
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                // The loaded list is handed to the main-thread handler, so the query itself runs
                // on whatever thread runs this.
                sess.mainHandler.post(new PlaylistTask(sess, 0, songs));
                return;
            default:
                HeartRateSensor sensor = (HeartRateSensor) s;
                Handler handler = sensor.handler;
                // Clears the pending timeout before posting the new task, so the timeout cannot
                // fire in between.
                handler.removeCallbacks(sensor.timeoutRunnable);
                handler.post(new k1_2(4, sensor));
                return;
        }
    }
}
