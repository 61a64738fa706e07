/*
 * Robolectric tests that open About from the main activity's navigation drawer and follow each
 * item it leads to: the guide wizard, camera settings, contacts, terms, privacy, debug info, and
 * the auction link. The shared state comes from AppTest (activity, app, current(), idle(),
 * waitFor, the stub server), and each step taps a view and then idles the main looper before
 * asserting.
 */
package ru.pribeto.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import ru.pribeto.catalog.activities.WizardActivity;
import ru.pribeto.catalog.fragments.CameraSettingsFragment;
import ru.pribeto.catalog.fragments.ContactsFragment;
import ru.pribeto.catalog.fragments.PhotoFragment;
import ru.pribeto.catalog.fragments.PrivacyFragment;
import ru.pribeto.catalog.fragments.TermsFragment;
import ru.pribeto.catalog.utils.PrefUtils;
import stubserver.StubServer;

/** About and what it opens: guide, camera settings, contacts, about/terms/privacy/debug. */
public class AboutTest extends AppTest {

    @Before
    public void androidId() {
        // Puts a fixed ANDROID_ID into the secure settings before each test, so anything the app
        // reads from it is the same on every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2a9e8b7d6c43");
    }

    private View about() {
        // Starts the main activity only if no earlier step has, so tests can call about() after
        // starting it themselves.
        if (activity == null) startMain();
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.nav_about));
        idle();
        return current().requireView();
    }

    private void tap(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    private Uri auctionLoginAfterTap() {
        tap(about(), R.id.layoutContacts);
        tap(current().requireView(), R.id.btnAuction);
        // The browser intent is started asynchronously, so the test polls until an activity start
        // is recorded before taking it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        return browser.getData();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Long> serverAuctionTokens() throws Exception {
        // The stub server keeps issued auction tokens in a private field, read here by reflection
        // as a map keyed by token.
        java.lang.reflect.Field tokens = StubServer.class.getDeclaredField("auctionTokens");
        tokens.setAccessible(true);
        return (Map<String, Long>) tokens.get(stubServer());
    }


    @Test
    public void aboutShowsVersionTermsPrivacyAndDebug() {
        View about = about();
        assertTrue(shows(about, UILApplication.getVersion()));

        tap(about, R.id.layoutTerms);
        assertTrue(current() instanceof TermsFragment);
        assertEquals(activity.getString(R.string.lbl_terms), title());
        WebView web = current().requireView().findViewById(R.id.webTerms);
        assertEquals("file:///android_asset/terms.html", shadowOf(web).getLastLoadedUrl());

        // Back returns to About, and the view is looked up again rather than reusing the earlier
        // reference.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        about = current().requireView();
        tap(about, R.id.layoutPrivacy);
        assertTrue(current() instanceof PrivacyFragment);
        assertTrue(shows(current().requireView(), activity.getString(R.string.privacy_text)));

        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        about = current().requireView();
        assertTrue(about.findViewById(R.id.layoutDebug).isShown());
        tap(about, R.id.layoutDebug);
        // user_id=0 is the expected value here because no one has signed in during this test.
        assertTrue(((TextView) about.findViewById(R.id.labelDebug)).getText().toString().contains("user_id=0"));
    }


    @Test
    public void guideOpensWizardThatPagesToFinish() {
        tap(about(), R.id.layoutGide);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WizardActivity.class.getName(), started.getComponent().getClassName());

        // Builds the wizard from the captured intent, so it receives whatever extras About put
        // there.
        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class, started).setup().get();
        idle();
        Button next = wizard.findViewById(R.id.btnWizardNext);
        assertTrue(shows(wizard.getWindow().getDecorView(), activity.getString(R.string.wizard_page1)));
        next.performClick();
        idle();
        // Two Next taps reach the last page, where the button reads the finish label; only the
        // third tap finishes the activity.
        next.performClick();
        idle();
        assertEquals(activity.getString(R.string.wizard_finish), next.getText().toString());
        assertFalse(wizard.isFinishing());
        next.performClick();
        assertTrue(wizard.isFinishing());
    }


    @Test
    public void cameraSettingsSwitchToClassicCamera() {
        tap(about(), R.id.layoutCamera);
        assertTrue(current() instanceof CameraSettingsFragment);
        assertEquals(activity.getString(R.string.camera_settings_title), title());
        CheckBox useCameraX = current().requireView().findViewById(R.id.cbUseCameraX);
        assertTrue(useCameraX.isChecked());
        useCameraX.performClick();
        // The preference defaults to true, so false here can only come from the click.
        assertFalse(PrefUtils.getBoolean("use.camerax", true));

        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.nav_recognition));
        idle();
        assertTrue(current() instanceof PhotoFragment);
    }

    @Test
    public void switchCameraDialogOffersTheOtherCameraAndLinksToSettings() {
        startMain();
        activity.showDialogSwitchCamera();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.tvMessage);
        Spanned text = (Spanned) message.getText();
        // No raw [settings] marker is left in the message text.
        assertFalse(text.toString().contains("[settings]"));
        ((CheckBox) dialog.findViewById(R.id.cbNoShow)).setChecked(true);
        // Checking the box stores the preference at once, without closing the dialog.
        assertTrue(PrefUtils.getBoolean("showed.dialog_switch_camera", false));

        int at = text.toString().indexOf("classic camera");
        // Clicks the span that covers the first character of "classic camera"; this closes the
        // dialog and opens camera settings.
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(message);
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(current() instanceof CameraSettingsFragment);
    }


    @Test
    public void contactsCopyDeviceId() {
        tap(about(), R.id.layoutContacts);
        assertTrue(current() instanceof ContactsFragment);
        View contacts = current().requireView();
        assertTrue(shows(contacts, UILApplication.getDeviceID()));
        tap(contacts, R.id.btnCopyPhoneId);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(UILApplication.getDeviceID(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.popup_phoneid_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void auctionButtonSignedOutOpensLoginWithoutToken() {
        // Expects "" and not null: getQueryParameter returns null when the parameter is absent, so
        // this asserts the token parameter is present with an empty value.
        assertEquals("", auctionLoginAfterTap().getQueryParameter("token"));
    }

    @Test
    public void auctionButtonSignedInPassesServerToken() throws Exception {
        startMain();
        activity.show_dialog_register(null);
        idle();
        View form = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialogRegister")).requireView();
        // Signs up through the register dialog, so the app holds a server session before the
        // auction button is tapped.
        signUp(form, "Ann", "ann@example.com", "secret1");
        waitFor(activity::is_signed);
        tap(form, R.id.btnCancel);

        String token = auctionLoginAfterTap().getQueryParameter("token");
        assertFalse(token.isEmpty());
        // The token in the URL must be one the stub server itself issued.
        assertTrue(serverAuctionTokens().containsKey(token));
    }
}
