/*
 * Shows the pro upgrade screen and runs the lifetime in-app purchase. onCreate builds the billing
 * helper and starts its async setup. The buy button calls purchaseProVersion, which purchases at
 * once, shows an init error, or sets needToLaunchCheckOutAfterInit so that onSetupSuccess retries.
 * Results arrive through onActivityResult and the SkuPurchaseListener callbacks; success or
 * already-owned marks the user pro and shows a tagged dialog, and its button makes
 * onDialogFragmentClick tell the host activity. onDestroy disposes the helper and logs whether a
 * purchase happened.
 */
package com.briterix.tsp.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.briterix.tsp.R;
import com.briterix.tsp.activity.ProUpgradeActivity;
import com.briterix.tsp.billing.helper.AbsInAppBillingHelper;
import com.briterix.tsp.billing.helper.InAppBillingHelper;
import com.briterix.tsp.billing.ui.ProStatusUiHelper;
import com.briterix.tsp.billing.util.InAppBillingUtils;
import com.briterix.tsp.dialog.AlertDialogFragment;
import com.briterix.tsp.util.AppSession;
import com.briterix.tsp.util.AppSettings;
import com.briterix.tsp.util.DialogUtils;
import com.briterix.tsp.util.Utils;
import com.briterix.tsp.widget.TSPActionBar;
import com.briterix.tsp.widget.UpgradeBenefitView;
import com.briterix.util.FontStorage;

import java.util.ArrayList;
import java.util.List;

// This fragment is hosted by ProUpgradeActivity.
public class ProUpgradeFragment extends BaseFragment implements AlertDialogFragment.OnClickListener,
        AbsInAppBillingHelper.SkuPurchaseListener {

    /**
     * Tags of the dialogs that onDialogFragmentClick acts on; dialogs shown under
     * randomFragmentTag() fall into its default branch, so their buttons do nothing here.
     */
    private static final String FRAGMENT_TAG_CHECK_PURCHASES_RESULT = "FRAGMENT_TAG_CHECK_PURCHASES_RESULT";
    private static final String FRAGMENT_TAG_SUCCESS_BUYING = "FRAGMENT_TAG_SUCCESS_BUYING";
    private static final String FRAGMENT_TAG_ALREADY_OWNS = "FRAGMENT_TAG_ALREADY_OWNS";
    /**
     * Bundle key for initialBillingErrorDialogShown, so a recreated fragment does not show the
     * setup error dialog a second time.
     */
    private static final String INSTANCE_STATE_INITIAL_BILLING_INIT_ERROR_DIALOG_SHOWN = "INSTANCE_STATE_INITIAL_BILLING_INIT_ERROR_DIALOG_SHOWN";

    /**
     * Package-private so ConsumeLifetimeClickListener can reach it; created in onCreate and
     * disposed in onDestroy, so it is usable only between those two calls.
     */
    InAppBillingHelper inAppBillingHelper;
    private AppSettings appSettings;
    private ProStatusUiHelper proStatusUiHelper;

    /**
     * Set when the buy button is pressed before setup has finished; onSetupSuccess checks it,
     * retries purchaseProVersion and clears it.
     */
    private boolean needToLaunchCheckOutAfterInit;
    /**
     * True only after onSkuPurchaseSuccess or onSkuPurchaseAlreadyOwnsError in this instance; it
     * is not saved in the bundle, and onDestroy reads it to pick the analytics event.
     */
    private boolean hasBoughtProVersion;
    /**
     * Once true, later setup errors are silent; restored from the bundle in onCreate and saved in
     * onSaveInstanceState.
     */
    private boolean initialBillingErrorDialogShown;

    private void initDebugLayout(View view) {
        AppSession.getInstance().isDebugBuild();
    }

    /**
     * Marks the user pro both in this instance and in stored settings through
     * Utils.saveProUserStatus; the host activity is not told yet, which waits for the user to
     * press the dialog button.
     */
    private void onProVersionPurchased() {
        hasBoughtProVersion = true;
        Utils.saveProUserStatus(getActivity(), true);
    }

    /**
     * Assumes the host is a ProUpgradeActivity and the fragment is attached; it runs from dialog
     * button clicks handled in onDialogFragmentClick.
     */
    private void onProVersionPurchasedUserAknowledgement() {
        ProUpgradeActivity proUpgradeActivity = (ProUpgradeActivity) getActivity();
        proUpgradeActivity.reportProPurchased();
    }

    /**
     * Checks in order: a broken billing library shows the init error dialog, a finished setup
     * starts the purchase with this fragment as listener, and otherwise a toast is shown and the
     * purchase is deferred until onSetupSuccess.
     */
    private void purchaseProVersion() {
        if (!inAppBillingHelper.isBillingLibraryWorkingCorrect()) {
            showBillingInitErrorDialog();
        } else if (inAppBillingHelper.isSetupFinished()) {
            inAppBillingHelper.purchase(getActivity(), InAppBillingUtils.getProLifetimeSku(), this);
        } else {
            Utils.showToast(getActivity(), R.string.pro_upgrade_in_app_billing_not_initialized_error);
            needToLaunchCheckOutAfterInit = true;
        }
    }

    private void showBillingInitErrorDialog() {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment.Builder()
                .setTitle(R.string.pro_upgrade_in_app_billing_could_not_init_error_title)
                .setMessage(R.string.pro_upgrade_in_app_billing_could_not_init_error_message)
                .setPositiveButton(R.string.OK)
                .create();
        // A random tag makes onDialogFragmentClick ignore this dialog's button.
        alertDialogFragment.show(getFragmentManager(), randomFragmentTag());
    }

    @Override
    public String getViewTrackingLabel() {
        return "Upgrade screen";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This fragment is handed to the helper as the listener for requestCode before
        // handleActivityResult processes the result.
        inAppBillingHelper.expectPurchaseFinished(requestCode, this);
        inAppBillingHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null
                && savedInstanceState
                .containsKey(INSTANCE_STATE_INITIAL_BILLING_INIT_ERROR_DIALOG_SHOWN)) {
            initialBillingErrorDialogShown = savedInstanceState
                    .getBoolean(INSTANCE_STATE_INITIAL_BILLING_INIT_ERROR_DIALOG_SHOWN);
        }
        appSettings = AppSettings.getInstance(getActivity());
        inAppBillingHelper = new InAppBillingHelper(getActivity(), InAppBillingUtils.getAppKey());
        // Setup finishes asynchronously, so either callback may run after onCreate has returned,
        // even once the fragment has lost its activity.
        inAppBillingHelper.asyncInit(new AbsInAppBillingHelper.SetupListener() {

            @Override
            public void onSetupError() {
                if (initialBillingErrorDialogShown) {
                    return;
                }
                // Without an attached activity no dialog is shown and the flag stays false, so a
                // later setup error can still show it.
                if (getActivity() != null) {
                    showBillingInitErrorDialog();
                    initialBillingErrorDialogShown = true;
                }
            }

            @Override
            public void onSetupSuccess() {
                // purchaseProVersion may set the flag again if setup is still not reported
                // finished; clearing it after the call means it ends false either way.
                if (needToLaunchCheckOutAfterInit) {
                    purchaseProVersion();
                    needToLaunchCheckOutAfterInit = false;
                }
            }
        });

        proStatusUiHelper = new ProStatusUiHelper(getActivity());

        analyticsTracker.trackEvent("Go Pro Screen Opened - Life Time");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pro_upgrade, container, false);

        TSPActionBar actionBar = (TSPActionBar) view.findViewById(R.id.action_bar);
        actionBar.setTitle(getString(R.string.pro_upgrade_action_bar_title));
        // Restore purchases: ProStatusUiHelper checks the user's status through the billing
        // helper, and when it reports success a result dialog is shown under
        // FRAGMENT_TAG_CHECK_PURCHASES_RESULT.
        View.OnClickListener onRestorePurchasesClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                proStatusUiHelper.checkStatus(inAppBillingHelper, new ProStatusUiHelper.UserStatusCheckListener() {

                    @Override
                    public void onShouldRefreshUiOnStatusCheckSuccess(boolean isProUser) {
                        // isProUser is not used here; when the dialog button is pressed,
                        // onDialogFragmentClick re-reads AppSettings to decide whether to report a
                        // purchase.
                        DialogUtils.showStatusCheckedDialog(getActivity(), FRAGMENT_TAG_CHECK_PURCHASES_RESULT);
                    }
                });
            }

        };
        actionBar.setImageButton(R.drawable.selector_btn_buy_pro_restore_purchases,
                onRestorePurchasesClickListener);
        actionBar.enableBackButton();

        Button purchaseProButton = (Button) view.findViewById(R.id.pro_upgrade_purchase_pro_button);
        purchaseProButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                analyticsTracker.trackEvent("Go Pro Screen Buy Button Pressed - Life Time");
                purchaseProVersion();
            }
        });
        purchaseProButton.setTypeface(FontStorage.getInstance(getActivity()).getRobotoLight());
        // The cached price string fills the lifetime button template; TextUtils.isEmpty treats
        // both null and an empty string as no price, which shows the price-not-available text
        // instead.
        if (!TextUtils.isEmpty(appSettings.getProUpgradeCostString())) {
            purchaseProButton.setText(String.format(getString(R.string.pro_upgrade_button_buy_lifetime),
                    appSettings.getProUpgradeCostString()));
        } else {
            purchaseProButton
                    .setText(R.string.pro_upgrade_button_price_not_available);
        }

        // Eight benefits, shown in the order they are added; each holds only resource ids that
        // UpgradeBenefitAdapter binds.
        final List<UpgradeBenefit> upgradeBenefits = new ArrayList<UpgradeBenefit>();
        upgradeBenefits
                .add(new UpgradeBenefit(R.drawable.benefits_icon_presets,
                        R.string.pro_upgrade_benefit_presets_title,
                        R.string.pro_upgrade_benefit_presets_description));
        upgradeBenefits
                .add(new UpgradeBenefit(R.drawable.benefits_icon_playlists,
                        R.string.pro_upgrade_benefit_playlists_title,
                        R.string.pro_upgrade_benefit_playlists_description));
        upgradeBenefits
                .add(new UpgradeBenefit(R.drawable.benefits_icon_moresounds,
                        R.string.pro_upgrade_benefit_beeps_title,
                        R.string.pro_upgrade_benefit_beeps_description));
        upgradeBenefits
                .add(new UpgradeBenefit(R.drawable.benefits_icon_announce,
                        R.string.pro_upgrade_benefit_voice_assist_title,
                        R.string.pro_upgrade_benefit_voice_assist_description));
        upgradeBenefits.add(new UpgradeBenefit(R.drawable.benefits_icon_hrm,
                R.string.pro_upgrade_benefit_hrm_title,
                R.string.pro_upgrade_benefit_hrm_description));
        upgradeBenefits.add(new UpgradeBenefit(R.drawable.benefits_icon_noads,
                R.string.pro_upgrade_benefit_no_ads_title,
                R.string.pro_upgrade_benefit_no_ads_description));
        upgradeBenefits.add(new UpgradeBenefit(R.drawable.benefits_icon_everythingselected,
                R.string.pro_upgrade_benefit_one_price_title,
                R.string.pro_upgrade_benefit_one_price_description));
        upgradeBenefits.add(new UpgradeBenefit(R.drawable.benefits_icon_android_only,
                R.string.pro_upgrade_benefit_android_only_title,
                R.string.pro_upgrade_benefit_android_only_description));


        final ListView upgradeFeatureListView = (ListView) view.findViewById(R.id.benefits_list_view);

        final View proUpgradeButtonLayout = view.findViewById(R.id.pro_upgrade_button_layout);
        // Before the first layout the button layout's width and height are not yet known, so the
        // footer is built once layout has measured it.
        Utils.runAfterOnGlobalLayoutOnce(proUpgradeButtonLayout, new Runnable() {

            @Override
            public void run() {
                // A blank footer the size of the button layout ends the list with that much empty
                // space; it is added before setAdapter, the order ListView required on older
                // platform versions.
                View footerView = new View(getActivity());
                footerView.setLayoutParams(new AbsListView.LayoutParams(
                        proUpgradeButtonLayout.getWidth(), proUpgradeButtonLayout.getHeight()));
                upgradeFeatureListView.addFooterView(footerView);
                upgradeFeatureListView.setAdapter(new UpgradeBenefitAdapter(upgradeBenefits));
            }
        });

        initDebugLayout(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is disposed on every destroy, whether or not a purchase completed.
        inAppBillingHelper.dispose();

        // Any destroy of this instance without a success or already-owned result is logged as a
        // cancel.
        String eventAction = "Go Pro Screen Cancel Button Pressed - Life Time";
        if (hasBoughtProVersion) {
            eventAction = "Go Pro Screen, Lifetime Purchased";
        }
        analyticsTracker.trackEvent(eventAction);
    }

    @Override
    public void onDialogFragmentClick(AlertDialogFragment fragment, DialogInterface dialog,
                                      int which) {
        String fragmentTag = fragment.getTag();
        switch (fragmentTag) {
            case FRAGMENT_TAG_CHECK_PURCHASES_RESULT:
                // The stored pro status is read fresh, so the host activity is told only if the
                // status check left the user marked pro.
                if (AppSettings.getInstance(getActivity()).isProUser()) {
                    onProVersionPurchasedUserAknowledgement();
                }
                break;
            case FRAGMENT_TAG_SUCCESS_BUYING:
            // Both the success and already-owned dialogs come after the user was marked pro, so
            // pressing their button always reports the purchase.
            case FRAGMENT_TAG_ALREADY_OWNS:
                onProVersionPurchasedUserAknowledgement();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppSession.getInstance().isDebugBuild();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(INSTANCE_STATE_INITIAL_BILLING_INIT_ERROR_DIALOG_SHOWN,
                initialBillingErrorDialogShown);
    }

    /**
     * Already owning the SKU is treated as a purchase: the user is marked pro, and the dialog
     * tagged FRAGMENT_TAG_ALREADY_OWNS reports it to the activity when confirmed.
     */
    @Override
    public void onSkuPurchaseAlreadyOwnsError() {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment.Builder()
                .setTitle(R.string.pro_upgrade_error_buying_pro_version_title)
                .setMessage(R.string.pro_upgrade_error_already_owns_message)
                .setPositiveButton(R.string.pro_upgrade_success_buying_pro_version_button)
                .create();
        alertDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_ALREADY_OWNS);
        // Both steps run in this one callback, so the pro status is stored before the user can
        // press the dialog's button.
        onProVersionPurchased();
    }

    @Override
    public void onSkuPurchaseSuccess() {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment.Builder()
                .setTitle(R.string.pro_upgrade_success_buying_pro_version_title)
                .setMessage(R.string.pro_upgrade_success_buying_pro_version_message)
                .setPositiveButton(R.string.pro_upgrade_success_buying_pro_version_button)
                .create();
        alertDialogFragment.show(getFragmentManager(), FRAGMENT_TAG_SUCCESS_BUYING);
        onProVersionPurchased();
    }

    /**
     * An unknown error changes no state, and the dialog uses a random tag, so
     * onDialogFragmentClick ignores its OK button.
     */
    @Override
    public void onSkuPurchaseUnknownError() {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment.Builder()
                .setTitle(R.string.pro_upgrade_error_buying_pro_version_title)
                .setMessage(R.string.pro_upgrade_error_buying_pro_version_message)
                .setPositiveButton(R.string.OK)
                .create();
        alertDialogFragment.show(getFragmentManager(), randomFragmentTag());
    }

    /**
     * Plain holder of three resource ids: one drawable and two strings.
     */
    private static class UpgradeBenefit {
        private int icon;
        private int title;
        private int description;

        public UpgradeBenefit(int icon, int title, int description) {
            this.icon = icon;
            this.title = title;
            this.description = description;
        }

    }

    /**
     * Resource id 0 is passed to ArrayAdapter because getView builds every row itself and never
     * inflates from a layout resource.
     */
    private class UpgradeBenefitAdapter extends ArrayAdapter<UpgradeBenefit> {

        public UpgradeBenefitAdapter(List<UpgradeBenefit> items) {
            super(ProUpgradeFragment.this.getActivity(), 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // New rows are always UpgradeBenefitView instances, so a recycled convertView can be
            // cast back; the ListView's footer wrapping keeps the footer out of this method.
            if (convertView == null) {
                view = new UpgradeBenefitView(getContext());
            } else {
                view = convertView;
            }

            UpgradeBenefitView upgradeBenefitView = (UpgradeBenefitView) view;
            UpgradeBenefit upgradeBenefit = getItem(position);
            upgradeBenefitView.setIcon(upgradeBenefit.icon);
            upgradeBenefitView.setTitle(upgradeBenefit.title);
            upgradeBenefitView.setDescription(upgradeBenefit.description);

            return view;
        }

    }
}
