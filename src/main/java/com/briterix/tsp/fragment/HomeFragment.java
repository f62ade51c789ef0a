/*
 * Runs the home screen of an interval workout timer. A CursorLoader loads the current preset. When
 * the preset arrives, the fragment binds to and starts SessionService. From then on,
 * SessionController and timer callbacks switch the screen between a home layout (preset name, last
 * workout, quote) and a workout layout (interval name, timer digits, sets and cycles, heart rate).
 * The player buttons call perform* methods that forward commands to the service, and local flags
 * plus the AppSession singleton coordinate the one-second delayed start, the end-of-workout
 * sequence and the return from settings. Call order matters: onCreateView wires the views and
 * starts the loader, onLoadFinished binds the service, and onServiceConnected picks which session
 * reinitialisation applies. The fragment also handles the Google Fit connection and the body
 * sensors permission, heart-rate-monitor broadcasts registered in onResume and unregistered in
 * onPause, and the keep-screen-on window flag.
 */
package com.briterix.tsp.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.briterix.tsp.R;
import com.briterix.tsp.activity.BaseActivity;
import com.briterix.tsp.activity.HomeActivity;
import com.briterix.tsp.activity.SettingsActivity;
import com.briterix.tsp.app.SessionService;
import com.briterix.tsp.dialog.AlertDialogFragment;
import com.briterix.tsp.dialog.GoogleFitDialogFragment;
import com.briterix.tsp.dialog.RateAppDialogFragment;
import com.briterix.tsp.googlefit.AbsGoogleFitHelper;
import com.briterix.tsp.googlefit.GooglePlayFitDialogHelper;
import com.briterix.tsp.googlefit.GooglePlayFitHelper;
import com.briterix.tsp.model.Interval;
import com.briterix.tsp.model.Preset;
import com.briterix.tsp.model.Session;
import com.briterix.tsp.model.SessionController;
import com.briterix.tsp.provider.PresetsContentProvider;
import com.briterix.tsp.ui.PlayerButtonsProcessor;
import com.briterix.tsp.ui.PlayerButtonsProcessorFactory;
import com.briterix.tsp.util.AdsHelper;
import com.briterix.tsp.util.AnalyticsTracker;
import com.briterix.tsp.util.AppData;
import com.briterix.tsp.util.AppSession;
import com.briterix.tsp.util.AppSettings;
import com.briterix.tsp.util.DaysAgoLabelFormatter;
import com.briterix.tsp.util.IntentExtra;
import com.briterix.tsp.util.OnBackPressListener;
import com.briterix.tsp.util.Quote;
import com.briterix.tsp.util.QuoteStorage;
import com.briterix.tsp.util.TspUtils;
import com.briterix.tsp.util.Utils;
import com.briterix.tsp.widget.SharingPopupView;
import com.briterix.widget.TrackingTextView;

import java.lang.ref.WeakReference;

public class HomeFragment extends BaseFragment
        implements SessionService.TimerListener, SessionController.SessionListener, LoaderManager.LoaderCallbacks<Cursor>,
        SharingPopupView.SharingListener, AbsGoogleFitHelper.GoogleFitConnectionListener,
        GoogleFitDialogFragment.ConnectListener {

    private static final String TAG = "HomeFragment";

    /**
     * Request code for the system dialog that asks to turn Bluetooth on; onActivityResult uses its
     * result to ask the service to reconnect the heart rate monitor.
     */
    private static final int REQUEST_CODE_ENABLE_BLUETOOTH = 18;
    
    /**
     * Gates log(); while this is false, log() writes nothing.
     */
    private static final boolean DEBUG_ENABLED = false;

    /**
     * Request code for the SettingsActivity launch; onActivityResult answers it by reloading the
     * preset and reinitialising the session.
     */
    private static final int REQUEST_CODE_SETTINGS = 15;
    private static final int REQUEST_CODE_GOOGLE_PLUS_INIT = 16;
    /**
     * Given to each GooglePlayFitHelper, which receives every activity result forwarded from
     * onActivityResult.
     */
    private static final int REQUEST_CODE_GOOGLE_FIT_AUTH = 17;

    /**
     * The two body-sensor request codes differ in what follows a grant. This one comes from the
     * Google Fit choice dialog and leads to connectToGoogleFit.
     */
    private static final int REQUEST_CODE_BODY_SENSORS = 56;
    /**
     * Used from onStart when Google Fit is already enabled; a grant here only creates the helper.
     */
    private static final int REQUEST_CODE_BODY_SENSORS_FIT_ON = 57;

    /**
     * Only loader this fragment creates; onCreateLoader and onLoadFinished switch on it.
     */
    private static final int CURRENT_PRESET_LOADER_ID = 0;

    /**
     * Bundle key for the preset written in onSaveInstanceState and read back in onCreate.
     */
    private static final String INSTANCE_STATE_PRESET = "INSTANCE_STATE_PRESET";

    /**
     * Permission name checked with checkSelfPermission, and requested only on API 23 (M) and
     * later.
     */
    private static final String BODY_SENSORS_PERMISSION = "android.permission.BODY_SENSORS";

    /**
     * Set by onLoadFinished or restored from saved state, and null before either.
     * performPlayOrResume and the tablet branch of resetWorkoutViews dereference it.
     */
    private Preset preset;
    /**
     * Starts as the controller held by AppSession, which can be null, and is replaced whenever the
     * bound service builds or hands back a controller.
     */
    private SessionController sessionController;

    /**
     * Assigned in onServiceConnected and cleared in onServiceDisconnected, so every call into the
     * service first checks for null.
     */
    private SessionService sessionService;

    /**
     * Set when onLoadFinished requests the bind; onDestroyView unbinds only while it is true and
     * clears it, so unbindService is called at most once per bind.
     */
    private boolean isServiceBound;

    private GooglePlayFitDialogHelper googleFitDialogHelper;

    private GooglePlayFitHelper googleFitHelper;

    private AppSettings appSettings;

    /**
     * Created and shown with a delay by openRateDialogIfNeeded; onStop dismisses it if it exists.
     */
    RateAppDialogFragment rateAppDialog;

    /**
     * Carries the one-second delayed session start and the reset transition; onDestroyView removes
     * every pending message.
     */
    private Handler uiHandler = new Handler();
    /**
     * Holds only the delayed reset request posted while settings open; onActivityResult for
     * settings clears it, so the reset is not sent if the user comes back within the delay.
     */
    private Handler settingsResetHandler = new Handler();

    /**
     * Host callback that performs the real back action; onBackPressed and the exit dialog call it
     * without a null check, so it must be set first.
     */
    private OnBackPressListener onBackPressedListener;

    /**
     * A single instance of each animator is shared. showHomeLayout and showWorkoutLayout retarget
     * them before every start, and calling end() right after start() jumps straight to the final
     * alpha for switches without animation.
     */
    private ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(null, "alpha", 1f, 0f);
    private ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(null, "alpha", 0f, 1f);

    private TextView alphabetDisplayTextView;
    private TextView setsLabelTextView;
    private TextView cyclesLabelTextView;
    private TextView totalTimeLabelTextView;
    private TrackingTextView currentSetDisplayTextView;
    private TrackingTextView totalSetsDisplayTextView;
    private TrackingTextView currentCycleDisplayTextView;
    private TrackingTextView totalCyclesDisplayTextView;
    private TrackingTextView totalTimeDigitsDisplayTextView;
    private TrackingTextView heartRateDisplayTextView;
    private TrackingTextView mainTimerDisplayTextView;
    private TextView homeMessageTextView;
    private ImageView heartRateDisplayImageView;
    private TextView homeLoadedPresetNameTextView;
    private TextView homeLoadedPresetNameTextViewFirstPart;
    private TextView homeLastWorkoutTimeTextViewFirstPart;
    private TextView homeLastWorkoutTimeTextViewDaysCount;
    private TextView homeLastWorkoutTimeTextViewLastPart;
    private TextView appNameTextView;
    private TextView homeQuoteMessageTextView;
    private TextView homeQuoteAuthorTextView;
    private View workoutInfoLayout;
    private View homeInfoLayout;
    private AnalyticsTracker analyticsTracker;
    private SharingPopupView sharingPopupView;
    /**
     * True from a play press until the matching onSessionStarted. While it is set, pause, reset
     * and jump clicks are ignored, and onSessionStarted skips the UI setup that
     * startSessionWithDelay already did.
     */
    private boolean startSessionEventWasInitiatedByThisFragment;
    /**
     * True between onStart and onStop; workout start and resume callbacks report the foreground
     * analytics event only while it is set.
     */
    private boolean isVisible;
    /**
     * True when onCreate had no saved state; onServiceConnected uses it to clear the
     * end-of-session flag on a fresh launch.
     */
    private boolean isNewLaunch;
    /**
     * Set when settings return and cleared by reinitSessionFromBoundService. While it is set,
     * onServiceConnected and onLoadFinished rebuild the controller from the reloaded preset, and
     * refreshViewsFromSessionController ignores a PAUSED state.
     */
    private boolean needToReinitSessionOnBackFromSettings;
    private PlayerButtonsProcessor playerButtonsProcessor;
    /**
     * Indicates whether HomeFragment is showing the tablet UI
     */
    private boolean isShowingTabletUi;
    /**
     * Taken as the inverse of the is_portrait boolean resource; only used with isShowingTabletUi
     * to pick a bolder typeface.
     */
    private boolean isLandscape;

    /**
     * Resource id resolved from the theme attribute, not a colour value; resetWorkoutViews passes
     * it through getColor.
     */
    private int defaultTextViewColor;
    /**
     * Set by the exit dialog's positive button so that the dismiss listener resets the session
     * instead of resuming it.
     */
    private boolean isPerformingExitFromApp;

    /**
     * Flag to indicate that there was user attempt (press) to control workout
     * from notification pane but it wasn't handled because user sessionService or session
     * controller were null. In this case processing of the click will be
     * delayed till reconnect to the service.
     */
    private boolean delayProcessingNotificationControlClick;

    /**
     * The player buttons are found in onCreateView and wired in initPlayerButtons; public getters
     * below expose them.
     */
    private View jumpForwardButton;

    private View jumpBackButton;

    private View pauseButton;

    private View playButton;

    private View resetButton;

    private View settingsButton;

    /**
     * Registered in onResume for ACTION_ERROR_INITIALIZING_VOICE_ASSIST and unregistered in
     * onPause; each broadcast shows a new VoiceAssistDialogFragment.
     */
    private BroadcastReceiver errorStartingVoiceAssistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DialogFragment dialogFragment = new VoiceAssistDialogFragment();
            dialogFragment.show(getFragmentManager(), "dialog");
        }
    };
    
    /**
     * Registered in onResume for three heart-rate-monitor actions and unregistered in onPause.
     */
    private BroadcastReceiver heartRateMonitorBroadcastReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
            case "HRM_BLUETOOTH_DISABLED_ACTION":
                // Only failure counts 0 to 2 open the enable-Bluetooth request. For example, at
                // count 3 the test 3 < 3 is false and nothing is shown.
                if (AppData.getInstance(getActivity()).getFailedHrmConnectionAttempts() < 3) {
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, REQUEST_CODE_ENABLE_BLUETOOTH);
                }
                break;

            case "HRM_CONNECTION_ERROR_ACTION":
                // The error dialog has its own limit on attempts; refreshing afterwards hides the
                // heart views when the service reports no positive rate.
                showHrmConnectionErrorDialogIfNeeded();
                refreshHeartRateViews();
                break;

            case "HRM_DISCONNECTED_ACTION":
                refreshHeartRateViews();
                break;
            }
        }
    }; 

    /**
     * Connection to the in-process SessionService. The bind is requested only after the preset has
     * loaded, so preset is set whenever onServiceConnected runs.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Drops only the service reference; sessionController is kept, so the UI can still
            // read the last session state.
            sessionService = null;

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is a LocalBinder, so the service lives in this process and its object can
            // be used directly.
            sessionService = ((SessionService.LocalBinder) service).getService();
            // Paired with removeTimerListener in onDestroyView.
            sessionService.addTimerListener(HomeFragment.this);
            // A controller-less service means a new service process; a return from settings needs
            // the new preset; a pending delayed start must be resumed; otherwise the existing
            // controller is reused.
            if (sessionService.getSessionController() == null) {
                // Handling situation when SessionService:SessionController has
                // not been initialized with proper preset yet (preset is
                // loaded asynchronously by Loader in HomeFragment). Need to
                // reinitialize SessionController from already existing service
                // with proper preset.
                if (isNewLaunch && AppSession.getInstance().isPerformingEndSessionBehavior()) {
                    /*
                     * Handle situation when the app was launched from
                     * notification in "slo" state. In this case there's a new
                     * SessionController wasn't initiated and the setting are
                     * already changed, so there's no point to perform SPW
                     * sequence.
                     */
                    AppSession.getInstance().setPerformingEndSessionBehavior(false);
                }
                // Builds a controller from the loaded preset and refreshes the timer display.
                reinitSessionFromBoundService();
            } else if (needToReinitSessionOnBackFromSettings) {
                // Handling situation when user may have changed preset or some
                // of preset values in settings and returned to Home fragment.
                // If so, Session must be reinitialized otherwise preset values
                // will not be changed.
                reinitSessionAfterSettings();
            } else if (AppSession.getInstance().isStartSessionWithDelayInProgress()) {
                // The delayed start touches views, so it is resumed only while the fragment is
                // attached.
                if (isSafeToUpdateUi()) {
                    /*
                     * Situation when app got killed by OS and it created new
                     * service, but timer delay timer was on earlier. Need to
                     * restart this timer.
                     * 
                     * Need to reinitialize session on service here, because the
                     * app was killed and because of that we have a new service
                     * which doesn't have session controller assigned with
                     * preset. Need to do it immediately because otherwise
                     * delay timer will not start running since it's based on
                     * session controller from the service.
                     */
                    reinitSessionFromBoundService();
                    // Sets the delay flag again and posts a new one-second start, so after a
                    // restart the countdown begins from the full delay.
                    startSessionWithDelay(); 
                }
            } else {
                // In other cases if app was previously active there is a set
                // SessionController. The new service just has it's reference.
                sessionController = sessionService.getSessionController();
                // The service's existing controller does not yet know this fragment, so the
                // listener is added before refreshing the UI from it.
                sessionController.addSessionListener(HomeFragment.this);
                refreshSessionUi();
            }
            // Handles a notification click that arrived before the service or controller was
            // available.
            processDelayedNotificationControlsClickIfNeeded();

        }
    };

    /**
     * Clears the keep-screen-on flag; does nothing once the fragment is detached or has no
     * activity.
     */
    private void allowScreenLocking() {
        if (isDetached() || getActivity() == null) {
            return;
        }

        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Saves the enabled setting, reports it to analytics and connects a fresh helper with no saved
     * state. Callers use it when the body sensors permission is granted or not needed.
     */
    private void connectToGoogleFit() {
        appSettings.setGoogleFitEnabled(true);
        AnalyticsTracker.getInstance(getActivity()).trackGoogleFitEnabled(appSettings.isGoogleFitEnabled());
        googleFitHelper = new GooglePlayFitHelper(getActivity(), REQUEST_CODE_GOOGLE_FIT_AUTH, null);
        googleFitHelper.setConnectionListener(HomeFragment.this);
        googleFitHelper.connect();
    }

    /**
     * Counterpart of allowScreenLocking; keeps the screen on while a workout is shown, with the
     * same detached guard.
     */
    private void forbidScreenLocking() {
        if (isDetached() || getActivity() == null) {
            return;
        }

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
    private void hideHeartRateViews() {
        heartRateDisplayTextView.setVisibility(View.INVISIBLE);
        heartRateDisplayImageView.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Mixes light and bold Roboto faces in the split labels, so the preset name and day count
     * stand out from the text around them.
     */
    private void initAdditionalInfoViews() {
        Typeface robotoLight = getFontStorage().getRobotoLight();
        Typeface robotoBold = getFontStorage().getRobotoBold();

        homeLoadedPresetNameTextViewFirstPart.setTypeface(robotoLight);
        homeLoadedPresetNameTextView.setTypeface(robotoBold);
        homeLastWorkoutTimeTextViewFirstPart.setTypeface(robotoLight);
        homeLastWorkoutTimeTextViewDaysCount.setTypeface(robotoBold);
        homeLastWorkoutTimeTextViewLastPart.setTypeface(robotoLight);
        homeQuoteAuthorTextView.setTypeface(robotoBold);
        homeQuoteMessageTextView.setTypeface(robotoLight, Typeface.ITALIC);
    }

    /**
     * Fills the preset name and the split last-workout label. A stored time of 0 means no workout
     * yet. Otherwise the day count chooses the wording: 3 gives " 3 " plus "Days Ago", 1 gives
     * "Yesterday" and 0 gives "Today".
     */
    private void initHomeViews() {
        if (preset != null) {
            homeLoadedPresetNameTextView.setText(preset.getName());
        }
        long time = AppData.getInstance(getActivity()).getLastPartiallyOrFullyCompletedWorkoutTime();
        if (time == 0) {
            // The trailing newline keeps the label the same height as the variants that show a
            // last part.
            homeLastWorkoutTimeTextViewDaysCount.setText(getString(R.string.home_no_workouts_yet) + "\n");
            homeLastWorkoutTimeTextViewLastPart.setVisibility(View.GONE);
        } else {
            int daysAgo = DaysAgoLabelFormatter.getDaysAgo(time);

            if (daysAgo > 1) {
                homeLastWorkoutTimeTextViewDaysCount.setText(" " + String.valueOf(daysAgo) + " ");
                homeLastWorkoutTimeTextViewLastPart.setText(getString(R.string.Days) + " " + getString(R.string.Ago)
                        + "\n");
                homeLastWorkoutTimeTextViewLastPart.setVisibility(View.VISIBLE);
            } else {
                int resId;
                if (daysAgo == 0) {
                    resId = R.string.Today;
                } else {
                    resId = R.string.Yesterday;
                }
                homeLastWorkoutTimeTextViewDaysCount.setText(getString(resId) + "\n");
                homeLastWorkoutTimeTextViewLastPart.setVisibility(View.GONE);
            }
        }

    }
    
    /**
     * Sets the timer fonts and a monospace timer, so the digits do not shift as they change, then
     * aligns the heart icon with the heart-rate digits once layout has happened.
     */
    private void initMainTimerViews() {
        mainTimerDisplayTextView.setTypeface(getFontStorage().getRobotoBold());
        heartRateDisplayTextView.setTypeface(getFontStorage().getRobotoBold());
        alphabetDisplayTextView.setTypeface(getFontStorage().getRobotoThin());
        homeMessageTextView.setTypeface(getFontStorage().getRobotoThin());

        mainTimerDisplayTextView.setMonospaceText(true);

        Runnable hrmRunnable = new Runnable() {
            
            @Override
            public void run() {
                // measure(0, 0) uses UNSPECIFIED specs, so the measured sizes used below exist
                // even if the views have not been laid out yet.
                heartRateDisplayImageView.measure(0, 0);
                heartRateDisplayTextView.measure(0, 0);
                
                if (getActivity() != null && isAdded()) {
                    isTablet();
                }
                
                // The bottom margin lifts the icon so that 90% of its height matches the digit
                // height. For example, a 40px image gives 36, a 48px digit height gives a 12px
                // bottom margin, and a taller icon gives a negative margin.
                int heartImageHeight = (int) (heartRateDisplayImageView.getMeasuredHeight() * 0.9f);
                int textViewHeight = heartRateDisplayTextView.getBaseNumberHeightWithBottomPadding();
                int bottomMargin = textViewHeight - heartImageHeight;

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) heartRateDisplayImageView.getLayoutParams();
                params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottomMargin);
            }
        };
    
        // Runs on the first global layout only, when the views are attached and their layout
        // params are available.
        Utils.runAfterOnGlobalLayoutOnce(heartRateDisplayImageView, hrmRunnable);
    }

    /**
     * Each player button only delegates to its perform* method, which holds all the guards.
     */
    private void initPlayerButtons() {
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                performPlayOrResume();
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                performPause();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                performReset();
            }
        });

        jumpBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                performJumpBack();
            }
        });

        jumpForwardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                performJumpForward();
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                performSettingsClick();
            }
        });
    }

    /**
     * Initialization of UI for the case when session started either by user or
     * programatically. Should have the same behavior regardless of what started
     * it.
     */
    private void initSessionUiForSessionStart() {
        // Clears digits and colours before the workout layout fades in and hides the sharing popup
        // so it does not cover the timer.
        reinitSessionUi();
        showWorkoutLayout(true);
        sharingPopupView.setVisibility(View.GONE);
    }

    /**
     * Fonts and listeners are set once per view creation; initWorkoutInfoViews also leaves the
     * workout layout hidden.
     */
    private void initViews() {
        Typeface robotoLight = getFontStorage().getRobotoLight();
        appNameTextView.setTypeface(robotoLight);

        initMainTimerViews();
        initWorkoutInfoViews();
        initAdditionalInfoViews();
        initPlayerButtons();
    }

    /**
     * Freezes the screen at the end of a workout. It expects sessionController to be set. Total
     * time keeps its final value in the current display mode, the per-interval views are cleared
     * without touching totals, and the victory text replaces the hidden timer, which
     * processEndSessionBehavior then blinks.
     */
    private void initViewsForEndSessionBehavior() {
        refreshSetsAndCyclesLabels(sessionController);

        // Stays 0 for any display mode other than count down or count up.
        int time = 0;
        switch (appSettings.getTimerDisplayMode()) {
        case COUNT_DOWN:
            time = sessionController.getTimeLeft();
            break;
        case COUNT_UP:
            time = sessionController.getCurrentTime();
            break;
        default:
            break;
        }
        totalTimeDigitsDisplayTextView.setText(Utils.formatTimeForFourDigits(getActivity(), time));
        resetWorkoutViews(false);
        alphabetDisplayTextView.setText(R.string.victory);
        mainTimerDisplayTextView.setVisibility(View.INVISIBLE);
    }

    private void initWorkoutInfoViews() {
        Typeface robotoThin = getFontStorage().getRobotoThin();
        Typeface robotoMedium = getFontStorage().getRobotoMedium();

        // Tablet landscape uses bold instead of medium for the digits.
        if (isShowingTabletUi && isLandscape) {
            robotoMedium = getFontStorage().getRobotoBold();
        }

        setsLabelTextView.setTypeface(robotoThin);
        currentSetDisplayTextView.setTypeface(robotoMedium);
        totalSetsDisplayTextView.setTypeface(robotoMedium);
        cyclesLabelTextView.setTypeface(robotoThin);
        currentCycleDisplayTextView.setTypeface(robotoMedium);
        totalCyclesDisplayTextView.setTypeface(robotoMedium);
        totalTimeDigitsDisplayTextView.setTypeface(robotoMedium);
        totalTimeLabelTextView.setTypeface(robotoThin);

        currentSetDisplayTextView.setInnerVerticalPadding(0);
        totalSetsDisplayTextView.setInnerVerticalPadding(0);

        // The total digits are shifted left by 12% of the small digit text size; for example, a
        // 50px size gives a 6px left margin on both totals.
        int shift = (int) (getResources().getDimensionPixelSize(R.dimen.small_digits_display_text_view_text_size) * .12f);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) totalSetsDisplayTextView.getLayoutParams();
        params.setMargins(shift, params.topMargin, params.rightMargin, params.bottomMargin);

        currentCycleDisplayTextView.setInnerVerticalPadding(0);
        totalCyclesDisplayTextView.setInnerVerticalPadding(0);

        params = (ViewGroup.MarginLayoutParams) totalCyclesDisplayTextView.getLayoutParams();
        params.setMargins(shift, params.topMargin, params.rightMargin, params.bottomMargin);

        // Some characters (colons and numbers) have transparent paddings which
        // we want to have just minimum, otherwise text is misaligned
        totalTimeDigitsDisplayTextView.setInnerVerticalPadding(0);
        totalTimeDigitsDisplayTextView.setCharacterSpacing(getActivity().getResources().getDimension(
                R.dimen.total_time_textview_character_spacing));

        // The workout block starts hidden; showWorkoutLayout makes it visible before fading it in.
        workoutInfoLayout.setVisibility(View.GONE);
    }
    
    /**
     * Session callbacks and delayed runnables can arrive when the fragment has no activity; every
     * UI update path checks this first.
     */
    private boolean isSafeToUpdateUi() {
        return isAdded() && !isDetached() && getActivity() != null;
    }

    private void log(String message) {
        if (DEBUG_ENABLED) {
            Log.d(getClass().getSimpleName(), message);
        }
    }

    /**
     * Removes the foreground notification only when the session is paused or completed, then
     * clears the pending-click flag. It expects sessionController to be set.
     */
    private void onNotificationControlsClick() {
        boolean shouldStopServiceForeground = sessionController.isSessionPaused()
                || sessionController.isSessionCompleted();
        if (sessionService != null && shouldStopServiceForeground) {
            sessionService.stopForegroundAndRemoveNotification();
        }
        delayProcessingNotificationControlClick = false;
    }

    /**
     * Shows the rate prompt once the prompt flag is on and there have been at least five launches,
     * then resets the launch count. The dialog opens one second later, and only if the activity
     * still exists and is not finishing.
     */
    private void openRateDialogIfNeeded() {
        if (AppData.getInstance(getActivity()).isShowRatePrompt()
                && AppData.getInstance(getActivity()).getLaunchCount() >= 5) {
            // The cast requires the host activity to be a HomeActivity; any other host throws
            // ClassCastException here.
            final WeakReference<Activity> activityWeakReference = new WeakReference<Activity>((HomeActivity)getActivity());
            AppData.getInstance(getActivity()).resetLaunchCount();
            rateAppDialog = new RateAppDialogFragment(activityWeakReference.get());
            rateAppDialog.setCancelable(false);
            // open the dialog after 1 second, just so it's less jarring
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // make sure the activity is still active
                    if (activityWeakReference.get() != null && !((HomeActivity)activityWeakReference.get()).isFinishing())
                        rateAppDialog.show();
                }
            }, 1000);
        }
    }

    /**
     * Ignored during the end-of-session sequence, after the workout is completed, and during the
     * start delay while the fragment's own start is pending. It expects sessionController to be
     * set.
     */
    private void performJumpBack() {
        log("performJumpBack");
        if (AppSession.getInstance().isPerformingEndSessionBehavior() || sessionController.isWorkoutCompleted()) {
            return;

        }
        if (!startSessionEventWasInitiatedByThisFragment) {
            if (sessionService != null) {
                sessionService.jumpBack();
            }
        } else {
            // do nothing to ignore click
        }
    }

    /**
     * Same guards as performJumpBack; the jump itself is done by the service.
     */
    private void performJumpForward() {
        log("performJumpForward");
        if (AppSession.getInstance().isPerformingEndSessionBehavior() || sessionController.isWorkoutCompleted()) {
            return;
        }
        if (!startSessionEventWasInitiatedByThisFragment) {
            if (sessionService != null) {
                sessionService.jumpForward();
            }
        } else {
            // do nothing to ignore click
        }
    }

    /**
     * Same guards as the jump actions. The onSessionPaused callback, not this method, switches the
     * layout.
     */
    private void performPause() {
        log("performPause");
        if (AppSession.getInstance().isPerformingEndSessionBehavior() || sessionController.isWorkoutCompleted()) {
            return;
        }

        if (!startSessionEventWasInitiatedByThisFragment) {
            if (sessionService != null) {
                sessionService.pauseSession();
            }
        } else {
            // do nothing to ignore click
        }
    }

    /**
     * The checks run in this order: end-of-session sequence, missing controller, detached
     * fragment, a preset with only zero intervals, then zero sets or cycles. Only then is the
     * session resumed or started.
     */
    private void performPlayOrResume() {
        if (AppSession.getInstance().isPerformingEndSessionBehavior()) {
            return;
        }
        if (sessionController == null) {
            // sessionController might not be assigned yet
            return;
        }
        if (!isSafeToUpdateUi()) {
            return;
        }

        // preset is not null-checked; a controller can exist before the loader delivers a preset,
        // since onCreate reads one from AppSession.
        if (!preset.hasNonZeroIntervals()) {
            Utils.showToast(getActivity(), R.string.toast_error_zero_intervals);
            return;
        }

        if (preset.getNumberOfSets() == 0 || preset.getNumberOfCycles() == 0) {
            Utils.showToast(getActivity(), R.string.toast_error_zero_sets_or_cycles);
            return;
        }

        // A paused session is resumed at once; any other state, including completed, goes through
        // the one-second delayed start.
        if (sessionController.isSessionPaused()) {
            if (sessionService != null) {
                sessionService.resumeSession();
            }
        } else {
            startSessionWithDelay();
        }

    }

    /**
     * Reset applies only to an ongoing session whose workout is not completed, and the service
     * performs it.
     */
    private void performReset() {
        log("performReset");
        if (AppSession.getInstance().isPerformingEndSessionBehavior()) {
            return;
        }
        if (sessionController == null || !(sessionController.isSessionOngoing())
                || sessionController.isWorkoutCompleted()) {
            return;
        }

        if (!startSessionEventWasInitiatedByThisFragment) {
            if (sessionService != null) {
                sessionService.resetSession();
            }
        } else {
            // do nothing to ignore click
        }
    }

    /**
     * The button is disabled until the opening animation ends, so repeated taps cannot open
     * settings twice. When the animation finishes, a reset of any unfinished session is scheduled
     * one second later, settings open with the current preset, and an interstitial ad is prepared
     * for the return.
     */
    private void performSettingsClick() {
        settingsButton.setEnabled(false);
        playerButtonsProcessor.animateOnSettingsOpened(new Runnable() {

            @Override
            public void run() {
                settingsButton.setEnabled(true);
                if (sessionController != null && !sessionController.isSessionCompleted()) {
                    // The delay lets settings appear before the reset; onActivityResult cancels
                    // this post if the user returns sooner.
                    settingsResetHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Intent intent = new Intent(getActivity(), SessionService.class);
                            intent.setAction("ACTION_DISMISS_NOTIFICATION_AND_RESET_SESSION");
                            getActivity().startService(intent);
                        }
                    }, 1000);
                }
                Intent i = new Intent(getActivity(), SettingsActivity.class);
                i.putExtra(IntentExtra.PRESET, preset);
                // The result carries REQUEST_CODE_SETTINGS, which onActivityResult below matches.
                getActivity().startActivityForResult(i, REQUEST_CODE_SETTINGS);
                adsHelper.prepareInterstitialAd();
            }
        });
    }

    /**
     * The flag is cleared before handling, so a click is replayed at most once per connection.
     */
    private void processDelayedNotificationControlsClickIfNeeded() {
        if (delayProcessingNotificationControlClick) {
            delayProcessingNotificationControlClick = false;
            onNotificationControlsClick();
        }
    }

    /**
     * Runs the end-of-workout sequence, using the current interval's elapsed time as a step
     * counter. Step 0 freezes the views. Steps 1 to 4 blink the timer. Step 5 slides in the
     * sharing popup or blanks the interval name. Step 6 returns to the home layout. Steps 5 and 6
     * also allow the screen to lock, and any other value changes nothing.
     */
    private void processEndSessionBehavior() {
        Interval currentInterval = sessionController.getCurrentInterval();
        int indicator = currentInterval.getElapsedTime();
        switch (indicator) {
        // Right after the workout is over.
        case 0:
            initViewsForEndSessionBehavior();
            break;
        case 1:
            mainTimerDisplayTextView.setVisibility(View.VISIBLE);
            break;
        case 2:
            mainTimerDisplayTextView.setVisibility(View.INVISIBLE);
            break;
        case 3:
            mainTimerDisplayTextView.setVisibility(View.VISIBLE);
            break;
        case 4:
            mainTimerDisplayTextView.setVisibility(View.INVISIBLE);
            break;
        case 5:
        case 6:
            reinitSessionUi();
            // With sharing on, the popup appears at step 5 and the home layout follows at step 6;
            // without it, only the timer is shown at step 5.
            if (appSettings.isShareAfterWorkoutEnabled()) {
                if (indicator == 5) {
                    slideInSharingPopup();
                } else if (indicator == 6) {
                    showHomeLayout(true);
                }
            } else {
                if (indicator == 5) {
                    mainTimerDisplayTextView.setVisibility(View.VISIBLE);
                    alphabetDisplayTextView.setText("");
                } else if (indicator == 6) {
                    showHomeLayout(true);
                }
            }

            allowScreenLocking();
        }
    }
    
    /**
     * Shows the icon and value only when the service reports a positive rate. A rate above 999
     * shows an error string instead of digits, and Utils.pad formats the number.
     */
    private void refreshHeartRateViews() {
        if (sessionService != null && sessionService.getHeartRateBpm() > 0) {
            heartRateDisplayTextView.setVisibility(View.VISIBLE);
            if (sessionService.getHeartRateBpm() > 999) {
                heartRateDisplayTextView.setText(getString(R.string.home_error_hrm_value));
            } else {
                heartRateDisplayTextView.setText(Utils.pad(sessionService.getHeartRateBpm()));
            }
            // The digit text can change width, so layout is requested again to place the icon
            // beside it.
            heartRateDisplayTextView.requestLayout();
            heartRateDisplayImageView.setVisibility(View.VISIBLE); 
        } else {
            hideHeartRateViews();
        }
    }

    /**
     * Updates UI for situations when workout is onging. Can be used when
     * session is started or resumed
     */
    private void refreshSessionUi() {
        // Returns early when detached, once the workout is completed (processEndSessionBehavior
        // handles that), or when there is no current interval.
        if (!isSafeToUpdateUi()) {
            return;
        }
        if (sessionController.isWorkoutCompleted()) {
            return;
        }
        Interval currentInterval = sessionController.getCurrentInterval();
        if (currentInterval == null) {
            return;
        }
        
        refreshHeartRateViews();
        refreshSetsAndCyclesLabels(sessionController);

        alphabetDisplayTextView.setText(currentInterval.getDisplayName());
        
        // The interval colour depends on the theme and the interval, and is shared by the interval
        // name and the main timer.
        int resId = TspUtils.getThemeDependentIntervalColorRef(getActivity(), currentInterval);
        int color = getResources().getColor(resId);
        alphabetDisplayTextView.setTextColor(color);
        mainTimerDisplayTextView.setTextColor(color);

        int totalTime = 0;
        int intervalTime = 0;

        // Count down shows the time left. Count up adds 1, so at current time 0 the display shows
        // "00:01" instead of "00:00".
        switch (appSettings.getTimerDisplayMode()) {
        case COUNT_DOWN:
            totalTime = sessionController.getTimeLeft();
            intervalTime = sessionController.getCurrentInterval().getTimeLeft();
            break;
        case COUNT_UP:
            // Add 1, otherwise first second displays "00:00"
            totalTime = sessionController.getCurrentTime() + 1;
            intervalTime = sessionController.getCurrentInterval().getElapsedTime() + 1;
            break;
        default:
            break;
        }
        totalTimeDigitsDisplayTextView.setText(Utils.formatTimeForFourDigits(getActivity(), totalTime));
        mainTimerDisplayTextView.setText(Utils.formatTimeForFourDigits(getActivity(), intervalTime));
    }

    /**
     * The parameter shadows the field; callers pass the controller whose set and cycle numbers
     * should be shown.
     */
    private void refreshSetsAndCyclesLabels(SessionController sessionController) {

        currentSetDisplayTextView.setText(Utils.pad(sessionController.getCurrentSet()));
        currentCycleDisplayTextView.setText(Utils.pad(sessionController.getCurrentCycle()));
    }

    /**
     * Updates UI fragments in Home screen for difference between "workout is
     * in progress" and "workout is not started yet" states (workout either
     * running or was not started yet) depending on current session
     * controller's state.
     */
    private void refreshViewsFromSessionController() {

        // No controller yet means nothing is running, so the home layout is shown without
        // animation.
        if (sessionController == null) {
            showHomeLayout(false);
            return;
        }
        Session.SessionState state = sessionController.getSessionState();
        switch (state) {
        case STARTED:
            Runnable showWorkoutViewsRunnable = new Runnable() {

                @Override
                public void run() {
                    showWorkoutLayout(false);
                }
            };

            // A height of 0 means the views are not measured yet, so showing is deferred to the
            // next layout pass.
            if (resetButton.getHeight() == 0) {
                /*
                 * Happens immediately after the app rotated to landscape while
                 * the timer is running, but the height of views is not
                 * measured yet at this point. So need to give a bit more time
                 * for UI to initialize before showing the workout layout.
                 */
                Utils.runAfterOnGlobalLayoutOnce(resetButton, showWorkoutViewsRunnable);
            } else {
                showWorkoutViewsRunnable.run();
            }
            forbidScreenLocking();
            sharingPopupView.setVisibility(View.GONE);
            break;

        case COMPLETED:

            // While the end-of-session sequence is still running, its frozen workout screen is
            // restored; otherwise the home layout returns.
            if (AppSession.getInstance().isPerformingEndSessionBehavior()) {
                showWorkoutLayout(false);
                initViewsForEndSessionBehavior();
            } else {
                showHomeLayout(false);
                if (appSettings.isShareAfterWorkoutEnabled()) {
                    // The popup is made visible again only if it was visible at the last pause and
                    // the user had not closed it; in every other case its closed-by-user flag is
                    // cleared.
                    if (!(AppSession.getInstance().isSharingPopupVisible() && !sharingPopupView
                            .isClosedAfterUserChoice())) {
                        sharingPopupView.setClosedAfterUserChoice(false);
                    } else {
                        sharingPopupView.setVisibility(View.VISIBLE);
                    }
                }
            }
            break;
        case PAUSED:
            // While returning from settings the controller will be rebuilt, so a PAUSED state seen
            // here is not shown.
            if (needToReinitSessionOnBackFromSettings) {
                // skip paused state that might appear from jarring animation
                // in SettingsActivity.
                break;
            }
            showHomeLayout(false);
            if (state == Session.SessionState.PAUSED) {
                homeMessageTextView.setText(R.string.home_paused_press_play);
            }
            sharingPopupView.setVisibility(View.GONE);
            break;

        default:
            break;
        }

    }

    /**
     * Does nothing until both the service and the preset are available; whichever of
     * onServiceConnected or onLoadFinished comes second performs the reinitialisation.
     */
    private void reinitSessionAfterSettings() {
        if (sessionService == null || preset == null) {
            return;
        }
        needToReinitSessionOnBackFromSettings = false;
        reinitSessionFromBoundService();
    }

    /**
     * Requires a bound service. It replaces the controller with one built from the current preset,
     * clears the settings flag and registers this fragment as a listener.
     */
    private void reinitSessionFromBoundService() {
        sessionController = sessionService.initSessionController(preset);
        needToReinitSessionOnBackFromSettings = false;
        sessionController.addSessionListener(HomeFragment.this);
        refreshSessionUi();
    }

    /**
     * Restores the idle screen: the prompt message, the home info and the zeroed workout digits.
     */
    private void reinitSessionUi() {
        resetInfoLabel();
        initHomeViews();
        resetWorkoutViews(true);
    }

    private void resetInfoLabel() {
        homeMessageTextView.setText(R.string.home_press_play_to_start);

    }

    /**
     * Clears the interval name, timer, heart views and colours. When resetTotals is true, totals
     * also return to zero, and the tablet layout shows the preset's set and cycle totals, which
     * needs preset to be set.
     */
    private void resetWorkoutViews(boolean resetTotals) {
        heartRateDisplayImageView.setVisibility(View.GONE);
        heartRateDisplayTextView.setVisibility(View.GONE);
        alphabetDisplayTextView.setText("");
        mainTimerDisplayTextView.setText("00:00");
        if (resetTotals) {
            totalTimeDigitsDisplayTextView.setText("00:00");
            if (isShowingTabletUi) {
                currentSetDisplayTextView.setText("00");
                totalSetsDisplayTextView.setText(String.valueOf(Utils.pad(preset.getNumberOfSets())));
                currentCycleDisplayTextView.setText("00");
                totalCyclesDisplayTextView.setText(String.valueOf(Utils.pad(preset.getNumberOfCycles())));
            } else {
                currentCycleDisplayTextView.setText("00");
                currentSetDisplayTextView.setText("00");
            }
        }
        alphabetDisplayTextView.setTextColor(getResources().getColor(defaultTextViewColor));
        mainTimerDisplayTextView.setTextColor(getResources().getColor(defaultTextViewColor));
    }

    /**
     * Asks before leaving during an active session. Dismiss also runs after the positive button,
     * so exiting resets the session, while cancelling resumes it only if this dialog had paused
     * it.
     */
    private void showExitDialog(final boolean pausedByDialog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_exit_title);
        builder.setMessage(R.string.dialog_exit_message);

        builder.setPositiveButton(R.string.dialog_exit_postive_button, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBackPressedListener.onBackPressedCallback();
                isPerformingExitFromApp = true;
            }
        });
        builder.setNegativeButton(R.string.dialog_exit_negative_button, null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isPerformingExitFromApp) {
                    isPerformingExitFromApp = false;
                    performReset();
                } else {
                    if (pausedByDialog) {
                        performPlayOrResume();
                    }
                }
            }
        });
        builder.show();
    }

    private void showHomeLayout(boolean animated) {
        showHomeLayout(animated, animated);
    }

    /**
     * animated controls the info fades and buttonsShouldUseAnimation controls the buttons
     * separately; onSessionReset passes false for the buttons because it has already animated
     * them.
     */
    private void showHomeLayout(boolean animated, boolean buttonsShouldUseAnimation) {
        if (!isSafeToUpdateUi()) {
            return;
        }
        playerButtonsProcessor.showHomeButtonsAnimated(buttonsShouldUseAnimation);

        /*
         * Handling situation when workout ended and right after that Theme
         * setting was changed. Need to set proper state for workoutInfoLayout
         * and homeInfoLayout
         */
        BaseActivity activity = (BaseActivity) getActivity();
        // After a theme change, the alphas are set directly instead of faded, and the change is
        // reported as handled.
        if (activity.shouldProcessThemeChange()) {
            homeInfoLayout.setAlpha(1f);
            workoutInfoLayout.setAlpha(0);
            activity.reportThemeChangeProcessed();
        } else {

            fadeInAnimator.setTarget(homeInfoLayout);
            fadeInAnimator.start();
            // Starting and then ending the animator at once applies the final alpha with no
            // visible fade.
            if (!animated) {
                fadeInAnimator.end();
            }

            fadeOutAnimator.setTarget(workoutInfoLayout);
            fadeOutAnimator.start();
            if (!animated) {
                fadeOutAnimator.end();
            }
        }

        // A new random quote is picked each time the home layout is shown.
        Quote quote = QuoteStorage.getInstance().randomQuote();
        homeQuoteMessageTextView.setText(quote.getMessage());
        homeQuoteAuthorTextView.setText(quote.getAuthor());
    }
    
    /**
     * The message names the configured heart rate monitor; the random tag allows more than one
     * dialog to be shown.
     */
    private void showHrmBluetoothOffErrorDialog() {
        String message = String.format(getString(R.string.dialog_error_connection_bluetooth_off_message_format),
                AppSettings.getInstance(getActivity()).getHeartRateMonitorName());
        new AlertDialogFragment.Builder().setMessage(message)
                .setNeutralButton(R.string.OK)
                .create()
                .show(getFragmentManager(), randomFragmentTag());
    }
    
    private void showHrmConnectionErrorDialog() {
        String message = String.format(getString(R.string.dialog_error_connection_bluetooth_error_message_format),
                AppSettings.getInstance(getActivity()).getHeartRateMonitorName());
        new AlertDialogFragment.Builder().setMessage(message)
                .setNeutralButton(R.string.OK)
                .create()
                .show(getFragmentManager(), randomFragmentTag());
    }

    /**
     * Makes the workout block visible before fading it in, and fades the home block out with the
     * same animate-or-end rule as showHomeLayout.
     */
    private void showWorkoutLayout(boolean animated) {

        workoutInfoLayout.setVisibility(View.VISIBLE);
        mainTimerDisplayTextView.setVisibility(View.VISIBLE);

        playerButtonsProcessor.showWorkoutButtonsAnimated(animated);

        fadeInAnimator.setTarget(workoutInfoLayout);
        fadeInAnimator.start();
        if (!animated) {
            fadeInAnimator.end();
        }

        fadeOutAnimator.setTarget(homeInfoLayout);
        fadeOutAnimator.start();
        if (!animated) {
            fadeOutAnimator.end();
        }
        forbidScreenLocking();
    }

    /**
     * Keeps the timer visible with the interval name cleared while the popup slides over the
     * screen.
     */
    private void slideInSharingPopup() {
        sharingPopupView.slideIn();
        mainTimerDisplayTextView.setVisibility(View.VISIBLE);
        alphabetDisplayTextView.setText("");

    }

    /**
     * Marks the start as this fragment's own and records the delay in AppSession. The service is
     * asked to start one second later, and the workout UI is set up at once. If the fragment is
     * detached when the runnable runs, the AppSession flag stays set, and onServiceConnected uses
     * it to restart the delay.
     */
    private void startSessionWithDelay() {
        // By setting this flag UI related to starting session is initialized
        // upon user's choice
        startSessionEventWasInitiatedByThisFragment = true;
        AppSession.getInstance().setStartSessionWithDelayInProgress(true);
        uiHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isDetached() || getActivity() == null) {
                    return;
                }
                AppSession.getInstance().setStartSessionWithDelayInProgress(false);
                if (sessionService != null) {
                    sessionService.startSession();
                }
            }
        }, 1000);

        initSessionUiForSessionStart();
    }

    public View getJumpBackButton() {
        return jumpBackButton;
    }

    public View getJumpForwardButton() {
        return jumpForwardButton;
    }

    public View getPauseButton() {
        return pauseButton;
    }

    public View getPlayButton() {
        return playButton;
    }

    public View getResetButton() {
        return resetButton;
    }

    public View getSettingsButton() {
        return settingsButton;
    }

    @Override
    public String getViewTrackingLabel() {
        return "Main screen";
    }

    /**
     * Results are forwarded to the Google Fit helper first so it can handle its auth code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (googleFitHelper != null) {
            googleFitHelper.onActivityResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
        case REQUEST_CODE_SETTINGS:
            // Returning from settings marks the session for rebuilding and cancels the pending
            // reset, shows the idle screen without animation and restarts the loader.
            // onLoadFinished then rebuilds the controller from the reloaded preset once the
            // service is bound.
            needToReinitSessionOnBackFromSettings = true;
            settingsResetHandler.removeCallbacksAndMessages(null);
            showHomeLayout(false);
            reinitSessionUi();
            getLoaderManager().restartLoader(CURRENT_PRESET_LOADER_ID, null, HomeFragment.this);
            // The interstitial is shown only when settings finished with RESULT_OK.
            if (resultCode == Activity.RESULT_OK) {
                adsHelper.displayInterstitialAd();
            }
            break;
        case REQUEST_CODE_ENABLE_BLUETOOTH:
            // A false result from the reconnect attempt shows the Bluetooth-off dialog; without a
            // service nothing is shown.
            if (sessionService != null && !sessionService.reconnectHeartRateMonitorAfterBleEnabled()) {
                showHrmBluetoothOffErrorDialog();
            }
            break;
        }
    }

    /**
     * Leaves at once when nothing is started or paused. Otherwise a running session is paused
     * first and the exit dialog is told whether it did so.
     */
    public void onBackPressed() {
        if (sessionController == null) {
            onBackPressedListener.onBackPressedCallback();
        } else if (!(sessionController.isSessionStarted() || sessionController.isSessionPaused())) {
            onBackPressedListener.onBackPressedCallback();
        } else {
            boolean pausedByDialog = false;
            if (!sessionController.isSessionPaused()) {
                performPause();
                pausedByDialog = true;
            }
            showExitDialog(pausedByDialog);
        }
    }

    @SuppressLint({ "NewApi", "InlinedApi" })
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null bundle marks a fresh launch; onServiceConnected relies on this.
        isNewLaunch = savedInstanceState == null;
        appSettings = AppSettings.getInstance(getActivity());

        // May be null on first launch; onServiceConnected later supplies the service's controller.
        sessionController = AppSession.getInstance().getSessionController();

        analyticsTracker = AnalyticsTracker.getInstance(getActivity());

        googleFitDialogHelper = new GooglePlayFitDialogHelper(getActivity());
        googleFitDialogHelper.setListener(HomeFragment.this);
        // If Google Fit is off, the connect dialog is offered unless it was shown before. If it is
        // on, a helper is created only when the permission is available, and before M it counts as
        // granted. onStart connects the helper.
        if (!appSettings.isGoogleFitEnabled()) {
            googleFitDialogHelper.showConnectDialogIfNotShownPreviously();
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || ContextCompat.checkSelfPermission(getActivity(), BODY_SENSORS_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
                googleFitHelper = new GooglePlayFitHelper(getActivity(), REQUEST_CODE_GOOGLE_FIT_AUTH,
                        savedInstanceState);
            }
        }
        openRateDialogIfNeeded();

        if (savedInstanceState != null) {
            // Restores the preset so the home views can show it before the loader delivers again.
            preset = savedInstanceState.getParcelable(INSTANCE_STATE_PRESET);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
        case CURRENT_PRESET_LOADER_ID:
            // Queries the current user's preset with every preset column; any other id yields no
            // loader.
            return new CursorLoader(getActivity(), PresetsContentProvider.CONTENT_URI_CURRENT_USER_PRESET,
                    Preset.ALL_COLUMNS, null, null, null);

        default:
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Tablet and orientation come from boolean resources and are fixed for this view's
        // lifetime.
        isShowingTabletUi = getResources().getBoolean(R.bool.is_tablet);
        isLandscape = !getResources().getBoolean(R.bool.is_portrait);

        homeInfoLayout = view.findViewById(R.id.home_info_layout);
        workoutInfoLayout = view.findViewById(R.id.workout_info_layout);
        appNameTextView = (TextView) view.findViewById(R.id.app_name_textview);
        homeMessageTextView = (TextView) view.findViewById(R.id.info_display_text_view);
        homeLoadedPresetNameTextViewFirstPart = (TextView) view
                .findViewById(R.id.home_info_layout_loaded_preset_name_first_part);
        homeLoadedPresetNameTextView = (TextView) view.findViewById(R.id.home_info_layout_loaded_preset_name_second_part);
        homeLastWorkoutTimeTextViewFirstPart = (TextView) view
                .findViewById(R.id.home_info_layout_last_workout_text_view_first_part);
        homeLastWorkoutTimeTextViewDaysCount = (TextView) view
                .findViewById(R.id.home_info_layout_last_workout_text_view_second_part);
        homeLastWorkoutTimeTextViewLastPart = (TextView) view
                .findViewById(R.id.home_info_layout_last_workout_text_view_third_part);
        homeQuoteMessageTextView = (TextView) view.findViewById(R.id.home_info_layout_quote_message_textview);
        homeQuoteAuthorTextView = (TextView) view.findViewById(R.id.home_info_layout_quote_author_textview);

        alphabetDisplayTextView = (TextView) view.findViewById(R.id.alphabet_display_text_view);
        heartRateDisplayTextView = (TrackingTextView) view.findViewById(R.id.heart_rate_display_text_view);
        heartRateDisplayTextView.setVisibility(View.INVISIBLE);
        heartRateDisplayImageView = (ImageView) view.findViewById(R.id.heart_rate_image_view);
        heartRateDisplayImageView.setVisibility(View.INVISIBLE);
        setsLabelTextView = (TextView) view.findViewById(R.id.sets_label_text_view);
        cyclesLabelTextView = (TextView) view.findViewById(R.id.cycles_label_text_view);
        totalTimeLabelTextView = (TextView) view.findViewById(R.id.total_time_label_text_view);
        mainTimerDisplayTextView = (TrackingTextView) view.findViewById(R.id.main_timer_display_text_view);
        mainTimerDisplayTextView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mainTimerDisplayTextView.setInnerVerticalPadding(0);

        currentSetDisplayTextView = (TrackingTextView) view.findViewById(R.id.current_set_digits_display_text_view);
        totalSetsDisplayTextView = (TrackingTextView) view.findViewById(R.id.total_sets_digits_display_text_view);
        currentCycleDisplayTextView = (TrackingTextView) view.findViewById(R.id.current_cycle_digits_display_text_view);
        totalCyclesDisplayTextView = (TrackingTextView) view.findViewById(R.id.total_cycles_digits_display_text_view);
        totalTimeDigitsDisplayTextView = (TrackingTextView) view.findViewById(R.id.total_time_digits_display_text_view);
        playButton = view.findViewById(R.id.play_button);
        pauseButton = view.findViewById(R.id.pause_button);
        jumpBackButton = view.findViewById(R.id.jump_back_button);
        jumpForwardButton = view.findViewById(R.id.jump_forward_button);
        resetButton = view.findViewById(R.id.reset_button);
        settingsButton = view.findViewById(R.id.settings_button);
        sharingPopupView = (SharingPopupView) view.findViewById(R.id.sharing_popup_view);
        sharingPopupView.setSharingListener(this);
        AdView adView = (AdView)view.findViewById(R.id.ad_view);
        adsHelper = new AdsHelper(getActivity(), adView);
        adsHelper.initAds();
        // Tapping an ad pauses a running workout.
        adsHelper.setListener(new AdsHelper.AdsHelperListener() {
            @Override
            public void onAdClicked() {
              if (sessionController != null && sessionController.isSessionStarted()) {
                performPause();
              }
            }
        });
        
        defaultTextViewColor = Utils.getResFromAttr(getActivity(), R.attr.mainTextViewColor);

        // The button animator is chosen from tablet and portrait flags and gets this fragment to
        // reach its buttons.
        playerButtonsProcessor = PlayerButtonsProcessorFactory.getPlayersButtonAnimator(this, isShowingTabletUi,
                getResources().getBoolean(R.bool.is_portrait));

        initViews();

        // On recreation, initLoader reuses the existing loader, so onLoadFinished can deliver the
        // cached preset again.
        getLoaderManager().initLoader(CURRENT_PRESET_LOADER_ID, null, this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cleanup runs before super. Pending runnables are removed so none touch views after
        // destruction, and both listeners are removed before the service is unbound.
        playerButtonsProcessor.destroy();
        uiHandler.removeCallbacksAndMessages(null);
        settingsResetHandler.removeCallbacksAndMessages(null);
        if (sessionController != null) {
            sessionController.removeSessionListener(HomeFragment.this);
        }
        // The service is unbound whenever a bind was requested, even if sessionService is null
        // before onServiceConnected or after onServiceDisconnected.
        if (sessionService != null) {
            sessionService.removeTimerListener(HomeFragment.this);
        }
        if (isServiceBound) {
            isServiceBound = false;
            // Unbinding here matches the bind made in onLoadFinished; isServiceBound prevents a
            // second unbind.
            getActivity().unbindService(serviceConnection);
        }
        super.onDestroyView();
    }

    @Override
    public void onDismissButtonClicked() {
        analyticsTracker.trackEvent("spw cancel pressed");
    }

    @Override
    public void onGoogleFitConnected() {}

    /**
     * Lets the dialog helper tell the user that the connection failed.
     */
    @Override
    public void onGoogleFitFailedConnecting() {
        googleFitDialogHelper.showGoogleFitFailedConnectingDialog();
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        // An empty cursor keeps the previous preset and changes nothing else.
        if (loader == null || data == null) {
            return;
        }
        switch (loader.getId()) {
        case CURRENT_PRESET_LOADER_ID:
            if (data.getCount() == 0) {
                return;
            }

            data.moveToFirst();
            preset = new Preset(data);

            initHomeViews();
            // The first load binds with BIND_AUTO_CREATE and also starts the service, so it can
            // keep running after this fragment unbinds. Later loads, such as after settings, reuse
            // the bound service.
            if (sessionService == null) {
                Intent intent = new Intent(getActivity(), SessionService.class);
                getActivity().bindService(intent, serviceConnection, Context.BIND_IMPORTANT
                        | Context.BIND_AUTO_CREATE);
                isServiceBound = true;
                getActivity().startService(new Intent(getActivity(), SessionService.class));
            } else if (needToReinitSessionOnBackFromSettings) {
                reinitSessionAfterSettings();
            }

            break;
        }

    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // The popup visibility is saved for refreshViewsFromSessionController on the next resume;
        // both receivers are unregistered here to match their registration in onResume.
        AppSession.getInstance().setSharingPopupVisible(sharingPopupView.getVisibility() == View.VISIBLE);
        getActivity().unregisterReceiver(errorStartingVoiceAssistReceiver);
        getActivity().unregisterReceiver(heartRateMonitorBroadcastReceiver);
    }

    @Override
    public void onRateButtonClicked() {
        Utils.openAppInAppStore(getActivity());
        analyticsTracker.trackEvent("spw rate pressed");
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
        case REQUEST_CODE_BODY_SENSORS:
            // When granted, connectToGoogleFit runs. When denied, Fit is turned off, any helper is
            // dropped and a toast explains the failure.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                connectToGoogleFit();
            } else {
                appSettings.setGoogleFitEnabled(false);
                if (googleFitHelper != null) {
                    googleFitHelper.disconnect();
                    googleFitHelper = null;
                }
                showLongToast(getActivity().getResources().getString(R.string.toast_could_not_connect_to_google_fit));
            }
            break;

        case REQUEST_CODE_BODY_SENSORS_FIT_ON:
            // When granted, a helper is only created here; the next onStart connects it.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                googleFitHelper = new GooglePlayFitHelper(getActivity(), REQUEST_CODE_GOOGLE_FIT_AUTH, null);
            } else {
                appSettings.setGoogleFitEnabled(false);
                showLongToast(getActivity().getResources().getString(R.string.toast_could_not_connect_to_google_fit));
            }
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-adds the listener on each resume so callbacks reach this fragment again.
        if (sessionController != null) {
            sessionController.addSessionListener(this);
        }
        refreshViewsFromSessionController();
        getActivity().registerReceiver(errorStartingVoiceAssistReceiver,
                new IntentFilter("ACTION_ERROR_INITIALIZING_VOICE_ASSIST"));
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("HRM_DISCONNECTED_ACTION");
        filter.addAction("HRM_CONNECTION_ERROR_ACTION");
        filter.addAction("HRM_BLUETOOTH_DISABLED_ACTION");
        getActivity().registerReceiver(heartRateMonitorBroadcastReceiver, filter);
        // Shows a heart rate monitor failure the service reported while this screen was not
        // listening for broadcasts.
        if (sessionService != null && sessionService.isConnectionErrorToHrmFailedShouldBeProcessed()) {
            showHrmConnectionErrorDialogIfNeeded();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The preset is saved alongside the Google Fit helper's own state.
        outState.putParcelable(INSTANCE_STATE_PRESET, preset);
        if (googleFitHelper != null) {
            googleFitHelper.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSessionCompleted(SessionController sessionController, Session session) {
        if (!isSafeToUpdateUi()) {
            return;
        }
        // The completed callback and the updated callback both run the end-of-workout steps.
        processEndSessionBehavior();
    }

    @Override
    public void onSessionPaused(SessionController sessionController, Session session) {
        if (!isSafeToUpdateUi()) {
            return;
        }

        homeMessageTextView.setText(R.string.home_paused_press_play);

        // Pausing shows the home layout with a paused message and lets the screen lock again.
        showHomeLayout(true);
        allowScreenLocking();
    }

    @Override
    public void onSessionReset(SessionController sessionController, Session session) {
        if (!isSafeToUpdateUi()) {
            return;
        }

        // A reset from a running session animates the buttons at once and shows the home info one
        // second later without animating the buttons again. Play stays disabled until then. A
        // reset from pause skips this because the home layout is already shown.
        if (sessionController.getPreviousSessionState() != Session.SessionState.PAUSED) {
            playerButtonsProcessor.showHomeButtonsAnimated(true);
            // disable play button for the workout reset transition's duration
            // so it doesn't start the workout again
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showHomeLayout(true, false);
                    playButton.setEnabled(true);
                }
            }, 1000);
                playButton.setEnabled(false);
        }
        reinitSessionUi();
        allowScreenLocking();
    }

    @Override
    public void onSessionResumed(SessionController sessionController, Session session) {
        if (!isSafeToUpdateUi()) {
            return;
        }

        // Both start and resume report a foreground workout only while the fragment is visible.
        if (isVisible) {
            AnalyticsTracker.getInstance(getActivity()).trackWorkoutInForeground();
        }
        showWorkoutLayout(true);
        forbidScreenLocking();
    }

    @Override
    public void onSessionStarted(SessionController sessionController, Session session) {
        if (!isSafeToUpdateUi()) {
            return;
        }

        if (isVisible) {
            AnalyticsTracker.getInstance(getActivity()).trackWorkoutInForeground();
        }

        // A start from this fragment already prepared the UI in startSessionWithDelay and only
        // clears the flag. A start from elsewhere, such as the notification, prepares it now.
        if (startSessionEventWasInitiatedByThisFragment) {
            startSessionEventWasInitiatedByThisFragment = false;
        } else {
            initSessionUiForSessionStart();
        }
        refreshSessionUi();
    }

    @Override
    public void onSessionUpdated(SessionController sessionController, Session session) {
        if (!isSafeToUpdateUi()) {
            return;
        }

        // The timer is refreshed on each update; once the workout is completed, the end-of-workout
        // steps take over.
        refreshSessionUi();
        if (session.isWorkoutCompleted()) {
            processEndSessionBehavior();
        }
    }

    @Override
    public void onShareButtonClicked() {
        // Shares text built after the workout and records the choice in analytics.
        Utils.shareText(getActivity(), TspUtils.getPostWorkoutSharingText(getActivity()));
        analyticsTracker.trackEvent("spw sharing pressed");
    }

    @SuppressLint("NewApi")
    @Override
    public void onStart() {
        super.onStart();
        
        isVisible = true;
        // With Fit enabled, the connection is made only if the body sensors permission is present,
        // and requested otherwise. With Fit disabled, any existing helper is disconnected and
        // dropped.
        if (appSettings.isGoogleFitEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && ContextCompat.checkSelfPermission(getActivity(), BODY_SENSORS_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[] { BODY_SENSORS_PERMISSION },
                        REQUEST_CODE_BODY_SENSORS_FIT_ON);
            } else {
                if (googleFitHelper == null) {
                    googleFitHelper = new GooglePlayFitHelper(getActivity(), REQUEST_CODE_GOOGLE_FIT_AUTH, null);
                }
                googleFitHelper.setConnectionListener(this);
                googleFitHelper.connect();
            }
        } else {
            if (googleFitHelper != null) {
                googleFitHelper.disconnect();
                googleFitHelper = null;
            }
        }
        // A session that is already running when the screen becomes visible is reported as a
        // foreground workout.
        if (sessionController != null && sessionController.getSession().isStarted()) {
            AnalyticsTracker.getInstance(getActivity()).trackWorkoutInForeground();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isVisible = false;
        if (googleFitHelper != null) {
            // The listener is detached before disconnecting, but the helper is kept so onStart can
            // reconnect it.
            googleFitHelper.setConnectionListener(null);
            googleFitHelper.disconnect();
        }
        if (sessionController != null && sessionController.getSession().isStarted()) {
            AnalyticsTracker.getInstance(getActivity()).trackWorkoutInBackground();
        }
        // The rate dialog is dismissed so it is not left open while the screen is stopped.
        if (rateAppDialog != null) {
            rateAppDialog.dismiss();
        }
    }

    @Override
    public void onTimerTick() {}

    @SuppressLint("NewApi")
    @Override
    public void onUserChoice(boolean googleFitEnabled) {
        // Only a positive choice acts; it requests the permission first on M and later when it is
        // missing.
        if (googleFitEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && ContextCompat.checkSelfPermission(getActivity(), BODY_SENSORS_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[] { BODY_SENSORS_PERMISSION },
                        REQUEST_CODE_BODY_SENSORS);
            } else {
                connectToGoogleFit();
            }
        }
    }

    /**
     * Handles a click on the workout controls in the notification pane. If
     * the reference to the session service or sessionController is null, the
     * handling is delayed until they are not null.
     */
    public void processNotificationPaneControlsClick() {
        if (sessionController == null || sessionService == null) {
            // onServiceConnected checks this flag and replays the click once the service and
            // controller are available.
            delayProcessingNotificationControlClick = true;
            return;
        }
        onNotificationControlsClick();
    }

    /**
     * @param onBackPressedListener
     *            the onBackPressedListener to set
     */
    public void setOnBackPressedListener(OnBackPressListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }
    
    /**
     * Shows the connection error for failure counts 0 to 3 and then reports the failure to the
     * service as handled; from four failures onward nothing is shown.
     */
    protected void showHrmConnectionErrorDialogIfNeeded() {
        if (AppData.getInstance(getActivity()).getFailedHrmConnectionAttempts() <= 3) {
            showHrmConnectionErrorDialog();
            if (sessionService != null) {
                sessionService.reportFailedConnectionToHrmProcessed();
            }
        }
    }

    @Override
    public void showLongToast(String messageToDisplay) {
        super.showLongToast(messageToDisplay);
    }

    /**
     * A public static nested class, so the framework can recreate it by name; its message is a
     * string resource rendered as HTML.
     */
    public static class VoiceAssistDialogFragment extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(Html.fromHtml(getString(R.string.voice_assist_cannot_initiate)))
                    .setPositiveButton(R.string.OK, null)
                    .create();
        }
    }
}
