package app.util;

/**
 * Session states are stored 1-based (1 idle or completed, 2 started, 3 paused); screens switch on
 * the 0-based ordinal.
 */
public final class StateOrdinals {

    public static int ordinalOf(int state) {
        return state - 1;
    }
}
