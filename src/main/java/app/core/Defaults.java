package app.core;

/**
 * Fixed texts and addresses of the app's mails.
 */
public final class Defaults {

    public static final class Feedback {
        public static final String RECIPIENT = "support@vendor.example";
    }

    public static final class HelpText {
        public static final String helpSubject = "Tabata timer support%s";
    }
}
