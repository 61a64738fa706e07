/*
 * Turns Bundle arguments into JSON request bodies for the catalog server and turns its JSON
 * replies back into Bundles, with one request_ and one parse_ method per server call. Request
 * builders start from a shared header (os, app, version, stored API token, phone model and id,
 * language), read mostly from UILApplication and PrefUtils, then add call-specific keys. They
 * return the JSON text, or an empty string when the caught JSON exception is thrown, after
 * reporting it to YandexMetrica. Parsers first read the reply into a Map of JsonElement to test
 * success, then decode model objects with Gson and put them as Parcelables. Most failure branches
 * copy error and version_expired with apk_url, and some also copy message, min_version or
 * authenticated. A few parsers also write preferences or report YandexMetrica profile attributes
 * as side effects.
 */
package ru.pribeto.catalog.parsers;

import android.os.Bundle;
import android.text.TextUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.profile.Attribute;
import com.yandex.metrica.profile.UserProfile;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import ru.pribeto.catalog.DB;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.models.Backup_stat;
import ru.pribeto.catalog.models.Channel;
import ru.pribeto.catalog.models.ChannelCoin;
import ru.pribeto.catalog.models.Coin;
import ru.pribeto.catalog.models.Coins;
import ru.pribeto.catalog.models.Cointype;
import ru.pribeto.catalog.models.Cointype_info;
import ru.pribeto.catalog.models.Cointype_price;
import ru.pribeto.catalog.models.Collection;
import ru.pribeto.catalog.models.Country;
import ru.pribeto.catalog.models.Export;
import ru.pribeto.catalog.models.Flag;
import ru.pribeto.catalog.models.Nominal;
import ru.pribeto.catalog.models.Phone_status;
import ru.pribeto.catalog.models.Recogn;
import ru.pribeto.catalog.models.Search_result;
import ru.pribeto.catalog.models.Statistic;
import ru.pribeto.catalog.models.Unrecognized;
import ru.pribeto.catalog.utils.FileUtils;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;

/**
 * Holds no per-call state: each method creates its own Gson, GsonBuilder or JSON object, so one
 * instance can serve any number of calls in any order. Request and parse methods for the same call
 * share no fields; they are linked only by the Bundle keys the caller passes between them.
 */
public class MainParser {

    private static final boolean IS_TEST = false;
    /**
     * Log tag prefix. Most methods below write the same text as a literal rather than using this
     * constant, so changing the value here changes only the methods that reference LOG_TAG.
     */
    public final static String LOG_TAG = "Catalog:MainParser:";

    /**
     * Builds the recognition body. Photo files at the paths under side1, and under side2 when that
     * key exists, are Base64-encoded by FileUtils into an images array in that order. Optional
     * crop and full-image flags follow, then the device header, camera_settings, custom_info and
     * subject_id. Returns the JSON text, or an empty string if a JSONException is thrown while
     * building.
     */
    public String request_recognition(Bundle args) {

        String result = "";

        try {

            JSONObject jo = new JSONObject();

            ArrayList<String> list = new ArrayList<>();
            // side1 is required and always comes first, so a one-photo request has a
            // single-element images array and a two-photo request keeps the side1, side2 order.
            list.add(FileUtils.file2base64(args.getString("side1")));
            if(args.containsKey("side2"))
                list.add(FileUtils.file2base64(args.getString("side2")));

            // Building a JSONArray from the String list gives a JSON array of Base64 strings, e.g.
            // two photos become images:[first,second].
            jo.put("images", new JSONArray(list));

            // Each crop or full-image flag is sent as 1 only when its Bundle boolean is true;
            // false or a missing key leaves the JSON key out entirely instead of sending 0.
            if(args.getBoolean("big_crop1", false))
                jo.put("big_crop1", 1);
            if(args.getBoolean("big_crop2", false))
                jo.put("big_crop2", 1);

            if(args.getBoolean("full_image1", false))
                jo.put("full_image1", 1);
            if(args.getBoolean("full_image2", false))
                jo.put("full_image2", 1);
            
            jo.put("os", "android");
            jo.put("app", "ru.pribeto.catalog");
            jo.put("version", UILApplication.getVersion());
            // The API token is read from PrefUtils on every call, so a token stored after login is
            // used by the next request without any setup on this object.
            jo.put("token", PrefUtils.getString("api.token", "YOUR_API_TOKEN"));
            jo.put("phone_model", UILApplication.getModel());
            jo.put("phone_id", UILApplication.getDeviceID());
            jo.put("lang_code", UILApplication.getLanguage());
            MLog.d(LOG_TAG, "request_recognition json lang_code: " + UILApplication.getLanguage());
            // The defaults make a missing camera_settings or custom_info go out as an empty string
            // rather than dropping the key.
            jo.put("camera_settings", args.getString("camera_settings", ""));
            jo.put("custom_info", args.getString("custom_info", ""));

            // A missing subject_id is sent as 1, the same fallback parse_recognition applies to
            // the reply.
            jo.put("subject_id", args.getLong("subject_id", 1L));

            result = jo.toString();

        }catch (JSONException e) {

            // The stack trace is printed and the exception reported to YandexMetrica; the initial
            // empty string is then returned, so an empty result means the body could not be built.
            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }

        return result;
    }

    /**
     * Builds a repeat-recognition body that refers to an earlier result by result_id instead of
     * sending photos again. more_coins is sent as 1 only when true, and subject_id falls back to
     * 1.
     */
    public String request_recognition_again(Bundle args){

        String result = "";

        try {

            JSONObject jo = new JSONObject();

            jo.put("os", "android");
            jo.put("app", "ru.pribeto.catalog");
            jo.put("version", UILApplication.getVersion());
            jo.put("token", PrefUtils.getString("api.token", "YOUR_API_TOKEN"));
            jo.put("phone_model", UILApplication.getModel());
            jo.put("phone_id", UILApplication.getDeviceID());
            jo.put("lang_code", UILApplication.getLanguage());
            // getLong without a default yields 0 when result_id is missing, so the request is
            // still built and carries result_id 0.
            jo.put("result_id", args.getLong("result_id"));
            if(args.getBoolean("more_coins", false))
                jo.put("more_coins", 1);
            jo.put("subject_id", args.getLong("subject_id", 1L));

            result = jo.toString();

        }catch (JSONException e) {

            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }

        return result;
    }

    /**
     * Reads a recognition reply twice: once into a key map for fields read outside the Recogn
     * object (version_expired, apk_url, authenticated), and once into Recogn itself. On success
     * the subject id is pushed into every coin's cointype, country and currency and the Recogn is
     * put under recognition; otherwise success false is put with the error text and update hints.
     */
    public Bundle parse_recognition(String json) {

        Bundle args = new Bundle();

        GsonBuilder gsonb = new GsonBuilder();
        gsonb.serializeNulls();

        Gson gson = gsonb.create();

        Type type = new TypeToken<Recogn>(){}.getType();
        // The anonymous TypeToken subclass keeps the full generic type, which Gson needs to build
        // a Map of JsonElement values instead of a map of plain objects.
        Map<String, JsonElement> params = gson.fromJson(json, new TypeToken<Map<String, JsonElement>>(){}.getType());
        Recogn res = gson.fromJson(json, type);

        // subject_id 0 falls back to 1
        long tmp_subject_id = res.subject_id;
        if(tmp_subject_id==0) {
            tmp_subject_id = 1;
            // Writing the fallback back into res keeps the parceled Recogn in step with the id
            // copied onto its nested objects.
            res.subject_id = 1;
        }

        // success is compared with 1; any other value takes the failure branch.
        if(res.success==1){

            // res.coins must be non-null on success. Each entry with a cointype gets the reply's
            // subject id on the cointype and, when they exist, on its country and currency; e.g.
            // subject_id 0 in the reply becomes 1 on all three. Entries without a cointype are
            // left as they are.
            for (Coins d : res.coins) {
                if(d.cointype!=null){
                    d.cointype.subject_id = tmp_subject_id;
                    if(d.cointype.country!=null){
                        d.cointype.country.subject_id = tmp_subject_id;
                    }
                    if(d.cointype.currency!=null){
                        d.cointype.currency.subject_id = tmp_subject_id;
                    }
                }
            }

            MLog.d(LOG_TAG, "success");
            args.putBoolean("success", true);
            args.putParcelable("recognition", res);
        } else {

            args.putBoolean("success", false);

            // res.error must be non-null because isEmpty is called on it; an empty string adds no
            // error key.
            if(!res.error.isEmpty()) {
                args.putString("error", res.error);
                MLog.d(LOG_TAG, "error=" + res.error);
            }

            // apk_url is read only inside the version_expired case, so an apk_url without
            // version_expired is ignored.
            if (params.containsKey("version_expired")) {
                args.putInt("version_expired", params.get("version_expired").getAsInt());
                if (params.containsKey("apk_url")) {
                    args.putString("apk_url", params.get("apk_url").getAsString());
                }
                MLog.d(LOG_TAG, "version_expired=" + (params.containsKey("apk_url") ? params.get("apk_url").getAsString() : ""));
            }

            // authenticated becomes true only for the integer 1; any other number gives false.
            if(params.containsKey("authenticated"))
                args.putBoolean("authenticated", params.get("authenticated").getAsInt() == 1);

        }

        return args;
    }

    public String request_confirmation(Bundle args) {

        String result = "";


        return result;
    }

    public Bundle parse_confirmation(String json) {

        MLog.d(LOG_TAG, "parse_success json: " + json);

        Bundle args = new Bundle();

        return args;
    }

    /**
     * Builds the version-check body from version, os, app and lang_code only; unlike most requests
     * here it carries no token and no device ids.
     */
    public String request_version(Bundle args) {

        String result = "";

        try {

            JSONObject jo = new JSONObject();

            jo.put("version", UILApplication.getVersion());
            jo.put("os", "android");
            jo.put("app", "ru.pribeto.catalog");
            jo.put("lang_code", UILApplication.getLanguage());

            result = jo.toString();

            MLog.d(LOG_TAG, "request_version json: " + result);

        }catch (JSONException e) {

            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }

        return result;
    }

    /**
     * On success copies version, which must be present, optional apk_url and message, and
     * need_update as a boolean. On failure copies error, message, and version_expired together
     * with apk_url.
     */
    public Bundle parse_version(String json) {

        MLog.d(LOG_TAG, "parse_version json: " + json);

        Bundle args = new Bundle();

        GsonBuilder gsonb = new GsonBuilder();
        gsonb.serializeNulls();

        Gson gson = gsonb.create();

        Map<String, JsonElement> params = gson.fromJson(json, new TypeToken<Map<String, JsonElement>>(){}.getType());

        // containsKey is tested before getAsInt so a reply without success goes to the failure
        // branch instead of throwing on a null element. getAsInt also accepts a numeric string, so
        // "1" counts like 1.
        if(params.containsKey("success") && params.get("success").getAsInt() == 1){

            args.putBoolean("success", true);
            // version has no presence check: a success reply without it throws a
            // NullPointerException out of this method.
            args.putString("version", params.get("version").getAsString());

            if(params.containsKey("apk_url"))
                args.putString("apk_url", params.get("apk_url").getAsString());
            if(params.containsKey("message"))
                args.putString("message", params.get("message").getAsString());

            // need_update is true only for 1; a missing key or any other value such as 0 or 2
            // gives false.
            boolean need_update = params.containsKey("need_update") && params.get("need_update").getAsInt() == 1;

            args.putBoolean("need_update", need_update);

            MLog.d(LOG_TAG, "error=0");

        }else{

            MLog.d(LOG_TAG, "error=1");

            args.putBoolean("success", false);

            if(params.containsKey("error")){
                args.putString("error", params.get("error").getAsString());
                MLog.d(LOG_TAG, "error="+params.get("error").getAsString());
            }

            if(params.containsKey("message"))
                args.putString("message", params.get("message").getAsString());

            // version_expired is copied as an int, and apk_url only alongside it, so a caller
            // checking for a forced update needs just this key.
            if (params.containsKey("version_expired")) {

                args.putInt("version_expired", params.get("version_expired").getAsInt());

                if (params.containsKey("apk_url")) {
                    args.putString("apk_url", params.get("apk_url").getAsString());
                }

                MLog.d(LOG_TAG, "version_expired=" + (params.containsKey("apk_url") ? params.get("apk_url").getAsString() : ""));
            }

        }

        return args;
    }

    /**
     * Builds the login body: header without the API token, plus login, password and firebase_token
     * from the Bundle.
     */
    public String request_auth(Bundle args) {

        String result = "";

        try {

            JSONObject jo = new JSONObject();

            jo.put("os", "android");
            jo.put("app", "ru.pribeto.catalog");
            jo.put("lang_code", UILApplication.getLanguage());

            jo.put("version", UILApplication.getVersion());
            jo.put("phone_model", UILApplication.getModel());
            jo.put("phone_id", UILApplication.getDeviceID());

            // org.json removes a key when put with null, so a login, password or firebase_token
            // missing from the Bundle is simply absent from the JSON rather than sent as null.
            jo.put("login", args.getString("login"));
            jo.put("password", args.getString("password"));
            jo.put("firebase_token", args.getString("firebase_token"));

            result = jo.toString();
            // Only the login is logged; the assembled JSON holding the password is not written to
            // the log.
            MLog.d(LOG_TAG, "request_auth login: " + args.getString("login"));

        }catch (JSONException e) {

            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }

        return result;
    }

    /**
     * On success, when a token is present, copies token, name, auth_type, email and user_id, and
     * decodes a nested phone_status object into Phone_status if present. A success reply without
     * token yields only success true. Failure copies error, message and version hints but not
     * authenticated.
     */
    public Bundle parse_auth(String json) {

        MLog.d(LOG_TAG, "parse_auth json received");

        Bundle args = new Bundle();

        GsonBuilder gsonb = new GsonBuilder();
        gsonb.serializeNulls();

        Gson gson = gsonb.create();

        Type type = new TypeToken<Map<String, JsonElement>>(){}.getType();
        Type typePhoneStatus = new TypeToken<Phone_status>(){}.getType();

        Map<String, JsonElement> params = gson.fromJson(json, type);

        if(params.containsKey("success") && params.get("success").getAsInt() == 1){

            args.putBoolean("success", true);

            // token presence gates the whole group; name, auth_type, email and user_id are then
            // read without checks, so each must be in the reply.
            if(params.containsKey("token")) {
                args.putString("token", params.get("token").getAsString());
                args.putString("name", params.get("name").getAsString());
                args.putString("auth_type", params.get("auth_type").getAsString());
                args.putString("email", params.get("email").getAsString());
                args.putInt("user_id", params.get("user_id").getAsInt());

                if(params.containsKey("phone_status")) {
                    // Gson decodes directly from the JsonElement subtree, so the nested object is
                    // read without turning the reply back into text.
                    Phone_status ps = gson.fromJson(params.get("phone_status"), typePhoneStatus);
                    args.putParcelable("phone_status", ps);
                }

            }

        }else{

            args.putBoolean("success", false);

            if(params.containsKey("error")){
                args.putString("error", params.get("error").getAsString());
                MLog.d(LOG_TAG, "error="+params.get("error").getAsString());
            }

            if(params.containsKey("message"))
                args.putString("message", params.get("message").getAsString());

            if (params.containsKey("version_expired")) {

                args.putInt("version_expired", params.get("version_expired").getAsInt());

                if (params.containsKey("apk_url")) {
                    args.putString("apk_url", params.get("apk_url").getAsString());
                }

                MLog.d(LOG_TAG, "version_expired=" + (params.containsKey("apk_url") ? params.get("apk_url").getAsString() : ""));
            }

        }

        return args;
    }

    /**
     * Builds the registration body: the same header as request_auth plus name, email, login and
     * password. Keys whose Bundle value is missing are dropped, because org.json removes a key put
     * with null.
     */
    public String request_register(Bundle args) {

        String result = "";

        try {

            JSONObject jo = new JSONObject();

            jo.put("os", "android");
            jo.put("app", "ru.pribeto.catalog");
            jo.put("lang_code", UILApplication.getLanguage());

            jo.put("version", UILApplication.getVersion());
            jo.put("phone_model", UILApplication.getModel());
            jo.put("phone_id", UILApplication.getDeviceID());

            jo.put("name", args.getString("name"));
            jo.put("email", args.getString("email"));
            jo.put("login", args.getString("login"));
            jo.put("password", args.getString("password"));

            result = jo.toString();
            // Only the login is logged, keeping the password out of the log.
            MLog.d(LOG_TAG, "request_register login: " + args.getString("login"));

        }catch (JSONException e) {

            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }

        return result;
    }

    /**
     * Reads a registration reply with the same rules as parse_auth: a token on success brings the
     * session fields name, auth_type, email and user_id, all required, plus an optional
     * phone_status.
     */
    public Bundle parse_register(String json) {

        MLog.d(LOG_TAG, "parse_register json received");

        Bundle args = new Bundle();

        GsonBuilder gsonb = new GsonBuilder();
        gsonb.serializeNulls();

        Gson gson = gsonb.create();

        Type type = new TypeToken<Map<String, JsonElement>>(){}.getType();
        Type typePhoneStatus = new TypeToken<Phone_status>(){}.getType();

        Map<String, JsonElement> params = gson.fromJson(json, type);

        if(params.containsKey("success") && params.get("success").getAsInt() == 1){

            args.putBoolean("success", true);

            if(params.containsKey("token")) {
                args.putString("token", params.get("token").getAsString());
                args.putString("name", params.get("name").getAsString());
                args.putString("auth_type", params.get("auth_type").getAsString());
                args.putString("email", params.get("email").getAsString());
                args.putInt("user_id", params.get("user_id").getAsInt());

                if(params.containsKey("phone_status")) {
                    Phone_status ps = gson.fromJson(params.get("phone_status"), typePhoneStatus);
                    args.putParcelable("phone_status", ps);
                }

            }

        }else{

            args.putBoolean("success", false);

            if(params.containsKey("error")){
                args.putString("error", params.get("error").getAsString());
                MLog.d(LOG_TAG, "error="+params.get("error").getAsString());
            }

            if(params.containsKey("message"))
                args.putString("message", params.get("message").getAsString());

            if (params.containsKey("version_expired")) {

                args.putInt("version_expired", params.get("version_expired").getAsInt());

                if (params.containsKey("apk_url")) {
                    args.putString("apk_url", params.get("apk_url").getAsString());
                }

                MLog.d(LOG_TAG, "version_expired=" + (params.containsKey("apk_url") ? params.get("apk_url").getAsString() : ""));
            }

        }

        return args;
    }

    /**
     * Sends the header without a token plus the email for the reset; the whole JSON is logged
     * since it holds no token or password.
     */
    public String request_forgot_password(Bundle args) {

        String result = "";

        try {

            JSONObject jo = new JSONObject();

            jo.put("os", "android");
            jo.put("app", "ru.pribeto.catalog");
            jo.put("lang_code", UILApplication.getLanguage());

            jo.put("version", UILApplication.getVersion());
            jo.put("phone_model", UILApplication.getModel());
            jo.put("phone_id", UILApplication.getDeviceID());

            jo.put("email", args.getString("email"));

            result = jo.toString();
            MLog.d(LOG_TAG, "request_forgot_password json: " + result);

        }catch (JSONException e) {

            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }

        return result;
    }

    /**
     * Success carries no data beyond the flag. Failure copies error, message, and version_expired
     * with apk_url, but not authenticated.
     */
    public Bundle parse_forgot_password(String json) {

        MLog.d(LOG_TAG, "parse_forgot_password json: " + json);

        Bundle args = new Bundle();

        GsonBuilder gsonb = new GsonBuilder();
        gsonb.serializeNulls();

        Gson gson = gsonb.create();

        Type type = new TypeToken<Map<String, JsonElement>>(){}.getType();

        Map<String, JsonElement> params = gson.fromJson(json, type);

        if(params.containsKey("success") && params.get("success").getAsInt() == 1){

            args.putBoolean("success", true);

        }else{

            args.putBoolean("success", false);

            if(params.containsKey("error")){
                args.putString("error", params.get("error").getAsString());
                MLog.d(LOG_TAG, "error="+params.get("error").getAsString());
            }

            if(params.containsKey("message"))
                args.putString("message", params.get("message").getAsString());

            if (params.containsKey("version_expired")) {

                args.putInt("version_expired", params.get("version_expired").getAsInt());

                if (params.containsKey("apk_url")) {
                    args.putString("apk_url", params.get("apk_url").getAsString());
                }

                MLog.d(LOG_TAG, "version_expired=" + (params.containsKey("apk_url") ? params.get("apk_url").getAsString() : ""));
            }

        }

        return args;
    }

    /**
     * Adds subject_id to the authenticated header. getLong without a default sends 0 when the
     * caller omits it, unlike request_recognition, which falls back to 1.
     */
    public String request_countries(Bundle args) {

        String result = "";

        try {

            JSONObject jo = new JSONObject();

            jo.put("os", "android");
            jo.put("app", "ru.pribeto.catalog");
            jo.put("version", UILApplication.getVersion());
            jo.put("token", PrefUtils.getString("api.token", "YOUR_API_TOKEN"));
            jo.put("phone_model", UILApplication.getModel());
            jo.put("phone_id", UILApplication.getDeviceID());
            jo.put("lang_code", UILApplication.getLanguage());

            jo.put("subject_id", args.getLong("subject_id"));

            result = jo.toString();

            MLog.d(LOG_TAG, "request_countries subject_id: " + args.getLong("subject_id"));
        }catch (JSONException e) {

            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }

        return result;
    }

    /**
     * On success reads subject_id (1 when missing), decodes countries into Country objects and
     * stamps each one with that subject id before putting the list. The failure branch also
     * reports authenticated.
     */
    public Bundle parse_countries(String json) {

        MLog.d(LOG_TAG, "parse_countries json: " + json);

        Bundle args = new Bundle();

        GsonBuilder gsonb = new GsonBuilder();
        gsonb.serializeNulls();

        Gson gson = gsonb.create();

        Type type = new TypeToken<Map<String, JsonElement>>(){}.getType();
        Type typeCountry = new TypeToken<ArrayList<Country>>(){}.getType();
        Map<String, JsonElement> params = gson.fromJson(json, type);

        if(params.containsKey("success") && params.get("success").getAsInt() == 1){

            MLog.d(LOG_TAG, "success");

            args.putBoolean("success", true);

            long tmp_subject_id = 1L;
            if(params.containsKey("subject_id")) {
                tmp_subject_id = params.get("subject_id").getAsLong();
            }
            args.putLong("subject_id", tmp_subject_id);

            // countries must be present on success: for a missing key Gson returns null for the
            // null element and the stamping loop then throws.
            JsonElement li = params.get("countries");
            // A plain Gson is used for the list; the configured builder differs only in null
            // serialisation, which has no effect when reading.
            ArrayList<Country> tmp = new Gson().fromJson(li, typeCountry);

            // Example: a reply with subject_id 3 and two countries puts both Country objects with
            // subject_id 3.
            for (Country d : tmp) {
                d.subject_id = tmp_subject_id;
            }

            args.putParcelableArrayList("countries", tmp);

        }else{

            args.putBoolean("success", false);

            if(params.containsKey("error")){
                args.putString("error", params.get("error").getAsString());
                MLog.d(LOG_TAG, "error="+params.get("error").getAsString());
            }

            if(params.containsKey("message"))
                args.putString("message", params.get("message").getAsString());

            if (params.containsKey("version_expired")) {

                args.putInt("version_expired", params.get("version_expired").getAsInt());

                if (params.containsKey("apk_url")) {
                    args.putString("apk_url", params.get("apk_url").getAsString());
                }

                MLog.d(LOG_TAG, "version_expired=" + (params.containsKey("apk_url") ? params.get("apk_url").getAsString() : ""));
            }

            if(params.containsKey("authenticated"))
                args.putBoolean("authenticated", params.get("authenticated").getAsInt() == 1);

        }

        return args;
    }

    /**
     * Sends country_id from the Bundle under the JSON key country, plus subject_id; both become 0
     * when absent.
     */
    public String request_currencies(Bundle args) {

        String result = "";

        try {

            JSONObject jo = new JSONObject();

            jo.put("os", "android");
            jo.put("app", "ru.pribeto.catalog");
            jo.put("version", UILApplication.getVersion());
            jo.put("token", PrefUtils.getString("api.token", "YOUR_API_TOKEN"));
            jo.put("phone_model", UILApplication.getModel());
            jo.put("phone_id", UILApplication.getDeviceID());
            jo.put("lang_code", UILApplication.getLanguage());

            jo.put("country", args.getLong("country_id"));

            jo.put("subject_id", args.getLong("subject_id"));

            result = jo.toString();

            MLog.d(LOG_TAG, "request_currencies country: " + args.getLong("country_id"));
        }catch (JSONException e) {

            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }

        return result;
    }


	
	
	/**
	 * On success reads subject_id (1 when missing), decodes currencies into Nominal objects and
	 * stamps the subject id onto each nominal's currency, leaving the Nominal itself unchanged.
	 */
	public Bundle parse_currencies(String json){
		MLog.d("Catalog:MainParser:", "parse_currencies json: "+json);
		
		Bundle result = new Bundle();
	
		GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();                
        Gson gson = builder.create();
        
        Type typeMap = new TypeToken<Map<String, JsonElement>>() {}.getType();
		Type typeArrayList = new TypeToken<ArrayList<Nominal>>() {}.getType();
		
		
				
		Map<String, JsonElement> entryMap = gson.fromJson(json, typeMap);
		
		if( (entryMap.containsKey("success")) && (entryMap.get("success").getAsInt()==1 ) ) {
			MLog.d("Catalog:MainParser:", "success currenceis");
			result.putBoolean("success", true);
			
			long subject_id = 1;
			if(entryMap.containsKey("subject_id"))
				subject_id = entryMap.get("subject_id").getAsLong();
			result.putLong("subject_id", subject_id);
			
			
			JsonElement cc = entryMap.get("currencies");
			ArrayList<Nominal> cointypes = new Gson().fromJson(cc, typeArrayList);
			
			// There is no null check here: every element and its currency must be non-null, or the
			// loop throws.
			for(Nominal item: cointypes){
				item.currency.subject_id = subject_id;
			}
			
			
			result.putParcelableArrayList("currencies", cointypes);
						
			
			
		}
		else {
			result.putBoolean("success",  false);
			if(entryMap.containsKey("error")){
				result.putString("error", entryMap.get("error").getAsString());
				MLog.d("Catalog:MainParser:", "error="+entryMap.get("error").getAsString());
			}
			if(entryMap.containsKey("message"))
				result.putString("message", entryMap.get("message").getAsString());
			if(entryMap.containsKey("version_expired")){
				result.putInt("version_expired", entryMap.get("version_expired").getAsInt());
				if(entryMap.containsKey("apk_url"))
					result.putString("apk_url", entryMap.get("apk_url").getAsString());
				
				// version_expired is logged through getAsString, which also works for a numeric
				// primitive.
				MLog.d("Catalog:MainParser:", "version_expired="+entryMap.get("version_expired").getAsString());
			}	
			if(entryMap.containsKey("authenticated")){
				result.putBoolean("authenticated", (entryMap.get("authenticated").getAsInt() == 1)  );	
			}		
		}
		
		return result;		
	}
	
	
	
 	/**
 	 * Builds a catalog query in one of two modes. With a cointypes long array the listed ids are
 	 * requested directly; otherwise country_id and optional year, km_code, series, theme and
 	 * nominal filters narrow a listing. The paging keys limit_start and limit_count apply in both
 	 * modes.
 	 */
 	public String request_cointypes(Bundle params){
		MLog.d("Catalog:MainParser:", "params2:"+params.toString());
		
		String json = "";
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("os", "android");
			jobj.put("app", "ru.pribeto.catalog");
			jobj.put("version", UILApplication.getVersion());
			jobj.put("token", PrefUtils.getString("api.token", "YOUR_DEFAULT_API_TOKEN"));	
			jobj.put("phone_model", UILApplication.getModel());	
			jobj.put("phone_id", UILApplication.getDeviceID());	
			jobj.put("lang_code", UILApplication.getLanguage());	
			
			jobj.put("subject_id", params.getLong("subject_id") );	
						
			
			// Example: cointypes {12, 40} produces cointypes:[12,40] with no country or filter
			// keys. Without that key country is always sent, as 0 when country_id is missing.
			if(params.containsKey("cointypes")){
				long[] cointypes = params.getLongArray("cointypes");
				// The primitive long[] is boxed into a List<Long> so JSONArray's collection
				// constructor can build the array.
				List<Long> aj = new ArrayList<Long>();
				for(long id: cointypes)
					aj.add(id);
				JSONArray jarray1 = new JSONArray(aj);	
				jobj.put("cointypes", jarray1);	
				
			}
			else{
				jobj.put("country", params.getLong("country_id") );
				if(params.containsKey("year"))
					jobj.put("year", params.getInt("year") );	
				if(params.containsKey("km_code"))
					jobj.put("km_code", params.getString("km_code") );	
				if(params.containsKey("series"))
					jobj.put("series", params.getLong("series") );	
				if(params.containsKey("theme"))
					jobj.put("theme", params.getLong("theme") );
				// nominal and currency are sent as a pair; if nominal is given without
				// currency_id, currency goes out as 0.
				if(params.containsKey("nominal")){
					jobj.put("nominal", params.getString("nominal") );
					jobj.put("currency", params.getLong("currency_id") );
				}
			}	
			if(params.containsKey("limit_start"))
				jobj.put("limit_start", params.getInt("limit_start") );	
			if(params.containsKey("limit_count"))
				jobj.put("limit_count", params.getInt("limit_count") );	
			
			// The body text is captured before the token is removed, so only the log line loses
			// the token, not the request sent.
			json = jobj.toString();
			// keep the token out of the log
			jobj.remove("token");
			MLog.d("Catalog:MainParser:", "request_cointypes json: "+jobj.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
			YandexMetrica.reportError("Error ", e);
		}
		
		return json;		
	}
	
	
	/**
	 * On success reads subject_id (1 when missing), decodes cointypes, stamps the subject id on
	 * each non-null Cointype and on its country and currency when present, and puts the list with
	 * the total count.
	 */
	public Bundle parse_cointypes(String json){
		MLog.d("Catalog:MainParser:", "parse_cointypes json: "+json);
		
		Bundle result = new Bundle();
	
		GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();                
        Gson gson = builder.create();
        
        Type typeMap = new TypeToken<Map<String, JsonElement>>() {}.getType();
		Type typeArrayList = new TypeToken<ArrayList<Cointype>>() {}.getType();
		
						
		Map<String, JsonElement> entryMap = gson.fromJson(json, typeMap);
		
		if( (entryMap.containsKey("success")) && (entryMap.get("success").getAsInt()==1 ) ) {
			MLog.d("Catalog:MainParser:", "success");
			result.putBoolean("success", true);
			
			long subject_id = 1;
			if(entryMap.containsKey("subject_id"))
				subject_id = entryMap.get("subject_id").getAsLong();
			result.putLong("subject_id", subject_id);
			
			
			JsonElement cc = entryMap.get("cointypes");
			ArrayList<Cointype> cointypes = new Gson().fromJson(cc, typeArrayList);
			
			for(Cointype c: cointypes){
				// JSON null entries decode as null Cointype elements; they are skipped by the
				// stamping but stay in the list that is returned, so readers must allow nulls.
				if(c!=null){
					c.subject_id = subject_id;
					
					if(c.country!= null)
						c.country.subject_id = subject_id;
					if(c.currency!= null)
						c.currency.subject_id = subject_id;
				}
			}
			
			
			
			result.putParcelableArrayList("cointypes", cointypes);
						
			// total has no presence check, so every success reply must carry it.
			int total = entryMap.get("total").getAsInt();
			MLog.d("Catalog:MainParser:", "total="+total);
			result.putInt("total", total);
		}
		else {
			result.putBoolean("success",  false);
			if(entryMap.containsKey("error")){
				result.putString("error", entryMap.get("error").getAsString());
				MLog.d("Catalog:MainParser:", "error="+entryMap.get("error").getAsString());
			}
			if(entryMap.containsKey("message"))
				result.putString("message", entryMap.get("message").getAsString());
			if(entryMap.containsKey("version_expired")){
				result.putInt("version_expired", entryMap.get("version_expired").getAsInt());
				if(entryMap.containsKey("apk_url"))
					result.putString("apk_url", entryMap.get("apk_url").getAsString());
				
				MLog.d("Catalog:MainParser:", "version_expired="+entryMap.get("version_expired").getAsString());
			}	
			if(entryMap.containsKey("authenticated")){
				result.putBoolean("authenticated", (entryMap.get("authenticated").getAsInt() == 1)  );	
			}		
		}
		
		return result;		
	}
	
	
	/**
	 * Requests coin types by a String array of ids; unlike request_cointypes, no subject_id or
	 * filter keys are sent. Without cointypes only the header and optional paging go out.
	 */
	public String request_mixed_cointypes(Bundle params){
		MLog.d("Catalog:MainParser:", "params2:"+params.toString());
		
		String json = "";
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("os", "android");
			jobj.put("app", "ru.pribeto.catalog");
			jobj.put("version", UILApplication.getVersion());
			jobj.put("token", PrefUtils.getString("api.token", "YOUR_DEFAULT_API_TOKEN"));	
			jobj.put("phone_model", UILApplication.getModel());	
			jobj.put("phone_id", UILApplication.getDeviceID());	
			jobj.put("lang_code", UILApplication.getLanguage());
						
			if(params.containsKey("cointypes")){
				String[] cointypes = params.getStringArray("cointypes");
				List<String> aj = new ArrayList<String>();
				for(String id: cointypes)
					aj.add(id);
				JSONArray jarray1 = new JSONArray(aj);	
				jobj.put("cointypes", jarray1);	
				
			}
		
			if(params.containsKey("limit_start"))
				jobj.put("limit_start", params.getInt("limit_start") );	
			if(params.containsKey("limit_count"))
				jobj.put("limit_count", params.getInt("limit_count") );	
			
			json = jobj.toString();
			// keep the token out of the log
			jobj.remove("token");
			MLog.d("Catalog:MainParser:", "request_cointypes json: "+jobj.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
			YandexMetrica.reportError("Error ", e);
		}
		
		return json;		
	}
	
	
	/**
	 * Decodes cointypes and total like parse_cointypes but reads no subject_id and stamps nothing,
	 * so each Cointype keeps the values Gson read from the reply.
	 */
	public Bundle parse_mixed_cointypes(String json){
		MLog.d("Catalog:MainParser:", "parse_mixed_cointypes json: "+json);
		
		Bundle result = new Bundle();
	
		GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();                
        Gson gson = builder.create();
        
        Type typeMap = new TypeToken<Map<String, JsonElement>>() {}.getType();
		Type typeArrayList = new TypeToken<ArrayList<Cointype>>() {}.getType();
		
						
		Map<String, JsonElement> entryMap = gson.fromJson(json, typeMap);
		
		if( (entryMap.containsKey("success")) && (entryMap.get("success").getAsInt()==1 ) ) {
			MLog.d("Catalog:MainParser:", "success");
			result.putBoolean("success", true);
					
			
			JsonElement cc = entryMap.get("cointypes");
			ArrayList<Cointype> cointypes = new Gson().fromJson(cc, typeArrayList);			
			
			result.putParcelableArrayList("cointypes", cointypes);
						
			int total = entryMap.get("total").getAsInt();
			MLog.d("Catalog:MainParser:", "total="+total);
			result.putInt("total", total);
		}
		else {
			result.putBoolean("success",  false);
			if(entryMap.containsKey("error")){
				result.putString("error", entryMap.get("error").getAsString());
				MLog.d("Catalog:MainParser:", "error="+entryMap.get("error").getAsString());
			}
			if(entryMap.containsKey("message"))
				result.putString("message", entryMap.get("message").getAsString());
			if(entryMap.containsKey("version_expired")){
				result.putInt("version_expired", entryMap.get("version_expired").getAsInt());
				if(entryMap.containsKey("apk_url"))
					result.putString("apk_url", entryMap.get("apk_url").getAsString());
				
				MLog.d("Catalog:MainParser:", "version_expired="+entryMap.get("version_expired").getAsString());
			}	
			if(entryMap.containsKey("authenticated")){
				result.putBoolean("authenticated", (entryMap.get("authenticated").getAsInt() == 1)  );	
			}		
		}
		
		return result;		
	}
	
	
	
	
	/**
	 * Requests one coin type's details by subject_id and cointype_id, the latter sent under the
	 * key cointype; both become 0 when missing.
	 */
	public String request_cointype_info(Bundle params){
		String json = "";
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("os", "android");
			jobj.put("app", "ru.pribeto.catalog");
			jobj.put("version", UILApplication.getVersion());
			jobj.put("token", PrefUtils.getString("api.token", "YOUR_DEFAULT_API_TOKEN"));	
			jobj.put("phone_model", UILApplication.getModel());	
			jobj.put("phone_id", UILApplication.getDeviceID());	
			jobj.put("lang_code", UILApplication.getLanguage());	
			MLog.d("Catalog:MainParser:", "request_cointype_info json lang_code: "+UILApplication.getLanguage());
			
			jobj.put("subject_id", params.getLong("subject_id"));
			jobj.put("cointype", params.getLong("cointype_id"));		
			
			json = jobj.toString();
			// keep the token out of the log
			jobj.remove("token");
			MLog.d("Catalog:MainParser:", "request_cointype_info json: "+jobj.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
			YandexMetrica.reportError("Error ", e);
		}
		
		return json;		
	}
	
	
	/**
	 * Decodes the same info element twice, into a Cointype and into a Cointype_info, so one reply
	 * fills both parceled objects. The subject id (1 when missing) is stamped on the Cointype and
	 * its country and currency only.
	 */
	public Bundle parse_cointype_info(String json){
		MLog.d("Catalog:MainParser:", "parse_cointype_info json: "+json);
		
		Bundle result = new Bundle();
	
		GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();                
        Gson gson = builder.create();
        
        Type typeMap = new TypeToken<Map<String, JsonElement>>() {}.getType();
		Type typeCointypeInfo = new TypeToken<Cointype_info>() {}.getType();
		Type typeCointype = new TypeToken<Cointype>() {}.getType();
		
		Map<String, JsonElement> entryMap = gson.fromJson(json, typeMap);
		
		if( (entryMap.containsKey("success")) && (entryMap.get("success").getAsInt()==1 ) ) {
			MLog.d("Catalog:MainParser:", "success");
			result.putBoolean("success", true);
			
			long subject_id = 1;
			if(entryMap.containsKey("subject_id"))
				subject_id = entryMap.get("subject_id").getAsLong();
			result.putLong("subject_id", subject_id);
			
			
			JsonElement cc = entryMap.get("info");
			
			// A missing or JSON null info yields a null Cointype; it is still put, so readers of
			// cointype must allow null.
			Cointype cointype = new Gson().fromJson(cc, typeCointype);
			
			if(cointype!=null){				
				cointype.subject_id = subject_id;
				if(cointype.country != null)
					cointype.country.subject_id = subject_id;
				if(cointype.currency != null)
					cointype.currency.subject_id = subject_id;
			}
			
			// The Cointype_info is decoded from the same element and gets no subject id.
			Cointype_info cointype_info =  new Gson().fromJson(cc, typeCointypeInfo);
			
			result.putParcelable("cointype", cointype);
					
			result.putParcelable("cointype_info",  cointype_info);
		}
		else {
			result.putBoolean("success",  false);
			if(entryMap.containsKey("error")){
				result.putString("error", entryMap.get("error").getAsString());
				MLog.d("Catalog:MainParser:", "error="+entryMap.get("error").getAsString());
			}
			if(entryMap.containsKey("message"))
				result.putString("message", entryMap.get("message").getAsString());
			if(entryMap.containsKey("version_expired")){
				result.putInt("version_expired", entryMap.get("version_expired").getAsInt());
				if(entryMap.containsKey("apk_url"))
					result.putString("apk_url", entryMap.get("apk_url").getAsString());
				
				MLog.d("Catalog:MainParser:", "version_expired="+entryMap.get("version_expired").getAsString());
			}			
			
			if(entryMap.containsKey("authenticated")){
				result.putBoolean("authenticated", (entryMap.get("authenticated").getAsInt() == 1)  );	
			}	
		}
		
		return result;		
	}
	
	
	/**
	 * Builds a price query that, unlike the others here, carries no os, app, version or token
	 * header. The device id goes out as user_id_str; optional keys are copied only when present,
	 * with id_cointype renamed to cointype_id.
	 */
	public String request_price_coin(Bundle params){
		MLog.d("Catalog:MainParser:", "params2:"+params.toString());
		
		String json = "";
		try {
			JSONObject jobj = new JSONObject();

			jobj.put("user_id_str", UILApplication.getDeviceID());
						
			if(params.containsKey("id_cointype"))
				jobj.put("cointype_id", params.getLong("id_cointype"));
			
			if(params.containsKey("subject_id"))
				jobj.put("subject_id", params.getLong("subject_id"));
			
			if(params.containsKey("limit"))
				jobj.put("limit", params.getInt("limit"));
			
			if(params.containsKey("offset"))
				jobj.put("offset", params.getInt("offset"));
						
			if(params.containsKey("order_price_desc"))
				jobj.put("order_price_desc", params.getInt("order_price_desc"));			

			if(params.containsKey("currency"))
				jobj.put("currency", params.getString("currency"));
			
			// days_limit is always 182, whatever the arguments.
			jobj.put("days_limit", 182);
			
			json = jobj.toString();
			MLog.d("Catalog:MainParser:", "request_price_coin json: "+json);
			
		} catch (JSONException e) {
			e.printStackTrace();
			YandexMetrica.reportError("Error ", e);
		}
		
		return json;		
	}
	


    /**
     * Treats the presence of lots, not a success field, as success. It copies lots_count as
     * total_count, optional aggregate prices in seven currencies, and optional count and offset,
     * then builds a Cointype_price for each lot field by field. Per lot, the gbp, uah, brl and mxn
     * prices, date_add_db, and the photo and preview URL lists are optional.
     */
    public Bundle parse_price_coin(String json)
    {
        MLog.d("Catalog:MainParser:", "parse_price_coin json: " + json);

        Bundle bundle = new Bundle();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();

        // listType holds the Map<String, JsonElement> token; it is reused below to turn each lot
        // and each photo object into a key map.
        Type listType = new TypeToken<Map<String, JsonElement>>() {}.getType();
        Type mapType = new TypeToken<ArrayList<Cointype_price>>() {}.getType();

        ArrayList<Cointype_price> lots = new ArrayList<Cointype_price>();

        Map<String, JsonElement> map = gson.fromJson(json, listType);
        if (map.containsKey("lots"))
        {
            MLog.d("Catalog:MainParser:", "lots");
            bundle.putBoolean("success", true);
            // lots_count is read without a presence check, so any reply carrying lots must carry
            // it too.
            int count = map.get("lots_count").getAsInt();


            // Each aggregate is put only when its key is present; Bundle.getDouble returns 0.0 for
            // an absent key, so readers that must tell zero from missing should test containsKey.
            if (map.get("overal_price_usd") != null) {
                bundle.putDouble("overal_price_usd", map.get("overal_price_usd").getAsDouble());
            }
            if (map.get("max_price_usd") != null) {
                bundle.putDouble("max_price_usd", map.get("max_price_usd").getAsDouble());
            }
            if (map.get("min_price_usd") != null) {
                bundle.putDouble("min_price_usd", map.get("min_price_usd").getAsDouble());
            }

            if (map.get("overal_price_rub") != null) {
                bundle.putDouble("overal_price_rub", map.get("overal_price_rub").getAsDouble());
            }
            if (map.get("max_price_rub") != null) {
                bundle.putDouble("max_price_rub", map.get("max_price_rub").getAsDouble());
            }
            if (map.get("min_price_rub") != null) {
                bundle.putDouble("min_price_rub", map.get("min_price_rub").getAsDouble());
            }

            if (map.get("overal_price_euro") != null) {
                bundle.putDouble("overal_price_euro", map.get("overal_price_euro").getAsDouble());
            }
            if (map.get("max_price_euro") != null) {
                bundle.putDouble("max_price_euro", map.get("max_price_euro").getAsDouble());
            }
            if (map.get("min_price_euro") != null) {
                bundle.putDouble("min_price_euro", map.get("min_price_euro").getAsDouble());
            }

            if (map.get("overal_price_gbp") != null) {
                bundle.putDouble("overal_price_gbp", map.get("overal_price_gbp").getAsDouble());
            }
            if (map.get("max_price_gbp") != null) {
                bundle.putDouble("max_price_gbp", map.get("max_price_gbp").getAsDouble());
            }
            if (map.get("min_price_gbp") != null) {
                bundle.putDouble("min_price_gbp", map.get("min_price_gbp").getAsDouble());
            }

            if (map.get("overal_price_uah") != null) {
                bundle.putDouble("overal_price_uah", map.get("overal_price_uah").getAsDouble());
            }
            if (map.get("max_price_uah") != null) {
                bundle.putDouble("max_price_uah", map.get("max_price_uah").getAsDouble());
            }
            if (map.get("min_price_uah") != null) {
                bundle.putDouble("min_price_uah", map.get("min_price_uah").getAsDouble());
            }

            if (map.get("overal_price_brl") != null) {
                bundle.putDouble("overal_price_brl", map.get("overal_price_brl").getAsDouble());
            }
            if (map.get("max_price_brl") != null) {
                bundle.putDouble("max_price_brl", map.get("max_price_brl").getAsDouble());
            }
            if (map.get("min_price_brl") != null) {
                bundle.putDouble("min_price_brl", map.get("min_price_brl").getAsDouble());
            }

            if (map.get("overal_price_mxn") != null) {
                bundle.putDouble("overal_price_mxn", map.get("overal_price_mxn").getAsDouble());
            }
            if (map.get("max_price_mxn") != null) {
                bundle.putDouble("max_price_mxn", map.get("max_price_mxn").getAsDouble());
            }
            if (map.get("min_price_mxn") != null) {
                bundle.putDouble("min_price_mxn", map.get("min_price_mxn").getAsDouble());
            }

            if (map.get("count") != null) {
                bundle.putInt("count", map.get("count").getAsInt());
            }
            if (map.get("offset") != null) {
                MLog.d("Catalog:MainParser:", "parse_price_coin offset: "+ map.get("offset"));
                bundle.putInt("offset", map.get("offset").getAsInt());
            }

            bundle.putInt("total_count", count);

            MLog.d("Catalog:MainParser:", "parse_price_coin count: " + count);

            JsonElement je = map.get("lots");
            Map<String, JsonElement> mapped;

            MLog.d("Catalog:MainParser:", "parse_price_coin count: " + je.getAsJsonArray().size());
            // Each lot must carry id, price_rub, price_usd, price_euro and parser; a missing one
            // throws and aborts the whole reply, not just that lot.
            for (JsonElement jsonEl : je.getAsJsonArray())
            {
                MLog.d("Catalog:MainParser:", "parse_price_coin item: " + jsonEl.toString());
                Cointype_price lot = new Cointype_price();
                mapped = gson.fromJson(jsonEl.getAsJsonObject(),listType);

                lot.id = mapped.get("id").getAsInt();
                lot.price_rub = mapped.get("price_rub").getAsDouble();
                lot.price_usd = mapped.get("price_usd").getAsDouble();
                lot.price_euro = mapped.get("price_euro").getAsDouble();

                if (mapped.get("price_gbp") != null)
                    lot.price_gbp = mapped.get("price_gbp").getAsDouble();

                if (mapped.get("price_uah") != null)
                    lot.price_uah = mapped.get("price_uah").getAsDouble();

                if (mapped.get("price_brl") != null)
                    lot.price_brl = mapped.get("price_brl").getAsDouble();

                if (mapped.get("price_mxn") != null)
                    lot.price_mxn = mapped.get("price_mxn").getAsDouble();

                lot.parser = mapped.get("parser").getAsString();

                // date_add_db is skipped when absent or JSON null, since getAsString on a JsonNull
                // throws.
                if (mapped.containsKey("date_add_db") && !mapped.get("date_add_db").isJsonNull())
                {
                    lot.date_add_db = mapped.get("date_add_db").getAsString();
                }

                // photos and preview are read only when they are arrays. Each entry must be an
                // object with a url, and URLs are appended in reply order.
                if (mapped.containsKey("photos") && mapped.get("photos").isJsonArray())
                {
                    JsonElement photo_items = mapped.get("photos");
                    for (JsonElement photo_jsonEl : photo_items.getAsJsonArray())
                    {
                        Map<String, JsonElement> photo_mapped = gson.fromJson(photo_jsonEl.getAsJsonObject(),listType);
                        lot.image_urls.add(photo_mapped.get("url").getAsString());
                    }
                }

                if (mapped.containsKey("preview") && mapped.get("preview").isJsonArray())
                {
                    JsonElement photo_items = mapped.get("preview");
                    for (JsonElement photo_jsonEl : photo_items.getAsJsonArray())
                    {
                        Map<String, JsonElement> photo_mapped = gson.fromJson(photo_jsonEl.getAsJsonObject(),listType);
                        lot.preview_urls.add(photo_mapped.get("url").getAsString());
                    }
                }

                lot.dump();
                lots.add(lot);
            }

            MLog.d("Catalog:MainParser:", "parse_price_coin count1: " + lots.size());
            bundle.putParcelableArrayList("lots", lots);
        }
        else
        {
            // The failure branch records only success false and authenticated; error and message
            // are not copied.
            bundle.putBoolean("success", false);

            if (map.containsKey("authenticated")) {
                bundle.putBoolean("authenticated", (map.get("authenticated").getAsInt() == 1));
            }
        }
        return bundle;
    }

    /**
     * Builds the status body with backup settings: backup_version is always 5, weekly_backup is 0
     * when the weekly.backup.disabled preference is true and 1 otherwise, and country and currency
     * codes come from UILApplication. images_limit is added only once that preference exists.
     */
    public String request_get_status(Bundle data)
    {
        String str = "";

        try
        {
            JSONObject j = new JSONObject();

            j.put("os", "android");
            j.put("app", "ru.pribeto.catalog");
            j.put("lang_code",UILApplication.getLanguage());
            j.put("version", UILApplication.getVersion());
            j.put("phone_model", UILApplication.getModel());
            j.put("phone_id", UILApplication.getDeviceID());

            j.put("token", PrefUtils.getString("api.token", "YOUR_API_TOKEN" ));
            j.put("backup_version", 5);
            j.put("weekly_backup", (PrefUtils.getBoolean("weekly.backup.disabled", false) ? 0 : 1));

            j.put("country", UILApplication.getCountryCode());
            j.put("currency", UILApplication.getCurrency_code());

            // The preference is created by parse_get_status from a positive server value, so a
            // first status call sends no images_limit rather than the 0 default.
            if (PrefUtils.isExists("images_limit"))
            {
                j.put("images_limit", PrefUtils.getInt("images_limit", 0));
            }
            str = j.toString();
            // the token is kept out of the log
            j.remove("token");
            MLog.d("Catalog:MainParser:", "request_get_status json: " + j.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }

        return str;
    }

    /**
     * On success decodes the whole reply into Phone_status and puts it with user_id. It also has
     * side effects: a user_id different from the saved one is stored and reported as a
     * YandexMetrica profile attribute, a tariff change against the stored server.phone_status is
     * reported as TariffPlan, and a new positive images_limit is saved. Failure copies error,
     * message, version hints and authenticated.
     */
    public Bundle parse_get_status(String json)
    {
        MLog.d("Catalog:MainParser:", "parse_get_status json: " + json);

        Bundle bundle = new Bundle();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();

        Type listType = new TypeToken<Map<String, JsonElement>>() {}.getType();

        Type resultType = new TypeToken<Phone_status>(){}.getType();

        Map<String, JsonElement> map = gson.fromJson(json, listType);
        if (map.containsKey("success") && map.get("success").getAsInt() == 1)
        {
            bundle.putBoolean("success", true);

            Phone_status result = gson.fromJson(json, resultType);
            result.dump();
            bundle.putParcelable("phone_status", result);

            // user_id is read without a check, so a success reply must contain it.
            bundle.putInt("user_id", map.get("user_id").getAsInt());

            int ym_user_id = map.get("user_id").getAsInt();

            // Compared with the saved user.id (0 if never saved), so the profile is reported once
            // per new user id instead of on every status call.
            if (ym_user_id != PrefUtils.getInt("user.id", 0))
            {
                PrefUtils.putInt("user.id", ym_user_id);
                UserProfile userProfile =
                        UserProfile.newBuilder().apply(
                                Attribute.customNumber("user_id").withValue(ym_user_id)
                        ).build();
                YandexMetrica.reportUserProfile(userProfile);
            }



            // The stored status is only read here; when none is stored, no tariff change is
            // reported.
            Phone_status phone_status_old = PrefUtils.getObject("server.phone_status", Phone_status.class);

            if (phone_status_old != null)
            {
                if (result.tariff_id != phone_status_old.tariff_id)
                {
                    // Mapping: 3 gives proplus, 2 gives pro, 1 gives free, and any other id
                    // reports an empty string. The test for 1 stands outside the else-if chain,
                    // but it cannot match once 3 or 2 has matched.
                    String YM_tariff = "";
                    if (result.tariff_id == 3)
                    {
                        YM_tariff = "proplus";
                    }
                    else
                     if (result.tariff_id == 2)
                     {
                         YM_tariff = "pro";
                     }

                     if (result.tariff_id == 1)
                     {
                         YM_tariff = "free";
                     }

                    UserProfile userProfile =
                    UserProfile.newBuilder().apply(
                            Attribute.customString("TariffPlan").withValue(YM_tariff)
                    ).build();

                    YandexMetrica.reportUserProfile(userProfile);
                }
            }


            // Zero or negative limits never overwrite the stored value. Example: with 50 stored, a
            // reply of 100 saves 100, while a reply of 0 keeps 50.
            if (result.images_limit >0 && result.images_limit != PrefUtils.getInt("images_limit",0))
            {
                PrefUtils.putInt("images_limit", result.images_limit);
            }
          }
        else
        {
            bundle.putBoolean("success", false);

            if (map.containsKey("error")) {
                bundle.putString("error", map.get("error").getAsString());
                MLog.d("Catalog:MainParser:", "error=" + map.get("error").getAsString());
            }
            if (map.containsKey("message")) {
                bundle.putString("message", map.get("message").getAsString());
            }
            if (map.containsKey("version_expired"))
            {
                bundle.putInt("version_expired", map.get("version_expired").getAsInt());
                if (map.containsKey("apk_url"))
                {
                    bundle.putString("apk_url", map.get("apk_url").getAsString());
                    MLog.d("Catalog:MainParser:", "version_expired=" + map.get("apk_url").getAsString());
                }
            }
            if (map.containsKey("authenticated")) {
                bundle.putBoolean("authenticated", (map.get("authenticated").getAsInt() == 1));
            }
        }
        return bundle;
    }

    /**
     * Sends the same fields as request_get_status except images_limit: header, token,
     * backup_version 5, weekly_backup flag, country and currency.
     */
    public String  request_set_master(Bundle data)
    {
        String str = "";

        try
        {
            JSONObject j = new JSONObject();

            j.put("os", "android");
            j.put("app", "ru.pribeto.catalog");
            j.put("lang_code",UILApplication.getLanguage());
            j.put("version", UILApplication.getVersion());
            j.put("phone_model", UILApplication.getModel());
            j.put("phone_id", UILApplication.getDeviceID());

            j.put("token", PrefUtils.getString("api.token", "YOUR_API_TOKEN" ));
            j.put("backup_version", 5);
            j.put("weekly_backup", (PrefUtils.getBoolean("weekly.backup.disabled", false) ? 0 : 1));

            j.put("country", UILApplication.getCountryCode());
            j.put("currency", UILApplication.getCurrency_code());

            str = j.toString();
            // the token is kept out of the log
            j.remove("token");
            MLog.d("Catalog:MainParser:", "request_set_master json: " + j.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }

        return str;
    }

    /**
     * On success decodes the whole reply into Phone_status and puts it, without the preference
     * writes or analytics reports that parse_get_status performs. Failure copies error, message,
     * version hints and authenticated.
     */
    public Bundle parse_set_master(String json)
    {
        MLog.d("Catalog:MainParser:", "parse_auth json: " + json);

        Bundle bundle = new Bundle();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();

        Type listType = new TypeToken<Map<String, JsonElement>>() {}.getType();
        Type resultType = new TypeToken<Phone_status>(){}.getType();


        Map<String, JsonElement> map = gson.fromJson(json, listType);
        if (map.containsKey("success") && map.get("success").getAsInt() == 1)
        {
            bundle.putBoolean("success", true);

            Phone_status result = gson.fromJson(json, resultType);
            bundle.putParcelable("phone_status", result);
        }
        else
        {
            bundle.putBoolean("success", false);

            if (map.containsKey("error")) {
                bundle.putString("error", map.get("error").getAsString());
                MLog.d("Catalog:MainParser:", "error=" + map.get("error").getAsString());
            }
            if (map.containsKey("message")) {
                bundle.putString("message", map.get("message").getAsString());
            }
            if (map.containsKey("version_expired"))
            {
                bundle.putInt("version_expired", map.get("version_expired").getAsInt());
                if (map.containsKey("apk_url"))
                {
                    bundle.putString("apk_url", map.get("apk_url").getAsString());
                    MLog.d("Catalog:MainParser:", "version_expired=" + map.get("apk_url").getAsString());
                }
            }
            if (map.containsKey("authenticated")) {
                bundle.putBoolean("authenticated", (map.get("authenticated").getAsInt() == 1));
            }
        }
        return bundle;
    }


    /**
     * Reports a lot for a coin type: optional parser, id_cointype sent as cointype_id, and lot_id.
     * The device id goes out as user_id_str and no phone_id is sent.
     */
    public String  request_set_wrongtype(Bundle data)
    {
        String str = "";

        try
        {

            JSONObject j = new JSONObject();

            j.put("os", "android");
            j.put("app", "ru.pribeto.catalog");
            j.put("lang_code",UILApplication.getLanguage());
            j.put("version", UILApplication.getVersion());
            j.put("phone_model", UILApplication.getModel());
            j.put("user_id_str", UILApplication.getDeviceID());

            j.put("token", PrefUtils.getString("api.token", "YOUR_API_TOKEN" ));

            if (data.containsKey("parser"))
                j.put("parser", data.getString("parser"));

            if (data.containsKey("id_cointype"))
                j.put("cointype_id", data.getLong("id_cointype"));

            if (data.containsKey("lot_id"))
                j.put("lot_id", data.getLong("lot_id"));

            str = j.toString();
            // the token is kept out of the log
            j.remove("token");
            MLog.d("Catalog:MainParser:", "request_set_wrongtype json: " + j.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }

        return str;
    }

    /**
     * Success carries only the flag; failure copies error, message, version_expired with apk_url,
     * and authenticated.
     */
    public Bundle parse_set_wrongtype(String json)
    {
        MLog.d("Catalog:MainParser:", "parse_set_wrongtype json: " + json);

        Bundle bundle = new Bundle();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();

        Type listType = new TypeToken<Map<String, JsonElement>>() {}.getType();

        Map<String, JsonElement> map = gson.fromJson(json, listType);
        if (map.containsKey("success") && map.get("success").getAsInt() == 1)
        {
            bundle.putBoolean("success", true);

        }
        else
        {
            bundle.putBoolean("success", false);

            if (map.containsKey("error")) {
                bundle.putString("error", map.get("error").getAsString());
                MLog.d("Catalog:MainParser:", "error=" + map.get("error").getAsString());
            }
            if (map.containsKey("message")) {
                bundle.putString("message", map.get("message").getAsString());
            }
            if (map.containsKey("version_expired"))
            {
                bundle.putInt("version_expired", map.get("version_expired").getAsInt());
                if (map.containsKey("apk_url"))
                {
                    bundle.putString("apk_url", map.get("apk_url").getAsString());
                    MLog.d("Catalog:MainParser:", "version_expired=" + map.get("apk_url").getAsString());
                }
            }
            if (map.containsKey("authenticated")) {
                bundle.putBoolean("authenticated", (map.get("authenticated").getAsInt() == 1));
            }
        }
        return bundle;
    }

    /**
     * Sends the device id twice, as user_id_str and as phone_id; email, name and message are
     * copied only when present.
     */
    public String  request_send_feedback(Bundle data)
    {
        String str = "";

        try
        {

            JSONObject j = new JSONObject();

            j.put("os", "android");
            j.put("app", "ru.pribeto.catalog");
            j.put("lang_code",UILApplication.getLanguage());
            j.put("version", UILApplication.getVersion());
            j.put("phone_model", UILApplication.getModel());
            j.put("user_id_str", UILApplication.getDeviceID());

            j.put("phone_id", UILApplication.getDeviceID());


            j.put("token", PrefUtils.getString("api.token", "YOUR_API_TOKEN" ));

            if (data.containsKey("email")) {
                j.put("email", data.getString("email"));
            }
            if (data.containsKey("name")) {
                j.put("name", data.getString("name"));
            }
            if (data.containsKey("message")) {
                j.put("message", data.getString("message"));
            }

            str = j.toString();
            // the token is kept out of the log
            j.remove("token");
            MLog.d("Catalog:MainParser:", "request_send_feedback json: " + j.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }

        return str;
    }

    /**
     * Success carries only the flag; failure copies error, message, version_expired with apk_url,
     * and authenticated.
     */
    public Bundle parse_send_feedback(String json)
    {
        MLog.d("Catalog:MainParser:", "parse_send_feedback json: " + json);

        Bundle bundle = new Bundle();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();
        Type listType = new TypeToken<Map<String, JsonElement>>() {}.getType();

        Map<String, JsonElement> map = gson.fromJson(json, listType);
        if (map.containsKey("success") && map.get("success").getAsInt() == 1)
        {
            bundle.putBoolean("success", true);
        }
        else
        {
            bundle.putBoolean("success", false);
            if (map.containsKey("error")) {
                bundle.putString("error", map.get("error").getAsString());
                MLog.d("Catalog:MainParser:", "error=" + map.get("error").getAsString());
            }
            if (map.containsKey("message")) {
                bundle.putString("message", map.get("message").getAsString());
            }
            if (map.containsKey("version_expired"))
            {
                bundle.putInt("version_expired", map.get("version_expired").getAsInt());
                if (map.containsKey("apk_url"))
                {
                    bundle.putString("apk_url", map.get("apk_url").getAsString());
                    MLog.d("Catalog:MainParser:", "version_expired=" + map.get("apk_url").getAsString());
                }
            }
            if (map.containsKey("authenticated")) {
                bundle.putBoolean("authenticated", (map.get("authenticated").getAsInt() == 1));
            }
        }
        return bundle;
    }


	//параметры:
	//subject_id 			 по умолчанию 1
	//stat
	//success_recogn_count
	//backup_disabled
	public String request_get_info(Bundle params){
	
		// Builds the info request with Gson's JsonObject rather than org.json, so only
		// JsonParseException is caught. The optional stat Parcelable is cast to Backup_stat and
		// embedded as a nested object.
		String r = "";
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.serializeNulls();
		Gson gson = gsonBuilder.create();

        try {
			JsonObject obj = new JsonObject();
			obj.addProperty("os", "android");
			obj.addProperty("app", "ru.pribeto.catalog");
            obj.addProperty("lang_code", UILApplication.getLanguage());
            MLog.d("Catalog:MainParser:", "request_get_info json lang_code: " + UILApplication.getLanguage());
            obj.addProperty("version", UILApplication.getVersion());
			obj.addProperty("phone_model", UILApplication.getModel());
			obj.addProperty("user_id_str", UILApplication.getDeviceID());
			String token = PrefUtils.getString("api.token", "YOUR_API_TOKEN");
			obj.addProperty("token", token);

			long SubjectId = params.getLong("subject_id", 1);
			obj.addProperty("subject_id", SubjectId);

			if (params.containsKey("stat")) {
				// The configured Gson turns the Backup_stat fields into a JSON tree; with
				// serializeNulls, null fields appear as JSON nulls instead of being dropped.
				JsonObject objSt = gson.toJsonTree((Backup_stat)params.getParcelable("stat")).getAsJsonObject();
				obj.add ("stat", objSt);
			}
			if (params.containsKey("success_recogn_count")) {
				obj.addProperty("success_recogn_count", params.getInt("success_recogn_count"));
			}
			if (params.containsKey("backup_disabled")) {
				obj.addProperty("backup_disabled", params.getBoolean("backup_disabled"));
			}

            // For the log, every occurrence of the token text is replaced by ***. Masking is
            // skipped for an empty token because String.replace with an empty target would insert
            // the mask between every character.
            r = obj.toString();
            // токен в лог не пишем
            MLog.d("Catalog:MainParser:", "request_get_info json: " + (TextUtils.isEmpty(token) ? r : r.replace(token, "***")));
		} catch (JsonParseException e) {
			e.printStackTrace();
			YandexMetrica.reportError("Error ", e);
		}

		return r;
	}

	/**
	 * On success copies an optional info string and, only when id_card is present, event and
	 * delay; event and delay are ignored without id_card. The failure branch copies error, version
	 * hints and authenticated but not message.
	 */
	public Bundle parse_get_info(String json){
		MLog.d("Catalog:MainParser:", "parse_get_info json: " + json);
		Bundle res = new Bundle();
		
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.serializeNulls();
		Gson gson = gsonBuilder.create();
		
		java.lang.reflect.Type mapType = new TypeToken<Map<String, JsonElement>>() {}.getType();
		Map<String, JsonElement> jsonElementMap = gson.fromJson(json, mapType);

		if (jsonElementMap.containsKey("success") && 
			jsonElementMap.get("success").getAsInt() == 1){
			res.putBoolean("success", true);
			
			if (jsonElementMap.containsKey("info"))
				res.putString("info", jsonElementMap.get("info").getAsString());
			
			if (jsonElementMap.containsKey("id_card")) {
				res.putInt("id_card", jsonElementMap.get("id_card").getAsInt());
				if (jsonElementMap.containsKey("event")) {
					String data = null;
					// instanceof JsonNull turns a JSON null event into a null String in the Bundle
					// instead of letting getAsString throw.
					if (!(jsonElementMap.get("event") instanceof JsonNull)){
						data = jsonElementMap.get("event").getAsString();
					}
					res.putString("event", data);
				}
				if (jsonElementMap.containsKey("delay")) {
					// delay is read as a float, so a numeric string or number both work.
					res.putFloat("delay", jsonElementMap.get("delay").getAsFloat());
				}
			}

		} else {
			res.putBoolean("success", false);
			if (jsonElementMap.containsKey("error")) {
				res.putString("error", jsonElementMap.get("error").getAsString());
                MLog.d("Catalog:MainParser:", "error=" + jsonElementMap.get("error").getAsString());
			}
			if (jsonElementMap.containsKey("version_expired")) {
				res.putInt("version_expired", jsonElementMap.get("version_expired").getAsInt());
				if (jsonElementMap.containsKey("apk_url")) {
					res.putString("apk_url", jsonElementMap.get("apk_url").getAsString());
	                MLog.d("Catalog:MainParser:", "version_expired=" + jsonElementMap.get("apk_url").getAsString());
				}
			}
			if (jsonElementMap.containsKey("authenticated")) {
				res.putBoolean("authenticated", 
					jsonElementMap.get("authenticated").getAsInt() == 1);
			}

		}

		return res;
	}


	//type: tsl_coins, tsl_statistic, tsl_ct2photo, tsl_collection
	//параметры:  tsl_coins
	//subject_id 			 обязательный
	//cointype_id 			 обязательный
	//coins
	//параметры:  tsl_ct2photo
	//subject_id 			 обязательный
	//cointype_id 			 обязательный
	//image1
	//image2
	//параметры:  tsl_collection
	//subject_id 		обязательный
	//flag_id 			обязательный
	//collection
	//country
	//nominal
	//include_unrecognized
	//show_photo
	//параметры: tsl_statistic
	//subject_id 		обязательный
	//stat_type			0-основная статистика коллекции
    //stat_id
	//stat_data         статистика по коллекции
	//map_data			данные для рисования карты
	public String request_create_sharelink(Bundle params, DB db){
		
		// Builds a share-link body for one of four types chosen by the type argument; an unknown
		// or missing type yields only the header. Gson with Coin.SerializerForCoin registered is
		// used so coin lists go out in that serializer's shape, and the token is masked in the log
		// the same way as in request_get_info.
		String r = "";
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.serializeNulls();
		// The adapter applies to Coin values in every tree built below, both the tsl_coins list
		// and the collection list.
		gsonBuilder.registerTypeAdapter(Coin.class, new Coin.SerializerForCoin());
		Gson gson = gsonBuilder.create(); 

		try {
			JsonObject obj = new JsonObject();
			obj.addProperty("os", "android");
			obj.addProperty("app", "ru.pribeto.catalog");
            obj.addProperty("lang_code", UILApplication.getLanguage());
            obj.addProperty("version", UILApplication.getVersion());
			obj.addProperty("phone_model", UILApplication.getModel());
			obj.addProperty("phone_id", UILApplication.getDeviceID());
			String token = PrefUtils.getString("api.token", "YOUR_API_TOKEN");
			obj.addProperty("token", token);

			String type = params.getString("type", "");
			// For tsl_ct2photo, image1 and image2 are copied as given; a missing one becomes JSON
			// null because addProperty stores a null string as JsonNull.
			if (type.equals("tsl_ct2photo")){
				obj.addProperty("type", "tsl_ct2photo");
				obj.addProperty("subject_id", params.getLong("subject_id"));
				obj.addProperty("cointype_id", params.getLong("cointype_id"));
				obj.addProperty("image1", params.getString("image1"));
				obj.addProperty("image2", params.getString("image2"));
			} else if (type.equals("tsl_coins")) {
				obj.addProperty("type", "tsl_coins");
				obj.addProperty("subject_id", params.getLong("subject_id"));
				obj.addProperty("cointype_id", params.getLong("cointype_id"));
				// A missing coins list is null, which toJsonTree turns into JSON null rather than
				// an empty array.
				obj.add("coins", gson.toJsonTree(params.getParcelableArrayList("coins")));
			} else if (type.equals("tsl_collection")) {
				long subject_id = params.getLong("subject_id");
				long flag_id = params.getLong("flag_id");
				// collection is optional, a country filter is read only when present, and a
				// nominal only together with a country; a nominal without a country is ignored.
				Collection collection = (params.containsKey("collection")) ? (Collection) params.getParcelable("collection") : null;
				Country country = null;
				Nominal nominal = null;
				if (params.containsKey("country")) {
					country = (Country) params.getParcelable("country");
					if (params.containsKey("nominal")) {
						nominal = (Nominal) params.getParcelable("nominal");
					}
				}
				boolean include_unrecognized = params.getBoolean("include_unrecognized", false);
				boolean show_photo = params.getBoolean("show_photo", false);
                MLog.d("Catalog:MainParser:", "request_create_sharelink show_photo: " + show_photo);

				// The coins are gathered from the local database with the same flag, subject,
				// collection, country and nominal filters that are written into the body, plus the
				// photo and unrecognized switches.
				ArrayList<Coin> coins_for_share = Coin.getCoinsForShare(db, flag_id, subject_id, collection, country, nominal, show_photo, include_unrecognized);

				// This changes the caller's Bundle: after the call it holds coins with the
				// gathered list.
				params.putParcelableArrayList("coins", coins_for_share);

				obj.addProperty("type", "tsl_collection");
				obj.addProperty("subject_id", subject_id);
				obj.addProperty("flag_id", flag_id);
				if (collection!=null)
					obj.addProperty("collection", collection.title);
				
				if (country!=null) {
					obj.addProperty("country", country.id);
					if (nominal!=null) {
						obj.addProperty("nominal", nominal.nominal);
						// nominal.currency must be non-null whenever a nominal is given.
						obj.addProperty("currency", nominal.currency.id);
					}
				}

				obj.add("coins", gson.toJsonTree(coins_for_share));
				
			} else if (type.equals("tsl_statistic")) {
				obj.addProperty("type", "tsl_statistic");
				obj.addProperty("subject_id", params.getLong("subject_id"));

				// stat_type is read without a default, so a missing value is 0, which also selects
				// the stat_data and map_data block below.
				int stat_type = params.getInt("stat_type");

				obj.addProperty("stat_type", stat_type);

				// stat_id defaults to 0 and url to an empty string; each is_* switch below
				// defaults to false and is always sent, so the body lists every section flag
				// explicitly.
				obj.addProperty("stat_id", params.getLong("stat_id",0));
				obj.addProperty("url", params.getString("url", ""));
                obj.addProperty("is_map", params.getBoolean("is_map", false));
                obj.addProperty("is_items", params.getBoolean("is_items", false));
                obj.addProperty("is_types", params.getBoolean("is_types", false));
                obj.addProperty("is_countries", params.getBoolean("is_countries", false));
                obj.addProperty("is_weight", params.getBoolean("is_weight", false));
                obj.addProperty("is_price", params.getBoolean("is_price", false));
                obj.addProperty("is_dist_years", params.getBoolean("is_dist_years", false));
                obj.addProperty("is_dist_qualities", params.getBoolean("is_dist_qualities", false));
                obj.addProperty("is_dist_compositions", params.getBoolean("is_dist_compositions", false));
                obj.addProperty("is_dist_distributions", params.getBoolean("is_dist_distributions", false));
                obj.addProperty("is_dist_currencies", params.getBoolean("is_dist_currencies", false));
                obj.addProperty("is_dist_collections", params.getBoolean("is_dist_collections", false));

				// Для основной статистики коллекции добавим данные
				if (stat_type==0) {
					// For stat_type 0 both stat_data and map_data must be present; for a missing
					// one toJsonTree yields JSON null and getAsJsonObject or getAsJsonArray throws
					// an exception that this catch does not handle.
					Statistic.ISOCode[] map_array = (Statistic.ISOCode[]) params.getParcelableArray("map_data");
						
					obj.add("stat_data", 
						gson.toJsonTree((Statistic.CollectionStat)params.getParcelable("stat_data")).getAsJsonObject());

					obj.add("map_data", 
						gson.toJsonTree(map_array).getAsJsonArray());
				}
			}
			r = obj.toString();
            // токен в лог не пишем
            MLog.d("Catalog:MainParser:", "request_create_sharelink json: " + (TextUtils.isEmpty(token) ? r : r.replace(token, "***")));

		} catch (JsonParseException e) {
			e.printStackTrace();
			YandexMetrica.reportError("Error ", e);
		}
		return r;
	}
	
	/**
	 * On success copies type, id and an errors list of strings when present. Failure copies error,
	 * version_expired with apk_url, and authenticated.
	 */
	public Bundle parse_create_sharelink(String json){
		MLog.d("Catalog:MainParser:", "parse_create_sharelink json: " + json);
		
		Bundle res = new Bundle();

		GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeNulls();
		Gson gson = gsonBuilder.create();
		java.lang.reflect.Type mapType = new TypeToken<Map<String, JsonElement>>() {}.getType();
		Map<String, JsonElement> jsonElementMap = gson.fromJson(json, mapType);
		java.lang.reflect.Type listType = new TypeToken<ArrayList<String>>() {}.getType();

		if (jsonElementMap.containsKey("success") && 
			jsonElementMap.get("success").getAsInt() == 1){

			res.putBoolean("success", true);
			if (jsonElementMap.containsKey("type"))
				res.putString("type", jsonElementMap.get("type").getAsString());
			if (jsonElementMap.containsKey("id"))
				res.putString("id", jsonElementMap.get("id").getAsString());
			if (jsonElementMap.containsKey("errors")){
				ArrayList<String> errors = gson.fromJson(jsonElementMap.get("errors"), listType);
				res.putStringArrayList("errors", errors);
			}
		
		} else {
			res.putBoolean("success", false);
			if (jsonElementMap.containsKey("error")) {
				res.putString("error", jsonElementMap.get("error").getAsString());
                MLog.d("Catalog:MainParser:", "error=" + jsonElementMap.get("error").getAsString());
			}
			if (jsonElementMap.containsKey("version_expired")) {
				res.putInt("version_expired", jsonElementMap.get("version_expired").getAsInt());
				if (jsonElementMap.containsKey("apk_url")) {
					res.putString("apk_url", jsonElementMap.get("apk_url").getAsString());
	                MLog.d("Catalog:MainParser:", "version_expired=" + jsonElementMap.get("apk_url").getAsString());
				}
			}
			if (jsonElementMap.containsKey("authenticated")) {
				res.putBoolean("authenticated", 
					jsonElementMap.get("authenticated").getAsInt() == 1);
			}
			
		}
		
		return res;
	}


	public String request_get_sharelink(Bundle params){
		// Sends the header and, when given, the link id, the same key that parse_create_sharelink
		// returns; the token is masked in the log.
		String r = "";
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.serializeNulls();
		gsonBuilder.create();

		try {
			JsonObject obj = new JsonObject();
			obj.addProperty("os", "android");
			obj.addProperty("app", "ru.pribeto.catalog");
            obj.addProperty("lang_code", UILApplication.getLanguage());
			obj.addProperty("version", UILApplication.getVersion());
			obj.addProperty("phone_model", UILApplication.getModel());
			obj.addProperty("phone_id", UILApplication.getDeviceID());
			
			String token = PrefUtils.getString("api.token", "YOUR_API_TOKEN");
			obj.addProperty("token", token);

			if (params.containsKey("id")) 
				obj.addProperty("id", params.getString("id"));

			r = obj.toString();
            // токен в лог не пишем
            MLog.d("Catalog:MainParser:", "request_get_sharelink json: " + (TextUtils.isEmpty(token) ? r : r.replace(token, "***")));

		} catch (JsonParseException e) {
			e.printStackTrace();
			YandexMetrica.reportError("Error ", e);
		}

		return r;
	}


    /**
     *Класс обработки данных
     */

    public Bundle parse_get_sharelink(String json) {
        // Decodes a share-link reply by its type and also puts the raw reply under json. Nested
        // country, nominal currency and coins get the link's subject id, 1 when missing. A
        // JsonSyntaxException is caught and sets success to false, but keys already put before the
        // error stay in the Bundle.
        MLog.d("Catalog:MainParser:", "parse_get_sharelink json: " + json);
        Bundle out = new Bundle();
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        Gson gson = builder.create();
        Type typeMap = new TypeToken<Map<String, JsonElement>>() {}.getType();
        Type typeCoinsArray = new TypeToken<ArrayList<Coin>>(){}.getType();
        Type typeFlagObj = new TypeToken<Flag>(){}.getType();
        Type typeCountryObj = new TypeToken<Country>(){}.getType();
        Type typeNominalObj = new TypeToken<Nominal>(){}.getType();
        try {
            Map<String, JsonElement> map = gson.fromJson(json, typeMap);
            // success must equal 1. The type switch runs only when type is present, while id is
            // copied for any successful reply.
            if (map.containsKey("success") && map.get("success").getAsInt() == 1) { // SUCCESS
                out.putBoolean("success", true);
                if (map.containsKey("type")) {
                    String type = map.get("type").getAsString();
                    out.putString("type", type);
                    out.putString("json", json);

                    switch(type) { // в зависимости от типа ссылки заполняем bundle
                        case "tsl_collection" :
                            long subject_id = 1;
                            if (map.containsKey("subject_id"))
                                subject_id = map.get("subject_id").getAsLong();
                            out.putLong("subject_id", subject_id);

                            if (map.containsKey("flag")) {
                                JsonElement flagJsonObj = map.get("flag");
                                Gson gsonFlag = new Gson();
                                // The flag is decoded without a subject id, unlike country and
                                // nominal.
                                Flag flag = gsonFlag.fromJson(flagJsonObj, typeFlagObj);
                                out.putParcelable("flag", flag);
                            }
                            if (map.containsKey("collection"))
                                out.putString("collection", map.get("collection").getAsString());
                            if (map.containsKey("country")) {
                                JsonElement countryObj = map.get("country");
                                Gson gsonCountry = new Gson();
                                Country country = gsonCountry.fromJson(countryObj, typeCountryObj);
                                if (country != null) {
                                    country.subject_id = subject_id; // все объекты возвращенные в ссылке, будут того же subject_id
                                    out.putParcelable("country", country);
                                }
                            }
                            if (map.containsKey("nominal")) {
                                JsonElement nominalObj = map.get("nominal");
                                Gson gsonNominal = new Gson();
                                Nominal nominal = gsonNominal.fromJson(nominalObj, typeNominalObj);
                                // A nominal without a currency is dropped entirely rather than put
                                // without a subject id.
                                if ((nominal != null) && (nominal.currency != null)) {
                                    nominal.currency.subject_id = subject_id; // все объекты возвращенные в ссылке, будут того же subject_id
                                    out.putParcelable("nominal", nominal);
                                }
                            }
                            break;

                        case "tsl_coins" :

                            // cointype_id is required for tsl_coins and tsl_ct2photo replies; a
                            // missing one throws before the other keys are copied.
                            out.putLong("cointype_id", map.get("cointype_id").getAsLong());
                            long coinSubjectId = 1;
                            if (map.containsKey("subject_id"))
                                coinSubjectId = map.get("subject_id").getAsLong();
                            out.putLong("subject_id", coinSubjectId);
                            if (map.containsKey("coins")) {
                                JsonElement coinsArray = map.get("coins");
                                Gson gsonCoins = new Gson();
                                ArrayList<Coin> coins = gsonCoins.fromJson(coinsArray, typeCoinsArray);
                                // Only coins with subject_id 0 take the link's subject id; coins
                                // that came with their own keep it. Example: link subject 2 and
                                // coins with 0 and 5 become 2 and 5.
                                if (coins != null)
                                    for(Coin coin : coins)
                                        if (coin.subject_id == 0) coin.subject_id = coinSubjectId; // если нет - подставляем
                                out.putParcelableArrayList("coins", coins);
                            }
                            break;

                        case "tsl_statistic" :
                            long statSubKectId = 1;
                            if (map.containsKey("subject_id")) statSubKectId = map.get("subject_id").getAsLong();
                            out.putLong("subject_id", statSubKectId);
                            if (map.containsKey("flag")) {
                                JsonElement flagJsonObj = map.get("flag");
                                Gson gsonFlag = new Gson();
                                Flag flag = gsonFlag.fromJson(flagJsonObj, typeFlagObj);
                                out.putParcelable("flag", flag);
                            }
                            if (map.containsKey("collection"))
                                out.putString("collection", map.get("collection").getAsString());
                            if (map.containsKey("country")) {
                                JsonElement countryObj = map.get("country");
                                Gson gsonCountry = new Gson();
                                Country country = gsonCountry.fromJson(countryObj, typeCountryObj);
                                if (country != null) {
                                    country.subject_id = statSubKectId; // все объекты возвращенные в ссылке, будут того же subject_id
                                    out.putParcelable("country", country);
                                }
                            }
                            int stat_type = -1; // тип статистики не передан
                            if (map.containsKey("stat_type")) {
                                // stat_type is put only when the reply has it; otherwise the -1
                                // marker stays local and the statistics block is skipped.
                                stat_type = map.get("stat_type").getAsInt();
                                out.putInt("stat_type", stat_type);
                            }
                            if (map.containsKey("url"))
                                out.putString("url", map.get("url").getAsString());
                            if (stat_type == 0) { // для коллекции сразу передаем данные статистики
                                Type typeCollectionStatObj = new TypeToken<Statistic.CollectionStat>() {} .getType();
                                Type typeISOCodeArray = new TypeToken<Statistic.ISOCode[]>() {} .getType();

                                if (map.containsKey("stat_data")) {
                                    JsonElement statJsonObj = map.get("stat_data");
                                    Gson gsonStat = new Gson();
                                    Statistic.CollectionStat statData = gsonStat.fromJson(statJsonObj, typeCollectionStatObj);
                                    out.putParcelable("stat_data", statData);
                                }
                                if (map.containsKey("map_data")) {
                                    JsonElement mapJson = map.get("map_data");
                                    Gson gsonMap = new Gson();
                                    Statistic.ISOCode[] map_data = gsonMap.fromJson(mapJson, typeISOCodeArray);
                                    out.putParcelableArray("map_data", map_data);
                                }
                                // Each flag is false when absent; present values go through
                                // getAsBoolean, so only a JSON true or the text true gives true.
                                out.putBoolean("is_items", (map.containsKey("is_items") && map.get("is_items").getAsBoolean()));
                                out.putBoolean("is_types", (map.containsKey("is_types") && map.get("is_types").getAsBoolean()));
                                out.putBoolean("is_countries", (map.containsKey("is_countries") && map.get("is_countries").getAsBoolean()));
                                out.putBoolean("is_weight", (map.containsKey("is_weight") && map.get("is_weight").getAsBoolean()));
                                out.putBoolean("is_price", (map.containsKey("is_price") && map.get("is_price").getAsBoolean()));
                                out.putBoolean("is_map", (map.containsKey("is_map") && map.get("is_map").getAsBoolean()));
                            }

                            break;
                        case "tsl_ct2photo" :
                            out.putLong("cointype_id", map.get("cointype_id").getAsLong());
                            if (map.containsKey("subject_id"))
                                out.putLong("subject_id", map.get("subject_id").getAsLong());
                            else
                                out.putLong("subject_id", 1);
                            // Images are put only when present and not JSON null, which covers the
                            // nulls request_create_sharelink sends for missing images.
                            if (map.containsKey("image1") && !map.get("image1").isJsonNull())
                                out.putString("image1", map.get("image1").getAsString());
                            if (map.containsKey("image2") && !map.get("image2").isJsonNull())
                                out.putString("image2", map.get("image2").getAsString());
                            break;

                        default:
                            break;
                    }

                }

                if (map.containsKey("id"))
                    out.putString("id", map.get("id").getAsString());
            }
            else { // ошибка
                out.putBoolean("success", false);
                if (map.containsKey("error")) {
                    out.putString("error", map.get("error").getAsString());
                    MLog.d("Catalog:MainParser:", "error=" + map.get("error").getAsString());
                }

                if (map.containsKey("version_expired")) {
                    out.putInt("version_expired", map.get("version_expired").getAsInt());
                    if (map.containsKey("apk_url"))
                        out.putString("apk_url", map.get("apk_url").getAsString());
                    // min_version is copied only inside the version_expired case.
                    if (map.containsKey("min_version"))
                        out.putString("min_version", map.get("min_version").getAsString());
                    MLog.d("Catalog:MainParser:", "version_expired=" + map.get("version_expired").getAsInt());
                }
                if (map.containsKey("authenticated")) out.putBoolean("authenticated", map.get("authenticated").getAsInt() == 1);

            }
        } catch(JsonSyntaxException exc) {
            out.putBoolean("success", false);
            exc.printStackTrace();
            MLog.e("Catalog:MainParser:", "JsonSyntaxException: " + exc.getMessage());
        }

        return out;
    }

    // Загрузка изображений
    public String request_link_save_images(Bundle param) {
        // Uploads a coin's photos. The coin Parcelable is serialised with a Gson that has no
        // custom Coin adapter, and each side whose URI is set and non-empty is read from its file
        // as Base64 into side1_img or side2_img. The coin object is added after the images, and
        // the body is not logged.
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        Gson gson = builder.create();
        String json = "";

        try {
            JsonObject obj = new JsonObject();
            obj.addProperty("os", "android");
            obj.addProperty("app", "ru.pribeto.catalog");
            obj.addProperty("version", UILApplication.getVersion());
            obj.addProperty("token", PrefUtils.getString("api.token", "API_TOKEN_PLACEHOLDER"));
            obj.addProperty("lang_code", UILApplication.getLanguage());
            obj.addProperty("phone_model", UILApplication.getModel());
            obj.addProperty("phone_id", UILApplication.getDeviceID());

            // coin is required; without it the conversion to a JSON object throws before any image
            // is read.
            Coin coin = param.getParcelable("coin");
            JsonObject coinObject = gson.toJsonTree(coin).getAsJsonObject();

            String base64;
            // The URI decides whether a side is sent, while the bytes are read from the path
            // returned by side1_path().
            if ((coin.side1_uri != null) && !coin.side1_uri.isEmpty()) {
                base64 = FileUtils.file2base64(coin.side1_path());
                obj.addProperty("side1_img", base64);
                MLog.d( "Catalog:MainParser:", "request_save_images side1: " + coin.side1_path() + ", len=" + base64.length());
            }
            if ((coin.side2_uri != null) && !coin.side2_uri.isEmpty()) {
                base64 = FileUtils.file2base64(coin.side2_path());
                obj.addProperty("side2_img", base64);
                MLog.d( "Catalog:MainParser:", "request_save_images side2: " + coin.side2_path() + ", len=" + base64.length());
            }
            obj.add("coin", coinObject);

            json = obj.toString();

        } catch(JsonParseException exc) {
            exc.printStackTrace();
            YandexMetrica.reportError("Error ", exc);
        }
        return json;
    }

    /**
     * On success returns new_urls as a string list when present. Failure copies only error and
     * message, with no version or authentication hints.
     */
    public Bundle parse_link_save_images(String json) {
        Bundle out = new Bundle();

        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        Gson gson = builder.create();
        Type typeMap = new TypeToken<Map<String, JsonElement>>() {}.getType();
        Type typeNewUrls = new TypeToken<ArrayList<String>>(){}.getType();

        Map<String, JsonElement> map = gson.fromJson(json, typeMap);
        if (map.containsKey("success") && map.get("success").getAsInt() == 1) { // SUCCESS
            out.putBoolean("success", true);
            if (map.containsKey("new_urls"))
                out.putStringArrayList("new_urls", gson.fromJson(map.get("new_urls"), typeNewUrls));
        }
        else {
            out.putBoolean("success", false);
            if (map.containsKey("error")) {
                MLog.d("Catalog:MainParser:", "error=" + map.get("error").getAsString());
                out.putString("error", map.get("error").getAsString());
            }
            if (map.containsKey("message")) {
                out.putString("message", map.get("message").getAsString());
            }
        }
        return out;
    }


    // Список тем и серий
    public String request_series_themes(Bundle param) {
        // Queries series and themes for a subject. country_id, series_id and theme_id are renamed
        // to country, series and theme; all_countries goes out as 1 only when true, and paging
        // keys are optional.
        String json = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("os", "android");
            obj.put("app", "ru.pribeto.catalog");
            obj.put("version", UILApplication.getVersion());
            obj.put("token", PrefUtils.getString("api.token", "API_TOKEN_PLACEHOLDER"));
            obj.put("phone_model", UILApplication.getModel());
            obj.put("phone_id", UILApplication.getDeviceID());
            obj.put("lang_code", UILApplication.getLanguage());

            obj.put("subject_id", param.getLong("subject_id"));
            if (param.containsKey("country_id"))
                obj.put("country", param.getLong("country_id"));
            if (param.containsKey("series_id"))
                obj.put("series", param.getLong("series_id"));
            if (param.containsKey("theme_id"))
                obj.put("theme", param.getLong("theme_id"));
            if (param.getBoolean("all_countries", false))
                obj.put("all_countries", 1);

            if (param.containsKey("limit_start"))
                obj.put("limit_start", param.getInt("limit_start"));
            if (param.containsKey("limit_count"))
                obj.put("limit_count", param.getInt("limit_count"));

            json = obj.toString();
            obj.remove("token"); // токен в лог не пишем
            MLog.d("Catalog:MainParser:", "request_series_themes json: " + obj.toString());
        } catch(JSONException exc) {
            exc.printStackTrace();
            YandexMetrica.reportError("Error ", exc);
        }

        return json;
    }

    public Bundle parse_series_themes(String json) {
        // On success reads subject_id (1 when missing) and stamps it on every country and every
        // non-null cointype, with its country and currency. total is required, and read, only when
        // cointypes is present.
        MLog.d("Catalog:MainParser:", "parse_series_themes json: " + json);
        Bundle out = new Bundle();
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        Gson gson = builder.create();
        Type typeMap = new TypeToken<Map<String, JsonElement>>() {}.getType();
        Type typeCountriesArray = new TypeToken<ArrayList<Country>>(){}.getType();
        Type typeCointypeArray = new TypeToken<ArrayList<Cointype>>(){}.getType();

        Map<String, JsonElement> map = gson.fromJson(json, typeMap);

        if (map.containsKey("success") && map.get("success").getAsInt() == 1) { // SUCCESS
            MLog.d("Catalog:MainParser:", "success");
            out.putBoolean("success", true);

            long subject_id = 1L; // по умолчанию
            if (map.containsKey("subject_id")) subject_id = map.get("subject_id").getAsLong();
            out.putLong("subject_id", subject_id);

            if (map.containsKey("countries")) {
                JsonElement countriesArray = map.get("countries");
                Gson gsonCoins = new Gson();
                ArrayList<Country> countries = gsonCoins.fromJson(countriesArray, typeCountriesArray);
                // Country entries are not null-checked, so a JSON null in countries throws here.
                for(Country country : countries) country.subject_id = subject_id;
                out.putParcelableArrayList("countries", countries);
            }
            if (map.containsKey("cointypes")) {
                JsonElement cointypeArray = map.get("cointypes");
                Gson gsonCoins = new Gson();
                ArrayList<Cointype> cointypes = gsonCoins.fromJson(cointypeArray, typeCointypeArray);
                for(Cointype cointype : cointypes)
                    if (cointype != null) {
                        cointype.subject_id = subject_id;
                        if (cointype.country != null)
                            cointype.country.subject_id = subject_id;
                        if (cointype.currency != null)
                            cointype.currency.subject_id = subject_id;
                    }
                out.putParcelableArrayList("cointypes", cointypes);
                out.putInt("total", map.get("total").getAsInt());
            }
        }
        else {
            out.putBoolean("success", false);
            if (map.containsKey("error")) {
                out.putString("error", map.get("error").getAsString());
                MLog.d("Catalog:MainParser:", "error=" + map.get("error").getAsString());
            }
            if (map.containsKey("message")) out.putString("message", map.get("message").getAsString());
            if (map.containsKey("version_expired")) {
                out.putInt("version_expired", map.get("version_expired").getAsInt());
                if (map.containsKey("apk_url"))
                    out.putString("apk_url", map.get("apk_url").getAsString());
                MLog.d("Catalog:MainParser:", "version_expired=" + map.get("version_expired").getAsInt());
            }
            if (map.containsKey("authenticated")) out.putBoolean("authenticated", map.get("authenticated").getAsInt() == 1);
        }

        return out;
    }
    // Получение токена для аукционов

    public String request_get_auction_token(Bundle param) {
        // Sends only the standard header with the token; the token is removed before the log line.
        String json = "";

        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        builder.create();
        try {
            JsonObject obj = new JsonObject();
            obj.addProperty("os", "android");
            obj.addProperty("app", "ru.pribeto.catalog");
            obj.addProperty("lang_code", UILApplication.getLanguage());
            obj.addProperty("version", UILApplication.getVersion());
            obj.addProperty("phone_model", UILApplication.getModel());
            obj.addProperty("phone_id", UILApplication.getDeviceID());
            obj.addProperty("token", PrefUtils.getString("api.token", "API_TOKEN_PLACEHOLDER"));

            json = obj.toString();
            obj.remove("token"); // токен в лог не пишем
            MLog.d("Catalog:MainParser:", "request_get_auction_token json: " + obj.toString());
        } catch(JsonParseException exc) {
            exc.printStackTrace();
            YandexMetrica.reportError("Error ", exc);
        }

        return json;
    }



    // Auction: get auction token
    public Bundle parse_get_auction_token(String json_str){
        // On success returns maktun_auth_token when present. Failure copies error, version_expired
        // with apk_url and min_version, and authenticated. A JsonSyntaxException becomes success
        // false.
        MLog.d("Catalog:MainParser:", "parse_get_auction_token json: " + json_str);
        Bundle response = new Bundle();
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        Gson gson = builder.create();
        Type type = new TypeToken<Map<String, JsonElement>>(){}.getType();
        Type ImageLinkArrayListType = new TypeToken<ArrayList<Coin>>(){}.getType();
        try {
            Map<String, JsonElement> responseObj = gson.fromJson(json_str, type);
            if (responseObj.containsKey("success") && responseObj.get("success").getAsInt()==1){
                response.putBoolean("success", true);
                if (responseObj.containsKey("maktun_auth_token"))
                    response.putString("maktun_auth_token", responseObj.get("maktun_auth_token").getAsString());
            } else {
                response.putBoolean("success", false);
                if (responseObj.containsKey("error")) {
                    response.putString("error", responseObj.get("error").getAsString());
                    MLog.d("Catalog:MainParser:", "error=" + responseObj.get("error").getAsString());
                }
                if (responseObj.containsKey("version_expired")) {
                    response.putInt("version_expired", responseObj.get("version_expired").getAsInt());
                    if (responseObj.containsKey("apk_url"))
                        response.putString("apk_url", responseObj.get("apk_url").getAsString());
                    if (responseObj.containsKey("min_version"))
                        response.putString("min_version", responseObj.get("min_version").getAsString());
                    MLog.d("Catalog:MainParser:", "version_expired=" + responseObj.get("version_expired").getAsInt());
                }
                if (responseObj.containsKey("authenticated"))
                    response.putBoolean("authenticated", responseObj.get("authenticated").getAsInt() == 1);
            }
        } catch (JsonSyntaxException e) {
            response.putBoolean("success", false);
            e.printStackTrace();
            MLog.e("Catalog:MainParser:", "JsonSyntaxException: " + e.getMessage());
        }
        return response;
    }

    // Auction: get auction info
    public String request_get_auction_info(Bundle args){
        // Sends only the standard header with the token, like the auction token request.
        String result = "";
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        Gson gson = builder.create();
        try {
            JsonObject params = new JsonObject();
            params.addProperty("os", "android");
            params.addProperty("app", "ru.pribeto.catalog");
            params.addProperty("lang_code", UILApplication.getLanguage());
            params.addProperty("version", UILApplication.getVersion());
            params.addProperty("phone_model", UILApplication.getModel());
            params.addProperty("phone_id", UILApplication.getDeviceID());
            params.addProperty("token", PrefUtils.getString("api.token", "YOUR_API_TOKEN"));

            result = params.toString();
            MLog.d("Catalog:MainParser:", "request_get_auction_info json: " + result);

        } catch (JsonParseException e) {
            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }
        return result;
    }

    public Bundle parse_get_auction_info(String json_str){
        // Success is signalled by an auction object, not a success field. Its id, name, url,
        // time_start, time_finish and can_show are copied when present, the times as ints. Failure
        // copies only error, and a JsonSyntaxException becomes success false.
        MLog.d("Catalog:MainParser:", "parse_get_auction_info json: " + json_str);
        Bundle response = new Bundle();
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        Gson gson = builder.create();
        Type type = new TypeToken<Map<String, JsonElement>>(){}.getType();
        Type ImageLinkArrayListType = new TypeToken<ArrayList<Coin>>(){}.getType();
        try {
            Map<String, JsonElement> responseObj = gson.fromJson(json_str, type);
            if (responseObj.containsKey("auction")){
                response.putBoolean("success", true);

                // The auction object is decoded into its own key map using the same map type.
                Map<String, JsonElement> auction_map = gson.fromJson(responseObj.get("auction"), type);
                if (auction_map.containsKey("id"))
                    response.putInt("id", auction_map.get("id").getAsInt());
                if (auction_map.containsKey("name"))
                    response.putString("name", auction_map.get("name").getAsString());
                if (auction_map.containsKey("url"))
                    response.putString("url", auction_map.get("url").getAsString());
                if (auction_map.containsKey("time_finish"))
                    response.putInt("time_finish", auction_map.get("time_finish").getAsInt());
                if (auction_map.containsKey("time_start"))
                    response.putInt("time_start", auction_map.get("time_start").getAsInt());
                if (auction_map.containsKey("can_show"))
                    response.putInt("can_show", auction_map.get("can_show").getAsInt());
            } else {
                response.putBoolean("success", false);
                if (responseObj.containsKey("error")) {
                    response.putString("error", responseObj.get("error").getAsString());
                    MLog.d("Catalog:MainParser:", "error=" + responseObj.get("error").getAsString());
                }
            }
        } catch (JsonSyntaxException e) {
            response.putBoolean("success", false);
            e.printStackTrace();
            MLog.e("Catalog:MainParser:", "JsonSyntaxException: " + e.getMessage());
        }
        return response;
    }

    // get_channels
    public String request_get_channels(Bundle args){
        // Sends only the standard header with the token.
        String result = "";
        try {
            JSONObject params = new JSONObject();
            params.put("os", "android");
            params.put("app", "ru.pribeto.catalog");
            params.put("version", UILApplication.getVersion());
            params.put("token", PrefUtils.getString("api.token", "YOUR_API_TOKEN"));
            params.put("phone_model", UILApplication.getModel());
            params.put("phone_id", UILApplication.getDeviceID());
            params.put("lang_code", UILApplication.getLanguage());
            result = params.toString();
            MLog.d("Catalog:MainParser:", "request_get_channels json: " + result);
        } catch (JSONException e) {
            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }
        return result;
    }

    public Bundle parse_get_channels(String json_str){
        // Builds one list: subscribed channels first, each marked subscribed true, then favorite
        // channels appended as decoded. Nothing removes duplicates, so a channel in both lists
        // appears twice.
        MLog.d("Catalog:MainParser:", "parse_get_channels json: " + json_str);
        Bundle response = new Bundle();
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        Gson gson = builder.create();
        Type type = new TypeToken<Map<String, JsonElement>>(){}.getType();
        Type channelListType = new TypeToken<ArrayList<Channel>>() {
        }.getType();
        Map<String, JsonElement> responseObj = gson.fromJson(json_str, type);
        if (responseObj.containsKey("success") && responseObj.get("success").getAsInt()==1) {
            MLog.d("Catalog:MainParser:", "success");
            response.putBoolean("success", true);
            ArrayList<Channel> all_channels = new ArrayList<Channel>();

            if (responseObj.containsKey("subscribed")) {
                JsonElement subscribed = responseObj.get("subscribed");
                // subscribed must be an array when present; a JSON null yields a null list and the
                // loop throws.
                ArrayList<Channel> subscribedList = new Gson().fromJson(subscribed, channelListType);
                for (Channel channel : subscribedList)
                    channel.subscribed = true;
                all_channels.addAll(subscribedList);
            }
            if (responseObj.containsKey("favorite")) {
                JsonElement favorite = responseObj.get("favorite");
                ArrayList<Channel> favoriteList = new Gson().fromJson(favorite, channelListType);
                all_channels.addAll(favoriteList);
            }
            response.putParcelableArrayList("channels", all_channels);
        } else {
            response.putBoolean("success", false);
            if (responseObj.containsKey("error")) {
                response.putString("error", responseObj.get("error").getAsString());
                MLog.d("Catalog:MainParser:", "error=" + responseObj.get("error").getAsString());
            }
            if (responseObj.containsKey("message"))
                response.putString("message", responseObj.get("message").getAsString());
            if (responseObj.containsKey("version_expired")) {
                response.putInt("version_expired", responseObj.get("version_expired").getAsInt());
                if (responseObj.containsKey("apk_url"))
                    response.putString("apk_url", responseObj.get("apk_url").getAsString());
                MLog.d("Catalog:MainParser:", "version_expired=" + responseObj.get("version_expired").getAsInt());
            }
        }
        return response;
    }

    // get_channel_coins
    public String request_get_channel_coins(Bundle args){
        // channel_id defaults to 0; new_only goes out as 1 only when true, and max_add_time and
        // the paging keys only when present.
        String result = "";
        try {
            JSONObject params = new JSONObject();
            params.put("os", "android");
            params.put("app", "ru.pribeto.catalog");
            params.put("version", UILApplication.getVersion());
            params.put("token", PrefUtils.getString("api.token", "YOUR_API_TOKEN"));
            params.put("phone_model", UILApplication.getModel());
            params.put("phone_id", UILApplication.getDeviceID());
            params.put("lang_code", UILApplication.getLanguage());

            params.put("channel_id", args.getLong("channel_id", 0));
            if (args.getBoolean("new_only", false)) params.put("new_only", 1);
            if (args.containsKey("max_add_time")) params.put("max_add_time", args.getLong("max_add_time"));
            if (args.containsKey("limit_start")) params.put("limit_start", args.getInt("limit_start"));
            if (args.containsKey("limit_count")) params.put("limit_count", args.getInt("limit_count"));
            result = params.toString();
            MLog.d("Catalog:MainParser:", "request_get_channel_coins json: " + result);
        } catch (JSONException e) {
            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }
        return result;
    }

    public Bundle parse_get_channel_coins(String json_str){
        // On success decodes coins as ChannelCoin objects without subject stamping, and cointypes
        // with the subject id (1 when missing) stamped like parse_cointypes. total is required on
        // success. Failure copies error, message and version hints.
        MLog.d("Catalog:MainParser:", "parse_get_channel_coins json: " + json_str);
        Bundle response = new Bundle();
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        Gson gson = builder.create();
        Type type = new TypeToken<Map<String, JsonElement>>(){}.getType();
        Type coinListType = new TypeToken<ArrayList<ChannelCoin>>() {
        }.getType();
        Type cointypeListType = new TypeToken<ArrayList<Cointype>>() {
        }.getType();
        Map<String, JsonElement> responseObj = gson.fromJson(json_str, type);
        if (responseObj.containsKey("success") && responseObj.get("success").getAsInt()==1) {
            MLog.d("Catalog:MainParser:", "success");
            response.putBoolean("success", true);

            if (responseObj.containsKey("coins")) {
                JsonElement coins = responseObj.get("coins");
                ArrayList<ChannelCoin> coinList = new Gson().fromJson(coins, coinListType);
                response.putParcelableArrayList("coins", coinList);

                // Each coin's cointype id and both image sources are logged.
                for (ChannelCoin coin : coinList)
                    MLog.d("Catalog:MainParser:", "coins="+coin.cointype_id+", side1="+coin.side1_src+", side2="+coin.side2_src);
            }

            long subject_id = 1;
            if (responseObj.containsKey("subject_id"))
                subject_id = responseObj.get("subject_id").getAsLong();
            response.putLong("subject_id", subject_id);
            if (responseObj.containsKey("cointypes")) {
                JsonElement cointypes = responseObj.get("cointypes");
                ArrayList<Cointype> cointypeList = new Gson().fromJson(cointypes, cointypeListType);
                // set subject.id to all cointypes, countries, curencies
                for (Cointype type_el : cointypeList){
                    if (type_el != null){
                        type_el.subject_id = subject_id;
                        if (type_el.country != null) type_el.country.subject_id = subject_id;
                        if (type_el.currency != null) type_el.currency.subject_id = subject_id;
                    }
                }
                response.putParcelableArrayList("cointypes", cointypeList);
            }
            // total is read without a check, so every success reply must include it.
            int total = responseObj.get("total").getAsInt();
            MLog.d("Catalog:MainParser:", "total="+total);
            response.putInt("total", total);
        } else {
            response.putBoolean("success", false);
            if (responseObj.containsKey("error")) {
                response.putString("error", responseObj.get("error").getAsString());
                MLog.d("Catalog:MainParser:", "error=" + responseObj.get("error").getAsString());
            }
            if (responseObj.containsKey("message"))
                response.putString("message", responseObj.get("message").getAsString());
            if (responseObj.containsKey("version_expired")) {
                response.putInt("version_expired", responseObj.get("version_expired").getAsInt());
                if (responseObj.containsKey("apk_url"))
                    response.putString("apk_url", responseObj.get("apk_url").getAsString());
                MLog.d("Catalog:MainParser:", "version_expired=" + responseObj.get("version_expired").getAsInt());
            }
        }
        return response;
    }

    // channel_subscribe
    public String request_channel_subscribe(Bundle args){
        // Subscribes by a link string, sent as an empty string when the caller gives none.
        String result = "";
        try {
            JSONObject params = new JSONObject();
            params.put("os", "android");
            params.put("app", "ru.pribeto.catalog");
            params.put("version", UILApplication.getVersion());
            params.put("token", PrefUtils.getString("api.token", "YOUR_API_TOKEN"));
            params.put("phone_model", UILApplication.getModel());
            params.put("phone_id", UILApplication.getDeviceID());
            params.put("lang_code", UILApplication.getLanguage());

            params.put("link", args.getString("link", ""));

            result = params.toString();
            MLog.d("Catalog:MainParser:", "request_channel_subscribe json: " + result);
        } catch (JSONException e) {
            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }
        return result;
    }

    public Bundle parse_channel_subscribe(String json_str){
        // Success carries only the flag. Failure copies error, message, and version_expired with
        // apk_url, but not authenticated.
        MLog.d("Catalog:MainParser:", "parse_channel_subscribe json: " + json_str);
        Bundle response = new Bundle();
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        Gson gson = builder.create();
        Type type_response = new TypeToken<Map<String, JsonElement>>(){}.getType();

        Map<String, JsonElement> responseObj = gson.fromJson(json_str, type_response);
        if (responseObj.containsKey("success") && responseObj.get("success").getAsInt()==1) {
            MLog.d("Catalog:MainParser:", "success");
            response.putBoolean("success", true);
        } else {
            response.putBoolean("success", false);
            if (responseObj.containsKey("error")) {
                response.putString("error", responseObj.get("error").getAsString());
                MLog.d("Catalog:MainParser:", "error=" + responseObj.get("error").getAsString());
            }
            if (responseObj.containsKey("message"))
                response.putString("message", responseObj.get("message").getAsString());
            if (responseObj.containsKey("version_expired")) {
                response.putInt("version_expired", responseObj.get("version_expired").getAsInt());
                if (responseObj.containsKey("apk_url"))
                    response.putString("apk_url", responseObj.get("apk_url").getAsString());
                MLog.d("Catalog:MainParser:", "version_expired=" + responseObj.get("version_expired").getAsInt());
            }
        }
        return response;
    }

    // channel_unsubscribe
    public String request_channel_unsubscribe(Bundle args){
        // Identifies the channel by channel_id, 0 when missing.
        String result = "";
        try {
            JSONObject params = new JSONObject();
            params.put("os", "android");
            params.put("app", "ru.pribeto.catalog");
            params.put("version", UILApplication.getVersion());
            params.put("token", PrefUtils.getString("api.token", "YOUR_API_TOKEN"));
            params.put("phone_model", UILApplication.getModel());
            params.put("phone_id", UILApplication.getDeviceID());
            params.put("lang_code", UILApplication.getLanguage());

            params.put("channel_id", args.getLong("channel_id", 0));
            result = params.toString();
            MLog.d("Catalog:MainParser:", "request_channel_unsubscribe json: " + result);
        } catch (JSONException e) {
            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }
        return result;
    }

    public Bundle parse_channel_unsubscribe(String json_str){
        // Success carries only the flag; failure copies error, message and version hints, but not
        // authenticated.
        MLog.d("Catalog:MainParser:", "parse_channel_unsubscribe json: " + json_str);
        Bundle response = new Bundle();
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        Gson gson = builder.create();
        Type type_response = new TypeToken<Map<String, JsonElement>>(){}.getType();

        Map<String, JsonElement> responseObj = gson.fromJson(json_str, type_response);
        if (responseObj.containsKey("success") && responseObj.get("success").getAsInt()==1) {
            MLog.d("Catalog:MainParser:", "success");
            response.putBoolean("success", true);
        } else {
            response.putBoolean("success", false);
            if (responseObj.containsKey("error")) {
                response.putString("error", responseObj.get("error").getAsString());
                MLog.d("Catalog:MainParser:", "error=" + responseObj.get("error").getAsString());
            }
            if (responseObj.containsKey("message"))
                response.putString("message", responseObj.get("message").getAsString());
            if (responseObj.containsKey("version_expired")) {
                response.putInt("version_expired", responseObj.get("version_expired").getAsInt());
                if (responseObj.containsKey("apk_url"))
                    response.putString("apk_url", responseObj.get("apk_url").getAsString());
                MLog.d("Catalog:MainParser:", "version_expired=" + responseObj.get("version_expired").getAsInt());
            }
        }
        return response;
    }

    // channel_mute
    public String request_channel_mute(Bundle args){
        // Sends channel_id (0 when missing) and mute as an int: true becomes 1, false or missing
        // becomes 0.
        String result = "";
        try {
            JSONObject params = new JSONObject();
            params.put("os", "android");
            params.put("app", "ru.pribeto.catalog");
            params.put("version", UILApplication.getVersion());
            params.put("token", PrefUtils.getString("api.token", "YOUR_API_TOKEN"));
            params.put("phone_model", UILApplication.getModel());
            params.put("phone_id", UILApplication.getDeviceID());
            params.put("lang_code", UILApplication.getLanguage());

            params.put("channel_id", args.getLong("channel_id", 0));
            params.put("mute", args.getBoolean("mute", false) ? 1 : 0);
            result = params.toString();
            MLog.d("Catalog:MainParser:", "request_channel_mute json: " + result);
        } catch (JSONException e) {
            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }
        return result;
    }

    public Bundle parse_channel_mute(String json_str){
        // Success carries only the flag; failure copies error, message and version hints.
        MLog.d("Catalog:MainParser:", "parse_channel_mute json: " + json_str);
        Bundle response = new Bundle();
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        Gson gson = builder.create();
        Type type_response = new TypeToken<Map<String, JsonElement>>(){}.getType();

        Map<String, JsonElement> responseObj = gson.fromJson(json_str, type_response);
        if (responseObj.containsKey("success") && responseObj.get("success").getAsInt()==1) {
            MLog.d("Catalog:MainParser:", "success");
            response.putBoolean("success", true);
        } else {
            response.putBoolean("success", false);
            if (responseObj.containsKey("error")) {
                response.putString("error", responseObj.get("error").getAsString());
                MLog.d("Catalog:MainParser:", "error=" + responseObj.get("error").getAsString());
            }
            if (responseObj.containsKey("message"))
                response.putString("message", responseObj.get("message").getAsString());
            if (responseObj.containsKey("version_expired")) {
                response.putInt("version_expired", responseObj.get("version_expired").getAsInt());
                if (responseObj.containsKey("apk_url"))
                    response.putString("apk_url", responseObj.get("apk_url").getAsString());
                MLog.d("Catalog:MainParser:", "version_expired=" + responseObj.get("version_expired").getAsInt());
            }
        }
        return response;
    }

    // channel_coin_showed
    public String request_channel_coin_showed(Bundle args){
        // Marks a coin as shown by coin_id, 0 when missing.
        String result = "";
        try {
            JSONObject params = new JSONObject();
            params.put("os", "android");
            params.put("app", "ru.pribeto.catalog");
            params.put("version", UILApplication.getVersion());
            params.put("token", PrefUtils.getString("api.token", "YOUR_API_TOKEN"));
            params.put("phone_model", UILApplication.getModel());
            params.put("phone_id", UILApplication.getDeviceID());
            params.put("lang_code", UILApplication.getLanguage());

            params.put("coin_id", args.getLong("coin_id", 0));
            result = params.toString();
            MLog.d("Catalog:MainParser:", "request_channel_coin_showed json: " + result);
        } catch (JSONException e) {
            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }
        return result;
    }



    /**
     * Success carries only the flag; failure copies error, message and version hints.
     */
    public Bundle parse_channel_coin_showed(String json) {
        MLog.d("Catalog:MainParser:", "parse_channel_coin_showed json: " + json);
        Bundle bundle = new Bundle();
        GsonBuilder gsonb = new GsonBuilder();
        gsonb.serializeNulls();
        Gson gson = gsonb.create();
        Type type = new TypeToken<Map<String, JsonElement>>() {
        }.getType();
        Map<String, JsonElement> obj = gson.fromJson(json, type);
        if (obj.containsKey("success") && obj.get("success").getAsInt() == 1) {
            MLog.d("Catalog:MainParser:", "success");
            bundle.putBoolean("success", true);
        } else {
            bundle.putBoolean("success", false);
            if (obj.containsKey("error")) {
                bundle.putString("error", obj.get("error").getAsString());
                MLog.d("Catalog:MainParser:", "error=" + obj.get("error").getAsString());
            }
            if (obj.containsKey("message")) {
                bundle.putString("message", obj.get("message").getAsString());
            }
            if (obj.containsKey("version_expired")) {
                bundle.putInt("version_expired", obj.get("version_expired").getAsInt());
                if (obj.containsKey("apk_url")) {
                    bundle.putString("apk_url", obj.get("apk_url").getAsString());
                }
                MLog.d("Catalog:MainParser:", "version_expired=" + obj.get("version_expired").getAsInt());
            }
        }
        return bundle;
    }

    /**
     * Sends only the standard header with the token.
     */
    public String request_channels_count_coins(Bundle bundle) {
        String json = "";
        JSONObject obj = new JSONObject();
        try {
            obj.put("os", "android");
            obj.put("app", "ru.pribeto.catalog");
            obj.put("version", UILApplication.getVersion());
            obj.put("token", PrefUtils.getString("api.token", "YOUR_DEFAULT_API_TOKEN"));
            obj.put("phone_model", UILApplication.getModel());
            obj.put("phone_id", UILApplication.getDeviceID());
            obj.put("lang_code", UILApplication.getLanguage());
            json = obj.toString();
            MLog.d("Catalog:MainParser:", "request_channels_count_coins json: " + json);
        } catch (JSONException e) {
            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }
        return json;
    }

    /**
     * On success copies count_new_coins when present; failure copies error, message and version
     * hints.
     */
    public Bundle parse_channels_count_coins(String json) {
        MLog.d("Catalog:MainParser:", "parse_channels_count_coins json: " + json);
        Bundle bundle = new Bundle();
        GsonBuilder gsonb = new GsonBuilder();
        gsonb.serializeNulls();
        Gson gson = gsonb.create();
        Type type = new TypeToken<Map<String, JsonElement>>() {
        }.getType();
        Map<String, JsonElement> obj = gson.fromJson(json, type);
        if (obj.containsKey("success") && obj.get("success").getAsInt() == 1) {
            MLog.d("Catalog:MainParser:", "success");
            bundle.putBoolean("success", true);
            if (obj.containsKey("count_new_coins")) {
                bundle.putInt("count_new_coins", obj.get("count_new_coins").getAsInt());
            }
        } else {
            bundle.putBoolean("success", false);
            if (obj.containsKey("error")) {
                bundle.putString("error", obj.get("error").getAsString());
                MLog.d("Catalog:MainParser:", "error=" + obj.get("error").getAsString());
            }
            if (obj.containsKey("message")) {
                bundle.putString("message", obj.get("message").getAsString());
            }
            if (obj.containsKey("version_expired")) {
                bundle.putInt("version_expired", obj.get("version_expired").getAsInt());
                if (obj.containsKey("apk_url")) {
                    bundle.putString("apk_url", obj.get("apk_url").getAsString());
                }
                MLog.d("Catalog:MainParser:", "version_expired=" + obj.get("version_expired").getAsInt());
            }
        }
        return bundle;
    }

    /**
     * Registers a push token, sent as an empty string when none is given.
     */
    public String request_fcm_push_token_register(Bundle bundle) {
        String json = "";
        JSONObject obj = new JSONObject();
        try {
            obj.put("os", "android");
            obj.put("app", "ru.pribeto.catalog");
            obj.put("version", UILApplication.getVersion());
            obj.put("token", PrefUtils.getString("api.token", "YOUR_DEFAULT_API_TOKEN"));
            obj.put("phone_model", UILApplication.getModel());
            obj.put("phone_id", UILApplication.getDeviceID());
            obj.put("lang_code", UILApplication.getLanguage());
            obj.put("push_token", bundle.getString("push_token", ""));
            json = obj.toString();
            MLog.d("Catalog:MainParser:", "request_fcm_push_token_register json: " + json);
        } catch (JSONException e) {
            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }
        return json;
    }

    /**
     * On success saves the push_token returned by the server to the FCM.push.token preference; the
     * Bundle itself carries only the flag. Failure copies error, message and version hints.
     */
    public Bundle parse_fcm_push_token_register(String json) {
        MLog.d("Catalog:MainParser:", "parse_fcm_push_token_register json: " + json);
        Bundle bundle = new Bundle();
        GsonBuilder gsonb = new GsonBuilder();
        gsonb.serializeNulls();
        Gson gson = gsonb.create();
        Type type = new TypeToken<Map<String, JsonElement>>() {
        }.getType();
        Map<String, JsonElement> obj = gson.fromJson(json, type);
        if (obj.containsKey("success") && obj.get("success").getAsInt() == 1) {
            MLog.d("Catalog:MainParser:", "success");
            bundle.putBoolean("success", true);
            if (obj.containsKey("push_token")) {
                PrefUtils.putString("FCM.push.token", obj.get("push_token").getAsString());
            }
        } else {
            bundle.putBoolean("success", false);
            if (obj.containsKey("error")) {
                bundle.putString("error", obj.get("error").getAsString());
                MLog.d("Catalog:MainParser:", "error=" + obj.get("error").getAsString());
            }
            if (obj.containsKey("message")) {
                bundle.putString("message", obj.get("message").getAsString());
            }
            if (obj.containsKey("version_expired")) {
                bundle.putInt("version_expired", obj.get("version_expired").getAsInt());
                if (obj.containsKey("apk_url")) {
                    bundle.putString("apk_url", obj.get("apk_url").getAsString());
                }
                MLog.d("Catalog:MainParser:", "version_expired=" + obj.get("version_expired").getAsInt());
            }
        }
        return bundle;
    }

    /**
     * Requests an export for subject_id (1 when missing). The optional Export Parcelable is turned
     * into a Gson tree and reparsed as an org.json JSONObject, so it nests as an object rather
     * than as a quoted string.
     */
    public String request_export_to_file(Bundle bundle) {
        String json = "";
        GsonBuilder gsonb = new GsonBuilder();
        gsonb.serializeNulls();
        Gson gson = gsonb.create();
        JSONObject obj = new JSONObject();
        try {
            obj.put("os", "android");
            obj.put("app", "ru.pribeto.catalog");
            obj.put("version", UILApplication.getVersion());
            obj.put("token", PrefUtils.getString("api.token", "YOUR_DEFAULT_API_TOKEN"));
            obj.put("phone_model", UILApplication.getModel());
            obj.put("phone_id", UILApplication.getDeviceID());
            obj.put("lang_code", UILApplication.getLanguage());
            obj.put("subject_id", bundle.getLong("subject_id", 1L));
            if (bundle.containsKey("export")) {
                JsonElement obj_json = gson.toJsonTree((Export) bundle.getParcelable("export"));
                JSONObject jobject = new JSONObject(obj_json.toString());
                obj.put("export", jobject);
            }
            if (bundle.containsKey("send_email")) {
                // send_email and email are sent together; email is dropped when missing, because
                // org.json removes a key put with null.
                obj.put("send_email", bundle.getBoolean("send_email"));
                obj.put("email", bundle.getString("email"));
            }
            json = obj.toString();
            MLog.d("Catalog:MainParser:", "request_export_to_file json: " + json);
        } catch (JSONException e) {
            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }
        return json;
    }

    /**
     * subject_id is put on both branches, 1 when missing, so the Bundle always carries it. Success
     * adds task_id and send_email when present; failure adds error, message and version hints.
     */
    public Bundle parse_export_to_file(String json) {
        MLog.d("Catalog:MainParser:", "parse_export_to_file json: " + json);
        Bundle bundle = new Bundle();
        GsonBuilder gsonb = new GsonBuilder();
        gsonb.serializeNulls();
        Gson gson = gsonb.create();
        Type type = new TypeToken<Map<String, JsonElement>>() {
        }.getType();
        Map<String, JsonElement> obj = gson.fromJson(json, type);
        if (obj.containsKey("success") && obj.get("success").getAsInt() == 1) {
            MLog.d("Catalog:MainParser:", "success");
            bundle.putBoolean("success", true);
            if (obj.containsKey("subject_id")) {
                bundle.putLong("subject_id", obj.get("subject_id").getAsLong());
            } else {
                bundle.putLong("subject_id", 1L);
            }
            if (obj.containsKey("task_id")) {
                bundle.putLong("task_id", obj.get("task_id").getAsLong());
            }
            if (obj.containsKey("send_email")) {
                bundle.putBoolean("send_email", obj.get("send_email").getAsBoolean());
            }
        } else {
            bundle.putBoolean("success", false);
            if (obj.containsKey("subject_id")) {
                bundle.putLong("subject_id", obj.get("subject_id").getAsLong());
            } else {
                bundle.putLong("subject_id", 1L);
            }
            if (obj.containsKey("error")) {
                bundle.putString("error", obj.get("error").getAsString());
                MLog.d("Catalog:MainParser:", "error=" + obj.get("error").getAsString());
            }
            if (obj.containsKey("message")) {
                bundle.putString("message", obj.get("message").getAsString());
            }
            if (obj.containsKey("version_expired")) {
                bundle.putInt("version_expired", obj.get("version_expired").getAsInt());
                if (obj.containsKey("apk_url")) {
                    bundle.putString("apk_url", obj.get("apk_url").getAsString());
                }
                MLog.d("Catalog:MainParser:", "version_expired=" + obj.get("version_expired").getAsInt());
            }
        }
        return bundle;
    }

    /**
     * Checks an export task for subject_id (1 when missing); task_id, downloaded and cancel are
     * sent only when present.
     */
    public String request_export_check_status(Bundle bundle) {
        String json = "";
        GsonBuilder gsonb = new GsonBuilder();
        gsonb.serializeNulls();
        gsonb.create();
        JSONObject obj = new JSONObject();
        try {
            obj.put("os", "android");
            obj.put("app", "ru.pribeto.catalog");
            obj.put("version", UILApplication.getVersion());
            obj.put("token", PrefUtils.getString("api.token", "YOUR_DEFAULT_API_TOKEN"));
            obj.put("phone_model", UILApplication.getModel());
            obj.put("phone_id", UILApplication.getDeviceID());
            obj.put("lang_code", UILApplication.getLanguage());
            obj.put("subject_id", bundle.getLong("subject_id", 1L));
            if (bundle.containsKey("task_id")) {
                obj.put("task_id", bundle.getLong("task_id"));
            }
            if (bundle.containsKey("downloaded")) {
                obj.put("downloaded", bundle.getBoolean("downloaded"));
            }
            if (bundle.containsKey("cancel")) {
                obj.put("cancel", bundle.getBoolean("cancel"));
            }
            json = obj.toString();
            MLog.d("Catalog:MainParser:", "request_export_check_status json: " + json);
        } catch (JSONException e) {
            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }
        return json;
    }

    /**
     * subject_id is put on both branches, 1 when missing. Success adds status, task_id and url
     * when present; failure adds error, message and version hints.
     */
    public Bundle parse_export_check_status(String json) {
        MLog.d("Catalog:MainParser:", "parse_export_check_status json: " + json);
        Bundle bundle = new Bundle();
        GsonBuilder gsonb = new GsonBuilder();
        gsonb.serializeNulls();
        Gson gson = gsonb.create();
        Type type = new TypeToken<Map<String, JsonElement>>() {
        }.getType();
        Map<String, JsonElement> obj = gson.fromJson(json, type);
        if (obj.containsKey("success") && obj.get("success").getAsInt() == 1) {
            MLog.d("Catalog:MainParser:", "success");
            bundle.putBoolean("success", true);
            if (obj.containsKey("subject_id")) {
                bundle.putLong("subject_id", obj.get("subject_id").getAsLong());
            } else {
                bundle.putLong("subject_id", 1L);
            }
            if (obj.containsKey("status")) {
                bundle.putString("status", obj.get("status").getAsString());
            }
            if (obj.containsKey("task_id")) {
                bundle.putLong("task_id", obj.get("task_id").getAsLong());
            }
            if (obj.containsKey("url")) {
                bundle.putString("url", obj.get("url").getAsString());
            }
        } else {
            bundle.putBoolean("success", false);
            if (obj.containsKey("subject_id")) {
                bundle.putLong("subject_id", obj.get("subject_id").getAsLong());
            } else {
                bundle.putLong("subject_id", 1L);
            }
            if (obj.containsKey("error")) {
                bundle.putString("error", obj.get("error").getAsString());
                MLog.d("Catalog:MainParser:", "error=" + obj.get("error").getAsString());
            }
            if (obj.containsKey("message")) {
                bundle.putString("message", obj.get("message").getAsString());
            }
            if (obj.containsKey("version_expired")) {
                bundle.putInt("version_expired", obj.get("version_expired").getAsInt());
                if (obj.containsKey("apk_url")) {
                    bundle.putString("apk_url", obj.get("apk_url").getAsString());
                }
                MLog.d("Catalog:MainParser:", "version_expired=" + obj.get("version_expired").getAsInt());
            }
        }
        return bundle;
    }

    /**
     * Sends the header and, when present, the link and paging keys.
     */
    public String request_get_collection_by_link(Bundle bundle) {
        String json = "";
        GsonBuilder gsonb = new GsonBuilder();
        gsonb.serializeNulls();
        gsonb.create();
        JsonObject obj = new JsonObject();
        try {
            obj.addProperty("os", "android");
            obj.addProperty("app", "ru.pribeto.catalog");
            obj.addProperty("lang_code", UILApplication.getLanguage());
            obj.addProperty("version", UILApplication.getVersion());
            obj.addProperty("phone_model", UILApplication.getModel());
            obj.addProperty("phone_id", UILApplication.getDeviceID());
            obj.addProperty("token", PrefUtils.getString("api.token", "YOUR_DEFAULT_API_TOKEN"));
            if (bundle.containsKey("link")) {
                obj.addProperty("link", bundle.getString("link"));
            }
            if (bundle.containsKey("limit_start")) {
                obj.addProperty("limit_start", bundle.getInt("limit_start"));
            }
            if (bundle.containsKey("limit_count")) {
                obj.addProperty("limit_count", bundle.getInt("limit_count"));
            }
            json = obj.toString();
            MLog.d("Catalog:MainParser:", "request_get_collection_by_link json: " + json);
        } catch (JsonParseException e) {
            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }
        return json;
    }

    /**
     * On success requires total, reads subject_id (1 when missing), and stamps it on each non-null
     * cointype and its country and currency. unrecognized entries are decoded as Unrecognized
     * objects with no stamping. Failure copies error, version hints with min_version, and
     * authenticated.
     */
    public Bundle parse_get_collection_by_link(String json) {
        MLog.d("Catalog:MainParser:", "parse_get_collection_by_link json: " + json);
        Bundle bundle = new Bundle();
        GsonBuilder gsonb = new GsonBuilder();
        gsonb.serializeNulls();
        Gson gson = gsonb.create();
        Type type = new TypeToken<Map<String, JsonElement>>() {
        }.getType();
        Type ctypelist = new TypeToken<ArrayList<Cointype>>() {
        }.getType();
        Type untypelist = new TypeToken<ArrayList<Unrecognized>>() {
        }.getType();
        new TypeToken<Country>() {
        }.getType();
        new TypeToken<Nominal>() {
        }.getType();
        Map<String, JsonElement> obj = gson.fromJson(json, type);
        if (obj.containsKey("success") && obj.get("success").getAsInt() == 1) {
            bundle.putBoolean("success", true);
            int total = obj.get("total").getAsInt();
            MLog.d("Catalog:MainParser:", "total=" + total);
            bundle.putInt("total", total);
            long subjId;
            if (obj.containsKey("subject_id")) {
                subjId = obj.get("subject_id").getAsLong();
            } else {
                subjId = 1L;
            }
            bundle.putLong("subject_id", subjId);
            if (obj.containsKey("cointypes")) {
                ArrayList<Cointype> ctypes_list = gson.fromJson(obj.get("cointypes"), ctypelist);
                // carry the subject id down to each coin type and its nested country and currency
                for (Cointype item : ctypes_list) {
                    if (item != null) {
                        item.subject_id = subjId;
                        if (item.country != null) {
                            item.country.subject_id = subjId;
                        }
                        if (item.currency != null) {
                            item.currency.subject_id = subjId;
                        }
                    }
                }
                bundle.putParcelableArrayList("cointypes", ctypes_list);
            }
            if (obj.containsKey("unrecognized")) {
                ArrayList<Unrecognized> unctypes_list = gson.fromJson(obj.get("unrecognized"), untypelist);
                bundle.putParcelableArrayList("unrecognized", unctypes_list);
            }
        } else {
            bundle.putBoolean("success", false);
            if (obj.containsKey("error")) {
                bundle.putString("error", obj.get("error").getAsString());
                MLog.d("Catalog:MainParser:", "error=" + obj.get("error").getAsString());
            }
            if (obj.containsKey("version_expired")) {
                bundle.putInt("version_expired", obj.get("version_expired").getAsInt());
                if (obj.containsKey("apk_url")) {
                    bundle.putString("apk_url", obj.get("apk_url").getAsString());
                }
                if (obj.containsKey("min_version")) {
                    bundle.putString("min_version", obj.get("min_version").getAsString());
                }
                MLog.d("Catalog:MainParser:", "version_expired=" + obj.get("version_expired").getAsInt());
            }
            if (obj.containsKey("authenticated")) {
                bundle.putBoolean("authenticated", obj.get("authenticated").getAsInt() == 1);
            }
        }
        return bundle;
    }

    /**
     * Sends subject_id (1 when missing) and any search fields present, as strings except year as
     * an int and bc as a boolean.
     */
    public String request_smart_search(Bundle bundle) {
        String json = "";
        JSONObject obj = new JSONObject();
        try {
            obj.put("os", "android");
            obj.put("app", "ru.pribeto.catalog");
            obj.put("version", UILApplication.getVersion());
            obj.put("token", PrefUtils.getString("api.token", "YOUR_DEFAULT_API_TOKEN"));
            obj.put("phone_model", UILApplication.getModel());
            obj.put("phone_id", UILApplication.getDeviceID());
            obj.put("lang_code", UILApplication.getLanguage());
            obj.put("subject_id", bundle.getLong("subject_id", 1L));
            if (bundle.containsKey("content")) {
                obj.put("content", bundle.getString("content"));
            }
            if (bundle.containsKey("country")) {
                obj.put("country", bundle.getString("country"));
            }
            if (bundle.containsKey("title")) {
                obj.put("title", bundle.getString("title"));
            }
            if (bundle.containsKey("nominal")) {
                obj.put("nominal", bundle.getString("nominal"));
            }
            if (bundle.containsKey("currency")) {
                obj.put("currency", bundle.getString("currency"));
            }
            if (bundle.containsKey("composition")) {
                obj.put("composition", bundle.getString("composition"));
            }
            if (bundle.containsKey("year")) {
                obj.put("year", bundle.getInt("year"));
            }
            if (bundle.containsKey("bc")) {
                obj.put("bc", bundle.getBoolean("bc"));
            }
            if (bundle.containsKey("series")) {
                obj.put("series", bundle.getString("series"));
            }
            if (bundle.containsKey("theme")) {
                // The Bundle key theme goes out under the JSON key themes.
                obj.put("themes", bundle.getString("theme"));
            }
            if (bundle.containsKey("description")) {
                obj.put("description", bundle.getString("description"));
            }
            if (bundle.containsKey("km_code")) {
                obj.put("km_code", bundle.getString("km_code"));
            }
            json = obj.toString();
            MLog.d("Catalog:MainParser:", "request_smart_search json: " + json);
        } catch (JSONException e) {
            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }
        return json;
    }


    /**
     * On success decodes the whole reply into Search_result and puts it; failure copies error,
     * message, version hints and authenticated.
     */
    public Bundle parse_smart_search(String json)
    {
        MLog.d("Catalog:MainParser:", "parse_smart_search json: " + json);
        Bundle result = new Bundle();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();
        Type typeOfHashMap = new TypeToken<Map<String, JsonElement>>() {}.getType();
        Type typeOfResult = new TypeToken<Search_result>() {}.getType();
        Map<String, JsonElement> responseMap = gson.fromJson(json, typeOfHashMap);
        if (responseMap.containsKey("success") && responseMap.get("success").getAsInt() == 1)
        {
            MLog.d("Catalog:MainParser:", "success");
            result.putBoolean("success", true);
            result.putParcelable("search_result", (Search_result) gson.fromJson(json, typeOfResult));
        }
        else
        {
            result.putBoolean("success", false);
            if (responseMap.containsKey("error"))
            {
                result.putString("error", responseMap.get("error").getAsString());
                MLog.d("Catalog:MainParser:", "error=" + responseMap.get("error").getAsString());
            }

            if (responseMap.containsKey("message"))
                result.putString("message", responseMap.get("message").getAsString());

            if (responseMap.containsKey("version_expired"))
            {
                result.putInt("version_expired", responseMap.get("version_expired").getAsInt());
                if (responseMap.containsKey("apk_url"))
                    result.putString("apk_url", responseMap.get("apk_url").getAsString());
                MLog.d("Catalog:MainParser:", "version_expired=" + responseMap.get("version_expired").getAsInt());
            }

            if (responseMap.containsKey("authenticated"))
                result.putBoolean("authenticated", responseMap.get("authenticated").getAsInt() == 1);
        }

        return result;
    }

    /**
     * Sends subject_id (1 when missing), cointype_id (0 when missing), and type and message, each
     * sent as an empty string when missing.
     */
    public String request_suggest_correction(Bundle bundle)
    {
        String result = "";
        try
        {
            JSONObject jsonobj = new JSONObject();
            jsonobj.put("os", "android");
            jsonobj.put("app", "ru.pribeto.catalog");
            jsonobj.put("version", UILApplication.getVersion());
            jsonobj.put("token", PrefUtils.getString("api.token", "YOUR_API_TOKEN"));
            jsonobj.put("phone_model", UILApplication.getModel());
            jsonobj.put("phone_id", UILApplication.getDeviceID());
            jsonobj.put("lang_code", UILApplication.getLanguage());
            jsonobj.put("subject_id", bundle.getLong("subject_id", 1L));
            jsonobj.put("cointype_id", bundle.getLong("cointype_id", 0L));
            jsonobj.put("type", bundle.getString("type", ""));
            jsonobj.put("message", bundle.getString("message", ""));

            result = jsonobj.toString();
            // the token is kept out of the log
            jsonobj.remove("token");
            // Concatenating the JSONObject calls its toString after the token was removed, so the
            // log omits it.
            MLog.d("Catalog:MainParser:", "request_suggest_correction json: " + jsonobj);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }

        return result;
    }

    /**
     * Success carries only the flag; failure copies error, message, version hints and
     * authenticated.
     */
    public Bundle parse_suggest_correction(String json)
    {
        MLog.d("Catalog:MainParser:", "parse_suggest_correction json: " + json);
        Bundle result = new Bundle();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();
        Type typeOfHashMap = new TypeToken<Map<String, JsonElement>>() {}.getType();
        Map<String, JsonElement> responseMap = gson.fromJson(json, typeOfHashMap);
        if (responseMap.containsKey("success") && responseMap.get("success").getAsInt() == 1)
        {
            MLog.d("Catalog:MainParser:", "success");
            result.putBoolean("success", true);
        }
        else
        {
            result.putBoolean("success", false);
            if (responseMap.containsKey("error"))
            {
                result.putString("error", responseMap.get("error").getAsString());
                MLog.d("Catalog:MainParser:", "error=" + responseMap.get("error").getAsString());
            }

            if (responseMap.containsKey("message"))
                result.putString("message", responseMap.get("message").getAsString());

            if (responseMap.containsKey("version_expired"))
            {
                result.putInt("version_expired", responseMap.get("version_expired").getAsInt());
                if (responseMap.containsKey("apk_url"))
                    result.putString("apk_url", responseMap.get("apk_url").getAsString());
                MLog.d("Catalog:MainParser:", "version_expired=" + responseMap.get("version_expired").getAsInt());
            }

            if (responseMap.containsKey("authenticated"))
                result.putBoolean("authenticated", responseMap.get("authenticated").getAsInt() == 1);
        }

        return result;
    }

    /**
     * Sends the header with the token and an optional date string.
     */
    public String request_get_exchange_rate(Bundle bundle)
    {
        String result = "";
        try
        {
            JSONObject jsonobj = new JSONObject();
            jsonobj.put("os", "android");
            jsonobj.put("app", "ru.pribeto.catalog");
            jsonobj.put("lang_code", UILApplication.getLanguage());
            jsonobj.put("version", UILApplication.getVersion());
            jsonobj.put("phone_model", UILApplication.getModel());
            jsonobj.put("phone_id", UILApplication.getDeviceID());
            jsonobj.put("token", PrefUtils.getString("api.token", "YOUR_API_TOKEN"));
            if (bundle.containsKey("date"))
                jsonobj.put("date", bundle.getString("date"));

            result = jsonobj.toString();
            jsonobj.remove("token");
            MLog.d("Catalog:MainParser:", "request_get_exchange_rate json: " + jsonobj);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }

        return result;
    }

    /**
     * Success is a status field equal to the text ok, not a success flag. The rates element must
     * then be present and is passed on unparsed as JSON text under json.
     */
    public Bundle parse_get_exchange_rate(String json)
    {
        MLog.d("Catalog:MainParser:", "parse_get_exchange_rate json: " + json);
        Bundle result = new Bundle();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();
        Type typeOfHashMap = new TypeToken<Map<String, JsonElement>>() {}.getType();
        Map<String, JsonElement> responseMap = gson.fromJson(json, typeOfHashMap);
        if (responseMap.containsKey("status") && responseMap.get("status").getAsString().equals("ok"))
        {
            result.putBoolean("success", true);
            MLog.d("Catalog:MainParser:", "rates: " + responseMap.get("rates"));
            result.putString("json", responseMap.get("rates").toString());
        }
        else
        {
            result.putBoolean("success", false);
            if (responseMap.containsKey("error"))
            {
                result.putString("error", responseMap.get("error").getAsString());
                MLog.d("Catalog:MainParser:", "error=" + responseMap.get("error").getAsString());
            }

            if (responseMap.containsKey("message"))
                result.putString("message", responseMap.get("message").getAsString());

            if (responseMap.containsKey("version_expired"))
            {
                result.putInt("version_expired", responseMap.get("version_expired").getAsInt());
                if (responseMap.containsKey("apk_url"))
                    result.putString("apk_url", responseMap.get("apk_url").getAsString());
                MLog.d("Catalog:MainParser:", "version_expired=" + responseMap.get("version_expired").getAsInt());
            }

            if (responseMap.containsKey("authenticated"))
                result.putBoolean("authenticated", responseMap.get("authenticated").getAsInt() == 1);
        }

        return result;
    }

    /**
     * Sends tariff and purchase strings, each empty when missing.
     */
    public String request_acknowledge_purchase(Bundle bundle)
    {
        String result = "";
        try
        {
            JSONObject jsonobj = new JSONObject();
            jsonobj.put("os", "android");
            jsonobj.put("app", "ru.pribeto.catalog");
            jsonobj.put("lang_code", UILApplication.getLanguage());
            jsonobj.put("version", UILApplication.getVersion());
            jsonobj.put("phone_model", UILApplication.getModel());
            jsonobj.put("phone_id", UILApplication.getDeviceID());
            jsonobj.put("token", PrefUtils.getString("api.token", "YOUR_API_TOKEN"));
            jsonobj.put("tariff", bundle.getString("tariff", ""));
            jsonobj.put("purchase", bundle.getString("purchase", ""));

            result = jsonobj.toString();
            jsonobj.remove("token");
            MLog.d("Catalog:MainParser:", "request_acknowledge_purchase json: " + jsonobj);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }

        return result;
    }

    /**
     * On success decodes a nested phone_status into Phone_status when present; failure copies
     * error, message, version hints and authenticated.
     */
    public Bundle parse_acknowledge_purchase(String json)
    {
        MLog.d("Catalog:MainParser:", "parse_acknowledge_purchase json: " + json);
        Bundle result = new Bundle();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();
        Type typeOfHashMap = new TypeToken<Map<String, JsonElement>>() {}.getType();
        Type typeOfResult = new TypeToken<Phone_status>() {}.getType();
        Map<String, JsonElement> responseMap = gson.fromJson(json, typeOfHashMap);
        if (responseMap.containsKey("success") && responseMap.get("success").getAsInt() == 1)
        {
            result.putBoolean("success", true);
            if (responseMap.containsKey("phone_status"))
                result.putParcelable("phone_status", (Phone_status) gson.fromJson(responseMap.get("phone_status"), typeOfResult));
        }
        else
        {
            result.putBoolean("success", false);
            if (responseMap.containsKey("error"))
            {
                result.putString("error", responseMap.get("error").getAsString());
                MLog.d("Catalog:MainParser:", "error=" + responseMap.get("error").getAsString());
            }

            if (responseMap.containsKey("message"))
                result.putString("message", responseMap.get("message").getAsString());

            if (responseMap.containsKey("version_expired"))
            {
                result.putInt("version_expired", responseMap.get("version_expired").getAsInt());
                if (responseMap.containsKey("apk_url"))
                    result.putString("apk_url", responseMap.get("apk_url").getAsString());
                MLog.d("Catalog:MainParser:", "version_expired=" + responseMap.get("version_expired").getAsInt());
            }

            if (responseMap.containsKey("authenticated"))
                result.putBoolean("authenticated", responseMap.get("authenticated").getAsInt() == 1);
        }

        return result;
    }

    /**
     * Sends the purchase string, empty when missing.
     */
    public String request_restore_subscription(Bundle bundle)
    {
        String result = "";
        try
        {
            JSONObject jsonobj = new JSONObject();
            jsonobj.put("os", "android");
            jsonobj.put("app", "ru.pribeto.catalog");
            jsonobj.put("lang_code", UILApplication.getLanguage());
            jsonobj.put("version", UILApplication.getVersion());
            jsonobj.put("phone_model", UILApplication.getModel());
            jsonobj.put("phone_id", UILApplication.getDeviceID());
            jsonobj.put("token", PrefUtils.getString("api.token", "YOUR_API_TOKEN"));
            jsonobj.put("purchase", bundle.getString("purchase", ""));

            result = jsonobj.toString();
            jsonobj.remove("token");
            MLog.d("Catalog:MainParser:", "request_restore_subscriptione json: " + jsonobj);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }

        return result;
    }

    /**
     * On success decodes a nested phone_status into Phone_status when present; failure copies
     * error, message, version hints and authenticated.
     */
    public Bundle parse_restore_subscription(String json)
    {
        MLog.d("Catalog:MainParser:", "parse_restore_subscription json: " + json);
        Bundle result = new Bundle();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();
        Type typeOfHashMap = new TypeToken<Map<String, JsonElement>>() {}.getType();
        Type typeOfResult = new TypeToken<Phone_status>() {}.getType();
        Map<String, JsonElement> responseMap = gson.fromJson(json, typeOfHashMap);
        if (responseMap.containsKey("success") && responseMap.get("success").getAsInt() == 1)
        {
            result.putBoolean("success", true);
            if (responseMap.containsKey("phone_status"))
                result.putParcelable("phone_status", (Phone_status) gson.fromJson(responseMap.get("phone_status"), typeOfResult));
        }
        else
        {
            result.putBoolean("success", false);
            if (responseMap.containsKey("error"))
            {
                result.putString("error", responseMap.get("error").getAsString());
                MLog.d("Catalog:MainParser:", "error=" + responseMap.get("error").getAsString());
            }

            if (responseMap.containsKey("message"))
                result.putString("message", responseMap.get("message").getAsString());

            if (responseMap.containsKey("version_expired"))
            {
                result.putInt("version_expired", responseMap.get("version_expired").getAsInt());
                if (responseMap.containsKey("apk_url"))
                    result.putString("apk_url", responseMap.get("apk_url").getAsString());
                MLog.d("Catalog:MainParser:", "version_expired=" + responseMap.get("version_expired").getAsInt());
            }

            if (responseMap.containsKey("authenticated"))
                result.putBoolean("authenticated", responseMap.get("authenticated").getAsInt() == 1);
        }

        return result;
    }

    /**
     * Sends the purchase string, empty when missing.
     */
    public String request_verify_purchase(Bundle bundle)
    {
        String result = "";
        try
        {
            JSONObject jsonobj = new JSONObject();
            jsonobj.put("os", "android");
            jsonobj.put("app", "ru.pribeto.catalog");
            jsonobj.put("lang_code", UILApplication.getLanguage());
            jsonobj.put("version", UILApplication.getVersion());
            jsonobj.put("phone_model", UILApplication.getModel());
            jsonobj.put("phone_id", UILApplication.getDeviceID());
            jsonobj.put("token", PrefUtils.getString("api.token", "YOUR_API_TOKEN"));
            jsonobj.put("purchase", bundle.getString("purchase", ""));

            result = jsonobj.toString();
            jsonobj.remove("token");
            MLog.d("Catalog:MainParser:", "request_verify_purchase json: " + jsonobj);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }

        return result;
    }

    /**
     * On success copies subscriptionState and order_id as strings when present; failure copies
     * error, message, version hints and authenticated.
     */
    public Bundle parse_verify_purchase(String json)
    {
        MLog.d("Catalog:MainParser:", "parse_verify_purchase json: " + json);
        Bundle result = new Bundle();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();
        Type typeOfHashMap = new TypeToken<Map<String, JsonElement>>() {}.getType();
        Map<String, JsonElement> responseMap = gson.fromJson(json, typeOfHashMap);
        if (responseMap.containsKey("success") && responseMap.get("success").getAsInt() == 1)
        {
            result.putBoolean("success", true);
            if (responseMap.containsKey("subscriptionState"))
                result.putString("subscriptionState", responseMap.get("subscriptionState").getAsString());
            if (responseMap.containsKey("order_id"))
                result.putString("order_id", responseMap.get("order_id").getAsString());
        }
        else
        {
            result.putBoolean("success", false);
            if (responseMap.containsKey("error"))
            {
                result.putString("error", responseMap.get("error").getAsString());
                MLog.d("Catalog:MainParser:", "error=" + responseMap.get("error").getAsString());
            }

            if (responseMap.containsKey("message"))
                result.putString("message", responseMap.get("message").getAsString());

            if (responseMap.containsKey("version_expired"))
            {
                result.putInt("version_expired", responseMap.get("version_expired").getAsInt());
                if (responseMap.containsKey("apk_url"))
                    result.putString("apk_url", responseMap.get("apk_url").getAsString());
                MLog.d("Catalog:MainParser:", "version_expired=" + responseMap.get("version_expired").getAsInt());
            }

            if (responseMap.containsKey("authenticated"))
                result.putBoolean("authenticated", responseMap.get("authenticated").getAsInt() == 1);
        }

        return result;
    }

    /**
     * Requests a translation for cointype_id, sent as cointype, and subject_id; both become 0 when
     * missing.
     */
    public String request_request_translate(Bundle bundle)
    {
        String result = "";
        try
        {
            JSONObject jsonobj = new JSONObject();
            jsonobj.put("os", "android");
            jsonobj.put("app", "ru.pribeto.catalog");
            jsonobj.put("lang_code", UILApplication.getLanguage());
            jsonobj.put("version", UILApplication.getVersion());
            jsonobj.put("phone_model", UILApplication.getModel());
            jsonobj.put("phone_id", UILApplication.getDeviceID());
            jsonobj.put("token", PrefUtils.getString("api.token", "YOUR_API_TOKEN"));
            jsonobj.put("subject_id", bundle.getLong("subject_id"));
            jsonobj.put("cointype", bundle.getLong("cointype_id"));

            result = jsonobj.toString();
            jsonobj.remove("token");
            MLog.d("Catalog:MainParser:", "request_request_translate: " + jsonobj);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }

        return result;
    }

    /**
     * On success puts subject_id (1 when missing) and translated_description, which has no check
     * and must be present.
     */
    public Bundle parse_request_translate(String json)
    {
        MLog.d("Catalog:MainParser:", "parse_request_translate json: " + json);
        Bundle result = new Bundle();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();
        Type typeOfHashMap = new TypeToken<Map<String, JsonElement>>() {}.getType();
        Map<String, JsonElement> responseMap = gson.fromJson(json, typeOfHashMap);
        if (responseMap.containsKey("success") && responseMap.get("success").getAsInt() == 1)
        {
            result.putBoolean("success", true);
            result.putLong("subject_id", responseMap.containsKey("subject_id") ?
                                             responseMap.get("subject_id").getAsLong() : 1L);
            result.putString("translated_description", responseMap.get("translated_description").getAsString());
        }
        else
        {
            result.putBoolean("success", false);
            if (responseMap.containsKey("error"))
            {
                result.putString("error", responseMap.get("error").getAsString());
                MLog.d("Catalog:MainParser:", "error=" + responseMap.get("error").getAsString());
            }

            if (responseMap.containsKey("message"))
                result.putString("message", responseMap.get("message").getAsString());

            if (responseMap.containsKey("version_expired"))
            {
                result.putInt("version_expired", responseMap.get("version_expired").getAsInt());
                if (responseMap.containsKey("apk_url"))
                    result.putString("apk_url", responseMap.get("apk_url").getAsString());
                MLog.d("Catalog:MainParser:", "version_expired=" + responseMap.get("version_expired").getAsInt());
            }

            if (responseMap.containsKey("authenticated"))
                result.putBoolean("authenticated", responseMap.get("authenticated").getAsInt() == 1);
        }

        return result;
    }

    /**
     * Sends subject_id and cointype_id (as cointype), both 0 when missing, and the rate string; a
     * missing rate drops its key because org.json removes a key put with null.
     */
    public String request_rate_translate(Bundle bundle)
    {
        String result = "";
        try
        {
            JSONObject jsonobj = new JSONObject();
            jsonobj.put("os", "android");
            jsonobj.put("app", "ru.pribeto.catalog");
            jsonobj.put("lang_code", UILApplication.getLanguage());
            jsonobj.put("version", UILApplication.getVersion());
            jsonobj.put("phone_model", UILApplication.getModel());
            jsonobj.put("phone_id", UILApplication.getDeviceID());
            jsonobj.put("token", PrefUtils.getString("api.token", "YOUR_API_TOKEN"));
            jsonobj.put("subject_id", bundle.getLong("subject_id"));
            jsonobj.put("cointype", bundle.getLong("cointype_id"));
            jsonobj.put("rate", bundle.getString("rate"));

            result = jsonobj.toString();
            jsonobj.remove("token");
            MLog.d("Catalog:MainParser:", "request_rate_translate: " + jsonobj);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }

        return result;
    }

    /**
     * On success puts subject_id, 1 when missing; failure copies error, message, version hints and
     * authenticated.
     */
    public Bundle parse_rate_translate(String json)
    {
        MLog.d("Catalog:MainParser:", "parse_rate_translate json: " + json);
        Bundle result = new Bundle();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();
        Type typeOfHashMap = new TypeToken<Map<String, JsonElement>>() {}.getType();
        Map<String, JsonElement> responseMap = gson.fromJson(json, typeOfHashMap);
        if (responseMap.containsKey("success") && responseMap.get("success").getAsInt() == 1)
        {
            result.putBoolean("success", true);
            result.putLong("subject_id", responseMap.containsKey("subject_id") ?
                                             responseMap.get("subject_id").getAsLong() : 1L);
        }
        else
        {
            result.putBoolean("success", false);
            if (responseMap.containsKey("error"))
            {
                result.putString("error", responseMap.get("error").getAsString());
                MLog.d("Catalog:MainParser:", "error=" + responseMap.get("error").getAsString());
            }

            if (responseMap.containsKey("message"))
                result.putString("message", responseMap.get("message").getAsString());

            if (responseMap.containsKey("version_expired"))
            {
                result.putInt("version_expired", responseMap.get("version_expired").getAsInt());
                if (responseMap.containsKey("apk_url"))
                    result.putString("apk_url", responseMap.get("apk_url").getAsString());
                MLog.d("Catalog:MainParser:", "version_expired=" + responseMap.get("version_expired").getAsInt());
            }

            if (responseMap.containsKey("authenticated"))
                result.putBoolean("authenticated", responseMap.get("authenticated").getAsInt() == 1);
        }

        return result;
    }

}
