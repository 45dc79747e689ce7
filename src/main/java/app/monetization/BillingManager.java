/*
 * Wraps the Play Billing client so in-app products can be listed, priced, bought and granted. Two
 * volatile state flags drive everything: connectionState tracks the client connection and
 * productState tracks the product-detail query, and public calls bail out unless both reach READY.
 * Connection and queries finish in asynchronous listeners, so startConnection re-enters
 * queryProducts once setup succeeds, the SKU callback fills skuDetails, and purchase updates flow
 * through handlePurchase into grantPurchase. Each product is queried in two forms, plain and with
 * a "noads" suffix, and the suffix decides whether a purchase is consumed or acknowledged.
 */
package app.monetization;

import android.content.Intent;

import com.LibAndroid.Utils.Application.LauncherConfig;
import com.LibAndroid.Utils.Application.QuarzoAppGlobal;
import com.LibAndroid.Utils.Application.QuarzoLauncher;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.cipher.StringUtils;
import core.EventListener;
import app.platform.Log;
import app.platform.PlatformInput;
import storage.Prefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingManager {
    /**
     * Filled only by the SKU-details callback and keyed by SKU; it stays null until that query
     * succeeds, which isProductReady and getPrice check.
     */
    Map<String, SkuDetails> skuDetails;
    private BillingClient billingClient;
    /**
     * Volatile because the billing listeners write these states from callback threads while the
     * synchronized public methods read them.
     */
    private volatile BillingState connectionState = BillingState.UNINITIALIZED;
    private volatile BillingState productState = BillingState.UNINITIALIZED;
    private String pendingSku = "";

    private final QuarzoLauncher launcher;
    private final String appKey;
    private final EventListener listener;
    private final PlatformInput platformInput;
    private final LauncherConfig settings;

    private enum BillingState {
        UNINITIALIZED,  // Estado inicial
        INITIALIZING,   // Conexión en progreso
        READY,         // Cliente listo para usar
        ERROR          // Error en conexión
    }

    public BillingManager(QuarzoLauncher launcher, String appKey, EventListener listener,
                          PlatformInput platformInput) {
        this.launcher = launcher;
        this.appKey = appKey;
        this.listener = listener;
        this.platformInput = platformInput;
        this.settings = launcher.config;
    }

    /**
     * Does nothing unless the client is connected and products are loaded; an exception here sets
     * productState to ERROR, which blocks later purchases and getPrice because nothing in this
     * class sets it back.
     */
    public synchronized void purchase(String sku, boolean removeAds) {
        if (!ensureConnected() || !isProductReady()) return;
        String session = Prefs.getSessionId();
        logEvent("buy1", sku, session);

        if (!ensureConnected()) {
            return;
        }
        logEvent("buy2", sku, session);

        try {
            // Only SKUs returned by queryProducts can be bought; an unknown SKU is logged and
            // dropped.
            SkuDetails skuDetails = this.skuDetails.get(sku);
            if (skuDetails == null) {
                logError("BuyItem.Error.nullItem");
                return;
            }

            BillingFlowParams flowParams =
                    BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();

            // The outcome of the purchase arrives later through the PurchasesUpdatedListener set
            // in startConnection; here only a failed launch is logged.
            BillingResult response = billingClient.launchBillingFlow(launcher, flowParams);

            if (!isOk(response)) {
                logResponse("BuyItem", response);
            }

        } catch (Exception e) {
            productState = BillingState.ERROR;
            logError(e.getLocalizedMessage());
        }
    }

    /**
     * Returns the store-formatted price, or an empty string when not connected, not loaded, or the
     * SKU is unknown.
     */
    public synchronized String getPrice(String sku) {
        if (!ensureConnected() || productState != BillingState.READY) {
            return "";
        }

        if (skuDetails != null) {
            SkuDetails item = skuDetails.get(sku);
            if (item != null) {
                return item.getPrice();
            }
        }
        return "";
    }

    public synchronized boolean isProductReady() {
        // ensureConnected can start a new connection as a side effect when the state is
        // UNINITIALIZED.
        return ensureConnected() && skuDetails != null && productState == BillingState.READY;
    }

    public synchronized boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always reports the result as unhandled; in this class billing results come through
        // listeners instead.
        return false;
    }

    /**
     * Resets only the connection state, so a later ensureConnected builds a new client;
     * productState and skuDetails keep their values.
     */
    public synchronized void dispose() {
        try {
            if (billingClient != null) {
                billingClient.endConnection();
            }
            billingClient = null;
            connectionState = BillingState.UNINITIALIZED;
        } catch (Exception ex) {
            Log.print("@@@@INAPPv4", "Inapp.OnDestroy.Error:" + ex.getLocalizedMessage());
        }
    }

    private void handlePurchase(Purchase purchase) {
        // Only the first SKU of the purchase is used. A SKU containing "noads" is treated as
        // permanent and acknowledged; any other is consumed so it can be bought again.
        String sku = purchase.getSkus().get(0);
        boolean isConsumable = !sku.contains("noads");

        try {
            if (isConsumable) {
                ConsumeParams params =
                        ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                // grantPurchase runs only after the consume succeeds.
                billingClient.consumeAsync(params, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        if (isOk(billingResult)) {
                            grantPurchase(sku);
                        } else {
                            logResponse("onConsumeResponse", billingResult);
                        }
                    }
                });
            } else {
                // A purchase whose state is not 1, or that is already acknowledged, is skipped
                // here, so nothing is granted for it on this path.
                if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                            new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                    if (isOk(billingResult)) {
                                        grantPurchase(sku);
                                    } else {
                                        logResponse("onAcknowledgePurchaseResponse", billingResult);
                                    }
                                }
                            });
                }
            }
        } catch (Exception ex) {
            logEvent("buyexc", "", ex.getMessage());
            logError(ex.getLocalizedMessage());
        }
    }

    /**
     * Refreshes input and marks ads removed for every granted SKU, consumable or not, then reports
     * the product id with the suffix stripped: "goldnoads" loses its last five characters to give
     * "gold", while "gold" passes through unchanged.
     */
    private void grantPurchase(String sku) {
        platformInput.refresh();
        Prefs.setAdsRemoved(launcher);

        if (listener != null) {
            String pid = sku;
            if (sku.contains("noads")) {
                pid = sku.substring(0, sku.length() - 5);
            }
            listener.onEvent(4, pid);
        }
    }

    private boolean isOk(BillingResult billingResult) {
        // A null result counts as failure; only response code 0, named OK in responseCodeName,
        // succeeds.
        if (billingResult == null) return false;
        return billingResult.getResponseCode() == 0;
    }

    /**
     * Maps response codes to names for logs; an unknown code renders as the number plus "?", so 12
     * becomes "12?".
     */
    private String responseCodeName(int code) {
        switch (code) {
            case 0:
                return "OK";
            case 1:
                return "USER_CANCELED";
            case 2:
                return "SERVICE_UNAVAILABLE";
            case 3:
                return "BILLING_UNAVAILABLE";
            case 4:
                return "ITEM_UNAVAILABLE";
            case 5:
                return "DEVELOPER_ERROR";
            case 6:
                return "ERROR";
            case 7:
                return "ITEM_ALREADY_OWNED";
            case 8:
                return "ITEM_NOT_OWNED";
            case -1:
                return "SERVICE_DISCONNECTED";
            case -2:
                return "FEATURE_NOT_SUPPORTED";
            case -3:
                return "SERVICE_TIMEOUT";
            default:
                return code + "?";
        }
    }

    /**
     * Starts the connection if needed; while that is still pending it returns, and the setup
     * callback calls back in with the same list. The productState guard makes the query run at
     * most once per instance, since no code here sets it back to UNINITIALIZED.
     */
    public synchronized void queryProducts(ArrayList<String> skus) {
        if (!startConnection(true, skus)) {
            return;
        }
        if (productState != BillingState.UNINITIALIZED) {
            return;
        }

        productState = BillingState.INITIALIZING;

        try {
            // Each SKU is requested in two forms, so ["gold"] becomes ["gold", "goldnoads"].
            ArrayList<String> skuList = new ArrayList<>();
            for (String sku : skus) {
                skuList.add(sku);
                skuList.add(sku + "noads");
            }

            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
            builder.setSkusList(skuList).setType("inapp");


            billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    if (isOk(billingResult)) {
                        if (skuDetailsList != null) {
                            // A fresh map replaces any earlier one, and READY is set only after
                            // the listener has been notified with event 5.
                            skuDetails = new HashMap<>();
                            for (SkuDetails skuDetail : skuDetailsList) {
                                skuDetails.put(skuDetail.getSku(), skuDetail);
                            }

                            if (listener != null) {
                                listener.onEvent(5, null);
                            }
                            productState = BillingState.READY;
                        } else {
                            logResponse("billingClient.querySkuDetailsAsync.NULL", billingResult);
                            productState = BillingState.ERROR;
                        }
                    } else {
                        logResponse("billingClient.querySkuDetailsAsync", billingResult);
                        productState = BillingState.ERROR;
                    }
                }
            });

            // Restores the ads-removed flag from existing purchases only when platformInput
            // reports it is not connected. The loop stops at the first acknowledged purchase in
            // state 1; an empty or null list is logged and marks productState ERROR.
            if (!platformInput.isConnected()) {
                billingClient.queryPurchasesAsync(
                        "inapp",
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                                if (isOk(billingResult)) {
                                    if (purchases != null && purchases.size() >= 1) {
                                        for (Purchase purchase : purchases) {
                                            if (purchase.isAcknowledged() &&
                                                    purchase.getPurchaseState() == 1) {
                                                platformInput.refresh();
                                                Prefs.setAdsRemoved(launcher);
                                                return;
                                            }
                                        }
                                    } else {
                                        logResponse("billingClient.queryPurchasesAsync.NULL", billingResult);
                                        productState = BillingState.ERROR;
                                    }
                                } else {
                                    logResponse("billingClient.queryPurchasesAsync", billingResult);
                                    productState = BillingState.ERROR;
                                }
                            }
                        }
                );
            }
        } catch (Exception ex) {
            productState = BillingState.ERROR;
            logError(ex.getLocalizedMessage());
        }
    }

    private synchronized void logError(String message) {}

    /**
     * Formats the log line as tag, debug message, then name and code, e.g. "BuyItem:msg
     * (USER_CANCELED : 1)".
     */
    private synchronized void logResponse(String tag, BillingResult billingResult) {
        int code = billingResult.getResponseCode();
        String msg = billingResult.getDebugMessage() + " (" + responseCodeName(code) + " : " + code + ")";
        Log.print("@@@@INAPPv4", tag + ":" + msg);
    }

    /**
     * Builds the event name as IAP plus sku_event, or IAP plus event when sku is empty: sku "gold"
     * with "buy1" gives "IAPgold_buy1", and an empty sku with "setupexc" gives "IAPsetupexc".
     * Nothing is logged when the launcher has no application.
     */
    public synchronized void logEvent(String event, String sku, String value) {
        QuarzoAppGlobal app = (QuarzoAppGlobal) launcher.getApplication();
        if (app != null) {
            String eventName = "IAP";
            if (!StringUtils.isEmpty(sku)) {
                eventName += sku + "_" + event;
            } else {
                eventName += event;
            }
            app.logEvent(eventName, value);
        }
    }

    /**
     * Probes readiness and, when the state is UNINITIALIZED, starts a connection with no follow-up
     * product query.
     */
    public synchronized boolean ensureConnected() {
        return startConnection(false, null);
    }

    /**
     * Any state other than UNINITIALIZED returns early, so an in-progress or failed connection is
     * not restarted here; only onBillingServiceDisconnected or dispose open this path again.
     * Returns false unless setup has already finished, because READY is set later in
     * onBillingSetupFinished.
     */
    public synchronized boolean startConnection(boolean queryOnReady, ArrayList<String> skus) {
        if (connectionState != BillingState.UNINITIALIZED) {
            return connectionState == BillingState.READY;
        }

        connectionState = BillingState.INITIALIZING;

        try {
            billingClient = BillingClient.newBuilder(launcher)
                    .enablePendingPurchases()
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult,
                                                       List<Purchase> purchases) {
                            if (isOk(billingResult)) {
                                if (purchases != null) {
                                    for (Purchase purchase : purchases) {
                                        handlePurchase(purchase);
                                    }
                                } else {
                                    logResponse("onPurchasesUpdated.NullList", billingResult);
                                }
                            } else if (billingResult.getResponseCode() != 1) {
                                logResponse("onPurchasesUpdated.Error", billingResult);
                            }
                        }
                    })
                    .build();

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (isOk(billingResult)) {
                        // Both an OK result and isReady are required before READY is set; only
                        // then does the deferred product query run.
                        if (billingClient.isReady()) {
                            connectionState = BillingState.READY;
                            if (queryOnReady) {
                                if (skus != null) queryProducts(skus);
                            }
                        } else {
                            logResponse("billingClient.startConnection.NOT_READY", billingResult);
                            connectionState = BillingState.ERROR;
                        }
                    } else {
                        logResponse("billingClient.startConnection", billingResult);
                        connectionState = BillingState.ERROR;
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Going back to UNINITIALIZED lets the next ensureConnected build a new client
                    // and reconnect.
                    connectionState = BillingState.UNINITIALIZED;
                }
            });

        } catch (Exception ex) {
            logEvent("setupexc", "", ex.getMessage());
            connectionState = BillingState.ERROR;
            logError(ex.getLocalizedMessage());
        }

        return connectionState == BillingState.READY;
    }

}
