// Stand-in for the Consent SDK's ConsentForm: it loads, opens and closes at once with NON_PERSONALIZED (stored as the consent status) and no ad-free choice; no page is shown.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

/**
 * No page is ever shown: load reports loaded, and show opens, stores NON_PERSONALIZED and closes
 * with no ad-free choice, all posted on the main looper. The builder ignores the privacy URL and
 * every ads option.
 */
public final class ConsentForm {

    private final Context context;
    private final ConsentFormListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ConsentForm(Builder builder) {
        this.context = builder.context;
        this.listener = builder.listener != null ? builder.listener : new ConsentFormListener() { };
    }

    public void load() {
        handler.post(listener::onConsentFormLoaded);
    }

    public void show() {
        handler.post(() -> {
            listener.onConsentFormOpened();
            ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
            listener.onConsentFormClosed(ConsentStatus.NON_PERSONALIZED, false);
        });
    }

    public static final class Builder {

        private final Context context;
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyPolicyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public Builder withAdFreeOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
