package ru.pribeto.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


import ru.pribeto.catalog.fragments.ExportFragment;
import ru.pribeto.catalog.fragments.PurchaseFragment;
import ru.pribeto.catalog.fragments.RegisterFragment;
import ru.pribeto.catalog.fragments.StatCommonFragment;
import ru.pribeto.catalog.fragments.StatisticFragment;
import ru.pribeto.catalog.fragments.TabsFragment;
import ru.pribeto.catalog.models.Coin;

/** J23 statistics and J24 export. */
public class StatsTest extends AppTest {

    private void drawer(int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(id));
        idle();
    }

    private View page() {
        return ((TabsFragment) current()).getCurrentFragment().requireView();
    }

    private static boolean showsDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && shows(d.getWindow().getDecorView(), text);
    }

    private static void tapInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** Two coins of Russia and one of Germany in my collection, one want-list coin. */
    private void myCoins() {
        SQLiteDatabase db = activity.getDB().getWritableDatabase();
        db.execSQL("INSERT INTO country (_id, subject_id, title) VALUES (?, ?, ?), (?, ?, ?)", new Object[]{1, 1, "Russia", 2, 1, "Germany"});
        db.execSQL("INSERT INTO cointype (_id, subject_id, title, combined_title, country_id, start_year, end_year, nominal, currency_id)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{101, 1, "1 Rouble", "1 Rouble", 1, 1997, 2009, "1", 1, 105, 1, "1 Euro", "1 Euro", 2, 2002, 2020, "1", 3});
        coin(1, 101, 2);
        coin(1, 105, 1);
        coin(2, 105, 1);
    }

    private void coin(long flagId, long cointypeId, int amount) {
        Coin coin = new Coin();
        coin.flag_id = flagId;
        coin.cointype_id = cointypeId;
        coin.amount = amount;
        coin.save(activity.getDB());
    }

    @Test
    public void commonStatisticShowsMyCoins() {
        startMain();
        myCoins();
        drawer(R.id.nav_statistic);
        assertTrue(current() instanceof StatisticFragment);

        current().requireView().findViewById(R.id.layoutCommon).performClick();
        idle();
        assertTrue(((TabsFragment) current()).getCurrentFragment() instanceof StatCommonFragment);
        WebView web = page().findViewById(R.id.wvBrowser);
        // the map needs the ISO codes, fetched from the server with command 5
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<td>Items</td><td>3</td>"));
        assertTrue(html, html.contains("<td>Types</td><td>2</td>"));
        assertTrue(html, html.contains("<td>Countries</td><td>2</td>"));
        assertTrue(html, html.contains("<td>RU</td><td>2</td>"));
        assertTrue(html, html.contains("<td>DE</td><td>1</td>"));
    }

    @Test
    public void detailedStatisticNeedsSubscription() {
        startMain();
        drawer(R.id.nav_statistic);
        current().requireView().findViewById(R.id.layoutStandard).performClick();
        idle();
        assertTrue(showsDialog("Detailed statistics of your collection need a subscription."));
        assertTrue(current() instanceof StatisticFragment);

        tapInDialog(R.id.btnPaywall);
        idle();
        assertTrue(showsDialog("More personal collections"));
        tapInDialog(R.id.btnPaywall);
        idle();
        // the purchase screen, not the statistics: billing decides, and it is not here
        assertTrue(current() instanceof PurchaseFragment);
    }

    @Test
    public void exportSignedOutAsksToSignIn() {
        startMain();
        drawer(R.id.nav_export);
        assertTrue(((TabsFragment) current()).getCurrentFragment() instanceof ExportFragment);
        assertEquals(View.VISIBLE, page().findViewById(R.id.layoutNoAuth).getVisibility());
        assertEquals(View.GONE, page().findViewById(R.id.layoutExport).getVisibility());
    }

    @Test
    public void exportOnFreeTariffShowsPaywall() {
        startMain();
        drawer(R.id.nav_export);
        page().findViewById(R.id.btnSignIn).performClick();
        idle();
        tapInDialog(R.id.linkSignUp);
        idle();
        View form = ((RegisterFragment) activity.getSupportFragmentManager().findFragmentByTag("dialogRegister")).requireView();
        ((EditText) form.findViewById(R.id.edtName)).setText("Ann");
        ((EditText) form.findViewById(R.id.edtEmail)).setText("ann@mail.test");
        ((EditText) form.findViewById(R.id.edtPassword)).setText("secret1");
        ((EditText) form.findViewById(R.id.edtPasswordVerify)).setText("secret1");
        form.findViewById(R.id.cbxAgree).performClick();
        form.findViewById(R.id.btnSignUp).performClick();
        waitFor(() -> form.findViewById(R.id.btnSignUp).getVisibility() == View.GONE);
        form.findViewById(R.id.btnCancel).performClick();
        idle();
        assertEquals(View.VISIBLE, page().findViewById(R.id.layoutExport).getVisibility());

        page().findViewById(R.id.btnStartExport).performClick();
        idle();
        assertTrue(showsDialog("Exporting your lists needs a subscription."));
        assertEquals(View.VISIBLE, page().findViewById(R.id.layoutNotask).getVisibility());
        assertEquals(View.GONE, page().findViewById(R.id.layoutProgress).getVisibility());
    }
}
