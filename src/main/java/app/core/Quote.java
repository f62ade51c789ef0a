package app.core;

/**
 * A quote shown on the home screen.
 */
public final class Quote {

    /**
     * Shown when the bank holds no quote.
     */
    public static final Quote EMPTY = new Quote("", "");

    public final String text;
    public final String author;

    public Quote(String text, String author) {
        this.text = text;
        this.author = author;
    }
}
