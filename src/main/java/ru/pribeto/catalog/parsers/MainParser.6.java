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
import ru.pribeto.catalog.models.Channel;
import ru.pribeto.catalog.models.ChannelCoin;
import ru.pribeto.catalog.models.Coin;
import ru.pribeto.catalog.models.Cointype;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;

/**
 * Builds the JSON request body and parses the JSON reply for each API call. Every request carries
 * the same app and device fields, and every parse result holds a "success" boolean. On failure the
 * reply's error fields are copied into the Bundle when present, so callers must check for a key
 * before reading it.
 */
public class MainParser {

    // Auction: get auction token
    public Bundle parse_get_auction_token(String json_str){
        MLog.d("Catalog:MainParser:", "parse_get_auction_token json: " + json_str);
        Bundle response = new Bundle();
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        Gson gson = builder.create();
        Type type = new TypeToken<Map<String, JsonElement>>(){}.getType();
        Type ImageLinkArrayListType = new TypeToken<ArrayList<Coin>>(){}.getType();
        try {
            // A JsonSyntaxException from malformed input is caught below and turns into
            // success=false instead of reaching the caller.
            Map<String, JsonElement> responseObj = gson.fromJson(json_str, type);
            // Only a "success" value of 1 counts as success. A missing key or any other value
            // leads to the error branch.
            if (responseObj.containsKey("success") && responseObj.get("success").getAsInt()==1){
                response.putBoolean("success", true);
                // The auth token is optional even on success, so callers must check for the key
                // before using it.
                if (responseObj.containsKey("maktun_auth_token"))
                    response.putString("maktun_auth_token", responseObj.get("maktun_auth_token").getAsString());
            } else {
                response.putBoolean("success", false);
                if (responseObj.containsKey("error")) {
                    response.putString("error", responseObj.get("error").getAsString());
                    MLog.d("Catalog:MainParser:", "error=" + responseObj.get("error").getAsString());
                }
                // "apk_url" and "min_version" are read only when "version_expired" is present,
                // because they only matter in that case.
                if (responseObj.containsKey("version_expired")) {
                    response.putInt("version_expired", responseObj.get("version_expired").getAsInt());
                    if (responseObj.containsKey("apk_url"))
                        response.putString("apk_url", responseObj.get("apk_url").getAsString());
                    if (responseObj.containsKey("min_version"))
                        response.putString("min_version", responseObj.get("min_version").getAsString());
                    MLog.d("Catalog:MainParser:", "version_expired=" + responseObj.get("apk_url").getAsString());
                }
                // The server sends this as an int, and it is turned into a boolean here. Only the
                // value 1 becomes true.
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
            // Sends the stored API token, or the given default when none has been saved.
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
        MLog.d("Catalog:MainParser:", "parse_get_auction_info json: " + json_str);
        Bundle response = new Bundle();
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        Gson gson = builder.create();
        Type type = new TypeToken<Map<String, JsonElement>>(){}.getType();
        Type ImageLinkArrayListType = new TypeToken<ArrayList<Coin>>(){}.getType();
        try {
            Map<String, JsonElement> responseObj = gson.fromJson(json_str, type);
            // Success here depends on whether an "auction" object is present, not on a "success"
            // field, unlike the other parsers.
            if (responseObj.containsKey("auction")){
                response.putBoolean("success", true);

                // Converts the nested "auction" object into its own map, so each field can be
                // checked on its own.
                Map<String, JsonElement> auction_map = gson.fromJson(responseObj.get("auction"), type);
                // Every auction field is optional. A missing key is left out of the Bundle, so
                // getInt on it returns 0 and getString returns null.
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

    /**
     * Merges the "subscribed" and "favorite" lists into one "channels" list.
     */
    public Bundle parse_get_channels(String json_str){
        MLog.d("Catalog:MainParser:", "parse_get_channels json: " + json_str);
        Bundle response = new Bundle();
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        Gson gson = builder.create();
        Type type = new TypeToken<Map<String, JsonElement>>(){}.getType();
        Type channelListType = new TypeToken<ArrayList<Channel>>() {
        }.getType();
        // There is no try block here, so a JsonSyntaxException from malformed input reaches the
        // caller.
        Map<String, JsonElement> responseObj = gson.fromJson(json_str, type);
        if (responseObj.containsKey("success") && responseObj.get("success").getAsInt()==1) {
            MLog.d("Catalog:MainParser:", "success");
            response.putBoolean("success", true);
            ArrayList<Channel> all_channels = new ArrayList<Channel>();

            // Subscribed channels are added first, so they come before favorites in the merged
            // list.
            if (responseObj.containsKey("subscribed")) {
                JsonElement subscribed = responseObj.get("subscribed");
                ArrayList<Channel> subscribedList = new Gson().fromJson(subscribed, channelListType);
                // Only channels from the "subscribed" list are marked here. The server objects are
                // not trusted to carry this flag.
                for (Channel channel : subscribedList)
                    channel.subscribed = true;
                all_channels.addAll(subscribedList);
            }
            if (responseObj.containsKey("favorite")) {
                JsonElement favorite = responseObj.get("favorite");
                ArrayList<Channel> favoriteList = new Gson().fromJson(favorite, channelListType);
                // Favorites keep whatever subscribed value Gson gave them. A channel sent in both
                // lists is not deduplicated and appears twice.
                all_channels.addAll(favoriteList);
            }
            // Holds the merged list, which is empty when neither key is present. Channel must be
            // Parcelable for this to compile.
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
                MLog.d("Catalog:MainParser:", "version_expired=" + responseObj.get("apk_url").getAsString());
            }
        }
        return response;
    }

    // get_channel_coins
    public String request_get_channel_coins(Bundle args){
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

            // A missing channel_id is sent as 0. The caller must store it with putLong, because
            // getLong returns the default for a value of another type.
            params.put("channel_id", args.getLong("channel_id", 0));
            // "new_only" is sent only when it is true, and then as 1. When it is false the key is
            // left out.
            if (args.getBoolean("new_only", false)) params.put("new_only", 1);
            // The paging fields are sent only when the caller supplied them. max_add_time must be
            // stored as a long, and limit_start and limit_count as ints, or the Bundle getters
            // return 0.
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

    /**
     * Like the other parsers, this has no try block, so a JsonSyntaxException from malformed input
     * reaches the caller.
     */
    public Bundle parse_get_channel_coins(String json_str){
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

            // The coin list is passed on as "coins" without changes. Each coin is only logged.
            if (responseObj.containsKey("coins")) {
                JsonElement coins = responseObj.get("coins");
                ArrayList<ChannelCoin> coinList = new Gson().fromJson(coins, coinListType);
                response.putParcelableArrayList("coins", coinList);

                for (ChannelCoin coin : coinList)
                    MLog.d("Catalog:MainParser:", "coins="+coin.cointype_id+", side1="+coin.side1_src+", side2="+coin.side2_src);
            }

            // Defaults to 1 when the reply has no "subject_id". It is always written to the
            // Bundle, so callers can read it without checking.
            long subject_id = 1;
            if (responseObj.containsKey("subject_id"))
                subject_id = responseObj.get("subject_id").getAsLong();
            // subject_id must be worked out before the cointypes are read, because the loop below
            // stamps it onto each cointype.
            response.putLong("subject_id", subject_id);
            if (responseObj.containsKey("cointypes")) {
                JsonElement cointypes = responseObj.get("cointypes");
                ArrayList<Cointype> cointypeList = new Gson().fromJson(cointypes, cointypeListType);
                // set subject.id to all cointypes, countries, curencies
                for (Cointype type_el : cointypeList){
                    // Null entries in the cointypes array are skipped, not removed, so the list
                    // passed on may still contain nulls.
                    if (type_el != null){
                        type_el.subject_id = subject_id;
                        // The country and the currency are optional per cointype. Each one gets
                        // the subject_id only when it is present.
                        if (type_el.country != null) type_el.country.subject_id = subject_id;
                        if (type_el.currency != null) type_el.currency.subject_id = subject_id;
                    }
                }
                response.putParcelableArrayList("cointypes", cointypeList);
            }
            // "total" is read even when "coins" and "cointypes" are absent, so a successful reply
            // must include it.
            int total = responseObj.get("total").getAsInt();
            MLog.d("Catalog:MainParser:", "total="+total);
            response.putInt("total", total);
        } else {
            response.putBoolean("success", false);
            if (responseObj.containsKey("error")) {
                response.putString("error", responseObj.get("error").getAsString());
                MLog.d("Catalog:MainParser:", "error=" + responseObj.get("error").getAsString());
            }
            // "message" is copied apart from "error", so the caller can show either one.
            if (responseObj.containsKey("message"))
                response.putString("message", responseObj.get("message").getAsString());
            if (responseObj.containsKey("version_expired")) {
                response.putInt("version_expired", responseObj.get("version_expired").getAsInt());
                if (responseObj.containsKey("apk_url"))
                    response.putString("apk_url", responseObj.get("apk_url").getAsString());
                MLog.d("Catalog:MainParser:", "version_expired=" + responseObj.get("apk_url").getAsString());
            }
        }
        return response;
    }

    // channel_subscribe
    public String request_channel_subscribe(Bundle args){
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

            // A missing link is sent as an empty string, never as null.
            params.put("link", args.getString("link", ""));

            result = params.toString();
            MLog.d("Catalog:MainParser:", "request_channel_subscribe json: " + result);
        } catch (JSONException e) {
            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }
        return result;
    }

    /**
     * A plain success or error reply. Success carries no data beyond the flag.
     */
    public Bundle parse_channel_subscribe(String json_str){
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
                MLog.d("Catalog:MainParser:", "version_expired=" + responseObj.get("apk_url").getAsString());
            }
        }
        return response;
    }

    // channel_unsubscribe
    public String request_channel_unsubscribe(Bundle args){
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

            // A missing channel_id is sent as 0. It must be stored with putLong.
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
                MLog.d("Catalog:MainParser:", "version_expired=" + responseObj.get("apk_url").getAsString());
            }
        }
        return response;
    }

    // channel_mute
    public String request_channel_mute(Bundle args){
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
            // The boolean is sent as 1 or 0, not as true or false. A missing "mute" arg means 0,
            // so the channel is unmuted.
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
                MLog.d("Catalog:MainParser:", "version_expired=" + responseObj.get("apk_url").getAsString());
            }
        }
        return response;
    }

    // channel_coin_showed
    public String request_channel_coin_showed(Bundle args){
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

            // A missing coin_id is sent as 0. It must be stored with putLong.
            params.put("coin_id", args.getLong("coin_id", 0));
            result = params.toString();
            MLog.d("Catalog:MainParser:", "request_channel_coin_showed json: " + result);
        } catch (JSONException e) {
            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }
        return result;
    }

}
