package app.billing;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.activity.z_2;
import androidx.fragment.app.p_2;

import eventstore.SubscribeClickListener;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.briterix.tsp.R;
import com.briterix.tsp.app.TspApplication;

import app.billingclient.AcknowledgePurchaseParams;
import app.billingclient.AcknowledgeTask;
import app.billingclient.BillingClientImpl;
import app.billingclient.BillingClientStateListener;
import app.billingclient.BillingLogs;
import app.billingclient.ListenerTimeout;
import app.billingclient.PurchaseQueryTask;
import app.billingclient.PurchaseQueryTimeout;
import app.billingclient.PurchasesUpdatedListener;
import app.billingclient.SkuDetailsQueryTask;
import app.callback.ProStateObserver;
import app.callback.ProStatusCallback;
import app.core.Utils;
import dialogs.AlertDialogFragment;
import app.model.ProState;
import app.purchase.DialogResultListener;
import app.purchase.PurchaseListener;
import app.purchases.InappPurchasesListener;
import app.settings.SongArrangeFragment;
import app.tasks.DispatchRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Process-wide singleton. The constructor starts the connection, and onSetupFinished either
 * replays queued work or schedules a reconnect.
 */
public final class BillingManager implements BillingClientStateListener, PurchasesUpdatedListener {
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public static volatile BillingManager instance;

    public static final long INITIAL_RETRY_DELAY_MS = TimeUnit.SECONDS.toMillis(2);
    /**
     * Backoff runs 2 s, 4 s, 8 s … 512 s, then stays at the 600 s cap.
     */
    public static final long MAX_RETRY_DELAY_MS = TimeUnit.MINUTES.toMillis(10);

    public final Handler handler = new Handler(Looper.getMainLooper());
    public long retryDelay = INITIAL_RETRY_DELAY_MS;
    public boolean connected = false;
    public final Set<PurchaseListener> updateListeners = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Concurrent sets, so callbacks can be added while dispatchProState iterates over and removes
     * them.
     */
    public final Set<ProStateObserver> stateCallbacks = Collections.newSetFromMap(new ConcurrentHashMap<>());
    public final BillingClientImpl billingClient;
    public DialogResultListener view;

    /**
     * Holds one callback only; a second requestProStatus before connecting replaces the first.
     */
    public ProStatusCallback pendingCallback;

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
     * Throws if TspApplication.instance is not yet set, so getInstance must not run before the
     * application object exists.
     */
    public BillingManager() {
        TspApplication context  = TspApplication.instance;
        z_2 enablePendingPurchases = new z_2();

        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        } else {
            this.billingClient = new BillingClientImpl(enablePendingPurchases, context, this);
        }

        this.billingClient.startConnection(this);
    }

    public final void queryInappPurchases() {
        if (connected) {
            InappPurchasesListener responseListener = new InappPurchasesListener(this);
            billingClient.queryPurchasesAsync("inapp", responseListener);
        }
    }

    public final void onSetupFinished(BillingResult result) {
        if (result.a == 0) {
            retryDelay = INITIAL_RETRY_DELAY_MS;
            connected = true;
            // Replays work that callers queued while the client was disconnected.
            if (!stateCallbacks.isEmpty()) queryInappPurchases();
            if (!updateListeners.isEmpty()) queryProSubscription();
            if (pendingCallback != null) {
                requestProStatus(pendingCallback);
                // Safe to clear after the call: connected is now true, so requestProStatus does
                // not park the callback again.
                pendingCallback = null;
            }
        } else {
            connected = false;
            // Reconnect with exponential backoff
            handler.postDelayed(new DispatchRunnable(2, this), retryDelay);
            // For example, 320 s doubles to 640 s and is capped at 600 s.
            retryDelay = Math.min(retryDelay * 2, MAX_RETRY_DELAY_MS);
        }
    }

    public final void onPurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.a == 0 && purchases != null && !purchases.isEmpty()) {
            for (Purchase purchase : purchases) {
                // Missing purchaseState defaults to 1. Value 4 maps to 2 and every other value to
                // 1; only 1 is handled below, so a raw 4 is skipped.
                int purchaseState = purchase.c.optInt("purchaseState", 1);
                if (purchaseState != 4) {
                    purchaseState = 1;
                } else {
                    purchaseState = 2;
                }
                switch (purchaseState) {
                    case 1:
                        // Only purchases whose a() contains one of the two pro product ids are
                        // acknowledged or reported.
                        if (purchase.a().contains("com.briterix.android.tsp.fullproversion") || purchase.a().contains("com.briterix.android.tsp.profeaturesyearlysubscription")) {
                            JSONObject jsonObj = purchase.c;
                            // A missing "acknowledged" flag defaults to true, so such a purchase
                            // only shows success.
                            if (!jsonObj.optBoolean("acknowledged", true)){
                                // Prefers "token" and falls back to "purchaseToken". An empty
                                // result is caught by the isEmpty branch below.
                                String token = jsonObj.optString("token", jsonObj.optString("purchaseToken"));
                                if (token == null) {
                                    throw new IllegalArgumentException("Purchase token must be set");
                                } else {
                                    AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();
                                    params.purchaseToken = token;
                                    BillingClientImpl billingClient = this.billingClient;
                                    PurchaseAckCallback listener = new PurchaseAckCallback(this);
                                    // Each failure branch logs and then reports through the same
                                    // listener, so callers see one result path.
                                    if (!billingClient.isReady()) {
                                        BillingResult result = com.android.billingclient.api.b_2.k;
                                        billingClient.log(BillingLogs.createEvent(2, 3, result));
                                        listener.onAcknowledgeResult(result);
                                    } else if (TextUtils.isEmpty(params.purchaseToken)) {
                                        BillingResult result = com.android.billingclient.api.b_2.h;
                                        billingClient.log(BillingLogs.createEvent(26, 3, result));
                                        listener.onAcknowledgeResult(result);
                                    } else if (!billingClient.acknowledgeSupported) {
                                        BillingResult result = com.android.billingclient.api.b_2.b;
                                        billingClient.log(BillingLogs.createEvent(27, 3, result));
                                        listener.onAcknowledgeResult(result);
                                    } else if (billingClient.submit(new AcknowledgeTask(billingClient, params, listener), 30000L, new ListenerTimeout(billingClient, 1, listener), billingClient.getHandler()) == null) {
                                        BillingResult result = billingClient.connectionErrorResult();
                                        billingClient.log(BillingLogs.createEvent(25, 3, result));
                                        listener.onAcknowledgeResult(result);
                                    }
                                }
                            } else if (view != null) ((SongArrangeFragment) view).showPurchaseSuccess();
                            break;
                        }
                }
            }
        } else {
            // Also reached when a is 0 but the list is null or empty; that case falls to default
            // and shows the purchase error.
            switch (billingResult.a) {
                case 7:
                    if (view != null) {
                        // view must be a SongArrangeFragment, or this cast throws.
                        p_2 fragment = (SongArrangeFragment) view;
                        Bundle bundle = new Bundle();
                        bundle.putInt("ARG_TITLE_RES", R.string.pro_upgrade_error_buying_already_owns);
                        bundle.putInt("ARG_TITLE_ICON_RES", R.drawable.ic_check);
                        bundle.putInt("ARG_MESSAGE_RES", R.string.pro_upgrade_error_already_owns_message);
                        bundle.putInt("ARG_POS_BUTTON_RES", R.string.pro_upgrade_success_buying_pro_version_button);
                        AlertDialogFragment dialog = new AlertDialogFragment();
                        dialog.o0(bundle);
                        dialog.u0(fragment.H(), "FRAGMENT_TAG_ALREADY_OWNS");
                        // Pro is unlocked here only when a view is attached.
                        Utils.setProUnlocked(true);
                    }
                    break;
                case 1:
                    //User clicked cancel. Do nothing
                    break;
                default:
                    if (view != null) ((SongArrangeFragment) view).showPurchaseError();
                    break;
            }
        }
    }

    /**
     * Observers are one-shot: each gets one state and is then removed.
     */
    public final void dispatchProState(ProState proState) {
        Iterator<ProStateObserver> iterator = stateCallbacks.iterator();
        while (iterator.hasNext()) {
            iterator.next().onProStateChanged(proState);
            iterator.remove();
        }
    }

    /**
     * Only the yearly subscription id is queried.
     */
    public final void queryProSubscription() {
        final String productId = "com.briterix.android.tsp.profeaturesyearlysubscription";
        ArrayList<String> skuList = new ArrayList<>(Collections.singletonList(productId));

        SubscribeClickListener responseListener = new SubscribeClickListener(this, productId);

        BillingClientImpl billingClient = this.billingClient;
        if (!billingClient.isReady()) {
            BillingResult result = com.android.billingclient.api.b_2.k;
            billingClient.log(BillingLogs.createEvent(2, 8, result));
            responseListener.onSkuDetailsResponse(result, null);
        } else {
            if (TextUtils.isEmpty("subs")) {
                BillingResult result = com.android.billingclient.api.b_2.e;
                billingClient.log(BillingLogs.createEvent(49, 8, result));
                responseListener.onSkuDetailsResponse(result, null);
            } else if (billingClient.submit(new SkuDetailsQueryTask(billingClient, "subs", skuList, responseListener), 30000L, new ListenerTimeout(billingClient, 0, responseListener), billingClient.getHandler()) == null) {
                BillingResult result = billingClient.connectionErrorResult();
                billingClient.log(BillingLogs.createEvent(25, 8, result));
                responseListener.onSkuDetailsResponse(result, null);
            }
        }
    }

    /**
     * When disconnected, the callback is parked and replayed from onSetupFinished.
     */
    public final void requestProStatus(ProStatusCallback callback) {
        if (connected) {
            PurchaseResultHandler resultHandler = new PurchaseResultHandler(this, callback);
            BillingClientImpl billingClient = this.billingClient;
            if (!billingClient.isReady()) {
                BillingResult result = com.android.billingclient.api.b_2.k;
                billingClient.log(BillingLogs.createEvent(2, 11, result));
                // Failures pass a null list, so the handler falls through to onNoPurchases.
                resultHandler.onPurchasesResult(result, null);
            } else if (billingClient.submit(
                    new PurchaseQueryTask(billingClient, resultHandler), 30000L,
                    new PurchaseQueryTimeout(billingClient, 0, resultHandler), billingClient.getHandler()) == null) {
                BillingResult result = billingClient.connectionErrorResult();
                billingClient.log(BillingLogs.createEvent(25, 11, result));
                resultHandler.onPurchasesResult(result, null);
            }
        } else {
            pendingCallback = callback;
        }

    }
}
