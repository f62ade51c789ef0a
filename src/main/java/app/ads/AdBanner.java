package app.ads;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import app.core.Settings2;

/**
 * A screen's ad banner. Free users keep its slot and get an ad request (with the AdMob stand-in
 * no ad ever loads), pro users none: the view is GONE.
 */
public final class AdBanner {
    public final AdView adView;
    /**
     * Told when the user opens the ad.
     */
    public View.OnClickListener listener;
    public boolean loaded;

    public AdBanner(Activity activity, AdView adView) {
        this.adView = adView;
    }

    public final boolean shouldShowBanner() {
        return !Settings2.getInstance().isProUser();
    }

    /**
     * Requests an ad for a free user and hides the banner for a pro user.
     */
    public final void load() {
        adView.setVisibility(shouldShowBanner() ? View.VISIBLE : View.GONE);
        if (shouldShowBanner()) {
            adView.setAdListener(new BannerListener());
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Follows a change of the pro status: a pro user loses the banner, a free user gets an ad
     * request unless an ad is already shown.
     */
    public final void reload() {
        if (!shouldShowBanner()) {
            adView.setVisibility(View.GONE);
            loaded = false;
        } else if (!loaded) {
            load();
        }
    }

    public final void refresh() {
        reload();
    }

    public final class BannerListener extends AdListener {

        @Override
        public final void onAdLoaded() {
            loaded = true;
        }

        @Override
        public final void onAdOpened() {
            if (listener != null) {
                listener.onClick(adView);
            }
        }
    }
}
