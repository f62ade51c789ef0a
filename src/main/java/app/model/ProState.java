package app.model;

/**
 * What the purchase queries found: the free edition, or the pro features unlocked.
 */
public enum ProState {
    FREE,
    PRO
}
