/*
 * Checks that when CameraXFragment is the screen shown, a picture chosen from the gallery goes on
 * to PhotoDialogActivity as side 1. Preferences and permissions are set before MainActivity is
 * built, so the app reads them during setup. With no camera under Robolectric, the test first
 * waits for the fragment's no-camera message. It then answers the gallery pick with a file URI and
 * checks the intent that follows, including that the file it names holds the picked bytes.
 */
package ru.pribeto.catalog.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.activities.PhotoDialogActivity;

@RunWith(RobolectricTestRunner.class)
public class CameraXFragmentTest {

    @Test
    public void galleryImageGoesToPhotoDialogAsSide1() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // All preferences are committed synchronously, before the activity reads them in setup.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("use.camerax", true)
                .putBoolean("showed.wizard", true)
                .putString("whatsnew.version", UILApplication.getVersion())
                .putString("server.url", "http://127.0.0.1:9")
                .commit();
        // Both permissions are granted up front, so no permission request stands between the test
        // and the camera or gallery.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "ru.pribeto.catalog.firebaseinitprovider");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The fragment in fragment_container is expected to be CameraXFragment.
        assertTrue(fragment instanceof CameraXFragment);

        // CameraX finds no camera here; the screen says so.
        TextView txtMessage = fragment.requireView().findViewById(R.id.txtMessage);
        String noCamera = activity.getString(R.string.camerax_no_camera);
        // Polls for up to 200 rounds of 50 ms, about ten seconds, for the no-camera message that
        // arrives from background work.
        for (int i = 0; i < 200 && !noCamera.equals(txtMessage.getText().toString()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(noCamera, txtMessage.getText().toString());

        // Arbitrary bytes; they are compared byte for byte with the file the dialog receives.
        byte[] image = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
        File picked = File.createTempFile("picked", ".jpg");
        Files.write(picked.toPath(), image);

        fragment.requireView().findViewById(R.id.btnGallery).performClick();
        ShadowActivity shadowActivity = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadowActivity.getNextStartedActivityForResult();
        // The gallery button asks for any image through ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // The pick result carries the temp file's URI as data, and idling lets the fragment handle
        // it.
        shadowActivity.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idle();

        Intent dialog = shadowActivity.getNextStartedActivityForResult().intent;
        assertEquals(PhotoDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(1, dialog.getIntExtra("side", 0));
        // The file named in the "file" extra must hold exactly the picked bytes.
        assertArrayEquals(image, Files.readAllBytes(Paths.get(dialog.getStringExtra("file"))));
    }
}
