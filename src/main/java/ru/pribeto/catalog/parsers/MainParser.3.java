package ru.pribeto.catalog.parsers;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.profile.Attribute;
import com.yandex.metrica.profile.UserProfile;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.models.Cointype_price;
import ru.pribeto.catalog.models.Phone_status;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;

/**
 * Builds JSON request bodies for the server and turns its JSON replies into Bundles. Every parse
 * result carries a "success" boolean, and error details are added only on failure.
 */
public class MainParser {

    public Bundle parse_price_coin(String json)
    {
        MLog.d("Catalog:MainParser:", "parse_price_coin json: " + json);

        Bundle bundle = new Bundle();
        GsonBuilder gsonBuilder = new GsonBuilder();
        // serializeNulls affects only output. This Gson only reads, so JSON nulls still come back
        // as JsonNull values in the map.
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();

        Type listType = new TypeToken<Map<String, JsonElement>>() {}.getType();
        Type mapType = new TypeToken<ArrayList<Cointype_price>>() {}.getType();

        ArrayList<Cointype_price> lots = new ArrayList<Cointype_price>();

        Map<String, JsonElement> map = gson.fromJson(json, listType);
        // Success here depends on the presence of the "lots" key, not on a "success" flag as in
        // the other replies.
        if (map.containsKey("lots"))
        {
            MLog.d("Catalog:MainParser:", "lots");
            bundle.putBoolean("success", true);
            // "lots_count" must be present whenever "lots" is, because it is read with no null
            // check. It is stored below as "total_count", while "count" and "offset" are passed on
            // under their own names only when sent.
            int count = map.get("lots_count").getAsInt();


            // These totals may be absent but must not be JSON null. A null value arrives in the
            // map as JsonNull rather than Java null, so it passes this check and getAsDouble then
            // throws.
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
            // "lots" must be a JSON array of objects, and lots keep the server's order. An empty
            // array still gives success with an empty list.
            for (JsonElement jsonEl : je.getAsJsonArray())
            {
                MLog.d("Catalog:MainParser:", "parse_price_coin item: " + jsonEl.toString());
                Cointype_price lot = new Cointype_price();
                mapped = gson.fromJson(jsonEl.getAsJsonObject(),listType);

                // id, price_rub, price_usd, price_euro and parser are required in every lot. The
                // other currencies are optional, and a lot without them keeps whatever
                // Cointype_price holds.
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

                // This is the only lot field that accepts an explicit JSON null; an absent or null
                // date leaves lot.date_add_db as it was.
                if (mapped.containsKey("date_add_db") && !mapped.get("date_add_db").isJsonNull())
                {
                    lot.date_add_db = mapped.get("date_add_db").getAsString();
                }

                // Anything under "photos" other than an array is ignored. Each element must be an
                // object with a string "url", and the urls are appended in array order.
                if (mapped.containsKey("photos") && mapped.get("photos").isJsonArray())
                {
                    JsonElement photo_items = mapped.get("photos");
                    for (JsonElement photo_jsonEl : photo_items.getAsJsonArray())
                    {
                        Map<String, JsonElement> photo_mapped = gson.fromJson(photo_jsonEl.getAsJsonObject(),listType);
                        lot.image_urls.add(photo_mapped.get("url").getAsString());
                    }
                }

                // "preview" has the same shape as "photos" and fills preview_urls instead.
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
            // Without "lots" the reply counts as a failure, and "authenticated" is true only for
            // the value 1.
            bundle.putBoolean("success", false);

            if (map.containsKey("authenticated")) {
                bundle.putBoolean("authenticated", (map.get("authenticated").getAsInt() == 1));
            }
        }
        return bundle;
    }

    public String request_get_status(Bundle data)
    {
        // Any JSONException leaves this empty string as the result, because str is assigned only
        // after every field is put.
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

            // When no token has been saved, the fixed default string is sent in its place.
            j.put("token", PrefUtils.getString("api.token", "YOUR_API_TOKEN" ));
            j.put("backup_version", 5);
            // The flag is inverted from the preference: disabled gives 0, and an unset or enabled
            // preference gives 1.
            j.put("weekly_backup", (PrefUtils.getBoolean("weekly.backup.disabled", false) ? 0 : 1));

            j.put("country", UILApplication.getCountryCode());
            j.put("currency", UILApplication.getCurrency_code());

            // images_limit is sent only after parse_get_status has stored a positive limit, so the
            // first status request goes without it.
            if (PrefUtils.isExists("images_limit"))
            {
                j.put("images_limit", PrefUtils.getInt("images_limit", 0));
            }
            // The body is serialized before the token is removed, so the returned string still
            // carries the token and only the log copy lacks it. Moving the removal above this line
            // would send the request without a token.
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
        // "success" must be numeric, and only the value 1 counts as success.
        if (map.containsKey("success") && map.get("success").getAsInt() == 1)
        {
            bundle.putBoolean("success", true);

            // The same reply is parsed a second time, straight into Phone_status, so its fields
            // follow the JSON key names.
            Phone_status result = gson.fromJson(json, resultType);
            result.dump();
            bundle.putParcelable("phone_status", result);

            // "user_id" is required in every successful reply, because it is read with no null
            // check.
            bundle.putInt("user_id", map.get("user_id").getAsInt());

            int ym_user_id = map.get("user_id").getAsInt();

            // The profile attribute is reported only when the id differs from the saved one, whose
            // default is 0. For example, saved 0 and server 42 stores and reports 42, and a later
            // reply with 42 reports nothing.
            if (ym_user_id != PrefUtils.getInt("user.id", 0))
            {
                PrefUtils.putInt("user.id", ym_user_id);
                UserProfile userProfile =
                        UserProfile.newBuilder().apply(
                                Attribute.customNumber("user_id").withValue(ym_user_id)
                        ).build();
                YandexMetrica.reportUserProfile(userProfile);
            }



            // A tariff event needs an earlier saved status to compare with, so none is reported
            // while "server.phone_status" is absent.
            Phone_status phone_status_old = PrefUtils.getObject("server.phone_status", Phone_status.class);

            if (phone_status_old != null)
            {
                if (result.tariff_id != phone_status_old.tariff_id)
                {
                    // 3 maps to "proplus", 2 to "pro" and 1 to "free". Any other id changes the
                    // attribute to an empty string, which is still reported.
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


            // Only a positive limit that differs from the saved one is stored. A zero or negative
            // limit leaves the saved value in place and never clears it.
            if (result.images_limit >0 && result.images_limit != PrefUtils.getInt("images_limit",0))
            {
                PrefUtils.putInt("images_limit", result.images_limit);
            }
          }
        else
        {
            bundle.putBoolean("success", false);

            // "error" and "message" must be strings. "apk_url" is read only when "version_expired"
            // is also present, and "authenticated" is true only for the value 1.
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

            // Unlike parse_get_status, this method saves nothing to preferences and reports no
            // profile attributes. It only passes the status on.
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
            // This request sends the device id as "user_id_str" instead of "phone_id".
            j.put("user_id_str", UILApplication.getDeviceID());

            j.put("token", PrefUtils.getString("api.token", "YOUR_API_TOKEN" ));

            // Each key is sent only when the caller supplied it.
            if (data.containsKey("parser"))
                j.put("parser", data.getString("parser"));

            // The caller's "id_cointype" goes out as "cointype_id". Both ids must be put as long,
            // because Bundle.getLong returns 0 for a value of another type.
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

    public Bundle parse_set_wrongtype(String json)
    {
        MLog.d("Catalog:MainParser:", "parse_set_wrongtype json: " + json);

        Bundle bundle = new Bundle();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();

        Type listType = new TypeToken<Map<String, JsonElement>>() {}.getType();

        Map<String, JsonElement> map = gson.fromJson(json, listType);
        // A successful reply adds nothing beyond "success"; any other reply copies the same error
        // fields as parse_get_status.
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
            // The device id goes out twice, as "user_id_str" and as "phone_id".
            j.put("user_id_str", UILApplication.getDeviceID());

            j.put("phone_id", UILApplication.getDeviceID());


            j.put("token", PrefUtils.getString("api.token", "YOUR_API_TOKEN" ));

            // Missing feedback fields are left out of the body rather than sent empty.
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
}
