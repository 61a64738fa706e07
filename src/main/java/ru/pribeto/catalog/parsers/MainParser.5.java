package ru.pribeto.catalog.parsers;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.yandex.metrica.YandexMetrica;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.models.Coin;
import ru.pribeto.catalog.models.Cointype;
import ru.pribeto.catalog.models.Country;
import ru.pribeto.catalog.models.Flag;
import ru.pribeto.catalog.models.Nominal;
import ru.pribeto.catalog.models.Statistic;
import ru.pribeto.catalog.utils.FileUtils;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;

/**
 *Класс обработки данных
 */

public class MainParser {

    /**
     * Turns a share-link response into a Bundle whose keys depend on "type". Objects in the link
     * are tagged with the link's subject_id.
     */
    public Bundle parse_get_sharelink(String json) {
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
            // Any response without success == 1, including one with no success key, takes the
            // error branch.
            if (map.containsKey("success") && map.get("success").getAsInt() == 1) { // SUCCESS
                out.putBoolean("success", true);
                if (map.containsKey("type")) {
                    String type = map.get("type").getAsString();
                    out.putString("type", type);
                    // The full response is passed on under "json", so a receiver can read fields
                    // this switch does not copy.
                    out.putString("json", json);

                    switch(type) { // в зависимости от типа ссылки заполняем bundle
                        case "tsl_collection" :
                            // When the link has no subject_id, subject_id defaults to 1.
                            long subject_id = 1;
                            if (map.containsKey("subject_id"))
                                subject_id = map.get("subject_id").getAsLong();
                            out.putLong("subject_id", subject_id);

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
                                    // The link's subject_id always overwrites the one parsed into
                                    // the country.
                                    country.subject_id = subject_id; // все объекты возвращенные в ссылке, будут того же subject_id
                                    out.putParcelable("country", country);
                                }
                            }
                            if (map.containsKey("nominal")) {
                                JsonElement nominalObj = map.get("nominal");
                                Gson gsonNominal = new Gson();
                                Nominal nominal = gsonNominal.fromJson(nominalObj, typeNominalObj);
                                if ((nominal != null) && (nominal.currency != null)) {
                                    // The nominal is stored only when it has a currency, because
                                    // the subject_id is set on that currency.
                                    nominal.currency.subject_id = subject_id; // все объекты возвращенные в ссылке, будут того же subject_id
                                    out.putParcelable("nominal", nominal);
                                }
                            }
                            break;

                        case "tsl_coins" :

                            // A tsl_coins response must carry cointype_id, since it is read
                            // without a presence check.
                            out.putLong("cointype_id", map.get("cointype_id").getAsLong());
                            long coinSubjectId = 1;
                            if (map.containsKey("subject_id"))
                                coinSubjectId = map.get("subject_id").getAsLong();
                            out.putLong("subject_id", coinSubjectId);
                            if (map.containsKey("coins")) {
                                JsonElement coinsArray = map.get("coins");
                                Gson gsonCoins = new Gson();
                                ArrayList<Coin> coins = gsonCoins.fromJson(coinsArray, typeCoinsArray);
                                if (coins != null)
                                    for(Coin coin : coins)
                                        if (coin.subject_id == 0) coin.subject_id = coinSubjectId; // если нет - подставляем
                                // When the coins element is JSON null, coins is null and a null
                                // list is stored under "coins".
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
                            // A stat_type of -1 means it was absent. Only a stat_type the server
                            // sent is put into the bundle.
                            int stat_type = -1; // тип статистики не передан
                            if (map.containsKey("stat_type")) {
                                stat_type = map.get("stat_type").getAsInt();
                                out.putInt("stat_type", stat_type);
                            }
                            if (map.containsKey("url"))
                                out.putString("url", map.get("url").getAsString());
                            // Only collection statistics (stat_type 0) carry stat_data, map_data
                            // and the is_* flags. Any flag that is missing becomes false.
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
                                out.putBoolean("is_items", (map.containsKey("is_items") && map.get("is_items").getAsBoolean()));
                                out.putBoolean("is_types", (map.containsKey("is_types") && map.get("is_types").getAsBoolean()));
                                out.putBoolean("is_countries", (map.containsKey("is_countries") && map.get("is_countries").getAsBoolean()));
                                out.putBoolean("is_weight", (map.containsKey("is_weight") && map.get("is_weight").getAsBoolean()));
                                out.putBoolean("is_price", (map.containsKey("is_price") && map.get("is_price").getAsBoolean()));
                                out.putBoolean("is_map", (map.containsKey("is_map") && map.get("is_map").getAsBoolean()));
                            }

                            break;
                        case "tsl_ct2photo" :
                            // A tsl_ct2photo response must carry cointype_id, since it is read
                            // without a presence check.
                            out.putLong("cointype_id", map.get("cointype_id").getAsLong());
                            if (map.containsKey("subject_id"))
                                out.putLong("subject_id", map.get("subject_id").getAsLong());
                            else
                                out.putLong("subject_id", 1);
                            // A JSON null image is skipped, because getAsString on JsonNull throws
                            // instead of returning null.
                            if (map.containsKey("image1") && !map.get("image1").isJsonNull())
                                out.putString("image1", map.get("image1").getAsString());
                            if (map.containsKey("image2") && !map.get("image2").isJsonNull())
                                out.putString("image2", map.get("image2").getAsString());
                            break;

                        // An unknown type still returns success with type and json, but nothing
                        // else from the switch.
                        default:
                            break;
                    }

                }

                // The id is copied for every successful response, whether or not it has a type.
                if (map.containsKey("id"))
                    out.putString("id", map.get("id").getAsString());
            }
            else { // ошибка
                out.putBoolean("success", false);
                if (map.containsKey("error")) {
                    out.putString("error", map.get("error").getAsString());
                    MLog.d("Catalog:MainParser:", "error=" + map.get("error").getAsString());
                }

                // When version_expired is present, the bundle also carries apk_url and min_version
                // where given, so the caller can ask for an update.
                if (map.containsKey("version_expired")) {
                    out.putInt("version_expired", map.get("version_expired").getAsInt());
                    if (map.containsKey("apk_url"))
                        out.putString("apk_url", map.get("apk_url").getAsString());
                    if (map.containsKey("min_version"))
                        out.putString("min_version", map.get("min_version").getAsString());
                    MLog.d("Catalog:MainParser:", "version_expired=" + map.get("version_expired").getAsInt());
                }
                // Only the value 1 means authenticated, and any other number gives false.
                if (map.containsKey("authenticated")) out.putBoolean("authenticated", map.get("authenticated").getAsInt() == 1);

            }
        } catch(JsonSyntaxException exc) {
            // Only a JSON syntax error is caught. Then the bundle holds nothing but success=false,
            // so callers must not expect type or error.
            out.putBoolean("success", false);
            exc.printStackTrace();
            MLog.e("Catalog:MainParser:", "JsonSyntaxException: " + exc.getMessage());
        }

        return out;
    }

    // Загрузка изображений
    public String request_link_save_images(Bundle param) {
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

            // The "coin" parcelable is required, because its fields are dereferenced directly
            // below.
            Coin coin = param.getParcelable("coin");
            // The coin is serialized before the image fields are added, so the base64 data goes at
            // the top level and not inside "coin".
            JsonObject coinObject = gson.toJsonTree(coin).getAsJsonObject();

            String base64;
            // A side is sent only when its uri is set, but the file itself is read from
            // side1_path().
            if ((coin.side1_uri != null) && !coin.side1_uri.isEmpty()) {
                base64 = FileUtils.file2base64(coin.side1_path());
                obj.addProperty("side1_img", base64);
                // Only the path and the base64 length are logged, never the image data.
                MLog.d( "Catalog:MainParser:", "request_save_images side1: " + coin.side1_path() + ", len=" + base64.length());
            }
            if ((coin.side2_uri != null) && !coin.side2_uri.isEmpty()) {
                base64 = FileUtils.file2base64(coin.side2_path());
                obj.addProperty("side2_img", base64);
                MLog.d( "Catalog:MainParser:", "request_save_images side2: " + coin.side2_path() + ", len=" + base64.length());
            }
            obj.add("coin", coinObject);

            // Nothing with the token is logged here, so the token is not removed.
            json = obj.toString();

        } catch(JsonParseException exc) {
            exc.printStackTrace();
            YandexMetrica.reportError("Error ", exc);
        }
        // An empty string is returned when building the request fails.
        return json;
    }

    /**
     * Unlike parse_get_sharelink, a malformed response is not caught here, and the exception
     * reaches the caller.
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

            // subject_id is always sent. Bundle.getLong gives 0 when the key is absent.
            obj.put("subject_id", param.getLong("subject_id"));
            // The Bundle keys end in _id, but the JSON field names (country, series, theme) do
            // not.
            if (param.containsKey("country_id"))
                obj.put("country", param.getLong("country_id"));
            if (param.containsKey("series_id"))
                obj.put("series", param.getLong("series_id"));
            if (param.containsKey("theme_id"))
                obj.put("theme", param.getLong("theme_id"));
            // all_countries is sent as 1 only when true, and otherwise left out.
            if (param.getBoolean("all_countries", false))
                obj.put("all_countries", 1);

            if (param.containsKey("limit_start"))
                obj.put("limit_start", param.getInt("limit_start"));
            if (param.containsKey("limit_count"))
                obj.put("limit_count", param.getInt("limit_count"));

            // The request string is captured before the token is removed, so the sent JSON keeps
            // the token and only the logged copy loses it. Reordering these two lines would drop
            // the token from the request.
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

            // A subject_id of 1 is assumed when the response has none. Every country and cointype
            // is stamped with the resulting value.
            long subject_id = 1L; // по умолчанию
            if (map.containsKey("subject_id")) subject_id = map.get("subject_id").getAsLong();
            out.putLong("subject_id", subject_id);

            if (map.containsKey("countries")) {
                JsonElement countriesArray = map.get("countries");
                Gson gsonCoins = new Gson();
                ArrayList<Country> countries = gsonCoins.fromJson(countriesArray, typeCountriesArray);
                // Country entries are not null-checked, unlike the cointypes below.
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
                // The total is read without a presence check, so any response that has cointypes
                // must also carry total.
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
            // Unlike the share-link parser, min_version is not copied here.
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

            // The request string is captured before the token is removed, so only the logged copy
            // loses the token.
            json = obj.toString();
            obj.remove("token"); // токен в лог не пишем
            MLog.d("Catalog:MainParser:", "request_get_auction_token json: " + obj.toString());
        } catch(JsonParseException exc) {
            exc.printStackTrace();
            YandexMetrica.reportError("Error ", exc);
        }

        return json;
    }

}
