package fragments;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.b_2;
import com.google.android.gms.internal.play_billing.e_2;
import com.google.android.gms.internal.play_billing.g_2;
import com.google.android.gms.internal.play_billing.l_2;
import com.google.android.gms.internal.play_billing.v;
import com.briterix.tsp.R;
import com.briterix.tsp.activity.ProUpgradeActivity;
import com.briterix.tsp.widget.TSPActionBar;
import views.BenefitItemView;
import purchase.PurchaseOffering;
import playbilling.BillingLogs;
import playbilling.LaunchFlowTask;
import playbilling.LegacyLaunchFlowTask;
import playbilling.PlayBillingClient;
import playbilling.PurchaseFlowParams;
import googleplay.GpPurchaseOffering;
import listeners.DialogResultListener;
import listeners.PurchaseListener;
import ui.fonts.AppTypefaces;
import resources.ResourceLoader;
import dialogs.AlertDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * Upgrade screen: shows the yearly subscription price, a restore button and the benefits list,
 * launches the Play billing purchase flow itself and closes the host activity from dialog buttons.
 */
public class SongArrangeFragment extends BaseProStatusFragment implements
    AlertDialogFragment.ButtonListener,
    DialogResultListener,
    PurchaseListener {

  public static final int DEFAULT_CODE = 0;
  public final BillingManager billing;
  public Settings2 settings; // no finals!
  public ResourceLoader resourceLoader; // no finals!

  public SongArrangeFragment() {
    billing = BillingManager.getInstance();
  }

  /**
   * W reads settings, so settings and resourceLoader must be assigned here before W is invoked.
   */
  @Override
  public final void V(Bundle scb) {
    super.V(scb);
    settings = Settings2.getInstance();
    resourceLoader = new ResourceLoader(G());
  }

  @Override
  public final View W(
      LayoutInflater inflater, ViewGroup parent, Bundle scb) {

    View view = inflater.inflate(R.layout.fragment_pro_upgrade, parent, false);

    TSPActionBar actionBar = view.findViewById(R.id.action_bar);
    actionBar.setTitle(M(R.string.pro_upgrade_action_bar_title));
    final ActionClickListener restoreListener = new ActionClickListener(this, 2);
    final ImageView restoreButton = actionBar.rightButton;
    restoreButton.setVisibility(View.VISIBLE);
    restoreButton.setImageResource(R.drawable.selector_btn_buy_pro_restore_purchases);
    restoreButton.setOnClickListener(restoreListener);
    ((LinearLayout.LayoutParams) restoreButton.getLayoutParams())
        .setMargins(0, 0, actionBar.buttonMargin, 0);
    actionBar.updateLayout();

    view.findViewById(R.id.button_subscribe_yearly).
        setOnClickListener(new SubscribeClickListener(this, 1));
    final TextView title = view.findViewById(R.id.yearly_title);
    title.setTypeface(AppTypefaces.getInstance(G()).robotoRegular);
    final TextView price = view.findViewById(R.id.yearly_price);
    // The price is shown only when a non-empty "pro_upgrade_cost" is stored; null or "" hides the
    // view.
    if (!TextUtils.isEmpty(settings.prefs.
        getString("pro_upgrade_cost", null))) {
      price.setTypeface(AppTypefaces.getInstance(G()).robotoRegular);
      price.setText(settings.prefs.getString("pro_upgrade_cost", null));
    } else {
      price.setVisibility(View.GONE);
    }

    // Benefits are listed in the order they are added here.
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
    termsMessage.setMovementMethod(LinkMovementMethod.getInstance());

    final ListView list = view.findViewById(R.id.benefits_list_view);
    final View buttonLayout = view.findViewById(R.id.pro_upgrade_button_layout);
    // The list and the button layout are handed to BenefitsListReadyListener through
    // Utils.runAfterLayout rather than filled here.
    Utils.runAfterLayout(buttonLayout, new BenefitsListReadyListener(
        this, buttonLayout, list, benefits));
    return view;
  }

  public final class BenefitAdapter extends ArrayAdapter<Benefit> {

    /**
     * Resource id 0 is passed because getView builds its own rows and never inflates one.
     */
    public BenefitAdapter(ArrayList<Benefit> benefits) {
      super(G(), 0, benefits);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = new BenefitItemView(getContext());
      }

      // The cast holds because every row this adapter creates is a BenefitItemView.
      final BenefitItemView itemView = (BenefitItemView) convertView;
      final Benefit benefit = getItem(position);
      itemView.setIcon(benefit.iconRes);
      itemView.setTitle(benefit.titleRes);
      itemView.setDescription(benefit.descriptionRes);

      return convertView;
    }
  }

  @Override
  public final void X() {
    super.X();
  }

  @Override
  public final String label() {
    return "Upgrade screen";
  }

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

  @Override
  public final void showInitError() {
    final Bundle dialogArgs = new Bundle();
    dialogArgs.putInt("ARG_TITLE_RES",
        R.string.pro_upgrade_in_app_billing_could_not_init_error_title);
    dialogArgs.putInt("ARG_MESSAGE_RES",
        R.string.pro_upgrade_in_app_billing_could_not_init_error_message);
    dialogArgs.putInt("ARG_POS_BUTTON_RES", R.string.OK);
    final AlertDialogFragment dialog = new AlertDialogFragment();
    dialog.o0(dialogArgs);
    dialog.u0(H(), BaseProStatusFragment.newUniqueId());
  }

  @Override
  public final void startPurchase(List<PurchaseOffering<?>> offerings) {
    // An empty offering list is reported as a billing init error, not a purchase error.
    if (offerings.isEmpty()) {
      showInitError();
      return;
    }
    final BillingManager billing = this.billing;
    final Activity activity = G();
    // Only the first offering is used, and it must be a GpPurchaseOffering or an
    // IllegalArgumentException is thrown.
    final PurchaseOffering<?> offering = offerings.get(0);
    if (!(offering instanceof GpPurchaseOffering)) {
      throw new IllegalArgumentException("PurchaseOffering offering must be of GpPurchaseOffering type!");
    }
    // Without a connection no purchase flow is attempted; the user sees the purchase error dialog.
    if (!billing.connected) {
      showPurchaseError();
      return;
    }

    final SkuDetails skuDetails = ((GpPurchaseOffering) offering).skuDetails;
    final ArrayList<SkuDetails> skuList = new ArrayList<>();
    skuList.add(skuDetails);
    final PlayBillingClient client = billing.client;
    final boolean hasSkus = !skuList.isEmpty();
    if (!hasSkus) {
      throw new IllegalArgumentException("Details of the products must be provided.");
    }
    if (!hasSkus) {
      throw null;
    }
    // A null skuDetails on the offering is rejected here, before any client call.
    if (skuList.contains(null)) {
      throw new IllegalArgumentException("SKU cannot be null.");
    }
    // All SKUs must share one type and one package name, except where either side is
    // play_pass_subs.
    if (skuList.size() > 1) {
      final SkuDetails firstDetails = skuList.get(0);
      final String firstType = firstDetails.a();
      final int count = skuList.size();
      for (int i = 0; i < count; i++) {
        final SkuDetails other = skuList.get(i);
        if (!firstType.equals("play_pass_subs") && !other.a().equals("play_pass_subs")
            && !firstType.equals(other.a())) {
          throw new IllegalArgumentException("SKUs should have the same type.");
        }
      }
      final String firstPackage = firstDetails.b.optString("packageName");
      for (int i = 0; i < count; i++) {
        final SkuDetails other = skuList.get(i);
        if (!firstType.equals("play_pass_subs") && !other.a().equals("play_pass_subs")
            && !firstPackage.equals(other.b.optString("packageName"))) {
          throw new IllegalArgumentException("All SKUs must have the same package name.");
        }
      }
    }

    final PurchaseFlowParams params = new PurchaseFlowParams();
    // A non-empty package name on the first SKU counts as an extra param below, so such a SKU
    // needs extraParamsSupported to launch.
    params.hasPackageName = hasSkus && !skuList.get(0).b.optString("packageName").isEmpty();
    params.accountId = null;
    params.profileId = null;
    final boolean hasOldSku = !(TextUtils.isEmpty(null) && TextUtils.isEmpty(null));
    final boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
    if (hasOldSku && hasExternalTransactionId) {
      throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
    }
    final PurchaseFlowParams.UpdateParams updateParams = new PurchaseFlowParams.UpdateParams();
    updateParams.oldPurchaseToken = null;
    updateParams.prorationMode = 0;
    updateParams.originalExternalTransactionId = null;
    params.updateParams = updateParams;
    params.skuDetailsList = new ArrayList<>(skuList);
    params.offerPersonalized = false;
    final e_2 emptyList = g_2.s;
    params.productParamsList = l_2.v;

    a_2 result;
    launch:
    {
      // Unlike the later checks, this failure is logged but notifyResult is not called.
      if (client.broadcastManager == null || client.broadcastManager.listener == null) {
        result = b_2.s;
        client.logFailure(BillingLogs.failure(12, 2, result));
        break launch;
      }
      if (!client.isReady()) {
        result = b_2.k;
        client.logFailure(BillingLogs.failure(2, 2, result));
        client.notifyResult(result);
        break launch;
      }

      final ArrayList<SkuDetails> skus = new ArrayList<>();
      skus.addAll(params.skuDetailsList);
      final g_2 products = params.productParamsList;
      final Iterator<SkuDetails> skuIterator = skus.iterator();
      final SkuDetails firstSku = skuIterator.hasNext() ? skuIterator.next() : null;
      final Iterator<?> productIterator = products.iterator();
      final PurchaseFlowParams.ProductParams firstProduct = (PurchaseFlowParams.ProductParams)
          (productIterator.hasNext() ? productIterator.next() : null);
      if (firstSku == null) {
        throw null;
      }
      final String skuId = firstSku.b.optString("productId");
      final String skuType = firstSku.a();

      final boolean hasExtraParams = params.accountId != null
          || params.profileId != null
          || params.updateParams.originalExternalTransactionId != null
          || params.updateParams.prorationMode != 0
          || params.hasPackageName
          || params.offerPersonalized;

      // A "subs" SKU needs subscriptionsSupported; each capability check ends the launch with its
      // own result.
      if (skuType.equals("subs") && !client.subscriptionsSupported) {
        int logLevel = v.a;
        result = b_2.m;
        client.logFailure(BillingLogs.failure(9, 2, result));
        client.notifyResult(result);
        break launch;
      }
      if (hasExtraParams && !client.extraParamsSupported) {
        int logLevel = v.a;
        result = b_2.g;
        client.logFailure(BillingLogs.failure(18, 2, result));
        client.notifyResult(result);
        break launch;
      }
      if (skus.size() > 1 && !client.multiSkuSupported) {
        int logLevel = v.a;
        result = b_2.o;
        client.logFailure(BillingLogs.failure(19, 2, result));
        client.notifyResult(result);
        break launch;
      }
      if (!products.isEmpty() && !client.productDetailsSupported) {
        int logLevel = v.a;
        result = b_2.q;
        client.logFailure(BillingLogs.failure(20, 2, result));
        client.notifyResult(result);
        break launch;
      }

      final Future<?> future;
      final int failureReason;
      if (client.extraParamsSupported) {
        final boolean pendingPurchasesEnabled = client.pendingPurchasesEnabled;
        final boolean alternativeBillingEnabled = client.alternativeBillingEnabled;
        final String libraryVersion = client.libraryVersion;
        final Bundle extras = new Bundle();
        extras.putString("playBillingLibraryVersion", libraryVersion);
        final int prorationMode = params.updateParams.prorationMode;
        if (prorationMode != 0) {
          extras.putInt("prorationMode", prorationMode);
        }
        if (!TextUtils.isEmpty(params.accountId)) {
          extras.putString("accountId", params.accountId);
        }
        if (!TextUtils.isEmpty(params.profileId)) {
          extras.putString("obfuscatedProfileId", params.profileId);
        }
        if (params.offerPersonalized) {
          extras.putBoolean("isOfferPersonalizedByDeveloper", true);
        }
        if (!TextUtils.isEmpty(null)) {
          extras.putStringArrayList("skusToReplace",
              new ArrayList<>(Arrays.asList(new String[]{null})));
        }
        if (!TextUtils.isEmpty(params.updateParams.oldPurchaseToken)) {
          extras.putString("oldSkuPurchaseToken", params.updateParams.oldPurchaseToken);
        }
        if (!TextUtils.isEmpty(null)) {
          extras.putString("oldSkuPurchaseId", null);
        }
        if (!TextUtils.isEmpty(params.updateParams.originalExternalTransactionId)) {
          extras.putString("originalExternalTransactionId",
              params.updateParams.originalExternalTransactionId);
        }
        if (!TextUtils.isEmpty(null)) {
          extras.putString("paymentsPurchaseParams", null);
        }
        if (pendingPurchasesEnabled) {
          extras.putBoolean("enablePendingPurchases", true);
        }
        if (alternativeBillingEnabled) {
          extras.putBoolean("enableAlternativeBilling", true);
        }

        final List<?> productList;
        if (!skus.isEmpty()) {
          final ArrayList<String> skuDetailsTokens = new ArrayList<>();
          final ArrayList<String> offerIdTokens = new ArrayList<>();
          final ArrayList<String> offerIds = new ArrayList<>();
          final ArrayList<Integer> offerTypes = new ArrayList<>();
          final ArrayList<String> serializedDocids = new ArrayList<>();
          boolean hasOfferIdTokens = false;
          boolean hasOfferIds = false;
          boolean hasOfferTypes = false;
          boolean hasSerializedDocids = false;
          // The offer token, offer id, offer type and docid lists get one entry per SKU, even an
          // empty string or 0, so they stay index-aligned with skus; skuDetailsTokens gets only
          // non-empty tokens and can be shorter.
          for (SkuDetails sku : skus) {
            if (!sku.b.optString("skuDetailsToken").isEmpty()) {
              skuDetailsTokens.add(sku.b.optString("skuDetailsToken"));
            }
            final JSONObject skuJson = sku.b;
            // If the camel-case key is missing or empty, optString returns "" and the snake-case
            // key is tried instead.
            String offerIdToken = skuJson.optString("offerIdToken");
            if (offerIdToken.isEmpty()) {
              offerIdToken = skuJson.optString("offer_id_token");
            }
            final String offerId = sku.b.optString("offer_id");
            final int offerType = sku.b.optInt("offer_type");
            final String serializedDocid = sku.b.optString("serializedDocid");
            offerIdTokens.add(offerIdToken);
            hasOfferIdTokens |= !TextUtils.isEmpty(offerIdToken);
            offerIds.add(offerId);
            hasOfferIds |= !TextUtils.isEmpty(offerId);
            offerTypes.add(Integer.valueOf(offerType));
            hasOfferTypes |= offerType != 0;
            hasSerializedDocids |= !TextUtils.isEmpty(serializedDocid);
            serializedDocids.add(serializedDocid);
          }
          productList = products;
          if (!skuDetailsTokens.isEmpty()) {
            extras.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
          }
          // Each aligned list is sent only if at least one entry is non-empty or non-zero.
          // Example: two SKUs where only the second has offer_id "x" give SKU_OFFER_ID_LIST ["",
          // "x"].
          if (hasOfferIdTokens) {
            extras.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
          }
          if (hasOfferIds) {
            extras.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
          }
          if (hasOfferTypes) {
            extras.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
          }
          if (hasSerializedDocids) {
            extras.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocids);
          }
          // The first SKU travels as skuId; only the rest go here, with their types in the same
          // order. Example: SKUs [A, B, C] give skuId A and additionalSkus [B, C].
          if (skus.size() > 1) {
            final ArrayList<String> additionalSkus = new ArrayList<>(skus.size() - 1);
            final ArrayList<String> additionalSkuTypes = new ArrayList<>(skus.size() - 1);
            for (int i = 1; i < skus.size(); i++) {
              additionalSkus.add(skus.get(i).b.optString("productId"));
              additionalSkuTypes.add(skus.get(i).a());
            }
            extras.putStringArrayList("additionalSkus", additionalSkus);
            extras.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
          }
        } else {
          productList = products;
          final ArrayList<String> additionalSkus = new ArrayList<>(productList.size() - 1);
          final ArrayList<String> additionalSkuTypes = new ArrayList<>(productList.size() - 1);
          final ArrayList<String> skuDetailsTokens = new ArrayList<>();
          final ArrayList<String> offerIdTokens = new ArrayList<>();
          final ArrayList<String> serializedDocids = new ArrayList<>();
          if (productList.size() > 0) {
            throw null;
          }
          extras.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
          if (!skuDetailsTokens.isEmpty()) {
            extras.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
          }
          if (!serializedDocids.isEmpty()) {
            extras.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocids);
          }
          if (!additionalSkus.isEmpty()) {
            extras.putStringArrayList("additionalSkus", additionalSkus);
            extras.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
          }
        }

        // This runs after extras are built, so any SKU with an offer id token fails the launch on
        // a client without offerTokensSupported.
        if (extras.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !client.offerTokensSupported) {
          result = b_2.p;
          client.logFailure(BillingLogs.failure(21, 2, result));
          client.notifyResult(result);
          break launch;
        }

        final boolean hasSkuPackageName;
        if (!TextUtils.isEmpty(firstSku.b.optString("packageName"))) {
          extras.putString("skuPackageName", firstSku.b.optString("packageName"));
          hasSkuPackageName = true;
        } else {
          if (firstProduct != null) {
            throw null;
          }
          hasSkuPackageName = false;
        }
        if (!TextUtils.isEmpty(null)) {
          extras.putString("accountName", null);
        }

        // A PROXY_PACKAGE extra on the caller's intent is forwarded with its versionName; if that
        // package is not installed, the literal "package not found" is sent.
        final Intent callerIntent = activity.getIntent();
        if (callerIntent == null) {
          int logLevel = v.a;
        } else if (!TextUtils.isEmpty(callerIntent.getStringExtra("PROXY_PACKAGE"))) {
          final String proxyPackage = callerIntent.getStringExtra("PROXY_PACKAGE");
          extras.putString("proxyPackage", proxyPackage);
          try {
            extras.putString("proxyPackageVersion",
                client.context.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
          } catch (PackageManager.NameNotFoundException e) {
            extras.putString("proxyPackageVersion", "package not found");
          }
        }

        // Worked example: with product params present and productDetailsSupported the version is
        // 17; with no product params, skuPackageSupported and a non-empty skuPackageName it is 15;
        // otherwise it is 9 when pendingPurchasesEnabled is set and 6 when it is not.
        final int apiVersion = client.productDetailsSupported && !productList.isEmpty() ? 17
            : client.skuPackageSupported && hasSkuPackageName ? 15
            : client.pendingPurchasesEnabled ? 9 : 6;
        future = client.submit(new LaunchFlowTask(client, apiVersion, skuId, skuType, params, extras),
            5000L, null, client.handler);
        // failureReason is logged only when the response bundle is null; a non-null bundle with a
        // non-zero code logs 23 instead.
        failureReason = 78;
      } else {
        future = client.submit(new LegacyLaunchFlowTask(client, skuId, skuType),
            5000L, null, client.handler);
        failureReason = 80;
      }

      try {
        if (future == null) {
          result = b_2.k;
          client.logFailure(BillingLogs.failure(25, 2, result));
          client.notifyResult(result);
          break launch;
        }
        // Waits at most 5000 ms. A timeout or cancellation maps to one result; any other
        // exception, including a failed Bundle cast, maps to another.
        final Bundle response = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
        final int responseCode = v.a("BillingClient", response);
        final String debugMessage = v.d("BillingClient", response);
        if (responseCode != 0) {
          result = b_2.a(debugMessage, responseCode);
          client.logFailure(BillingLogs.failure(response != null ? 23 : failureReason, 2, result));
          client.notifyResult(result);
          break launch;
        }
        // Only with response code 0 is the buy intent handed to ProxyBillingActivity, started from
        // the current activity.
        final Intent intent = new Intent(activity, ProxyBillingActivity.class);
        intent.putExtra("BUY_INTENT", (PendingIntent) response.getParcelable("BUY_INTENT"));
        activity.startActivity(intent);
      } catch (TimeoutException | CancellationException e) {
        int logLevel = v.a;
        result = b_2.l;
        client.logFailure(BillingLogs.failure(4, 2, result));
        client.notifyResult(result);
        break launch;
      } catch (Exception e) {
        int logLevel = v.a;
        result = b_2.k;
        client.logFailure(BillingLogs.failure(5, 2, result));
        client.notifyResult(result);
        break launch;
      }
      result = b_2.j;
    }

    // Every break out of the launch block assigns result. The listener is registered only on a
    // zero result; every other outcome, early checks included, shows the purchase error dialog.
    if (result.a == 0) {
      billing.purchaseListener = this;
    } else {
      showPurchaseError();
    }
  }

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
    dialog.o0(dialogArgs);
    // This fixed tag is what onDialogButton matches to close the screen; error dialogs use
    // newUniqueId tags instead.
    dialog.u0(H(), "FRAGMENT_TAG_SUCCESS_BUYING");
    // Pro is unlocked as soon as the success dialog is shown, not when its button is pressed.
    Utils.unlockPro(true);
  }

  public final void showPurchaseError() {
    final Bundle dialogArgs = new Bundle();
    dialogArgs.putInt("ARG_TITLE_RES", R.string.pro_upgrade_error_buying_pro_version_title);
    dialogArgs.putInt("ARG_MESSAGE_RES", R.string.pro_upgrade_error_buying_pro_version_message);
    dialogArgs.putInt("ARG_POS_BUTTON_RES", R.string.OK);
    final AlertDialogFragment dialog = new AlertDialogFragment();
    dialog.o0(dialogArgs);
    dialog.u0(H(), BaseProStatusFragment.newUniqueId());
  }

  @Override
  public final void onDialogButton(AlertDialogFragment dialog, DialogInterface di, int which) {
    // user pressed a dialog button, either after a restore check or a purchase
    // so return to parent and mark result OK
    switch (dialog.P) {
      case "FRAGMENT_TAG_CHECK_PURCHASES_RESULT":
        // After a restore check the screen closes only for a pro user; otherwise pressing the
        // button only dismisses the dialog.
        if (Settings2.getInstance().isProUser()) {
          // The casts here require G() to return a ProUpgradeActivity.
          final Activity activity = (ProUpgradeActivity) G();
          activity.setResult(Activity.RESULT_OK, new Intent());
          activity.finish();
        }
        break;
      case "FRAGMENT_TAG_ALREADY_OWNS":
      case "FRAGMENT_TAG_SUCCESS_BUYING": {
        final Activity activity = (ProUpgradeActivity) G();
        activity.setResult(Activity.RESULT_OK, new Intent());
        activity.finish();
        break;
      }
      default:
        break;
    }
  }
}
