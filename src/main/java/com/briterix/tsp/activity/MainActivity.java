/*
 * Entry screen that runs a one-time preference cleanup, gates entry to HomeActivity and stops the
 * SessionService when it is destroyed. Pro users go from onResume straight to HomeActivity. Other
 * users trigger a consent info request, whose listener and a runnable posted 5 seconds later share
 * a one-element flag. A "stop service" intent sets stopRequested and finishes, which keeps
 * onResume from reopening home. onDestroy then sends the stop action to SessionService and clears
 * AppState's static instance.
 */
package com.briterix.tsp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;
import com.briterix.tsp.R;
import com.briterix.tsp.app.SessionService;
import app.activity.ConsentInfoListener;
import app.activity.ThemedActivity;
import app.core.AppState;
import app.core.Settings2;

import java.util.concurrent.TimeUnit;

import runnables.IndexedRunnable;

@SuppressWarnings("CanBeFinal")
public class MainActivity extends ThemedActivity {

    public static final int DEFAULT_STATE = 0;
    public Settings2 prefs;
    public ConsentForm consentForm;
    public boolean stopRequested;
    public ConsentInformation consentInfo;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = Settings2.getInstance();
        consentInfo = ConsentInformation.getInstance(this);
        // Runs once for non-pro users: the voice assist keys are removed, then the marker key is
        // written so later launches skip this block.
        if(!prefs.prefs.getBoolean("v2_1_updateSpeakerAndOptions ",false)&& !prefs.isProUser()){
            prefs.prefs.edit()
                    .remove("voice_assist_options")
                    .remove("voice_assist_mode")
                    .apply();
            prefs.prefs.edit().putBoolean("v2_1_updateSpeakerAndOptions ",true).apply();
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getExtras() != null && intent.hasExtra("Action")) {
            switch (intent.getStringExtra("Action")) {
                case "stop service":
                    stopRequested = true;
                    finish();
                    break;
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Stops the SessionService when MainActivity is destroyed.
        super.onDestroy();
        Intent serviceIntent = new Intent(this, SessionService.class);
        serviceIntent.setAction("ACTION_STOP_SERVICE");
        AppState.getInstance();
        synchronized (AppState.class) {
            AppState.instance = null;
        }
        // startService can throw IllegalStateException when the app may not start a service at
        // that moment; it is ignored so destruction still completes.
        try {
            startService(serviceIntent);
        }catch (IllegalStateException ignore){}
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Skips navigation when a stop was requested or the activity is finishing, so a closing
        // MainActivity does not open HomeActivity again.
        if (!stopRequested && !isFinishing()) {
            prefs.setPendingConsent(false);
            if(prefs.isProUser()){
                openHomeActivity();
            } else {
                // Get consent info every time onResume is called.
                final boolean[] responded = {false};
                String m_consentString = "";
                consentInfo.requestConsentInfoUpdate(new String[]{m_consentString}, new ConsentInfoListener(this,responded));
                // Posted on the main looper 5000 ms later, with the same flag array.
                new Handler(Looper.getMainLooper()).postDelayed(new IndexedRunnable(this,responded,1), TimeUnit.SECONDS.toMillis(5));
            }
        }
    }

    public final void openHomeActivity(){
        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

}
