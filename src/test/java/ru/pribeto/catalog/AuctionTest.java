/*
 * Checks the auction entry in the drawer. Each test stores the selected country before the
 * activity starts and waits until the activity holds an auction, then either reads the drawer
 * item's visibility or opens the auction screen and waits for its countdown text.
 */
package ru.pribeto.catalog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

import ru.pribeto.catalog.fragments.AuctionFragment;
import ru.pribeto.catalog.utils.PrefUtils;

public class AuctionTest extends AppTest {

    /**
     * The country preference is written before startMain, so it is already in place when the
     * activity starts. The wait on getAuction keeps the menu check from running before the auction
     * is set.
     */
    private MenuItem auctionItemAfterStart(String country) {
        PrefUtils.putString("select.country", country);
        startMain();
        waitFor(() -> activity.getAuction() != null);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        return nav.getMenu().findItem(R.id.nav_auction);
    }

    @Test
    public void auctionShowsInDrawerWhereItCanShow() {
        assertTrue(auctionItemAfterStart("ru").isVisible());
    }

    @Test
    public void auctionStaysHiddenWhereItCannotShow() {
        assertFalse(auctionItemAfterStart("de").isVisible());
    }

    @Test
    public void auctionScreenCountsDownToItsEnd() {
        MenuItem item = auctionItemAfterStart("ru");
        activity.onNavigationItemSelected(item);
        String days = activity.getString(R.string.day_symbol);
        waitFor(() -> current() instanceof AuctionFragment
                && ((TextView) current().requireView().findViewById(R.id.textRestDate)).getText().toString().startsWith("5 " + days));
    }
}
