/*
 * Turns a Preset into a flat, ordered list of intervals and steps through it as a workout runs.
 * The constructor expands the preset once: optional countdown and warmup, then per cycle each
 * set's exercise and rest plus a recovery, then an optional cooldown, marking which entries begin
 * a set or a cycle. start processes the first entry, and each tick advances both the session clock
 * and the current interval, moving to the next entry when that interval finishes. The set and
 * cycle counters change only from those marks as entries are entered or left. After the last entry
 * the preset's completion interval runs before the state becomes COMPLETED.
 */
package com.briterix.tsp.model;

import java.util.ArrayList;

public class Session {

    /**
     * STARTED and PAUSED describe a running workout; COMPLETED is also the state before start is
     * called.
     */
    public enum SessionState {
        COMPLETED, STARTED, PAUSED
    }

    /**
     * Elapsed time below which jumpBack goes to the previous entry instead of restarting the
     * current one.
     */
    private static final int REWIND_TO_PREVIOUS_MEASURE_THRESHOLD = 3;

    private ArrayList<Interval> intervals;
    private Interval currentInterval;
    private Interval completionInterval;
    private Preset preset;
    private boolean isWorkoutCompleted;
    private boolean isOngoing;
    /**
     * Position in intervals; it is at least intervals.size() while the completion interval is
     * current.
     */
    private int currentIntervalIndex;
    /**
     * Session clock raised once per tick; unlike totalTime it keeps counting during the completion
     * interval.
     */
    private int currentTime;
    private int currentSet;
    private int currentCycle;
    /**
     * Sum of the total times of all list entries, excluding the completion interval; fixed once
     * init finishes.
     */
    private int totalTime;
    private SessionState state;
    private SessionState previousState;


    public Session(Preset preset) {
        this.preset = preset;

        init();
    }

    private void completeWorkout() {
        isWorkoutCompleted = true;
    }

    /**
     * Example: countdown 5, exercise 20, rest 10, 3 sets, 2 cycles, skip-last-rest on, no
     * recovery. Each cycle adds E R E R E, giving [C, E,R,E,R,E, E,R,E,R,E] and totalTime 5 + 2 ×
     * (3×20 + 2×10) = 165.
     */
    private void init() {
        intervals = new ArrayList<>();

        if (preset.hasInitialCountdown()) {
            intervals.add(preset.getInitialCountdown().clone());
        }
        if (preset.hasWarmup()) {
            intervals.add(preset.getWarmup().clone());
        }

        Interval timeIntervalToBeMarked, previous;

        for (int cycle = 0; cycle < preset.getNumberOfCycles(); cycle++) {
            // Cleared per cycle so the first-in-cycle mark always lands on an entry of the current
            // cycle.
            timeIntervalToBeMarked = previous = null;

            for (int set = 0; set < preset.getNumberOfSets(); set++) {
                if (preset.hasExercise()) {
                    previous = preset.getExercise().clone();
                    intervals.add(previous);

                    // The first exercise of the cycle marks the cycle start
                    if (set == 0) {
                        timeIntervalToBeMarked = previous;
                    }
                } else {
                    previous = null;
                }

                if (preset.hasRest()) {
                    // The rest is dropped only when there is an exercise, skipping is enabled and
                    // this is the last set; with no exercise every set keeps its rest, so each set
                    // still has an entry to mark.
                    if (!preset.hasExercise() || !preset.isSkipLastRestInCycle()
                            || set < (preset.getNumberOfSets() - 1)) {
                        Interval restInterval = preset.getRest().clone();
                        intervals.add(restInterval);

                        // If no exercise present, set first rest as cycle-first interval
                        if (timeIntervalToBeMarked == null && set == 0) {
                            timeIntervalToBeMarked = restInterval;
                        }

                        // If no exercise present, the rest starts the set
                        if (previous == null) {
                            previous = restInterval;
                        }
                    }
                }

                // Marks the set's first entry; the cycle marker is applied again on every set, but
                // it is always the same entry, so repeating it changes nothing.
                if (previous != null) {
                    previous.setFirstIntervalInSet(true);
                }
                if (timeIntervalToBeMarked != null) {
                    timeIntervalToBeMarked.setFirstIntervalInCycle(true);
                }
            }

            // Add recovery interval; mark it only where no other interval was marked
            if (preset.hasRecovery()) {
                Interval recoveryInterval = preset.getRecovery().clone();
                intervals.add(recoveryInterval);
                // When the sets added nothing (no exercise and no rest, or zero sets), the
                // recovery is the cycle's only entry and carries both marks so the counters still
                // advance.
                if (timeIntervalToBeMarked == null) {
                    recoveryInterval.setFirstIntervalInCycle(true);
                }
                if (previous == null) {
                    recoveryInterval.setFirstIntervalInSet(true);
                }
            }
        }

        if (preset.hasCooldown()) {
            intervals.add(preset.getCooldown().clone());
        }

        // Kept outside the list so it runs after the last entry without being counted in totalTime
        // or by getNextInterval.
        completionInterval = preset.getCompletion().clone();

        if (intervals.size() > 0) {
            // Calculate totalTime
            for (Interval anInterval : intervals) {
                totalTime += anInterval.getTotalTime();
            }

            currentInterval = intervals.get(0);
        }

        // A new session reports COMPLETED until start, so isCompleted is true before it begins.
        setState(SessionState.COMPLETED);
    }

    private void popAndProcessNextInterval() {
        currentIntervalIndex++;
        processCurrentInterval();
    }

    /**
     * Entering a first-in-cycle entry raises the cycle and restarts sets at 1; entering any other
     * first-in-set entry raises the set. With the init example, the first exercise gives cycle 1,
     * set 1, each later exercise raises the set, and the seventh entry gives cycle 2, set 1.
     */
    private void processCurrentInterval() {
        if (currentIntervalIndex >= intervals.size()) {
            completeWorkout();
            currentInterval = completionInterval;
        } else {
            currentInterval = intervals.get(currentIntervalIndex);

            if (currentInterval.isFirstIntervalInSet()) {
                if (currentInterval.isFirstIntervalInCycle()) {
                    currentCycle++;
                    currentSet = 1;
                } else {
                    currentSet++;
                }
            }
        }
    }

    private void setState(SessionState state) {
        this.previousState = this.state;
        this.state = state;
    }

    public void complete() {
        isOngoing = false;
        completeWorkout();
        setState(SessionState.COMPLETED);
    }

    public int getCurrentCycle() {
        return currentCycle;
    }

    public Interval getCurrentInterval() {
        return currentInterval;
    }

    public int getCurrentSet() {
        return currentSet;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public Interval getNextInterval() {
        int nextIndex = currentIntervalIndex + 1;
        Interval nextInterval = null;

        if (nextIndex < intervals.size()) {
            nextInterval = intervals.get(nextIndex);
        }

        return nextInterval;
    }

    public int getNumberOfCycles() {
        return preset.getNumberOfCycles();
    }

    public int getNumberOfSets() {
        return preset.getNumberOfSets();
    }

    public Preset getPreset() {
        return preset;
    }

    public SessionState getPreviousState() {
        return previousState;
    }

    public SessionState getState() {
        return state;
    }

    /**
     * Clamped at 0 because currentTime keeps growing while the completion interval runs.
     */
    public int getTimeLeft() {
        int timeLeft = totalTime - currentTime;

        return timeLeft < 0 ? 0 : timeLeft;
    }

    public boolean hasIntervals() {
        return intervals != null && !intervals.isEmpty();
    }

    public boolean isCompleted() {
        return state == SessionState.COMPLETED;
    }

    /**
     * Only entries before the current index count, so the exercise in progress does not.
     */
    public boolean isFinishedAtLeastOneExercise() {
        for (int i = 0; i < currentIntervalIndex; i++) {
            if (intervals.get(i).getType() == Interval.Type.EXERCISE) {
                return true;
            }
        }

        return false;
    }

    public boolean isOngoing() {
        return isOngoing;
    }

    public boolean isPaused() {
        return state == SessionState.PAUSED;
    }

    public boolean isStarted() {
        return state == SessionState.STARTED;
    }

    public boolean isWorkoutCompleted() {
        return isWorkoutCompleted;
    }

    /**
     * True while the completion interval's elapsed time is still 0.
     */
    public boolean isWorkoutJustCompleted() {
        return isWorkoutCompleted && completionInterval.getElapsedTime() == 0;
    }

    /**
     * Near the start of any entry but the first, goes to the start of the previous entry;
     * otherwise restarts the current one. Example: previous entry 20, current elapsed 2, so
     * currentTime drops by 22 and both entries are reset.
     */
    public void jumpBack() {
        int decrementTime = 0;

        if (currentInterval.getElapsedTime() < REWIND_TO_PREVIOUS_MEASURE_THRESHOLD
                && currentIntervalIndex != 0) {
            // Jump to beginning of the previous interval instead of the current one
            if (currentIntervalIndex > 0) {
                decrementTime = intervals.get(currentIntervalIndex - 1).getTotalTime();
            }

            currentTime -= decrementTime + currentInterval.getElapsedTime();
            currentInterval.reset();
            Interval markerInterval = currentInterval;
            if (currentIntervalIndex > 0) {
                currentIntervalIndex--;
                currentInterval = intervals.get(currentIntervalIndex);
                currentInterval.reset();
            }

            // Undoes the counter change made on entering the entry just left: leaving a cycle
            // start lowers the cycle and picks set 1 if the previous entry also starts a cycle,
            // otherwise the last set; falling back before the first cycle sets both counters to 0.
            if (markerInterval.isFirstIntervalInSet()) {
                if (markerInterval.isFirstIntervalInCycle()) {
                    currentCycle--;
                    if (markerInterval.isFirstIntervalInCycle()
                            && currentInterval.isFirstIntervalInCycle()) {
                        currentSet = 1;
                    } else {
                        currentSet = preset.getNumberOfSets();
                    }
                    if (currentCycle == 0) {
                        currentSet = 0;
                        currentCycle = 0;
                    }
                } else {
                    currentSet--;
                }
            }
        } else {
            // Jump to beginning of the current interval
            currentTime -= currentInterval.getElapsedTime();
            currentInterval.reset();
        }
    }

    /**
     * Adds the unplayed part of the current entry to the clock so getTimeLeft stays consistent,
     * then enters the next entry.
     */
    public void jumpForward() {
        currentTime += currentInterval.getTimeLeft();
        popAndProcessNextInterval();
    }

    public void pause() {
        setState(SessionState.PAUSED);
    }

    /**
     * Marks the workout done without running the completion interval; isOngoing is left unchanged.
     */
    public void reset() {
        isWorkoutCompleted = true;
        setState(SessionState.COMPLETED);
    }

    public void resume() {
        setState(SessionState.STARTED);
    }

    /**
     * Enters the entry at the current index without advancing, so the first entry's marks are
     * counted; with no entries the completion interval becomes current at once.
     */
    public void start() {
        isOngoing = true;

        if (!hasIntervals()) {
            isWorkoutCompleted = true;
        }

        processCurrentInterval();

        setState(SessionState.STARTED);
    }

    /**
     * Once the completion interval itself finishes, complete ends the session instead of
     * advancing.
     */
    public void tick() {
        currentTime++;
        currentInterval.tick();

        if (currentInterval.isCompleted()) {
            if (!isWorkoutCompleted) {
                popAndProcessNextInterval();
            } else {
                complete();
            }
        }
    }
}
