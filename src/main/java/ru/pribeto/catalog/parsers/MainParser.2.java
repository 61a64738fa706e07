package ru.pribeto.catalog.parsers;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.yandex.metrica.YandexMetrica;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.models.Cointype;
import ru.pribeto.catalog.models.Cointype_info;
import ru.pribeto.catalog.models.Nominal;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;

/**
 * Builds request JSON for the catalog API and turns its responses into Bundles. Every parse_
 * method writes "success" and, on failure, copies only the error fields the response actually
 * contains.
 */
public class MainParser {
	
	
	/**
	 * Parses a currency list response. On success the Bundle holds "success", "subject_id" and
	 * "currencies".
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
		
		// Success means a "success" key whose value reads as the integer 1. A missing key or any
		// other number goes to the failure branch.
		if( (entryMap.containsKey("success")) && (entryMap.get("success").getAsInt()==1 ) ) {
			MLog.d("Catalog:MainParser:", "success currenceis");
			result.putBoolean("success", true);
			
			// A response without "subject_id" is treated as subject 1, and that value is both
			// returned and stamped on each item.
			long subject_id = 1;
			if(entryMap.containsKey("subject_id"))
				subject_id = entryMap.get("subject_id").getAsLong();
			result.putLong("subject_id", subject_id);
			
			
			JsonElement cc = entryMap.get("currencies");
			ArrayList<Nominal> cointypes = new Gson().fromJson(cc, typeArrayList);
			
			for(Nominal item: cointypes){
				// Each nominal's currency gets the response subject id, so the parcel carries it
				// apart from the surrounding Bundle.
				item.currency.subject_id = subject_id;
			}
			
			
			result.putParcelableArrayList("currencies", cointypes);
						
			
			
		}
		else {
			// The failure branch copies error, message, version_expired (with apk_url only
			// alongside it) and authenticated, each only when present.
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
				// authenticated is true only for the integer 1; 0 or any other number gives false.
				result.putBoolean("authenticated", (entryMap.get("authenticated").getAsInt() == 1)  );	
			}		
		}
		
		return result;		
	}
	
	
	
 	/**
 	 * Builds the cointype list request. Returns an empty string if any put throws JSONException.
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
			
			// Bundle.getLong returns 0 when the key is absent, so a missing subject_id is sent as
			// 0.
			jobj.put("subject_id", params.getLong("subject_id") );	
						
			
			// An explicit id list replaces the whole filter. Country, year, km_code, series, theme
			// and nominal are not sent when "cointypes" is present.
			if(params.containsKey("cointypes")){
				long[] cointypes = params.getLongArray("cointypes");
				List<Long> aj = new ArrayList<Long>();
				for(long id: cointypes)
					aj.add(id);
				JSONArray jarray1 = new JSONArray(aj);	
				jobj.put("cointypes", jarray1);	
				
			}
			else{
				// country_id is read unconditionally, so it goes out as 0 when the caller omits
				// it.
				jobj.put("country", params.getLong("country_id") );
				if(params.containsKey("year"))
					jobj.put("year", params.getInt("year") );	
				if(params.containsKey("km_code"))
					jobj.put("km_code", params.getString("km_code") );	
				if(params.containsKey("series"))
					jobj.put("series", params.getLong("series") );	
				if(params.containsKey("theme"))
					jobj.put("theme", params.getLong("theme") );
				if(params.containsKey("nominal")){
					// nominal and currency travel together; currency_id becomes 0 if only nominal
					// is set.
					jobj.put("nominal", params.getString("nominal") );
					jobj.put("currency", params.getLong("currency_id") );
				}
			}	
			// Paging keys are sent in both modes, with an id list or with filters.
			if(params.containsKey("limit_start"))
				jobj.put("limit_start", params.getInt("limit_start") );	
			if(params.containsKey("limit_count"))
				jobj.put("limit_count", params.getInt("limit_count") );	
			
			// The string is captured before the token is removed, so the request still carries it.
			// Removing the token first would send the request without one.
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
	 * Parses a cointype page: "cointypes", "subject_id" and "total" on success.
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
				// Null array entries stay in the list untouched. Only non-null ones, and their
				// country and currency, get the subject id.
				if(c!=null){
					c.subject_id = subject_id;
					
					if(c.country!= null)
						c.country.subject_id = subject_id;
					if(c.currency!= null)
						c.currency.subject_id = subject_id;
				}
			}
			
			
			
			result.putParcelableArrayList("cointypes", cointypes);
						
			// "total" is read without a key check, so a success response must include it.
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
	 * Same envelope as request_cointypes, but with string ids and no subject_id or filter fields.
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
	 * Unlike parse_cointypes, this neither reads subject_id nor stamps it on the items, so each
	 * Cointype keeps whatever the JSON gave it.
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
			
			
			// The same "info" object is mapped twice, once as Cointype and once as Cointype_info,
			// and each takes the fields its own class declares.
			JsonElement cc = entryMap.get("info");
			
			Cointype cointype = new Gson().fromJson(cc, typeCointype);
			
			// A JSON null or missing "info" yields a null Cointype, which is still put into the
			// Bundle as null.
			if(cointype!=null){				
				cointype.subject_id = subject_id;
				if(cointype.country != null)
					cointype.country.subject_id = subject_id;
				if(cointype.currency != null)
					cointype.currency.subject_id = subject_id;
			}
			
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
	 * Price request for one cointype. Unlike the other requests it carries no token, app or
	 * version fields, so the full JSON is logged.
	 */
	public String request_price_coin(Bundle params){
		MLog.d("Catalog:MainParser:", "params2:"+params.toString());
		
		String json = "";
		try {
			JSONObject jobj = new JSONObject();

			// The device id is sent as user_id_str.
			jobj.put("user_id_str", UILApplication.getDeviceID());
						
			// The Bundle key id_cointype is sent under the name cointype_id.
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
			
			// days_limit is always 182; callers cannot change it through params.
			jobj.put("days_limit", 182);
			
			json = jobj.toString();
			MLog.d("Catalog:MainParser:", "request_price_coin json: "+json);
			
		} catch (JSONException e) {
			e.printStackTrace();
			YandexMetrica.reportError("Error ", e);
		}
		
		return json;		
	}
	
}
