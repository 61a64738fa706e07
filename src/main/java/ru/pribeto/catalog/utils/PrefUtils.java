/*
 * Wraps the app's default SharedPreferences in static helpers keyed by the string constants below,
 * so callers can read and write single settings without holding a preferences instance. Each
 * helper looks up the default preferences through UILApplication.getContext() on every call, so
 * that context must be available before any use. Writes go through an editor and apply(), and
 * objects are stored as Gson JSON strings under ordinary string keys. A key must be read with the
 * same type that wrote it, because SharedPreferences throws ClassCastException on a type mismatch.
 */
package ru.pribeto.catalog.utils;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;

import ru.pribeto.catalog.UILApplication;

public class PrefUtils {

    /**
     * Only the string values, not the constant names, are saved on the device. Changing a value
     * here leaves data stored under the old string unreachable, and two constants with the same
     * string would share one slot.
     */
    public static final String USER_ID = "user.id";
    public static final String ROTATE_COIN_COUNT = "rotate.coin.count";
    public static final String IS_EDITED = "is_edited";

    /**
     * FLASH_MODE and XFLASH_MODE are different strings, so a value written under one is never seen
     * through the other.
     */
    public static final String FLASH_MODE = "flash.mode";
    public static final String XFLASH_MODE = "camerax.flash.mode";
    public static final String FOCUS_MODE = "focus.mode";
    public static final String FRAME_SIZERECT = "frame.size_rect";
    public static final String FRAME_SIZERECT_BN = "frame.size_rect.bn";
    public static final String FRAME_LEFT = "frame.left";
    public static final String FRAME_TOP = "frame.top";
    public static final String FRAME_SCALE = "frame.scale";
    public static final String FRAME_SCALE_BN = "frame.scale.bn";
    public static final String USE_CAMERA_X = "use.camerax";

    public static final String FIRST_CHANGE_LOG_ID = "first.change_log.id";
    public static final String LAST_CHANGE_LOG_ID = "last.change_log.id";
    public static final String WHATSNEW = "whatsnew.version";
    public static final String NEED_UPDATE = "update.need";
    public static final String INSTALL_DATE = "install.date";
    public static final String UNRECOGNIZED_COUNT = "unrecognized.count";
    public static final String CHECK_BACKUP_RESTORE = "check.backup_restore";

    public static final String FCM_PUSH_TOKEN = "FCM.push.token";
    public static final String UPLOAD_URL_SIDE1 = "upload_url.side1";
    public static final String UPLOAD_URL_SIDE2 = "upload_url.side2";

    public static final String ISO_CODES_LAST_UPDATE_COIN = "iso_codes.last_update.coin";
    public static final String ISO_CODES_LAST_UPDATE_BANKNOTE = "iso_codes.last_update.banknote";

    public static final String FB_RATE_ALREADY = "fb.rate.already";
    public static final String LAST_SHOWED_USERRATE = "last.showed.userrate";

    public static final String SHOWED_DIALOG_SWITCH_CAMERA = "showed.dialog_switch_camera";
    public static final String COUNT_PHOTO_WITHOUT_RECOGNITION = "count_photo_without_recognition";
    public static final String SUCCESS_RECOGNITIONS_COUNT = "user.rating.recognition.count";


    //PARAMETRS ADD COIN
    public static final String SELECT_CURRENCY = "select.currency";
    public static final String SELECT_COUNTRY = "select.country";
    public static final String SELECT_LANGUAGE = "select.language";
    public static final String LANGUAGE = "language.code";


    //OBRASHENIE K SERVERU
    public static final String API_TOKEN = "api.token";
    public static final String CURRENT_SERVER_INDEX = "current_server_index";
    public static final String STATUS = "phone.status";
    public static final String AUTH_TYPE = "auth.type";




    //TERMS
    public static final String TERMS_AGREE = "terms.agree";


    // UPDATE APK
    public static final String UPDATE_TIME = "update.time";
    public static final String UPDATE_NEW_VERSION = "update.new_version";
    public static final String UPDATE_NO_SHOW_DIALOG = "update.no_show_dialog";
    public static final String UPDATE_MESSAGE = "update.message";
    public static final String UPDATE_APK_URL = "update.apk_url";


    //IMAGE SERVICE
    public static final String IMAGES_COUNTER = "images_counter";
    public static final String IMAGES_LIMIT = "images_limit";
    public static final String IMAGE_SERVICE_STARTED = "image_service.started";

    //GOOGLE
    public static final String STARTED_CHECK_AUTH = "started.check_auth";
    public static final String GOOGLE_DRIVE_BACKUP_FOLDER = "google_drive.backup_folder";

    //AUCTION
    public static final String AUCTION_CURRENT_ID = "auction.current.id";
    public static final String AUCTION_INTRESTED_NO = "auction.intrested.no";
    public static final String AUCTION_INTRESTED_YES = "auction.intrested.yes";
    public static final String AUCTION_JOIN_YES = "auction.join.yes";
    public static final String AUCTION_RECOGNITIONS_COUNT = "auction.recognition.count";
    public static final String AUCTION_RECOGNITIONS_TODAY_COUNT = "auction.recognition.today.count";
    public static final String AUCTION_RECOGNITIONS_TODAY = "auction.recognition.today";

    //SETTINGS
    public static final String COUNT_PHOTO_ONLY_FIRST_SIDE = "count_photo_only_first_side";
    public static final String SENDED_EVENT_ONLY_FIRST_SIDE = "SENDED_EVENT_ONLY_FIRST_SIDE";
    public static final String DATE_SENDED_EVENT_ONLY_FIRST_SIDE_TODAY = "DATE_SENDED_EVENT_ONLY_FIRST_SIDE_TODAY";
    public static final String SEND_CORRECTION_COUNT = "send_correction.count";
    public static final String SEND_CORRECTION_TIME = "send_correction.time";

    //NOTIFICATION
    public static final String SHOWED_NEWUSER_PRICE = "showed.newuser.msd";
    public static final String LAST_SUBJECT_ID ="last.subject.id";

    //BACKUP SETTINGS
    public static final String USER_NAME = "user_name";
    public static final String USER_EMAIL = "user.email";
    public static final String EXPORT_EMAIL = "export.email";

    public static final String EXPORT_WITH_PHOTO = "export.with_photo";
    public static final String EXPORT_FORMAT_FILE = "export.format_file";
    public static final String EXPORT_BACKUP_CHECKED = "export.backup_checked";

    public static final String EXPORT_TASK_ID_COIN = "export.task_id.coin";
    public static final String EXPORT_DOWNLOAD_ID_COIN = "export.download_id.coin";
    public static final String EXPORT_TASK_ID_BANKNOTE = "export.task_id.banknote";
    public static final String EXPORT_DOWNLOAD_ID_BANKNOTE = "export.download_id.banknote";

    public static final String RESTORED_BACKUP_ID = "restored.backup_id";
    public static final String SELECT_COUNTRY_SHOWED = "country.select.showed";
    public static final String WEEKLY_BACKUP_DISABLED = "weekly.backup.disabled";
    public static final String UNIQUE_DEVICE_ID = "unique.device.id";
    public static final String SERVER_PHONE_STATUS = "server.phone_status";
    public static final String SHOWED_WIZARD = "showed.wizard";


    /**
     * True if the key holds a value of any type, whichever typed put wrote it. It is false after
     * remove or removeAll.
     */
    public static boolean isExists(String name) {
        return PreferenceManager.getDefaultSharedPreferences(UILApplication.getContext()).contains(name);
    }

    /**
     * Returns defValue only when the key is absent. A key holding a non-boolean value throws
     * instead of falling back to the default.
     */
    public static boolean getBoolean(String name, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(UILApplication.getContext()).getBoolean(name, defValue);
    }

    /**
     * apply() returns before the disk write finishes, but a getBoolean right after still sees the
     * new value because the in-memory copy is updated first. The other put helpers follow the same
     * pattern.
     */
    public static void putBoolean(String name, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(UILApplication.getContext()).edit();
        editor.putBoolean(name, value);
        editor.apply();
    }

    /**
     * Int and long are separate stored types, so a value saved with putLong must be read with
     * getLong; getInt on it throws ClassCastException.
     */
    public static int getInt(String name, int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(UILApplication.getContext()).getInt(name, defValue);
    }

    public static void putInt(String name, int value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(UILApplication.getContext()).edit();
        editor.putInt(name, value);
        editor.apply();
    }

    public static long getLong(String name, long defValue) {
        return PreferenceManager.getDefaultSharedPreferences(UILApplication.getContext()).getLong(name, defValue);
    }

    public static void putLong(String name, long value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(UILApplication.getContext()).edit();
        editor.putLong(name, value);
        editor.apply();
    }

    /**
     * defValue may be null, and getObject relies on that to detect an absent key.
     */
    public static String getString(String name, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(UILApplication.getContext()).getString(name, defValue);
    }

    /**
     * Per SharedPreferences, passing null as value removes the key, the same as remove(name).
     */
    public static void putString(String name, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(UILApplication.getContext()).edit();
        editor.putString(name, value);
        editor.apply();
    }

    public static float getFloat(String name, float defValue) {
        return PreferenceManager.getDefaultSharedPreferences(UILApplication.getContext()).getFloat(name, defValue);
    }

    public static void putFloat(String name, float value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(UILApplication.getContext()).edit();
        editor.putFloat(name, value);
        editor.apply();
    }

    /**
     * Returns null when the key is missing; otherwise Gson parses the stored text into clazz. Text
     * that is not valid JSON for clazz, such as a plain string saved with putString, makes Gson
     * throw. Passing a raw generic class like List.class gives elements as Gson's default maps,
     * not the original element type.
     */
    public static <T> T getObject(String key, Class<T> clazz) {
        String data = PreferenceManager.getDefaultSharedPreferences(UILApplication.getContext()).getString(key, null);
        if (data == null) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(data, clazz);
    }

    /**
     * Serializes with Gson's default settings, so fields are written by name and null fields are
     * left out; read the value back with getObject and the same class. A null object is written as
     * the text null, which getObject parses back to null while isExists still reports true.
     */
    public static <T> void putObject(String key, T object) {
        Gson gson = new Gson();
        String data = gson.toJson(object);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(UILApplication.getContext()).edit();
        editor.putString(key, data);
        editor.apply();
    }

    /**
     * Deletes one key of any type, after which every getter returns its default for it.
     */
    public static void remove(String name) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(UILApplication.getContext()).edit();
        editor.remove(name);
        editor.apply();
    }

    /**
     * Clears the whole default preferences file. This removes every key listed here and any other
     * entry stored in that same file, not just this class's keys.
     */
    public static void removeAll() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(UILApplication.getContext()).edit();
        editor.clear();
        editor.apply();
    }


}
