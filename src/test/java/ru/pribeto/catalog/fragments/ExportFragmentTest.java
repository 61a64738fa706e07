/*
 * Runs MainActivity under Robolectric against a local HTTP server and checks the JSON body the
 * export screen posts. The test fills the database with two coin types, sets the export filters on
 * the screen and presses the start button. The server handler stores the request body and counts
 * down a latch, so the test thread waits on the latch before it parses the body. requestBody is
 * volatile because the handler runs on the server's own thread, not the test thread. startServer
 * must run before the activity is built, since the port the server gets is written into the
 * preferences as the server URL.
 */
package ru.pribeto.catalog.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.models.Phone_status;
import ru.pribeto.catalog.utils.NetworkUtils;
import ru.pribeto.catalog.utils.PrefUtils;

@RunWith(RobolectricTestRunner.class)
public class ExportFragmentTest {
    private HttpServer server;
    /**
     * Opened once, by the first request to the export path; 404 replies do not touch it.
     */
    private final CountDownLatch received = new CountDownLatch(1);
    private volatile String requestBody;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // only the export answers; every other call of the app fails
            if (!exchange.getRequestURI().getPath().equals("/api/mobile_export_to_file/")) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // The body is read in full before the response is sent.
            requestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply = "{\"success\":1,\"subject_id\":1,\"task_id\":5}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
            // Counted down only after the reply is written and its stream closed, so await returns
            // once the exchange is complete.
            received.countDown();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops at once without waiting for open exchanges, freeing the port before
        // the next test.
        server.stop(0);
    }

    @Test
    public void requestCarriesChosenFilters() throws Exception {
        // Registers Firebase's init provider, which creates the default FirebaseApp, before the
        // activity is built.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "ru.pribeto.catalog.firebaseinitprovider");
        PrefUtils.putBoolean("showed.wizard", true);
        PrefUtils.putString("whatsnew.version", UILApplication.getVersion());
        // Points the app at the local server, using the port chosen when the server was bound.
        PrefUtils.putString(NetworkUtils.SERVER_URL, "http://127.0.0.1:" + server.getAddress().getPort());
        // signed in
        PrefUtils.putString("api.token", "token1");
        PrefUtils.putString("auth.type", "email");
        PrefUtils.putString("user_name", "Collector");
        PrefUtils.putString("user.email", "collector@example.org");
        // setup() drives the activity through create, start and resume; idling the main looper
        // then runs the tasks those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // paid tariff until tomorrow
        activity.ServerPhoneStatus = new Gson().fromJson("{\"phone_status\":\"master\",\"tariff_id\":2,\"tariff_expired\":"
                + (System.currentTimeMillis() + 86400000L) + "}", Phone_status.class);

        // Two countries (_id 1 and 2), one currency and two coin types, 10 for the first country
        // in 2001 and 11 for the second in 2005, each with one coin, carrying flag 1 and flag 2.
        SQLiteDatabase db = activity.getDB().getWritableDatabase();
        db.execSQL("INSERT INTO country (_id, subject_id, title) VALUES (?, ?, ?), (?, ?, ?)",
                new Object[]{1, 1, "Russia", 2, 1, "France"});
        db.execSQL("INSERT INTO currency (_id, subject_id, title) VALUES (?, ?, ?)", new Object[]{1, 1, "ruble"});
        db.execSQL("INSERT INTO cointype (_id, subject_id, title, combined_title, country_id, start_year, end_year, nominal, currency_id)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{10, 1, "1 ruble", "1 ruble", 1, 2001, 2001, "1", 1, 11, 1, "2 francs", "2 francs", 2, 2005, 2005, "2", 1});
        db.execSQL("INSERT INTO coin (flag_id, cointype_id, subject_id, year) VALUES (?, ?, ?, ?), (?, ?, ?, ?)",
                new Object[]{1, 10, 1, 2001, 2, 11, 1, 2005});

        // The idle commits the fragment transaction, so the container holds the TabsFragment read
        // next.
        activity.showExport();
        shadowOf(Looper.getMainLooper()).idle();
        TabsFragment tabs = (TabsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        View view = tabs.getCurrentFragment().getView();

        // what the user chooses
        ((EditText) view.findViewById(R.id.etStartYear)).setText("2000");
        ((EditText) view.findViewById(R.id.etEndYear)).setText("2010");
        // Clicking the photo box must toggle it on, since with_photo is expected true; spinner
        // position 1 of the format list is expected to produce "csv".
        view.findViewById(R.id.cbWithPhoto).performClick();
        ((Spinner) view.findViewById(R.id.spinFormatFile)).setSelection(1);
        // The tag is a Long, so only a view tagged with a Long of 2 matches; flag_ids is expected
        // as [1,2], so flag 1 counts as chosen before this click adds flag 2.
        view.findViewById(R.id.layoutFlags).findViewWithTag(2L).performClick();
        // Clicking the comment field is expected to turn is_comment false, while the untouched
        // title field stays true.
        view.findViewById(R.id.layoutFields).findViewWithTag("is_comment").performClick();
        Spinner spinCountry = view.findViewById(R.id.spinCountry);
        // Starts at index 1, so the first adapter row is never clicked; each drop-down row is
        // built fresh and only the row titled France is clicked, which must give country_ids [2],
        // France's _id.
        for (int i = 1; i < spinCountry.getAdapter().getCount(); i++) {
            CheckBox row = spinCountry.getAdapter().getDropDownView(i, null, spinCountry).findViewById(R.id.checkbox);
            if (row.getText().toString().equals("France")) row.performClick();
        }
        view.findViewById(R.id.btnStartExport).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // await returns false after 10 seconds with no request, failing the test instead of
        // hanging it.
        assertTrue(received.await(10, TimeUnit.SECONDS));
        JSONObject request = new JSONObject(requestBody);
        JSONObject export = request.getJSONObject("export");
        assertEquals(1, request.getLong("subject_id"));
        // send_email is expected true, with the address stored as user.email in the preferences.
        assertTrue(request.getBoolean("send_email"));
        assertEquals("collector@example.org", request.getString("email"));
        assertEquals("csv", export.getString("format_file"));
        assertTrue(export.getBoolean("with_photo"));
        assertFalse(export.getBoolean("unrecognized_include"));
        assertEquals(2000, export.getInt("start_year"));
        assertEquals(2010, export.getInt("end_year"));
        assertEquals("[1,2]", export.getJSONArray("flag_ids").toString());
        assertEquals("[2]", export.getJSONArray("country_ids").toString());
        // No nominal was chosen, so an empty array is expected.
        assertEquals("[]", export.getJSONArray("nominals").toString());
        assertTrue(export.getBoolean("is_title"));
        assertFalse(export.getBoolean("is_comment"));
    }
}
