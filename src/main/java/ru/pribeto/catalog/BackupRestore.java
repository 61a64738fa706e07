/*
 * Runs backup and restore of the local coin database through a background service and reports the
 * outcome to the main activity. run_backup and run_restore each register a broadcast receiver,
 * show a progress dialog and start BackupRestoreService with an input bundle whose "command" is 1
 * for backup or 2 for restore. The receiver turns each status broadcast into dialog updates,
 * stored preferences and callback calls, and it unregisters itself on finish or error.
 * run_restore_with_check and run_backup_with_check use the server phone status, local statistics
 * and the "is_edited" and "restored.backup_id" preferences to run, skip or ask the user first.
 * progressDialog, the receiver reference and mImageServiceStopped are shared by the start methods,
 * the receiver and the dialog listeners, and each start overwrites them.
 */
package ru.pribeto.catalog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.fragments.ProgressDialogFragment;
import ru.pribeto.catalog.models.Backup_stat;
import ru.pribeto.catalog.models.Coin;
import ru.pribeto.catalog.models.Phone_status;
import ru.pribeto.catalog.services.BackupRestoreService;
import ru.pribeto.catalog.services.ImageService;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;
import ru.pribeto.catalog.views.TableDiffBackup;

public class BackupRestore {

    public static final String LOG_TAG = Config.LOG_TAG + "Backup:";

    /**
     * Set to null on cancel, close or error; the receiver checks for null, so broadcasts that
     * arrive after the dialog is gone skip the dialog updates.
     */
    private ProgressDialogFragment progressDialog;
    /**
     * stopReceiver unregisters whichever instance is stored here, so a second start before the
     * first operation ends replaces the reference to the first receiver.
     */
    private BackupRestoreBroadcastReceiver mBackupRestoreBroadcastReceiver;
    /**
     * Set to true only when run_restore stops an ImageService that was running, so
     * restartImageService restarts the image service only if this class stopped it.
     */
    private boolean mImageServiceStopped;
    private final MainActivity mActivity;

    public BackupRestore(MainActivity activity) {
        mActivity = activity;
    }

    // region # Working with receivers
    private void startReceiver(OnBackupRestoreCallback callback) {
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from this app; the filter
        // also requires the default category on the intent.
        mBackupRestoreBroadcastReceiver = new BackupRestoreBroadcastReceiver(callback);
        IntentFilter intentFilter = new IntentFilter("ru.pribeto.catalog.task.updated");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(mActivity, mBackupRestoreBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void stopReceiver() {
        // Each registration may be unregistered only once; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        mActivity.unregisterReceiver(mBackupRestoreBroadcastReceiver);
    }

    private void restartImageService() {
        // The flag is cleared before the service starts again, so a second call does nothing until
        // run_restore stops the service again.
        if (mImageServiceStopped) {
            mImageServiceStopped = false;
            mActivity.startService(new Intent(mActivity, ImageService.class).setAction("ru.pribeto.catalog.image.download"));
        }
    }

    /**
     * Inner class, so it reads and clears the outer progressDialog and writes preferences and
     * activity state directly.
     */
    public class BackupRestoreBroadcastReceiver extends BroadcastReceiver {

        OnBackupRestoreCallback mCallback;

        public BackupRestoreBroadcastReceiver(OnBackupRestoreCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Status codes handled below are 3 start, 2 error, 1 finished and 4 progress; a
            // missing extra yields 0, which matches no case and is ignored.
            int status = intent.getIntExtra("status", 0);
            String title = intent.getStringExtra("message");

            MLog.d(LOG_TAG, "receive BROADCAST=" + status);

            // command: 1 - backup, 2 - restore
            int command = 0;
            // Without an output bundle the command stays 0, so a finished broadcast only
            // unregisters the receiver and a progress broadcast does nothing.
            Bundle output = intent.getBundleExtra("output");
            if (output != null) command = output.getInt("command", 0);
            switch (status) {
                case 3: // start
                    MLog.d(LOG_TAG, "receive BROADCAST start");
                    break;
                case 2: // error
                    MLog.e(LOG_TAG, "receive BROADCAST error:" + title);
                        // On error the dialog is dismissed first, then the caller gets the
                        // message, then the image service is restarted if a restore stopped it,
                        // and last the receiver is unregistered.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        mCallback.onError(title);
                        restartImageService();
                    stopReceiver();
                    break;
                case 1: // finished
                    MLog.d(LOG_TAG, "receive BROADCAST ok");

                    // After a backup the phone status returned by the service is kept on the
                    // activity and in preferences, the local data is marked unedited, and the new
                    // backup id is stored as the restored id, so a later check treats local data
                    // as matching the server backup.
                    if (command == 1) {
                        mActivity.ServerPhoneStatus = output.getParcelable("phone_status");
                        PrefUtils.putObject("server.phone_status", mActivity.ServerPhoneStatus);
                        PrefUtils.putString("phone.status", mActivity.ServerPhoneStatus.status);
                        PrefUtils.putBoolean("is_edited", false);
                        PrefUtils.putLong("restored.backup_id", mActivity.ServerPhoneStatus.backup.id);
                        if (progressDialog != null)
                            progressDialog.setFinish(mActivity.getString(R.string.backup_finish_message));
                    } else if (command == 2) {
                        // The restore path reads the backup id from the phone status already on
                        // the activity, since the restore output bundle is not read here.
                        PrefUtils.putBoolean("is_edited", false);
                        PrefUtils.putLong("restored.backup_id", mActivity.ServerPhoneStatus.backup.id);
                        if (progressDialog != null)
                            progressDialog.setFinish(mActivity.getString(R.string.restore_finish_message));

                        // запускаем загрузку картинок
                        PrefUtils.putInt("image_service.started", 5);
                        // Image download starts again after a restore finishes. run_restore
                        // stops ImageService before the restore begins.
                        mImageServiceStopped = false;
                        mActivity.startService(new Intent(mActivity, ImageService.class).setAction("ru.pribeto.catalog.image.download"));
                    }
                    // Unregistering happens for every command; the dialog stays open with the
                    // finish message, and closing it calls onClose, which reports onFinished.
                    stopReceiver();
                    break;
                case 4: // progress
                    MLog.d(LOG_TAG, "receive BROADCAST progress:" + title);

                    if (command == 1) {
                        // Total and position default to 0 when missing; for example total 250 and
                        // position 100 shows 100 of 250.
                        int total = output.getInt("total", 0);
                        int pos = output.getInt("position", 0);

                        if (progressDialog != null)
                            progressDialog.setProgress(total, pos);
                    } else if (command == 2) {
                        // Same progress handling as backup, with an extra log line of the two
                        // values.
                        int total = output.getInt("total", 0);
                        int pos = output.getInt("position", 0);

                        MLog.d(LOG_TAG, "=restore= total=" + total + ", pos=" + pos);

                        if (progressDialog != null)
                            progressDialog.setProgress(total, pos);
                    }

                    break;
            }
        }
    }
    // endregion

    // region # Backup
    public void run_backup(OnBackupRestoreCallback callback) {
        // start receiver
        startReceiver(callback);

        // start progress
        progressDialog = ProgressDialogFragment.newInstance(mActivity.getString(R.string.label_backup_restore));
        progressDialog.setMessage(mActivity.getString(R.string.backup_progress));
        // Cancel stops the service, removes the dialog, reports onCancel and unregisters; no
        // image-service restart here, because a backup never stops it.
        progressDialog.setOnCancelListener(new ProgressDialogFragment.OnCancelListener() {
            @Override
            public void onCancel() {
                mActivity.stopService(new Intent(mActivity, BackupRestoreService.class));
                progressDialog.dismiss();
                progressDialog = null;
                callback.onCancel();
                stopReceiver();
            }

            @Override
            public void onClose() {
                // onClose does not unregister, because on the finish path the receiver has already
                // unregistered itself.
                MLog.d(LOG_TAG, "finished");
                progressDialog.dismiss();
                progressDialog = null;
                callback.onFinished();
            }
        });
        // The dialog starts at 0 of the local coin count, so it shows a total before the first
        // progress broadcast arrives.
        Coin.CoinIterator it = Coin.getIterator(mActivity.getDB());
        progressDialog.setProgress(it.count(), 0);
        progressDialog.show(mActivity.getSupportFragmentManager(), "progress_backup");

        // start task
        Bundle input = new Bundle();
        // The receiver reads this command back from the service's output bundle to choose backup
        // or restore handling.
        input.putInt("command", 1);
        mActivity.startService(new Intent(UILApplication.getContext(), BackupRestoreService.class).setAction("ru.pribeto.catalog.task.update").putExtra("input", input));
    }
    // endregion

    // region # Restore
    public void run_restore(OnBackupRestoreCallback callback) {
        // start receiver
        startReceiver(callback);

        MLog.d(LOG_TAG, "run_restore");
        // start progress
        progressDialog = ProgressDialogFragment.newInstance(mActivity.getString(R.string.label_backup_restore));
        progressDialog.setMessage(mActivity.getString(R.string.restore_progress));
        progressDialog.setOnCancelListener(new ProgressDialogFragment.OnCancelListener() {
            @Override
            public void onCancel() {
                mActivity.stopService(new Intent(mActivity, BackupRestoreService.class));
                progressDialog.dismiss();
                progressDialog = null;
                callback.onCancel();
                // Unlike backup cancel, restore cancel may restart an image service that
                // run_restore stopped.
                restartImageService();
                stopReceiver();
            }

            @Override
            public void onClose() {
                MLog.d(LOG_TAG, "finished");
                progressDialog.dismiss();
                progressDialog = null;
                callback.onFinished();
            }
        });
        // The restore total is unknown until the first progress broadcast, so the dialog starts at
        // 0 of 0.
        progressDialog.setProgress(0, 0);
        progressDialog.show(mActivity.getSupportFragmentManager(), "progress_restore");

        // ImageService is stopped before the restore starts. The finish, error or cancel handler
        // starts it again.
        if (ImageService.checkServiceIsRunning()) {
            MLog.d(LOG_TAG, "stop ImageService");
            // The flag is set only if the service was running, so cancel or error does not start
            // an image service that was not running.
            mImageServiceStopped = true;
            mActivity.stopService(new Intent(mActivity, ImageService.class));
        }

        // start task
        Bundle input = new Bundle();
        // Command 2 makes the receiver take the restore branches for progress and finish.
        input.putInt("command", 2);
        mActivity.startService(new Intent(UILApplication.getContext(), BackupRestoreService.class).setAction("ru.pribeto.catalog.task.update").putExtra("input", input));
    }
    // endregion

    // region # Restore with check

    public void run_restore_with_check(OnBackupRestoreCallback callback) {
        // Cases are checked in order: no phone status, empty server backup, empty local data, then
        // the edited flag and stored backup id. For example, with "is_edited" false, stored id 0
        // and server backup id 42, a restore starts without asking.
        MLog.d(LOG_TAG, "// ==== run_restore_with_check ====");

        // если нет статуса телефона то ничего не восстанавливаем
        if (mActivity.ServerPhoneStatus == null) {
            // Returns without calling any callback method.
            MLog.d(LOG_TAG, "// ServerPhoneStatus == null. return");
            return;
        }

        // получаем данные с текущей БД
        Backup_stat myStat = Coin.getStat(mActivity.getDB());

        // если на сервере нет бэкапа, то восстанавливать нечего
        if (mActivity.ServerPhoneStatus.backupIsEmpty()) {
            MLog.d(LOG_TAG, "// на сервере нет бэкапа. нечего восстанавливать");
            callback.onFinished();
            MLog.d(LOG_TAG, "// ==== stop_restore_with_check ====");
            return;
        }

        // если у меня нет данных
        if (myStat.isEmpty()) {
            MLog.d(LOG_TAG, "// у меня нет данных. запускаем восстановление");
            run_restore(callback);
            MLog.d(LOG_TAG, "// ==== stop_restore_with_check ====");
            return;
        }

        // 0 is read when no backup or restore has stored an id yet.
        long restored_backup_id = PrefUtils.getLong("restored.backup_id", 0L);
        if (!PrefUtils.getBoolean("is_edited", false) && restored_backup_id == mActivity.ServerPhoneStatus.backup.id) {
            MLog.d(LOG_TAG, "// у меня нет изменений и мои данные из того же бэкапа. нечего восстанавливать");
            callback.onFinished();
            MLog.d(LOG_TAG, "// ==== stop_restore_with_check ====");
            return;
        } else if (!PrefUtils.getBoolean("is_edited", false) && restored_backup_id != mActivity.ServerPhoneStatus.backup.id) {
            MLog.d(LOG_TAG, "// у меня нет изменений и мои данные из другого бэекапа. запускаем восстановление");
            run_restore(callback);
            MLog.d(LOG_TAG, "// ==== stop_restore_with_check ====");
            return;
        } else {
            // есть изменения, нужно спросить. если ok то запускаем восстановление, иначе ничего не делаем
            MLog.d(LOG_TAG, "// у меня есть изменения. запрашиваем восстановление");
            // The dialog cannot be dismissed by back or outside touch, so the user must choose:
            // Yes runs the restore, No reports onCancel.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AppTheme_Dialog_NoActionBar);
            TableDiffBackup tbl = new TableDiffBackup(mActivity);
            tbl.setMessageTop(mActivity.getString(R.string.restore_diff_message));
            // The table sets local statistics beside the statistics of the server backup.
            tbl.buildTable(myStat, mActivity.ServerPhoneStatus.backup.stat);
            tbl.setMessageBottom(mActivity.getString(R.string.restore_diff_question));
            builder.setView(tbl);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    run_restore(callback);
                }
            });
            builder.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    callback.onCancel();
                }
            });
            builder.create().show();
        }
    }

    // endregion

    // region # Backup with check
    public void run_backup_with_check(OnBackupRestoreCallback callback) {
        // Empty local data with no changes on either side finishes at once; a missing server
        // backup always starts a backup; changes with the server holding the backup last stored as
        // ours back up directly; a different backup asks first. For example, "is_edited" true,
        // stored id 42 and server id 42 start a backup without asking.
        MLog.d(LOG_TAG, "// ==== check_and_run_backup ====");

        // если нет статуса телефона то ничего не бэкапим
        if (mActivity.ServerPhoneStatus == null) {
            MLog.d(LOG_TAG, "// ServerPhoneStatus == null. return");
            // Unlike the restore check, a missing phone status still reports onFinished.
            callback.onFinished();
            return;
        }

        // получаем данные с текущей БД
        Backup_stat myStat = Coin.getStat(mActivity.getDB());

        // есть ли изменения на аукционе или на устройстве
        boolean exist_changes = mActivity.ServerPhoneStatus.exist_changes || PrefUtils.getBoolean("is_edited", false);

        // если данных нет и изменений ни на аукционе ни на устройстве
        if (myStat.isEmpty() && !exist_changes) {
            MLog.d(LOG_TAG, "// у меня нет данных. нечего бэкапить");
            callback.onFinished();
        } else {
            if (mActivity.ServerPhoneStatus.backupIsEmpty()) {
                MLog.d(LOG_TAG, "// на сервере нет бэкапа. зпускаем бэкап");
                run_backup(callback);
            } else {
                // на сервере есть бэкап
                // есть изменения на данных на аукционе или в телефоне ???
                if (!exist_changes) {
                    MLog.d(LOG_TAG, "// на устройстве или на аукционе небыло изменений. нечего бэкапить");
                    callback.onFinished();
                } else {
                    if (PrefUtils.getLong("restored.backup_id", 0L) == mActivity.ServerPhoneStatus.backup.id) {
                        MLog.d(LOG_TAG, "// на устройстве были изменения, и на сервере мой бэкап. запускаем бэкап");
                        run_backup(callback);
                    } else {
                        MLog.d(LOG_TAG, "// на устройстве были изменения, и на сервере не мой бэкап. запрашиваем бэкап");
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AppTheme_Dialog_NoActionBar);
                        TableDiffBackup tbl = new TableDiffBackup(mActivity);
                        tbl.setMessageTop(mActivity.getString(R.string.backup_diff_message));
                        tbl.buildTable(myStat, mActivity.ServerPhoneStatus.backup.stat);
                        tbl.setMessageBottom(mActivity.getString(R.string.backup_diff_question));
                        builder.setView(tbl);
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.button_yes, (dialog, which) -> {
                            dialog.dismiss();

                            run_backup(callback);
                        });
                        // No only closes the dialog and calls no callback method.
                        builder.setNegativeButton(R.string.button_no, (dialog, which) -> dialog.dismiss());
                        builder.create().show();
                    }
                }
            }
        }
    }
    // endregion

    public interface OnBackupRestoreCallback {
        /**
         * Called after the progress dialog is closed, or directly when a check finds nothing to
         * do.
         */
        void onFinished();

        /**
         * Called when the user cancels the progress dialog or declines the restore question.
         */
        void onCancel();

        /**
         * Receives the "message" extra of an error broadcast, which may be null.
         */
        void onError(String message);
    }
}
