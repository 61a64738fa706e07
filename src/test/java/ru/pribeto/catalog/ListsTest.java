/*
 * Drives the personal lists through the UI under Robolectric: flags on a coin, the coin editor,
 * browsing the collection, personal collections and a second signed-in device. Results are checked
 * both on screen and in the database. Most tests start from the "1 Rouble" card of Russia and add
 * it to a list with addFromCard, then open the editor or a drawer list. Dialogs are reached
 * through ShadowDialog's latest dialog or by fragment tag, and idle or waitFor follows each click
 * so posted work completes before the next step. The static helpers take the AppTest instance as a
 * parameter, so they work from any subclass.
 */
package ru.pribeto.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import ru.pribeto.catalog.activities.TakePhotoActivity;
import ru.pribeto.catalog.fragments.CoinFragment;
import ru.pribeto.catalog.fragments.CoinTypesFragment;
import ru.pribeto.catalog.fragments.NominalFragment;
import ru.pribeto.catalog.fragments.PurchaseFragment;
import ru.pribeto.catalog.fragments.TabsFragment;
import ru.pribeto.catalog.models.Coin;
import ru.pribeto.catalog.models.Cointype;
import ru.pribeto.catalog.models.Collection;

public class ListsTest extends AppTest {

    @Test
    public void tickFlagOnCardWritesCoinAndComment() {
        startMain();
        CoinFragment card = openCard("Russia", "1 Rouble", "1 Rouble");
        card.requireView().findViewById(R.id.btnPersonalInfo).performClick();
        idle();
        // The personal-info button opens an AlertDialog with one checkbox row per flag and a
        // comment field.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(checkbox(dialog, activity.getString(R.string.menu_collection)));
        // Ticking writes the coin at once, before the positive button is pressed; only the comment
        // waits for the save.
        assertEquals(1, Coin.getCount(activity.getDB(), 1, 1L));
        ((EditText) dialog.findViewById(R.id.editComment)).setText("from grandpa");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The comment is stored on the coin type, read back here for type 101.
        Cointype type = Cointype.getById(activity.getDB(), 1, 101);
        assertEquals("from grandpa", type.getComment(activity.getDB()));
        // After the save, the card's personal-info section shows both the flag and the comment.
        View info = card.requireView().findViewById(R.id.layoutPersonalInfo);
        assertTrue(shows(info, activity.getString(R.string.menu_collection)));
        assertTrue(shows(info, "from grandpa"));
    }

    @Test
    public void editorChangesFlagThenDeleteEmptiesTheList() throws Exception {
        startMain();
        CoinFragment card = addFromCard(this, R.string.menu_collection);
        touch(card.requireView().findViewById(R.id.layoutFlags).findViewById(R.id.btnEditCoin));
        DialogFragment editor = dialogFragment("dialogCoinEdit");
        // a coin without photos is offered "Add photo", and the photos taken show in the editor
        View photo = editor.requireView().findViewById(R.id.btnPhoto);
        assertTrue(photo.isShown());
        photo.performClick();
        idle();
        // The editor starts TakePhotoActivity for a result, and the test answers it with two
        // temporary files as the two sides.
        Intent take = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TakePhotoActivity.class.getName(), take.getComponent().getClassName());
        shadowOf(activity).receiveResult(take, Activity.RESULT_OK, new Intent()
                .putExtra("side1", File.createTempFile("side1", ".jpg").getPath()).putExtra("side2", File.createTempFile("side2", ".jpg").getPath()));
        idle();
        // The returned paths mark the stored coin as having images, and the editor replaces Add
        // photo with the photo and its delete button.
        assertTrue(Coin.getIterator(activity.getDB()).iterator().next().isImages());
        assertTrue(editor.requireView().findViewById(R.id.layoutCoinPhoto).isShown());
        assertTrue(editor.requireView().findViewById(R.id.btnDeletePhoto).isShown());
        assertFalse(photo.isShown());
        editor.requireView().findViewById(R.id.btnChangeFlag).performClick();
        idle();
        DialogFragment change = dialogFragment("dialogChangeFlag");
        Spinner spinner = change.requireView().findViewById(R.id.spinChangeFlag);
        // Choosing position 1 in the flag spinner moves the coin from flag 1 to flag 2, which the
        // editor then shows as the want list.
        spinner.setSelection(1);
        change.requireView().findViewById(R.id.btnSave).performClick();
        idle();
        assertEquals(0, Coin.getCount(activity.getDB(), 1, 1L));
        assertEquals(1, Coin.getCount(activity.getDB(), 2, 1L));
        assertTrue(shows(editor.requireView(), activity.getString(R.string.menu_want)));

        // Delete asks for confirmation, and only the positive button removes the coin.
        editor.requireView().findViewById(R.id.btnDeleteCoin).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, Coin.getCount(activity.getDB(), 2, 1L));
        // The card drops the want entry, and the want list then shows its empty state.
        assertFalse(shows(card.requireView().findViewById(R.id.layoutPersonalInfo), activity.getString(R.string.menu_want)));

        View list = openList(this, R.id.nav_want).requireView();
        assertTrue(list.findViewById(R.id.layoutNoCoins).isShown());
    }

    /**
     * On a rotation the system recreates the activity and its dialogs: the editor comes back with
     * its coin, and the pickers over it, whose choice went to the screen that opened them, close.
     */
    @Test
    public void recreationKeepsTheEditorAndClosesItsPickers() {
        startMain();
        CoinFragment card = addFromCard(this, R.string.menu_collection);
        paid();
        touch(card.requireView().findViewById(R.id.layoutFlags).findViewById(R.id.btnEditCoin));
        View editor = dialogFragment("dialogCoinEdit").requireView();
        // Opens the collection picker and then the flag picker over the editor, so both are open
        // before recreation.
        editor.findViewById(R.id.layoutCollections).performClick();
        dialogFragment("dialogSelectCollection");
        editor.findViewById(R.id.btnChangeFlag).performClick();
        dialogFragment("dialogChangeFlag");
        recreate();
        // After recreate the editor is back, titled with its coin's flag, while neither picker tag
        // remains in the fragment manager.
        assertEquals(activity.getString(R.string.menu_collection), text(dialogFragment("dialogCoinEdit").requireView(), R.id.titleDialog));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialogSelectCollection"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialogChangeFlag"));
    }

    @Test
    public void recreationClosesTheCountryListsFlagPicker() {
        startMain();
        nav(R.id.nav_catalog);
        // Waits for both the tab's current page and its view, since the button lives in that
        // page's view.
        waitFor(() -> ((TabsFragment) current()).getCurrentFragment() != null && ((TabsFragment) current()).getCurrentFragment().getView() != null);
        ((TabsFragment) current()).getCurrentFragment().requireView().findViewById(R.id.btnInCollection).performClick();
        dialogFragment("dialogChangeFlag");
        recreate();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialogChangeFlag"));
    }

    @Test
    public void myCollectionListsTheCoinByCountryNominalAndType() {
        startMain();
        addFromCard(this, R.string.menu_collection);
        Fragment countries = openList(this, R.id.nav_collection);
        // The share button is shown once the collection list is open.
        assertTrue(activity.findViewById(R.id.btnShareCollection).isShown());
        clickRow(countries.requireView().findViewById(R.id.lvCounries), "Russia");
        waitFor(() -> current() instanceof NominalFragment);
        clickRow(current().requireView().findViewById(R.id.lvNominals), "1 Rouble");
        waitFor(() -> current() instanceof CoinTypesFragment);
        // The type row for "1 Rouble" carries the collection flag label.
        assertTrue(shows(typeRow("1 Rouble"), activity.getString(R.string.menu_collection)));
    }

    @Test
    public void freeTariffGetsThePaywallWhenCreatingACollection() {
        startMain();
        Fragment collections = openList(this, R.id.nav_personal_collections);
        // On the free tariff, creating a collection opens a paywall dialog instead.
        collections.requireView().findViewById(R.id.btnCreateCollection).performClick();
        idle();
        Dialog paywall = ShadowDialog.getLatestDialog();
        assertTrue(paywall.isShowing());
        paywall.findViewById(R.id.btnPaywall).performClick();
        idle();
        // The first paywall button leads to a second dialog whose own paywall button opens the
        // purchase screen; no collection is created along the way.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPaywall).performClick();
        waitFor(() -> current() instanceof PurchaseFragment);
        assertTrue(Collection.getCollections(activity.getDB(), 1).isEmpty());
    }

    @Test
    public void secondDeviceMustRestoreBeforeAnEdit() throws Exception {
        // Registers the account under another phone id directly on the test server, so this app
        // signs in as a second device.
        post(serverUrl + "/api/mobile_register/", "{\"name\":\"Ann\",\"email\":\"ann@example.org\",\"password\":\"pw\",\"phone_id\":\"first-phone\"}");
        startMain();
        activity.navigationView.getHeaderView(0).findViewById(R.id.linkSignIn).performClick();
        DialogFragment auth = dialogFragment("dialogAuth");
        ((EditText) auth.requireView().findViewById(R.id.edtEmail)).setText("ann@example.org");
        ((EditText) auth.requireView().findViewById(R.id.edtPassword)).setText("pw");
        auth.requireView().findViewById(R.id.btnSignIn).performClick();
        waitFor(() -> activity.is_signed());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.ServerPhoneStatus != null);
        // This device is not the master, because the account was registered from the other phone
        // id.
        assertFalse(activity.ServerPhoneStatus.is_master());

        CoinFragment card = openCard("Russia", "1 Rouble", "1 Rouble");
        card.requireView().findViewById(R.id.btnPersonalInfo).performClick();
        // Trying to edit on a non-master device first asks whether to become master.
        waitFor(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.dialog_set_master_message)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, Coin.getStat(activity.getDB()).total);
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.llCheckboxes));
    }

    /** Opens the card of "1 Rouble", ticks the flag in the add dialog and saves it. */
    static CoinFragment addFromCard(AppTest t, int flagTitle) {
        // idle after each click lets the dialog appear and the coin write finish before the next
        // step.
        CoinFragment card = t.openCard("Russia", "1 Rouble", "1 Rouble");
        card.requireView().findViewById(R.id.btnPersonalInfo).performClick();
        t.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        t.tap(checkbox(dialog, t.activity.getString(flagTitle)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        t.idle();
        return card;
    }

    /** A drawer list item; returns its page for coins. */
    static Fragment openList(AppTest t, int navId) {
        // Selects the drawer item through the activity's listener, then waits until the tabs page
        // and its view exist so callers can search its views at once.
        t.activity.onNavigationItemSelected(t.activity.navigationView.getMenu().findItem(navId));
        t.waitFor(() -> t.current() instanceof TabsFragment && ((TabsFragment) t.current()).getCurrentFragment() != null
                && ((TabsFragment) t.current()).getCurrentFragment().getView() != null);
        return ((TabsFragment) t.current()).getCurrentFragment();
    }

    static CheckBox checkbox(Dialog dialog, String flag) {
        // Each child of the checkbox container holds a cbFlag whose text is the flag title;
        // matching is on the exact text, and a missing flag fails the test.
        ViewGroup rows = dialog.findViewById(R.id.llCheckboxes);
        for (int i = 0; i < rows.getChildCount(); i++) {
            CheckBox cb = rows.getChildAt(i).findViewById(R.id.cbFlag);
            if (cb.getText().toString().equals(flag)) return cb;
        }
        throw new AssertionError("no flag " + flag);
    }
}
