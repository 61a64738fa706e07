/*
 * Fills the database with one coin type and three coins, two from 2001 and one from 2005, then
 * opens the standard statistic. It checks the HTML given to the WebView for the per-year counts
 * and the per-currency total. The HTML is taken from the last loadDataWithBaseURL call recorded by
 * Robolectric's WebView shadow, so the check only sees content loaded through that call.
 */
package ru.pribeto.catalog.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.webkit.WebView;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.pribeto.catalog.Config;
import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.utils.NetworkUtils;
import ru.pribeto.catalog.utils.PrefUtils;

@RunWith(RobolectricTestRunner.class)
public class StatDetailFragmentTest {

    @Test
    public void countsCoinsOfTwoYears() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "ru.pribeto.catalog.firebaseinitprovider");
        PrefUtils.putBoolean("showed.wizard", true);
        PrefUtils.putString("whatsnew.version", UILApplication.getVersion());
        // nothing listens there: every server call of the start fails at once
        PrefUtils.putString(NetworkUtils.SERVER_URL, "http://127.0.0.1:9");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        SQLiteDatabase db = activity.getDB().getWritableDatabase();
        // Currency 1 is the one the coin type points to through currency_id, which gives the ruble
        // row its total of 3.
        db.execSQL("INSERT INTO currency (_id, subject_id, title) VALUES (?, ?, ?)", new Object[]{1, 1, "ruble"});
        db.execSQL("INSERT INTO cointype (_id, subject_id, title, combined_title, country_id, start_year, end_year, nominal, currency_id)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{10, 1, "1 ruble", "1 ruble", 1, 2001, 2005, "1", 1});
        // Each coin has an amount of 1, so 2001, inserted twice, must count 2; 2005 must count 1;
        // and all three give 3.
        for (int year : new int[]{2001, 2001, 2005})
            db.execSQL("INSERT INTO coin (flag_id, cointype_id, subject_id, year, amount) VALUES (?, ?, ?, ?, ?)",
                    new Object[]{1, 10, 1, year, 1});

        // The idle commits the fragment and runs the work posted by the statistic screen before
        // its WebView is read.
        activity.showDetailStatistic(Config.STANDARD_STATISTIC);
        shadowOf(Looper.getMainLooper()).idle();

        TabsFragment tabs = (TabsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        StatDetailFragment fragment = (StatDetailFragment) tabs.getCurrentFragment();
        WebView webView = fragment.getView().findViewById(R.id.wvBrowser);
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;

        // The whole HTML is the failure message, so a mismatch shows the table that was produced.
        assertTrue(html, html.contains("<td>2001</td><td>2</td>"));
        assertTrue(html, html.contains("<td>2005</td><td>1</td>"));
        assertTrue(html, html.contains("<td>ruble</td><td>3</td>"));
    }
}
