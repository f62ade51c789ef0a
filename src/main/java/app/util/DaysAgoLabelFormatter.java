package app.util;

import java.util.Calendar;

/**
 * Counts calendar days, not 24-hour periods: a workout late yesterday is 1 day ago.
 */
public final class DaysAgoLabelFormatter {

    public static int getDaysAgo(long timestamp) {
        Calendar then = startOfDay(timestamp);
        Calendar today = startOfDay(System.currentTimeMillis());
        // Rounded, so a daylight-saving day of 23 or 25 hours still counts as one day.
        return (int) Math.round((today.getTimeInMillis() - then.getTimeInMillis()) / 86400000.0);
    }

    private static Calendar startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
