/*
 * Holds a fixed list of nine announcement rules, each pairing a numeric type, a stored key and a
 * label resource, and hands it out through getAll.
 */
package voice;

import com.briterix.tsp.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The voice announcements in the order the "what to say" picker lists them.
 */
public final class AlertRuleRegistry {

    /**
     * No rule has type 2, so a type cannot serve as an index into this list; unmodifiableList
     * makes add or set on it throw.
     */
    private static final List<AlertRule> RULES = Collections.unmodifiableList(Arrays.asList(
            new AlertRule(1, "WORKOUT", R.string.voice_assist_option_workout),
            new AlertRule(3, "NAMES", R.string.voice_assist_option_interval),
            new AlertRule(4, "DURATIONS", R.string.voice_assist_option_durations),
            new AlertRule(5, "COMING_UP", R.string.voice_assist_option_coming_up),
            new AlertRule(6, "ENCOURAGEMENT", R.string.voice_assist_option_encouragement),
            new AlertRule(7, "HALFWAY", R.string.voice_assist_option_halfway),
            new AlertRule(8, "SETS", R.string.voice_assist_option_set),
            new AlertRule(9, "CYCLES", R.string.voice_assist_option_cycle),
            new AlertRule(10, "HEART_RATE_MONITOR", R.string.voice_assist_option_heart_rate)));

    public static List<AlertRule> getAll() {
        return RULES;
    }
}
