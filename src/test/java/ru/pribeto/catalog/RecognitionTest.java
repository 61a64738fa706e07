/*
 * Robolectric tests that drive recognition through the real screens: a solid-colour image is
 * picked from the gallery for each side, PhotoDialogActivity's reply is fed back, and the result
 * list is read once the server answers. The photo's colour sets the outcome: GOLD puts type 102
 * first, MAGENTA matches no type, and a four-byte file is no image at all. The helpers work on the
 * activity and the current fragment, and their steps must come in order, because each one expects
 * the activity or dialog started by the step before. Later tests build on a finished recognition
 * to act on results, reopen them from history and link an unrecognised coin to a catalog type.
 */
package ru.pribeto.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import ru.pribeto.catalog.activities.PhotoDialogActivity;
import ru.pribeto.catalog.fragments.CoinFragment;
import ru.pribeto.catalog.fragments.CoinTypesFragment;
import ru.pribeto.catalog.fragments.CountryFragment;
import ru.pribeto.catalog.fragments.HistoryMenuFragment;
import ru.pribeto.catalog.fragments.HistoryRecognFragment;
import ru.pribeto.catalog.fragments.NominalFragment;
import ru.pribeto.catalog.fragments.PhotoFragment;
import ru.pribeto.catalog.fragments.PricelotsFragment;
import ru.pribeto.catalog.fragments.ResultFragment;
import ru.pribeto.catalog.models.Coin;
import ru.pribeto.catalog.utils.PrefUtils;
import ru.pribeto.catalog.models.Unrecognized;

/** Recognition from photos, acting on the result, linking an unrecognised coin, recognition history. */
public class RecognitionTest extends AppTest {

    static final int GOLD = 0xD4AF37; // type 102 "10 Roubles"
    static final int MAGENTA = 0xFF00FF; // farther than match_distance from every coin type
    /**
     * The text the first candidate row's type field must show for a gold photo.
     */
    static final String TEN_ROUBLES = "10 Roubles, Russia, 2010-2017";

    /**
     * Writes a 64 by 64 PNG in one colour to a temp file that is deleted when the JVM exits, so
     * the colour is the only thing that differs between photos.
     */
    static File photo(int rgb) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        File f = File.createTempFile("coin", ".png");
        f.deleteOnExit();
        ImageIO.write(img, "png", f);
        return f;
    }

    /** Picks the file from the gallery for the current side; PhotoDialogActivity answers with the given side. */
    private void pickSide(File file, int answer) {
        // The gallery button starts a picker for a result; the shadow answers it with the file's
        // uri, as if the user had chosen that file.
        current().requireView().findViewById(R.id.btnGallery).performClick();
        ShadowActivity sa = shadowOf(activity);
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        // Once the picked image is handled, the app must start PhotoDialogActivity for a result,
        // and the reply's side extra is what the fragment receives.
        Intent dialog = sa.getNextStartedActivityForResult().intent;
        assertEquals(PhotoDialogActivity.class.getName(), dialog.getComponent().getClassName());
        sa.receiveResult(dialog, Activity.RESULT_OK, new Intent().putExtra("side", answer));
        idle();
    }

    /** Both sides from the gallery, then "recognise": the result list once the answer is in. */
    private ListView recognise(File f) {
        if (activity == null) startMain();
        // The first pick is answered with side 2 and the second with side 3; between them the
        // dialog's positive button is pressed, and only after the second pick does ResultFragment
        // appear.
        pickSide(f, 2);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick(); // "rotate the coin"
        idle();
        pickSide(f, 3);
        assertTrue(current() instanceof ResultFragment);
        ListView list = current().requireView().findViewById(R.id.listCoins);
        // The wait ends on either outcome, the list or the main error layout, so a failing request
        // also returns here.
        waitFor(() -> list.isShown() || activity.findViewById(R.id.layoutMainError).isShown());
        return list;
    }

    private ListView list() {
        return current().requireView().findViewById(R.id.listCoins);
    }

    /** The list row of the n-th candidate (headers and footers skipped). */
    private View row(int n) {
        ListView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            // Rows are told apart from headers and footers by their tvType view; n is tested
            // before it is decremented, so for n = 1 the first coin row brings n to 0 and the
            // second one is returned.
            if (v.findViewById(R.id.tvType) != null && n-- == 0) return v;
        }
        throw new AssertionError("no row");
    }

    private int candidates() {
        // The ListView wraps the result adapter to add headers and footers; the wrapped count is
        // the number of candidates alone.
        return ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter().getCount();
    }

    /** The footer the result screen attached last (it may lie below the visible rows). */
    private View footer() {
        ListAdapter a = list().getAdapter();
        // Asking the adapter for its last position builds the footer even when it is off screen,
        // which list children would not reach.
        return a.getView(a.getCount() - 1, null, list());
    }

    /** The last started activity with the action, waiting for a server reply to start it. */
    private Intent started(String action) {
        Intent[] found = {null};
        waitFor(() -> {
            // Each poll drains every started activity queued so far and keeps the last one with
            // the action, so earlier unrelated starts do not end the wait on the wrong intent.
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) if (action.equals(i.getAction())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    private String type(int n) {
        return ((TextView) row(n).findViewById(R.id.tvType)).getText().toString();
    }

    /** The first row of the coin types list that has the view, once the list is filled. */
    private View typeRow(int viewId) {
        RecyclerView rv = current().requireView().findViewById(R.id.rvItems);
        View[] found = new View[1];
        waitFor(() -> {
            // The RecyclerView has no real layout here, so each poll measures and lays it out at
            // 480 by 4000 to create its rows; scanning from last to first lets the lowest matching
            // row overwrite the others.
            rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 480, 4000);
            for (int i = rv.getChildCount() - 1; i >= 0; i--) if (rv.getChildAt(i).findViewById(viewId) != null) found[0] = rv.getChildAt(i);
            return found[0] != null;
        });
        return found[0];
    }

    /** The classic camera's shot is too small to cut the frame from: nothing goes on, and the user shoots again. */
    @Test
    public void classicCameraShotThatCannotBeCroppedIsTakenAgain() throws Exception {
        // CameraX is turned off and one back-facing camera is registered, so PhotoFragment opens
        // the classic Camera API.
        PrefUtils.putBoolean("use.camerax", false);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        startMain();
        PhotoFragment photo = (PhotoFragment) current();
        // The camera is a private field of PhotoFragment, read by reflection so the test can stop
        // the preview and later check it.
        Field field = PhotoFragment.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(photo);
        // as the shutter leaves them while the camera takes the picture
        camera.stopPreview();
        View shutter = photo.requireView().findViewById(R.id.shotBtn);
        shutter.setEnabled(false);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 2 by 2 JPEG is too small to cut the frame from; after the callback nothing may be
        // started for a result, the preview must be running again and the shutter enabled.
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        photo.onPictureTaken(jpeg.toByteArray(), camera);
        idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(shadowOf(camera).isPreviewing());
        assertTrue(shutter.isEnabled());
    }

    @Test
    public void photosOfATypesColourShowThatTypeFirst() throws Exception {
        recognise(photo(GOLD));
        assertEquals(TEN_ROUBLES, type(0));
        // Five is the first page; a sixth type in range comes only with the More button, as in
        // resultActions.
        assertEquals(5, candidates());
    }

    @Test
    public void auctionBannerAnsweredNoLeavesTheCoinRows() throws Exception {
        // With a country preference set and the auction loaded before recognising, the result list
        // must show the auction banner with its No button.
        PrefUtils.putString("select.country", "ru");
        startMain();
        waitFor(() -> activity.getAuction() != null);
        ListView list = recognise(photo(GOLD));
        // The list is laid out again before its child views are searched, since findViewById only
        // reaches views that have been laid out.
        layOut(list);
        View no = list.findViewById(R.id.btnNo);
        assertTrue(no.isShown());
        no.performClick();
        idle();
        // the banner's row is used again for a coin
        layOut(list);
        assertNull(list.findViewById(R.id.btnNo));
        assertEquals(TEN_ROUBLES, type(0));
        assertEquals(5, candidates());
        // The refusal is stored in preferences, not only reflected in the list.
        assertTrue(PrefUtils.getBoolean("auction.intrested.no", false));
    }

    @Test
    public void resultActions() throws Exception {
        recognise(photo(GOLD));
        // Catalog and price each open their own fragment, and back must return to the same
        // ResultFragment so the next button on row 0 can be pressed.
        row(0).findViewById(R.id.btnCoinCatalog).performClick();
        idle();
        assertTrue(current() instanceof CoinFragment);
        waitFor(() -> shows(current().requireView(), "10 Roubles"));
        back();
        assertTrue(current() instanceof ResultFragment);

        row(0).findViewById(R.id.btnCoinPrice).performClick();
        idle();
        assertTrue(current() instanceof PricelotsFragment);
        back();
        assertTrue(current() instanceof ResultFragment);

        row(0).findViewById(R.id.btnCoinShare).performClick();
        // Sharing goes through a chooser wrapping a send intent, and the send intent's text must
        // hold a share path.
        Intent chooser = started(Intent.ACTION_CHOOSER);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/share/"));

        // six types lie within the match distance of gold: five first, then one more
        footer().findViewById(R.id.btnMore).performClick();
        waitFor(() -> candidates() == 6);
    }

    @Test
    public void historyReopensResultWithoutRequestAndRecognisesAgain() throws Exception {
        recognise(photo(GOLD));
        // Recognising first leaves an entry in history; it is reached from the profile screen,
        // then the history layout, then the first item of the history menu.
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.nav_profile));
        idle();
        current().requireView().findViewById(R.id.layoutHistory).performClick();
        idle();
        assertTrue(current() instanceof HistoryMenuFragment);
        ListView menu = current().requireView().findViewById(R.id.lvMenu);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        idle();
        assertTrue(current() instanceof HistoryRecognFragment);
        View recogns = current().requireView().findViewById(R.id.lvRecogns);
        recogns.findViewById(R.id.btnResult).performClick();
        idle();
        assertTrue(current() instanceof ResultFragment);
        assertTrue(list().isShown()); // no request: shown at once
        assertEquals(TEN_ROUBLES, type(0));

        // A result opened from history offers to recognise again; pressing it hides the list while
        // the new request runs, and it comes back with the same first type.
        View again = footer().findViewById(R.id.btnRecognitionAgain);
        assertEquals(View.VISIBLE, again.getVisibility());
        again.performClick();
        assertFalse(list().isShown());
        waitFor(() -> list().isShown());
        assertEquals(TEN_ROUBLES, type(0));
    }

    @Test
    public void unrecognisedCoinSavedThenLinkedToATypeFromTheCatalog() throws Exception {
        // A magenta photo matches no type, so the result screen offers to save the coin as
        // unrecognised.
        recognise(photo(MAGENTA));
        ResultFragment result = (ResultFragment) current();
        tap(current().requireView().findViewById(R.id.layoutBottomButtons).findViewById(R.id.btnPersonalInfo)); // save as my coin
        Dialog add = ShadowDialog.getLatestDialog();
        LinearLayout flags = add.findViewById(R.id.llCheckboxes);
        tap(flags.getChildAt(flags.getChildCount() - 1).findViewById(R.id.cbFlag)); // "need not": no photo prompt
        add.findViewById(android.R.id.button1).performClick();
        idle();
        // The save records the unrecognised entry's id on the fragment; the coin stored under it
        // with flag 5 is looked up now, while that entry still exists.
        long unrecognizedId = result.mRecogn.unrecognized_id;
        DB db = activity.getDB();
        long coinId = Coin.getCoinsByFlag(db, 5, Unrecognized.getById(db, unrecognizedId)).get(0).id;
        assertTrue(current() instanceof CoinTypesFragment);

        // From the coin types list, manual recognition leads into the catalog picker: country,
        // then nominal, then coin types, where the personal-info button of a catalog row reads as
        // this coin.
        typeRow(R.id.btnManualRecogn).findViewById(R.id.btnManualRecogn).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnInCatalog).performClick();
        idle();
        assertTrue(current() instanceof CountryFragment);
        clickRow(current().requireView().findViewById(R.id.lvCounries), "Russia");
        assertTrue(current() instanceof NominalFragment);
        clickRow(current().requireView().findViewById(R.id.lvNominals), "10");
        assertTrue(current() instanceof CoinTypesFragment);
        Button thisCoin = typeRow(R.id.btnCoinCatalog).findViewById(R.id.btnPersonalInfo);
        assertEquals(activity.getString(R.string.btn_this_coin), thisCoin.getText().toString());
        thisCoin.performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick(); // bind: yes
        idle();

        // Binding removes the unrecognised entry and moves the same coin id onto type 102, the
        // type a gold photo matches first.
        assertNull(Unrecognized.getById(db, unrecognizedId));
        assertEquals(102, Coin.getById(db, coinId).cointype_id);
    }

    @Test
    public void unmatchedColourShowsUnrecognisedHeader() throws Exception {
        recognise(photo(MAGENTA));
        // With no match, the list shows only the no-pair message and the wrapped adapter holds no
        // candidates.
        assertTrue(shows(list(), activity.getString(R.string.message_no_pair)));
        assertEquals(0, candidates());
    }

    @Test
    public void serverFailureShowsError() throws Exception {
        // Four bytes that form no image; recognise still returns, because it also stops waiting
        // when the main error layout shows.
        File notAnImage = File.createTempFile("coin", ".jpg");
        notAnImage.deleteOnExit();
        Files.write(notAnImage.toPath(), new byte[] {1, 2, 3, 4});
        recognise(notAnImage);
        View error = activity.findViewById(R.id.layoutMainError);
        assertTrue(error.isShown());
        assertTrue(shows(error, activity.getString(R.string.defaultErrorMsg)));
    }
}
