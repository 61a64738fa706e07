/*
 * Runs the backup and restore screen: it shows either a sign-in prompt or the backup controls,
 * turns button presses into server backup or restore runs after weighing local and server state,
 * and manages an optional backup folder on Google Drive. The Backup and Restore buttons only
 * record which button was pressed and ask MainActivity for the phone status; phone_status_received
 * then hands off to check_and_run_backup or check_and_run_restore, which act, show an alert, or
 * ask through a diff dialog before calling run_backup or run_restore. When the user turns the
 * Drive checkbox on, the code checks the subscription, signs in (silently first, then
 * interactively), builds a Drive client, finds or creates a backup folder, grants a fixed account
 * write access to it, and stores the folder id in preferences. The preference keys is_edited,
 * restored.backup_id and google_drive.backup_folder are state shared with code outside this class,
 * and mActivity is set only between onAttach and onDetach.
 */
package ru.pribeto.catalog.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.Permission;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.profile.Attribute;
import com.yandex.metrica.profile.UserProfile;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.pribeto.catalog.BackupRestore;
import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.models.Backup_stat;
import ru.pribeto.catalog.models.Coin;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;
import ru.pribeto.catalog.views.TableDiffBackup;

public class BackupRestoreFragment extends Fragment {

    public static final String LOG_TAG = "Catalog:BRFragment:";

    private MainActivity mActivity;

    /**
     * One-shot requests, set through the setters before the fragment resumes; onResume runs the
     * matching job once and clears the flag.
     */
    private boolean flag_run_backup, flag_run_restore;

    /**
     * Two mutually exclusive panels; check_auth shows exactly one, depending on whether the
     * activity reports a signed-in user.
     */
    private LinearLayout layoutNoAuth, layoutStart;
    private CheckBox cbGoogleDriveBackup;

    /**
     * Id of the button whose action is waiting for the phone status, or 0 when nothing is pending;
     * phone_status_received reads it and resets it.
     */
    private int mButtonPressedId;

    /**
     * Drive client built by createDriveHelper; the three Drive task methods use it, so they can
     * only run after that method has assigned it.
     */
    private Drive mDriveServiceHelper;
    /**
     * Created lazily as a single-thread executor by the Drive task methods and shut down in
     * onDestroy, so queued Drive requests run one at a time in submission order.
     */
    private Executor mExecutor;
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * The flags already default to false, so a fresh instance starts with no pending backup or
     * restore until setRunBackup or setRunRestore is called.
     */
    public static BackupRestoreFragment newInstance() {
        BackupRestoreFragment fragment = new BackupRestoreFragment();
        fragment.flag_run_backup = false;
        fragment.flag_run_restore = false;
        return fragment;
    }

    /**
     * Takes effect at the next onResume, which runs the backup directly and skips the checks in
     * check_and_run_backup.
     */
    public void setRunBackup(boolean value) {
        this.flag_run_backup = value;
    }

    public void setRunRestore(boolean value) {
        this.flag_run_restore = value;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(LOG_TAG, "onCreateView");

        View view = inflater.inflate(R.layout.fragment_backup_restore, container, false);

        // containers
        layoutNoAuth = view.findViewById(R.id.layoutNoAuth);
        layoutStart = view.findViewById(R.id.layoutStart);

        // button [Sign In]
        Button btnSignIn = layoutNoAuth.findViewById(R.id.btnSignIn);
        // Sign-in is delegated to the activity; check_auth is what later swaps the panels once the
        // activity reports a signed-in user.
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.show_dialog_auth(null);
            }
        });

        // cbWeeklyBackup
        CheckBox cbWeeklyBackup = layoutStart.findViewById(R.id.cbWeeklyBackup);
        // The preference stores the inverted value ("disabled"), so a missing key gives false and
        // the checkbox starts checked.
        boolean bChecked = !PrefUtils.getBoolean("weekly.backup.disabled", false);
        cbWeeklyBackup.setChecked(bChecked);
        cbWeeklyBackup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes the negation so the stored flag stays "disabled"; unchecking stores true.
                PrefUtils.putBoolean("weekly.backup.disabled", !isChecked);
                // Reports the new setting to the analytics user profile and as an event, so both
                // stay in step with the checkbox.
                YandexMetrica.reportUserProfile(UserProfile.newBuilder()
                            .apply(Attribute.customBoolean("BackupEveryday").withValue(isChecked))
                            .build());
                if (isChecked) {
                    UILApplication.reportEvent("BackupEverydayOn");
                }
                else {
                    UILApplication.reportEvent("BackupEverydayOff");
                }
            }
        });

        // cbGoogleDriveBackup
        cbGoogleDriveBackup = layoutStart.findViewById(R.id.cbGoogleDriveBackup);
        cbGoogleDriveBackup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Programmatic setChecked calls (from the subscription check below,
                // googleDriveBackupOn and googleDriveBackupOff) also fire this listener; these two
                // guards let only a real user press start sign-in or sign-out, which keeps those
                // methods from re-entering this flow.
                if (!buttonView.isShown()) return; // constructor
                if (!buttonView.isPressed()) return; // initialization
                MLog.d(LOG_TAG, "onCheckedChanged");
                if (isChecked) {
                    // The progress bar stays visible on the subscribed path until the Drive chain
                    // in createDriveHelper, handleException or the sign-in launcher hides it.
                    mActivity.showProgressBar();
                    mActivity.checkSubscription((bSubscribed) -> {
                        if (bSubscribed) {
                            googleSignIn();
                        }
                        else {
                            mActivity.hideProgressBar();
                            // Unchecks the box again and clears the stored folder, because a user
                            // without a subscription cannot keep cloud backup on.
                            googleDriveBackupOff();
                            mActivity.showCloudPaywall(() -> mActivity.showPurchase(true));
                        }
                    });
                }
                else {
                    // googleSignOut hides the progress bar in both its success and failure
                    // listeners, so the bar shown here is always cleared.
                    mActivity.showProgressBar();
                    googleSignOut();
                    googleDriveBackupOff();
                }
            }
        });

        // button [BACKUP]
        Button btnBackup = layoutStart.findViewById(R.id.btnStartBackup);
        btnBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only records the intent; the backup decision waits until the fresh phone status
                // arrives in phone_status_received.
                mButtonPressedId = R.id.btnStartBackup;
                // Same pattern as the backup button: the restore choice is stored and acted on
                // after the status request returns.
                mActivity.get_phone_status();
                UILApplication.reportEvent("BackupSaveToServer");
            }
        });

        // button [RESTORE]
        Button btnRestore = layoutStart.findViewById(R.id.btnStartRestore);
        btnRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButtonPressedId = R.id.btnStartRestore;
                mActivity.get_phone_status();
                UILApplication.reportEvent("BackupRestore");
            }
        });

        // Fills the panels from the activity's cached state right after the views exist, because
        // the update methods do nothing while layoutStart is null.
        check_auth();
        update_status_phone();
        update_last_backup();

        // Brings the Drive checkbox in line with the subscription: with a subscription it mirrors
        // whether a folder id is stored; without one it signs out and deletes any stored folder,
        // so a lapsed subscription turns cloud backup off at the next view creation.
        mActivity.checkSubscription((bSubscribed) -> {
            String google_drive_backup_folder = PrefUtils.getString("google_drive.backup_folder", "");
            if (bSubscribed) {
                cbGoogleDriveBackup.setChecked(!google_drive_backup_folder.isEmpty());
            }
            else {
                if (!google_drive_backup_folder.isEmpty()) {
                    googleSignOut();
                    PrefUtils.remove("google_drive.backup_folder");
                }
                cbGoogleDriveBackup.setChecked(false);
            }
        });

        return view;
    }

    // ==================== BACKUP CHECK ALGO ====================
    private void check_and_run_backup() {
        MLog.d(LOG_TAG, "// ==== check_and_run_backup ====");
        Backup_stat stat_phone = Coin.getStat(mActivity.getDB());
        // Changes count as pending when either the server status or the local is_edited preference
        // reports them.
        boolean is_diff_to_server =
                mActivity.ServerPhoneStatus.exist_changes ||
                        PrefUtils.getBoolean("is_edited", false);

        // Empty local data with no pending changes means there is nothing to send; when changes
        // are pending, an empty collection is still backed up.
        if (stat_phone.isEmpty() && !is_diff_to_server) {
            MLog.d(LOG_TAG, "// у меня нет данных. нечего бэкапить");
            mActivity.showAlert(getString(R.string.backup_message_collection_empty), null);
            return;
        }
        // With no backup on the server there is nothing to overwrite, so this check comes before
        // the no-changes check: even unchanged data is uploaded.
        if (mActivity.ServerPhoneStatus.backupIsEmpty()) {
            MLog.d(LOG_TAG, "// на сервере нет бэкапа. зпускаем бэкап");
            run_backup();
            return;
        }
        if (!is_diff_to_server) {
            MLog.d(LOG_TAG, "// на устройстве или на аукционе небыло изменений. нечего бэкапить");
            mActivity.showAlert(getString(R.string.backup_message_collection_nothing), null);
            return;
        }
        // restored.backup_id holds the id of the backup this device last restored; when it equals
        // the server's current backup, the server copy came from this device's line of data and
        // can be replaced without asking.
        long restored_backup_id = PrefUtils.getLong("restored.backup_id", 0L);
        if (restored_backup_id == mActivity.ServerPhoneStatus.backup.id) {
            MLog.d(LOG_TAG, "// на устройстве были изменения, и на сервере мой бэкап. запускаем бэкап");
            run_backup();
            return;
        }

        MLog.d(LOG_TAG, "// на устройстве были изменения, и на сервере не мой бэкап. запрашиваем бэкап");
        // The server holds a backup that this device did not restore from, so overwriting it could
        // lose data; the dialog shows the local and server statistics side by side and only Yes
        // starts the backup.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AppTheme_Dialog_NoActionBar);
        TableDiffBackup table_backup = new TableDiffBackup(mActivity);
        table_backup.setMessageTop(getString(R.string.backup_diff_message));
        table_backup.buildTable(stat_phone, mActivity.ServerPhoneStatus.backup.stat);
        table_backup.setMessageBottom(getString(R.string.backup_diff_question));
        builder.setView(table_backup);
        // Not cancelable, so the dialog can only close through Yes or No.
        builder.setCancelable(false)
                .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        run_backup();
                    }
                })
                .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Decides whether a restore should run. Example: is_edited false, restored.backup_id 7, server
     * backup id 7: the data already matches, so the user gets an alert; with server id 8 the
     * restore starts without asking; with is_edited true the dialog appears whatever the ids are.
     */
    private void check_and_run_restore() {
        MLog.d(LOG_TAG, "// ==== check_and_run_restore ====");
        Backup_stat stat_phone = Coin.getStat(mActivity.getDB());

        if (mActivity.ServerPhoneStatus.backupIsEmpty()) {
            MLog.d(LOG_TAG, "// на сервере нет бэкапа. нечего восстанавливать");
            mActivity.showAlert(getString(R.string.restore_message_no_backup), null);
            return;
        }
        // With no local data a restore cannot lose anything, so it runs without comparing ids or
        // edit flags.
        if (stat_phone.isEmpty()) {
            MLog.d(LOG_TAG, "// у меня нет данных. запускаем восстановление");
            run_restore();
            return;
        }
        long restored_backup_id = PrefUtils.getLong("restored.backup_id", 0L);
        boolean is_edited = PrefUtils.getBoolean("is_edited", false);
        if (!is_edited && restored_backup_id == mActivity.ServerPhoneStatus.backup.id) {
            MLog.d(LOG_TAG, "// у меня нет изменений и мои данные из того же бэкапа. нечего восстанавливать");
            mActivity.showAlert(getString(R.string.restore_message_collection_nothing), null);
            return;
        }
        // The earlier check already handled an unedited device with a matching id, so here only a
        // differing id is left for an unedited device; every case that gets past this block has
        // is_edited set to true.
        if (!is_edited && restored_backup_id != mActivity.ServerPhoneStatus.backup.id) {
            MLog.d(LOG_TAG, "// у меня нет изменений и мои данные из другого бэкапа. запускаем восстановление");
            run_restore();
            return;
        }
        // вот теперь могу предположить, что..
        // мои данные изменялись, и из им нужно стереть чтобы восстановить

        MLog.d(LOG_TAG, "// у меня есть изменения. запрашиваем восстановление");
        // Restoring would replace local edits, so the same diff table is shown with restore
        // wording and only Yes continues.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AppTheme_Dialog_NoActionBar);
        TableDiffBackup table_backup = new TableDiffBackup(mActivity);
        table_backup.setMessageTop(getString(R.string.restore_diff_message));
        table_backup.buildTable(stat_phone, mActivity.ServerPhoneStatus.backup.stat);
        table_backup.setMessageBottom(getString(R.string.restore_diff_question));
        builder.setView(table_backup);
        builder.setCancelable(false)
                .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        run_restore();
                    }
                })
                .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Each run uses a new BackupRestore bound to the activity; outcomes arrive only through the
     * callback, and cancellation is ignored.
     */
    private void run_backup() {
        BackupRestore backup = new BackupRestore(mActivity);
        backup.run_backup(new BackupRestore.OnBackupRestoreCallback() {
            @Override
            public void onCancel() {
            }
            @Override
            public void onError(String value_error) {
                // A case-insensitive match on the error code picks the version dialog; a null
                // error or any other code falls through to the generic error alert.
                if (value_error != null && value_error.compareToIgnoreCase("backup_version_wrong") == 0) {
                    mActivity.show_dialog_backup_version(
                            getString(R.string.msg_wrong_backup)
                    );
                }
                else {
                    mActivity.showAlert(getString(R.string.defaultErrorMsg), null);
                }
            }
            @Override
            public void onFinished() {
                MLog.d(LOG_TAG, "backup finished");
                update_status_phone();
                update_last_backup();
            }
        });
    }

    private void run_restore() {
        BackupRestore restore = new BackupRestore(mActivity);
        restore.run_restore(new BackupRestore.OnBackupRestoreCallback() {
            @Override
            public void onCancel() {
            }
            @Override
            public void onError(String value_error) {
                if (value_error != null && value_error.compareToIgnoreCase("backup_version_wrong") == 0) {
                    mActivity.show_dialog_backup_version(
                            getString(R.string.msg_wrong_backup)
                    );
                }
                else {
                    mActivity.showAlert(getString(R.string.defaultErrorMsg), null);
                }
            }
            @Override
            public void onFinished() {
                update_status_phone();
            }
        });
    }

    /**
     * Both guards make this a no-op before the view exists or after detach, which lets it run from
     * asynchronous callbacks.
     */
    private void update_last_backup() {
        if (mActivity == null) return;
        if (layoutStart == null) return;
        TextView lastBackup = layoutStart.findViewById(R.id.tvLastBackup);
        // Medium-length date with short time, in the device's default locale and time zone.
        DateFormat format = DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM, DateFormat.SHORT
        );
        format.setTimeZone(TimeZone.getDefault());
        if (mActivity.ServerPhoneStatus != null && mActivity.ServerPhoneStatus.backup != null) {
            // created is passed to Date, which reads it as milliseconds since the epoch; with no
            // status or no backup the label is cleared.
            lastBackup.setText(format.format(new Date(mActivity.ServerPhoneStatus.backup.created)));
        }
        else {
            lastBackup.setText("");
        }
    }
    /**
     * Same guards as update_last_backup; a missing status counts as not master, so the slave text
     * is shown.
     */
    private void update_status_phone() {
        if (mActivity == null) return;
        if (layoutStart == null) return;
        TextView statusPhone = layoutStart.findViewById(R.id.tvStatusPhone);
        int msgId;
        if (mActivity.ServerPhoneStatus != null && mActivity.ServerPhoneStatus.is_master()) {
            msgId = R.string.status_phone_master;
        }
        else {
            msgId = R.string.status_phone_slave;
        }
        statusPhone.setText(msgId);
    }

    /**
     * Receives the outcome of the phone-status request started by the buttons; an empty error
     * string means success. On success it refreshes both labels and then runs the decision routine
     * for the recorded button; on failure it shows an alert only when a button press was waiting.
     */
    public void phone_status_received(String error) {
        if (error.isEmpty()) {
            update_status_phone();
            update_last_backup();
            // Copies the pending id before dispatching; the field is cleared at the end whatever
            // happens, so each press is handled at most once.
            int my_flag = mButtonPressedId;
            if (my_flag == R.id.btnStartBackup) {
                check_and_run_backup();
            } else if (my_flag == R.id.btnStartRestore) {
                check_and_run_restore();
            }
        }
        else {
            if (mButtonPressedId != 0) { // когда нуно выполнить бэкап или восст
                mActivity.showAlert(getString(R.string.defaultErrorMsg), null);
            }
        }
        // Also runs on status updates that no button requested, leaving the field at 0 for the
        // next press.
        mButtonPressedId = 0; // удаляем признак "нажатия кнопки"
    }

    /**
     * Public so the activity can refresh the panels after its sign-in state changes; it returns
     * early when the views have not been created.
     */
    public void check_auth() {
        MLog.d(LOG_TAG, "check_auth layoutNoAuth=" + layoutNoAuth);
        if (layoutNoAuth == null) return;
        if (layoutStart == null) return;
        // Both panels are hidden first, so exactly one becomes visible whichever branch runs.
        layoutNoAuth.setVisibility(View.GONE);
        layoutStart.setVisibility(View.GONE);
        if (mActivity.is_signed()) {
            layoutStart.setVisibility(View.VISIBLE);
        }
        else {
            layoutNoAuth.setVisibility(View.VISIBLE);
        }
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be MainActivity, since almost every action here goes
        // through its methods.
        mActivity = (MainActivity) context;
    }

    @Override public void onDetach() {
        super.onDetach();
        // Cleared so that late callbacks see null; the update methods and parts of the Drive chain
        // check for it.
        mActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.d(LOG_TAG, "onResume");
        // A backup request wins if both flags are set; the restore flag then stays set and runs at
        // a later resume.
        if (flag_run_backup) {
            run_backup();
            flag_run_backup = false;
        }
        else if (flag_run_restore) {
            run_restore();
            flag_run_restore = false;
        }
        // Title is set on every resume so it is restored when the user returns to this screen.
        mActivity.setTitle(R.string.label_backup_restore);
    }

    @Override public void onPause() {
        super.onPause();
        MLog.d(LOG_TAG, "onPause");
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // The cast holds because mExecutor is only ever assigned from newSingleThreadExecutor;
        // shutdown lets queued Drive tasks finish but accepts no new ones.
        if (mExecutor != null) {
            ((ExecutorService) mExecutor).shutdown();
            mExecutor = null;
        }
    }

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the fragment is created; calling it later from a click handler would fail.
     */
    ActivityResultLauncher<Intent> googleSignInLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    MLog.d(LOG_TAG, "ActivityResult OK");
                    // The returned intent carries the sign-in result; success continues into the
                    // same Drive setup as a silent sign-in.
                    Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
                    getAccountTask
                            .addOnSuccessListener(googleSignInAccount -> {
                                MLog.d(LOG_TAG, "Signed in as " + googleSignInAccount.getEmail());
                                createDriveHelper(googleSignInAccount);
                            })
                            .addOnFailureListener(exception -> {
                                MLog.e(LOG_TAG, "Unable to sign in.", exception);
                                mActivity.hideProgressBar();
                                mActivity.showAlert(getString(R.string.defaultErrorMsg), null);
                            });
                }
                else {
                    // Any result other than OK, including a cancelled sign-in screen, hides the
                    // progress bar and shows the generic error; the checkbox is not reset on this
                    // path.
                    MLog.e(LOG_TAG, "ActivityResult ERR: " + result.getResultCode());
                    mActivity.hideProgressBar();
                    mActivity.showAlert(getString(R.string.defaultErrorMsg), null);
                }
            }
    );

    /**
     * Requests the email and both Drive scopes in one options object; sign-in and sign-out each
     * build a fresh client from it.
     */
    private GoogleSignInClient getGoogleSignInClient() {
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(new Scope(DriveScopes.DRIVE), new Scope(DriveScopes.DRIVE_FILE))
                        .build();
        return GoogleSignIn.getClient(mActivity, signInOptions);
    }

    /**
     * Tries a silent sign-in first; only when that fails does the user see the permission alert,
     * whose button opens the interactive sign-in screen through googleSignInLauncher.
     */
    private void googleSignIn() {
        MLog.d(LOG_TAG, "Start sign-in.");
        mGoogleSignInClient = getGoogleSignInClient();
        Task<GoogleSignInAccount> getAccountTask = mGoogleSignInClient.silentSignIn();
        getAccountTask
                .addOnSuccessListener(googleSignInAccount -> {
                    MLog.d(LOG_TAG, "Signed in as " + googleSignInAccount.getEmail());
                    createDriveHelper(googleSignInAccount);
                })
                .addOnFailureListener(exception -> {
                    mActivity.showAlert(getString(R.string.alert_permission_google_drive), R.string.button_its_clear, () -> {
                        // Set on MainActivity just before the sign-in screen is opened.
                        MainActivity.mReturnFromActivity = true;
                        googleSignInLauncher.launch(mGoogleSignInClient.getSignInIntent());
                    });
                });
    }

    /**
     * The client is rebuilt here as well, so sign-out works even if googleSignIn never ran in this
     * fragment instance.
     */
    private void googleSignOut() {
        MLog.d(LOG_TAG, "Start sign-out.");
        mGoogleSignInClient = getGoogleSignInClient();
        mGoogleSignInClient.signOut()
                .addOnSuccessListener(unused -> {
                    MLog.d(LOG_TAG, "Sign-out success.");
                    mActivity.hideProgressBar();
                })
                .addOnFailureListener(exception -> {
                    MLog.d(LOG_TAG, "Sign-out exception " + exception);
                    mActivity.hideProgressBar();
                });

    }

    /**
     * Builds the Drive client for the account, then chains the folder steps: look for an existing
     * backup folder, create one if none exists, grant access, and finally store the folder id. Any
     * failing step ends in handleException, which turns cloud backup off again.
     */
    private void createDriveHelper(GoogleSignInAccount account) {
        try {
            // Use the authenticated account to sign in to the Drive service.
            GoogleAccountCredential credential =
                    GoogleAccountCredential.usingOAuth2(mActivity, Collections.singleton(DriveScopes.DRIVE_FILE));
            credential.setSelectedAccount(account.getAccount());

            // Get a Drive client service instance.
            mDriveServiceHelper = new com.google.api.services.drive.Drive.Builder(
                    GoogleNetHttpTransport.newTrustedTransport(),
                    GsonFactory.getDefaultInstance(),
                    credential)
                    .setApplicationName("Drive API Migration")
                    .build();
            MLog.d(LOG_TAG, "mDriveServiceHelper created");
            checkFolderInGoogleDrive()
                    .addOnSuccessListener(presentFolderId -> {
                        // null is the value checkFolderInGoogleDrive returns when no matching
                        // folder exists.
                        if (presentFolderId == null) {
                            MLog.d(LOG_TAG, "Google Drive folder not exists, start create");
                            createFolderInGoogleDrive()
                                    .addOnSuccessListener(newFolderId -> {
                                        MLog.d(LOG_TAG, "Google Drive folder created: " + newFolderId);
                                        shareFolderInGoogleDrive(newFolderId)
                                                .addOnSuccessListener((permissionId) -> {
                                                    MLog.d(LOG_TAG, "Google Drive folder shared: " + permissionId);
                                                    // The activity may have detached while the network
                                                    // calls ran, hence the null check before touching
                                                    // it.
                                                    if (mActivity != null) mActivity.hideProgressBar();
                                                    googleDriveBackupOn(newFolderId);
                                                })
                                                .addOnFailureListener(e -> {
                                                    MLog.d(LOG_TAG, "Google Drive share folder exception: " + e);
                                                    handleException(e);
                                                });
                                    })
                                    .addOnFailureListener(exception -> {
                                        MLog.d(LOG_TAG, "Google Drive create folder exception: " + exception);
                                        handleException(exception);
                                    });
                        }
                        else {
                            MLog.d(LOG_TAG, "Google Drive folder exists: " + presentFolderId);
                            // An existing folder is shared again as well, so both branches end
                            // with the same access grant before the folder id is saved.
                            shareFolderInGoogleDrive(presentFolderId)
                                    .addOnSuccessListener((permissionId) -> {
                                        MLog.d(LOG_TAG, "Google Drive folder shared: " + permissionId);
                                        if (mActivity != null) mActivity.hideProgressBar();
                                        googleDriveBackupOn(presentFolderId);
                                    })
                                    .addOnFailureListener(e -> {
                                        MLog.d(LOG_TAG, "Google Drive share folder exception: " + e);
                                        handleException(e);
                                    });
                        }
                    })
                    .addOnFailureListener(exception -> {
                        MLog.d(LOG_TAG, "Google Drive check folder exception: " + exception);
                        handleException(exception);
                    });
        }
        catch (IOException | GeneralSecurityException exception) {
            MLog.d(LOG_TAG, "Google Drive exception: " + exception);
            handleException(exception);
        }
    }

    /**
     * Shared failure path for the whole Drive chain: it hides the progress bar, unchecks the box,
     * removes the stored folder id and shows the generic error; the exception itself is not used
     * here.
     */
    private void handleException(Exception exception)
    {
        if (mActivity != null) mActivity.hideProgressBar();
        googleDriveBackupOff();
        if (mActivity != null) mActivity.showAlert(mActivity.getString(R.string.defaultErrorMsg), null);
    }

    /**
     * Lists non-trashed folders with the fixed backup name and returns the id of the first one in
     * the results, or null when none match.
     */
    private Task<String> checkFolderInGoogleDrive() {
        if (mExecutor == null) mExecutor = Executors.newSingleThreadExecutor();
        return Tasks.call(mExecutor, () -> {
            try {
                FileList result = mDriveServiceHelper.files().list()
                        .setQ("mimeType='application/vnd.google-apps.folder' and name='maktun_backup' and trashed=false")
                        .execute();
                if (result.getFiles().size() > 0) {
                    String folderId = result.getFiles().get(0).getId();
                    return folderId;
                }
            } catch (IOException exception) {
                // Wrapping the IOException makes the task fail, which sends control to the
                // caller's failure listener and on to handleException.
                throw new RuntimeException(exception);
            }
            return null;
        });
    }

    private void googleDriveBackupOn(String backupFolder)
    {
        // This programmatic change passes through the checkbox listener, which returns at its
        // isPressed check, so it does not start sign-in again.
        cbGoogleDriveBackup.setChecked(true);
        // The stored folder id is what the subscription check in onCreateView reads to decide the
        // checkbox state.
        PrefUtils.putString("google_drive.backup_folder", backupFolder);

        UILApplication.reportEvent("BackupCloudOn");
        YandexMetrica.reportUserProfile(UserProfile.newBuilder()
                .apply(Attribute.customBoolean("BackupCloud").withValue(true)).build());
    }

    private void googleDriveBackupOff()
    {
        // As in googleDriveBackupOn, the listener ignores this change because the box is not being
        // pressed.
        cbGoogleDriveBackup.setChecked(false);
        PrefUtils.remove("google_drive.backup_folder");

        UILApplication.reportEvent("BackupCloudOff");
        YandexMetrica.reportUserProfile(UserProfile.newBuilder()
                .apply(Attribute.customBoolean("BackupCloud").withValue(false)).build());
    }

    /**
     * Creates a folder with the fixed backup name and asks Drive to return only its id field.
     */
    private Task<String> createFolderInGoogleDrive() {
        if (mExecutor == null) mExecutor = Executors.newSingleThreadExecutor();
        return Tasks.call(mExecutor, () -> {
            File fileMetadata = new File();
            fileMetadata.setName("maktun_backup");
            fileMetadata.setMimeType("application/vnd.google-apps.folder");
            try {
                File file = mDriveServiceHelper.files().create(fileMetadata)
                        .setFields("id")
                        .execute();
                return file.getId();
            } catch (IOException exception) {
                throw new RuntimeException(exception);
            }
        });
    }

    /**
     * Grants the writer role on the folder to one fixed user account and returns the id of the new
     * permission.
     */
    private Task<String> shareFolderInGoogleDrive(String folderId) {
        if (mExecutor == null) mExecutor = Executors.newSingleThreadExecutor();
        return Tasks.call(mExecutor, () -> {
            // A permission of type user identifies its grantee by email address, which is why the
            // address is set before the create call.
            Permission userPermission = new Permission()
                    .setType("user")
                    .setRole("writer");
            userPermission.setEmailAddress("drive-writer@service-account.example");
            try {
                String permissionId = mDriveServiceHelper.permissions().create(folderId, userPermission)
                        .setFields("id")
                        .execute()
                        .getId();
                return permissionId;
            } catch (IOException exception) {
                throw new RuntimeException(exception);
            }
        });
    }
}
