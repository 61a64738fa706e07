package ru.pribeto.catalog;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.fragments.CoinFragment;
import ru.pribeto.catalog.fragments.CoinTypesFragment;
import ru.pribeto.catalog.fragments.HistoryReceivedFragment;
import ru.pribeto.catalog.fragments.NominalFragment;
import ru.pribeto.catalog.fragments.TabsFragment;
import ru.pribeto.catalog.models.Phone_status;
import ru.pribeto.catalog.services.MainAsyncTask;
import stubserver.StubServer;

/**
 * Base of the job tests: the stand-in server on a loopback port, the server.url setting pointed
 * at it, the host's part for Firebase, and MainActivity started as Android would start it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTest.ShadowBroadcastCopy.class, AppTest.ShadowUnregisteredReceiver.class})
public abstract class AppTest {

    /** As on Android, a broadcast is a copy of the intent taken when it is sent (the app reuses its intents). */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ShadowBroadcastCopy extends ShadowContextImpl {
        @Implementation
        @Override
        protected void sendBroadcast(Intent intent) {
            Intent copy = new Intent(intent);
            Bundle output = intent.getBundleExtra("output");
            if (output != null) copy.putExtra("output", new Bundle(output));
            super.sendBroadcast(copy);
        }
    }

    /** As on Android, a broadcast still queued for a receiver that has unregistered is dropped. */
    @Implements(BroadcastReceiver.class)
    public static class ShadowUnregisteredReceiver extends ShadowBroadcastReceiver {
        @RealObject
        BroadcastReceiver real;

        @Implementation
        @Override
        protected void onReceive(Context context, Intent intent) {
            for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
                if (w.broadcastReceiver == real) {
                    super.onReceive(context, intent);
                    return;
                }
            }
        }
    }

    protected Application app;
    protected String serverUrl;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        serverUrl = StubServer.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("server.url", serverUrl)
                .putBoolean("showed.wizard", true)
                .putString("whatsnew.version", UILApplication.getVersion())
                .commit();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "ru.pribeto.catalog.firebaseinitprovider");
        // What a device has and a fresh install starts with: an ANDROID_ID, and no static state
        // (a pending return from another activity, a database helper) left by an earlier test.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        MainActivity.mReturnFromActivity = false;
        Field instance = DbOpenHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    protected MainActivity startMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /**
     * Starts the app with the intent. onCreate sends command 20 and onResume registers the receiver
     * of its reply; as on a device, the server answers after the start (it holds the reply meanwhile).
     */
    protected void startMain(Intent intent) throws Exception {
        synchronized (stubServer()) {
            controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        }
        activity = controller.get();
        idle();
    }

    /** The running stand-in server; holding its lock holds its replies. */
    protected static Object stubServer() throws Exception {
        Field running = StubServer.class.getDeclaredField("running");
        running.setAccessible(true);
        return running.get(null);
    }

    /** Starts the app with the link and returns the first row of the received history it opens. */
    protected View startReceived(Intent intent) throws Exception {
        startMain(intent);
        waitFor(() -> current() instanceof HistoryReceivedFragment && current().getView() != null
                && current().requireView().findViewById(R.id.lvReceived).isShown());
        ListView lv = current().requireView().findViewById(R.id.lvReceived);
        layOut(lv);
        return lv.getChildAt(0);
    }

    /** Lays the list out tall enough for all its rows, as scrolling through it would show them. */
    protected static void layOut(ListView lv) {
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        lv.layout(0, 0, 480, lv.getMeasuredHeight());
    }

    /** Runs the main looper until the condition holds; server replies come from other threads. */
    protected void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met in 10 s");
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** True when a shown TextView under root holds the text. */
    protected static boolean shows(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) return true;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) if (shows(g.getChildAt(i), text)) return true;
        }
        return false;
    }

    /** True when a TextView under root holds the text, shown or not. */
    protected static boolean has(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return true;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) if (has(g.getChildAt(i), text)) return true;
        }
        return false;
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static boolean alertShows(String text) {
        Dialog d = dialog();
        return d != null && d.isShowing() && shows(d.getWindow().getDecorView(), text);
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Fills the register form with matching passwords, agrees to the terms and signs up. */
    protected static void signUp(View form, String name, String email, String password) {
        type(form, R.id.edtName, name);
        type(form, R.id.edtEmail, email);
        type(form, R.id.edtPassword, password);
        type(form, R.id.edtPasswordVerify, password);
        form.findViewById(R.id.cbxAgree).performClick();
        form.findViewById(R.id.btnSignUp).performClick();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void clickSpan(TextView tv, String text) {
        Spanned s = (Spanned) tv.getText();
        int at = s.toString().indexOf(text);
        s.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(tv);
    }

    /** POSTs the body to the stand-in server and returns its reply. */
    protected static String post(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Runs a command the way the app's own code does, with a callback, and returns its reply. */
    protected Bundle command(Bundle b) {
        Bundle[] out = {null};
        new MainAsyncTask().start(b, o -> out[0] = o);
        waitFor(() -> out[0] != null);
        return out[0];
    }

    /** A paid tariff until tomorrow: set here, as the billing stand-in never sells one. */
    protected void paid() {
        activity.ServerPhoneStatus = new Gson().fromJson("{\"phone_status\":\"master\",\"tariff_id\":2,\"tariff_expired\":"
                + (System.currentTimeMillis() + 86400000L) + "}", Phone_status.class);
    }

    /** The system recreates the activity from its saved state, as on a rotation. */
    protected void recreate() {
        controller.recreate();
        activity = controller.get();
        idle();
    }

    protected void nav(int itemId) {
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(itemId));
        idle();
    }

    protected void back() {
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    /** A user's tap: the app acts only on pressed, shown check boxes. */
    protected void tap(View v) {
        v.setPressed(true);
        v.performClick();
        v.setPressed(false);
        idle();
    }

    private int row(ListView lv, String text) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) if (has(lv.getAdapter().getView(i, null, lv), text)) return i;
        return -1;
    }

    protected void clickRow(ListView lv, String text) {
        waitFor(() -> row(lv, text) >= 0);
        int i = row(lv, text);
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        idle();
    }

    /** Lays the current coin types list out (nothing draws here) and returns the row whose title starts so. */
    protected View typeRow(String title) {
        RecyclerView rv = current().requireView().findViewById(R.id.rvItems);
        View[] found = new View[1];
        waitFor(() -> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            rv.layout(0, 0, 480, rv.getMeasuredHeight());
            for (int i = 0; i < rv.getChildCount(); i++) {
                TextView tv = rv.getChildAt(i).findViewById(R.id.tvType);
                if (tv != null && tv.getText().toString().startsWith(title)) found[0] = rv.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Drawer catalog → country → nominal → the card of the type whose title starts so. */
    protected CoinFragment openCard(String country, String nominal, String type) {
        nav(R.id.nav_catalog);
        waitFor(() -> current() instanceof TabsFragment && ((TabsFragment) current()).getCurrentFragment() != null);
        clickRow(((TabsFragment) current()).getCurrentFragment().requireView().findViewById(R.id.lvCounries), country);
        waitFor(() -> current() instanceof NominalFragment);
        clickRow(current().requireView().findViewById(R.id.lvNominals), nominal);
        waitFor(() -> current() instanceof CoinTypesFragment);
        typeRow(type).findViewById(R.id.btnCoinCatalog).performClick();
        waitFor(() -> current() instanceof CoinFragment && current().getView() != null
                && current().requireView().findViewById(R.id.layoutCointypeInfo).isShown());
        return (CoinFragment) current();
    }

    protected DialogFragment dialogFragment(String tag) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        waitFor(() -> f.getView() != null);
        return f;
    }

    /** A finger down and up on a view that takes the gesture through its touch listener. */
    protected void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }
}
