/*
 * Runs one WorkoutProgress for a workout and broadcasts its changes: each control call moves the
 * progress and then calls dispatchState, which maps an event code to one TimerListener callback on
 * every listener still alive. Listeners are held weakly, so one no longer referenced elsewhere is
 * skipped during dispatch and purged by removeListener. Update and completion events also pass the
 * sample returned by the monitor's getWorkout.
 */
package workout;

import heartrate.HeartRateMonitor;
import heartrate.HeartRateSample;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public final class TimerNotifier
{
    public final Workout workout;
    public WorkoutProgress progress;
    public final HeartRateMonitor settings;
    /**
     * Entries can hold cleared references; dispatch skips them, and only removeListener drops
     * them.
     */
    public final ArrayList<WeakReference<TimerListener>> listeners = new ArrayList();

    public interface TimerListener
    {
        void onStarted(TimerNotifier timer, WorkoutProgress progress);

        void onUpdated(TimerNotifier timer, WorkoutProgress progress, HeartRateSample hr);

        void onResumed(TimerNotifier timer);

        void onPaused();

        void onReset(TimerNotifier timer);

        void onCompleted(HeartRateSample hr);

        void onStop(TimerNotifier timer);

        void onFinish(TimerNotifier timer);
    }

    public TimerNotifier(Workout workout, HeartRateMonitor settings)
    {
        this.workout = workout;
        progress = new WorkoutProgress(workout);
        this.settings = settings;
    }

    public void addListener(TimerListener listener)
    {
        // Adding the same listener twice keeps a single entry, compared by identity.
        for (WeakReference<TimerListener> weakListener : listeners)
            if (weakListener.get() == listener)
                return;
        listeners.add(new WeakReference(listener));
    }

    /**
     * State 3 means paused.
     */
    public boolean isPaused()
    {
        return progress.state == 3;
    }

    /**
     * Starts over on a fresh WorkoutProgress, so one obtained earlier no longer reflects this
     * timer. A start that finishes at once reports COMPLETED instead of STARTED.
     */
    public void start()
    {
        progress = new WorkoutProgress(workout);
        progress.start();
        dispatchState(progress.state == 1 ? 6 : 1);
    }

    /**
     * Each tick reports one event: COMPLETED once the workout has ended, otherwise UPDATED.
     */
    public void tick()
    {
        progress.tick();
        // State 1 is what WorkoutProgress.complete sets, so the tick that ends the template sends
        // code 6, onCompleted.
        dispatchState(progress.state == 1 ? 6 : 2);
    }

    public void jumpForward()
    {
        progress.jumpForward();
        dispatchState(progress.state == 1 ? 6 : 2);
    }

    public void jumpBack()
    {
        progress.jumpBack();
        // jumpBack never changes the progress state, so this always reports an update.
        dispatchState(2);
    }

    /**
     * WorkoutProgress.reset leaves the index and counters as they are; only start builds a fresh
     * progress.
     */
    public void reset()
    {
        progress.reset();
        dispatchState(5);
    }

    public boolean isFinishedAtLeastOneExercise()
    {
        return progress.isFinishedAtLeastOneExercise();
    }

    public void removeListener(TimerListener listener)
    {
        for (Iterator<WeakReference<TimerListener>> iterator = listeners.iterator(); iterator.hasNext(); )
        {
            WeakReference<TimerListener> weakListener = iterator.next();
            TimerListener deref = weakListener.get();
            // Besides the given listener, every cleared reference is dropped in the same pass.
            if (deref == null || deref == listener)
                iterator.remove();
        }
    }

    /**
     * Codes 1 to 8 select onStarted, onUpdated, onResumed, onPaused, onReset, onCompleted, onStop
     * and onFinish in that order; larger codes do nothing, and code 0 raises a
     * NullPointerException once a live listener is reached.
     */
    public void dispatchState(int type)
    {
        for (WeakReference<TimerListener> weakListener : listeners)
        {
            TimerListener listener = weakListener.get();
            if (listener == null)
                continue;
            if (type == 0)
                throw null;
            switch (type - 1)
            {
                case 0:
                    listener.onStarted(this,progress);
                    break;
                case 1:
                    listener.onUpdated(this, progress,settings.getWorkout());
                    break;
                case 2:
                    listener.onResumed(this);
                    break;
                case 3:
                    listener.onPaused();
                    break;
                case 4:
                    listener.onReset(this);
                    break;
                case 5:
                    listener.onCompleted(settings.getWorkout());
                    break;
                case 6:
                    listener.onStop(this);
                    break;
                case 7:
                    listener.onFinish(this);
                    break;
                default:
                    break;
            }
        }
    }
}
