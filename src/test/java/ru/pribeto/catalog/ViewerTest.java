/*
 * Tests the full-size image viewer and cropping of the user's own coin photos, with native
 * graphics so pixels can be compared. Pictures are checked by aspect ratio and middle pixel, since
 * the image loader may rescale them. The card, the coin editor or the test itself starts
 * ViewImageActivity for a result; the test builds it from that intent and later hands its result
 * back to the launcher. Crops are simulated by writing the cut into the file behind the
 * FileProvider URI and delivering a canhub CropImage result.
 */
package ru.pribeto.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageActivity;
import com.canhub.cropper.CropImageOptions;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.pribeto.catalog.activities.ViewImageActivity;
import ru.pribeto.catalog.fragments.CoinFragment;
import ru.pribeto.catalog.models.Coin;
import ru.pribeto.catalog.views.TouchImageView;

/** Full-size image viewer and cropping my own photo. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest extends AppTest {

    /** A fresh process has no FileProvider paths cached from an earlier test's data dir. */
    @Before
    public void forgetProviderPaths() throws Exception {
        // sCache is a private static map in FileProvider; clearing it makes getUriForFile rebuild
        // its path roots for this test's directories.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * A solid square of one colour; PNG is lossless, so decoding gives back exactly this colour.
     */
    private static byte[] png(int color, int size) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static Bitmap decode(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static Bitmap bitmap(ImageView iv) {
        Drawable d = iv.getDrawable();
        // Null when the view shows no bitmap, for example while a placeholder drawable is set.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /** True when the view shows a picture (scaled as the loader likes) of the expected's shape and middle colour. */
    private static boolean showsPicture(ImageView iv, Bitmap expected) {
        Bitmap b = bitmap(iv);
        // The shape check cross-multiplies to avoid division: a 80x80 bitmap against a 40x40 one
        // gives 80*40 == 80*40.
        return b != null && b.getWidth() * expected.getHeight() == b.getHeight() * expected.getWidth()
                && b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == expected.getPixel(expected.getWidth() / 2, expected.getHeight() / 2);
    }

    /** The viewer's page at position: a TouchImageView. */
    private TouchImageView page(ViewImageActivity viewer, int position) {
        waitFor(() -> {
            // FragmentStateAdapter tags each page fragment "f" plus its item id, which by default
            // is the position; the wait lasts until that page has a view.
            Fragment f = viewer.getSupportFragmentManager().findFragmentByTag("f" + position);
            return f != null && f.getView() != null;
        });
        View v = viewer.getSupportFragmentManager().findFragmentByTag("f" + position).requireView().findViewById(R.id.imageView);
        assertTrue(v instanceof TouchImageView);
        return (TouchImageView) v;
    }

    @Test
    public void catalogPhotoOnCardOpensViewerWithServerPicture() throws Exception {
        startMain();
        CoinFragment card = openCard("Russia", "1 Rouble", "1 Rouble");
        ImageView side2 = card.requireView().findViewById(R.id.layoutCatalogPhoto).findViewById(R.id.ivCatalogPhoto2);
        // The click listener is set only once the card has loaded its photos.
        waitFor(side2::hasOnClickListeners);
        side2.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<String> urls = intent.getStringArrayListExtra("urls_images");
        assertEquals(List.of(serverUrl + "/img/ct/1_101_1.png", serverUrl + "/img/ct/1_101_2.png"), urls);
        // Index 1 opens on side 2 of the two catalog pictures.
        assertEquals(1, intent.getIntExtra("url_index", -1));

        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, intent).setup().get();
        // The edit button stays hidden for catalog pictures.
        assertEquals(View.GONE, viewer.findViewById(R.id.btnEditPhoto).getVisibility());
        Bitmap served;
        // The same picture is fetched from the server to compare against what the viewer shows.
        try (InputStream in = new URL(urls.get(1)).openStream()) {
            served = BitmapFactory.decodeStream(in);
        }
        TouchImageView page = page(viewer, 1);
        waitFor(() -> showsPicture(page, served));
        assertEquals(activity.getString(R.string.show_catalog_photo), viewer.getSupportActionBar().getTitle().toString());
    }

    /** My coin of the first type, with a red and a green photo of my own, also known on the server as after a restore. */
    private Coin myCoinWithPhotos() throws Exception {
        ListsTest.addFromCard(this, R.string.menu_collection);
        // The coin just added is the first and only one in the database.
        Coin coin = Coin.getIterator(activity.getDB()).iterator().next();
        File own1 = File.createTempFile("own1", ".png"), own2 = File.createTempFile("own2", ".png");
        Files.write(own1.toPath(), png(Color.RED, 40));
        Files.write(own2.toPath(), png(Color.GREEN, 40));
        coin.setLocalImages(own1.getPath(), own2.getPath());
        // Server sources are set as if the coin had been restored, so the tests can watch a crop
        // clear them.
        coin.side1_src = serverUrl + "/files/side1.jpg";
        coin.side2_src = serverUrl + "/files/side2.jpg";
        coin.save(activity.getDB());
        return coin;
    }

    /** The cropper writes the cut to the output URI and answers the launcher of the activity with its result. */
    private void cropTo(Activity launcher, ShadowActivity.IntentForResult crop, File file, byte[] cut) throws Exception {
        Uri fileUri = FileProvider.getUriForFile(app, "ru.pribeto.catalog.provider", file);
        Files.write(file.toPath(), cut);
        // The result reports the same URI as source and output, with a 20-pixel crop rectangle
        // inside a 40-pixel whole image.
        Intent answer = new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
                new CropImage.ActivityResult(fileUri, fileUri, null, new float[8], new Rect(0, 0, 20, 20), 0, new Rect(0, 0, 40, 40), 1));
        // The result goes to the launching activity as if the cropper had finished.
        shadowOf(launcher).receiveResult(crop.intent, Activity.RESULT_OK, answer);
    }

    @Test
    public void croppingTheSideSwipedToOverwritesItsFileAndSavesTheCoin() throws Exception {
        startMain();
        Coin coin = myCoinWithPhotos();
        File side2 = new File(coin.side2_path());

        CoinFragment card = openCard("Russia", "1 Rouble", "1 Rouble");
        ImageView photo1 = card.requireView().findViewById(R.id.layoutFlags).findViewById(R.id.ivPersonalPhoto1);
        ImageView photo2 = card.requireView().findViewById(R.id.layoutFlags).findViewById(R.id.ivPersonalPhoto2);
        waitFor(photo1::hasOnClickListeners);
        photo1.performClick();
        // The card starts the viewer for a result, so the saved coin is only updated once that
        // result is delivered back below.
        ShadowActivity.IntentForResult launched = shadowOf(activity).getNextStartedActivityForResult();
        Intent intent = launched.intent;
        assertEquals(ViewImageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("url_index", -1));
        // A local photo is passed as a file URI, not a server URL.
        assertEquals(Uri.fromFile(side2).toString(), intent.getStringArrayListExtra("urls_images").get(1));

        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, intent).setup().get();
        waitFor(() -> showsPicture(page(viewer, 0), decode(png(Color.RED, 40))));
        // the user swipes to the other side and edits that one
        ((ViewPager2) viewer.findViewById(R.id.pager)).setCurrentItem(1);
        TouchImageView page = page(viewer, 1);
        waitFor(() -> showsPicture(page, decode(png(Color.GREEN, 40))));
        viewer.findViewById(R.id.btnEditPhoto).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The cropper must be declared in the manifest, otherwise resolveActivity finds nothing.
        assertNotNull(app.getPackageManager().resolveActivity(crop.intent, 0));
        Bundle extras = crop.intent.getBundleExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE);
        // The source and the custom output are the same content URI, so a crop overwrites the
        // side's own file.
        Uri fileUri = FileProvider.getUriForFile(app, "ru.pribeto.catalog.provider", side2);
        assertEquals(fileUri, extras.getParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE));
        CropImageOptions options = extras.getParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        assertEquals(fileUri, options.customOutputUri);

        byte[] cropped = png(Color.BLUE, 20);
        cropTo(viewer, crop, side2, cropped);
        waitFor(() -> showsPicture(page, decode(cropped)));
        // and looks at side 1 again before leaving
        ((ViewPager2) viewer.findViewById(R.id.pager)).setCurrentItem(0);
        // Going back to page 0 must not lose the edit made on page 1.
        page(viewer, 0);

        viewer.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // Robolectric does not chain activities, so the viewer's result is handed to the card by
        // hand.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        idle();
        Coin saved = Coin.getIterator(activity.getDB()).iterator().next();
        // Only the cropped side loses its server source; side 1 keeps its URL.
        assertNull(saved.side2_src);
        assertEquals(serverUrl + "/files/side1.jpg", saved.side1_src);
        // After the result the card reloads side 2 from the overwritten file.
        waitFor(() -> showsPicture(photo2, decode(cropped)));

        // cropping side 1, then side 2, in one visit marks both
        photo1.performClick();
        Intent again = shadowOf(activity).getNextStartedActivityForResult().intent;
        ViewImageActivity both = Robolectric.buildActivity(ViewImageActivity.class, again).setup().get();
        // Page 0 still shows the red original, page 1 the blue cut saved above.
        cropPage(both, 0, new File(coin.side1_path()), decode(png(Color.RED, 40)));
        cropPage(both, 1, side2, decode(cropped));
        both.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(activity).receiveResult(again, Activity.RESULT_OK, shadowOf(both).getResultIntent());
        idle();
        saved = Coin.getIterator(activity.getDB()).iterator().next();
        assertNull(saved.side1_src);
        // Both sides were cropped in one visit, so both server sources are cleared.
        assertNull(saved.side2_src);
    }

    /** Swipes the viewer to the page showing its picture, and crops it to a yellow cut, which the page then shows. */
    private void cropPage(ViewImageActivity viewer, int position, File file, Bitmap shown) throws Exception {
        ((ViewPager2) viewer.findViewById(R.id.pager)).setCurrentItem(position);
        TouchImageView page = page(viewer, position);
        // Waiting for the old picture first ensures the page is loaded before editing starts.
        waitFor(() -> showsPicture(page, shown));
        viewer.findViewById(R.id.btnEditPhoto).performClick();
        byte[] cut = png(Color.YELLOW, 20);
        cropTo(viewer, shadowOf(viewer).getNextStartedActivityForResult(), file, cut);
        waitFor(() -> showsPicture(page, decode(cut)));
    }

    @Test
    public void croppingMyPhotoInTheCoinEditorShowsTheCut() throws Exception {
        startMain();
        File side1 = new File(myCoinWithPhotos().side1_path());
        CoinFragment card = openCard("Russia", "1 Rouble", "1 Rouble");
        // The edit button is pressed through touch rather than performClick.
        touch(card.requireView().findViewById(R.id.layoutFlags).findViewById(R.id.btnEditCoin));
        View editor = dialogFragment("dialogCoinEdit").requireView();
        ImageView photo1 = editor.findViewById(R.id.layoutCoinPhoto).findViewById(R.id.ivPersonalPhoto1);
        waitFor(photo1::hasOnClickListeners);
        photo1.performClick();
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        byte[] cropped = png(Color.BLUE, 20);
        // Here the crop is launched from the editor inside the main activity, so the result goes
        // to that activity.
        cropTo(activity, crop, side1, cropped);
        waitFor(() -> showsPicture(photo1, decode(cropped)));
        // The coin row loses its server source as soon as the crop result arrives, without the
        // editor being closed.
        assertNull(Coin.getIterator(activity.getDB()).iterator().next().side1_src);
    }

    @Test
    public void cancelledCropLeavesViewerResultCancelled() throws Exception {
        startMain();
        // The photo is written under the app's files directory.
        File own = File.createTempFile("own", ".png", app.getFilesDir());
        Files.write(own.toPath(), png(Color.RED, 40));
        ArrayList<String> urls = new ArrayList<>(List.of(Uri.fromFile(own).toString(), serverUrl + "/img/ct/1_101_2.png"));
        Intent intent = new Intent(app, ViewImageActivity.class).putStringArrayListExtra("urls_images", urls)
                .putExtra("url_index", 0).putExtra("enable_crop", true);
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, intent).setup().get();
        viewer.findViewById(R.id.btnEditPhoto).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(viewer).getNextStartedActivityForResult();
        assertNotNull(crop);
        // A cancelled crop comes back with no data.
        shadowOf(viewer).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        viewer.getOnBackPressedDispatcher().onBackPressed();
        // Nothing was changed, so leaving the viewer reports RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(viewer).getResultCode());
    }
}
