/*
 * Runs the pro upgrade screen and the purchase that starts from it. onCreate must run before
 * onCreateView, because the view reads the stored price from settings. startPurchase uses the
 * first offering and launches the Google Play billing flow through the shared BillingManager; on a
 * zero response it registers this fragment as the manager's view. Each outcome shows an
 * AlertDialogFragment, and onDialogButton compares the dialog's tag to decide whether the host
 * activity finishes with RESULT_OK. Dialogs shown under a unique tag match no case there, so
 * pressing their button does nothing more.
 */
package app.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.billing.BillingManager;
import app.core.Settings2;
import app.core.Utils;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.briterix.tsp.R;
import com.briterix.tsp.activity.ProUpgradeActivity;
import com.briterix.tsp.widget.TSPActionBar;
import com.briterix.tsp.widget.UpgradeBenefitView;
import purchase.PurchaseOffering;
import googleplay.GpPurchaseOffering;
import app.purchase.DialogResultListener;
import app.purchase.PurchaseListener;
import ui.fonts.AppTypefaces;
import app.pro.ProStatusChecker;
import dialogs.AlertDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class ProUpgradeFragment extends BaseProStatusFragment implements
    AlertDialogFragment.ButtonListener,
    DialogResultListener,
    PurchaseListener {

  public static final int DEFAULT_CODE = 0;
  /**
   * Shared manager taken from BillingManager.getInstance() at construction; startPurchase reads
   * its connected flag and billingClient and sets its view field.
   */
  public final BillingManager billing;
  /**
   * A final field would have to be assigned in the constructor, but this one and resourceLoader
   * are assigned in onCreate.
   */
  public Settings2 settings; // no finals!
  public ProStatusChecker resourceLoader; // no finals!

  public ProUpgradeFragment() {
    billing = BillingManager.getInstance();
  }

  /**
   * onCreateView reads settings, so settings and resourceLoader must be assigned here before
   * onCreateView is invoked.
   */
  @Override
  public final void onCreate(Bundle scb) {
    super.onCreate(scb);
    settings = Settings2.getInstance();
    // The checker is built from getActivity(), which the activity has set by the time onCreate
    // runs.
    resourceLoader = new ProStatusChecker(getActivity());
  }

  @Override
  public final View onCreateView(
      LayoutInflater inflater, ViewGroup parent, Bundle scb) {

    View view = inflater.inflate(R.layout.fragment_pro_upgrade, parent, false);

    TSPActionBar actionBar = view.findViewById(R.id.action_bar);
    actionBar.setTitle(getString(R.string.pro_upgrade_action_bar_title));
    // The action bar's image button gets a visible restore-purchases image and this listener in
    // mode 2.
    final ActionClickListener restoreListener = new ActionClickListener(this, 2);
    final ImageView restoreButton = actionBar.imageButton;
    restoreButton.setVisibility(View.VISIBLE);
    restoreButton.setImageResource(R.drawable.selector_btn_buy_pro_restore_purchases);
    restoreButton.setOnClickListener(restoreListener);
    ((LinearLayout.LayoutParams) restoreButton.getLayoutParams())
        .setMargins(0, 0, actionBar.imageButtonMargin, 0);
    actionBar.updateLayout();

    view.findViewById(R.id.button_subscribe_yearly).
        setOnClickListener(new SubscribeClickListener(this, 1));
    final TextView title = view.findViewById(R.id.yearly_title);
    title.setTypeface(AppTypefaces.getInstance(getActivity()).robotoRegular);
    final TextView price = view.findViewById(R.id.yearly_price);
    // The price row shows only when "pro_upgrade_cost" is stored and non-empty; a null or empty
    // value sets the view to GONE, so it takes no space.
    if (!TextUtils.isEmpty(settings.prefs.
        getString("pro_upgrade_cost", null))) {
      price.setTypeface(AppTypefaces.getInstance(getActivity()).robotoRegular);
      price.setText(settings.prefs.getString("pro_upgrade_cost", null));
    } else {
      price.setVisibility(View.GONE);
    }

    // Eight benefits are built here, in a fixed order, and handed on as one list.
    final ArrayList<Benefit> benefits = new ArrayList<>();
    benefits.add(new Benefit(
        R.drawable.benefits_icon_presets,
        R.string.pro_upgrade_benefit_presets_title,
        R.string.pro_upgrade_benefit_presets_description)
    );
    benefits.add(new Benefit(
        R.drawable.benefits_icon_moresounds,
        R.string.pro_upgrade_benefit_beeps_title,
        R.string.pro_upgrade_benefit_beeps_description)
    );
    benefits.add(new Benefit(
        R.drawable.benefits_icon_announce,
        R.string.pro_upgrade_benefit_voice_assist_title,
        R.string.pro_upgrade_benefit_voice_assist_description)
    );
    benefits.add(new Benefit(
        R.drawable.benefits_icon_hrm,
        R.string.pro_upgrade_benefit_hrm_title,
        R.string.pro_upgrade_benefit_hrm_description)
    );
    benefits.add(new Benefit(
        R.drawable.benefits_icon_noads,
        R.string.pro_upgrade_benefit_no_ads_title,
        R.string.pro_upgrade_benefit_no_ads_description)
    );
    benefits.add(new Benefit(
        R.drawable.benefits_icon_selfsupport,
        R.string.pro_upgrade_benefit_self_support_title,
        R.string.pro_upgrade_benefit_self_support_description)
    );
    benefits.add(new Benefit(
        R.drawable.benefits_icon_everythingselected,
        R.string.pro_upgrade_benefit_one_price_title,
        R.string.pro_upgrade_benefit_one_price_description)
    );
    benefits.add(new Benefit(
        R.drawable.benefits_icon_android_only,
        R.string.pro_upgrade_benefit_android_only_title,
        R.string.pro_upgrade_benefit_android_only_description)
    );

    final TextView termsMessage = view.findViewById(R.id.terms_message);
    // Without LinkMovementMethod, links in the terms text would not respond to taps.
    termsMessage.setMovementMethod(LinkMovementMethod.getInstance());

    final ListView list = view.findViewById(R.id.benefits_list_view);
    final View buttonLayout = view.findViewById(R.id.pro_upgrade_button_layout);
    // The benefits go to BenefitsListReadyListener only after buttonLayout has been laid out,
    // through Utils.runAfterLayout.
    Utils.runAfterLayout(buttonLayout, new BenefitsListReadyListener(
        this, buttonLayout, list, benefits));
    return view;
  }

  /**
   * An inner class that uses the fragment's activity as its context; it passes 0 as the row layout
   * because getView builds every row itself.
   */
  public final class BenefitAdapter extends ArrayAdapter<Benefit> {

    public BenefitAdapter(ArrayList<Benefit> benefits) {
      super(getActivity(), 0, benefits);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
      // A recycled row is reused as it is. Its icon, title and description are set again on every
      // call, so no text from an earlier position remains.
      if (convertView == null) {
        convertView = new UpgradeBenefitView(getContext());
      }

      // The cast holds because every row this adapter creates is an UpgradeBenefitView.
      final UpgradeBenefitView itemView = (UpgradeBenefitView) convertView;
      final Benefit benefit = getItem(position);
      itemView.setIcon(benefit.iconRes);
      itemView.setTitle(benefit.titleRes);
      itemView.setDescription(benefit.descriptionRes);

      return convertView;
    }
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
  }

  @Override
  public final String label() {
    return "Upgrade screen";
  }

  /**
   * One row of the benefits list, held as drawable and string resource ids.
   */
  public static final class Benefit {

    public final int iconRes; // drawable icon
    public final int titleRes;
    public final int descriptionRes;

    public Benefit(int iconRes, int titleRes, int descriptionRes) {
      this.iconRes = iconRes;
      this.titleRes = titleRes;
      this.descriptionRes = descriptionRes;
    }
  }

  /**
   * Shown under a new unique tag, so its OK button falls to the default case in onDialogButton and
   * the screen stays open.
   */
  @Override
  public final void showInitError() {
    final Bundle dialogArgs = new Bundle();
    dialogArgs.putInt("ARG_TITLE_RES",
        R.string.pro_upgrade_in_app_billing_could_not_init_error_title);
    dialogArgs.putInt("ARG_MESSAGE_RES",
        R.string.pro_upgrade_in_app_billing_could_not_init_error_message);
    dialogArgs.putInt("ARG_POS_BUTTON_RES", R.string.OK);
    final AlertDialogFragment dialog = new AlertDialogFragment();
    dialog.setArguments(dialogArgs);
    dialog.show(getParentFragmentManager(), BaseProStatusFragment.newUniqueId());
  }

  @Override
  public final void startPurchase(List<PurchaseOffering<?>> offerings) {
    // An empty offering list is treated like a failed billing setup and shows the init error.
    if (offerings.isEmpty()) {
      showInitError();
      return;
    }
    final BillingManager billing = this.billing;
    final Activity activity = getActivity();
    final PurchaseOffering<?> offering = offerings.get(0);
    // An offering of any other type throws instead of showing a dialog, because the flow below
    // needs its SkuDetails.
    if (!(offering instanceof GpPurchaseOffering)) {
      throw new IllegalArgumentException("PurchaseOffering offering must be of GpPurchaseOffering type!");
    }
    // A disconnected client shows the purchase error rather than the init error, and no flow is
    // launched.
    if (!billing.connected) {
      showPurchaseError();
      return;
    }

    final SkuDetails skuDetails = ((GpPurchaseOffering) offering).skuDetails;
    final BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
    final BillingResult result = billing.billingClient.launchBillingFlow(activity, params);

    // The listener is registered only on a zero result; every other outcome shows the purchase
    // error dialog.
    if (result.getResponseCode() == 0) {
      billing.view = this;
    } else {
      showPurchaseError();
    }
  }

  /**
   * Its tag matches a case in onDialogButton, so its button finishes the activity with RESULT_OK.
   * The pro flag is set in the same call, right after the dialog is shown.
   */
  public final void showPurchaseSuccess() {
    final Bundle dialogArgs = new Bundle();
    dialogArgs.putInt("ARG_TITLE_RES",
        R.string.pro_upgrade_success_buying_pro_version_title);
    dialogArgs.putInt("ARG_TITLE_ICON_RES",
        R.drawable.ic_check);
    dialogArgs.putInt("ARG_MESSAGE_RES",
        R.string.pro_upgrade_success_buying_pro_version_message);
    dialogArgs.putInt("ARG_POS_BUTTON_RES",
        R.string.pro_upgrade_success_buying_pro_version_button);
    final AlertDialogFragment dialog = new AlertDialogFragment();
    dialog.setArguments(dialogArgs);
    dialog.show(getParentFragmentManager(), "FRAGMENT_TAG_SUCCESS_BUYING");
    Utils.setProUnlocked(true);
  }

  /**
   * A unique tag keeps this dialog out of every case in onDialogButton.
   */
  public final void showPurchaseError() {
    final Bundle dialogArgs = new Bundle();
    dialogArgs.putInt("ARG_TITLE_RES", R.string.pro_upgrade_error_buying_pro_version_title);
    dialogArgs.putInt("ARG_MESSAGE_RES", R.string.pro_upgrade_error_buying_pro_version_message);
    dialogArgs.putInt("ARG_POS_BUTTON_RES", R.string.OK);
    final AlertDialogFragment dialog = new AlertDialogFragment();
    dialog.setArguments(dialogArgs);
    dialog.show(getParentFragmentManager(), BaseProStatusFragment.newUniqueId());
  }

  @Override
  public final void onDialogButton(AlertDialogFragment dialog, DialogInterface di, int which) {
    // user pressed a dialog button, either after a restore check or a purchase
    // so return to parent and mark result OK
    switch (dialog.getTag()) {
      // After a restore check, the screen closes only when the user is now pro; otherwise it stays
      // open so the user can still subscribe.
      case "FRAGMENT_TAG_CHECK_PURCHASES_RESULT":
        if (Settings2.getInstance().isProUser()) {
          // The casts here require getActivity() to return a ProUpgradeActivity.
          final Activity activity = (ProUpgradeActivity) getActivity();
          activity.setResult(Activity.RESULT_OK, new Intent());
          activity.finish();
        }
        break;
      // Both tags finish the activity with RESULT_OK and an empty intent; the upgrade screen's
      // result callback in PresetSaveClickListener then refreshes the ads.
      case "FRAGMENT_TAG_ALREADY_OWNS":
      case "FRAGMENT_TAG_SUCCESS_BUYING": {
        final Activity activity = (ProUpgradeActivity) getActivity();
        activity.setResult(Activity.RESULT_OK, new Intent());
        activity.finish();
        break;
      }
      // Error dialogs and any other tag reach this case and leave the screen as it is.
      default:
        break;
    }
  }
}
