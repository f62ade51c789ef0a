/*
 * Builds the ongoing notification for a running workout from the progress held by a TimerNotifier;
 * posting it is left to the caller, and the id and channel constants are public for that. Each
 * build call makes a new Notification, and setOnlyAlertOnce keeps rebuilt notifications posted
 * under the same id from sounding again. The notification's text, flags and click intent are all
 * set here.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.briterix.tsp.R;
import com.briterix.tsp.activity.HomeActivity;

import app.core.Utils;
import workout.TimerNotifier;
import workout.WorkoutProgress;

/**
 * The workout's foreground notification on the "timer_notifications" channel (TspApplication
 * creates it). A click brings HomeActivity back with ACTION_NOTIFICATION_PANE_CONTROLS_NOTIFICATION_CLICK.
 */
public final class NotificationHelper {

    public static final int NOTIFICATION_ID = 1;
    public static final String CHANNEL_ID = "timer_notifications";

    public final Context context;
    public final NotificationManager manager;

    public NotificationHelper(Context context) {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Title: the current interval, "Paused" or the victory text at the end. Text: the workout's
     * time left.
     */
    public Notification build(TimerNotifier session) {
        WorkoutProgress progress = session.progress;
        String title;
        // The order of the checks sets precedence: a finished workout shows victory even if it is
        // paused, and state 3 shows paused before the interval name. The app name covers a missing
        // interval or a nameless one.
        if (progress.finished) {
            title = context.getString(R.string.victory);
        } else if (progress.state == 3) {
            title = context.getString(R.string.notification_workout_paused);
        } else if (progress.current != null && progress.current.name != null) {
            title = progress.current.name;
        } else {
            title = context.getString(R.string.app_name);
        }
        // With 4 digits the minutes are never wrapped into hours, so 3725 seconds left reads
        // "62:05".
        String text = context.getString(R.string.notification_time_left_format,
                Utils.formatDuration(context, progress.remainingTime(), 4));

        Intent intent = new Intent(context, HomeActivity.class);
        intent.setAction("ACTION_NOTIFICATION_PANE_CONTROLS_NOTIFICATION_CLICK");
        // SINGLE_TOP hands the click to a HomeActivity already on top instead of stacking a new
        // instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across rebuilds.
        // FLAG_IMMUTABLE only exists from API 23, and newer platforms require a mutability flag.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, flags);

        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .build();
    }
}
