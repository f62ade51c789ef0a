package app.util;

/**
 * Interval types 1 to 7 (countdown, warmup, exercise, rest, recovery, cooldown, completion) as
 * indexes from 0 and as the names that parcels carry.
 */
public final class IntervalTypeUtil {

    private static final String[] NAMES = {"INITIAL_COUNTDOWN", "WARMUP", "EXERCISE", "REST", "RECOVERY",
            "COOLDOWN", "COMPLETION"};

    public static int typeIndex(int type) {
        return type - 1;
    }

    public static int ordinal(int type) {
        return typeIndex(type);
    }

    public static String name(int type) {
        return NAMES[typeIndex(type)];
    }

    public static int fromName(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return i + 1;
            }
        }
        throw new IllegalArgumentException("No interval type " + name);
    }
}
