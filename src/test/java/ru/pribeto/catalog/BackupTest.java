/*
 * Drives backup and restore end to end against the server. One helper registers through a command,
 * opens Profile → Backup and signs in until the screen reports this phone as master. Others add
 * coins straight into the database, run the service the app asked for and read the progress
 * dialog. The tests share the activity started before each one, the app's preferences and the
 * server's account, so each test signs in first, acts on the screen, then runs the queued service.
 */
package ru.pribeto.catalog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pribeto.catalog.AccountTest.EMAIL;
import static ru.pribeto.catalog.AccountTest.NAME;
import static ru.pribeto.catalog.AccountTest.PASSWORD;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.fragments.BackupRestoreFragment;
import ru.pribeto.catalog.fragments.PurchaseFragment;
import ru.pribeto.catalog.models.Coin;
import ru.pribeto.catalog.models.Cointype;
import ru.pribeto.catalog.services.BackupRestoreService;
import ru.pribeto.catalog.services.ImageService;
import ru.pribeto.catalog.utils.FileUtils;
import ru.pribeto.catalog.utils.PrefUtils;

/** Backup and restore on the server, master/slave status, the cloud option and the photo download after a restore. */
public class BackupTest extends AppTest {

    @Before
    public void start() {
        startMain();
    }

    /** Registers on the server, opens Profile → Backup, signs in with its button; returns the screen. */
    View signedInBackupScreen() {
        Bundle reg = new Bundle();
        reg.putInt("command", 10);
        reg.putString("name", NAME);
        reg.putString("email", EMAIL);
        reg.putString("password", PASSWORD);
        // The command runs on the app's own task and waits for its reply bundle. Registration must
        // succeed before the sign-in dialog can use the same email and password.
        assertTrue(command(reg).getBoolean("success"));
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.nav_profile));
        idle();
        current().requireView().findViewById(R.id.layoutBackup).performClick();
        idle();
        assertTrue(current() instanceof BackupRestoreFragment);
        View screen = current().requireView();
        // Before sign-in the backup screen shows its no-auth layout. The dialog the sign-in button
        // opens is found by its tag, dialogAuth.
        assertTrue(screen.findViewById(R.id.layoutNoAuth).isShown());
        screen.findViewById(R.id.btnSignIn).performClick();
        idle();
        View auth = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialogAuth")).requireView();
        type(auth, R.id.edtEmail, EMAIL);
        type(auth, R.id.edtPassword, PASSWORD);
        auth.findViewById(R.id.btnSignIn).performClick();
        waitFor(() -> alertShows(activity.getString(R.string.dialog_auth_message_ok)));
        // button1 is the positive button of the confirmation alert. The status text changes only
        // after the server replies, so it is polled rather than read once.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitFor(() -> activity.getString(R.string.status_phone_master).equals(text(screen, R.id.tvStatusPhone)));
        assertTrue(screen.findViewById(R.id.layoutStart).isShown());
        return screen;
    }

    /** Adds coins of two catalog types the way the coin card does: the type is saved, then the coin. */
    void addCoins() throws Exception {
        Bundle req = new Bundle();
        req.putInt("command", 6);
        req.putLong("subject_id", 1);
        // Two ids are requested, so the reply must carry the two types the size check expects.
        req.putLongArray("cointypes", new long[] {101, 105});
        ArrayList<Cointype> types = command(req).getParcelableArrayList("cointypes");
        assertEquals(2, types.size());
        // The two files differ in their last bytes, so a restored side1 can be compared byte for
        // byte with the uploaded one.
        File photo1 = File.createTempFile("side1", ".png"), photo2 = File.createTempFile("side2", ".png");
        Files.write(photo1.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        Files.write(photo2.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 4, 5, 6});
        DB db = activity.getDB();
        // Each type is saved before its coin, as the card does. Only the second coin gets local
        // image paths.
        types.get(0).save(db);
        new Coin(1, types.get(0)).save(db);
        types.get(1).save(db);
        Coin withPhotos = new Coin(2, types.get(1));
        withPhotos.setLocalImages(photo1.getPath(), photo2.getPath());
        withPhotos.save(db);
    }

    /** Runs the service the app started, as Android would, until the progress dialog reports the end. */
    void runService(Class<? extends android.app.IntentService> service, String finished) {
        // Robolectric records a service start without running it. The next started intent is
        // therefore taken, checked against the expected class, and run through create and a single
        // startCommand.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        Robolectric.buildService(service, started).create().startCommand(0, 1);
        // A null text skips the wait, for a service that shows no progress dialog.
        if (finished != null) waitFor(() -> shows(progress(), finished));
    }

    ArrayList<Coin> coins() {
        ArrayList<Coin> list = new ArrayList<>();
        for (Coin c : Coin.getIterator(activity.getDB())) list.add(c);
        return list;
    }

    View progress() {
        idle();
        // Idles first so that a pending dialog transaction is committed. The backup tag is tried
        // before the restore tag, and requireView throws if neither dialog is present.
        DialogFragment d = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("progress_backup");
        if (d == null) d = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("progress_restore");
        return d.requireView();
    }

    /** Another device signs in to the same account and becomes the main one. */
    void otherDeviceBecomesMain() throws Exception {
        // Uses the server's HTTP endpoints directly with a different phone_id, bypassing the app.
        // Success must be 1, and the returned token authorises the set-master call.
        JsonObject auth = JsonParser.parseString(post(serverUrl + "/api/mobile_auth/", "{\"login\":\"" + EMAIL + "\",\"password\":\"" + PASSWORD + "\",\"phone_id\":\"other-device\"}")).getAsJsonObject();
        assertEquals(1, auth.get("success").getAsInt());
        post(serverUrl + "/api/mobile_set_master/", "{\"token\":\"" + auth.get("token").getAsString() + "\",\"phone_id\":\"other-device\"}");
    }

    @Test
    public void backupWipeRestoreBringsCoinsAndPhotosBack() throws Exception {
        addCoins();
        View screen = signedInBackupScreen();

        // The backup button shows the progress dialog and queues the service; runService then
        // performs the upload and waits for the finish message.
        screen.findViewById(R.id.btnStartBackup).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("progress_backup") != null);
        runService(BackupRestoreService.class, activity.getString(R.string.backup_finish_message));
        progress().findViewById(R.id.btnClose).performClick();
        idle();
        assertFalse(text(screen, R.id.tvLastBackup).isEmpty());
        // The phone status now describes the backup, which counts both added coins.
        assertEquals(2, activity.ServerPhoneStatus.backup.stat.total);
        Coin uploaded = coins().stream().filter(c -> c.flag_id == 2).findFirst().get();
        // The stored side1 is read before the wipe, so it can be compared with the file the image
        // download writes later.
        byte[] side1 = Files.readAllBytes(new File(FileUtils.getDBDir(), uploaded.side1_uri).toPath());

        // Deleting every coin empties the statistics, so the restore below must bring the coins
        // back from the server.
        for (Coin c : coins()) c.delete(activity.getDB());
        assertTrue(Coin.getStat(activity.getDB()).isEmpty());

        screen.findViewById(R.id.btnStartRestore).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("progress_restore") != null);
        runService(BackupRestoreService.class, activity.getString(R.string.restore_finish_message));
        progress().findViewById(R.id.btnClose).performClick();
        idle();
        // One coin returns to the collection and one to the want list, and the id of the restored
        // backup is kept in preferences.
        assertEquals(1, Coin.getStat(activity.getDB()).collection);
        assertEquals(1, Coin.getStat(activity.getDB()).want);
        assertEquals(activity.ServerPhoneStatus.backup.id, PrefUtils.getLong("restored.backup_id", 0));

        // The photos come back from the server through the image download the restore started.
        runService(ImageService.class, null);
        // The wait ends once the image service's start counter is removed or drops below five.
        waitFor(() -> !PrefUtils.isExists("image_service.started") || PrefUtils.getInt("image_service.started", 0) < 5);
        Coin restored = coins().stream().filter(c -> c.flag_id == 2).findFirst().get();
        // A non-empty side1_uri shows the photo was written into the database directory again, and
        // its bytes must equal the uploaded ones.
        assertFalse(restored.side1_uri.isEmpty());
        assertArrayEquals(side1, Files.readAllBytes(new File(FileUtils.getDBDir(), restored.side1_uri).toPath()));
    }

    /** Recreated, as on a rotation, the progress dialog has no one to update or close it, so it closes itself. */
    @Test
    public void recreationDuringABackupClosesItsProgressDialog() throws Exception {
        addCoins();
        signedInBackupScreen().findViewById(R.id.btnStartBackup).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("progress_backup") != null);
        // No service is run here, so nothing else would finish the dialog after the recreation.
        recreate();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("progress_backup"));
    }

    @Test
    public void anotherMainDeviceShowsThisOneAsNotMain() throws Exception {
        View screen = signedInBackupScreen();
        otherDeviceBecomesMain();
        // Pressing restore makes the screen fetch the status again, which now reads slave. The
        // status is both shown on the screen and saved in the phone.status preference.
        screen.findViewById(R.id.btnStartRestore).performClick();
        waitFor(() -> activity.getString(R.string.status_phone_slave).equals(text(screen, R.id.tvStatusPhone)));
        assertTrue(activity.ServerPhoneStatus.is_slave());
        assertEquals("slave", PrefUtils.getString("phone.status", ""));
    }

    @Test
    public void emptyCollectionAndMissingBackupAreRefused() {
        View screen = signedInBackupScreen();
        // With no coins added, the backup is refused by an alert. Dismissing that alert lets the
        // restore button show its own no-backup alert.
        screen.findViewById(R.id.btnStartBackup).performClick();
        waitFor(() -> alertShows(activity.getString(R.string.backup_message_collection_empty)));
        ShadowDialog.getLatestDialog().dismiss();
        screen.findViewById(R.id.btnStartRestore).performClick();
        waitFor(() -> alertShows(activity.getString(R.string.restore_message_no_backup)));
        // Neither refusal may start BackupRestoreService. Intents without a component are skipped
        // before their class name is read.
        assertFalse(shadowOf(app).getAllStartedServices().stream().anyMatch(
                i -> i.getComponent() != null && i.getComponent().getClassName().equals(BackupRestoreService.class.getName())));
    }

    @Test
    public void cloudBackupOnTheFreeTariffLeadsToThePaywall() {
        View screen = signedInBackupScreen();
        CheckBox drive = screen.findViewById(R.id.cbGoogleDriveBackup);
        // setPressed makes the click count as the user's tap. On the free tariff the box stays
        // unchecked and no folder preference is written.
        drive.setPressed(true);
        drive.performClick();
        idle();
        assertFalse(drive.isChecked());
        assertFalse(PrefUtils.isExists("google_drive.backup_folder"));
        assertTrue(alertShows("Cloud backup of your lists and photos needs a subscription."));
        // The paywall button is pressed on the latest dialog twice. After the second press the
        // purchase screen is current.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPaywall).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPaywall).performClick();
        idle();
        assertTrue(current() instanceof PurchaseFragment);
        assertTrue(current().requireView().findViewById(R.id.layoutPurchase).isShown());
        // Reaching the purchase screen buys nothing, so the subscription stays off.
        assertFalse(activity.isSubscription());
    }
}
