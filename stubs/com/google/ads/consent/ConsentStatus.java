// Stand-in for the Consent SDK's ConsentStatus (used by the consent stand-in).
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
