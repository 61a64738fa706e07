/*
 * Runs one request against the catalogue's server API off the main thread, then reports the
 * outcome either to a caller-supplied callback or through an app-local broadcast. start sets the
 * shared isRunning flag and hands the request Bundle to a single-thread executor. doInBackground
 * then reads the Bundle's integer "command", builds the parameter string with MainParser, sends it
 * through NetworkUtils and parses the reply into a result Bundle. That Bundle is posted back to
 * the main thread, where the callback runs and onPostExecute clears the flags. Whether a callback
 * was given decides, through isCallback, if broadcasts are sent or the status and message are
 * packed into the result instead.
 */
package ru.pribeto.catalog.services;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.yandex.metrica.YandexMetrica;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.pribeto.catalog.DB;
import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.models.Coin;
import ru.pribeto.catalog.parsers.MainParser;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.NetworkUtils;

/**
 * Each instance owns its own single-thread executor, and start shuts it down right after
 * submitting. An instance therefore serves one start call only; a second call on the same instance
 * is rejected by the shut-down executor, so create a new instance per request.
 */
public class MainAsyncTask {
    public static final String LOG_TAG = "Catalog:MainTask:";

    /**
     * Passed to NetworkUtils as the authorization value on every call to the app's own server;
     * only the auction-info request passes an empty string instead.
     */
    private static final String AUTHORIZATION = "Basic <API_CREDENTIALS>";

    /**
     * Action of the broadcast sent when no callback is given, once with START before the server
     * call and once with the final status. setPackage in doInBackground keeps it inside this app's
     * package.
     */
    public static final String ACTION_BROADCAST_UPDATED = "ru.pribeto.catalog.action.broadcast.updated";
    public static final String EXTRA_BROADCAST_OUTPUT = "output";
    public static final String EXTRA_BROADCAST_STATUS = "status";
    public static final String EXTRA_BROADCAST_MESSAGE = "message";

    /**
     * Status values carried in EXTRA_BROADCAST_STATUS, or in the result's broadcast_status key
     * when a callback is used. IGNORE survives only for an unknown command while the network is
     * connected, and START appears only in the first broadcast.
     */
    public static final int BROADCAST_STATUS_IGNORE = 0;
    public static final int BROADCAST_STATUS_OK = 1;
    public static final int BROADCAST_STATUS_ERROR = 2;
    public static final int BROADCAST_STATUS_START = 3;

    /**
     * Static, so every instance shares it. It reflects the latest start or finish across all
     * instances rather than a count of running tasks.
     */
    public static boolean isRunning = false;

    /**
     * Values matched against the request's "command" int. 0 is also what a missing key yields, and
     * like any number without a case in the switch it makes no server call.
     */
    public static final int COMMAND_ERROR = 0;
    public static final int COMMAND_RECOGNITION = 1;
    public static final int COMMAND_SUCCESS = 2;
    public static final int COMMAND_VERSION = 3;
    public static final int COMMAND_AUTH = 4;
    public static final int COMMAND_COUNTRIES = 5;
    public static final int COMMAND_COINTYPES = 6;
    public static final int COMMAND_CURRENCIES = 7;
    public static final int COMMAND_COINTYPE_INFO = 8;
    public static final int COMMAND_MORE_COINS = 9;
    public static final int COMMAND_REGISTER = 10;
    public static final int COMMAND_RECOGNITION_AGAIN = 11;
    public static final int COMMAND_PRICE_COIN = 12;
    public static final int COMMAND_GET_STATUS = 13;
    public static final int COMMAND_SET_MASTER = 14;
    public static final int COMMAND_FORGOT_PASSWORD = 15;
    public static final int COMMAND_WRONG_TYPE = 16;

    public static final int COMMAND_SEND_FEEDBACK = 17;
    public static final int COMMAND_GET_INFO = 18;

    public static final int COMMAND_CREATE_SHARELINK = 19;
    public static final int COMMAND_GET_SHARELINK = 20;

    public static final int COMMAND_SERIES_THEMES = 21;
    public static final int COMMAND_CREATE_AUCTION_TOKEN = 22;
    public static final int COMMAND_GET_AUCTION_INFO = 23;

    public static final int COMMAND_GET_CHANNELS = 24;
    public static final int COMMAND_GET_CHANNEL_COINS = 25;
    public static final int COMMAND_CHANNEL_SUBSCRIBE = 26;
    public static final int COMMAND_CHANNEL_UNSUBSCRIBE = 27;
    public static final int COMMAND_CHANNEL_MUTE = 28;
    public static final int COMMAND_CHANNEL_COIN_SHOWED = 29;
    public static final int COMMAND_CHANNELS_COUNT_COINS = 30;

    public static final int COMMAND_FCM_PUSH_TOKEN_REGISTER = 31;
    public static final int COMMAND_EXPORT_TO_FILE = 32;
    public static final int COMMAND_MIXED_COINTYPES = 33;

    public static final int COMMAND_GET_COLLECTION_BY_LINK = 34;

    public static final int COMMAND_SMART_SEARCH = 35;
    public static final int COMMAND_EXPORT_GET_STATUS = 36;
    public static final int COMMAND_SUGGEST_CORRECTION = 37;
    public static final int COMMAND_GET_EXCHANGE_RATE = 38;

    public static final int COMMAND_ACKNOWLEDGE_PURCHASE = 39;
    public static final int COMMAND_RESTORE_SUBSCRIPTION = 40;
    public static final int COMMAND_VERIFY_PURCHASE = 41;
    public static final int COMMAND_REQUEST_TRANSLATE = 42;
    public static final int COMMAND_RATE_TRANSLATE = 43;

    /**
     * True when start received a callback. The worker thread reads it to choose between
     * broadcasting and packing status into the result, and the main thread reads it to decide
     * whether to call the callback; onPostExecute resets it.
     */
    private boolean isCallback = false;

    /**
     * One worker thread per instance, so the parser, the network calls and the database work all
     * stay off the main thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper so the callback and onPostExecute run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Form without a callback: progress and result reach listeners only through the two
     * broadcasts.
     */
    public void start(Bundle request) {
        start(request, null);
    }

    /**
     * Both flags are set before submitting. isRunning is therefore already true when start
     * returns, and isCallback is in place before the worker thread reads it.
     */
    public void start(final Bundle request, final MainAsyncTaskInterface callback) {
        onPreExecute();

        isCallback = callback != null;

        MLog.d(LOG_TAG, "submit");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                MLog.d(LOG_TAG, "run");
                // Blocks this worker thread for the whole server exchange; the returned Bundle is
                // handed to the main thread below.
                final Bundle out = doInBackground(request);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MLog.d(LOG_TAG, "callback: " + (callback != null));
                        // The field and the local callback agree here, because isCallback was set
                        // from this same callback before the task was submitted.
                        if (isCallback) {
                            MLog.d(LOG_TAG, "callback: call success: " + out.getBoolean("success", false));
                            callback.onComplete(out);
                        }
                        // Runs after onComplete, so isRunning still reads true while the callback
                        // executes.
                        onPostExecute();
                    }
                });
            }
        });

        MLog.d(LOG_TAG, "shutdown");
        // shutdown does not cancel the task already submitted. It only stops the executor from
        // accepting more, and the thread ends once that task finishes.
        executor.shutdown();
    }

    private void onPreExecute() {
        MLog.d(LOG_TAG, "onPreExecute");
        isRunning = true;
    }

    /**
     * Called on the main thread after any callback; it clears the shared flag whichever instance
     * set it.
     */
    private void onPostExecute() {
        MLog.d(LOG_TAG, "onPostExecute");
        isRunning = false;
        isCallback = false;
    }

    /**
     * Uses only params[0]. Returns the parsed server reply with "command" added, and with a
     * callback it also carries broadcast_status and broadcast_message. After an exception the
     * result is whatever Bundle was assigned before the failure, usually the initial one holding
     * just the command.
     */
    private Bundle doInBackground(Bundle... params) {
        Context context = UILApplication.getContext();

        MLog.d(LOG_TAG, "doInBackground start");

        // Starts as IGNORE. A missing network or an exception sets ERROR, and any known command
        // whose case completes sets OK.
        int status = BROADCAST_STATUS_IGNORE;
        Bundle output = new Bundle();
        int command;
        String metric_url = "";
        String metric_parameters = "";

        // A single intent serves both broadcasts. It is first filled with START and the waiting
        // message, then overwritten with the final extras before the second send.
        Intent localIntent = new Intent();
        localIntent.setPackage(context.getPackageName());
        localIntent.setAction(ACTION_BROADCAST_UPDATED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);

        localIntent.putExtra(EXTRA_BROADCAST_STATUS, BROADCAST_STATUS_START);
        String message = context.getString(R.string.wait_for_recognition);
        localIntent.putExtra(EXTRA_BROADCAST_MESSAGE, message);

        // Default message for the final report, replaced by the connection error text on a network
        // or exception failure. The START message was already copied into the intent above, so
        // reassigning the variable does not change it.
        message = context.getString(R.string.fs_message_empty);

        // Returned even when no case replaces it, so callers always get at least the command
        // number back.
        Bundle result = new Bundle();

        // Opened inside the try and closed in finally. Only the sharelink case passes it on, to
        // the request builder and to coin.save.
        DB db = new DB();

        try {
            Bundle request = params[0];

            command = request.getInt("command", COMMAND_ERROR);
            MLog.d(LOG_TAG, "command=" + command + " thread=" + Thread.currentThread().getName());
            // Put before any server work, so the command also reaches the caller when a later step
            // throws.
            result.putInt("command", command);

            if (command == COMMAND_ERROR) {
                MLog.d(LOG_TAG, "Command is wrong.");
            }

            // The START broadcast's output bundle holds only the command number; with a callback
            // this first broadcast is skipped entirely.
            output.putInt("command", command);
            localIntent.putExtra(EXTRA_BROADCAST_OUTPUT, output);
            if (!isCallback) context.sendBroadcast(localIntent);

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // Only an active network in the CONNECTED state counts; a missing network or one that
            // is still connecting counts as offline.
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.getState() == NetworkInfo.State.CONNECTED;

            // This does not stop the request. The switch still runs: a known command that
            // completes overwrites ERROR with OK, and a call that fails lands in the catch blocks.
            if (!isConnected) {
                MLog.d(LOG_TAG, "There is no network connection.");
                status = BROADCAST_STATUS_ERROR;
                message = context.getString(R.string.connection_error);
            }

            db.open();

            // A fresh parser per run. Each case pairs a request_ builder, which turns the request
            // Bundle into the parameter string, with a parse_ method, which turns the server reply
            // into the result Bundle.
            MainParser parser = new MainParser();

            // Unknown commands keep the status of the network check
            boolean isKnownCommand = true;

            // Parse request to recognition server and get response in JSON format to parse it on same parser
            switch (command) {
                // Only the two recognition paths use the pool call that also takes metrics.
                // MORE_COINS shares the re-recognition builder with RECOGNITION_AGAIN.
                case COMMAND_RECOGNITION:
                    metric_url = "/api/mobile_classification/";
                    metric_parameters = parser.request_recognition(request);
                    result = parser.parse_recognition(NetworkUtils.api_request_pool_with_metric(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_RECOGNITION_AGAIN:
                case COMMAND_MORE_COINS:
                    metric_url = "/api/mobile_classification/";
                    metric_parameters = parser.request_recognition_again(request);
                    result = parser.parse_recognition(NetworkUtils.api_request_pool_with_metric(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_SUCCESS:
                    metric_url = "/api/mobile_confirmation/";
                    metric_parameters = parser.request_confirmation(request);
                    result = parser.parse_confirmation(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_VERSION:
                    metric_url = "/api/mobile_version/";
                    metric_parameters = parser.request_version(request);
                    result = parser.parse_version(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_AUTH:
                    metric_url = "/api/mobile_auth/";
                    metric_parameters = parser.request_auth(request);
                    result = parser.parse_auth(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_REGISTER:
                    metric_url = "/api/mobile_register/";
                    metric_parameters = parser.request_register(request);
                    result = parser.parse_register(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_FORGOT_PASSWORD:
                    metric_url = "/api/mobile_forgot_password/";
                    metric_parameters = parser.request_forgot_password(request);
                    result = parser.parse_forgot_password(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_COUNTRIES:
                    metric_url = "/api/mobile_countries/";
                    metric_parameters = parser.request_countries(request);
                    result = parser.parse_countries(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_CURRENCIES:
                    metric_url = "/api/mobile_currencies/";
                    metric_parameters = parser.request_currencies(request);
                    result = parser.parse_currencies(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_COINTYPES:
                    metric_url = "/api/mobile_cointypes/";
                    MLog.d(LOG_TAG, "cointypes url=" + metric_url);
                    MLog.d(LOG_TAG, "params1:"+request.toString());
                    metric_parameters = parser.request_cointypes(request);
                    result = parser.parse_cointypes(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_MIXED_COINTYPES:
                    metric_url = "/api/mobile_mixed_cointypes/";
                    MLog.d(LOG_TAG, "cointypes url=" + metric_url);
                    MLog.d(LOG_TAG, "params1:"+request.toString());
                    metric_parameters = parser.request_mixed_cointypes(request);
                    result = parser.parse_mixed_cointypes(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_COINTYPE_INFO:
                    metric_url = "/api/mobile_cointype_info/";
                    metric_parameters = parser.request_cointype_info(request);
                    result = parser.parse_cointype_info(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_PRICE_COIN:
                    metric_url = "/price-proxy/api/get_cointype_lots_limit/";
                    metric_parameters = parser.request_price_coin(request);
                    result = parser.parse_price_coin(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_GET_STATUS:
                    metric_url = "/api/mobile_get_status/";
                    metric_parameters = parser.request_get_status(request);
                    result = parser.parse_get_status(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_SET_MASTER:
                    metric_url = "/api/mobile_set_master/";
                    metric_parameters = parser.request_set_master(request);
                    result = parser.parse_set_master(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_WRONG_TYPE:
                    metric_url = "/price-proxy/api/mark_wrong_cointype_lot/";
                    metric_parameters = parser.request_set_wrongtype(request);
                    result = parser.parse_set_wrongtype(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_SEND_FEEDBACK:
                    metric_url = "/api/mobile_send_feedback/";
                    metric_parameters = parser.request_send_feedback(request);
                    result = parser.parse_send_feedback(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_GET_INFO:
                    metric_url = "/api/mobile_get_info/";
                    metric_parameters = parser.request_get_info(request);
                    result = parser.parse_get_info(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                // Two kinds of link are built here. Photo and statistic links need a single
                // request; coin and collection links may first need missing images uploaded again.
                // Any other type leaves result as the initial Bundle but still counts as a known
                // command, so the status becomes OK.
                case COMMAND_CREATE_SHARELINK:
                    metric_url = "/api/mobile_create_sharelink/";

                    // A missing type defaults to an empty string, which matches none of the four
                    // modes and ends the case without a request.
                    String mode = request.getString("type", "");
                    if (mode.equals("tsl_ct2photo") || mode.equals("tsl_statistic")) {
                        metric_parameters = parser.request_create_sharelink(request, db);
                        result = parser.parse_create_sharelink(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                        break;
                    }

                    if (!mode.equals("tsl_coins") && !mode.equals("tsl_collection")) {
                        break;
                    }

                    metric_parameters = parser.request_create_sharelink(request, db);
                    result = parser.parse_create_sharelink(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));

                    // Если запрос завершился неудачно - возвращаем результат как есть
                    if (!result.getBoolean("success", false)) {
                        break;
                    }

                    // Парсим ошибки в поисках "Image file not found."
                    ArrayList<String> errors = result.getStringArrayList("errors");
                    ArrayList<Coin> coins = request.getParcelableArrayList("coins");

                    MLog.d(LOG_TAG, "errors.size=" + errors.size());

                    // Флаг, если одна из фотографий отсутствует на сервере - сделать повторный запрос
                    boolean is_need_update_collection = false;

                    // Example: errors = ["", "Image file not found.", ""] sends one image upload
                    // for coins[1], followed by one repeated sharelink request.
                    for (int i = 0; i< errors.size(); i++) {
                        String s = errors.get(i);

                        // The match ignores case but needs the exact text, including the trailing
                        // period.
                        if (!s.equalsIgnoreCase("image file not found.")) {
                            continue;
                        }
                        // Set before the upload is tried, so the sharelink request is repeated
                        // even if every upload fails.
                        is_need_update_collection = true;

                        // Попытаться сохранить текущую монету на сервере
                        Coin coin = coins.get(i);

                        Bundle coinParams = new Bundle();
                        coinParams.putParcelable("coin", coin);

                        // Uploads this coin's images again through a separate endpoint. A failed
                        // upload or a reply without new_urls only skips this coin; the loop goes
                        // on with the next index.
                        Bundle serverResult = parser.parse_link_save_images(NetworkUtils.api_request_pool("/api/mobile_link_save_images/", parser.request_link_save_images(coinParams), AUTHORIZATION));
                        boolean success = serverResult.getBoolean("success", false);
                        if (!success) {
                            continue;
                        }

                        if (!serverResult.containsKey("new_urls")) {
                            continue;
                        }

                        // Entry 0 becomes side 1 and entry 1 becomes side 2.
                        ArrayList<String> newUrls = serverResult.getStringArrayList("new_urls");
                        try {
                            coin.side1_src = newUrls.get(0);
                            coin.side2_src = newUrls.get(1);

                            // Stores the new image addresses in the local database before the
                            // sharelink request is rebuilt with the same db.
                            coin.save(db, false);
                            MLog.d(LOG_TAG, "new_urls coin saved.");
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            YandexMetrica.reportError("Error ", e);
                        }
                    }

                    if (is_need_update_collection) {
                        // Replaces the first reply as a whole, so the first reply's errors list is
                        // not kept in the result.
                        result = parser.parse_create_sharelink(NetworkUtils.api_request_pool(metric_url, parser.request_create_sharelink(request, db), AUTHORIZATION));
                    }

                    break;
                case COMMAND_GET_SHARELINK:
                    metric_url = "/api/mobile_get_sharelink/";
                    metric_parameters = parser.request_get_sharelink(request);
                    result = parser.parse_get_sharelink(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_GET_COLLECTION_BY_LINK:
                    metric_url = "/api/mobile_get_collection_by_link/";
                    metric_parameters = parser.request_get_collection_by_link(request);
                    result = parser.parse_get_collection_by_link(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_SERIES_THEMES:
                    metric_url = "/api/mobile_series_themes/";
                    metric_parameters = parser.request_series_themes(request);
                    result = parser.parse_series_themes(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_CREATE_AUCTION_TOKEN:
                    metric_url = "/api/mobile_get_maktun_auth_token/";
                    metric_parameters = parser.request_get_auction_token(request);
                    result = parser.parse_get_auction_token(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_GET_AUCTION_INFO:
                    // The only call made outside the app's own pool: it uses a full address with
                    // plain api_request and an empty authorization, and the raw reply is logged
                    // before parsing.
                    metric_url = "https://auction.example/api/auction/";
                    metric_parameters = parser.request_get_auction_info(request);
                    String json = NetworkUtils.api_request(metric_url, metric_parameters, "");
                    MLog.d(LOG_TAG, "auction: " + json);
                    result = parser.parse_get_auction_info(json);
                    break;
                case COMMAND_GET_CHANNELS:
                    metric_url = "/api/mobile_get_channels/";
                    metric_parameters = parser.request_get_channels(request);
                    result = parser.parse_get_channels(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_GET_CHANNEL_COINS:
                    metric_url = "/api/mobile_get_channel_coins/";
                    metric_parameters = parser.request_get_channel_coins(request);
                    result = parser.parse_get_channel_coins(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_CHANNEL_SUBSCRIBE:
                    metric_url = "/api/mobile_channel_subscribe/";
                    metric_parameters = parser.request_channel_subscribe(request);
                    result = parser.parse_channel_subscribe(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_CHANNEL_UNSUBSCRIBE:
                    metric_url = "/api/mobile_channel_unsubscribe/";
                    metric_parameters = parser.request_channel_unsubscribe(request);
                    result = parser.parse_channel_unsubscribe(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_CHANNEL_MUTE:
                    metric_url = "/api/mobile_channel_mute/";
                    metric_parameters = parser.request_channel_mute(request);
                    result = parser.parse_channel_mute(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_CHANNEL_COIN_SHOWED:
                    metric_url = "/api/mobile_channel_coin_showed/";
                    metric_parameters = parser.request_channel_coin_showed(request);
                    result = parser.parse_channel_coin_showed(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_CHANNELS_COUNT_COINS:
                    metric_url = "/api/mobile_count_new_coins_in_channels/";
                    metric_parameters = parser.request_channels_count_coins(request);
                    result = parser.parse_channels_count_coins(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_FCM_PUSH_TOKEN_REGISTER:
                    metric_url = "/api/mobile_push_register/";
                    metric_parameters = parser.request_fcm_push_token_register(request);
                    result = parser.parse_fcm_push_token_register(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_EXPORT_TO_FILE:
                    metric_url = "/api/mobile_export_to_file/";
                    metric_parameters = parser.request_export_to_file(request);
                    result = parser.parse_export_to_file(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_SMART_SEARCH:
                    metric_url = "/api/mobile_smart_search/";
                    metric_parameters = parser.request_smart_search(request);
                    result = parser.parse_smart_search(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_EXPORT_GET_STATUS:
                    metric_url = "/api/mobile_get_export_status/";
                    metric_parameters = parser.request_export_check_status(request);
                    result = parser.parse_export_check_status(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_SUGGEST_CORRECTION:
                    metric_url = "/api/mobile_suggest_correction/";
                    metric_parameters = parser.request_suggest_correction(request);
                    result = parser.parse_suggest_correction(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_GET_EXCHANGE_RATE:
                    metric_url = "/price-proxy/api/get_exchange_rate/";
                    metric_parameters = parser.request_get_exchange_rate(request);
                    result = parser.parse_get_exchange_rate(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_ACKNOWLEDGE_PURCHASE:
                    metric_url = "/api/mobile_acknowledge_purchase/";
                    metric_parameters = parser.request_acknowledge_purchase(request);
                    result = parser.parse_acknowledge_purchase(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_RESTORE_SUBSCRIPTION:
                    metric_url = "/api/mobile_acknowledge_purchase/";
                    metric_parameters = parser.request_restore_subscription(request);
                    result = parser.parse_restore_subscription(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_VERIFY_PURCHASE:
                    metric_url = "/api/mobile_verify_purchase/";
                    metric_parameters = parser.request_verify_purchase(request);
                    result = parser.parse_verify_purchase(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_REQUEST_TRANSLATE:
                    metric_url = "/api/mobile_request_translate/";
                    metric_parameters = parser.request_request_translate(request);
                    result = parser.parse_request_translate(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                case COMMAND_RATE_TRANSLATE:
                    metric_url = "/api/mobile_rate_translate/";
                    metric_parameters = parser.request_rate_translate(request);
                    result = parser.parse_rate_translate(NetworkUtils.api_request_pool(metric_url, metric_parameters, AUTHORIZATION));
                    break;
                // COMMAND_ERROR and any unlisted number end up here without a server call.
                default:
                    isKnownCommand = false;
                    break;
            }

            // Added again because most cases replace result with a new Bundle from the parser,
            // which would otherwise lack the command.
            result.putInt("command", command);

            // An unknown command keeps the status from the network check: ERROR if offline, IGNORE
            // otherwise.
            if (isKnownCommand) {
                status = BROADCAST_STATUS_OK;
            }
        }
        catch (IOException e) {
            // Network failure: status ERROR with the connection message, and the exception goes to
            // the analytics library. The thread then sleeps 500 ms before the final report is
            // sent.
            e.printStackTrace();
            MLog.e(LOG_TAG, "IOException: " + e.getMessage());

            status = BROADCAST_STATUS_ERROR;

            message = context.getString(R.string.connection_error);
            YandexMetrica.reportError("Error ", e);

            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

        } catch (Exception e) {
            // Any other exception, including ones from parsing or from the sharelink loop, is
            // handled like a network failure: connection message, analytics report, 500 ms pause
            // and ERROR status.
            e.printStackTrace();
            MLog.e(LOG_TAG, "Exception: " + e.getMessage());
            message = context.getString(R.string.connection_error);
            YandexMetrica.reportError("Error ", e);
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

            status = BROADCAST_STATUS_ERROR;
        } catch (Error e) {
            // Report the current state before the error propagates
            localIntent.putExtra(EXTRA_BROADCAST_STATUS, status);
            localIntent.putExtra(EXTRA_BROADCAST_MESSAGE, message);
            localIntent.putExtra(EXTRA_BROADCAST_OUTPUT, result);

            MLog.d(LOG_TAG, "onHandleIntent sendBroadcast=" + status);
            // Same delivery rule as the normal path. A callback gets the keys in the result, and
            // otherwise a broadcast carries the state as it stood.
            if (isCallback) {
                result.putInt("broadcast_status", status);
                result.putString("broadcast_message", message);
            } else {
                context.sendBroadcast(localIntent);
            }
            // Rethrown after finally closes the database, so this path returns nothing.
            throw e;
        } finally {
            // Runs on every path, including the rethrown Error.
            db.close();

        }

        // Final report: overwrites the START status and the waiting message put into the intent at
        // the beginning.
        localIntent.putExtra(EXTRA_BROADCAST_STATUS, status);
        localIntent.putExtra(EXTRA_BROADCAST_MESSAGE, message);

        localIntent.putExtra(EXTRA_BROADCAST_OUTPUT, result);

        MLog.d(LOG_TAG, "onHandleIntent sendBroadcast=" + status);
        // With a callback, status and message travel inside the returned Bundle under
        // broadcast_status and broadcast_message, and no broadcast is sent.
        if (isCallback) {
            result.putInt("broadcast_status", status);
            result.putString("broadcast_message", message);
        } else {
            context.sendBroadcast(localIntent);
        }

        return result;
    }

    /**
     * Implemented by callers of start; onComplete receives the result Bundle on the main thread,
     * before onPostExecute clears the flags.
     */
    public interface MainAsyncTaskInterface {
        void onComplete(Bundle output);
    }
}
