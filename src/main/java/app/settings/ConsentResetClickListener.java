/*
 * Resets ad consent from a dialog button. It sets the stored consent status back to UNKNOWN, then
 * relaunches MainActivity with an "Action" extra of "restart consent" and finishes the current
 * activity.
 */
package app.settings;

import android.content.DialogInterface;
import android.content.Intent;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.briterix.tsp.activity.MainActivity;

public final class ConsentResetClickListener implements DialogInterface.OnClickListener {

    public final SettingsFragment fragment;

    public ConsentResetClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ConsentInformation consentInformation = ConsentInformation.getInstance(fragment.getActivity());
        // The status is reset before MainActivity is launched, so the new activity reads UNKNOWN;
        // any button wired here triggers this, as which is not checked.
        consentInformation.setConsentStatus(ConsentStatus.UNKNOWN);
        Intent serviceIntent = new Intent(fragment.getActivity().getApplicationContext(), MainActivity.class);
        serviceIntent.putExtra("Action", "restart consent");
        fragment.startActivity(serviceIntent);
        fragment.getActivity().finish();
    }

}
