// Stand-in for the Consent SDK's ConsentInfoUpdateListener (the consent stand-in answers with the stored status and never fails).
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {

    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
