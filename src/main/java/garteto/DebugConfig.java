package garteto;

/**
 * Switches the type-1 reader stack's debug log on or off.
 */
public final class DebugConfig {
    /**
     * Off by default, so logDebug and logError print nothing until this is set true.
     */
    public static boolean enabled = false;
}
