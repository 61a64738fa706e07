/*
 * Tests of share links in both directions against the stub server. Links the app makes are copied
 * to the clipboard, sent through a chooser and checked by asking the server what they hold. Links
 * made on the server are opened as ACTION_VIEW intents to see what MainActivity stores in
 * History_received and shows in the received row. createLink posts a body to the server's create
 * endpoint and takes the new numeric id from the reply.
 */
package ru.pribeto.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.fragments.CoinTypesFragment;
import ru.pribeto.catalog.models.History_received;

public class ShareTest extends AppTest {

    @Test
    public void sharedCoinLinkGoesToClipboardAndChooser() throws Exception {
        startMain();
        View share = openCard("Russia", "1 Rouble", "1 Rouble").requireView().findViewById(R.id.btnCoinShare);
        share.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        waitFor(clipboard::hasPrimaryClip);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The link must be the share path, a numeric id and a lang parameter; group 1, the id, is
        // sent to the server later to read back what was shared.
        Matcher m = Pattern.compile("https://catalog\\.example/share/(\\d+)\\?lang=\\w+").matcher(link);
        assertTrue(link, m.matches());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(link, send.getStringExtra(Intent.EXTRA_TEXT));
        // The share button must be usable again once the link is out.
        assertTrue(share.isEnabled());
        // The server must return the opened card's type, 101, for that id.
        String onServer = post(serverUrl + "/api/mobile_get_sharelink/", "{\"id\":\"" + m.group(1) + "\"}");
        assertTrue(onServer, onServer.contains("\"cointype_id\":101"));
    }

    @Test
    public void sharedListLinkCarriesMyCoins() throws Exception {
        startMain();
        // One coin is added to the collection from a card, then the collection is shared with
        // standard photos.
        ListsTest.addFromCard(this, R.string.menu_collection);
        ListsTest.openList(this, R.id.nav_collection);
        activity.findViewById(R.id.btnShareCollection).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnShareStandardPhoto).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        waitFor(clipboard::hasPrimaryClip);
        // The last path segment of the copied link is the id the server's collection lookup takes.
        String id = Uri.parse(clipboard.getPrimaryClip().getItemAt(0).getText().toString()).getLastPathSegment();
        String onServer = post(serverUrl + "/api/mobile_get_collection_by_link/", "{\"link\":\"" + id + "\"}");
        // The shared collection must hold exactly one coin, of type 101.
        assertTrue(onServer, onServer.contains("\"total\":1") && onServer.contains("\"id\":101"));
    }

    @Test
    public void sharedCoinDeepLinkOpensReceivedHistory() throws Exception {
        // The body describes one coin of type 102 from 2011; the received row must show the type
        // name, the year and the sell label.
        String id = createLink("{\"type\":\"tsl_coins\",\"subject_id\":1,\"cointype_id\":102,"
                + "\"coins\":[{\"id\":7,\"subject_id\":1,\"cointype_id\":102,\"flag_id\":3,\"year\":2011}]}");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://catalog.example/share/" + id));
        // The share address must resolve to MainActivity through the manifest, not only when the
        // intent is sent to it directly.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        View row = startReceived(link);
        assertTrue(shows(row, "10 Roubles"));
        assertTrue(shows(row, activity.getString(R.string.menu_sell)));
        assertTrue(shows(row, "2011"));
        // The history stores the server's id as the received link.
        assertEquals(id, History_received.getAll(activity.getDB()).get(0).link);
    }

    @Test
    public void coinDeepLinkRecordsTheType() throws Exception {
        View row = startReceived(new Intent(Intent.ACTION_VIEW, Uri.parse("https://catalog.example/coin/103")));
        assertTrue(shows(row, "25 Roubles"));
        // A coin address records the number in its path, 103, as the type id.
        assertEquals(103, History_received.getAll(activity.getDB()).get(0).cointype_id);
    }

    @Test
    public void coinLinkWithoutANumberStartsAndRecordsNothing() throws Exception {
        // The path ends in a non-number, so the app still starts but stores nothing.
        startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("https://catalog.example/coin/abc")));
        assertTrue(History_received.getAll(activity.getDB()).isEmpty());
    }

    @Test
    public void unknownShareLinkShowsAnErrorAndRecordsNothing() throws Exception {
        // The server does not know this id, so an error dialog must appear and nothing is stored.
        startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("https://catalog.example/share/999999")));
        String error = activity.getString(R.string.defaultErrorMsg);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), error));
        assertTrue(History_received.getAll(activity.getDB()).isEmpty());
    }

    @Test
    public void receivedCollectionLinkListsItsTypes() throws Exception {
        String id = createLink("{\"type\":\"tsl_collection\",\"subject_id\":1,\"flag_id\":1,\"coins\":["
                + "{\"id\":1,\"subject_id\":1,\"cointype_id\":101,\"flag_id\":1},{\"id\":2,\"subject_id\":1,\"cointype_id\":105,\"flag_id\":1}]}");
        // Tapping the received link text opens a coin types list, which must list both types the
        // body sent.
        startReceived(new Intent(Intent.ACTION_VIEW, Uri.parse("https://catalog.example/share/" + id)))
                .findViewById(R.id.tvReceivedLink).performClick();
        waitFor(() -> current() instanceof CoinTypesFragment);
        typeRow("1 Rouble");
        typeRow("1 Euro");
    }

    String createLink(String body) throws Exception {
        String reply = post(serverUrl + "/api/mobile_create_sharelink/", body);
        // The id comes back as a quoted string of digits; find is used rather than matches because
        // the reply has other fields too.
        Matcher m = Pattern.compile("\"id\":\"(\\d+)\"").matcher(reply);
        assertTrue(reply, m.find());
        return m.group(1);
    }
}
