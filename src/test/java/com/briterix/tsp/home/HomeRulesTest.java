/*
 * Checks the timer rules by driving TimerNotifier directly, and checks the home screen through
 * HomeActivity. preset() builds a Workout from the factory preset with every interval time, set
 * count and cycle count replaced. run() starts a TimerNotifier on that workout and ticks it one
 * second at a time until its progress is finished. where() turns the progress into a short label
 * such as "E1/2", so whole sequences can be compared as lists. The screen tests reuse
 * HomeJobsTest's helpers to launch the home activity, change the stored preset, press buttons and
 * let seconds pass, and they read toasts through ShadowToast.
 */
package com.briterix.tsp.home;

import static com.briterix.tsp.home.HomeJobsTest.click;
import static com.briterix.tsp.home.HomeJobsTest.home;
import static com.briterix.tsp.home.HomeJobsTest.seconds;
import static com.briterix.tsp.home.HomeJobsTest.shortenPreset;
import static com.briterix.tsp.home.HomeJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.briterix.tsp.Launch;
import com.briterix.tsp.R;
import com.briterix.tsp.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.core.DataStore;
import app.core.Settings2;
import heartrate.HeartRateMonitor;
import heartrate.HeartRateSample;
import presets.PresetFactory;
import workout.TimerNotifier;
import workout.Workout;
import workout.WorkoutProgress;

/**
 * The rules the timer jobs rest on: the order of the intervals through sets and cycles, skipping
 * the last rest, jumping back, the end of a workout, and what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    /**
     * Starts from the factory workout so that every other field keeps its preset value, then
     * overwrites the eight interval times and counts. A time of 0 leaves that interval out of the
     * run, as the second case of the first test shows.
     */
    private static Workout preset(int countdown, int warmup, int exercise, int rest, int sets, int recovery,
            int cycles, int cooldown, boolean skipLastRest) {
        Workout workout = PresetFactory.create(RuntimeEnvironment.getApplication());
        workout.countdown.time = countdown;
        workout.warmup.time = warmup;
        workout.exercise.time = exercise;
        workout.rest.time = rest;
        workout.sets = sets;
        workout.recovery.time = recovery;
        workout.cycles = cycles;
        workout.cooldown.time = cooldown;
        workout.skipLastRestInCycle = skipLastRest;
        return workout;
    }

    /**
     * The interval being run, by type letter (Countdown, Warm-up, Exercise, Rest, recoVery,
     * cool-Down), with its set and cycle.
     */
    private static String where(WorkoutProgress progress) {
        // type counts from 1, so it is shifted down by one to index the letters: type 3 gives 'E'.
        // The empty string makes the char join the rest as text; a char plus an int alone would be
        // added as a number.
        return "CWERVD".charAt(progress.current.type - 1) + "" + progress.set + "/" + progress.cycle;
    }

    /**
     * Runs the workout second by second and lists each interval as it is entered.
     */
    private static List<String> run(Workout workout) {
        TimerNotifier timer = new TimerNotifier(workout, new HeartRateMonitor());
        timer.start();
        List<String> seen = new ArrayList<>();
        // The loop runs on finished rather than on a tick count, so the list ends with the last
        // interval the timer enters before it finishes.
        while (!timer.progress.finished) {
            // The jumpBack test shows repeats is 0 at the start of an interval, so each interval
            // is recorded once when it is entered and not on each of its seconds.
            if (timer.progress.current.repeats == 0) {
                seen.add(where(timer.progress));
            }
            timer.tick();
        }
        return seen;
    }

    @Test
    public void intervalsRunInOrderThroughSetsAndCycles() {
        // Countdown 1, warm-up 1, exercise 2, rest 1, two sets, recovery 3, two cycles, cool-down
        // 1. Countdown and warm-up come once with set and cycle 0, each cycle runs exercise and
        // rest per set and then recovery, and cool-down follows the last cycle.
        Workout workout = preset(1, 1, 2, 1, 2, 3, 2, 1, false);
        assertEquals(List.of("C0/0", "W0/0", "E1/1", "R1/1", "E2/1", "R2/1", "V2/1",
                "E1/2", "R1/2", "E2/2", "R2/2", "V2/2", "D2/2"), run(workout));
        // 21 = 1 + 1 for countdown and warm-up, plus 2 cycles × (2 sets × (2 + 1) + 3) = 18, plus
        // 1 for cool-down.
        assertEquals(21, new WorkoutProgress(workout).totalTime);

        // intervals without time are left out
        assertEquals(List.of("E1/1", "E2/1", "E1/2", "E2/2"), run(preset(0, 0, 2, 0, 2, 0, 2, 0, false)));
    }

    @Test
    public void skipLastRestDropsTheRestBeforeEachCycleEndsOnlyAfterAnExercise() {
        // With the last rest skipped, the second set of each cycle goes from E2 straight to
        // recovery, while the rest after the first exercise stays.
        assertEquals(List.of("E1/1", "R1/1", "E2/1", "V2/1", "E1/2", "R1/2", "E2/2", "V2/2"),
                run(preset(0, 0, 2, 1, 2, 3, 2, 0, true)));
        // There is no recovery here, so 10 = 2 cycles × (2 × 2 exercise + 1 rest), with one
        // 1-second rest dropped from each cycle.
        assertEquals(10, new WorkoutProgress(preset(0, 0, 2, 1, 2, 0, 2, 0, true)).totalTime);

        // with rests alone there is no exercise to skip after: each rest is a set
        assertEquals(List.of("R1/1", "R2/1", "R1/2", "R2/2"), run(preset(0, 0, 0, 1, 2, 0, 2, 0, true)));
    }

    @Test
    public void jumpBackFollowsTheThreeSecondRuleAndRewindsSetAndCycle() {
        // Countdown 2, exercise 5, rest 4, two sets, two cycles, last rest skipped: the run is C,
        // E1/1, R1/1, E2/1, E1/2, R1/2, E2/2.
        TimerNotifier timer = new TimerNotifier(preset(2, 0, 5, 4, 2, 0, 2, 0, true), new HeartRateMonitor());
        WorkoutProgress progress;
        timer.start();
        // Four jumps from the countdown land on E1/2, the fifth interval. elapsed counts the full
        // length of each interval jumped past: 2 + 5 + 4 + 5 = 16.
        for (int i = 0; i < 4; i++) {
            timer.jumpForward();
        }
        progress = timer.progress;
        assertEquals("E1/2", where(progress));
        assertEquals(16, progress.elapsed);

        // three seconds in: back to the start of the same interval
        timer.tick();
        timer.tick();
        timer.tick();
        // After three ticks, back restarts the same interval: repeats returns to 0 and elapsed
        // drops back to the 16 at its start.
        timer.jumpBack();
        assertEquals("E1/2", where(progress));
        assertEquals(0, progress.current.repeats);
        assertEquals(16, progress.elapsed);

        // under three seconds in: back to the previous interval, across the cycle and set
        timer.tick();
        timer.tick();
        // Two seconds in is under three, so back moves to E2/1, the interval before E1/2 since
        // that rest is skipped. elapsed becomes that interval's start, 2 + 5 + 4 = 11.
        timer.jumpBack();
        assertEquals("E2/1", where(progress));
        assertEquals(11, progress.elapsed);
        timer.jumpBack();
        assertEquals("R1/1", where(progress));
        timer.jumpBack();
        assertEquals("E1/1", where(progress));
        // E1/1 starts after the 2-second countdown, so elapsed is 2.
        assertEquals(2, progress.elapsed);
        timer.jumpBack();
        assertEquals("C0/0", where(progress));
        assertEquals(0, progress.elapsed);
        // Back at the very start nothing counts as done, so the remaining time is the whole
        // workout.
        assertEquals(progress.totalTime, progress.remainingTime());

        // at the first interval, back only restarts it
        timer.tick();
        // One second into the countdown, with no interval before it, back stays on C0/0 and clears
        // the second done.
        timer.jumpBack();
        assertEquals("C0/0", where(progress));
        assertEquals(0, progress.elapsed);
    }

    @Test
    public void workoutCompletesAfterItsLastIntervalAndTheVictorySeconds() {
        List<String> events = new ArrayList<>();
        // One set of exercise 2 and rest 1 in one cycle, so the workout lasts 3 seconds and the
        // rest is its last interval.
        TimerNotifier timer = new TimerNotifier(preset(0, 0, 2, 1, 1, 0, 1, 0, false), new HeartRateMonitor());
        // Records the listener calls by name; stop and finish are not recorded.
        timer.addListener(new TimerNotifier.TimerListener() {
            public void onStarted(TimerNotifier t, WorkoutProgress p) { events.add("started"); }
            public void onUpdated(TimerNotifier t, WorkoutProgress p, HeartRateSample hr) { events.add("updated"); }
            public void onResumed(TimerNotifier t) { events.add("resumed"); }
            public void onPaused() { events.add("paused"); }
            public void onReset(TimerNotifier t) { events.add("reset"); }
            public void onCompleted(HeartRateSample hr) { events.add("completed"); }
            public void onStop(TimerNotifier t) { }
            public void onFinish(TimerNotifier t) { }
        });
        timer.start();
        // The jump moves to the rest at 2 seconds, and its single tick ends the workout without
        // any completed event yet.
        timer.jumpForward();
        timer.tick();
        WorkoutProgress progress = timer.progress;
        assertTrue(progress.finished);
        // Once the workout is finished, current is the template object itself.
        assertSame(progress.template, progress.current);
        assertEquals(3, progress.elapsed);
        assertEquals(0, progress.remainingTime());
        assertTrue(progress.isFinishedAtLeastOneExercise());
        assertEquals(List.of("started", "updated", "updated"), events);

        // For five more ticks the progress stays in state 2 and no completed event is sent.
        for (int second = 1; second < 6; second++) {
            timer.tick();
            assertEquals(2, progress.state);
        }
        // The sixth tick after the end sends completed, puts state back to 1 and clears started.
        timer.tick();
        assertEquals("completed", events.get(events.size() - 1));
        assertEquals(1, progress.state);
        assertFalse(progress.started);
    }

    @Test
    public void playRefusesPresetsWithoutTimeSetsOrCycles() throws Exception {
        ActivityController<HomeActivity> home = home();
        HomeActivity screen = home.get();
        // Each row holds the five values passed to shortenPreset, then the toast expected after
        // pressing play. The wait below reads columns 1, 3 and 4 as exercise time, sets and
        // cycles.
        String[][] cases = {{"0", "0", "0", "1", "1", "At least one interval needs a time above zero"},
                {"0", "2", "1", "0", "1", "Sets and cycles need to be above zero"},
                {"0", "2", "1", "1", "0", "Sets and cycles need to be above zero"}};
        for (String[] c : cases) {
            shortenPreset(Integer.parseInt(c[0]), Integer.parseInt(c[1]), Integer.parseInt(c[2]),
                    Integer.parseInt(c[3]), Integer.parseInt(c[4]));
            // Waits until the home fragment has picked up the changed preset, so play is pressed
            // against the new values and not the previous ones.
            Launch.until(() -> screen.homeFragment.currentPreset.cycles == Integer.parseInt(c[4])
                    && screen.homeFragment.currentPreset.sets == Integer.parseInt(c[3])
                    && screen.homeFragment.currentPreset.exercise.time == Integer.parseInt(c[1]));
            // Clearing toasts first makes the latest toast one that this press showed.
            ShadowToast.reset();
            click(screen, R.id.play_button);
            seconds(2);
            assertEquals(c[5], ShadowToast.getTextOfLatestToast());
            // The session stays in state 1 and the workout layout is not shown, so a refused play
            // starts nothing.
            assertEquals(1, screen.homeFragment.workoutSession.progress.state);
            assertFalse(HomeJobsTest.workoutLayoutShown(screen));
        }
    }

    @Test
    public void homeTellsHowLongAgoTheLastWorkoutWasAndHidesQuotesWhenOff() throws Exception {
        ActivityController<HomeActivity> home = home();
        HomeActivity screen = home.get();
        long day = TimeUnit.DAYS.toMillis(1);
        long now = System.currentTimeMillis();
        // Each row holds the last completed time, the last partly done time (0 for none), the
        // expected second part of the text, and the third part, or null when that view must be
        // gone.
        Object[][] cases = {{now - day, 0L, "Yesterday\n", null},
                {now - 3 * day, 0L, " 3 ", "Days Ago\n"},
                // the newer of the completed and the partly done workouts counts
                {now - 5 * day, now, "Today\n", null}};
        for (Object[] c : cases) {
            DataStore.getInstance().editor.putLong("KEY_LAST_COMPLETED_WORKOUT_TIMESTAMP", (Long) c[0])
                    .putLong("KEY_LAST_PARTIALLY_COMPLETED_WORKOUT_TIMESTAMP", (Long) c[1]).commit();
            // The activity is driven through pause, stop, restart, start and resume so the home
            // screen reads the new timestamps before the check.
            home.pause().stop().restart().start().resume();
            idle();
            assertEquals(c[2], text(screen, R.id.home_info_layout_last_workout_text_view_second_part));
            View third = screen.findViewById(R.id.home_info_layout_last_workout_text_view_third_part);
            // null in the last column means the third part must be GONE, and any text means it
            // must not be.
            assertEquals(c[3] == null, third.getVisibility() == View.GONE);
            if (c[3] != null) {
                assertEquals(c[3], text(screen, R.id.home_info_layout_last_workout_text_view_third_part));
            }
        }

        // With quotes turned off, the same restart must leave both the message and the author
        // hidden.
        Settings2.getInstance().editor.putBoolean("display_quotes_enabled", false).commit();
        home.pause().stop().restart().start().resume();
        idle();
        assertFalse(screen.findViewById(R.id.home_info_layout_quote_message_textview).isShown());
        assertFalse(screen.findViewById(R.id.home_info_layout_quote_author_textview).isShown());
    }

    /**
     * Runs every task already queued on the main looper of the Robolectric device.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void countUpShowsTheSecondsDoneInTheIntervalAndTheWorkout() throws Exception {
        // Count-up mode is stored before the home screen opens, so the screen starts in that mode.
        Settings2.getInstance().editor.putString("timer_display_mode", "COUNT_UP").commit();
        shortenPreset(2, 5, 2, 1, 1);
        HomeActivity screen = home().get();
        click(screen, R.id.play_button);
        // After four seconds the main timer reads 00:02, two seconds into the exercise (5 seconds
        // long per the second shortenPreset value), and the total reads every second done so far,
        // 00:04.
        seconds(4);

        assertEquals("Exercise", text(screen, R.id.alphabet_display_text_view));
        assertEquals("00:02", text(screen, R.id.main_timer_display_text_view));
        assertEquals("00:04", text(screen, R.id.total_time_digits_display_text_view));
    }
}
