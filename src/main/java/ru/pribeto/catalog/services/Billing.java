/*
 * Wraps the Play Billing client for one subscription product and reports each result through the
 * callback interfaces declared below. connect must succeed before getProducts, and getProducts
 * must finish before launchSubPurchase, because the purchase flow looks up the offer token in the
 * product details that getProducts caches. launchSubPurchase first looks for an existing
 * subscription to replace, then opens the billing flow. The purchase result arrives in
 * purchasesUpdatedListener, which sends each purchase to the backend through MainAsyncTask and
 * answers the caller through the stored callback. queryPurchases reads history and active
 * subscriptions and sends the first active one to the backend, either to restore it or to verify
 * it.
 */
package ru.pribeto.catalog.services;

import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;

public class Billing {

    public final static String LOG_TAG = "Catalog:Billing:";
    /**
     * Used both to launch the billing flow and to hold the phone status that the backend returns
     * after a successful purchase or restore.
     */
    private MainActivity mActivity;
    private BillingClient mBillingClient;
    /**
     * Base plan id of the purchase in progress; launchSubPurchase_ sets it and
     * acknowledgePurchaseOnBackend sends it, then clears it once the backend replies.
     */
    private String mTariffPurchase = null;
    /**
     * Filled only in the getProducts response; launchSubPurchase_ reads its offers, so starting a
     * purchase depends on that response having arrived.
     */
    private ProductDetails mProductDetails;
    /**
     * Keyed by base plan id; entries are overwritten on each getProducts call but not removed, so
     * ids from earlier calls stay unless the same id comes back.
     */
    public HashMap<String, Price> mPricing = new HashMap<>();

    /**
     * Carries the caller's callback from launchSubPurchase_ to the listener, because the billing
     * client, not the launch code, delivers the purchase result.
     */
    private OnPurchaseComplete mOnPurchaseComplete;

    /**
     * One pricing phase of an offer; the constructor sets only the formatted text, leaving period
     * and currency empty and the amount at zero until getProducts fills them.
     */
    public static class Price {
        public String formattedPrice;
        public String billingPeriod;
        public String currencyCode;
        public long amountMicros;
        public Price(String price) {
            formattedPrice = price;
            billingPeriod = "";
            currencyCode = "";
            amountMicros = 0;
        }
    }

    public interface OnProductListener {
        void onProduct(HashMap<String, Price> pricing);
    }
    public interface OnPurchaseComplete {
        public void onComplete(boolean success, String errorMessage);
    }
    public interface OnConnectListener {
        void onConnect();
    }

    private static Billing instance;

    /**
     * Lazily creates one shared instance; the activity given on later calls is ignored, so the
     * instance keeps the activity from the first call.
     */
    public static Billing getInstatnce(MainActivity mainActivity) {
        if(instance == null)
            instance = new Billing(mainActivity);
        return instance;
    }

    public Billing(MainActivity mainActivity)
    {
        mActivity = mainActivity;

        // The listener field is already set here, because Java runs field initializers before the
        // constructor body, so setListener receives the listener object.
        mBillingClient = BillingClient.newBuilder(mActivity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
    }

    // 1. Connect to Billing API
    public void connect(final OnConnectListener callback){

        // With an existing connection the callback runs at once, on the caller's thread, instead
        // of waiting for a setup result.
        if(mBillingClient.isReady()) {
            MLog.d(LOG_TAG, "onBillingClient isReady");
            callback.onConnect();
            return;
        }
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                MLog.d(LOG_TAG, "onBillingSetupFinished: billingResult.getResponseCode="+billingResult.getResponseCode());
                // On any response code other than OK the callback is not called, so a caller
                // waiting for onConnect gets no signal of the failure.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    callback.onConnect();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged; a later connect call finds isReady false and starts
                // a new connection.
                MLog.d(LOG_TAG, "onBillingServiceDisconnected");
            }
        });
    }

    // 2. Get product list
    public void getProducts(final OnProductListener callback) {

        // Requests the details of exactly one subscription product, identified by a fixed product
        // id.
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId("maktun.subscription")
                .setProductType(BillingClient.ProductType.SUBS)
                .build();

        // Double-brace initialisation creates an anonymous ArrayList subclass holding the single
        // product.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<QueryProductDetailsParams.Product>() {{
            add(product);
        }};

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                MLog.d(LOG_TAG, "BillingResult: "+billingResult.toString());

                // Only one product was requested, so the first entry in the list is taken as its
                // details.
                mProductDetails = list.get(0);
                MLog.d(LOG_TAG, "product: " + mProductDetails.getProductId()+" "+mProductDetails.getName());
                // One Price is stored per offer under its base plan id, so for a plan with both a
                // base offer and a promotional offer, say "month", the offer processed later
                // replaces the earlier one in mPricing.
                for(ProductDetails.SubscriptionOfferDetails sod : mProductDetails.getSubscriptionOfferDetails()) {
                    MLog.d(LOG_TAG, "sod: " + sod.getBasePlanId());
                    MLog.d(LOG_TAG, "sod: " + sod.getOfferId());

                    ProductDetails.PricingPhases pricingPhases = sod.getPricingPhases();
                    // Only the first phase in the phase list is recorded; later phases of the same
                    // offer are ignored.
                    ProductDetails.PricingPhase pricingPhase = pricingPhases.getPricingPhaseList().get(0);
                    MLog.d(LOG_TAG, "pricingPhases: " + pricingPhase.getBillingPeriod());
                    MLog.d(LOG_TAG, "pricingPhases: " + pricingPhase.getFormattedPrice());
                    MLog.d(LOG_TAG, "pricingPhases: " + pricingPhase.getPriceCurrencyCode());
                    MLog.d(LOG_TAG, "pricingPhases: " + pricingPhase.getBillingCycleCount());
                    MLog.d(LOG_TAG, "pricingPhases: " + pricingPhase.getRecurrenceMode());
                    MLog.d(LOG_TAG, "pricingPhases: " + pricingPhase.getPriceAmountMicros());

                    Price price = new Price(pricingPhase.getFormattedPrice());
                    price.billingPeriod = pricingPhase.getBillingPeriod();
                    price.currencyCode = pricingPhase.getPriceCurrencyCode();
                    // The amount is kept in micros, so a price of 199.00 arrives as 199000000.
                    price.amountMicros = pricingPhase.getPriceAmountMicros();
                    mPricing.put(sod.getBasePlanId(), price);
                }
                // The caller receives the shared map itself, so a later getProducts call changes
                // the map it already holds.
                callback.onProduct(mPricing);
            }
        });
    }

    // 3. check oldToken
    public void launchSubPurchase(String tariff, OnPurchaseComplete callback) {


        MLog.d(LOG_TAG, "LaunchSubPurchase tariff: " + tariff);
        // Active subscriptions are looked up first, so that the new purchase can replace an
        // existing one instead of adding a second subscription.
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), (billingResult, list) -> {
            MLog.d(LOG_TAG, "queryPurchases_ result: "+billingResult.getResponseCode());
            String oldPurchaseToken = null;
            // A failed query and an empty list both lead to an ordinary new purchase with no old
            // token; only the first active subscription's token is used.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list.size()>0) {
                MLog.d(LOG_TAG, "queryPurchases_ purchase: list:"+list.size());
                oldPurchaseToken = list.get(0).getPurchaseToken();
                launchSubPurchase_(tariff, oldPurchaseToken, callback);
            }
            else {
                launchSubPurchase_(tariff, null, callback);
            }
        });
    }

    // 3.1. launch after check oldToken
    private void launchSubPurchase_(String tariff, String oldPurchaseToken, OnPurchaseComplete callback) {

        List<BillingFlowParams.ProductDetailsParams> pdpList = new ArrayList<>();
        // Picks the first offer whose base plan id equals the tariff and stops there; when none
        // matches, the parameter list stays empty.
        for(ProductDetails.SubscriptionOfferDetails sod : mProductDetails.getSubscriptionOfferDetails()) {
            if(sod.getBasePlanId().equals(tariff) == false)
                continue;

            BillingFlowParams.ProductDetailsParams pdp = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(mProductDetails)
                    .setOfferToken(sod.getOfferToken())
                    .build();
            pdpList.add(pdp);
            break;
        }

        MLog.d(LOG_TAG, "LaunchSubPurchase oldPurchaseToken: " + oldPurchaseToken);
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setProductDetailsParamsList(pdpList);
        // With an old token the flow becomes a replacement of that subscription using the
        // CHARGE_FULL_PRICE replacement mode; without one it is a fresh purchase.
        if(oldPurchaseToken != null)
            builder.setSubscriptionUpdateParams(
                BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldPurchaseToken(oldPurchaseToken)
                    .setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_FULL_PRICE)
                    .build());

        BillingFlowParams flowParams = builder.build();

        // These are stored before the flow starts, because the listener that reads them runs only
        // after the user finishes the billing screen.
        mTariffPurchase = tariff;
        mOnPurchaseComplete = callback;

        // The flag on MainActivity is raised just before the billing screen takes over the
        // activity.
        MainActivity.mReturnFromActivity = true;
        mBillingClient.launchBillingFlow(mActivity, flowParams);
    }

    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            MLog.d(LOG_TAG, "onPurchasesUpdated");
            // Each purchase in the list goes to the backend; the purchase state is only logged, so
            // a pending purchase is forwarded as well.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                for (Purchase purchase : list) {
                    MLog.d(LOG_TAG, "onPurchasesUpdated state:"+purchase.getPurchaseState()+" tariff:"+ mTariffPurchase);
                            acknowledgePurchaseOnBackend(purchase);
                }
            } else {
                // The failure text is the numeric response code, except that a cancellation by the
                // user becomes "user_canceled".
                String errorMessage = "BillingResponseCode: "+billingResult.getResponseCode();
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
                    errorMessage = "user_canceled";
                // The callback is checked because this listener also receives updates that no
                // launchSubPurchase_ call has started.
                if(mOnPurchaseComplete != null)
                    mOnPurchaseComplete.onComplete(false, errorMessage);
            }
        }
    };

    /**
     * Sends the tariff and the purchase's original JSON to the backend and reports the reply
     * through the callback stored at launch.
     */
    private void acknowledgePurchaseOnBackend(Purchase purchase) {

        Bundle args = new Bundle();
        // Command 39 carries the tariff chosen in launchSubPurchase_; the restore path sends
        // command 40 without it.
        args.putInt("command", MainAsyncTask.COMMAND_ACKNOWLEDGE_PURCHASE);
        args.putString("tariff", mTariffPurchase);
        args.putString("purchase", purchase.getOriginalJson());
        new MainAsyncTask().start(args, (reply) -> {
            MLog.d(LOG_TAG, "callback: called");
            // A broadcast_status of 1 means the task returned a reply, and success then gives the
            // backend's verdict; any other status is reported with broadcast_message.
            if (reply.getInt("broadcast_status", 0) == 1) {
                if(reply.getBoolean("success", false)) {
                    MLog.d(LOG_TAG, "callback: success=true");
                    // After success the phone status from the reply is stored on the activity and
                    // saved under a preference key, so it can be read again later.
                    mActivity.ServerPhoneStatus = reply.getParcelable("phone_status");
                    PrefUtils.putObject("server.phone_status", mActivity.ServerPhoneStatus);
                    mOnPurchaseComplete.onComplete(true,null);
                }
                else {
                    MLog.d(LOG_TAG, "callback: success=false");
                    if(mOnPurchaseComplete != null)
                        mOnPurchaseComplete.onComplete(false, reply.getString("error"));
                }
            } else {
                MLog.d(LOG_TAG, "callback: broadcast_status: error");
                if(mOnPurchaseComplete != null)
                    mOnPurchaseComplete.onComplete(false, reply.getString("broadcast_message"));
            }
            // Both fields are cleared after every reply, whatever its outcome, so the next
            // purchase starts without a stale tariff or callback.
            mOnPurchaseComplete = null;
            mTariffPurchase = null;
        });
    }


    /**
     * The stage "restore" selects the restore command; any other value selects plain verification
     * of the active subscription.
     */
    public void queryPurchases(String stage, OnPurchaseComplete callback) {

        MLog.d(LOG_TAG, "queryPurchases");
        QueryPurchaseHistoryParams queryPurchaseHistoryParams =
                QueryPurchaseHistoryParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build();

        mBillingClient.queryPurchaseHistoryAsync(queryPurchaseHistoryParams,
                (historyResult, purchaseHistoryRecordList) -> {
                    // History records are only logged; nothing from them affects which purchase is
                    // checked next.
                    for (PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistoryRecordList) {
                        MLog.d(LOG_TAG, "queryPurchaseHistory products: " +
                                purchaseHistoryRecord.getProducts());
                        MLog.d(LOG_TAG, "queryPurchaseHistory time:" +
                                purchaseHistoryRecord.getPurchaseTime());
                        MLog.d(LOG_TAG, "queryPurchaseHistory token:" +
                                purchaseHistoryRecord.getPurchaseToken());
                    }

                    // Active purchases are queried only after the history request has completed
                    mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), (billingResult, list) -> {
                        MLog.d(LOG_TAG, "queryPurchases result: "+billingResult.getResponseCode());
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            MLog.d(LOG_TAG, "queryPurchases purchase: list:"+list.size());
                            // An empty result ends here with a failure, so the code below can take
                            // the first element.
                            if(list.isEmpty()) {
                                callback.onComplete(false, "no active purchases");
                                return;
                            }
                            // Only the first active subscription is examined, even if the query
                            // returns several.
                            Purchase purchase = list.get(0);
                            {
                                MLog.d(LOG_TAG, "queryPurchases products: " + purchase.getProducts());
                                MLog.d(LOG_TAG, "queryPurchases state:" + purchase.getPurchaseState());
                                MLog.d(LOG_TAG, "queryPurchases orderId:" + purchase.getOrderId());
                                MLog.d(LOG_TAG, "queryPurchases isAcknowledged:" + purchase.isAcknowledged());
                                MLog.d(LOG_TAG, "queryPurchases time:" + purchase.getPurchaseTime());
                                MLog.d(LOG_TAG, "queryPurchases token:" + purchase.getPurchaseToken());
                                MLog.d(LOG_TAG, "queryPurchases quantity:" + purchase.getQuantity());
                                // A purchase that is not yet PURCHASED, such as a pending one, is
                                // reported as if no active purchase existed.
                                if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    if(stage.equals("restore"))
                                        verifySubscriptionOnBackend(purchase, callback);
                                    else
                                        verifyPurchaseOnBackend(purchase, callback);
                                }
                                else {
                                    callback.onComplete(false, "no active purchases");
                                }
                            }
                        }
                    });
                });
    }

    /**
     * Restores a subscription on the backend without a tariff; on success it stores the phone
     * status just as acknowledgePurchaseOnBackend does, but answers the callback passed in.
     */
    private void verifySubscriptionOnBackend(Purchase purchase, OnPurchaseComplete callback) {

        Bundle args = new Bundle();
        args.putInt("command", MainAsyncTask.COMMAND_RESTORE_SUBSCRIPTION);
        args.putString("purchase", purchase.getOriginalJson());
        // The reply follows the same status and success keys as the acknowledge request, with
        // broadcast_message used when the task itself reports an error.
        new MainAsyncTask().start(args, (reply) -> {
            MLog.d(LOG_TAG, "callback: called");
            if (reply.getInt("broadcast_status", 0) == 1) {
                if(reply.getBoolean("success", false)) {
                    MLog.d(LOG_TAG, "callback: success=true");
                    mActivity.ServerPhoneStatus = reply.getParcelable("phone_status");
                    PrefUtils.putObject("server.phone_status", mActivity.ServerPhoneStatus);
                    callback.onComplete(true,null);
                }
                else {
                    MLog.d(LOG_TAG, "callback: success=false");
                    callback.onComplete(false, reply.getString("error"));
                }
            } else {
                MLog.d(LOG_TAG, "callback: broadcast_status: error");
                callback.onComplete(false, reply.getString("broadcast_message"));
            }
        });
    }

    /**
     * Asks the backend to check the purchase and turns the returned subscription state into the
     * callback result; no phone status is stored here.
     */
    private void verifyPurchaseOnBackend(Purchase purchase, OnPurchaseComplete callback) {

        Bundle args = new Bundle();
        args.putInt("command", MainAsyncTask.COMMAND_VERIFY_PURCHASE);
        args.putString("purchase", purchase.getOriginalJson());
        new MainAsyncTask().start(args, (reply) -> {
            MLog.d(LOG_TAG, "callback: called");
            if (reply.getInt("broadcast_status", 0) == 1) {
                if(reply.getBoolean("success", false)) {
                    // The default of an empty string lets equals run even when the reply has no
                    // state.
                    String subscriptionState = reply.getString("subscriptionState", "");
                    // Only SUBSCRIPTION_STATE_ACTIVE gives a true result;
                    // SUBSCRIPTION_STATE_CANCELED is reported as a failure with its own message.
                    if(subscriptionState.equals("SUBSCRIPTION_STATE_ACTIVE")) {
                        MLog.d(LOG_TAG, "callback: success=true state is ACTIVE");
                        callback.onComplete(true, null);
                    }
                    else if(subscriptionState.equals("SUBSCRIPTION_STATE_CANCELED")) {
                        MLog.d(LOG_TAG, "callback: success=true state is CANCELED");
                        callback.onComplete(false, "subscription already canceled");
                    }
                }
                else {
                    MLog.d(LOG_TAG, "callback: success=false");
                    callback.onComplete(false, reply.getString("error"));
                }
            } else {
                MLog.d(LOG_TAG, "callback: broadcast_status: error");
                callback.onComplete(false, reply.getString("broadcast_message"));
            }
        });
    }
}
