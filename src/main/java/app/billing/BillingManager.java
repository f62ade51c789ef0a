/*
 * Wraps the Play billing client in a lazily created, process-wide singleton. The constructor
 * starts the connection, and a failed setup schedules a DispatchRunnable after a delay that
 * doubles each time. Purchase and status queries run only while connected. requestProStatus parks
 * one callback while disconnected, and a successful setup replays it, along with the in-app and
 * subscription-detail queries when observers or listeners are registered. Purchase updates
 * acknowledge or report the two pro products and turn the other response codes into dialogs.
 * dispatchProState notifies each registered observer once and then drops it.
 */
package app.billing;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.briterix.tsp.R;
import com.briterix.tsp.app.TspApplication;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import app.callback.ProStateObserver;
import app.callback.ProStatusCallback;
import app.core.Utils;
import dialogs.AlertDialogFragment;
import app.model.ProState;
import app.purchase.DialogResultListener;
import app.purchase.PurchaseListener;
import app.purchases.InappPurchasesListener;
import app.settings.ProUpgradeFragment;
import app.tasks.DispatchRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class BillingManager implements BillingClientStateListener, PurchasesUpdatedListener {
    /**
     * volatile is required for the double-checked locking in getInstance, so another thread never
     * sees a reference to a partly constructed manager.
     */
    public static volatile BillingManager instance;

    public static final long INITIAL_RETRY_DELAY_MS = TimeUnit.SECONDS.toMillis(2);
    public static final long MAX_RETRY_DELAY_MS = TimeUnit.MINUTES.toMillis(10);

    /**
     * Bound to the main looper, so delayed reconnect runnables execute on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public long retryDelay = INITIAL_RETRY_DELAY_MS;
    public boolean connected = false;
    /**
     * Sets backed by ConcurrentHashMap let callbacks add entries while dispatchProState iterates
     * and removes through the iterator.
     */
    public final Set<PurchaseListener> updateListeners = Collections.newSetFromMap(new ConcurrentHashMap<>());
    public final Set<ProStateObserver> stateCallbacks = Collections.newSetFromMap(new ConcurrentHashMap<>());
    public final BillingClient billingClient;
    public DialogResultListener view;

    public ProStatusCallback pendingCallback;

    /**
     * The unlocked check skips synchronization once the manager exists. The second check inside
     * the lock stops two threads that both saw null from building two billing clients.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager();
                }
            }
        }
        return instance;
    }

    /**
     * Needs TspApplication.instance to be set already, or it throws IllegalArgumentException
     * before any client is built. The connection starts at once, so setup results arrive
     * asynchronously after construction.
     */
    public BillingManager() {
        TspApplication context  = TspApplication.instance;

        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        } else {
            this.billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        }

        this.billingClient.startConnection(this);
    }

    /**
     * Does nothing when not connected. onBillingSetupFinished reissues it after a successful setup
     * while stateCallbacks is non-empty.
     */
    public final void queryInappPurchases() {
        if (connected) {
            InappPurchasesListener responseListener = new InappPurchasesListener(this);
            billingClient.queryPurchasesAsync("inapp", responseListener);
        }
    }

    public final void onBillingSetupFinished(BillingResult result) {
        // 0 is BillingResponseCode.OK in the Play Billing library.
        if (result.getResponseCode() == 0) {
            // Success resets the delay, so a later failure starts again at 2 seconds.
            retryDelay = INITIAL_RETRY_DELAY_MS;
            connected = true;
            if (!stateCallbacks.isEmpty()) queryInappPurchases();
            if (!updateListeners.isEmpty()) queryProSubscription();
            // Replaying before clearing is safe because connected is now true, so requestProStatus
            // queries instead of parking the callback again.
            if (pendingCallback != null) {
                requestProStatus(pendingCallback);
                pendingCallback = null;
            }
        } else {
            connected = false;
            // Reconnect with exponential backoff
            handler.postDelayed(new DispatchRunnable(2, this), retryDelay);
            // Worked example: consecutive failures wait 2, 4, 8, …, 512 seconds, then 1024 is
            // capped to 600 seconds (10 minutes).
            retryDelay = Math.min(retryDelay * 2, MAX_RETRY_DELAY_MS);
        }
    }

    /**
     * The store dropped the connection: queries wait for the reconnect, whose setup replays them.
     */
    @Override
    public final void onBillingServiceDisconnected() {
        connected = false;
        // The delay is neither doubled nor reset here, so it reuses whatever the last setup
        // outcome left, which is 2 seconds after a success.
        handler.postDelayed(new DispatchRunnable(2, this), retryDelay);
    }

    public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == 0 && purchases != null && !purchases.isEmpty()) {
            for (Purchase purchase : purchases) {
                int purchaseState = purchase.getPurchaseState();
                switch (purchaseState) {
                    // 1 is Purchase.PurchaseState.PURCHASED; purchases in any other state are
                    // skipped silently.
                    case 1:
                        // Only purchases whose products contain one of the two pro product ids are
                        // acknowledged or reported.
                        if (purchase.getProducts().contains("com.briterix.android.tsp.fullproversion") || purchase.getProducts().contains("com.briterix.android.tsp.profeaturesyearlysubscription")) {
                            // An unacknowledged pro purchase is acknowledged first, and
                            // PurchaseAckCallback shows success once the acknowledgement returns
                            // code 0. An already acknowledged purchase reports success directly.
                            if (!purchase.isAcknowledged()){
                                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken()).build();
                                PurchaseAckCallback listener = new PurchaseAckCallback(this);
                                billingClient.acknowledgePurchase(params, listener);
                            } else if (view != null) view.showPurchaseSuccess();
                            break;
                        }
                }
            }
        } else {
            // Also reached when the code is 0 but the list is null or empty; that case falls to default
            // and shows the purchase error.
            switch (billingResult.getResponseCode()) {
                // 7 is BillingResponseCode.ITEM_ALREADY_OWNED. Both the dialog and
                // setProUnlocked(true) happen only when a view is attached, so with no view, pro
                // is not unlocked here.
                case 7:
                    if (view != null) {
                        // view must be a ProUpgradeFragment, or this cast throws.
                        Fragment fragment = (ProUpgradeFragment) view;
                        Bundle bundle = new Bundle();
                        bundle.putInt("ARG_TITLE_RES", R.string.pro_upgrade_error_buying_already_owns);
                        bundle.putInt("ARG_TITLE_ICON_RES", R.drawable.ic_check);
                        bundle.putInt("ARG_MESSAGE_RES", R.string.pro_upgrade_error_already_owns_message);
                        bundle.putInt("ARG_POS_BUTTON_RES", R.string.pro_upgrade_success_buying_pro_version_button);
                        AlertDialogFragment dialog = new AlertDialogFragment();
                        dialog.setArguments(bundle);
                        dialog.show(fragment.getParentFragmentManager(), "FRAGMENT_TAG_ALREADY_OWNS");
                        Utils.setProUnlocked(true);
                    }
                    break;
                // 1 is BillingResponseCode.USER_CANCELED.
                case 1:
                    //User clicked cancel. Do nothing
                    break;
                default:
                    if (view != null) view.showPurchaseError();
                    break;
            }
        }
    }

    /**
     * Each observer is removed right after its call, so every ProStateListener registered per
     * request fires at most once.
     */
    public final void dispatchProState(ProState proState) {
        Iterator<ProStateObserver> iterator = stateCallbacks.iterator();
        while (iterator.hasNext()) {
            iterator.next().onProStateChanged(proState);
            iterator.remove();
        }
    }

    /**
     * Fetches details for the yearly subscription product only. SkuDetailsListener receives the
     * same id used in the query.
     */
    public final void queryProSubscription() {
        final String productId = "com.briterix.android.tsp.profeaturesyearlysubscription";
        ArrayList<String> skuList = new ArrayList<>(Collections.singletonList(productId));

        SkuDetailsListener responseListener = new SkuDetailsListener(this, productId);

        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType("subs").build();
        billingClient.querySkuDetailsAsync(params, responseListener);
    }

    /**
     * When disconnected, the callback is parked and replayed from onBillingSetupFinished.
     */
    public final void requestProStatus(ProStatusCallback callback) {
        // Only one callback can be parked. A second call while disconnected replaces the first,
        // and the first is then never answered.
        if (connected) {
            PurchaseResultHandler resultHandler = new PurchaseResultHandler(this, callback);
            billingClient.queryPurchasesAsync("subs", resultHandler);
        } else {
            pendingCallback = callback;
        }

    }
}
