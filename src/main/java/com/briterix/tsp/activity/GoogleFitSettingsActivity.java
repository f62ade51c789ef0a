package com.briterix.tsp.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.a0_2;
import androidx.fragment.app.FragmentManager;

import app.activity.ThemedActivity;
import app.core.AppTracker;
import app.core.Settings2;
import dialogs.GoogleFitDialogFragment;
import app.fitness.session.FitAccountManager;
import fitness.FitConnection;
import app.fitness.session.FitnessSessionManager;
import app.fitness.session.GoogleFitDialogsHelper;
import settings.ui.GoogleFitSettingsFragment;
import settings.FitTaskListener;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.briterix.tsp.R;
import com.briterix.tsp.widget.TSPActionBar;

import i4.d0_2;

import i5.i_2;
import i5.u_2;
import i5.v;

import j4.c0_2;
import j4.n_2;

import java.util.ArrayList;

import n0.i0_2;

/**
 * Settings screen for sharing to Google Fit. Turning sharing on requires the dialog and, if
 * needed, a sign-in granting the required scopes.
 */
public class GoogleFitSettingsActivity extends ThemedActivity implements GoogleFitDialogFragment.ResultListener, FitnessSessionManager.SessionCallback, GoogleFitSettingsFragment.OnFitToggleListener {

    public static final int defaultResult = 0;

    public GoogleFitDialogsHelper dialogsHelper;
    public FitnessSessionManager manager;
    public FitConnection.Listener callback;
    public GoogleFitSettingsFragment fragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_value_picker_list_settings);
        TSPActionBar actionBar = (TSPActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(R.string.settings_share_google_fit);
        actionBar.showBackButton();

        // Added only on first creation. After recreation the fragment manager restores it, so the
        // tag must match the lookup below.
        if (savedInstanceState == null) {

            fragment = new GoogleFitSettingsFragment();

            // Add the fragment to the container.
            FragmentManager fm = getSupportFragmentManager();
            androidx.fragment.app.a_2 ft = new androidx.fragment.app.a_2(fm);
            ft.g(R.id.fragment_container, fragment, "google_fit_fragment", 1);
            ft.d();

        } else {
            fragment = (GoogleFitSettingsFragment) getSupportFragmentManager().findFragmentByTag("google_fit_fragment");
        }

        dialogsHelper = new GoogleFitDialogsHelper(this);
        // onConnected here reports an error and turns sharing off. onActivityResult also calls it
        // when sign-in is declined.
        callback = new FitConnection.Listener() {
            @Override
            public void onConnected() {
                dialogsHelper.showConnectionError();
                setGoogleFitEnabled(false);
            }

            @Override
            public void onReady() {
            }
        };
        // Dialog answers come back through onResult.
        dialogsHelper.fitDialog.listener = this;

        // If sharing was already on, reconnect when the screen opens.
        if (Settings2.getInstance().shouldShareGoogleFit()) {
            connectGoogleFit();
        }
    }

    /**
     * Logs sharing as enabled and reads history on every connect. sessionCallback routes session
     * events to this activity.
     */
    public final void connectGoogleFit() {
        manager = new FitnessSessionManager(this);
        manager.listener = callback;
        AppTracker.getInstance().logGoogleFit(true);
        manager.connection.sessionCallback = this;
        manager.readHistory();
    }

    @Override
    public final void onFitToggled(boolean checked) {
        // Turning the switch on when sharing is already stored does nothing. Otherwise the dialog
        // opens under "GOOGLE_FIT_DIALOG_TAG" unless dialog.P() is true.
        if (checked) {
            if (!Settings2.getInstance().shouldShareGoogleFit()) {
                GoogleFitDialogsHelper helper = dialogsHelper;
                GoogleFitDialogFragment dialog = helper.fitDialog;
                if (!dialog.P()) {
                    dialog.u0(helper.activity.getSupportFragmentManager(), "GOOGLE_FIT_DIALOG_TAG");
                }
            }
        } else {
            // The setting is saved and logged before the client call starts. manager is cleared
            // right away, so onStart and onStop no longer touch it. Completion goes to the
            // listeners given that manager.
            Settings2.getInstance().setShareGoogleFit(false);
            AppTracker.getInstance().logGoogleFit(false);
            if (manager != null) {
                h4.c_2 client = manager.client;
                if (client != null) {
                    d0_2 clientManager = client.h;
                    c5.d0_2 call = new c5.d0_2(clientManager);
                    clientManager.b.c(1, call);
                    a0_2 converter = new a0_2();
                    i5.h_2 completionSource = new i5.h_2<>();
                    call.b(new c0_2(call, completionSource, converter));
                    i0_2 resultListener = new i0_2(manager);
                    v task = completionSource.a;
                    u_2 executor = i_2.a;
                    task.d(executor, resultListener);
                    task.c(executor, new FitTaskListener(manager));
                }
                manager = null;
            }
        }
    }

    @Override
    public final void onResult(boolean result) {
        // An accepted dialog enables sharing at once if permissions are already granted. Otherwise
        // sign-in starts for the option scopes under request code 17.
        if (result) {
            if (FitAccountManager.getInstance().hasPermissions()) {
                setGoogleFitEnabled(true);
            } else {
                FitAccountManager accountManager = FitAccountManager.getInstance();
                GoogleSignInAccount account = accountManager.getAccount();
                s4.c_2 options = accountManager.options;
                n_2.j(options, "Please provide a non-null GoogleSignInOptionsExtension");
                Scope[] scopes = com.google.android.gms.auth.api.signin.a_2.b(new ArrayList<>(options.a));
                n_2.j(scopes, "Please provide at least one scope");
                startActivityForResult(com.google.android.gms.auth.api.signin.a_2.a(this, account, scopes), 17);
            }
        } else {
            setGoogleFitEnabled(false);
        }
    }

    /**
     * Saves the setting before connecting, then syncs the switch. fragment must already be set.
     */
    public final void setGoogleFitEnabled(boolean enabled) {
        Settings2.getInstance().setShareGoogleFit(enabled);
        if (enabled) {
            connectGoogleFit();
        }
        fragment.googleFitSwitch.setChecked(enabled);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code 17 sign-in is handled here.
        if (requestCode != 17) {
            return;
        }
        // -1 is Activity.RESULT_OK. A cancelled or failed sign-in is treated like a connection
        // error and turns sharing off.
        if (resultCode == -1) {
            setGoogleFitEnabled(true);
        } else {
            callback.onConnected();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Reattaches the listener detached in onStop.
        if (manager != null) {
            manager.listener = callback;
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Detached while stopped, so manager callbacks do not act on a hidden screen.
        if (manager != null) {
            manager.listener = null;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
