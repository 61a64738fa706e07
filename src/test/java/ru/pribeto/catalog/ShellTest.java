/*
 * Tests of the app frame around the screens: drawer navigation and back handling, the subject
 * tabs, recovery after the stub server stops, the first-run wizard, the what's-new dialog, the
 * update check and the feedback form. Older installs are faked by changing the shadow package info
 * together with the stored what's-new version. Feedback is read straight from the stub server's
 * private list by reflection, so tests can check both that a message arrived and that none did.
 * Several tests restart the activity with pause and resume, then check that the latest dialog is
 * still the same object and so that nothing new was shown.
 */
package ru.pribeto.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

import ru.pribeto.catalog.activities.WizardActivity;
import ru.pribeto.catalog.fragments.AboutFragment;
import ru.pribeto.catalog.fragments.MenuFragment;
import ru.pribeto.catalog.fragments.TabsFragment;
import ru.pribeto.catalog.fragments.WhatsnewFragment;
import ru.pribeto.catalog.utils.PrefUtils;
import stubserver.StubServer;

/** App shell, first run, what's new, update check, feedback. */
public class ShellTest extends AppTest {

    private DrawerLayout drawer() {
        return activity.findViewById(R.id.drawer_layout);
    }

    /** Makes the installed app report the given version, as an older install would. */
    private void installedVersion(String version) {
        // Changes versionName in the shadow package manager's stored info for this package and
        // also stores it as the last what's-new version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
        PrefUtils.putString("whatsnew.version", version);
    }

    /** Runs the main looper for a while, for checks that nothing happens. */
    private void pump(long millis) throws InterruptedException {
        // Idles the main looper every 25 ms until millis of wall-clock time have passed, giving
        // background replies time to post to it before a check that nothing appeared.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(25)) idle();
    }

    @SuppressWarnings("unchecked")
    private static List<JsonObject> serverFeedback() throws Exception {
        // feedback is a private field of StubServer, opened by reflection to list the messages it
        // received.
        java.lang.reflect.Field feedback = StubServer.class.getDeclaredField("feedback");
        feedback.setAccessible(true);
        return (List<JsonObject>) feedback.get(stubServer());
    }


    @Test
    public void drawerOpensScreensAndBackAtRootGoesToLockedMenu() {
        startMain();
        nav(R.id.nav_catalog);
        assertTrue(current() instanceof TabsFragment);
        waitFor(() -> shows(current().requireView(), "Germany"));
        assertEquals(activity.getString(R.string.menu_catalog), activity.getSupportActionBar().getTitle().toString());

        // Items and tags are paired by index, so both arrays must stay the same length and in the
        // same order.
        int[] items = {R.id.nav_search, R.id.nav_want, R.id.nav_personal_collections, R.id.nav_statistic, R.id.nav_export,
                R.id.nav_channel, R.id.nav_profile};
        String[] tags = {"tab_search102", "tab_country2", "tab_personal103", "statistic", "tab_export104", "channel", "profile"};
        for (int i = 0; i < items.length; i++) {
            nav(items[i]);
            assertEquals(tags[i], current().getTag());
        }
        nav(R.id.nav_about);
        assertTrue(current() instanceof AboutFragment);
        assertEquals(activity.getString(R.string.lbl_about), activity.getSupportActionBar().getTitle().toString());

        // Back from About returns to the root menu, where the drawer is locked closed; one more
        // back finishes the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(current() instanceof MenuFragment);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer().getDrawerLockMode(Gravity.START));

        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void subjectTabSwitchesToBanknotes() {
        startMain();
        nav(R.id.nav_catalog);
        waitFor(() -> shows(current().requireView(), "Germany"));
        TabLayout tabs = current().requireView().findViewById(R.id.tabLayout);
        // Tab 1 must set the app-wide subject to 2, move the pager to page 1 and load that
        // subject's countries.
        tabs.getTabAt(1).select();
        idle();
        assertEquals(2, UILApplication.mSubjectId);
        ViewPager2 pager = current().requireView().findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        waitFor(() -> shows(current().requireView(), "European Union"));
    }

    @Test
    public void serverDownShowsErrorAndRetryLoads() throws Exception {
        startMain();
        // With the server stopped, opening the catalog must show the main error layout with its
        // retry button.
        StubServer.stop();
        nav(R.id.nav_catalog);
        View error = activity.findViewById(R.id.layoutMainError);
        waitFor(error::isShown);
        View retry = error.findViewById(R.id.btnTryAgain);
        assertTrue(retry.isShown());

        // The restarted server's address is stored as server.url before retry, so the app calls
        // the address start returned.
        PrefUtils.putString("server.url", StubServer.start());
        retry.performClick();
        waitFor(() -> shows(current().requireView(), "Germany"));
        assertFalse(error.isShown());
    }

    @Test
    public void backClosesOpenDrawerFirst() {
        startMain();
        drawer().openDrawer(Gravity.START, false);
        idle();
        assertTrue(drawer().isDrawerOpen(Gravity.START));
        activity.getOnBackPressedDispatcher().onBackPressed();
        // The drawer closes with an animation: 60 frames of 16 ms, about 960 ms, each followed by
        // computeScroll to move the drawer along.
        for (int i = 0; i < 60; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            drawer().computeScroll();
        }
        assertFalse(drawer().isDrawerOpen(Gravity.START));
        // Back that closes the drawer must not also go back to MenuFragment.
        assertFalse(current() instanceof MenuFragment);
    }


    @Test
    public void firstRunStartsWizardOnce() {
        // The wizard flag is cleared first; starting must launch WizardActivity and set it, so
        // pause and resume start nothing more.
        PrefUtils.putBoolean("showed.wizard", false);
        startMain();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WizardActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(PrefUtils.getBoolean("showed.wizard", false));
        controller.pause().resume();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }


    @Test
    public void whatsNewShownOnceAndItsSearchLinkOpensSearch() {
        // 0.9 is stored as the last seen version, so the app's own version counts as new and the
        // dialog shows it.
        PrefUtils.putString("whatsnew.version", "0.9");
        startMain();
        Dialog alert = dialog();
        assertTrue(alert.isShowing());
        assertTrue(shows(alert.getWindow().getDecorView(), UILApplication.getVersion()));
        ((AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(current() instanceof WhatsnewFragment);

        clickSpan(current().requireView().findViewById(R.id.tvText240), "smart search");
        idle();
        assertEquals("tab_search102", current().getTag());

        controller.pause().resume();
        idle();
        // After pause and resume the latest dialog is still the first one, so no second one was
        // shown, and the stored version now equals the app's.
        assertSame(alert, dialog());
        assertEquals(UILApplication.getVersion(), PrefUtils.getString("whatsnew.version", ""));
    }


    @Test
    public void olderVersionGetsUpdateDialogFromServer() {
        installedVersion("3.0");
        startMain();
        waitFor(() -> dialog() != null && dialog().isShowing()
                && shows(dialog().getWindow().getDecorView(), "A new version of the catalog is available."));
        AlertDialog update = (AlertDialog) dialog();
        assertEquals("3.1", PrefUtils.getString("update.new_version", ""));
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(serverUrl + "/download/catalog.apk", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void currentVersionGetsNoUpdateDialog() {
        startMain();
        // When the app is current, the stored new version equals its own version and no dialog
        // appears.
        waitFor(() -> UILApplication.getVersion().equals(PrefUtils.getString("update.new_version", "")));
        assertNull(dialog());
    }

    @Test
    public void noShowAgainHoldsForTheSameVersion() throws Exception {
        installedVersion("3.0");
        startMain();
        waitFor(() -> dialog() != null && dialog().isShowing());
        Dialog first = dialog();
        ((android.widget.CheckBox) first.findViewById(R.id.cbNoShow)).setChecked(true);
        first.dismiss();
        controller.pause().resume();
        pump(1000);
        assertSame(first, dialog());
    }

    @Test
    public void versionBelowTheServersMinimumIsForcedToUpdate() {
        // 2.9 lies below the server's minimum: the forced dialog hides the no-show box, ignores
        // back and still leads to the download.
        installedVersion("2.9");
        startMain();
        waitFor(() -> alertShows(activity.getString(R.string.version_expired)));
        AlertDialog forced = (AlertDialog) dialog();
        assertEquals(View.GONE, forced.findViewById(R.id.cbNoShow).getVisibility());
        forced.onBackPressed();
        assertTrue(forced.isShowing());
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(serverUrl + "/download/catalog.apk", shadowOf(activity).getNextStartedActivity().getDataString());
    }


    @Test
    public void feedbackFromWhatsNewReachesServer() throws Exception {
        // The device id is set so the sent message can be checked; it must be prefixed as phone_id
        // followed by a blank line.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2a9e8b7d6c43");
        startMain();
        nav(R.id.nav_about);
        current().requireView().findViewById(R.id.layoutVersion).performClick();
        idle();
        clickSpan(current().requireView().findViewById(R.id.tvText127), "tell us");
        android.app.AlertDialog form = (android.app.AlertDialog) dialog();
        ((EditText) form.findViewById(R.id.editEmail)).setText("ann@example.com");
        ((EditText) form.findViewById(R.id.editName)).setText("Ann");
        ((EditText) form.findViewById(R.id.editMessage)).setText("Great app");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The form closes at once and the post happens afterwards, so the test waits for the
        // server to receive it.
        assertFalse(form.isShowing());
        waitFor(() -> {
            try {
                return !serverFeedback().isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JsonObject sent = serverFeedback().get(0);
        assertEquals("ann@example.com", sent.get("email").getAsString());
        assertEquals("phone_id:5f1c2a9e8b7d6c43\n\nGreat app", sent.get("message").getAsString());
    }

    @Test
    public void feedbackNamesTheFirstEmptyFieldAndStaysOpen() throws Exception {
        startMain();
        // Only the email is filled, so the error must name the name field, the first empty one,
        // while the form stays open and nothing is sent.
        activity.showDialogFeedback();
        android.app.AlertDialog form = (android.app.AlertDialog) dialog();
        ((EditText) form.findViewById(R.id.editEmail)).setText("ann@example.com");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView error = form.findViewById(R.id.textError);
        assertEquals(activity.getString(R.string.need_field) + " " + activity.getString(R.string.textFeedbackName), error.getText().toString());
        assertTrue(form.isShowing());
        pump(300);
        assertTrue(serverFeedback().isEmpty());
    }
}
