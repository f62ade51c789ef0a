/*
 * Wraps one Session built from a Preset, passes queries through to it, and after each call that
 * changes it tells every registered listener what happened. Listeners are held through weak
 * references, so one that is otherwise unreachable can be collected and is then skipped; cleared
 * entries are pruned only in removeSessionListener. startSession swaps in a new Session built from
 * the same preset, so listeners should read the Session passed to each callback rather than keep
 * an older one. tick and jumpForward report COMPLETED in place of UPDATED once the session is
 * completed.
 */
package com.briterix.tsp.model;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class SessionController implements ISessionController {
    @SuppressWarnings("unused")
    private static final String TAG = SessionController.class.getSimpleName();
    private Preset preset;
    private Session session;
    /**
     * Weak references keep this controller from holding listeners alive; a listener must be
     * strongly referenced elsewhere or it may stop receiving events without being removed.
     */
    private ArrayList<WeakReference<SessionListener>> sessionListeners = new ArrayList<>();

    public SessionController(Preset preset) {
        this.preset = preset;
        session = new Session(preset);
    }

    /**
     * Callbacks run synchronously on the caller's thread, in registration order, and each gets the
     * current session. Listeners must not add or remove listeners from inside a callback, since
     * this loop iterates the list directly.
     */
    private void reportSessionEvent(SessionEvent sessionEvent) {
        for (WeakReference<SessionListener> wRef : sessionListeners) {
            SessionListener sessionListener = wRef.get();
            if (sessionListener != null) {
                switch (sessionEvent) {
                    case STARTED:
                        sessionListener.onSessionStarted(this, session);
                        break;
                    case UPDATED:
                        sessionListener.onSessionUpdated(this, session);
                        break;
                    case RESUMED:
                        sessionListener.onSessionResumed(this, session);
                        break;
                    case PAUSED:
                        sessionListener.onSessionPaused(this, session);
                        break;
                    case RESET:
                        sessionListener.onSessionReset(this, session);
                        break;
                    case COMPLETED:
                        sessionListener.onSessionCompleted(this, session);
                        break;
                }
            }
        }
    }

    /**
     * Duplicates are found by identity (==), so adding the same listener twice keeps a single
     * entry and it is notified once per event.
     */
    public void addSessionListener(SessionListener sessionListener) {
        boolean isSessionListenerReferenced = false;
        for (WeakReference<SessionListener> wRef : sessionListeners) {
            if (wRef.get() == sessionListener) {
                isSessionListenerReferenced = true;
                break;
            }
        }
        if (!isSessionListenerReferenced) {
            sessionListeners.add(new WeakReference<>(sessionListener));
        }
    }

    public int getCurrentCycle() {
        return session.getCurrentCycle();
    }

    public Interval getCurrentInterval() {
        return session.getCurrentInterval();
    }

    public int getCurrentSet() {
        return session.getCurrentSet();
    }

    public int getCurrentTime() {
        return session.getCurrentTime();
    }

    public int getNumberOfCycles() {
        return session.getNumberOfCycles();
    }

    public int getNumberOfSets() {
        return session.getNumberOfSets();
    }

    public Session.SessionState getPreviousSessionState() {
        return session.getPreviousState();
    }

    /**
     * Returns the live instance, which startSession replaces, so a held reference goes stale after
     * the next start.
     */
    public Session getSession() {
        return session;
    }

    public Session.SessionState getSessionState() {
        return session.getState();
    }

    public int getTimeLeft() {
        return session.getTimeLeft();
    }

    public boolean isFinishedAtLeastOneExercise() {
        return session.isFinishedAtLeastOneExercise();
    }

    public boolean isSessionCompleted() {
        return session.isCompleted();
    }

    public boolean isSessionOngoing() {
        return session.isOngoing();
    }

    public boolean isSessionPaused() {
        return session.isPaused();
    }

    public boolean isSessionStarted() {
        return session.isStarted();
    }

    public boolean isWorkoutCompleted() {
        return session.isWorkoutCompleted();
    }

    @Override
    public void jumpBack() {
        session.jumpBack();
        // jumpBack always reports UPDATED, never COMPLETED or STARTED.
        reportSessionEvent(SessionEvent.UPDATED);
    }

    @Override
    public void jumpForward() {
        // Completion is checked after the jump, so a jump that reaches the end reports COMPLETED
        // rather than UPDATED.
        session.jumpForward();
        if (session.isCompleted()) {
            reportSessionEvent(SessionEvent.COMPLETED);
        } else {
            reportSessionEvent(SessionEvent.UPDATED);
        }
    }

    @Override
    public void pauseSession() {
        session.pause();
        reportSessionEvent(SessionEvent.PAUSED);
    }

    /**
     * Besides the given listener, this also drops every entry whose referent has been collected.
     */
    public void removeSessionListener(SessionListener sessionListener) {
        Iterator<WeakReference<SessionListener>> iter = sessionListeners.iterator();
        while (iter.hasNext()) {
            SessionListener sl = iter.next().get();
            if (sl == null || sl == sessionListener) {
                iter.remove();
            }
        }
    }

    @Override
    public void resetSession() {
        session.reset();
        reportSessionEvent(SessionEvent.RESET);
    }

    @Override
    public void resumeSession() {
        session.resume();
        reportSessionEvent(SessionEvent.RESUMED);
    }

    @Override
    public void startSession() {
        // Any progress, pause or completion from the previous session is discarded here rather
        // than carried over.
        session = new Session(preset);
        session.start();
        // If starting leaves the session already completed, listeners get COMPLETED in place of
        // STARTED.
        if (!session.isCompleted()) {
            reportSessionEvent(SessionEvent.STARTED);
        } else {
            reportSessionEvent(SessionEvent.COMPLETED);
        }
    }

    public void tick() {
        // Each call advances the session once and always produces exactly one event, either
        // COMPLETED or UPDATED.
        session.tick();
        if (session.isCompleted()) {
            reportSessionEvent(SessionEvent.COMPLETED);
        } else {
            reportSessionEvent(SessionEvent.UPDATED);
        }
    }

    /**
     * Each value maps to exactly one SessionListener method in reportSessionEvent.
     */
    private enum SessionEvent {
        STARTED, UPDATED, RESUMED, PAUSED, RESET, COMPLETED
    }

    public interface SessionListener {
        void onSessionCompleted(SessionController sessionController, Session session);

        void onSessionPaused(SessionController sessionController, Session session);

        void onSessionReset(SessionController sessionController, Session session);

        void onSessionResumed(SessionController sessionController, Session session);

        void onSessionStarted(SessionController sessionController, Session session);

        void onSessionUpdated(SessionController sessionController, Session session);
    }
}
