/*
 * Drives the channel screens and the push-message service under Robolectric, using the activity,
 * app, startMain, waitFor, shows, current and back members inherited from AppTest. Channel tests
 * open the channel list from the drawer, wait for its three rows, then open a channel's cards and
 * check how the card counter, the row badge and the drawer badge change after menu actions. Push
 * tests feed data-only RemoteMessage maps to a service built by Robolectric and inspect what the
 * shadow NotificationManager holds. Some push tests then start the main activity with a
 * notification's saved tap intent.
 */
package ru.pribeto.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import ru.pribeto.catalog.fragments.ChannelCoinFragment;
import ru.pribeto.catalog.fragments.ChannelFragment;
import ru.pribeto.catalog.models.Channel;
import ru.pribeto.catalog.services.FMessageService;

/** Channels and push notifications. */
public class ChannelsTest extends AppTest {

    /**
     * Selects the channel item by calling the activity's navigation listener directly rather than
     * clicking the drawer, then waits for the list to load.
     */
    private ListView openChannels() {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_channel));
        return channelList();
    }

    private ListView channelList() {
        // The condition holds only when the current fragment is the channel list and its adapter
        // has exactly three rows, so this count must change if the number of served channels does.
        waitFor(() -> current() instanceof ChannelFragment
                && ((ListView) current().requireView().findViewById(R.id.lvChannels)).getCount() == 3);
        return current().requireView().findViewById(R.id.lvChannels);
    }

    /**
     * Linear search by exact title over the adapter items, each cast to Channel; a title not in
     * the list fails the test instead of returning -1.
     */
    private int position(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++)
            if (((Channel) list.getItemAtPosition(i)).title.equals(title)) return i;
        throw new AssertionError("no channel " + title);
    }

    /** The row's new-coin badge as the user sees it, "" when hidden. */
    private String rowBadge(ListView list, String title) {
        // Builds a fresh row from the adapter with no convertView, so the badge reflects the
        // adapter's current data whether or not that row is laid out on screen.
        View row = list.getAdapter().getView(position(list, title), null, list);
        // Checks that the position found really renders the row with that title.
        assertEquals(title, ((TextView) row.findViewById(R.id.titleChannel)).getText().toString());
        return shown(row.findViewById(R.id.badgeChannel).findViewWithTag("badge"));
    }

    private static String shown(TextView badge) {
        // A badge that is invisible or gone counts as empty, so callers compare text against ""
        // without checking visibility themselves.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    private void openCards(ListView list, String title, String top) {
        int i = position(list, title);
        // Item click with a null view, passing the position as both position and id.
        list.performItemClick(null, i, i);
        // The counter text, such as "1 from 3", shows the cards have loaded and which card is on
        // screen.
        waitFor(() -> current() instanceof ChannelCoinFragment && shows(current().requireView(), top));
    }

    private void menu(int id, String toast) {
        // Clicks the options-menu item through the activity shadow; the matching toast is taken as
        // the sign that the action finished.
        shadowOf(activity).clickMenuItem(id);
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private int coins(long flagId, long cointypeId) {
        // Counts coin rows for one flag and one coin type straight from the database;
        // try-with-resources closes the cursor.
        try (Cursor c = activity.getDB().getWritableDatabase().rawQuery("SELECT count(*) FROM coin WHERE flag_id = ? AND cointype_id = ?",
                new String[]{String.valueOf(flagId), String.valueOf(cointypeId)})) {
            // count(*) without grouping returns exactly one row, so moveToFirst always has a row
            // to land on.
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void newChannelCoinGoesToWantList() {
        startMain();
        ListView list = openChannels();
        assertTrue(shows(list, "New Russian coins"));
        // The row badge starts at the channel's new-coin count, 3 here.
        assertEquals("3", rowBadge(list, "New Russian coins"));

        openCards(list, "New Russian coins", "1 from 3");
        assertTrue(shows(current().requireView(), "25 Roubles - Sochi 2014 mascots"));

        // Want stores the shown card's type and advances the counter to the second card.
        current().requireView().findViewById(R.id.btnWant).performClick();
        waitFor(() -> shows(current().requireView(), "2 from 3"));
        assertTrue(shows(current().requireView(), "10 Roubles"));
        // The write lands under one flag only: one row for type 103 with flag 2, none with flag 5.
        assertEquals(1, coins(2, 103));
        assertEquals(0, coins(5, 103));
    }

    @Test
    public void shownCardLowersServerCountAndDrawerBadge() {
        startMain();
        openCards(openChannels(), "Euro coins", "1 from 3");
        menu(R.id.action_channel_subscribe, "Subscribed");
        back();
        // the first card was shown on opening: the server counts 2 left, now in the drawer badge
        ListView list = channelList();
        assertEquals("2", rowBadge(list, "Euro coins"));
        assertEquals("2", shown(activity.mChannelsBadge));

        // Reopening starts at "1 from 2" because the card already shown is no longer counted.
        openCards(list, "Euro coins", "1 from 2");
        // Showing the first card again lowers the drawer badge from 2 to 1 while the cards are
        // still open.
        waitFor(() -> "1".equals(shown(activity.mChannelsBadge)));
        back();
        // The row badge, rebuilt after going back, agrees with the drawer badge at 1.
        assertEquals("1", rowBadge(channelList(), "Euro coins"));
    }

    @Test
    public void mutedChannelLeavesDrawerBadgeAndUnsubscribeCloses() {
        startMain();
        openCards(openChannels(), "Euro coins", "1 from 3");
        menu(R.id.action_channel_subscribe, "Subscribed");
        Menu options = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // Once subscribed, the toolbar menu offers the mute action.
        assertTrue(options.findItem(R.id.action_channel_mute).isVisible());
        menu(R.id.action_channel_mute, "Channel muted");
        back();
        ListView list = channelList();
        assertEquals("2", rowBadge(list, "Euro coins"));
        // When muted, the row still shows 2 but the drawer badge is empty.
        assertEquals("", shown(activity.mChannelsBadge));

        openCards(list, "Euro coins", "1 from 2");
        menu(R.id.action_channel_unsubscribe, "Unsubscribed");
        // Unsubscribing closes the cards and returns to the channel list.
        waitFor(() -> current() instanceof ChannelFragment);
    }

    @Test
    public void failureReplyShowsError() {
        startMain();
        // A channel parsed from JSON with an id the server does not know; its cards are opened
        // directly, skipping the list.
        Channel gone = new Gson().fromJson("{\"id\":99,\"title\":\"Gone\",\"url\":\"gone\",\"count_new_coins\":1}", Channel.class);
        activity.showChannelCoins(gone);
        View error = activity.findViewById(R.id.layoutMainError);
        // The server's failure reply appears as text in the main error layout.
        waitFor(() -> shows(error, "Channel 99 not found"));
    }

    private RemoteMessage push(Map<String, String> data) {
        return new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build();
    }

    private Notification posted() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Most recently posted notification, or null when none was posted.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Test
    public void channelPushOpensChannels() throws Exception {
        FMessageService service = Robolectric.setupService(FMessageService.class);
        // The phone_id equals this device's id, so the message is handled rather than dropped.
        service.onMessageReceived(push(Map.of("type", "channel_notification", "phone_id", UILApplication.getDeviceID(),
                "count_new_coins", "2")));
        Notification n = posted();
        assertNotNull(n);
        // The count_new_coins value becomes the notification's number.
        assertEquals(2, n.number);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // The tap intent carries the flag that makes the started activity open the channel list,
        // checked below.
        assertTrue(tap.getBooleanExtra("from_channel_notification", false));

        startMain(tap);
        assertTrue(shows(channelList(), "Euro coins"));
    }

    @Test
    public void eachNewsPushOpensItsOwnNews() throws Exception {
        FMessageService service = Robolectric.setupService(FMessageService.class);
        service.onMessageReceived(push(Map.of("type", "news_notification", "phone_id", UILApplication.getDeviceID(),
                "news_id", "7", "title", "Catalog news", "text", "New coins added", "body", "<b>250</b> new types")));
        service.onMessageReceived(push(Map.of("type", "news_notification", "phone_id", UILApplication.getDeviceID(),
                "news_id", "8", "title", "Auction news", "text", "The auction opens", "body", "Lots from <b>Monday</b>")));
        // The second push is looked up under id 8, its news_id, so pushes with different news ids
        // post separate notifications.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8);
        assertEquals("Auction news", n.extras.getString(Notification.EXTRA_TITLE));

        startMain(shadowOf(n.contentIntent).getSavedIntent());
        // The news dialog renders the HTML body, so the bold tags do not appear in the shown text.
        assertTrue(shows(ShadowDialog.getLatestDialog().findViewById(R.id.tvNews), "Lots from Monday"));
    }

    @Test
    public void pushForAnotherDeviceIsDropped() {
        FMessageService service = Robolectric.setupService(FMessageService.class);
        // One message targets another phone id and one carries zero new coins; neither posts a
        // notification.
        service.onMessageReceived(push(Map.of("type", "channel_notification", "phone_id", "other-phone", "count_new_coins", "2")));
        service.onMessageReceived(push(Map.of("type", "channel_notification", "phone_id", UILApplication.getDeviceID(),
                "count_new_coins", "0")));
        assertNull(posted());
    }

    @Test
    public void newTokenIsRegisteredAndStored() {
        FMessageService service = Robolectric.setupService(FMessageService.class);
        service.onNewToken("token-from-fcm");
        // The token is stored asynchronously, hence the wait rather than a direct assertion.
        waitFor(() -> "token-from-fcm".equals(UILApplication.getPushToken()));
    }
}
