/*
 * Settings screen that turns Google Fit sharing on or off. The switch in GoogleFitSettingsFragment
 * calls onFitToggled, and turning it on opens a consent dialog whose answer comes to onResult.
 * onResult either enables sharing or asks for Fit permissions, which finish in onActivityResult.
 * setGoogleFitEnabled stores the choice, connects through a FitnessSessionManager when enabling
 * and syncs the switch; body metrics read from history come back through onBodyMetrics into the
 * fragment.
 */
package com.briterix.tsp.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.activity.ThemedActivity;
import app.core.AppTracker;
import app.core.Settings2;
import dialogs.GoogleFitDialogFragment;
import app.fitness.session.FitAccountManager;
import app.fitness.session.FitCallbacks;
import app.fitness.session.FitnessSessionManager;
import app.fitness.session.GoogleFitDialogsHelper;
import model.SessionBuilderState;
import settings.ui.GoogleFitSettingsFragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.briterix.tsp.R;
import com.briterix.tsp.widget.TSPActionBar;

public class GoogleFitSettingsActivity extends ThemedActivity implements GoogleFitDialogFragment.ResultListener, FitnessSessionManager.SessionCallback, GoogleFitSettingsFragment.OnFitToggleListener {

    public static final int defaultResult = 0;

    public GoogleFitDialogsHelper dialogsHelper;
    public FitnessSessionManager manager;
    public FitCallbacks.Listener callback;
    public GoogleFitSettingsFragment fragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_value_picker_list_settings);
        TSPActionBar actionBar = (TSPActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(R.string.settings_share_google_fit);
        actionBar.showBackButton();

        // On recreation the fragment manager restores the fragment, so it is found by tag rather
        // than added twice.
        if (savedInstanceState == null) {

            fragment = new GoogleFitSettingsFragment();

            // Add the fragment to the container.
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().add(R.id.fragment_container, fragment, "google_fit_fragment").commit();

        } else {
            fragment = (GoogleFitSettingsFragment) getSupportFragmentManager().findFragmentByTag("google_fit_fragment");
        }

        dialogsHelper = new GoogleFitDialogsHelper(this);
        // onConnectionFailed reports an error and turns sharing off. onActivityResult also calls
        // it when sign-in is declined.
        callback = new FitCallbacks.Listener() {
            @Override
            public void onConnectionFailed() {
                dialogsHelper.showConnectionError();
                setGoogleFitEnabled(false);
            }

            @Override
            public void onConnected() {
            }
        };
        // Dialog answers arrive at onResult.
        dialogsHelper.fitDialog.listener = this;

        // With sharing already stored, the connection is opened again each time the screen is
        // created.
        if (Settings2.getInstance().shouldShareGoogleFit()) {
            connectGoogleFit();
        }
    }

    /**
     * Logs sharing as enabled and reads history on every connect. holder.callback routes the
     * body metrics to this activity.
     */
    public final void connectGoogleFit() {
        // A new manager replaces any earlier one on every call.
        manager = new FitnessSessionManager(this);
        manager.listener = callback;
        AppTracker.getInstance().logGoogleFit(true);
        manager.holder.callback = this;
        manager.readHistory();
    }

    @Override
    public final void onFitToggled(boolean checked) {
        // Turning the switch on when sharing is already stored does nothing. Otherwise the dialog
        // opens under "GOOGLE_FIT_DIALOG_TAG" unless dialog.isAdded() is true.
        if (checked) {
            if (!Settings2.getInstance().shouldShareGoogleFit()) {
                GoogleFitDialogsHelper helper = dialogsHelper;
                GoogleFitDialogFragment dialog = helper.fitDialog;
                if (!dialog.isAdded()) {
                    dialog.show(helper.activity.getSupportFragmentManager(), "GOOGLE_FIT_DIALOG_TAG");
                }
            }
        } else {
            // The setting is saved and logged before the client call starts. manager is cleared
            // right away, so onStart and onStop no longer touch it.
            Settings2.getInstance().setShareGoogleFit(false);
            AppTracker.getInstance().logGoogleFit(false);
            if (manager != null) {
                // Runs only when a manager exists, that is, after a connect during this screen's
                // life.
                Fitness.getConfigClient(this, FitAccountManager.getInstance().getAccount()).disableFit();
                manager = null;
            }
        }
    }

    @Override
    public final void onResult(boolean result) {
        if (result) {
            // With permissions already granted, sharing is enabled at once without the sign-in
            // request.
            if (FitAccountManager.getInstance().hasPermissions()) {
                setGoogleFitEnabled(true);
            } else {
                FitAccountManager accountManager = FitAccountManager.getInstance();
                GoogleSignInAccount account = accountManager.getAccount();
                // Request code 17 is the one onActivityResult waits for.
                GoogleSignIn.requestPermissions(this, 17, account, accountManager.options);
            }
        } else {
            // A declined dialog stores false and turns the switch off.
            setGoogleFitEnabled(false);
        }
    }

    public final void setGoogleFitEnabled(boolean enabled) {
        Settings2.getInstance().setShareGoogleFit(enabled);
        if (enabled) {
            connectGoogleFit();
        }
        // fragment must be set before this runs, which onCreate does on both paths.
        fragment.googleFitSwitch.setChecked(enabled);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 17) {
            return;
        }
        // -1 is Activity.RESULT_OK; any other result, such as a cancel, goes to the failure path,
        // which shows an error and stores false.
        if (resultCode == -1) {
            setGoogleFitEnabled(true);
        } else {
            callback.onConnectionFailed();
        }
    }

    @Override
    public final void onBodyMetrics(SessionBuilderState state) {
        // Body metrics read by readHistory fill the fragment's user data.
        fragment.bindUserData(state);
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (manager != null) {
            // onStop sets the listener to null, so connection results reach the callback only
            // between onStart and onStop.
            manager.listener = callback;
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (manager != null) {
            manager.listener = null;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
