/*
 * Expands a Workout into a flat list of cloned intervals and steps through it second by second,
 * keeping the current interval, elapsed seconds and set and cycle counters. The constructor builds
 * the list and totalTime, and start enters the first interval. tick, jumpForward and jumpBack move
 * the position, and each move into a new interval goes through advance, which updates the counters
 * from the marks the constructor placed. Past the last interval the template copy runs, and
 * finishing it calls complete.
 */
package workout;

import java.util.ArrayList;

public final class WorkoutProgress
{
    /**
     * Seconds into an interval below which jumpBack steps to the previous interval instead of
     * restarting this one.
     */
    private static final int REWIND_TO_PREVIOUS_MEASURE_THRESHOLD = 3;

    public Interval template;
    public final Workout workout;
    public ArrayList<Interval> intervals;
    public int index;
    public int cycle;
    public int set;
    public int totalTime;
    public int elapsed;
    public Interval current;
    /**
     * 1 after construction, reset and complete, and 2 once started; previousState keeps the value
     * from before the last setState.
     */
    public int state;
    public int previousState;
    public boolean started;
    public boolean finished;

    public WorkoutProgress(Workout workout)
    {
        this.workout = workout;
        intervals = new ArrayList();
        Interval countdown = workout.countdown;
        // Phases that are null or have no positive time are left out entirely.
        if (countdown != null && countdown.time > 0)
            intervals.add(countdown.clone());
        Interval warmup = workout.warmup;
        if (warmup != null && warmup.time > 0)
            intervals.add(warmup.clone());
        for (int i = 0; i < workout.cycles; i++)
        {
            Interval first = null;
            Interval last = null;
            for (int j = 0; j < workout.sets; j++)
            {
                Interval exercise = workout.exercise;
                if (exercise != null && exercise.time > 0)
                {
                    last = exercise.clone();
                    intervals.add(last);
                    if (j == 0)
                        first = last;
                }
                else
                {
                    last = null;
                }
                Interval rest = workout.rest;
                if (rest != null && rest.time > 0)
                    if (!(workout.exercise != null && workout.exercise.time > 0 && workout.skipLastRestInCycle && j == workout.sets - 1))
                    {
                        Interval interval = rest.clone();
                        intervals.add(interval);
                        if (first == null && j == 0)
                            first = interval;
                        if (last == null)
                            last = interval;
                    }
                // lastInSet goes on the exercise of every set, or on its rest when there is no
                // exercise; firstInSet goes on the first interval of set 0 only. With 3 sets of 30
                // s exercise and 10 s rest, the cycle is E R E R E R, where the first E carries
                // both marks and the other two carry only lastInSet.
                if (last != null)
                    last.lastInSet = true;
                if (first != null)
                    first.firstInSet = true;
            }
            Interval recovery = workout.recovery;
            if (recovery != null && recovery.time > 0)
            {
                Interval interval = recovery.clone();
                intervals.add(interval);
                // When no set interval got the marks, for example with 0 sets or no exercise or
                // rest, recovery carries them so the cycle is still counted.
                if (first == null)
                    interval.firstInSet = true;
                if (last == null)
                    interval.lastInSet = true;
            }
        }
        Interval cooldown = workout.cooldown;
        if (cooldown != null && cooldown.time > 0)
            intervals.add(cooldown.clone());
        template = workout.template.clone();

        if (intervals.size() > 0)
        {
            for (Interval interval: intervals)
                totalTime += interval.time;
            // current points at the first interval before start, but the counters stay 0 until
            // start calls advance.
            current = intervals.get(0);
        }

        setState(1);
    }

    public int remainingTime()
    {
        // The template seconds can raise elapsed past totalTime, so the result is clamped:
        // totalTime 100 and elapsed 104 give 0.
        return totalTime - elapsed < 0 ? 0 : totalTime - elapsed;
    }

    public boolean isRunning()
    {
        return state == 2;
    }

    /**
     * Enters index 0, so the counters reflect the first interval. With no intervals, the
     * template becomes current at once.
     */
    public void start()
    {
        started = true;
        if (intervals.isEmpty())
            finished = true;
        advance();
        setState(2);
    }

    /**
     * Once the template itself has run its time, the workout ends.
     */
    public void tick()
    {
        elapsed++;
        current.repeats++;
        // An interval of 30 s hands over at the 30th tick, and stepping past the last interval
        // makes the template current.
        if (current.repeats == current.time)
        {
            if (!finished)
            {
                index++;
                advance();
            }
            else
            {
                complete();
            }
        }
    }

    /**
     * Adds the skipped seconds so that elapsed stays consistent with totalTime.
     */
    public void jumpForward()
    {
        elapsed += current.time - current.repeats;
        index++;
        advance();
    }

    /**
     * Under 3 s into an interval this goes to the start of the previous one: with 2 s elapsed and
     * a previous interval of 30 s, elapsed drops by 32. The set and cycle are then rewound by the
     * marks of the interval being left. Otherwise it goes to the start of the current interval.
     */
    public void jumpBack()
    {
        if (current.repeats < REWIND_TO_PREVIOUS_MEASURE_THRESHOLD && index != 0)
        {
            elapsed -= intervals.get(index - 1).time + current.repeats;
            current.repeats = 0;
            Interval marker = current;
            index--;
            current = intervals.get(index);
            current.repeats = 0;
            if (marker.lastInSet)
                if (marker.firstInSet)
                {
                    cycle -= 1;
                    set = current.firstInSet ? 1 : workout.sets;
                    // Leaving the first cycle restores the counters of before the start.
                    if (cycle == 0)
                        set = 0;
                }
                else
                {
                    set -= 1;
                }
        }
        else
        {
            elapsed -= current.repeats;
            current.repeats = 0;
        }
    }

    public void reset()
    {
        finished = true;
        setState(1);
    }

    public void complete()
    {
        started = false;
        finished = true;
        setState(1);
    }

    public boolean isFinishedAtLeastOneExercise()
    {
        // Only intervals before index count, so the exercise in progress does not.
        for (int i = 0; i < index; i++)
            if (intervals.get(i).type == 3)
                return true;
        return false;
    }

    public void advance()
    {
        if (index >= intervals.size())
        {
            finished = true;
            current = template;
        }
        else
        {
            Interval interval = intervals.get(index);
            current = interval;
            if (interval.lastInSet)
                if (interval.firstInSet)
                {
                    cycle += 1;
                    set = 1;
                }
                else
                {
                    set += 1;
                }
        }
    }

    public void setState(int state)
    {
        previousState = this.state;
        this.state = state;
    }
}
