/*
 * Runs MainActivity against StubServer inside Robolectric and reports what the first screen looks
 * like. The server's URL is stored in default preferences before the activity is built, so the
 * app's first requests reach it. The main looper is then drained repeatedly while real time
 * passes, so replies from background threads get posted and handled. Finally the decor view is
 * laid out at a fixed size, drawn to a PNG, and a few app values and every visible text are
 * printed.
 */
package ru.pribeto.catalog;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.utils.PrefUtils;
import stubserver.StubServer;

/**
 * The app's start, with Robolectric as the host: mvn -B test -Dtest=Start
 * Starts the stand-in server, points server.url at it, starts MainActivity through onResume,
 * waits for its first server replies, writes the window to target/screen.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        String url = StubServer.start();
        // commit() writes synchronously, so the URL is stored before MainActivity reads its
        // preferences during setup.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server.url", url).commit();
        // The provider is set up by hand under its authority so its initialisation has run before
        // MainActivity is created.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "ru.pribeto.catalog.firebaseinitprovider");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idle() only runs what is already queued, so 80 rounds with a 25 ms sleep give about two
        // seconds for network replies to arrive and be handled.
        for (int i = 0; i < 80; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // peek leaves the intent queued; it is null when MainActivity started no other activity.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        System.out.println("server: " + url);
        System.out.println("started next: " + (next == null ? "-" : next.getComponent().getClassName()));

        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force a 480x800 size whatever the window reports; the view must be
        // measured and laid out before draw gives a sized picture.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes this draw produce real pixels in the bitmap.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("version check reply, latest version: " + PrefUtils.getString("update.new_version", "-"));
        System.out.println("auction: " + (activity.getAuction() == null ? "-" : activity.getAuction().getName()));
        // The badge text is printed only while the badge is actually visible.
        System.out.println("channels badge: " + (activity.mChannelsBadge.isShown() ? activity.mChannelsBadge.getText() : "no new coins"));
        System.out.println("title: " + activity.getTitle());
        printTexts(root);
        StubServer.stop();
    }

    /**
     * Depth-first walk of the tree, printing each visible non-empty TextView; subclasses such as
     * buttons and edit fields count too, and isShown also checks every ancestor's visibility.
     */
    private static void printTexts(View v) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            System.out.println("text: " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
