package ru.pribeto.catalog.parsers;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.yandex.metrica.YandexMetrica;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.models.Coins;
import ru.pribeto.catalog.models.Country;
import ru.pribeto.catalog.models.Phone_status;
import ru.pribeto.catalog.models.Recogn;
import ru.pribeto.catalog.utils.FileUtils;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;

/**
 * Builds JSON request bodies as strings and turns JSON replies into Bundles. Every parse_ method
 * that decodes a reply always sets "success". On failure the Bundle may also hold error, message,
 * version_expired and apk_url.
 */
public class MainParser {

    private static final boolean IS_TEST = false;
    public final static String LOG_TAG = "Catalog:MainParser:";

    /**
     * Builds the body for a recognition request. side1 must name an image file. The other Bundle
     * keys are optional.
     */
    public String request_recognition(Bundle args) {

        String result = "";

        try {

            JSONObject jo = new JSONObject();

            ArrayList<String> list = new ArrayList<>();
            list.add(FileUtils.file2base64(args.getString("side1")));
            // side1 always comes first, and side2 is appended only when its key exists, so images
            // holds one or two base64 strings.
            if(args.containsKey("side2"))
                list.add(FileUtils.file2base64(args.getString("side2")));

            jo.put("images", new JSONArray(list));

            // Each crop and full-image flag is sent as 1 only when true and is left out otherwise.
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
            // Falls back to the fixed default when no token has been saved.
            jo.put("token", PrefUtils.getString("api.token", "YOUR_API_TOKEN"));
            jo.put("phone_model", UILApplication.getModel());
            jo.put("phone_id", UILApplication.getDeviceID());
            jo.put("lang_code", UILApplication.getLanguage());
            MLog.d(LOG_TAG, "request_recognition json lang_code: " + UILApplication.getLanguage());
            jo.put("camera_settings", args.getString("camera_settings", ""));
            jo.put("custom_info", args.getString("custom_info", ""));

            // subject_id defaults to 1 when the caller gives none.
            jo.put("subject_id", args.getLong("subject_id", 1L));

            result = jo.toString();

        }catch (JSONException e) {

            // On a JSON error the method returns an empty string, not an exception, and the other
            // request_ methods do the same.
            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }

        return result;
    }

    /**
     * Builds a repeat request for an earlier result named by result_id. more_coins is sent as 1
     * only when set.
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
            // A missing result_id goes out as 0.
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
     * Turns a recognition reply into a Bundle. On success the parsed Recogn goes under
     * "recognition". On failure the Bundle gets the optional error, version_expired, apk_url and
     * authenticated.
     */
    public Bundle parse_recognition(String json) {

        Bundle args = new Bundle();

        GsonBuilder gsonb = new GsonBuilder();
        gsonb.serializeNulls();

        Gson gson = gsonb.create();

        Type type = new TypeToken<Recogn>(){}.getType();
        // The reply is parsed twice. The map keeps keys that Recogn does not declare, such as
        // version_expired, apk_url and authenticated, which the failure branch reads from it.
        Map<String, JsonElement> params = gson.fromJson(json, new TypeToken<Map<String, JsonElement>>(){}.getType());
        Recogn res = gson.fromJson(json, type);

        // subject_id 0 falls back to 1
        long tmp_subject_id = res.subject_id;
        // Gson leaves a long field at 0 when the key is absent, so a missing subject_id and an
        // explicit 0 both end up as 1.
        if(tmp_subject_id==0) {
            tmp_subject_id = 1;
            res.subject_id = 1;
        }

        if(res.success==1){

            // Each coin's cointype gets the reply's subject_id, and so do its country and currency
            // when present, so nested objects carry the same subject as the result. The loop
            // expects coins to be present whenever success is 1.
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

            // An empty error string is not copied, so callers then find no "error" key.
            if(!res.error.isEmpty()) {
                args.putString("error", res.error);
                MLog.d(LOG_TAG, "error=" + res.error);
            }

            if (params.containsKey("version_expired")) {
                // version_expired is passed on as an int. apk_url is added only when the server
                // sent it, and the log line prints an empty string without it.
                args.putInt("version_expired", params.get("version_expired").getAsInt());
                if (params.containsKey("apk_url")) {
                    args.putString("apk_url", params.get("apk_url").getAsString());
                }
                MLog.d(LOG_TAG, "version_expired=" + (params.containsKey("apk_url") ? params.get("apk_url").getAsString() : ""));
            }

            // authenticated arrives as an int, and only 1 maps to true.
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
     * The version check sends only version, os, app and lang_code, with no token or device fields.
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
     * Turns a version reply into a Bundle. version and need_update are set only on success.
     */
    public Bundle parse_version(String json) {

        MLog.d(LOG_TAG, "parse_version json: " + json);

        Bundle args = new Bundle();

        GsonBuilder gsonb = new GsonBuilder();
        gsonb.serializeNulls();

        Gson gson = gsonb.create();

        Map<String, JsonElement> params = gson.fromJson(json, new TypeToken<Map<String, JsonElement>>(){}.getType());

        // A missing success key counts as failure, and so does any value other than 1.
        if(params.containsKey("success") && params.get("success").getAsInt() == 1){

            args.putBoolean("success", true);
            // A successful reply must include version, because it is read without a containsKey
            // check.
            args.putString("version", params.get("version").getAsString());

            if(params.containsKey("apk_url"))
                args.putString("apk_url", params.get("apk_url").getAsString());
            if(params.containsKey("message"))
                args.putString("message", params.get("message").getAsString());

            // Only a present need_update equal to 1 gives true, so the Bundle always holds this
            // key on success.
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

            jo.put("login", args.getString("login"));
            jo.put("password", args.getString("password"));
            jo.put("firebase_token", args.getString("firebase_token"));

            result = jo.toString();
            // Only the login is logged, so the password and the firebase token stay out of the
            // log.
            MLog.d(LOG_TAG, "request_auth login: " + args.getString("login"));

        }catch (JSONException e) {

            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }

        return result;
    }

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

            // A successful reply without a token yields only success=true. With a token, name,
            // auth_type, email and user_id must all be present, because none of them is checked
            // with containsKey.
            if(params.containsKey("token")) {
                args.putString("token", params.get("token").getAsString());
                args.putString("name", params.get("name").getAsString());
                args.putString("auth_type", params.get("auth_type").getAsString());
                args.putString("email", params.get("email").getAsString());
                args.putInt("user_id", params.get("user_id").getAsInt());

                if(params.containsKey("phone_status")) {
                    // phone_status is decoded from its own subtree into a Phone_status with the
                    // same Gson instance.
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
            // Only the login is logged here, while the body also carries the password.
            MLog.d(LOG_TAG, "request_register login: " + args.getString("login"));

        }catch (JSONException e) {

            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }

        return result;
    }

    /**
     * Reads replies the same way as parse_auth, with the same required fields once a token is
     * present.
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
            // The whole body is logged, and it includes the email address.
            MLog.d(LOG_TAG, "request_forgot_password json: " + result);

        }catch (JSONException e) {

            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }

        return result;
    }

    public Bundle parse_forgot_password(String json) {

        MLog.d(LOG_TAG, "parse_forgot_password json: " + json);

        Bundle args = new Bundle();

        GsonBuilder gsonb = new GsonBuilder();
        gsonb.serializeNulls();

        Gson gson = gsonb.create();

        Type type = new TypeToken<Map<String, JsonElement>>(){}.getType();

        Map<String, JsonElement> params = gson.fromJson(json, type);

        // Success carries no further data, and only a failure adds error, message or
        // version_expired.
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

            // There is no default here, so a missing subject_id goes out as 0, while
            // request_recognition sends 1.
            jo.put("subject_id", args.getLong("subject_id"));

            result = jo.toString();

            MLog.d(LOG_TAG, "request_countries subject_id: " + args.getLong("subject_id"));
        }catch (JSONException e) {

            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }

        return result;
    }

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

            // Defaults to 1 when the reply has no subject_id, matching the recognition fallback.
            long tmp_subject_id = 1L;
            if(params.containsKey("subject_id")) {
                tmp_subject_id = params.get("subject_id").getAsLong();
            }
            args.putLong("subject_id", tmp_subject_id);

            JsonElement li = params.get("countries");
            // Every country is tagged with the reply's subject_id, which overwrites any value it
            // carried. countries must be present on success, and an empty array gives an empty
            // list.
            ArrayList<Country> tmp = new Gson().fromJson(li, typeCountry);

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

            // The Bundle key is country_id, but the body field is "country". Bundle.getLong
            // returns 0 when the key is absent.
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

}
