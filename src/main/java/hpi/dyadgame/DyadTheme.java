package hpi.dyadgame;

/**
 * Enumerates the themes that the dyad fragment can be drawn in
 */
public enum DyadTheme {
    /**
     * newInstance() without arguments uses DARK.
     */
    LIGHT, DARK;
}
