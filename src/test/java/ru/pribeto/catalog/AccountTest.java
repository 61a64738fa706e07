/*
 * Robolectric tests of the account flows, run against the stub server. Each test starts the main
 * activity, then reaches sign-in, register and forgot-password dialogs from the drawer header, or
 * opens screens from the profile. Accounts are created on the server directly with command() where
 * the UI is not under test, and async server replies are awaited with waitFor. PlayClient stands
 * in for the Play billing client, so the purchase screen can be driven with two priced base plans.
 */
package ru.pribeto.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.*;
import com.firebase.ui.auth.KickoffActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;

import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.fragments.CurrencyFragment;
import ru.pribeto.catalog.fragments.ImportFragment;
import ru.pribeto.catalog.fragments.LanguageFragment;
import ru.pribeto.catalog.fragments.ProfileFragment;
import ru.pribeto.catalog.fragments.PurchaseFragment;
import ru.pribeto.catalog.fragments.SelectCountryFragment;
import ru.pribeto.catalog.services.Billing;
import ru.pribeto.catalog.utils.PrefUtils;

/** Sign in, register, forgot password, sign out, import, subscription, language, country, currency. */
public class AccountTest extends AppTest {

    static final String NAME = "Ann Collector", EMAIL = "ann@mail.test", PASSWORD = "secret1";

    @Before
    public void start() {
        startMain();
    }

    /**
     * Sends a stub-server command bundle built from alternating key/value strings; an odd count
     * throws ArrayIndexOutOfBoundsException at kv[i + 1], for example ("name", "Ann", "email")
     * fails at index 3.
     */
    Bundle command(int command, String... kv) {
        Bundle b = new Bundle();
        b.putInt("command", command);
        for (int i = 0; i < kv.length; i += 2) b.putString(kv[i], kv[i + 1]);
        return command(b);
    }

    /**
     * Creates the account straight on the server, so sign-in tests need no UI registration and a
     * second sign-up with the same e-mail is refused.
     */
    void registerOnServer() {
        assertTrue(command(10, "name", NAME, "email", EMAIL, "password", PASSWORD).getBoolean("success"));
    }

    View header() {
        return activity.navigationView.getHeaderView(0);
    }

    View dialog(String tag) {
        // Idles first so the pending dialog transaction is committed; if no fragment has the tag,
        // requireView throws a NullPointerException.
        idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    void tapAlertButton() {
        // button1 is the alert's positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
    }

    /** Types the account into the open sign-in dialog, sends it and closes the "signed in" alert. */
    void signInWithDialog() {
        View auth = dialog("dialogAuth");
        type(auth, R.id.edtEmail, EMAIL);
        type(auth, R.id.edtPassword, PASSWORD);
        auth.findViewById(R.id.btnSignIn).performClick();
        waitFor(() -> alertShows(activity.getString(R.string.dialog_auth_message_ok)));
        tapAlertButton();
    }

    void signIn() {
        // Registering must come first, or the sign-in dialog would get a refusal instead of the
        // success alert.
        registerOnServer();
        header().findViewById(R.id.linkSignIn).performClick();
        signInWithDialog();
    }

    View openProfile() {
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.nav_profile));
        idle();
        assertTrue(current() instanceof ProfileFragment);
        return current().requireView();
    }

    @Test
    public void signInShowsUserNameAndTariffInDrawer() {
        signIn();
        assertEquals(NAME, text(header(), R.id.labelUserName));
        assertEquals(View.VISIBLE, header().findViewById(R.id.layoutHelloUser).getVisibility());
        // A signed-in session leaves a non-empty api.token in the preferences.
        assertFalse(PrefUtils.getString("api.token", "").isEmpty());
        assertEquals(EMAIL, PrefUtils.getString("user.email", ""));
        // The tariff label fills in only after the status reply arrives, hence the wait.
        waitFor(() -> "Standard".equals(text(header(), R.id.lableTariff)));
    }

    @Test
    public void firebaseSignInComesBackCancelledAndLeavesTheUserSignedOut() {
        header().findViewById(R.id.linkSignIn).performClick();
        View auth = dialog("dialogAuth");
        auth.findViewById(R.id.btnSignInFirebase).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(KickoffActivity.class.getName(), started.intent.getComponent().getClassName());
        // Feeds a cancelled result back to the activity as if the user left the sign-in screen.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(activity.is_signed());
        // The auth dialog stays open after the cancel, so the user can pick another way to sign
        // in.
        assertTrue(auth.isShown());
        assertEquals(View.VISIBLE, header().findViewById(R.id.layoutSignIn).getVisibility());
    }

    @Test
    public void registerStoresTheNewAccount() {
        header().findViewById(R.id.linkSignIn).performClick();
        dialog("dialogAuth").findViewById(R.id.linkSignUp).performClick();
        View reg = dialog("dialogRegister");
        signUp(reg, NAME, EMAIL, PASSWORD);
        waitFor(() -> activity.getString(R.string.dialog_register_message_ok).equals(text(reg, R.id.textMessage)));
        // After success the sign-up button is hidden, so the same form cannot be sent twice.
        assertFalse(reg.findViewById(R.id.btnSignUp).isShown());
        assertEquals(NAME, PrefUtils.getString("user_name", ""));
        assertTrue(activity.is_signed());
        // the drawer header greets the new user at once and asks the server for the status
        assertEquals(NAME, text(header(), R.id.labelUserName));
        assertEquals(View.VISIBLE, header().findViewById(R.id.layoutHelloUser).getVisibility());
        waitFor(() -> "Standard".equals(text(header(), R.id.lableTariff)));
    }

    @Test
    public void forgotPasswordSendsInstructions() {
        registerOnServer();
        header().findViewById(R.id.linkSignIn).performClick();
        dialog("dialogAuth").findViewById(R.id.linkForgotPassword).performClick();
        View fp = dialog("dialogFP");
        type(fp, R.id.edtEmail, EMAIL);
        fp.findViewById(R.id.btnSendEmail).performClick();
        waitFor(() -> activity.getString(R.string.dialog_forgot_password_message_send_instructions).equals(text(fp, R.id.textMessage)));
        // After success the send button is hidden, as in the register dialog.
        assertFalse(fp.findViewById(R.id.btnSendEmail).isShown());
    }

    @Test
    public void registerChecksPasswordsAndTermsBeforeSending() {
        header().findViewById(R.id.linkSignIn).performClick();
        dialog("dialogAuth").findViewById(R.id.linkSignUp).performClick();
        View reg = dialog("dialogRegister");
        type(reg, R.id.edtName, NAME);
        type(reg, R.id.edtEmail, EMAIL);
        type(reg, R.id.edtPassword, PASSWORD);
        type(reg, R.id.edtPasswordVerify, "other");
        reg.findViewById(R.id.btnSignUp).performClick();
        // Password mismatch is reported before the terms checkbox is looked at; only the second
        // tap, with matching passwords, reaches the terms check.
        assertEquals(activity.getString(R.string.lbl_retry_password_wrong), text(reg, R.id.textMessage));
        type(reg, R.id.edtPasswordVerify, PASSWORD);
        reg.findViewById(R.id.btnSignUp).performClick();
        assertEquals(activity.getString(R.string.lbl_need_terms_checked), text(reg, R.id.textMessage));
        // The button stays enabled and the user stays signed out, because these checks block
        // sending to the server.
        assertTrue(reg.findViewById(R.id.btnSignUp).isEnabled());
        assertFalse(activity.is_signed());
    }

    @Test
    public void serverRefusalsAreShownAsErrors() {
        registerOnServer();
        header().findViewById(R.id.linkSignIn).performClick();
        View auth = dialog("dialogAuth");
        type(auth, R.id.edtEmail, EMAIL);
        type(auth, R.id.edtPassword, "wrong");
        auth.findViewById(R.id.btnSignIn).performClick();
        // The refusal texts come from the stub server's replies, and the sign-in button is enabled
        // again so the user can retry.
        waitFor(() -> "Wrong login or password".equals(text(auth, R.id.textMessage)));
        assertTrue(auth.findViewById(R.id.btnSignIn).isEnabled());
        assertFalse(activity.is_signed());

        auth.findViewById(R.id.linkForgotPassword).performClick();
        View fp = dialog("dialogFP");
        type(fp, R.id.edtEmail, "nobody@mail.test");
        fp.findViewById(R.id.btnSendEmail).performClick();
        waitFor(() -> "No user with this e-mail".equals(text(fp, R.id.textMessage)));

        // The links are tapped on the same auth dialog, which stays open under the other dialogs.
        auth.findViewById(R.id.linkSignUp).performClick();
        View reg = dialog("dialogRegister");
        signUp(reg, NAME, EMAIL, PASSWORD);
        // Fails because registerOnServer already created this e-mail.
        waitFor(() -> "This e-mail is already registered".equals(text(reg, R.id.textMessage)));
        assertFalse(activity.is_signed());
    }

    @Test
    public void signOutFromProfileMenu() {
        signIn();
        View profile = openProfile();
        assertTrue(profile.findViewById(R.id.layoutProfile).isShown());
        // Sign-out is an options menu item, clicked through the shadow activity.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_signout));
        idle();
        assertFalse(activity.is_signed());
        assertTrue(profile.findViewById(R.id.layoutSignIn).isShown());
        assertEquals(View.VISIBLE, header().findViewById(R.id.layoutSignIn).getVisibility());
    }

    @Test
    public void serverAnsweringNotAuthenticatedSignsOut() {
        signIn();
        // The same account signs in on this device again: the server revokes the app's token.
        assertTrue(command(4, "login", EMAIL, "password", PASSWORD).getBoolean("success"));
        // Pauses and resumes the activity; the app is then expected to see the revoked token on
        // its own and sign out.
        controller.pause().resume();
        waitFor(() -> !activity.is_signed());
        assertEquals(View.VISIBLE, header().findViewById(R.id.layoutSignIn).getVisibility());
        // Signing out also clears the stored user name.
        assertEquals("", PrefUtils.getString("user_name", ""));
    }

    @Test
    public void importScreenAsksToSignInThenShowsHowToImport() {
        registerOnServer();
        openProfile().findViewById(R.id.layoutImport).performClick();
        idle();
        assertTrue(current() instanceof ImportFragment);
        View screen = current().requireView();
        assertTrue(screen.findViewById(R.id.layoutNoAuth).isShown());
        assertFalse(screen.findViewById(R.id.layoutImport).isShown());
        screen.findViewById(R.id.btnSignIn).performClick();
        // The import screen's own sign-in button opens the same auth dialog, and the screen
        // switches to the import text in place once the user is signed in.
        signInWithDialog();
        assertTrue(shows(screen, activity.getString(R.string.import_text)));
        assertFalse(screen.findViewById(R.id.layoutNoAuth).isShown());
    }

    /** Play as the store answers the subscription: its monthly and yearly base plans; it sells nothing. */
    static class PlayClient extends BillingClient {
        /**
         * One OK result reused for every call that must report success.
         */
        static final BillingResult OK = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        /**
         * Product JSON with two base plans: pro, monthly at 149 RUB, and proplus, yearly at 1490
         * RUB; priceAmountMicros is the price times 1,000,000, so 149 becomes 149000000.
         */
        static final String PRODUCT = "{\"productId\":\"maktun.subscription\",\"type\":\"subs\",\"name\":\"Subscription\",\"subscriptionOfferDetails\":["
                + "{\"basePlanId\":\"pro\",\"offerIdToken\":\"pro-token\",\"pricingPhases\":[{\"formattedPrice\":\"149 ₽\",\"priceAmountMicros\":149000000,"
                + "\"priceCurrencyCode\":\"RUB\",\"billingPeriod\":\"P1M\",\"billingCycleCount\":0,\"recurrenceMode\":1}]},"
                + "{\"basePlanId\":\"proplus\",\"offerIdToken\":\"proplus-token\",\"pricingPhases\":[{\"formattedPrice\":\"1490 ₽\",\"priceAmountMicros\":1490000000,"
                + "\"priceCurrencyCode\":\"RUB\",\"billingPeriod\":\"P1Y\",\"billingCycleCount\":0,\"recurrenceMode\":1}]}]}";

        /**
         * Reports setup finished synchronously, so the app can query products right after
         * connecting.
         */
        @Override public void startConnection(BillingClientStateListener listener) { listener.onBillingSetupFinished(OK); }
        @Override public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
            try {
                // ProductDetails is built from the JSON through its non-public String constructor,
                // reached by reflection.
                Constructor<ProductDetails> details = ProductDetails.class.getDeclaredConstructor(String.class);
                details.setAccessible(true);
                listener.onProductDetailsResponse(OK, List.of(details.newInstance(PRODUCT)));
            } catch (ReflectiveOperationException e) {
                // A reflection failure becomes an AssertionError, so the test fails instead of
                // getting no reply.
                throw new AssertionError(e);
            }
        }
        @Override public boolean isReady() { return false; }
        @Override public int getConnectionState() { return ConnectionState.CONNECTED; }
        @Override public BillingResult isFeatureSupported(String feature) { return OK; }
        @Override public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) { return OK; }
        @Override public BillingResult showAlternativeBillingOnlyInformationDialog(Activity activity, AlternativeBillingOnlyInformationDialogListener listener) { return OK; }
        @Override public BillingResult showExternalOfferInformationDialog(Activity activity, ExternalOfferInformationDialogListener listener) { return OK; }
        @Override public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener listener) { return OK; }
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {}
        @Override public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {}
        @Override public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener listener) {}
        @Override public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener listener) {}
        @Override public void endConnection() {}
        @Override public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener listener) {}
        @Override public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener listener) {}
        @Override public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener listener) {}
        @Override public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {}
        @Override public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener listener) {}
        @Override public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {}
        @Override public void queryPurchasesAsync(String type, PurchasesResponseListener listener) {}
        @Override public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {}
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void subscriptionOffersTheTariffsOnlyWhenPlayAnswers() throws Exception {
        signIn();
        openProfile().findViewById(R.id.layoutSubscription).performClick();
        idle();
        assertTrue(current() instanceof PurchaseFragment);
        View screen = current().requireView();
        assertTrue(screen.findViewById(R.id.layoutPurchase).isShown());
        waitFor(() -> activity.ServerPhoneStatus != null);
        // Extra idle passes let chained callbacks from the status and billing replies run before
        // the asserts.
        for (int i = 0; i < 20; i++) idle();
        // The store answers unavailable: no tariffs and no buy button are offered.
        assertFalse(screen.findViewById(R.id.layoutTariffs).isShown());
        assertFalse(screen.findViewById(R.id.btnPurchase).isShown());
        assertFalse(activity.isSubscription());
        assertEquals(1, activity.ServerPhoneStatus.tariff_id);
        assertEquals("Standard", text(header(), R.id.lableTariff));

        // with Play answering, three cards side by side on a 360 px phone, each readable
        Field client = Billing.class.getDeclaredField("mBillingClient");
        client.setAccessible(true);
        client.set(Billing.getInstatnce(activity), new PlayClient());
        // Goes back and reopens the purchase screen so a fresh screen queries through the new
        // client.
        back();
        openProfile().findViewById(R.id.layoutSubscription).performClick();
        idle();
        LinearLayout cards = current().requireView().findViewById(R.id.layoutTariffs);
        waitFor(cards::isShown);
        // Exact width 360 with unspecified height; the three cards split it evenly, 360 / 3 = 120
        // each.
        cards.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        cards.layout(0, 0, 360, cards.getMeasuredHeight());
        View standard = cards.getChildAt(0), pro = cards.getChildAt(1), proplus = cards.getChildAt(2);
        String[] names = {"Standard", "Pro", "Pro+"};
        for (int i = 0; i < 3; i++) {
            View card = cards.getChildAt(i);
            assertTrue(card.findViewById(R.id.layoutTariff).isShown());
            assertEquals(120, card.getWidth());
            assertEquals(names[i], text(card, R.id.tvTariff));
            // Each tariff name must fit on one line at that width.
            assertEquals(1, ((TextView) card.findViewById(R.id.tvTariff)).getLineCount());
        }
        assertEquals("149 ₽ / month", text(pro, R.id.tvPrice));
        assertEquals("Yearly - 1490 ₽", text(proplus, R.id.tvHeader));
        // The yearly price per month is 1490 / 12 = 124.1666…, shown rounded to two decimals as
        // 124.17.
        assertEquals("124.17 ₽ / month", text(proplus, R.id.tvPrice));
        // the current tariff is marked, and Pro+ is offered first
        assertTrue(standard.findViewById(R.id.viewCurrent).isShown());
        assertFalse(pro.findViewById(R.id.viewCurrent).isShown());
        Button buy = current().requireView().findViewById(R.id.btnPurchase);
        assertEquals("Buy Pro+", buy.getText().toString());
        // Tapping the Pro card moves the selection from the preselected Pro+: the buy label and
        // the checkmark follow it.
        pro.findViewById(R.id.layoutTariff).performClick();
        assertEquals("Buy Pro", buy.getText().toString());
        assertTrue(pro.findViewById(R.id.ivCheckbox).isShown());
        assertFalse(proplus.findViewById(R.id.ivCheckbox).isShown());
    }

    @Test
    public void languageTapAsksToRestartAndStoresTheCode() {
        openProfile().findViewById(R.id.layoutLanguage).performClick();
        idle();
        assertTrue(current() instanceof LanguageFragment);
        ListView list = current().requireView().findViewById(R.id.lvLang);
        // Taps the list row at position 2; the stored code checked below is "de".
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        idle();
        assertTrue(current() instanceof ProfileFragment);
        assertTrue(alertShows(activity.getString(R.string.alert_change_language)));
        tapAlertButton();
        assertEquals("de", PrefUtils.getString("language.code", ""));
        // Confirming the alert stores the code, finishes this activity and starts MainActivity
        // again, so the new language takes effect.
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void countryChosenFromTheOneTimeDialogIsStored() {
        openProfile();
        // Profile asks once to confirm the detected country; "Change" opens the country list.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnChange).performClick();
        idle();
        assertTrue(current() instanceof SelectCountryFragment);
        View screen = current().requireView();
        // Filtering runs asynchronously, so the test waits for the adapter to shrink to the single
        // match before tapping row 0.
        type(screen, R.id.filterText, "Germany");
        ListView list = screen.findViewById(R.id.lvCounries);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        // The choice is stored as the country code and shown by name once the profile is back.
        assertEquals("DE", PrefUtils.getString("select.country", ""));
        assertTrue(current() instanceof ProfileFragment);
        assertEquals("Germany", text(current().requireView(), R.id.nameCountry));
    }

    @Test
    public void currencyChosenInTheListIsStoredAndShown() {
        openProfile().findViewById(R.id.layoutCurrency).performClick();
        idle();
        assertTrue(current() instanceof CurrencyFragment);
        ListView list = current().requireView().findViewById(R.id.lvCurrency);
        // Row 1 is expected to be the euro.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idle();
        assertEquals("EUR", PrefUtils.getString("select.currency", ""));
        // The choice is stored in the preferences and is also the currency that UILApplication
        // reports.
        assertEquals("EUR", UILApplication.getCurrency_code());
        assertTrue(current() instanceof ProfileFragment);
        assertEquals("Euro", text(current().requireView(), R.id.nameCurrency));
    }
}
