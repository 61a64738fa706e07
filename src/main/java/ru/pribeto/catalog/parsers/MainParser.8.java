package ru.pribeto.catalog.parsers;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.yandex.metrica.YandexMetrica;

import java.lang.reflect.Type;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.models.Phone_status;
import ru.pribeto.catalog.models.Search_result;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;

/**
 * Builds JSON request bodies for the catalog API and turns its JSON replies into Bundles. Every
 * parse_ method puts a "success" boolean in the result. Every other key is copied only when the
 * reply carries it, so readers of the Bundle must allow for missing keys.
 */
public class MainParser
{
    /**
     * Parses a search reply. On success the Bundle holds "search_result" as a Parcelable
     * Search_result. On failure it holds whatever of "error", "message", "version_expired",
     * "apk_url" and "authenticated" the reply includes.
     */
    public Bundle parse_smart_search(String json)
    {
        MLog.d("Catalog:MainParser:", "parse_smart_search json: " + json);
        Bundle result = new Bundle();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();
        // The reply is read once as a loose map to check the status keys, then read again as a
        // typed model on the success path.
        Type typeOfHashMap = new TypeToken<Map<String, JsonElement>>() {}.getType();
        Type typeOfResult = new TypeToken<Search_result>() {}.getType();
        Map<String, JsonElement> responseMap = gson.fromJson(json, typeOfHashMap);
        // Only a numeric 1 in "success" counts as success. A missing key, 0 or any other number
        // takes the error branch. The reply must be a JSON object at the top level, because it is
        // read as a string-keyed map.
        if (responseMap.containsKey("success") && responseMap.get("success").getAsInt() == 1)
        {
            MLog.d("Catalog:MainParser:", "success");
            result.putBoolean("success", true);
            // The whole reply, not a nested member, is read into Search_result, so its fields are
            // taken from the top level next to "success".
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

            // "apk_url" is read only when "version_expired" is present. A reply that has "apk_url"
            // but no "version_expired" leaves it out of the result.
            if (responseMap.containsKey("version_expired"))
            {
                result.putInt("version_expired", responseMap.get("version_expired").getAsInt());
                if (responseMap.containsKey("apk_url"))
                    result.putString("apk_url", responseMap.get("apk_url").getAsString());
                MLog.d("Catalog:MainParser:", "version_expired=" + responseMap.get("version_expired").getAsInt());
            }

            // Any value other than 1, for example 0 or 2, stores false.
            if (responseMap.containsKey("authenticated"))
                result.putBoolean("authenticated", responseMap.get("authenticated").getAsInt() == 1);
        }

        return result;
    }

    /**
     * Returns an empty string if JSONObject.put throws JSONException. The error goes to
     * AppMetrica, and no request body is built.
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
            // When no token is stored in preferences, the default string is sent in its place.
            jsonobj.put("token", PrefUtils.getString("api.token", "YOUR_API_TOKEN"));
            jsonobj.put("phone_model", UILApplication.getModel());
            jsonobj.put("phone_id", UILApplication.getDeviceID());
            jsonobj.put("lang_code", UILApplication.getLanguage());
            // Missing bundle values fall back to subject_id 1, cointype_id 0, and empty strings
            // for type and message.
            jsonobj.put("subject_id", bundle.getLong("subject_id", 1L));
            jsonobj.put("cointype_id", bundle.getLong("cointype_id", 0L));
            jsonobj.put("type", bundle.getString("type", ""));
            jsonobj.put("message", bundle.getString("message", ""));

            // The body is serialized before the token is removed, so the returned string still
            // carries the token and only the logged copy lacks it. Moving the remove above this
            // line would send requests without a token.
            result = jsonobj.toString();
            // the token is kept out of the log
            jsonobj.remove("token");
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
     * Reads only the status and error keys. A successful reply adds nothing beyond "success" =
     * true.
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
            // The error branch always sets "success" to false, even when the reply has none of the
            // keys below.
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
     * Builds the exchange-rate request. This endpoint takes no payload besides the common device
     * fields and an optional "date".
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
            // "date" is sent only when the caller set it. Otherwise the key is absent from the
            // body rather than empty.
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
     * This endpoint reports its outcome as the string "status" == "ok" instead of a numeric
     * "success". A missing "status" or any other text counts as failure.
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
            // On success "rates" must be present. It is passed on as raw JSON text under "json",
            // and the caller must parse it.
            result.putString("json", responseMap.get("rates").toString());
        }
        else
        {
            // An "ok" status takes precedence. "error" and the other failure keys are read only
            // when the status is not "ok".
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
     * Missing "tariff" and "purchase" values are sent as empty strings, not left out.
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
            // "phone_status" is a nested object deserialized on its own. When it is absent, the
            // success result carries no Phone_status.
            if (responseMap.containsKey("phone_status"))
                result.putParcelable("phone_status", (Phone_status) gson.fromJson(responseMap.get("phone_status"), typeOfResult));
        }
        else
        {
            // Failure replies never carry a Phone_status, even when the server sends one.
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
     * Builds the same body as request_verify_purchase; only the endpoint the caller sends it to
     * differs.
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
            // The log tag keeps its own spelling. Searches of the logs must match it exactly.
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
     * Parses the reply the same way as parse_acknowledge_purchase, including the optional nested
     * "phone_status".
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
     * On failure this carries the same optional keys as the other parse_ methods. On success it
     * carries only the subscription fields listed below.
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
            // Both "subscriptionState" and "order_id" are optional and are copied as strings when
            // present.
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
            // Bundle.getLong returns 0 when a key is missing, so an unset subject or coin type is
            // sent as 0.
            jsonobj.put("subject_id", bundle.getLong("subject_id"));
            // The bundle's "cointype_id" value goes out under the key "cointype" here, not
            // "cointype_id" as in request_suggest_correction.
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
     * On success the result has "subject_id" and "translated_description". On failure it has the
     * common optional error keys.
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
            // When the reply has no subject_id, 1 is stored, the same default
            // request_suggest_correction uses for subject_id.
            result.putLong("subject_id", responseMap.containsKey("subject_id") ?
                                             responseMap.get("subject_id").getAsLong() : 1L);
            // On success "translated_description" must be present. Unlike subject_id, it has no
            // fallback.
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
     * "rate" is sent as a string taken from the bundle. A numeric rate put into the bundle as an
     * int would not be found by getString and would be left out.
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
            // As in request_request_translate, missing ids are sent as 0 and cointype_id goes out
            // as "cointype".
            jsonobj.put("subject_id", bundle.getLong("subject_id"));
            jsonobj.put("cointype", bundle.getLong("cointype_id"));
            // When the bundle has no "rate", getString returns null. JSONObject.put with a null
            // value removes the key, so the body has no "rate" at all.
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
            // A successful reply without subject_id stores 1.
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
