/*
 * Tests MenuFragment, the list screen MainActivity shows that mirrors the navigation drawer.
 * Pressing back right after start-up must open it with the drawer locked closed, with one row per
 * visible drawer item, in order and with the same title. Tapping a row must open the screen of
 * that drawer position, check its drawer item and unlock the drawer. Each row's adapter item is
 * the Integer drawer position, and TAGS is indexed by that position, not by the row.
 */
package ru.pribeto.catalog.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.utils.NetworkUtils;
import ru.pribeto.catalog.utils.PrefUtils;

@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {

    // Fragment tag MainActivity.onNavigationItemSelected gives the screen of each drawer position.
    private static final String[] TAGS = {"recognition", "tab_country0", "tab_search102",
            "tab_country1", "tab_country2", "tab_country3", "tab_country4", "tab_country5",
            "tab_personal103", "auction", "statistic", "tab_export104", "channel", "profile", "about"};

    private MainActivity activity;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "ru.pribeto.catalog.firebaseinitprovider");
        // Unreachable loopback port: server calls fail fast and no named host is called.
        PrefUtils.putString(NetworkUtils.SERVER_URL, "http://127.0.0.1:1");
        PrefUtils.putBoolean("showed.wizard", true);
        PrefUtils.putString("whatsnew.version", UILApplication.getVersion());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Fragment current() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Asserts MenuFragment is on screen first, so a wrong screen fails here rather than on a
     * missing view.
     */
    private ListView menuList() {
        Fragment fragment = current();
        assertTrue(fragment instanceof MenuFragment);
        return fragment.requireView().findViewById(R.id.lvMenu);
    }

    @Test
    public void backAtRootShowsMenuWithTheVisibleDrawerItems() {
        // Back is pressed straight after setup, with no other screen opened.
        activity.getOnBackPressedDispatcher().onBackPressed();
        ListView lvMenu = menuList();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));

        Menu sideMenu = activity.navigationView.getMenu();
        // The drawer must have exactly as many items as TAGS has entries, 15, so every drawer
        // position indexes TAGS safely.
        assertEquals(TAGS.length, sideMenu.size());
        List<Integer> visible = new ArrayList<>();
        // Hidden drawer items get no row, so only the indices of visible items are collected.
        for (int i = 0; i < sideMenu.size(); i++) {
            if (sideMenu.getItem(i).isVisible()) visible.add(i);
        }
        ListAdapter adapter = lvMenu.getAdapter();
        assertEquals(visible.size(), adapter.getCount());
        for (int row = 0; row < adapter.getCount(); row++) {
            // Row k must hold the k-th visible index; for example, if drawer item 2 were hidden,
            // row 2 would hold position 3.
            int position = (Integer) adapter.getItem(row);
            assertEquals((int) visible.get(row), position);
            TextView tvMenu = adapter.getView(row, null, lvMenu).findViewById(R.id.tvMenu);
            assertEquals(sideMenu.getItem(position).getTitle().toString(), tvMenu.getText().toString());
        }
    }

    @Test
    public void tapOpensTheScreenOfThatDrawerPosition() {
        // Opened once only to count the rows; each round opens the menu again, because the tap
        // navigates away from it.
        activity.showMenuFragment();
        int rows = menuList().getAdapter().getCount();
        for (int row = 0; row < rows; row++) {
            activity.showMenuFragment();
            ListView lvMenu = menuList();
            int position = (Integer) lvMenu.getAdapter().getItem(row);
            lvMenu.performItemClick(lvMenu.getAdapter().getView(row, null, lvMenu), row, row);

            Fragment fragment = current();
            // The expected tag is looked up by drawer position, and the message names that
            // position on failure.
            assertEquals("drawer position " + position, TAGS[position], fragment.getTag());
            assertTrue(activity.navigationView.getMenu().getItem(position).isChecked());
            DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
            // Leaving the menu must unlock the drawer that the menu screen kept locked closed.
            assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
        }
    }
}
