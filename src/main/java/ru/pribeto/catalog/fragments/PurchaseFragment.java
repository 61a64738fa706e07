/*
 * Shows the subscription tariffs to a signed-in user and lets them buy a higher tariff, restore
 * earlier purchases or cancel the current subscription. onAttach stores the host activity, and
 * onCreateView builds every panel hidden, with three TariffView cards added in code. onResume
 * calls check_auth, which shows either the sign-in panel or the purchase panel; for the purchase
 * panel it calls connect_billing. That connects Billing, fetches prices, posts config_tariffs to
 * the main thread and wires the purchase, restore and revoke buttons. selectedViewTariff and
 * currentViewTariff are shared between these steps, and async callbacks check mActivity for null
 * before touching the UI.
 */
package ru.pribeto.catalog.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.services.Billing;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.views.TariffView;

public class PurchaseFragment extends Fragment {
    public static final String LOG_TAG = "Catalog:PurchaseFrg:";

    private LinearLayout layoutNoAuth;
    private LinearLayout layoutPurchase;
    private LinearLayout layoutTariffs;
    private TariffView viewTariffBasic;
    private TariffView viewTariffPro;
    private TariffView viewTariffProplus;
    /**
     * The card the user has picked. It survives repeated config_tariffs calls, so an earlier pick
     * is restored. Null means config_tariffs chooses a default.
     */
    private TariffView selectedViewTariff;
    /**
     * The card matching the tariff the server reports as active. config_tariffs sets it and
     * removes its click listener, so it cannot be picked.
     */
    private TariffView currentViewTariff;

    private Button btnCancel;
    private Button btnPurchase;
    private Button btnRestore;
    private Button btnRevoke;

    /**
     * Created in onCreate on the main looper. Billing callbacks post their view changes through
     * it.
     */
    private Handler handler;
    /**
     * Set only by newInstance. True shows Cancel in place of Restore.
     */
    private boolean isPaywall;


    /**
     * Assigned in onAttach and cleared in onDetach. Purchase, restore and revoke results check it
     * for null before using it.
     */
    private MainActivity mActivity = null;


    /**
     * Sets isPaywall as a plain field, not through the arguments bundle.
     */
    public static PurchaseFragment newInstance(boolean isPaywall) {
        PurchaseFragment myFragment = new PurchaseFragment();
        myFragment.isPaywall = isPaywall;
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every panel and button starts hidden; check_auth and config_tariffs make them visible
        // once auth and pricing are known.
        View view = inflater.inflate(R.layout.fragment_purchase, container, false);

        layoutNoAuth = view.findViewById(R.id.layoutNoAuth);
        layoutPurchase = view.findViewById(R.id.layoutPurchase);
        layoutNoAuth.setVisibility(View.GONE);
        layoutPurchase.setVisibility(View.GONE);

        layoutTariffs = view.findViewById(R.id.layoutTariffs);
        layoutTariffs.setVisibility(View.GONE);

        // Zero width with weight 1 makes the three cards share the row equally. All three use this
        // same params object.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        // mActivity is usable here as a Context because onAttach runs before onCreateView.
        viewTariffBasic = new TariffView(mActivity);
        viewTariffPro = new TariffView(mActivity);
        viewTariffProplus = new TariffView(mActivity);
        viewTariffBasic.setLayoutParams(param);
        viewTariffPro.setLayoutParams(param);
        viewTariffProplus.setLayoutParams(param);
        layoutTariffs.addView(viewTariffBasic);
        layoutTariffs.addView(viewTariffPro);
        layoutTariffs.addView(viewTariffProplus);

        TextView txtView = view.findViewById(R.id.lblMaxCollectionsPro);
        txtView.setText(String.valueOf(80));
        txtView = view.findViewById(R.id.lblMaxCollectionsProplus);
        txtView.setText(String.valueOf(100));

        btnPurchase = view.findViewById(R.id.btnPurchase);
        btnPurchase.setVisibility(View.GONE);
        btnRestore = view.findViewById(R.id.btnRestore);
        btnRestore.setVisibility(View.GONE);
        btnRevoke = view.findViewById(R.id.btnRevoke);
        btnRevoke.setVisibility(View.GONE);
        btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setVisibility(View.GONE);

        // Cancel is shown only in paywall mode. It logs the refusal and pops the back stack to
        // leave this screen.
        btnCancel.setOnClickListener(v -> { UILApplication.reportEvent("PaywallPurchaseNo"); mActivity.getSupportFragmentManager().popBackStack(); });

        MLog.d(LOG_TAG, "onCreateView");

        return view;
    }

    /**
     * Marks only the given card as selected and never clears the others; config_tariffs resets all
     * of them first. Tariff id 1, the free card, hides the purchase button. Any other id shows the
     * button with the tariff name formatted into its label.
     */
    private void selectTariff(View v) {
        selectedViewTariff = (TariffView) v;
        selectedViewTariff.set_selected(true);
        if (selectedViewTariff.getTariffId() == 1) {
            btnPurchase.setVisibility(View.GONE);
        } else {
            btnPurchase.setText(String.format(getString(R.string.button_purchase), selectedViewTariff.getTariffName()));
            btnPurchase.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the tariff row from the server status and pricing. It does nothing until the
     * activity is attached and ServerPhoneStatus is known. It resets all three cards to not
     * current and not selected, then marks the active tariff. It is called again after each
     * purchase, restore or revoke result, so it must be safe to repeat.
     */
    private void config_tariffs(HashMap<String, Billing.Price> pricing) {
        if (mActivity == null) return;
        if ((mActivity.ServerPhoneStatus == null)) { return; }

        viewTariffBasic.setTariff(1, "free", "Standard", new Billing.Price("free"));
        viewTariffPro.setTariff(2, "pro", "Pro", pricing.get("pro"));
        viewTariffProplus.setTariff(3, "proplus", "Pro+", pricing.get("proplus"));
        viewTariffBasic.setCurrent(false);
        viewTariffPro.setCurrent(false);
        viewTariffProplus.setCurrent(false);
        viewTariffBasic.set_selected(false);
        viewTariffPro.set_selected(false);
        viewTariffProplus.set_selected(false);
        // Listeners are set again on every call because the previous current card had its listener
        // cleared to null.
        viewTariffBasic.setClickListener(this::selectTariff);
        viewTariffPro.setClickListener(this::selectTariff);
        viewTariffProplus.setClickListener(this::selectTariff);
        btnPurchase.setText("");
        btnPurchase.setVisibility(View.GONE);

        // tariff_expired is compared with System.currentTimeMillis, so it is epoch milliseconds.
        // For example, tariff_id 2 with an expiry still in the future makes Pro current, selects
        // Pro+ by default and shows Revoke. An expired paid tariff falls through to the Standard
        // branch.
        if ((mActivity.ServerPhoneStatus.tariff_id == 2) && (mActivity.ServerPhoneStatus.tariff_expired > System.currentTimeMillis())) {
            viewTariffPro.setCurrent(true);
            currentViewTariff = viewTariffPro;
            currentViewTariff.setClickListener(null);
            if (selectedViewTariff == null) {
                selectTariff(viewTariffProplus);
            } else {
                selectTariff(selectedViewTariff);
            }
            btnRevoke.setVisibility(View.VISIBLE);
        } else if ((mActivity.ServerPhoneStatus.tariff_id == 3) && (mActivity.ServerPhoneStatus.tariff_expired > System.currentTimeMillis())) {
            viewTariffProplus.setCurrent(true);
            currentViewTariff = viewTariffProplus;
            currentViewTariff.setClickListener(null);
            // With Pro+ active there is no default pick, so the purchase button stays hidden
            // unless an earlier selection exists.
            if (selectedViewTariff != null) {
                selectTariff(selectedViewTariff);
            }
            btnRevoke.setVisibility(View.VISIBLE);
        } else {
            viewTariffBasic.setCurrent(true);
            currentViewTariff = viewTariffBasic;
            currentViewTariff.setClickListener(null);
            if (selectedViewTariff == null) {
                selectTariff(viewTariffProplus);
            } else {
                selectTariff(selectedViewTariff);
            }
            btnRevoke.setVisibility(View.GONE);
        }

        // The paywall variant offers Cancel instead of Restore.
        if (isPaywall) {
            btnRestore.setVisibility(View.GONE);
            btnCancel.setVisibility(View.VISIBLE);
        } else {
            btnRestore.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.GONE);
        }

        layoutTariffs.setVisibility(View.VISIBLE);
    }

    /**
     * Runs each time check_auth finds a signed-in user, which happens on every onResume. Each run
     * replaces the three button listeners, so they capture the latest pricing map.
     */
    public void connect_billing() {
        Billing billing = Billing.getInstatnce(mActivity);
        billing.connect(() -> {
            MLog.d(LOG_TAG, "BillingClient connected");
            billing.getProducts(pricing -> {
                MLog.d(LOG_TAG, "product ready");
                // Posted to the main looper so the view changes run on the UI thread, whatever
                // thread delivers the pricing.
                handler.post(() -> {
                    config_tariffs(pricing);
                });

                // The listener is set directly, but the button stays hidden until config_tariffs
                // or selectTariff shows it.
                btnPurchase.setOnClickListener(view -> {
                    MLog.d(LOG_TAG, "btnPurchase clicked");
                    String prompt;
                    // Moving up from the free tariff uses a different prompt string. Both prompts
                    // take the current and selected tariff names.
                    if (currentViewTariff.getTariffId() == 1) {
                        prompt = String.format(getString(R.string.prompt_change_tariff_from_free), currentViewTariff.getTariffName(), selectedViewTariff.getTariffName());
                    } else {
                        prompt = String.format(getString(R.string.prompt_change_tariff), currentViewTariff.getTariffName(), selectedViewTariff.getTariffName());
                    }
                    UILApplication.reportEvent("PaywallPurchaseChangeTariff");
                    mActivity.confirmDialog( prompt, new MainActivity.ConfirmDialogCallback() {
                        @Override
                        public void answerYes() {
                            UILApplication.reportEvent("PaywallPurchaseChangeTariffYes");
                            // Hides the button and shows progress while the billing flow runs, so
                            // the purchase cannot be started twice.
                            handler.post(() -> { btnPurchase.setVisibility(View.GONE); mActivity.showProgressBar(); });
                            billing.launchSubPurchase(selectedViewTariff.getTariffPlan(),(success, result) -> {
                                handler.post(() -> {
                                    // The fragment may have been detached while the purchase flow
                                    // was open.
                                    if (mActivity == null) return;
                                    mActivity.hideProgressBar();
                                    if (success) {
                                        MLog.d(LOG_TAG, "Purchase Pro COMPLETED");
                                        // Id 3 picks the Pro+ message. Any other paid id picks the
                                        // Pro message.
                                        int rstrId = selectedViewTariff.getTariffId() == 3 ? R.string.purchase_proplus_payed : R.string.purchase_pro_payed;
                                        UILApplication.reportEvent("SubscriptionPurchased", "{\"from\":\"" + currentViewTariff.getTariffPlan() + "\", \"to\":\"" + selectedViewTariff.getTariffPlan() + "\"}");
                                        mActivity.showAlert(getString(rstrId), null);
                                        // Clearing the pick lets config_tariffs choose the default
                                        // for the new current tariff. set_tariff then lets the
                                        // activity act on the change.
                                        selectedViewTariff = null;
                                        config_tariffs(pricing);
                                        mActivity.set_tariff();
                                    } else if (!result.equals("user_canceled")) {
                                        MLog.d(LOG_TAG, "Purchase Pro ERROR: " + result);
                                        mActivity.showAlert(getString(R.string.defaultErrorMsgPurchase), () -> config_tariffs(pricing));
                                    }
                                });
                            });
                        }

                        @Override
                        public void answerNo() {
                            UILApplication.reportEvent("PaywallPurchaseChangeTariffNo");
                        }
                    });
                });

                btnRestore.setOnClickListener(view -> {
                    UILApplication.reportEvent("PaywallPurchaseRestore");
                    handler.post(() -> { btnRestore.setVisibility(View.GONE); mActivity.showProgressBar(); });
                    // Queries purchases in "restore" mode. The failure text "no active purchases"
                    // gets its own message; every other failure gets the default error.
                    billing.queryPurchases("restore", (success, result) -> handler.post(() -> {
                        if (mActivity == null) return;
                        mActivity.hideProgressBar();
                        if (success) {
                            mActivity.showAlert(getString(R.string.message_subscription_restored), () -> { config_tariffs(pricing); mActivity.set_tariff();});
                        } else {
                            if (result.equals("no active purchases")) {
                                mActivity.showAlert(getString(R.string.message_no_active_purchases),() -> config_tariffs(pricing));
                            } else {
                                mActivity.showAlert(getString(R.string.defaultErrorMsg), () -> config_tariffs(pricing));
                            }
                        }
                    }));
                });

                btnRevoke.setOnClickListener(view -> {
                    UILApplication.reportEvent("PaywallPurchaseRevoke");
                    handler.post(() -> { btnRevoke.setVisibility(View.GONE); mActivity.showProgressBar(); });
                    // Queries purchases in "cancel" mode. On success the user confirms and is sent
                    // to the store's subscription management page, because the subscription is
                    // cancelled there rather than in the app.
                    billing.queryPurchases("cancel", (success, result) -> handler.post(() -> {
                        if (mActivity == null) return;
                        mActivity.hideProgressBar();
                        if (success) {
                            mActivity.confirmDialog(R.string.prompt_cancel_tariff, new MainActivity.ConfirmDialogCallback() {
                                @Override
                                public void answerYes() {
                                    UILApplication.reportEvent("PaywallPurchaseRevokeYes");
                                    // Sets the activity's static flag before leaving the app for
                                    // the external page.
                                    MainActivity.mReturnFromActivity = true;
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?package=ru.pribeto.catalog&sku=maktun.subscription"));
                                    startActivity(browserIntent);
                                }

                                @Override
                                public void answerNo() {
                                    UILApplication.reportEvent("PaywallPurchaseRevokeNo");
                                }
                            });
                        } else {
                            // The two known failure strings get specific messages; anything else
                            // gets the default error. Each alert rebuilds the tariffs through its
                            // callback.
                            if (result.equals("subscription already canceled")) {
                                mActivity.showAlert(getString(R.string.message_subscription_already_canceled), () -> config_tariffs(pricing));
                            } else if (result.equals("no active purchases")) {
                                mActivity.showAlert(getString(R.string.message_no_active_purchases), () -> config_tariffs(pricing));
                            } else {
                                mActivity.showAlert(getString(R.string.defaultErrorMsg), () -> config_tariffs(pricing));
                            }
                        }
                    }));
                });
            });
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.d(LOG_TAG, "onResume");
        // Rechecking auth on every resume refreshes the screen after sign-in or after returning
        // from the external subscription page.
        mActivity.setTitle(R.string.title_purchase_subscription);
        this.check_auth();
    }

    @Override
    public void onPause() {
        MLog.d(LOG_TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MLog.d(LOG_TAG, "onAttach");
        // The host must be a MainActivity; any other context fails this cast with
        // ClassCastException.
        mActivity = (MainActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MLog.d(LOG_TAG, "onDetach");
        mActivity = null;
    }

    public void check_auth() {
        // Returns early if the views are not built yet, since check_auth is public and may run
        // before onCreateView.
        if (layoutNoAuth == null) return;
        if (layoutPurchase == null) return;
        layoutNoAuth.setVisibility(View.GONE);
        layoutPurchase.setVisibility(View.GONE);
        if (mActivity.is_signed()) {
            layoutPurchase.setVisibility(View.VISIBLE);

            connect_billing();

        } else {
            layoutNoAuth.setVisibility(View.VISIBLE);
            Button button = layoutNoAuth.findViewById(R.id.btnSignIn);
            button.setOnClickListener(view -> {
                // Passes check_auth as the dialog callback, so this screen is evaluated again
                // after the sign-in attempt.
                mActivity.show_dialog_auth(this::check_auth);
            });
        }
    }


}
