/*
 * Holds the body-metric state and optional screen callback shared by Fit session reads and
 * inserts.
 */
package app.fitness.session;

import model.SessionBuilderState;

public final class SessionHolder {

    public SessionBuilderState sessionData = new SessionBuilderState();

    public FitnessSessionManager.SessionCallback callback;

    public static final int DEFAULT_VALUE = 0;

}
