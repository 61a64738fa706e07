/*
 * Backs up the local coin catalog to a server and restores it from there, running one command per
 * intent on the worker thread. A backup first pulls the server change log into the local database
 * through load_changes. It then uploads every coin in batches, re-sends coins whose images the
 * server lacks, and closes with a finish request. A restore pages all coins down from the server
 * and replaces the local tables in one transaction, reusing image files that are unchanged.
 * Progress and the result reach the app as broadcasts of one reused Intent, and the static flags
 * let the loops stop when the service is destroyed.
 */
package ru.pribeto.catalog.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.collection.LongSparseArray;

import com.yandex.metrica.YandexMetrica;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import ru.pribeto.catalog.DB;
import ru.pribeto.catalog.R;
import ru.pribeto.catalog.models.ChangeLog;
import ru.pribeto.catalog.models.Coin;
import ru.pribeto.catalog.models.Cointype;
import ru.pribeto.catalog.models.Collection;
import ru.pribeto.catalog.models.Flag;
import ru.pribeto.catalog.models.Unrecognized;
import ru.pribeto.catalog.models.UserRating;
import ru.pribeto.catalog.parsers.BackupRestoreParser;
import ru.pribeto.catalog.utils.FileUtils;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.NetworkUtils;
import ru.pribeto.catalog.utils.PrefUtils;

/**
 * An {@link IntentService} subclass that backs up the coin collection to the server and restores it
 * from the server on a separate handler thread.
 * <p/>
 */
public class BackupRestoreService extends IntentService {
    /**
     * Name handed to IntentService for its worker thread.
     */
    private static final String SERVICENAME = "BackupRestoreService";
    public static final String LOG_TAG = "Catalog:BackupRestoreService:";
    public static final String ACTION_UPDATE = "ru.pribeto.catalog.task.update";
    /**
     * Action of every broadcast sent here; the package is set on the Intent, so only this app
     * receives them.
     */
    public static final String ACTION_BROADCAST_UPDATED = "ru.pribeto.catalog.task.updated";
    /**
     * Broadcast status codes: START is sent once at the beginning, PROGRESS after each batch or
     * page, and one of OK, ERROR or IGNORE closes every run. IGNORE is the closing status when no
     * command ran or the service was stopped.
     */
    public static final int BROADCAST_STATUS_IGNORE = 0;
    public static final int BROADCAST_STATUS_OK = 1;
    public static final int BROADCAST_STATUS_ERROR = 2;
    public static final int BROADCAST_STATUS_START = 3;
    public static final int BROADCAST_STATUS_PROGRESS = 4;
    /**
     * Appended to every endpoint path; the server answers a mismatch with the error text
     * "backup_version_wrong", which becomes WrongBackupVersionException.
     */
    public static final int BACKUP_VERSION = 5;
    /**
     * Used both as the number of coins per backup request and as limit_count per restore page.
     */
    public static final int BATCH_SIZE = 50;

    /**
     * Values of the "command" key in the input bundle; COMMAND_ERROR is also the default when the
     * key is missing.
     */
    public static final int COMMAND_ERROR = 0;
    public static final int COMMAND_BACKUP = 1;
    public static final int COMMAND_RESTORE = 2;

    /**
     * Process-wide flags that other components can read. isRunning is set in onStartCommand and
     * cleared in onDestroy; both loops poll it to stop early.
     */
    public static boolean isRunning = false;
    public static boolean isBackup = false;
    public static boolean isRestore = false;

    /**
     * Key of the Bundle that a caller must put in the starting Intent, carrying an int "command".
     */
    public static final String EXTRA_INPUT = "input";
    public static final String EXTRA_BROADCAST_MESSAGE = "message";
    public static final String EXTRA_BROADCAST_STATUS = "status";
    /**
     * Key of the output Bundle, which carries command, total, position and, after a backup,
     * phone_status.
     */
    public static final String EXTRA_BROADCAST_OUTPUT = "output";

    /**
     * Sent as the authorization value with every api_request_pool call.
     */
    private static final String API_AUTHORIZATION = "Basic <API_CREDENTIALS>";

    public BackupRestoreService() {
        super(SERVICENAME);
        // setFollowRedirects is static, so it affects every HttpURLConnection in the process, not
        // only this service's.
        HttpURLConnection.setFollowRedirects(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set before super queues the intent, so the loops in onHandleIntent see true unless
        // onDestroy has run since.
        isRunning = true;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        MLog.d(LOG_TAG, "onDestroy");
        // Clearing isRunning here makes any loop still running return at its next check.
        isRunning = false;
        isBackup = false;
        isRestore = false;
        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time. The finally block always
     * sends a closing broadcast, even after an early return.
     */
    @Override
    public void onHandleIntent(Intent intent) {
        MLog.d(LOG_TAG, "onHandleIntent start");
        // One Intent is reused for the start, progress and closing broadcasts; each send
        // overwrites the same extras.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setPackage(getPackageName());
        broadcastIntent.setAction(ACTION_BROADCAST_UPDATED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra(EXTRA_BROADCAST_STATUS, BROADCAST_STATUS_START);
        broadcastIntent.putExtra(EXTRA_BROADCAST_MESSAGE, getString(R.string.wait_for_task));
        sendBroadcast(broadcastIntent);

        // Defaults used when no branch changes them: a COMMAND_ERROR input ends with IGNORE and
        // the empty-message string.
        int broadcastStatus = BROADCAST_STATUS_IGNORE;
        String broadcastMessage = getString(R.string.fs_message_empty);
        Bundle output = new Bundle();

        // Created here so that finally can close it; it is opened only once a network connection
        // is confirmed.
        DB db = new DB();

        try {
            // If the extra is missing, inputBundle is null and the next line throws. The generic
            // catch turns that into ERROR with the connection message.
            Bundle inputBundle = intent.getBundleExtra(EXTRA_INPUT);
            int command = inputBundle.getInt("command", COMMAND_ERROR);
            // Echoes the command so receivers can tell which operation the progress and result
            // belong to.
            output.putInt("command", command);

            if (command != COMMAND_ERROR) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                // Only a network in CONNECTED state proceeds; otherwise the run ends with ERROR
                // and the connection-error message.
                if (activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
                    db.open();
                    BackupRestoreParser backupRestoreParser = new BackupRestoreParser();

                    if (command == COMMAND_BACKUP) {
                        // Сообщаем о начале синхронизации
                        isBackup = true;

                        // Фиксируем изменения в локальной базе
                        Bundle formLoadChangesBundle = load_changes(db, backupRestoreParser);
                        // load_changes runs before any upload, so server-side changes are merged
                        // locally first. The change-log ids it returns are passed on to the finish
                        // request.
                        long first_change_log_id = formLoadChangesBundle.getLong("first_change_log_id", 0L);
                        long last_change_log_id = formLoadChangesBundle.getLong("last_change_log_id", 0L);

                        // Iterates over all local coins; count() gives the total reported in
                        // progress broadcasts.
                        Coin.CoinIterator coin_iterator = Coin.getIterator(db);
                        int total = coin_iterator.count();
                        output.putInt("total", total);
                        output.putInt("position", 0);
                        // First progress broadcast, reporting position 0 of total before any batch
                        // is sent.
                        broadcastIntent.putExtra(EXTRA_BROADCAST_STATUS, BROADCAST_STATUS_PROGRESS);
                        broadcastIntent.putExtra(EXTRA_BROADCAST_OUTPUT, output);
                        sendBroadcast(broadcastIntent);
                        // Loaded once and passed with every batch request instead of being re-read
                        // per batch.
                        ArrayList<Flag> flags = Flag.getFlags(db);
                        ArrayList<UserRating> ratings = UserRating.getRatings(db);
                        ArrayList<Collection> collections = Collection.getAllCollections(db);

                        Coin coin;
                        ArrayList<Coin> batch;
                        ArrayList<Coin> batch2;
                        int n, position = 0;
                        String response;
                        while (true) {
                            // Checked before each batch. Returning here still runs finally, so
                            // receivers get IGNORE with the message "Service stopped outside.".
                            if (!BackupRestoreService.isRunning) {
                                // Отслеживаем внеэкономную остановку сервиса. В этом случае завершаем синхронизацию
                                broadcastStatus = BROADCAST_STATUS_IGNORE;
                                broadcastMessage = "Service stopped outside.";
                                return;
                            }

                            { // Делим весь каталог на части по BATCH_SIZE штук и пакетно передаем на сервер
                                // Example: 120 coins give batches of 50, 50 and 20, then an empty
                                // batch that breaks the loop. Position is reported as 50, 100 and
                                // 120.
                                batch = new ArrayList<>();
                                batch2 = new ArrayList<>();
                                n = 0;
                                while (coin_iterator.hasNext() && n < BATCH_SIZE) {
                                    coin = coin_iterator.next();
                                    // Loads each coin's collection membership, so the batch
                                    // request can carry it.
                                    coin.loadCollectionIds(db);
                                    batch.add(coin);
                                    n++;
                                }
                            }
                            if (batch.isEmpty()) {
                                break;
                            }
                            MLog.d(LOG_TAG, "pos=" + position + ", n=" + n);
                            // The last argument is true only for the first batch, when position is
                            // still 0.
                            String request = backupRestoreParser.request_backup_batch(batch,
                                    flags, ratings, collections, position == 0);
                            response = NetworkUtils.api_request_pool(
                                    "/api/mobile_coins_backup_batch/" + BACKUP_VERSION + "/",
                                    request,
                                    API_AUTHORIZATION);
                            Bundle bundle_form_backup_batch = backupRestoreParser.parse_backup_batch(response);
                            // Any unsuccessful batch is reported and thrown as IOException. The
                            // rest of the batches and the finish request are skipped, and the run
                            // ends with the connection-error message.
                            if (!bundle_form_backup_batch.getBoolean("success", false)) {
                                String error = bundle_form_backup_batch.getString("error", "error in coins_backup_batch");
                                YandexMetrica.reportError("Error on server (coins backup batch)", new Throwable(error));
                                throw new IOException("Server error");
                            }
                            // The errors list is read as parallel to batch: errors[i] is matched
                            // with batch[i] in the loop below.
                            ArrayList<String> errors = bundle_form_backup_batch.getStringArrayList("errors");
                            MLog.d(LOG_TAG, "batch.size=" + batch.size());
                            MLog.d(LOG_TAG, "errors.size=" + errors.size());

                            // Монеты, для которых сервер не нашел изображения, отправляем с картинками отдельно
                            for (int i = 0; i < errors.size(); ++i) {
                                // Only this exact text, ignoring case, puts a coin into the image
                                // re-send list; other per-coin errors are only logged by their
                                // count.
                                if (errors.get(i).equalsIgnoreCase("image file not found.")) {
                                    MLog.d(LOG_TAG, "errors=" + errors.size());
                                    batch2.add(batch.get(i));
                                }
                            }

                            // Each coin with a missing image is sent alone, marked temporary, to
                            // the save-images endpoint.
                            if (batch2.size() > 0) {
                                MLog.d(LOG_TAG, "batch2.size=" + batch2.size());
                                for (Coin coin2 : batch2) {
                                    Bundle bundle_save_images = new Bundle();
                                    bundle_save_images.putParcelable("coin", coin2);
                                    bundle_save_images.putBoolean("temporary", true);
                                    String request_save_images = backupRestoreParser.request_save_images(bundle_save_images);
                                    response = NetworkUtils.api_request_pool(
                                            "/api/mobile_coin_save_images/" + BACKUP_VERSION + "/",
                                            request_save_images,
                                            API_AUTHORIZATION);
                                    Bundle bundle_form_save_images = backupRestoreParser.parse_save_images(response);
                                    if (bundle_form_save_images.getBoolean("success", false)) {
                                        // When the server returns new_urls, element 0 becomes
                                        // side1_src and element 1 becomes side2_src, and the coin
                                        // is saved locally. A NullPointerException here, such as
                                        // from a null list, is reported and the batch goes on.
                                        if (bundle_form_save_images.containsKey("new_urls")) {
                                            try {
                                                ArrayList<String> new_urls = bundle_form_save_images.getStringArrayList("new_urls");
                                                coin2.side1_src = new_urls.get(0);
                                                coin2.side2_src = new_urls.get(1);
                                                coin2.save(db, false);
                                                MLog.d(LOG_TAG, "new_urls coin saved.");
                                            } catch (NullPointerException e) {
                                                e.printStackTrace();
                                                YandexMetrica.reportError("Error ", e);
                                            }
                                        }
                                    } else {
                                        // A failed image upload aborts the whole backup in the
                                        // same way as a failed batch.
                                        String error = bundle_form_save_images.getString("error", "error in coin_save_images");
                                        YandexMetrica.reportError("Error on server (coin save images)", new Throwable(error));
                                        throw new IOException("Server error");
                                    }
                                }
                            }

                            // Advanced by n, the number of coins actually read, so the last short
                            // batch adds only what remained.
                            position += n;
                            output.putInt("total", total);
                            output.putInt("position", position);
                            broadcastIntent.putExtra(EXTRA_BROADCAST_STATUS, BROADCAST_STATUS_PROGRESS);
                            broadcastIntent.putExtra(EXTRA_BROADCAST_OUTPUT, output);
                            sendBroadcast(broadcastIntent);
                        }

                        // Завершаем бэкап на сервере
                        String backup_folder = PrefUtils.getString("google_drive.backup_folder", "");
                        // Carries the change-log id range from load_changes. The Google Drive
                        // folder preference is added only when it is not empty.
                        Bundle bundle_backup_finish = new Bundle();
                        bundle_backup_finish.putLong("first_change_log_id", first_change_log_id);
                        bundle_backup_finish.putLong("last_change_log_id", last_change_log_id);
                        if (!backup_folder.isEmpty()) {
                            bundle_backup_finish.putString("folder_google_drive", backup_folder);
                        }
                        String request_backup_finish = backupRestoreParser.request_backup_finish(bundle_backup_finish);
                        response = NetworkUtils.api_request_pool(
                                "/api/mobile_coins_backup_finish/" + BACKUP_VERSION + "/",
                                request_backup_finish,
                                API_AUTHORIZATION);
                        Bundle bundle_form_backup_finish = backupRestoreParser.parse_backup_finish(response);
                        if (!bundle_form_backup_finish.getBoolean("success", false)) {
                            String error = bundle_form_backup_finish.getString("error", "error in coins_backup_finish");
                            YandexMetrica.reportError("Error on server (coins backup finish)", new Throwable(error));
                            throw new IOException("Server error");
                        }
                        // The phone_status value from the finish response is forwarded to
                        // receivers in the closing broadcast.
                        output.putParcelable("phone_status", bundle_form_backup_finish.getParcelable("phone_status"));
                        broadcastStatus = BROADCAST_STATUS_OK;
                        // Set only after the finish request succeeded; any earlier failure leaves
                        // this preference untouched.
                        PrefUtils.putBoolean("forced_backup_complete", true);
                    } else if (command == COMMAND_RESTORE) {
                        // Сообщаем о начале синхронизации
                        isRestore = true;

                        // Accumulators for the whole restore. cointypes and coins are appended
                        // chunk by chunk in the same order, so cointypes[i] belongs to coins[i]
                        // when saving.
                        ArrayList<Cointype> cointypes = new ArrayList<>();
                        ArrayList<Coin> coins = new ArrayList<>();
                        ArrayList<Flag> flags = new ArrayList<>();
                        ArrayList<Collection> collections = new ArrayList<>();

                        // Запоминаем локальные монеты, чтобы не скачивать заново уже имеющиеся изображения
                        MLog.d(LOG_TAG, "=restore= old_coins start");
                        // Snapshot of the local coins keyed by id, taken before anything is
                        // deleted; it is used only to decide which image files can be reused.
                        LongSparseArray<Coin> oldCoins = new LongSparseArray<>();
                        Coin.CoinIterator coin_iterator = Coin.getIterator(db);
                        while (coin_iterator.hasNext()) {
                            Coin coin = coin_iterator.next();
                            oldCoins.put(coin.id, coin);
                        }
                        MLog.d(LOG_TAG, "=restore= old_coins stop");

                        // Collects the image uris kept from the snapshot; they are passed to
                        // FileUtils.clearDBImages after the new data is written.
                        HashMap<String, Boolean> usedImages = new HashMap<>();
                        // Paging cursor: the first request starts at 0, and each later one starts
                        // from the last coin id received.
                        long coin_id_start = 0L;
                        while (true) {
                            // Same early stop as in the backup loop; no local data has been
                            // deleted at this point.
                            if (!BackupRestoreService.isRunning) {
                                // Отслеживаем внеэкономную остановку сервиса. В этом случае завершаем синхронизацию
                                broadcastStatus = BROADCAST_STATUS_IGNORE;
                                broadcastMessage = "Service stopped outside.";
                                return;
                            }
                            MLog.d(LOG_TAG, "=restore= coin_id_start=" + coin_id_start);
                            Bundle bundle_coins_restore = new Bundle();
                            bundle_coins_restore.putLong("coin_id_start", coin_id_start);
                            bundle_coins_restore.putInt("limit_count", BATCH_SIZE);
                            String request_coins_restore = backupRestoreParser.request_coins_restore(bundle_coins_restore);
                            String response = NetworkUtils.api_request_pool(
                                    "/api/mobile_coins_restore_new/" + BACKUP_VERSION + "/",
                                    request_coins_restore,
                                    API_AUTHORIZATION);
                            // backup_version_wrong is thrown as WrongBackupVersionException, so
                            // the closing message is that literal key. Other errors are reported
                            // and become IOException.
                            Bundle bundle_form_coins_restore = backupRestoreParser.parse_coins_restore(response);
                            if (!bundle_form_coins_restore.getBoolean("success", false)) {
                                String error = bundle_form_coins_restore.getString("error", "error in coins_restore");
                                MLog.d(LOG_TAG, "error=" + error);
                                if (error.compareToIgnoreCase("backup_version_wrong") == 0) {
                                    throw new WrongBackupVersionException(error);
                                }
                                YandexMetrica.reportError("Error on server (restore personal)", new Throwable(error));
                                throw new IOException("Server error");
                            }
                            ArrayList<Cointype> cointypes_chunk = bundle_form_coins_restore.getParcelableArrayList("cointypes");
                            ArrayList<Coin> coins_chunk = bundle_form_coins_restore.getParcelableArrayList("coins");
                            // Flags and collections are replaced only when a page contains them,
                            // so the last page that carries a key wins; if none does, they stay
                            // empty.
                            if (bundle_form_coins_restore.containsKey("flags")) {
                                flags = bundle_form_coins_restore.getParcelableArrayList("flags");
                            }
                            if (bundle_form_coins_restore.containsKey("collections")) {
                                collections = bundle_form_coins_restore.getParcelableArrayList("collections");
                            }

                            // Оставляем локальные изображения, если они не изменились и файл на месте
                            for (Coin coin : coins_chunk) {
                                Coin oldCoin = oldCoins.get(coin.id);
                                if (oldCoin != null) {
                                    if (coin.side1_src.equals(oldCoin.side1_src)
                                            && !oldCoin.side1_uri.isEmpty()
                                            && new File(oldCoin.side1_path()).exists()) {
                                        coin.side1_uri = oldCoin.side1_uri;
                                        usedImages.put(coin.side1_uri, true);
                                    }
                                    if (coin.side2_src.equals(oldCoin.side2_src)
                                            && !oldCoin.side2_uri.isEmpty()
                                            && new File(oldCoin.side2_path()).exists()) {
                                        coin.side2_uri = oldCoin.side2_uri;
                                        usedImages.put(coin.side2_uri, true);
                                    }
                                }
                            }

                            // An empty page ends paging; the image-reuse loop above has already
                            // run on it with nothing to do.
                            int n = coins_chunk.size();
                            if (n == 0) {
                                break;
                            }
                            MLog.d(LOG_TAG, "=restore= cnt_types=" + n);
                            cointypes.addAll(cointypes_chunk);
                            coins.addAll(coins_chunk);
                            // The last coin id of this page becomes the next coin_id_start; for a
                            // page with ids 10 through 59, the next request sends 59.
                            coin_id_start = coins_chunk.get(coins_chunk.size() - 1).id;
                            // total comes from the server on each page, while position is the
                            // number of coins collected so far.
                            int total = bundle_form_coins_restore.getInt("total", 0);
                            int position = coins.size();
                            output.putInt("total", total);
                            output.putInt("position", position);
                            MLog.d(LOG_TAG, "=restore= total=" + total + ", pos=" + position);
                            broadcastIntent.putExtra(EXTRA_BROADCAST_STATUS, BROADCAST_STATUS_PROGRESS);
                            broadcastIntent.putExtra(EXTRA_BROADCAST_OUTPUT, output);
                            sendBroadcast(broadcastIntent);
                        }

                        // Заменяем локальную базу восстановленными данными
                        db.getWritableDatabase().beginTransaction();
                        // All deletes and inserts share one transaction. If any save throws,
                        // endTransaction runs without success, the deletes roll back and the
                        // exception reaches the outer catch.
                        try {
                            // Eight tables are cleared, country and currency among them; those two
                            // are written back only through cointype.save below.
                            db.getWritableDatabase().delete("flag", null, null);
                            db.getWritableDatabase().delete("collection", null, null);
                            db.getWritableDatabase().delete("coin", null, null);
                            db.getWritableDatabase().delete("coin_collection", null, null);
                            db.getWritableDatabase().delete("cointype", null, null);
                            db.getWritableDatabase().delete("unrecognized", null, null);
                            db.getWritableDatabase().delete("country", null, null);
                            db.getWritableDatabase().delete("currency", null, null);
                            for (Flag flag : flags) {
                                flag.save(db);
                            }
                            for (Collection collection : collections) {
                                collection.save(db, false);
                            }
                            Coin.resetImagesCounter();
                            for (int i = 0; i < coins.size(); i++) {
                                Coin coin = coins.get(i);
                                // Relies on the parallel order of the two lists built while
                                // paging.
                                Cointype cointype = cointypes.get(i);
                                coin.save(db, false);
                                coin.saveCollections(db);
                                // A typed coin saves its cointype with subject_id copied onto it
                                // and its country and currency. An unrecognized coin saves an
                                // Unrecognized row, and a coin with neither id is only logged.
                                if (coin.cointype_id > 0L) {
                                    if (cointype != null) {
                                        cointype.subject_id = coin.subject_id;
                                        if (cointype.country != null) {
                                            cointype.country.subject_id = coin.subject_id;
                                        }
                                        if (cointype.currency != null) {
                                            cointype.currency.subject_id = coin.subject_id;
                                        }
                                        cointype.save(db);
                                    } else {
                                        MLog.d(LOG_TAG, "  error: cointype=null");
                                    }
                                } else if (coin.unrecognized_id > 0L) {
                                    new Unrecognized(coin.unrecognized_id, coin.subject_id).save(db);
                                } else {
                                    MLog.d(LOG_TAG, "  error: cointype_id=0 AND unrecognized_id=0");
                                }
                            }
                            // Marked successful before the image cleanup, so endTransaction
                            // commits even if clearDBImages throws. That exception would still
                            // reach the outer catch and end the run as ERROR.
                            db.getWritableDatabase().setTransactionSuccessful();
                            FileUtils.clearDBImages(usedImages);
                        } finally {
                            db.getWritableDatabase().endTransaction();
                        }
                        broadcastStatus = BROADCAST_STATUS_OK;
                    }
                } else {
                    // No active connected network: the run ends with ERROR after a 500 ms pause,
                    // and no database is opened.
                    MLog.d(LOG_TAG, "There is no network connection.");
                    broadcastStatus = BROADCAST_STATUS_ERROR;
                    broadcastMessage = getString(R.string.connection_error);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                MLog.d(LOG_TAG, "Command is wrong.");
            }
        } catch (WrongBackupVersionException e1) {
            e1.printStackTrace();
            MLog.d(LOG_TAG, "WrongBackupVersion: " + e1.getMessage());
            broadcastStatus = BROADCAST_STATUS_ERROR;
            broadcastMessage = "backup_version_wrong";
            YandexMetrica.reportError("Error", e1);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } catch (IOException e2) {
            e2.printStackTrace();
            MLog.d(LOG_TAG, "IOException: " + e2.getMessage());
            broadcastStatus = BROADCAST_STATUS_ERROR;
            broadcastMessage = getString(R.string.connection_error);
            YandexMetrica.reportError("Error ", e2);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } catch (Exception e4) {
            e4.printStackTrace();
            MLog.d(LOG_TAG, "Exception: " + e4.getMessage());
            broadcastStatus = BROADCAST_STATUS_ERROR;
            broadcastMessage = getString(R.string.connection_error);
            YandexMetrica.reportError("Error ", e4);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } finally {
            // Runs on every path, early returns included: closes the database and sends the
            // closing broadcast with the final status, message and output.
            db.close();
            broadcastIntent.putExtra(EXTRA_BROADCAST_STATUS, broadcastStatus);
            broadcastIntent.putExtra(EXTRA_BROADCAST_MESSAGE, broadcastMessage);
            broadcastIntent.putExtra(EXTRA_BROADCAST_OUTPUT, output);
            sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Fetches the server change log for the backup id saved by a previous restore and applies each
     * new entry inside one transaction. It returns the first and last change-log ids, which are
     * also stored in preferences.
     */
    private Bundle load_changes(DB db, BackupRestoreParser backupRestoreParser) throws IOException, WrongBackupVersionException {
        MLog.d(LOG_TAG, "=load_changes=");
        // Ids stored by the previous run. If the server returns no changes, these same values are
        // returned and stored again.
        long first_change_log_id = PrefUtils.getLong("first.change_log.id", 0L);
        long last_change_log_id = PrefUtils.getLong("last.change_log.id", 0L);
        Bundle backup_info_bundle = new Bundle();
        // Identifies the restored backup to the server; 0 when nothing has been restored yet.
        long backup_id = PrefUtils.getLong("restored.backup_id", 0L);
        backup_info_bundle.putLong("backup_id", backup_id);

        String get_changes_request = backupRestoreParser.request_get_changes(backup_info_bundle);
        String get_changes_response = NetworkUtils.api_request_pool(
                "/api/mobile_get_changes/" + BACKUP_VERSION + "/",
                get_changes_request,
                API_AUTHORIZATION);
        BackupRestoreParser.ChangesLogHolder changes_holder = backupRestoreParser.parse_get_changes(get_changes_response);
        if (changes_holder.success) {
            ArrayList<Cointype> cointypes = changes_holder.cointypes;
            ArrayList<ChangeLog> changes = changes_holder.changes;
            long srv_coin_id, db_coin_id;
            // Captured before the loop, because last_change_log_id is overwritten inside it and
            // cannot serve as the skip threshold.
            long loaded_last_change_log_id = last_change_log_id;
            db.getWritableDatabase().beginTransaction();
            try {
                Coin coin, coin2;
                ChangeLog changeLog;
                Cointype cointype;
                // Filled by "add" entries, so later edit or delete entries for the same server id
                // in this response reach the new local row. Other ids are used as local ids
                // directly.
                LongSparseArray<Long> newCoinIds = new LongSparseArray<>(); // Mapping: srv_coin_id -> db_coin_id
                int n = changes.size();
                for (int c = 0; c < n; ++c) {
                    changeLog = changes.get(c);
                    coin = changeLog.coin;
                    // cointypes is read as parallel to changes: entry c pairs with cointypes[c].
                    cointype = cointypes.get(c);
                    // first and last come from the whole list, skipped entries included. Example:
                    // stored last id 7 and ids 5 to 9 give first 5 and last 9; entries 5 to 7 are
                    // skipped, 8 and 9 applied.
                    if (c == 0) {
                        first_change_log_id = changeLog.id;
                    }
                    if (c == n - 1) {
                        last_change_log_id = changeLog.id;
                    }
                    MLog.d(LOG_TAG, "=load_changes= first_change_log_id=" + first_change_log_id + ", last_change_log_id=" + last_change_log_id);

                    // Пропускаем те записи, которые уже загрузили
                    if (changeLog.id <= loaded_last_change_log_id) {
                        continue;
                    }

                    // id is zeroed before save, and coin.id after save is taken as the local row
                    // id for the mapping.
                    if (changeLog.operation.equalsIgnoreCase("add")) {
                        srv_coin_id = coin.id;
                        coin.id = 0L;
                        coin.save(db, false);
                        db_coin_id = coin.id;
                        MLog.d(LOG_TAG, "=load_changes= add coin server_coin_id=" + srv_coin_id + ", db_coin_id=" + db_coin_id);
                        // Заполняем массив, чтобы динамически искать db_coin_id по srv_coin_id в следующих записях
                        newCoinIds.put(srv_coin_id, db_coin_id);
                        // Теперь тип сохраняем
                        if (coin.cointype_id > 0L) {
                            if (cointype != null) {
                                cointype.save(db);
                            } else {
                                MLog.d(LOG_TAG, "  error: cointype=null");
                            }
                        } else if (coin.unrecognized_id > 0L) {
                            Unrecognized unrecognized = new Unrecognized(coin.unrecognized_id, coin.subject_id);
                            unrecognized.save(db);
                        } else {
                            MLog.d(LOG_TAG, "  error: cointype_id=0 AND unrecognized_id=0");
                        }
                    } else if (changeLog.operation.equalsIgnoreCase("edit")) {
                        srv_coin_id = coin.id;
                        // The second argument is the fallback, so an id not added in this response
                        // maps to itself.
                        db_coin_id = newCoinIds.get(srv_coin_id, srv_coin_id); // второй параметр - что возвращать, если не найдена пара
                        MLog.d(LOG_TAG, "=load_changes= edit coin server_coin_id=" + srv_coin_id + ", db_coin_id=" + db_coin_id);
                        coin2 = Coin.getById(db, db_coin_id);
                        // Applied only when the local coin exists and its changed value is older;
                        // a local copy with an equal or newer value is left as it is.
                        if (coin2 != null && coin2.changed < coin.changed) {
                            // Прилетели свежие данные монеты
                            coin.id = coin2.id;
                            coin.save(db, false);
                            // update cointype
                            if (coin.cointype_id > 0L) {
                                if (cointype != null) {
                                    cointype.save(db);
                                } else {
                                    MLog.d(LOG_TAG, "  error: cointype=null");
                                }
                            } else if (coin.unrecognized_id > 0L) {
                                Unrecognized unrecognized = new Unrecognized(coin.unrecognized_id, coin.subject_id);
                                unrecognized.save(db);
                            } else {
                                MLog.d(LOG_TAG, "  error: cointype_id=0 AND unrecognized_id=0");
                            }
                        }
                    } else if (changeLog.operation.equalsIgnoreCase("delete")) {
                        srv_coin_id = coin.id;
                        db_coin_id = newCoinIds.get(srv_coin_id, srv_coin_id);
                        MLog.d(LOG_TAG, "=load_changes= delete coin server_coin_id=" + srv_coin_id + ", db_coin_id=" + db_coin_id);
                        coin2 = Coin.getById(db, db_coin_id);
                        // Deletion follows the same rule: only a local coin whose changed value is
                        // older than the server's is removed.
                        if (coin2 != null && coin2.changed < coin.changed) {
                            coin2.delete(db, false);
                        }
                    }
                }
                db.getWritableDatabase().setTransactionSuccessful();
            } finally {
                db.getWritableDatabase().endTransaction();
            }
        } else {
            String error = changes_holder.error;
            MLog.d(LOG_TAG, "error=" + error);
            // The same version-mismatch text as in restore becomes WrongBackupVersionException;
            // any other error becomes IOException.
            if (error.compareToIgnoreCase("backup_version_wrong") == 0) {
                throw new WrongBackupVersionException(error);
            } else {
                YandexMetrica.reportError("Error on server (restore personal)", new Throwable(error));
                throw new IOException("Server error");
            }
        }

        // Reached only when the change log was applied, because both error branches throw; only
        // then are the preferences written.
        Bundle data = new Bundle();
        data.putLong("first_change_log_id", first_change_log_id);
        data.putLong("last_change_log_id", last_change_log_id);

        // Save them
        PrefUtils.putLong("first.change_log.id", first_change_log_id);
        PrefUtils.putLong("last.change_log.id", last_change_log_id);
        return data;
    }

    /**
     * Checked exception that marks a server backup-version mismatch, kept apart from IOException
     * so it gets its own closing message.
     */
    public static class WrongBackupVersionException extends Exception {
        public WrongBackupVersionException(String detailMessage) {
            super(detailMessage);
        }
    }
}
