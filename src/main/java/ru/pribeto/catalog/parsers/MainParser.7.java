package ru.pribeto.catalog.parsers;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.yandex.metrica.YandexMetrica;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.models.Cointype;
import ru.pribeto.catalog.models.Country;
import ru.pribeto.catalog.models.Export;
import ru.pribeto.catalog.models.Nominal;
import ru.pribeto.catalog.models.Unrecognized;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;

/**
 * Builds the JSON request bodies sent to the server and turns its JSON replies into Bundles. Every
 * parse method always puts a "success" boolean. On failure it copies only the diagnostic keys that
 * are present, so callers must test containsKey before reading them.
 */
public class MainParser {

    /**
     * Parses a reply that only reports success or failure. The reply must be a non-empty JSON
     * object, because Gson returns null for an empty string and the containsKey call would then
     * throw.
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
        // Success requires "success" to be present and to read as 1 (a number, or a numeric string
        // such as "1"). An absent key, 0 or any other number takes the failure branch. A boolean
        // value throws NumberFormatException from getAsInt.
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
                // apk_url is only looked at when version_expired is present, so a reply with
                // apk_url alone yields no apk_url in the Bundle.
                if (obj.containsKey("apk_url")) {
                    bundle.putString("apk_url", obj.get("apk_url").getAsString());
                }
                MLog.d("Catalog:MainParser:", "version_expired=" + obj.get("version_expired").getAsInt());
            }
        }
        return bundle;
    }

    /**
     * Sends only the common header fields (os, app, version, token, device and language). The
     * bundle argument is not read.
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
            // json is assigned only after every put has succeeded. A JSONException therefore
            // returns "" rather than a partial body.
            json = obj.toString();
            MLog.d("Catalog:MainParser:", "request_channels_count_coins json: " + json);
        } catch (JSONException e) {
            e.printStackTrace();
            // The exception is reported to AppMetrica and swallowed, so callers see only the empty
            // string.
            YandexMetrica.reportError("Error ", e);
        }
        return json;
    }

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
            // count_new_coins is optional. When absent, the Bundle has no such key and getInt on
            // it returns 0.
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
     * Adds push_token to the common header fields. It is sent as "" when the bundle has none.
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
            // On success the token echoed by the server is stored in preferences rather than
            // returned in the Bundle.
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
     * Builds an export request. subject_id defaults to 1 when the bundle has none, matching the
     * default used by the parse methods.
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
                // The Export is serialized with Gson and re-parsed into an org.json object so it
                // is nested as a JSON object. Putting the Gson tree directly would be written out
                // as its toString in quotes. If "export" maps to null, the text is "null", the
                // JSONObject constructor throws, and the method returns "".
                JsonElement obj_json = gson.toJsonTree((Export) bundle.getParcelable("export"));
                JSONObject jobject = new JSONObject(obj_json.toString());
                obj.put("export", jobject);
            }
            // email is only sent together with send_email. A null email is dropped by
            // JSONObject.put, leaving send_email alone.
            if (bundle.containsKey("send_email")) {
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
     * Parses the export-start reply. subject_id is put in both branches, defaulting to 1, so
     * callers can always read it. task_id is later passed back to request_export_check_status.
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
     * Polls or controls an export task. task_id, downloaded and cancel are sent only when the
     * bundle holds them, so a request without task_id carries no task.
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
            // Same default subject id of 1 as the other requests.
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
     * Parses the export status. url and status are optional and are copied only when present.
     * subject_id is always put, defaulting to 1.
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
     * Same header fields as the other requests, but built with Gson's JsonObject. addProperty does
     * not throw JSONException, hence the different catch.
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
            // The paging fields are sent only when given, so the server's own defaults apply
            // otherwise.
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
     * Parses a shared collection page. Unlike the other parse methods, the failure branch copies
     * min_version and authenticated, and ignores message.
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
            // total is read without a containsKey check, so a success reply must carry it or this
            // line throws.
            int total = obj.get("total").getAsInt();
            MLog.d("Catalog:MainParser:", "total=" + total);
            bundle.putInt("total", total);
            // subject_id defaults to 1, the same fallback used throughout this class.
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
                    // Gson yields null for JSON null array entries; these are left in the list and
                    // skipped here.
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
                // The list goes into the Bundle as Parcelables, so Cointype must stay Parcelable.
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
                // min_version, like apk_url, is only read when version_expired is present.
                if (obj.containsKey("min_version")) {
                    bundle.putString("min_version", obj.get("min_version").getAsString());
                }
                MLog.d("Catalog:MainParser:", "version_expired=" + obj.get("version_expired").getAsInt());
            }
            // Only an integer 1 means authenticated. 0, 2 or any other number gives false, and
            // when the key is absent the Bundle has no "authenticated" key at all.
            if (obj.containsKey("authenticated")) {
                bundle.putBoolean("authenticated", obj.get("authenticated").getAsInt() == 1);
            }
        }
        return bundle;
    }

    /**
     * Builds a search request from whichever filter fields the bundle holds. Absent fields are
     * omitted rather than sent empty, and subject_id defaults to 1.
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
            // year is sent as a number and bc as a boolean. All other filters are sent as strings.
            if (bundle.containsKey("year")) {
                obj.put("year", bundle.getInt("year"));
            }
            if (bundle.containsKey("bc")) {
                obj.put("bc", bundle.getBoolean("bc"));
            }
            if (bundle.containsKey("series")) {
                obj.put("series", bundle.getString("series"));
            }
            // The bundle key is "theme" but the JSON field is "themes"; keep both names as they
            // are when changing either side.
            if (bundle.containsKey("theme")) {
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

}
