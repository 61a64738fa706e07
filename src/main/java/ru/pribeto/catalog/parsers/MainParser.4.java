package ru.pribeto.catalog.parsers;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.Map;

import ru.pribeto.catalog.DB;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.models.Backup_stat;
import ru.pribeto.catalog.models.Coin;
import ru.pribeto.catalog.models.Collection;
import ru.pribeto.catalog.models.Country;
import ru.pribeto.catalog.models.Nominal;
import ru.pribeto.catalog.models.Statistic;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;

/**
 * Builds request JSON strings and turns server responses into Bundles for the get_info,
 * create_sharelink and get_sharelink calls.
 */
public class MainParser {

	//параметры:
	//subject_id 			 по умолчанию 1
	//stat
	//success_recogn_count
	//backup_disabled
	public String request_get_info(Bundle params){
	
		// Stays "" when a JsonParseException is caught, so callers must treat an empty result as
		// no request.
		String r = "";
		GsonBuilder gsonBuilder = new GsonBuilder();
		// Null fields in the serialized stat object are written as JSON null instead of being
		// dropped.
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
			// This endpoint sends the device ID as "user_id_str"; the sharelink requests send the
			// same value as "phone_id".
			obj.addProperty("user_id_str", UILApplication.getDeviceID());
			String token = PrefUtils.getString("api.token", "YOUR_API_TOKEN");
			obj.addProperty("token", token);

			// Subject 1 is sent when the caller gives no subject_id.
			long SubjectId = params.getLong("subject_id", 1);
			obj.addProperty("subject_id", SubjectId);

			if (params.containsKey("stat")) {
				JsonObject objSt = gson.toJsonTree((Backup_stat)params.getParcelable("stat")).getAsJsonObject();
				obj.add ("stat", objSt);
			}
			if (params.containsKey("success_recogn_count")) {
				obj.addProperty("success_recogn_count", params.getInt("success_recogn_count"));
			}
			if (params.containsKey("backup_disabled")) {
				obj.addProperty("backup_disabled", params.getBoolean("backup_disabled"));
			}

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
	 * Returns a Bundle that always holds "success"; the other keys appear only when the response
	 * carries them.
	 */
	public Bundle parse_get_info(String json){
		MLog.d("Catalog:MainParser:", "parse_get_info json: " + json);
		Bundle res = new Bundle();
		
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.serializeNulls();
		Gson gson = gsonBuilder.create();
		
		java.lang.reflect.Type mapType = new TypeToken<Map<String, JsonElement>>() {}.getType();
		Map<String, JsonElement> jsonElementMap = gson.fromJson(json, mapType);

		// Only a "success" value of 1 leads to success=true; a missing key or any other number
		// goes to the failure branch.
		if (jsonElementMap.containsKey("success") && 
			jsonElementMap.get("success").getAsInt() == 1){
			res.putBoolean("success", true);
			
			if (jsonElementMap.containsKey("info"))
				res.putString("info", jsonElementMap.get("info").getAsString());
			
			// "event" and "delay" are read only when "id_card" is present.
			if (jsonElementMap.containsKey("id_card")) {
				res.putInt("id_card", jsonElementMap.get("id_card").getAsInt());
				if (jsonElementMap.containsKey("event")) {
					// A JSON null event is stored under "event" as a null string, because
					// getAsString would throw on JsonNull.
					String data = null;
					if (!(jsonElementMap.get("event") instanceof JsonNull)){
						data = jsonElementMap.get("event").getAsString();
					}
					res.putString("event", data);
				}
				if (jsonElementMap.containsKey("delay")) {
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
				// "apk_url" is read only together with "version_expired".
				if (jsonElementMap.containsKey("apk_url")) {
					res.putString("apk_url", jsonElementMap.get("apk_url").getAsString());
	                MLog.d("Catalog:MainParser:", "version_expired=" + jsonElementMap.get("apk_url").getAsString());
				}
			}
			if (jsonElementMap.containsKey("authenticated")) {
				// True only when the value is 1; any other number gives false.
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
		
		// A request with a missing or unknown "type" carries only the common fields and no "type"
		// key.
		String r = "";
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.serializeNulls();
		// Coin objects in the "coins" arrays are written through Coin.SerializerForCoin rather
		// than by field reflection.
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
			if (type.equals("tsl_ct2photo")){
				obj.addProperty("type", "tsl_ct2photo");
				// Bundle.getLong without a default yields 0 when the key is absent, so a missing
				// required id is sent as 0.
				obj.addProperty("subject_id", params.getLong("subject_id"));
				obj.addProperty("cointype_id", params.getLong("cointype_id"));
				obj.addProperty("image1", params.getString("image1"));
				obj.addProperty("image2", params.getString("image2"));
			} else if (type.equals("tsl_coins")) {
				obj.addProperty("type", "tsl_coins");
				obj.addProperty("subject_id", params.getLong("subject_id"));
				obj.addProperty("cointype_id", params.getLong("cointype_id"));
				obj.add("coins", gson.toJsonTree(params.getParcelableArrayList("coins")));
			} else if (type.equals("tsl_collection")) {
				long subject_id = params.getLong("subject_id");
				long flag_id = params.getLong("flag_id");
				Collection collection = (params.containsKey("collection")) ? (Collection) params.getParcelable("collection") : null;
				Country country = null;
				Nominal nominal = null;
				// A nominal is used only when a country is also given; a nominal on its own is
				// ignored, here and in the JSON below.
				if (params.containsKey("country")) {
					country = (Country) params.getParcelable("country");
					if (params.containsKey("nominal")) {
						nominal = (Nominal) params.getParcelable("nominal");
					}
				}
				boolean include_unrecognized = params.getBoolean("include_unrecognized", false);
				boolean show_photo = params.getBoolean("show_photo", false);
                MLog.d("Catalog:MainParser:", "request_create_sharelink show_photo: " + show_photo);

				ArrayList<Coin> coins_for_share = Coin.getCoinsForShare(db, flag_id, subject_id, collection, country, nominal, show_photo, include_unrecognized);

				// Writes the selected coins back into the caller's Bundle so the caller can see
				// exactly which coins were shared.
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
						// The currency id is sent next to the nominal value, so nominal.currency
						// must be set whenever a nominal is passed.
						obj.addProperty("currency", nominal.currency.id);
					}
				}

				obj.add("coins", gson.toJsonTree(coins_for_share));
				
			} else if (type.equals("tsl_statistic")) {
				obj.addProperty("type", "tsl_statistic");
				obj.addProperty("subject_id", params.getLong("subject_id"));

				// A missing stat_type reads as 0, which counts as the main collection statistics
				// and then requires stat_data and map_data.
				int stat_type = params.getInt("stat_type");

				obj.addProperty("stat_type", stat_type);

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
	 * Same success and failure layout as parse_get_info; on success it adds "type", "id" and an
	 * optional "errors" list.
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
				// The "errors" JSON array is converted into an ArrayList<String> so it fits in the
				// Bundle.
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

			// Without "id" in params, the request is sent with no "id" field.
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

}
