package config;

/**
 * Switches read at start-up.
 */
public final class RuntimeFlags {

    /**
     * Read by TspApplication.onCreate; nothing turns it on.
     */
    public static boolean enabled;
}
