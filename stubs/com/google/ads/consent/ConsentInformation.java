// Stand-in for the Consent SDK's ConsentInformation: the status is kept in SharedPreferences (UNKNOWN at first), the location is always "EEA or unknown", and updates answer with the stored status.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class ConsentInformation {

    private static final String KEY_STATUS = "consent_status";

    /**
     * How long the answer takes, as the network round trip would: none here; only test code
     * lengthens it, to see the launch screen's timeout.
     */
    static long answerDelayMillis;

    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        this.prefs = context.getApplicationContext()
                .getSharedPreferences("consent_information", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /**
     * Answers on the main looper, as the SDK's network answer would.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> listener.onConsentInfoUpdated(getConsentStatus()),
                answerDelayMillis);
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs.getString(KEY_STATUS, ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        prefs.edit().putString(KEY_STATUS, consentStatus.name()).commit();
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
