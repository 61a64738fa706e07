/*
 * Tests the statistics pages and list export by driving the UI through helpers inherited from
 * AppTest, which supplies activity, app, controller and serverUrl. Local pages are checked through
 * the HTML the shadow WebView received. Server-built pages and files are fetched by the test from
 * the URL the app handed over, because the shadow WebView and DownloadManager fetch nothing.
 * Server-side statistics and export only have data after signUpAndBackUp, so each such test calls
 * it before opening the screen.
 */
package ru.pribeto.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ru.pribeto.catalog.fragments.ExportFragment;
import ru.pribeto.catalog.fragments.PurchaseFragment;
import ru.pribeto.catalog.fragments.RegisterFragment;
import ru.pribeto.catalog.fragments.StatCommonFragment;
import ru.pribeto.catalog.fragments.StatDetailFragment;
import ru.pribeto.catalog.fragments.StatisticFragment;
import ru.pribeto.catalog.fragments.TabsFragment;
import ru.pribeto.catalog.models.Coin;
import ru.pribeto.catalog.services.BackupRestoreService;
import ru.pribeto.catalog.utils.PrefUtils;
import ru.pribeto.catalog.views.ShareStat;

/** Statistics and export. */
public class StatsTest extends AppTest {

    /**
     * Only valid while the current fragment is a TabsFragment; anything else throws
     * ClassCastException.
     */
    private View page() {
        return ((TabsFragment) current()).getCurrentFragment().requireView();
    }

    private static void tapInDialog(int id) {
        // If the latest dialog has no view with this id, findViewById returns null and
        // performClick throws.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** Two coins of Russia and one of Germany in my collection, one want-list coin. */
    private void myCoins() {
        // Rows are written straight into the database, bypassing the UI. Cointype 101 belongs to
        // country 1 and 105 to country 2.
        SQLiteDatabase db = activity.getDB().getWritableDatabase();
        // One statement inserts several rows; the argument array is read three values per row in
        // order.
        db.execSQL("INSERT INTO country (_id, subject_id, title) VALUES (?, ?, ?), (?, ?, ?)", new Object[]{1, 1, "Russia", 2, 1, "Germany"});
        db.execSQL("INSERT INTO cointype (_id, subject_id, title, combined_title, country_id, start_year, end_year, nominal, currency_id)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{101, 1, "1 Rouble", "1 Rouble", 1, 1997, 2009, "1", 1, 105, 1, "1 Euro", "1 Euro", 2, 2002, 2020, "1", 3});
        // Flag 1 rows are the collection: 2 of type 101 plus 1 of type 105, which is why the
        // common page expects Items 3, Types 2 and Countries 2. The flag 2 row below is left out
        // of those counts.
        coin(1, 101, 2);
        coin(1, 105, 1);
        coin(2, 105, 1);
    }

    private void coin(long flagId, long cointypeId, int amount) {
        Coin coin = new Coin();
        coin.flag_id = flagId;
        coin.cointype_id = cointypeId;
        coin.amount = amount;
        // Saving through the model uses the activity's own database helper, so the app sees the
        // row at once.
        coin.save(activity.getDB());
    }

    /** Opens Export and signs up there with its sign-in button. */
    private void signUpFromExport() {
        nav(R.id.nav_export);
        page().findViewById(R.id.btnSignIn).performClick();
        idle();
        tapInDialog(R.id.linkSignUp);
        idle();
        // The sign-up form is the dialog fragment tagged "dialogRegister", opened from the sign-in
        // dialog's link.
        View form = ((RegisterFragment) activity.getSupportFragmentManager().findFragmentByTag("dialogRegister")).requireView();
        signUp(form, "Ann", "ann@mail.test", "secret1");
        // A hidden sign-up button is taken as the sign that the server accepted the account.
        waitFor(() -> form.findViewById(R.id.btnSignUp).getVisibility() == View.GONE);
        form.findViewById(R.id.btnCancel).performClick();
        idle();
    }

    /** Signs up, then backs the collection up from Profile: the server works from the backup. */
    private void signUpAndBackUp() {
        signUpFromExport();
        nav(R.id.nav_profile);
        current().requireView().findViewById(R.id.layoutBackup).performClick();
        idle();
        current().requireView().findViewById(R.id.btnStartBackup).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("progress_backup") != null);
        // Robolectric does not run services an app starts, so the queued intent is taken and
        // BackupRestoreService is created and given onStartCommand (flags 0, startId 1) by hand.
        Robolectric.buildService(BackupRestoreService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        View progress = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("progress_backup")).requireView();
        // Waiting for the finish message makes sure the backup upload has completed before the
        // caller asks the server for statistics.
        waitFor(() -> shows(progress, activity.getString(R.string.backup_finish_message)));
    }

    private void openBySeries() {
        nav(R.id.nav_statistic);
        current().requireView().findViewById(R.id.layoutSeries).performClick();
        idle();
        // Picking a kind of statistic switches the tab content rather than starting a new
        // activity.
        assertTrue(((TabsFragment) current()).getCurrentFragment() instanceof StatDetailFragment);
    }

    /** Statistics → Common: the page drawn from the local collection. */
    private String commonStatisticPage() {
        nav(R.id.nav_statistic);
        assertTrue(current() instanceof StatisticFragment);
        current().requireView().findViewById(R.id.layoutCommon).performClick();
        idle();
        assertTrue(((TabsFragment) current()).getCurrentFragment() instanceof StatCommonFragment);
        WebView web = page().findViewById(R.id.wvBrowser);
        // the map needs the ISO codes, fetched from the server with command 5
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The common page is built locally and passed to loadDataWithBaseURL, so its HTML is read
        // back from the shadow.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** The page the server serves at the url. */
    private static String served(String url) throws Exception {
        // Blocks the test thread until the whole response is read and decodes it as UTF-8.
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void commonStatisticShowsMyCoins() {
        startMain();
        myCoins();
        String html = commonStatisticPage();
        // The page is passed as the assertion message so a failure prints the whole HTML.
        assertTrue(html, html.contains("<td>Items</td><td>3</td>"));
        assertTrue(html, html.contains("<td>Types</td><td>2</td>"));
        assertTrue(html, html.contains("<td>Countries</td><td>2</td>"));
        assertTrue(html, html.contains("<td>RU</td><td>2</td>"));
        assertTrue(html, html.contains("<td>DE</td><td>1</td>"));
    }

    @Test
    public void commonStatisticOfAnEmptyCollectionHasNoTemplateErrors() {
        startMain();
        String html = commonStatisticPage();
        assertTrue(html, html.contains("<td>Items</td><td>0</td>"));
        // A leftover "{$" would mean a template placeholder went unfilled on an empty collection.
        assertFalse(html, html.contains("{$"));
        assertFalse(html, html.contains("error"));
    }

    @Test
    public void bySeriesCountsMyBackedUpCoinsPerSeriesOnTheServer() throws Exception {
        startMain();
        // These three rows make up the backup the server counts; 2, 1 and 1 are the per-series
        // counts the page is expected to show.
        coin(1, 103, 2);
        coin(1, 109, 1);
        coin(1, 101, 1);
        signUpAndBackUp();
        paid();
        openBySeries();
        assertEquals(activity.getString(R.string.statistic_series_title), activity.getSupportActionBar().getSubtitle().toString());
        WebView web = page().findViewById(R.id.wvBrowser);
        // The series page is loaded by URL from the server, so the test downloads the same URL to
        // inspect it.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String html = served(shadowOf(web).getLastLoadedUrl());
        assertTrue(html, html.contains("<td>Winter Olympics Sochi 2014</td><td>2</td>"));
        assertTrue(html, html.contains("<td>America the Beautiful</td><td>1</td>"));
        assertTrue(html, html.contains("<td>None</td><td>1</td>"));
    }

    @Test
    public void bySeriesWithoutABackupShowsTheServersError() {
        startMain();
        signUpFromExport();
        paid();
        openBySeries();
        waitFor(() -> shows(activity.findViewById(R.id.layoutMainError), "Make a backup first"));
        // No URL is loaded at all when the server answers with an error.
        assertEquals(null, shadowOf((WebView) page().findViewById(R.id.wvBrowser)).getLastLoadedUrl());
    }

    @Test
    public void detailedStatisticNeedsSubscription() {
        startMain();
        nav(R.id.nav_statistic);
        current().requireView().findViewById(R.id.layoutStandard).performClick();
        idle();
        // Without a subscription the alert opens and the statistic list stays current.
        assertTrue(alertShows("Detailed statistics of your collection need a subscription."));
        assertTrue(current() instanceof StatisticFragment);

        tapInDialog(R.id.btnPaywall);
        idle();
        assertTrue(alertShows("More personal collections"));
        // The second paywall step leads to PurchaseFragment, as asserted below.
        tapInDialog(R.id.btnPaywall);
        idle();
        // the purchase screen, not the statistics: billing decides, and it is not here
        assertTrue(current() instanceof PurchaseFragment);
    }

    @Test
    public void sharedDetailedStatisticOpensTheSharersPageOnTheServer() throws Exception {
        startMain();
        myCoins();
        // Rows of cointype 101 get year 2005 and every other row 2010, so 2005 should count the
        // two coins of 101.
        activity.getDB().getWritableDatabase().execSQL("UPDATE coin SET year = CASE cointype_id WHEN ? THEN ? ELSE ? END", new Object[]{101, 2005, 2010});
        signUpAndBackUp();

        Bundle params = new Bundle();
        params.putInt("stat_type", Config.STANDARD_STATISTIC);
        // ShareStat sends the chosen block to the server and puts the resulting link on the
        // clipboard.
        new ShareStat(activity).show(1, params, null);
        idle();
        tapInDialog(R.id.cbDistYears);
        tapInDialog(R.id.btnShareStat);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip appears only after the server has answered, hence the wait.
        waitFor(clipboard::hasPrimaryClip);
        Uri link = Uri.parse(clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The main activity is torn down so the link opens in a fresh start, as if it came from
        // outside the app.
        controller.pause().stop().destroy();
        View row = startReceived(new Intent(Intent.ACTION_VIEW, link));
        row.findViewById(R.id.tvReceivedLink).performClick();
        idle();
        assertTrue(current() instanceof StatDetailFragment);
        String url = shadowOf((WebView) current().requireView().findViewById(R.id.wvBrowser)).getLastLoadedUrl();
        // The viewer URL is serverUrl plus "/stat/" plus the link's last segment; a link ending in
        // "abc" loads serverUrl/stat/abc.
        assertEquals(serverUrl + "/stat/" + link.getLastPathSegment(), url);
        String page = served(url);
        assertTrue(page, page.contains("<td>2005</td><td>2</td>"));
        // the want-list coin of 2010 is not in the collection
        assertTrue(page, page.contains("<td>2010</td><td>1</td>"));
        // only the ticked block
        assertFalse(page, page.contains("Currencies"));
    }

    @Test
    public void exportSignedOutAsksToSignIn() {
        startMain();
        nav(R.id.nav_export);
        assertTrue(((TabsFragment) current()).getCurrentFragment() instanceof ExportFragment);
        assertEquals(View.VISIBLE, page().findViewById(R.id.layoutNoAuth).getVisibility());
        // Signed out, only the sign-in prompt shows and the export controls stay hidden.
        assertEquals(View.GONE, page().findViewById(R.id.layoutExport).getVisibility());
    }

    @Test
    public void exportOnFreeTariffShowsPaywall() {
        startMain();
        signUpFromExport();
        assertEquals(View.VISIBLE, page().findViewById(R.id.layoutExport).getVisibility());

        page().findViewById(R.id.btnStartExport).performClick();
        idle();
        assertTrue(alertShows("Exporting your lists needs a subscription."));
        // The paywall stops the export before any task starts, so the idle layout stays and no
        // progress is shown.
        assertEquals(View.VISIBLE, page().findViewById(R.id.layoutNotask).getVisibility());
        assertEquals(View.GONE, page().findViewById(R.id.layoutProgress).getVisibility());
    }

    @Test
    public void exportMakesAnXlsxFileOfMyBackedUpListsByName() throws Exception {
        startMain();
        myCoins();
        // a comment typed in the card's Add dialog, kept for the type
        openCard("Russia", "1 Rouble", "1 Rouble").requireView().findViewById(R.id.btnPersonalInfo).performClick();
        idle();
        // The card's Add dialog is the latest dialog.
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.editComment)).setText("from grandpa");
        // The positive button saves the coin with its comment, so the comment is in the backup
        // taken next.
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        signUpAndBackUp();
        paid();
        nav(R.id.nav_export);
        assertEquals(activity.getString(R.string.menu_profile_export), activity.getSupportActionBar().getTitle().toString());
        assertTrue(shows(page(), "Number owned"));
        // findViewWithTag compares tags with equals, so the Long 2L is needed to match flag 2; an
        // Integer 2 would not match. Clicking it is expected to bring the want-list into the
        // export, as the Wishlist check shows.
        page().findViewById(R.id.layoutFlags).findViewWithTag(2L).performClick();
        page().findViewById(R.id.btnStartExport).performClick();
        View download = page().findViewById(R.id.layoutDownload);
        waitFor(() -> {
            // Each poll moves the main looper's clock three seconds ahead, so delayed status
            // checks of the export task run without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return download.isShown();
        });
        page().findViewById(R.id.btnDownloadFile).performClick();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow DownloadManager only records the request; its id is the one the app saved
        // under EXPORT_DOWNLOAD_ID_COIN, and the test downloads the URI itself.
        Uri file = shadowOf(shadowOf(manager).getRequest(PrefUtils.getLong(PrefUtils.EXPORT_DOWNLOAD_ID_COIN, 0))).getUri();
        assertTrue(file.toString(), file.getPath().endsWith(".xlsx"));
        File xlsx = File.createTempFile("export", ".xlsx");
        Files.write(xlsx.toPath(), new URL(file.toString()).openStream().readAllBytes());
        String sheet = "";
        // An xlsx file is a zip of XML parts; every part's text is joined so a cell string matches
        // whichever part holds it.
        try (ZipFile zip = new ZipFile(xlsx)) {
            for (ZipEntry e : Collections.list(zip.entries())) sheet += new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(sheet, sheet.contains("1 Rouble"));
        assertTrue(sheet.contains(">Collection<"));
        assertTrue(sheet, sheet.contains(">Wishlist<"));
        assertTrue(sheet, sheet.contains(">from grandpa<"));
    }
}
