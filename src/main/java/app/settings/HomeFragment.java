/*
 * Drives the home and workout screen of an interval timer. It loads the first preset through a
 * CursorLoader on the presets content provider, binds and starts SessionService, and then either
 * builds a new TimerNotifier session or takes over the one the service already holds, registering
 * itself as that session's listener. The timer callbacks redraw digits, colors and labels, and
 * they swap between the home and workout layouts using two shared fade animators. Play, pause and
 * reset go through the service, and the flags workoutStarting and sessionPendingStart order these
 * calls against the delayed start and the preset reload. The lifecycle methods register receivers
 * for heart rate monitor and voice assistant errors, manage Google Fit sharing, and hold a timed
 * wake lock while a running session is left in the background.
 */
package app.settings;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.ads.AdView;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.briterix.tsp.activity.HomeActivity;
import com.briterix.tsp.app.SessionService;
import com.briterix.tsp.provider.PresetsContentProvider;
import com.briterix.tsp.widget.SharingPopupView;
import com.briterix.widget.TrackingTextView;

import app.activity.ThemedActivity;
import app.ads.AdBanner;
import app.beep.BeepController;
import app.beep.SoundPlayer;
import app.beep.VoiceAssistant;
import app.controls.ControlsLayout;
import app.controls.LandscapeControlsLayout;
import app.controls.PortraitControlsLayout;
import app.controls.TabletControlsLayout;
import app.core.AppState;
import app.core.AppTracker;
import app.core.DataStore;
import app.core.HomeNavigator;
import app.core.Quote;
import app.core.QuoteBank;
import app.core.Settings2;
import app.core.Utils;
import dialogs.AlertDialogFragment;
import dialogs.GoogleFitDialogFragment;
import app.fitness.session.FitAccountManager;
import app.fitness.session.FitCallbacks;
import app.fitness.session.FitSettingsDialog;
import app.fitness.session.FitnessSessionManager;
import app.fitness.session.GoogleFitDialogsHelper;
import heartrate.HeartRateSample;
import app.notify.NotificationHelper;
import app.popup.SharingPopupAnimatorListener;
import app.results.FitAuthResultCallback;
import app.util.DaysAgoLabelFormatter;
import app.util.StateOrdinals;
import colors.ColorResolver;
import workout.Interval;
import workout.TimerNotifier;
import workout.Workout;
import workout.WorkoutProgress;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the listener for service ticks, timer events, the preset loader, the sharing popup, Fit
 * connection callbacks and the Fit opt-in dialog result, so most of its methods are entry points
 * called by those objects.
 */
public class HomeFragment extends BaseProStatusFragment implements
    SessionService.TickListener, TimerNotifier.TimerListener,
    LoaderManager.LoaderCallbacks<Cursor>, SharingPopupView.SharingListener,
    FitCallbacks.Listener, GoogleFitDialogFragment.ResultListener {
    public static final int DEFAULT_INDEX = 0;
    /**
     * One second, used both to delay the actual start after play is pressed and to delay
     * re-enabling the home controls after a reset.
     */
    public static final long DELAY_ONE_SECOND = TimeUnit.SECONDS.toMillis(1);

    /**
     * Carries the delayed start, the delayed control re-enable after a reset and the deferred
     * service bind; onDestroyView drops all of its pending callbacks so none of them run against
     * destroyed views.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Its pending messages are dropped when request code 15 returns in onActivityResult and when
     * the view is destroyed.
     */
    public final Handler delayHandler = new Handler(Looper.getMainLooper());

    /**
     * The preset built from the first row of the presets query, also restored from saved state. It
     * is null until one of those sources provides it, and startWorkout, startNewSession and the
     * tablet branch of resetTimerDisplay read it without a null check.
     */
    public Workout currentPreset;
    public boolean isTablet;
    public boolean isLandscape;
    /**
     * True between onStart and onStop; the timer callbacks renew the wake lock only while it is
     * false, that is, while the fragment is stopped.
     */
    public boolean isStarted;
    public boolean resumeRequested;
    /**
     * When set at the time the service connects, stopWorkoutService runs right after the session
     * is set up; stopWorkoutService always clears it.
     */
    public boolean pendingServiceStop;
    /**
     * True only when onCreate received no saved state; onServiceConnected uses it to clear
     * AppState.fitEnabled for a service that has no session yet.
     */
    public boolean isFreshLaunch;
    /**
     * Set when request 15 returns; onLoadFinished or onServiceConnected consume it by starting a
     * new session once both the service and a preset are present. While it is set, onResume skips
     * the paused layout.
     */
    public boolean sessionPendingStart;
    /**
     * Covers the one-second gap between pressing play and the real start; it is set by
     * startWorkout and by the vibrateOn branch of onServiceConnected.
     */
    public boolean workoutStarting;
    /**
     * Set when the user confirmed the exit dialog; its dismiss listener then resets the session.
     */
    public boolean exitConfirmed;

    /**
     * Picked in onCreateView: the tablet layout wins over orientation, and phones get the portrait
     * or the landscape layout.
     */
    public ControlsLayout controlsHandler;
    /**
     * Both animators are shared by switchToWorkoutLayout and updateControlsState and are
     * retargeted on every call, so starting one direction takes the animator away from the view it
     * last moved.
     */
    public final ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(null, "alpha", 1f, 0f);
    public final ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(null, "alpha", 0f, 1f);

    public TrackingTextView currentSetDigits;
    public TrackingTextView totalSetsDigits;
    public TrackingTextView currentCycleDigits;
    public TrackingTextView totalCyclesDigits;
    public TrackingTextView mainTimerDisplay;
    public TrackingTextView totalTimeDigits;
    public TrackingTextView heartRateDisplay;
    public TextView quoteMessage;
    public TextView quoteAuthor;
    public TextView alphabetDisplay;
    public TextView infoDisplayText;
    public TextView lastWorkoutFirstPart;
    public TextView lastWorkoutSecondPart;
    public TextView loadedPresetNameFirstPart;
    public TextView loadedPresetNameSecondPart;
    public TextView lastWorkoutThirdPart;
    public TextView appNameText;
    public ImageView heartRateImage;
    public TextView setsLabel;
    public TextView cyclesLabel;
    public TextView totalTimeLabel;

    public View homeInfoLayout;
    public View workoutInfoLayout;
    public View playButton;
    public View pauseButton;
    public View jumpBackButton;
    public View jumpForwardButton;
    public View resetButton;
    public View settingsButton;
    public SharingPopupView sharingPopup;


    public final SessionConnection sessionConnection = new SessionConnection();
    /**
     * The session this fragment listens to. It is taken from AppState in onCreate and replaced by
     * the service's session on connection; it is null until one of them provides it.
     */
    public TimerNotifier workoutSession;
    public SessionService sessionService;

    public AppTracker analyticsTracker;
    public Settings2 userSettings;

    public FitnessSessionManager fitClient;
    public GoogleFitDialogsHelper fitDialogHelper;
    public ActivityResultLauncher<Intent> bluetoothEnableLauncher;
    public ActivityResultLauncher<Intent> fitAuthLauncher;

    /**
     * Set as soon as a bind is requested, so that onDestroyView unbinds once, even if the
     * connection never arrived.
     */
    private boolean serviceBound;

    public final ShowDialogReceiver showDialogReceiver = new ShowDialogReceiver();
    public final HrmStatusReceiver hrmStatusReceiver = new HrmStatusReceiver();
    /**
     * Cast to HomeActivity when the back press leads to exit.
     */
    public HomeNavigator hostNavigator;

    /**
     * Theme color resource used for the timer texts while no interval is shown.
     */
    public int defaultTextColor;

    /**
     * Static entry point that forwards to the private pauseSession, so outside callers pass
     * through the same fitEnabled, finished and workoutStarting guards.
     */
    public static void requestPause(HomeFragment fragment) {
        fragment.pauseSession();
    }

    /**
     * The session is paused only when its progress reports isRunning().
     */
    public static void pauseIfRunning(HomeFragment fragment) {
        TimerNotifier session = fragment.workoutSession;
        // The null check matters because pauseSession itself reads workoutSession.progress without
        // one.
        if (session != null && session.progress.isRunning()) {
            fragment.pauseSession();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both launchers are registered in onCreate because the Activity Result API requires
        // registration before the fragment reaches the STARTED state.
        ActivityResultContracts.StartActivityForResult fitAuthContract = new ActivityResultContracts.StartActivityForResult();
        this.fitAuthLauncher = registerForActivityResult(
            fitAuthContract,
            new FitAuthResultCallback(this)
        );

        ActivityResultContracts.StartActivityForResult bluetoothContract = new ActivityResultContracts.StartActivityForResult();
        bluetoothEnableLauncher = registerForActivityResult(
            bluetoothContract,
            new ActivityResultHandler(this)
        );

        isFreshLaunch = savedInstanceState == null;
        this.userSettings = Settings2.getInstance();
        // Non-null when a session from an earlier fragment instance is still kept in AppState; in
        // that case the review prompt below is skipped.
        workoutSession = AppState.getInstance().workout;
        analyticsTracker = AppTracker.getInstance();
        fitDialogHelper = new GoogleFitDialogsHelper(getActivity());
        // The opt-in dialog reports its answer to onResult in this fragment.
        fitDialogHelper.fitDialog.listener = this;
        // With sharing on, the FitnessSessionManager is built here only when permissions already
        // exist; otherwise onStart requests sign-in with code 18.
        if (userSettings.shouldShareGoogleFit()) {
            if (FitAccountManager.getInstance().hasPermissions()) {
                fitClient = new FitnessSessionManager(getActivity());
            }
        } else {
            // Offer the Google Fit dialog once, and only if the Fit app is installed
            GoogleFitDialogsHelper helper = this.fitDialogHelper;
            SharedPreferences helperPrefs = helper.prefs;
            // The shown flag is written only when the Fit app was found, so on a device without it
            // the package check repeats on each onCreate.
            if (!helperPrefs.getBoolean("SHARED_PREFS_KEY_DIALOG_WAS_SHOWN", false)) {
                boolean fitInstalled = false;
                try {
                    // getApplicationInfo throws NameNotFoundException when the package is absent,
                    // which leaves fitInstalled false.
                    helper.activity.getPackageManager().getApplicationInfo("com.google.android.apps.fitness", 0);
                    fitInstalled = true;
                } catch (PackageManager.NameNotFoundException e) {
                    // Fit app is not installed
                }
                if (fitInstalled) {
                    GoogleFitDialogFragment fitDialog = helper.fitDialog;
                    // The isAdded check keeps the same dialog fragment instance from being shown
                    // twice.
                    if (!fitDialog.isAdded()) {
                        fitDialog.show(helper.activity.getSupportFragmentManager(), "GOOGLE_FIT_DIALOG_TAG");
                    }
                    // commit() writes synchronously, so the flag is stored before onCreate goes
                    // on.
                    helperPrefs.edit().putBoolean("SHARED_PREFS_KEY_DIALOG_WAS_SHOWN", true).commit();
                }
            }
        }

        if (workoutSession == null) {
            DataStore prefsStore = DataStore.getInstance();
            // Example: a workout count of 25 with 14 stored at the last prompt gives 11, which
            // reaches 10 and requests the review flow; 23 and 14 give 9, and no prompt is made.
            int workoutsSinceLastPrompt = prefsStore.prefs.getInt("KEY_WORKOUT_COUNT", 0)
                - prefsStore.prefs.getInt("KEY_WORKOUT_COUNT_FROM_RATE_PROMPT", 0);
            if (workoutsSinceLastPrompt >= 10 && getContext() != null) {
                ReviewManager reviewManager = ReviewManagerFactory.create(getContext());
                // The listener stores the total count, so the next prompt comes 10 workouts later.
                reviewManager.requestReviewFlow().addOnCompleteListener(new ReviewCompleteListener(
                    this, reviewManager, prefsStore.prefs.getInt("KEY_WORKOUT_COUNT", 0)));
            }
        }

        if (savedInstanceState != null) {
            // Restores the preset written in onSaveInstanceState, so the display code has a preset
            // before the loader delivers again.
            currentPreset = (Workout) savedInstanceState.getParcelable("INSTANCE_STATE_PRESET");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(com.briterix.tsp.R.layout.fragment_home, container, false);

        // Both flags come from boolean resources that the resource system picks per device
        // configuration.
        isTablet = getResources().getBoolean(com.briterix.tsp.R.bool.is_tablet);
        isLandscape = !getResources().getBoolean(com.briterix.tsp.R.bool.is_portrait);

        homeInfoLayout = mainView.findViewById(com.briterix.tsp.R.id.home_info_layout);
        workoutInfoLayout = mainView.findViewById(com.briterix.tsp.R.id.workout_info_layout);
        appNameText = (TextView) mainView.findViewById(com.briterix.tsp.R.id.app_name_textview);
        infoDisplayText = (TextView) mainView.findViewById(com.briterix.tsp.R.id.info_display_text_view);
        loadedPresetNameFirstPart = (TextView) mainView.findViewById(
            com.briterix.tsp.R.id.home_info_layout_loaded_preset_name_first_part);
        loadedPresetNameSecondPart = (TextView) mainView.findViewById(
            com.briterix.tsp.R.id.home_info_layout_loaded_preset_name_second_part);
        lastWorkoutFirstPart = (TextView) mainView.findViewById(
            com.briterix.tsp.R.id.home_info_layout_last_workout_text_view_first_part);
        lastWorkoutSecondPart = (TextView) mainView.findViewById(
            com.briterix.tsp.R.id.home_info_layout_last_workout_text_view_second_part);
        lastWorkoutThirdPart = (TextView) mainView.findViewById(
            com.briterix.tsp.R.id.home_info_layout_last_workout_text_view_third_part);
        quoteMessage = (TextView) mainView.findViewById(
            com.briterix.tsp.R.id.home_info_layout_quote_message_textview);
        quoteAuthor = (TextView) mainView.findViewById(
            com.briterix.tsp.R.id.home_info_layout_quote_author_textview);
        alphabetDisplay = (TextView) mainView.findViewById(com.briterix.tsp.R.id.alphabet_display_text_view);
        heartRateDisplay = (TrackingTextView) mainView.findViewById(
            com.briterix.tsp.R.id.heart_rate_display_text_view);
        // The heart rate views stay hidden until updateHeartRateDisplay sees a positive
        // hrmRetryCount on the service.
        heartRateDisplay.setVisibility(View.INVISIBLE);
        heartRateImage = (ImageView) mainView.findViewById(com.briterix.tsp.R.id.heart_rate_image_view);
        heartRateImage.setVisibility(View.INVISIBLE);

        setsLabel = (TextView) mainView.findViewById(com.briterix.tsp.R.id.sets_label_text_view);
        cyclesLabel = (TextView) mainView.findViewById(com.briterix.tsp.R.id.cycles_label_text_view);
        totalTimeLabel = (TextView) mainView.findViewById(com.briterix.tsp.R.id.total_time_label_text_view);

        mainTimerDisplay = (TrackingTextView) mainView.findViewById(
            com.briterix.tsp.R.id.main_timer_display_text_view);
        mainTimerDisplay.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mainTimerDisplay.setInnerVerticalPadding(0);
        currentSetDigits = (TrackingTextView) mainView.findViewById(
            com.briterix.tsp.R.id.current_set_digits_display_text_view);
        totalSetsDigits = (TrackingTextView) mainView.findViewById(
            com.briterix.tsp.R.id.total_sets_digits_display_text_view);
        currentCycleDigits = (TrackingTextView) mainView.findViewById(
            com.briterix.tsp.R.id.current_cycle_digits_display_text_view);
        totalCyclesDigits = (TrackingTextView) mainView.findViewById(
            com.briterix.tsp.R.id.total_cycles_digits_display_text_view);
        totalTimeDigits = (TrackingTextView) mainView.findViewById(
            com.briterix.tsp.R.id.total_time_digits_display_text_view);

        playButton = mainView.findViewById(com.briterix.tsp.R.id.play_button);
        pauseButton = mainView.findViewById(com.briterix.tsp.R.id.pause_button);
        jumpBackButton = mainView.findViewById(com.briterix.tsp.R.id.jump_back_button);
        jumpForwardButton = mainView.findViewById(com.briterix.tsp.R.id.jump_forward_button);
        resetButton = mainView.findViewById(com.briterix.tsp.R.id.reset_button);
        settingsButton = mainView.findViewById(com.briterix.tsp.R.id.settings_button);

        sharingPopup = (SharingPopupView) mainView.findViewById(com.briterix.tsp.R.id.sharing_popup_view);
        sharingPopup.setSharingListener(this);

        AdView adView = (AdView) mainView.findViewById(com.briterix.tsp.R.id.ad_view);
        proBanner = new AdBanner(getActivity(), adView);
        proBanner.load();
        proBanner.listener = new ActionClickListener(this, 1);

        // Holds a color resource id, not a color; resetTimerDisplay passes it through getColor.
        defaultTextColor = Utils.resolveThemeAttribute(getActivity(), com.briterix.tsp.R.attr.mainTextViewColor);
        boolean isTablet = this.isTablet;
        boolean isPortrait = getResources().getBoolean(com.briterix.tsp.R.bool.is_portrait);
        // Tablets always get TabletControlsLayout whatever the orientation; only phones choose by
        // the is_portrait resource.
        controlsHandler = isTablet ? new TabletControlsLayout(
            this) : isPortrait
            ? new PortraitControlsLayout(this)
            : new LandscapeControlsLayout(this);

        appNameText.setTypeface(billingHelper.robotoLight);

        // Numbers such as minutes and seconds numbers are monospaced
        mainTimerDisplay.setTypeface(billingHelper.robotoBold);
        heartRateDisplay.setTypeface(billingHelper.robotoBold);
        alphabetDisplay.setTypeface(billingHelper.robotoThin);
        infoDisplayText.setTypeface(billingHelper.robotoThin);
        mainTimerDisplay.setMonospaceText(true);

        Utils.runAfterLayout(heartRateImage, new HeartRateImageAligner(this));

        Typeface subtitleTypeface = billingHelper.robotoThin;
        Typeface numbersTypeface;
        // Only tablets in landscape use the bold face for the set, cycle and total time digits;
        // every other layout uses the medium face.
        if (this.isTablet && isLandscape) {
            numbersTypeface = billingHelper.robotoBold;
        } else {
            numbersTypeface = billingHelper.robotoMedium;
        }
        setsLabel.setTypeface(subtitleTypeface);
        currentSetDigits.setTypeface(numbersTypeface);
        totalSetsDigits.setTypeface(numbersTypeface);
        cyclesLabel.setTypeface(subtitleTypeface);
        currentCycleDigits.setTypeface(numbersTypeface);
        totalCyclesDigits.setTypeface(numbersTypeface);
        totalTimeDigits.setTypeface(numbersTypeface);
        totalTimeLabel.setTypeface(subtitleTypeface);

        currentSetDigits.setInnerVerticalPadding(0);
        totalSetsDigits.setInnerVerticalPadding(0);
        // The left margin of the total sets and total cycles digits scales with the small digits
        // text size; for example, a text size of 50 px gives (int)(0.12 * 50) = 6 px, while the
        // top, right and bottom margins stay as laid out.
        float relativeSize = 0.12f;
        int margin = (int) (relativeSize * getResources().getDimensionPixelSize(
            com.briterix.tsp.R.dimen.small_digits_display_text_view_text_size));
        ViewGroup.MarginLayoutParams setsDigitsLayoutParams =
            (ViewGroup.MarginLayoutParams) totalSetsDigits.getLayoutParams();
        setsDigitsLayoutParams.setMargins(
            margin,
            setsDigitsLayoutParams.topMargin,
            setsDigitsLayoutParams.rightMargin,
            setsDigitsLayoutParams.bottomMargin);

        currentCycleDigits.setInnerVerticalPadding(0);
        totalCyclesDigits.setInnerVerticalPadding(0);
        ViewGroup.MarginLayoutParams cyclesDigitsLayoutParams =
            (ViewGroup.MarginLayoutParams) totalCyclesDigits.getLayoutParams();
        cyclesDigitsLayoutParams.setMargins(
            margin,
            cyclesDigitsLayoutParams.topMargin,
            cyclesDigitsLayoutParams.rightMargin,
            cyclesDigitsLayoutParams.bottomMargin);

        totalTimeDigits.setInnerVerticalPadding(0);
        totalTimeDigits.setCharacterSpacing(
            getActivity().getResources().getDimension(com.briterix.tsp.R.dimen.total_time_textview_character_spacing));
        // The workout block starts gone; switchToWorkoutLayout makes it visible and fades it in.
        workoutInfoLayout.setVisibility(View.GONE);

        Typeface subTypeface = billingHelper.robotoLight;
        Typeface boldTypeface = billingHelper.robotoBold;
        int italic = Typeface.ITALIC;
        loadedPresetNameFirstPart.setTypeface(subTypeface);
        loadedPresetNameSecondPart.setTypeface(boldTypeface);
        lastWorkoutFirstPart.setTypeface(subTypeface);
        lastWorkoutSecondPart.setTypeface(boldTypeface);
        lastWorkoutThirdPart.setTypeface(subTypeface);
        quoteAuthor.setTypeface(boldTypeface);
        quoteMessage.setTypeface(subTypeface, italic);

        // Play, pause and reset route through the guarded methods below rather than calling the
        // service directly.
        playButton.setOnClickListener(view -> startWorkout());
        pauseButton.setOnClickListener(v -> pauseSession());
        resetButton.setOnClickListener(view -> resetSession());
        jumpBackButton.setOnClickListener(new SessionStopClickListener(this));
        jumpForwardButton.setOnClickListener(new ActionClickListener2(this, 0));
        settingsButton.setOnClickListener(new ButtonClickHandler(0, this));

        // Loader id 0 is the only id onLoadFinished accepts. initLoader reuses an existing loader
        // when the view is recreated and delivers its last cursor again.
        LoaderManager.getInstance(this).initLoader(0, null, this);

        return mainView;
    }

    @Override
    public final void onUpdated(TimerNotifier session, WorkoutProgress state,
                                       HeartRateSample previousHeartRate) {
        // Every timer callback bails out while the fragment has no activity, because they touch
        // views.
        if (!isActivityReady()) return;

        // On the final tick updateWorkoutDisplay returns early since progress is finished, so only
        // handleSessionState changes the screen then.
        updateWorkoutDisplay();

        if (state.finished) {
            handleSessionState(previousHeartRate);
        }
    }

    @Override
    public final void onResumed(TimerNotifier session) {
        if (!isActivityReady()) return;

        // While the fragment is stopped, a running session renews the wake lock for its remaining
        // time plus 10 seconds; for example, 95 seconds remaining gives a 105 second lock.
        if (isStarted) {
            AppTracker.getInstance();
        } else if (session != null && session.progress.isRunning()) {
            acquireScreenWakeLock(session.progress.remainingTime() + 10);
        }

        switchToWorkoutLayout(true);
        keepScreenOn();
    }

    /**
     * This overload is the timer callback, distinct from the lifecycle onStop(); it only renews
     * the wake lock when the fragment is stopped.
     */
    @Override
    public final void onStop(TimerNotifier session) {
        if (!isStarted) {
            if (session != null && session.progress.isRunning()) {
                acquireScreenWakeLock(session.progress.remainingTime() + 10);
            }
        }
    }

    @Override
    public final void onFinish(TimerNotifier session) {
        if (!isStarted) {
            if (session != null && session.progress.isRunning()) {
                acquireScreenWakeLock(session.progress.remainingTime() + 10);
            }
        }
    }

    /**
     * Any lock the activity already holds is released before a new one replaces it, so the
     * activity keeps at most one. Durations of 10 seconds or less are ignored: callers add 10 to
     * the remaining time, so 0 seconds remaining asks for 10 and no lock is taken, while 1 second
     * remaining gives an 11 second lock.
     */
    public final void acquireScreenWakeLock(int durationSeconds) {
        if (getActivity() == null || durationSeconds <= 10) {
            return;
        }
        HomeActivity activity = (HomeActivity) getActivity();
        PowerManager.WakeLock wakeLock = activity.wakeLock;
        if (wakeLock != null && wakeLock.isHeld()) {
            activity.wakeLock.release();
        }

        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen may turn off; the screen is
        // handled separately through FLAG_KEEP_SCREEN_ON.
        int wakeLockType = PowerManager.PARTIAL_WAKE_LOCK;
        String wakeLockTag = "HomeActivity";
        activity.wakeLock = pm.newWakeLock(wakeLockType, wakeLockTag);
        // The timeout lets the lock release itself. Multiplying by 1000L in long arithmetic keeps
        // large durations from overflowing int.
        activity.wakeLock.acquire(durationSeconds * 1000L);
    }

    @Override
    public final void onReset(TimerNotifier session) {
        // Cleanup wake lock if any was set

        if (getActivity() != null) {
            // The lock is released before the readiness check, so it is freed even when the
            // fragment is detached.
            HomeActivity activity = (HomeActivity) getActivity();
            PowerManager.WakeLock wakeLock = activity.wakeLock;
            if (wakeLock != null && wakeLock.isHeld()) {
                activity.wakeLock.release();
            }

        }

        if (!isActivityReady()) return;

        // State 3 is the one pauseSession sets. Unless the session was in that state before the
        // reset, the home controls are shown with play disabled, and updateControlsState
        // re-enables play one second later.
        if (session.progress.previousState != 3) {
            mainHandler.postDelayed(() ->
                updateControlsState(true, true), DELAY_ONE_SECOND);
            controlsHandler.showHomeControls(true);
            playButton.setEnabled(false);
        }
        // The digits go back to zero and the last workout text is refreshed, then the screen is
        // allowed to sleep again.
        showPressPlayPrompt();
        clearKeepScreenOn();
    }

    @Override
    public final void onCompleted(HeartRateSample heartRate) {
        // Cleanup wake lock if any was set

        if (getActivity() != null) {
            HomeActivity activity = (HomeActivity) getActivity();
            PowerManager.WakeLock wakeLock = activity.wakeLock;
            if (wakeLock != null && wakeLock.isHeld()) {
                activity.wakeLock.release();
            }

        }

        if (!isActivityReady()) return;

        // Completion takes the same phase-based path as a finished tick in onUpdated.
        handleSessionState(heartRate);
    }

    @Override
    public final void onPaused() {
        if (!isActivityReady()) return;

        // Pausing returns to the home controls with animation and drops the keep-screen-on flag,
        // while the paused message stays in the info text.
        infoDisplayText.setText(com.briterix.tsp.R.string.home_paused_press_play);
        updateControlsState(true, true);
        clearKeepScreenOn();
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries every preset column with no selection or sort order; onLoadFinished uses only
        // the first row.
        return new CursorLoader(getActivity(), PresetsContentProvider.PRESET_ITEM_URI,
            Workout.COLUMNS, null, null, null);
    }

    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Cursor cursor = (Cursor) data;
        // Null cursors and any loader other than id 0 are ignored.
        if (cursor == null || loader.getId() != 0) {
            return;
        }
        // With an empty table the current preset is kept and the service is not bound from here.
        if (cursor.getCount() == 0) {
            // No presets in db
            return;
        }
        cursor.moveToFirst();
        // The cursor stays open because the loader manages its lifetime.
        currentPreset = new Workout(cursor);
        updateLastWorkoutText();

        // The first delivery binds the service; later deliveries, such as after restartLoader in
        // onActivityResult, only start a pending session.
        if (sessionService == null) {
            ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(
                Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                List<RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
                if (procInfos != null && !procInfos.isEmpty()) {
                    RunningAppProcessInfo procInfo = procInfos.get(0);
                    // A larger importance value means a less important process. While the first
                    // process reported is not yet foreground, binding, which also calls
                    // startService, is deferred 200 ms on the main thread and the method returns;
                    // otherwise it binds at once.
                    if (procInfo.importance > RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        // App is not in the foreground yet; bind a little later
                        mainHandler.postDelayed(() -> {
                            bindSessionService();
                        }, 200);

                        return;
                    }
                }
            }

            bindSessionService();
        } else if (sessionPendingStart && sessionService != null && currentPreset != null) {
            sessionPendingStart = false;
            startNewSession();
        }
    }

    @Override
    public final void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public final void onStarted(TimerNotifier session, WorkoutProgress state) {
        if (!isActivityReady()) return;

        if (isStarted) {
            AppTracker.getInstance();
        } else if (session != null && session.progress.isRunning()) {
            acquireScreenWakeLock(session.progress.remainingTime() + 10);
        }

        // When the flag is set, startWorkout or the connection callback has already switched the
        // layout, so this path only clears the flag and refreshes the digits.
        if (workoutStarting) {
            workoutStarting = false;
        } else {
            showPressPlayPrompt();
            switchToWorkoutLayout(true);
            sharingPopup.setVisibility(View.GONE);
        }
        updateWorkoutDisplay();
    }

    /**
     * Is the Activity state allowing to process UI call.
     */
    public final boolean isActivityReady() {
        // Views and getActivity() are only used while the fragment is added, not detached and
        // attached to an activity.
        return isAdded() && !isDetached() && getActivity() != null;
    }

    public final void handleBackPressed() {
        // With no session there is nothing to lose, so exit is reported straight away.
        if (workoutSession == null) {
            ((HomeActivity) hostNavigator).notifyExit();
            return;
        }

        // Only a running or paused session asks for confirmation; any other state exits without a
        // dialog.
        if (workoutSession.progress.isRunning() || workoutSession.isPaused()) {
            boolean resumeSession = false;
            // A running session is paused while the exit dialog is shown
            if (!workoutSession.isPaused()) {
                pauseSession();
                resumeSession = true;
            }

            // Records whether this method did the pausing, and passes that to the dismiss listener
            // along with the fragment.
            final boolean shouldResume = resumeSession;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(com.briterix.tsp.R.string.dialog_exit_title);
            builder.setMessage(com.briterix.tsp.R.string.dialog_exit_message);
            builder.setPositiveButton(com.briterix.tsp.R.string.dialog_exit_positive_button,
                new ExitConfirmListener(this));
            // A null listener on the negative button just dismisses the dialog.
            builder.setNegativeButton(com.briterix.tsp.R.string.dialog_exit_negative_button, null);
            builder.setOnDismissListener(new ExitDismissListener(this, shouldResume));
            builder.show();
        } else {
            ((HomeActivity) hostNavigator).notifyExit();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Stores whether the sharing popup was visible when leaving; onResume reads soundOn in
        // state ordinal 0 to decide whether to show it again.
        AppState.getInstance().soundOn = sharingPopup.getVisibility() == View.VISIBLE;
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so
        // these calls rely on the matching registrations in onResume.
        getActivity().unregisterReceiver(showDialogReceiver);
        getActivity().unregisterReceiver(hrmStatusReceiver);
    }

    public final void startWorkout() {
        // While AppState.fitEnabled is set, start, pause and reset all do nothing.
        if (AppState.getInstance().fitEnabled) {
            return;
        }

        if (workoutSession == null) {
            return;
        }
        if (!isActivityReady()) {
            return;
        }

        // At least one interval must have a duration
        if ((currentPreset.countdown != null && currentPreset.countdown.time > 0)
            || (currentPreset.warmup != null && currentPreset.warmup.time > 0)
            || (currentPreset.exercise != null && currentPreset.exercise.time > 0)
            || (currentPreset.rest != null && currentPreset.rest.time > 0)
            || (currentPreset.recovery != null && currentPreset.recovery.time > 0)
            || (currentPreset.cooldown != null && currentPreset.cooldown.time > 0)
            ) {
        } else {
            Utils.showToast(getActivity(), com.briterix.tsp.R.string.toast_error_zero_intervals);
            return;
        }

        // Zero sets or zero cycles would give an empty workout, so either one is rejected with a
        // toast.
        if (currentPreset.sets != 0 && currentPreset.cycles != 0) {
        } else {
            Utils.showToast(getActivity(), com.briterix.tsp.R.string.toast_error_zero_sets_or_cycles);
            return;
        }

        // A paused session resumes through the service: its timer restarts, progress moves to
        // state 2 and event 3 is dispatched. Nothing happens when the service is missing or its
        // session is finished.
        if (workoutSession.isPaused()) {
            SessionService service = sessionService;
            if (service != null && !service.session.progress.finished) {
                service.startTimer();
                TimerNotifier session = service.session;
                session.progress.setState(2);
                session.dispatchState(3);
            }
        } else {

            // While workoutStarting is set, pauseSession and resetSession return early. onStarted
            // clears the flag and skips the layout switch already done here.
            workoutStarting = true;

            // onServiceConnected also reads vibrateOn; a true value there makes a reconnect start
            // a new session with the same delayed start.
            AppState.getInstance().vibrateOn = true;


            // The real start runs one second later in SessionResumeRunnable, while the layout
            // switch happens immediately below.
            mainHandler.postDelayed(new SessionResumeRunnable(this), DELAY_ONE_SECOND);

            showPressPlayPrompt();
            switchToWorkoutLayout(true);
            sharingPopup.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the currently running workout session
     */
    public final void resetSession() {
        // Only a session that has started and not finished can be reset, and never while
        // fitEnabled is set.
        if (AppState.getInstance().fitEnabled || workoutSession == null
            || !workoutSession.progress.started || workoutSession.progress.finished) {
            return;
        }

        if (workoutStarting) {
            return;
        }

        // Without a connected service the reset is skipped silently.
        if (sessionService != null) {
            sessionService.resetSession();
        }
    }

    /**
     * Stops the service timer, sets progress to state 3 (the value onReset compares previousState
     * against) and dispatches event 4. The same guards as start apply, and an unstarted delayed
     * start cannot be paused.
     */
    private void pauseSession() {
        if (AppState.getInstance().fitEnabled) {
            return;
        }
        if (this.workoutSession.progress.finished) {
            return;
        }

        if (workoutStarting) {
            return;
        }

        if (sessionService != null && !sessionService.session.progress.finished) {
            sessionService.stopTimer();
            TimerNotifier session = sessionService.session;
            session.progress.setState(3);
            session.dispatchState(4);
        }

    }

    /**
     * Updates the screen for the phase of the current interval; phases 5 and 6 end the workout.
     */
    public final void handleSessionState(HeartRateSample sample) {
        // The phase is read from the current interval's repeats. Phases 0 to 4 only switch between
        // victory and the visibility of the big timer; any value above 6 changes nothing.
        int phase = workoutSession.progress.current.repeats;
        switch (phase) {
            case 0:
                showVictoryState();
                break;

            case 1:
                mainTimerDisplay.setVisibility(View.VISIBLE);
                break;

            case 2:
                mainTimerDisplay.setVisibility(View.INVISIBLE);
                break;

            case 3:
                mainTimerDisplay.setVisibility(View.VISIBLE);
                break;

            case 4:
                mainTimerDisplay.setVisibility(View.INVISIBLE);
                break;

            case 5:
            case 6:
                showPressPlayPrompt();
                // Sharing after a workout defaults to on when the preference was never written.
                if (userSettings.prefs.getBoolean(
                    "share_after_workout", true)) {
                    if (phase == 5) {
                        SharingPopupView _sharingPopup = sharingPopup;
                        // The popup gets the heart rate sample and refreshes its statistics before
                        // it becomes visible.
                        _sharingPopup.session = sample;
                        _sharingPopup.updateStatistics();
                        _sharingPopup.setVisibility(View.VISIBLE);
                        // Clearing this flag lets onResume show the popup again if the user leaves
                        // before choosing.
                        _sharingPopup.closedAfterUserChoice = false;
                        AnimatorSet animatorSet = new AnimatorSet();
                        View rootView = _sharingPopup.rootView;
                        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(rootView,
                            "alpha", 0f, 1f);
                        fadeAnimator.setDuration(200);
                        fadeAnimator.setInterpolator(
                            new AccelerateInterpolator());
                        // Example: a parent 1080 px wide with a contentWidth of 800 slides the
                        // popup from x -1080 to (1080 - 800) / 2 = 140; a contentWidth of 0 ends
                        // at x 0.
                        int parentWidth =
                            ((ViewGroup) _sharingPopup.getParent()).getWidth();
                        int width = _sharingPopup.contentWidth;
                        // Slide in from the left and stop centered in the parent
                        ObjectAnimator slideAnimator =
                            ObjectAnimator.ofFloat(rootView, "x", -parentWidth,
                                width == 0 ? 0 : (parentWidth - width) / 2);
                        // Each star view starts fully transparent before the slide.
                        for (int index = 0; index < _sharingPopup.starsLayout.getChildCount(); index++) {
                            View item = _sharingPopup.starsLayout.getChildAt(index);
                            item.setAlpha(0f);
                        }

                        animatorSet.addListener(new SharingPopupAnimatorListener(
                            _sharingPopup));

                        // The fade lasts 200 ms with acceleration; the slide keeps the
                        // ObjectAnimator default duration, since neither it nor the set sets one.
                        animatorSet.playTogether(fadeAnimator, slideAnimator);
                        animatorSet.start();

                        mainTimerDisplay.setVisibility(View.VISIBLE);
                        alphabetDisplay.setText("");


                    } else if (phase == 6) {
                        updateControlsState(true, true);
                    }
                } else {
                    if (phase == 5) {
                        mainTimerDisplay.setVisibility(View.VISIBLE);
                        alphabetDisplay.setText("");

                    } else if (phase == 6) {
                        updateControlsState(true, true);
                    }
                }
                // remove keepScreenOn flag
                clearKeepScreenOn();
                break;
            default:
                break;
        }

    }

    public final void updateHeartRateDisplay() {
        // hrmRetryCount is the value shown here. 0, or no service, hides both views; values from 1
        // to 999 are shown through twoDigits; 1000 or more shows the error string.
        if (sessionService != null && sessionService.hrmRetryCount > 0) {
            heartRateDisplay.setVisibility(View.VISIBLE);

            if (sessionService.hrmRetryCount > 999) {
                heartRateDisplay.setText(getString(com.briterix.tsp.R.string.home_error_hrm_value));
            } else {
                heartRateDisplay.setText(
                    Utils.twoDigits(sessionService.hrmRetryCount));
            }
            // requestLayout lets the view measure again after its text length changes.
            heartRateDisplay.requestLayout();
            heartRateImage.setVisibility(View.VISIBLE);
        } else {
            heartRateDisplay.setVisibility(View.INVISIBLE);
            heartRateImage.setVisibility(View.INVISIBLE);
        }
    }

    public final void updateWorkoutDisplay() {
        if (!isActivityReady()) {
            return;
        }

        WorkoutProgress displayState = workoutSession.progress;
        // Once the session is finished, the final screen belongs to handleSessionState and
        // showVictoryState, so ticks no longer overwrite it.
        if (displayState.finished) {
            return;
        }


        Interval interval = displayState.current;
        if (interval == null) {
            return;
        }

        // The heart rate views refresh on every tick, in the same pass as the digits.
        updateHeartRateDisplay();


        // Update set and cycle number
        currentSetDigits.setText(Utils.twoDigits(workoutSession.progress.set));
        currentCycleDigits.setText(Utils.twoDigits(workoutSession.progress.cycle));


        // Update alphabet and colors
        alphabetDisplay.setText(interval.name);
        // ColorResolver returns a color resource for the interval, which is applied to both the
        // interval name and the big timer.
        int textColorResId = ColorResolver.resolve(getActivity(),
            interval);
        int textColor = getResources().getColor(textColorResId);
        alphabetDisplay.setTextColor(textColor);
        mainTimerDisplay.setTextColor(textColor);


        int totalTime;
        // Mode ordinal 0 counts down: total is the remaining time and the timer is current.time
        // minus repeats. Ordinal 1 counts up: elapsed + 1 and repeats + 1. Other modes show zeros.
        // Example: with an interval time of 30 and repeats at 12, mode 0 shows 18 and mode 1 shows
        // 13.
        int showTotalTimeDigitsAs = userSettings.getTimerDisplayMode().ordinal();
        int intervalCountdown;
        switch (showTotalTimeDigitsAs) {
            case 0:
                totalTime = workoutSession.progress.remainingTime();
                intervalCountdown = workoutSession.progress.current.time
                    - workoutSession.progress.current.repeats;
                break;
            case 1:
                totalTime = workoutSession.progress.elapsed + 1;
                intervalCountdown = workoutSession.progress.current.repeats + 1;
                break;
            default:
                totalTime = 0;
                intervalCountdown = 0;
                break;
        }
        String str = Utils.formatDuration(getActivity(), totalTime, 4);
        totalTimeDigits.setText(str);


        str = Utils.formatDuration(getActivity(), intervalCountdown, 4);
        mainTimerDisplay.setText(str);
    }

    public final void startNewSession() {
        // Requires a connected service and a loaded preset, since both are dereferenced without
        // checks.
        SessionService service = sessionService;
        Workout preset = this.currentPreset;

        // Start new workout
        service.session = new TimerNotifier(preset, service.sessionConfig);
        service.session.addListener(service);
        // AppState.workout is what a new fragment instance reads in onCreate, so publishing it
        // here lets a recreated screen find the running session.
        AppState.getInstance().workout = service.session;

        // The previous beep controller has its pending callbacks removed and its players released
        // before it is replaced. Without this, beeps queued for the old session could still fire.
        BeepController oldController = service.beepController;
        if (oldController != null) {
            oldController.handler.removeCallbacksAndMessages(null);
            for (SoundPlayer player : oldController.beeps) {
                player.release();
            }
        }
        // The new controller is built for this preset and published in AppState alongside the
        // session.
        BeepController beepController = service.beepController =
            new BeepController(service.getApplicationContext(), preset);
        AppState.getInstance().beepController = service.beepController;

        VoiceAssistant oldAssistant = service.voiceAssistant;
        if (oldAssistant != null) {
            // Release failures are swallowed, so they do not keep the new session from starting.
            try {
                oldAssistant.tts.shutdown();
            } catch (Exception e) {
                // release failures are ignored
            }
        }
        // A fresh voice assistant is built for the preset and also published in AppState.
        service.voiceAssistant = new VoiceAssistant(service.getApplicationContext(), preset);
        AppState.getInstance().voiceAssistant = service.voiceAssistant;

        // The new session's music: the selected songs, in their order, off the main thread.
        service.loadSongs();
        // The notification is refreshed only while the service runs in the foreground;
        // stopWorkoutService clears that flag.
        if (service.inForeground) {
            service.updateNotification();
        }

        // The fragment takes over the session only after the service has finished setting it up,
        // so the redraw below sees the new progress.
        workoutSession = service.session;

        sessionPendingStart = false;
        workoutSession.addListener(this);
        updateWorkoutDisplay();
    }

    public final void showPressPlayPrompt() {
        infoDisplayText.setText(com.briterix.tsp.R.string.home_press_play_to_start);
        // The preset name and the last workout date are refreshed each time the prompt comes back.
        updateLastWorkoutText();
        resetTimerDisplay(true);
    }

    public final void resetTimerDisplay(boolean alsoResetDigits) {
        // These views become GONE here, while updateHeartRateDisplay uses INVISIBLE, so the digits
        // can shift until the next update.
        heartRateImage.setVisibility(View.GONE);
        heartRateDisplay.setVisibility(View.GONE);

        alphabetDisplay.setText("");
        mainTimerDisplay.setText("00:00");
        if (alsoResetDigits) {
            totalTimeDigits.setText("00:00");
            // Tablets also show the preset's total sets and cycles, which requires currentPreset
            // to be non-null.
            if (isTablet) {
                currentSetDigits.setText("00");
                totalSetsDigits.setText(String.valueOf(
                    Utils.twoDigits(currentPreset.sets)));
                currentCycleDigits.setText("00");
                totalCyclesDigits.setText(String.valueOf(
                    Utils.twoDigits(currentPreset.cycles)));
            } else {
                currentCycleDigits.setText("00");
                currentSetDigits.setText("00");
            }
        }

        // The interval colors set during the workout are replaced by the theme color.
        alphabetDisplay.setTextColor(getResources().getColor(defaultTextColor));
        mainTimerDisplay.setTextColor(getResources().getColor(defaultTextColor));
    }


    /**
     * Switches back to the home layout and enables its controls.
     *
     * @param shouldArchiveSession whether the layout fades are animated.
     * @param enableInPortraitMode passed on to the controls layout.
     */
    public final void updateControlsState(boolean shouldArchiveSession, boolean enableInPortraitMode) {
        if (!isActivityReady()) return;

        playButton.setEnabled(true);
        settingsButton.setEnabled(true);
        controlsHandler.showHomeControls(enableInPortraitMode);
        ThemedActivity activity = (ThemedActivity) getActivity();
        // After a theme change both layouts jump straight to their final alpha without animation,
        // and the activity flag is cleared so this happens only once.
        if (activity.shouldProcessThemeChange) {
            homeInfoLayout.setAlpha(1f);
            workoutInfoLayout.setAlpha(0f);
            activity.shouldProcessThemeChange = false;
        } else {
            // start followed at once by end jumps the animator to its final value, so false gives
            // an immediate switch and true lets the fade play.
            fadeInAnimator.setTarget(homeInfoLayout);
            fadeInAnimator.start();
            if (!shouldArchiveSession) {
                fadeInAnimator.end();
            }

            fadeOutAnimator.setTarget(workoutInfoLayout);
            fadeOutAnimator.start();
            if (!shouldArchiveSession) {
                fadeOutAnimator.end();
            }
        }

        // Quotes default to shown when the preference was never written.
        if (!userSettings.prefs.getBoolean(
            "display_quotes_enabled", true)) {
            quoteMessage.setVisibility(View.INVISIBLE);
            quoteAuthor.setVisibility(View.INVISIBLE);
        } else {
            quoteMessage.setVisibility(View.VISIBLE);
            quoteAuthor.setVisibility(View.VISIBLE);
            QuoteBank qb = QuoteBank.instance;
            Quote quote;
            // Draw quotes randomly without repeats until all were shown
            synchronized (qb) {
                // Example: with three quotes, three calls draw each once in random order and the
                // fourth refills the pool. If the bank has no quotes, the refill leaves the pool
                // empty and Quote.EMPTY is shown.
                if (qb.remaining.isEmpty()) {
                    qb.remaining.addAll(qb.quotes);
                }
                if (qb.remaining.isEmpty()) {
                    quote = Quote.EMPTY;
                } else {
                    ArrayList<Quote> remaining = qb.remaining;
                    quote = remaining.remove(qb.random.nextInt(remaining.size()));
                }
            }
            quoteMessage.setText(quote.text);
            quoteAuthor.setText(quote.author);
        }

    }

    public final void showHrmConnectionError() {
        int failedAttempts =
            DataStore.getInstance().prefs.getInt("KEY_FAILED_HRM_CONNECTION_ATTEMPTS", 0);
        // The dialog is shown while the stored failure count is 3 or less, so 0 through 3 show it
        // and 4 or more suppress it.
        if (failedAttempts <= 3) {
            String message = String.format(
                getString(com.briterix.tsp.R.string.dialog_error_connection_bluetooth_error_message_format),
                Settings2.getInstance().getHeartRateMonitorName());

            Bundle args = new Bundle();
            args.putString("ARG_MESSAGE", message);
            args.putInt("ARG_NEUTRAL_BUTTON_RES", com.briterix.tsp.R.string.OK);
            AlertDialogFragment dialog = new AlertDialogFragment();
            dialog.setArguments(args);
            // A new unique tag lets several error dialogs be added without clashing in the
            // fragment manager.
            dialog.show(getParentFragmentManager(), newUniqueId());

            // The flag is cleared once the dialog is up, so onResume does not show the same error
            // again.
            if (sessionService != null) {
                // reset flag
                sessionService.hrmErrorReported = false;
            }
        }

    }

    /**
     * @param shouldArchiveSession whether the layout fades are animated.
     */
    public final void switchToWorkoutLayout(boolean shouldArchiveSession) {
        // Settings stay disabled for the whole workout; updateControlsState enables them again.
        settingsButton.setEnabled(false);
        workoutInfoLayout.setVisibility(View.VISIBLE);
        mainTimerDisplay.setVisibility(View.VISIBLE);
        controlsHandler.showWorkoutControls(shouldArchiveSession);

        fadeInAnimator.setTarget(workoutInfoLayout);
        fadeInAnimator.start();
        if (!shouldArchiveSession) {
            fadeInAnimator.end();
        }

        fadeOutAnimator.setTarget(homeInfoLayout);
        fadeOutAnimator.start();
        if (!shouldArchiveSession) {
            fadeOutAnimator.end();
        }

        // The screen stays on for the whole workout until a pause, reset or end clears the flag.
        keepScreenOn();
    }

    public final void clearKeepScreenOn() {
        // Window flags can only change while an activity is attached; otherwise the call is
        // skipped.
        if (!isDetached() && getActivity() != null) {
            getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public final void keepScreenOn() {
        if (!isDetached() && getActivity() != null) {
            getActivity().getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Turns on Google Fit sharing and asks for the user's age if it is not set yet.
     */
    public final void enableGoogleFit() {
        // set prefs
        userSettings.setShareGoogleFit(true);
        AppTracker.getInstance().logGoogleFit(userSettings.shouldShareGoogleFit());
        // init session manager and hook it up
        fitClient = new FitnessSessionManager(getActivity());
        // The fragment receives Fit connection callbacks through this listener; onStop detaches
        // it.
        fitClient.listener = this;

        if (getContext() != null) {
            // An age of -1 means no age was set, which opens the Fit settings dialog.
            if (userSettings.getUserAge() == -1) { // not set, prompt user to set that
                FitSettingsDialog fitDialog = new FitSettingsDialog(getContext());
                fitDialog.show();
            }
        }
    }

    public final void stopWorkoutService() {
        // The service is stopped only when the session is paused or in state 1. The pending
        // flag is cleared either way.
        boolean shouldStop = workoutSession.isPaused() || workoutSession.progress.state == 1;
        SessionService service = sessionService;
        if (service != null && shouldStop) {
            // stopForeground(true) removes the service's notification. cleanup runs next, every
            // notification of the app is cancelled, and inForeground is cleared so startNewSession
            // no longer refreshes the notification.
            service.stopForeground(true);
            service.cleanup();
            Context applicationContext = service.getApplicationContext();
            new NotificationHelper(applicationContext).manager.cancelAll();
            service.inForeground = false;
        }
        pendingServiceStop = false;
    }

    public final void bindSessionService() {
        Intent serviceIntent = new Intent(getActivity(), SessionService.class);
        // BIND_AUTO_CREATE creates the service when needed, and BIND_IMPORTANT raises its priority
        // to that of this client. serviceBound is set before the connection arrives.
        getActivity().bindService(serviceIntent, sessionConnection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
        serviceBound = true;

        // Also start it so that it outlives the binding
        getActivity().startService(new Intent(getActivity(), SessionService.class));
    }

    // Handle result of activity
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // This path redraws the home state at once, then relies on the restarted loader and
            // sessionPendingStart to build a new session in onLoadFinished.
            case 15:
                // Returning from settings: the session is rebuilt from the reloaded preset in
                // onLoadFinished, and the reset posted when settings opened is cancelled.
                sessionPendingStart = true;
                delayHandler.removeCallbacksAndMessages(null);
                // Both arguments are false, so the home layout appears without a fade.
                updateControlsState(false, false);
                showPressPlayPrompt();
                LoaderManager.getInstance(this).restartLoader(0, null, this);
                break;
            // Code 17 is the one onResult passes to requestSignIn; a refusal turns sharing off,
            // drops the client and shows a long centered toast.
            case 17:
                if (resultCode == android.app.Activity.RESULT_OK) {
                    enableGoogleFit();
                } else {
                    userSettings.setShareGoogleFit(false);
                    if (fitClient != null) {
                        fitClient = null;
                    }
                    String msg = getString(com.briterix.tsp.R.string.toast_could_not_connect_to_google_fit);
                    // The toast is shown only when the string resource is non-empty.
                    if (msg != null && !msg.isEmpty()) {
                        Toast toast = Toast.makeText(getActivity(), msg,
                            Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
                break;
            // Code 18 is the one onStart passes to requestSignIn; success builds a client, while
            // refusal turns sharing off and shows the same toast.
            case 18:
                if (resultCode == android.app.Activity.RESULT_OK) {
                    fitClient = new FitnessSessionManager(getActivity());
                } else {
                    userSettings.setShareGoogleFit(false);
                    String msg = getString(com.briterix.tsp.R.string.toast_could_not_connect_to_google_fit);
                    if (msg != null && !msg.isEmpty()) {
                        Toast toast = Toast.makeText(getActivity(), msg,
                            Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        isStarted = true;

        // With sharing on, missing permissions start sign-in with code 18; otherwise a client is
        // ensured and its listener pointed here. With sharing off, any client is dropped.
        if (userSettings.shouldShareGoogleFit()) {
            if (!FitAccountManager.getInstance().hasPermissions()) {
                FitAccountManager.getInstance().requestSignIn(18, this);
            } else {
                if (fitClient == null) {
                    fitClient = new FitnessSessionManager(getActivity());
                }
                fitClient.listener = this;
            }
        } else {
            if (fitClient != null) {
                fitClient = null;
            }
        }

        if (workoutSession != null && workoutSession.progress.isRunning()) {
            AppTracker.getInstance();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Cleared first so that timer callbacks arriving while stopped renew the wake lock.
        isStarted = false;

        if (fitClient != null) {
            // Detaching the listener keeps Fit callbacks from reaching a stopped fragment.
            fitClient.listener = null;
        }

        // A running session keeps a wake lock for its remaining time plus 10 seconds while the
        // fragment is stopped.
        if (workoutSession != null && workoutSession.progress.isRunning()) {
            AppTracker.getInstance();
            acquireScreenWakeLock(workoutSession.progress.remainingTime() + 10);
        }
    }

    @Override
    public final void onDestroyView() {
        // Marks the controls layout as destroyed before the handlers are cleared, so none of the
        // pending delayed runnables touch dead views.
        controlsHandler.destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        if (this.workoutSession != null) {
            this.workoutSession.removeListener(this);
        }

        if (sessionService != null) {
            // Drop this fragment and any collected listeners from the service
            Iterator<WeakReference<SessionService.TickListener>> iterator = sessionService.listeners.iterator();
            while (iterator.hasNext()) {
                SessionService.TickListener listener = iterator.next().get();
                if (listener == null || listener == this) {
                    iterator.remove();
                }
            }
        }
        // Unbinding happens whenever a bind was requested, whether or not the connection arrived.
        if (serviceBound) {
            serviceBound = false;
            getActivity().unbindService(sessionConnection);
        }
        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The listener is added again on every resume, because onDestroyView removes it when the
        // view goes away.
        if (this.workoutSession != null) {
            this.workoutSession.addListener(this);
        }

        if (this.workoutSession == null) {
            // With no session yet, the home layout is shown without animation.
            updateControlsState(false, false);
        } else {
            switch (StateOrdinals.ordinalOf(workoutSession.progress.state)) {
                case 1:
                    EnableButtonsRunnable enableButtons = new EnableButtonsRunnable(this, 0);
                    // A height of 0 means the reset button has not been laid out yet, so enabling
                    // the buttons waits for layout.
                    if (resetButton.getHeight() == 0) {
                        Utils.runAfterLayout(resetButton, enableButtons);
                    } else {
                        enableButtons.run();
                    }
                    keepScreenOn();
                    sharingPopup.setVisibility(View.GONE);
                    break;
                case 2:
                    // While a new session is pending from request 15, the paused screen is
                    // skipped, because the session is about to be rebuilt.
                    if (!sessionPendingStart) {
                        updateControlsState(false, false);

                        infoDisplayText.setText(
                            com.briterix.tsp.R.string.home_paused_press_play);

                        sharingPopup.setVisibility(View.GONE);
                    }
                    break;
                case 0:
                    // With fitEnabled set, the victory screen is restored without animation;
                    // otherwise the home layout is shown and the sharing popup may reappear.
                    if (AppState.getInstance().fitEnabled) {
                        switchToWorkoutLayout(false);
                        showVictoryState();
                    } else {
                        updateControlsState(false, false);
                        if (userSettings.prefs.getBoolean(
                            "share_after_workout", true)) {
                            // The popup reappears only if it was visible at onPause and the user
                            // had not closed it by choice; in every other case the closed flag is
                            // reset.
                            if (AppState.getInstance().soundOn) {
                                if (!sharingPopup.closedAfterUserChoice) {
                                    sharingPopup.setVisibility(View.VISIBLE);
                                } else {
                                    sharingPopup.setClosedAfterUserChoice(false);
                                }
                            } else {
                                sharingPopup.setClosedAfterUserChoice(false);
                            }
                        }
                    }
                    break;
            }
        }

        Context ctx = getActivity();
        IntentFilter showDialogIntentFilter = new IntentFilter(
            "ACTION_ERROR_INITIALIZING_VOICE_ASSIST");
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these broadcasts. Registration
        // here pairs with the unregistration in onPause.
        ctx.registerReceiver(showDialogReceiver, showDialogIntentFilter, Context.RECEIVER_NOT_EXPORTED);

        // register broadcast for hrm
        IntentFilter hrmStatusBroadCastFilter =
            new IntentFilter();
        hrmStatusBroadCastFilter.addAction(HrmStatusReceiver.HRM_DISCONNECTED);
        hrmStatusBroadCastFilter.addAction(HrmStatusReceiver.HRM_CONNECTION_ERROR);
        hrmStatusBroadCastFilter.addAction(HrmStatusReceiver.HRM_BLUETOOTH_DISABLED);
        getActivity().registerReceiver(hrmStatusReceiver, hrmStatusBroadCastFilter, Context.RECEIVER_NOT_EXPORTED);

        // An error the service recorded while the fragment was not resumed is shown now.
        if (sessionService != null && sessionService.hrmErrorReported) {
            showHrmConnectionError();
        }
    }

    public final void updateLastWorkoutText() {
        if (currentPreset != null) {
            loadedPresetNameSecondPart.setText(currentPreset.name);
        }

        SharedPreferences prefs =
            DataStore.getInstance().prefs;
        long lastCompleted = prefs.getLong(
            "KEY_LAST_COMPLETED_WORKOUT_TIMESTAMP", 0);
        long lastPartial = prefs.getLong(
            "KEY_LAST_PARTIALLY_COMPLETED_WORKOUT_TIMESTAMP", 0);
        // The newer of the two timestamps counts, and 0 means no workout was ever recorded.
        long lastCompletedSessionTimeStamp = Math.max(lastCompleted,
            lastPartial);

        if (lastCompletedSessionTimeStamp == 0) {
            lastWorkoutSecondPart.setText(
                getString(com.briterix.tsp.R.string.home_no_workouts_yet) + "\n");
            lastWorkoutThirdPart.setVisibility(View.GONE);
        } else {
            int daysDiff =
                DaysAgoLabelFormatter.getDaysAgo(lastCompletedSessionTimeStamp);
            // Example: 5 days gives " 5 " plus the days-ago text; 0 gives Today; any other value
            // of 1 or less, including a negative one, gives Yesterday.
            if (daysDiff > 1) {
                lastWorkoutSecondPart.setText(" " + String.valueOf(daysDiff) + " ");
                String text = getString(com.briterix.tsp.R.string.Days) + " "
                    + getString(com.briterix.tsp.R.string.Ago)
                    + "\n";
                lastWorkoutThirdPart.setText(text);
                lastWorkoutThirdPart.setVisibility(View.VISIBLE);
            } else { // Today/ Yesterday
                int str;
                if (daysDiff == 0) {
                    str = com.briterix.tsp.R.string.Today;
                } else {
                    str = com.briterix.tsp.R.string.Yesterday;
                }

                lastWorkoutSecondPart.setText(getString(str) + "\n");
                lastWorkoutThirdPart.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Shows the final set, cycle and total time together with the victory text.
     */
    public final void showVictoryState() {


        int currentSetNumber = workoutSession.progress.set;
        currentSetDigits.setText(Utils.twoDigits(currentSetNumber));
        int _currentCycle = workoutSession.progress.cycle;
        currentCycleDigits.setText(Utils.twoDigits(_currentCycle));

        // Mode ordinal 1 shows elapsed here without the + 1 that updateWorkoutDisplay adds during
        // the workout.
        int showTotalTimeDigitsAs = userSettings.getTimerDisplayMode().ordinal();
        int currentTime;
        switch (showTotalTimeDigitsAs) {
            case 0:
                currentTime = workoutSession.progress.remainingTime();
                break;
            case 1:
                currentTime = workoutSession.progress.elapsed;
                break;
            default:
                currentTime = 0;
                break;
        }
        String str = Utils.formatDuration(
            getActivity(), currentTime, 4);
        totalTimeDigits.setText(str);
        // false keeps the set, cycle and total time just written, while the big timer resets and
        // the colors return to the theme.
        resetTimerDisplay(false);
        // Replaces the name text that resetTimerDisplay just blanked.
        alphabetDisplay.setText(com.briterix.tsp.R.string.victory);
        mainTimerDisplay.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onShareSelected() {
    }

    @Override
    public final void onShareDismissed() {
    }

    @Override
    public final void onResult(boolean optedIn) {
        // An opt-in with permissions enables sharing directly; otherwise sign-in runs with code
        // 17, and its result arrives in onActivityResult. A refusal does nothing.
        if (optedIn) {
            if (FitAccountManager.getInstance().hasPermissions()) {
                enableGoogleFit();
            } else {
                FitAccountManager.getInstance().requestSignIn(17, this);
            }
        }
    }

    @Override
    public final void onConnected() {
    }

    @Override
    public final void onConnectionFailed() {
        // The dialog helper shows the connection error dialog.
        fitDialogHelper.showConnectionError();
    }

    @Override
    public final String label() {
        return "Main screen";
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The preset is stored under the key that onCreate reads back.
        outState.putParcelable("INSTANCE_STATE_PRESET", currentPreset);
    }

    /**
     * Static, so the framework can recreate the dialog after a configuration change without an
     * enclosing fragment.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());
            // Html.fromHtml renders markup in the string resource as styled text.
            builder.setMessage(Html.fromHtml(
                getString(com.briterix.tsp.R.string.voice_assist_cannot_initiate)));
            builder.setPositiveButton(com.briterix.tsp.R.string.OK, null);
            return builder.create();
        }
    }

    /**
     * Registers this fragment with {@link SessionService} and picks up or creates its session.
     */
    private final class SessionConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The local binder hands over the service object directly, because the client and the
            // service share a process.
            SessionService service = ((SessionService.LocalBinder) iBinder).getService();
            sessionService = service;
            ArrayList<WeakReference<SessionService.TickListener>> listeners = service.listeners;
            boolean registered = false;
            // Registration is skipped when this fragment is already in the list, so repeated
            // connections add no duplicates. Weak references keep the service from holding the
            // fragment alive.
            for (WeakReference<SessionService.TickListener> reference : listeners) {
                if (reference.get() == HomeFragment.this) {
                    registered = true;
                    break;
                }
            }
            if (!registered) {
                listeners.add(new WeakReference<>(HomeFragment.this));
            }

            // Four cases: no session yet builds one; a pending start from request 15 rebuilds it;
            // a set vibrateOn rebuilds it and repeats the delayed start; otherwise the fragment
            // adopts the existing session.
            TimerNotifier session = sessionService.session;
            if (session == null) {
                // fitEnabled is cleared only on a fresh launch, so a recreated fragment keeps that
                // state.
                if (isFreshLaunch && AppState.getInstance().fitEnabled) {
                    AppState.getInstance().fitEnabled = false;
                }
                // The bind comes only from onLoadFinished after a preset was read, so
                // currentPreset is set here.
                startNewSession();
            } else if (sessionPendingStart) {
                // Without a preset the flag stays set, and onLoadFinished starts the session once
                // the reload finishes.
                if (sessionService != null && currentPreset != null) {
                    sessionPendingStart = false;
                    startNewSession();
                }
            } else if (AppState.getInstance().vibrateOn) {
                if (isActivityReady()) {
                    startNewSession();
                    workoutStarting = true;
                    AppState.getInstance().vibrateOn = true;

                    mainHandler.postDelayed(new SessionResumeRunnable(HomeFragment.this), DELAY_ONE_SECOND);

                    showPressPlayPrompt();
                    switchToWorkoutLayout(true);
                    sharingPopup.setVisibility(View.GONE);
                }
            } else {
                workoutSession = sessionService.session;
                workoutSession.addListener(HomeFragment.this);
                updateWorkoutDisplay();
            }

            // A stop requested before the connection runs only after the session setup above.
            if (pendingServiceStop) {
                pendingServiceStop = false;
                stopWorkoutService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the reference is dropped; serviceBound stays set, so onDestroyView still
            // unbinds.
            sessionService = null;
        }
    }

    public final class ShowDialogReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast that matches the registered filter shows the voice assistant error
            // dialog under the tag "dialog".
            ErrorDialogFragment fragment = new ErrorDialogFragment();
            fragment.show(getParentFragmentManager(), "dialog");
        }
    }

    /**
     * Reacts to heart rate monitor status broadcasts.
     */
    private final class HrmStatusReceiver extends BroadcastReceiver {

        /**
         * These actions are added to the filter in onResume.
         */
        static final String HRM_DISCONNECTED = "HRM_DISCONNECTED_ACTION";
        static final String HRM_CONNECTION_ERROR = "HRM_CONNECTION_ERROR_ACTION";
        private static final String HRM_BLUETOOTH_DISABLED = "HRM_BLUETOOTH_DISABLED_ACTION";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case HRM_BLUETOOTH_DISABLED:
                    int failedAttempts =
                        DataStore.getInstance().prefs.getInt(
                            "KEY_FAILED_HRM_CONNECTION_ATTEMPTS", 0);
                    // Enabling Bluetooth is requested only below 3 stored failures, while
                    // showHrmConnectionError still shows its dialog at exactly 3.
                    // ActivityResultHandler receives the result.
                    if (failedAttempts < 3) {
                        bluetoothEnableLauncher.launch(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                    }
                    break;
                case HRM_DISCONNECTED:
                    // A disconnect only refreshes the heart rate views, which hide once
                    // hrmRetryCount is 0.
                    updateHeartRateDisplay();
                    break;
                case HRM_CONNECTION_ERROR:
                    // The error dialog comes before the refresh of the heart rate views.
                    showHrmConnectionError();
                    updateHeartRateDisplay();
                    break;
            }
        }
    }
}
