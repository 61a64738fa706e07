/*
 * Checks that tapping each row of the language list stores the code at that index of
 * R.array.language_code under select.language, then leaves the language screen. setUp builds
 * MainActivity with an unreachable server URL. current() runs the pending main-looper work before
 * reading the fragment container, so any fragment transaction posted so far is committed when the
 * fragment is read.
 */
package ru.pribeto.catalog.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.utils.NetworkUtils;
import ru.pribeto.catalog.utils.PrefUtils;

@RunWith(RobolectricTestRunner.class)
public class LanguageFragmentTest {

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

    @Test
    public void tapWritesCodeAtTappedPositionAndGoesBack() {
        String[] codes = activity.getResources().getStringArray(R.array.language_code);
        for (int position = 0; position < codes.length; position++) {
            // Cleared each round, so a code left by an earlier position cannot satisfy this
            // round's assertion.
            PrefUtils.remove("select.language");
            activity.showSelectLanguage();
            Fragment fragment = current();
            assertTrue(fragment instanceof LanguageFragment);

            ListView lvLang = fragment.requireView().findViewById(R.id.lvLang);
            // One row per entry of the code array is required, so the position used below is a
            // valid index into both.
            assertEquals(codes.length, lvLang.getAdapter().getCount());
            // The row view is made fresh by the adapter, and both position and id are given the
            // loop index.
            lvLang.performItemClick(lvLang.getAdapter().getView(position, null, lvLang), position, position);

            assertEquals(codes[position], PrefUtils.getString("select.language", ""));
            // current() idles first, so the navigation triggered by the tap is committed before
            // the check.
            assertFalse(current() instanceof LanguageFragment);
        }
    }
}
