package app.core;

import java.util.ArrayList;
import java.util.Random;

/**
 * All quotes (filled at start-up) and the ones not yet shown in this round.
 */
public final class QuoteBank {

    public static final QuoteBank instance = new QuoteBank();

    public final ArrayList<Quote> quotes = new ArrayList<>();
    public final ArrayList<Quote> remaining = new ArrayList<>();
    public final Random random = new Random();
}
