/*
 * Builds the JSON request bodies for the backup, restore, image upload and change-log server
 * calls, and turns the JSON replies into a Bundle or a ChangesLogHolder. Each request body starts
 * with the same client fields: platform, package, app version, stored API token, language, phone
 * model and device id. Each parse method first reads the reply as a map of top-level keys. A reply
 * is treated as failed when "success" is missing or not 1, and then only "error" and "message" are
 * copied out. The methods come in request/parse pairs and keep no state between calls. A request
 * method returns an empty string if Gson throws JsonParseException while building the body.
 */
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

import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.models.ChangeLog;
import ru.pribeto.catalog.models.Coin;
import ru.pribeto.catalog.models.Cointype;
import ru.pribeto.catalog.models.Collection;
import ru.pribeto.catalog.models.Flag;
import ru.pribeto.catalog.models.Phone_status;
import ru.pribeto.catalog.models.UserRating;
import ru.pribeto.catalog.utils.FileUtils;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;

public class BackupRestoreParser {

	public static final String LOG_TAG = "Catalog:BackupRestoreParser:";

	/**
	 * Result of parse_get_changes. On failure only success, error and message are set, so changes,
	 * cointypes and total keep their defaults.
	 */
	public static class ChangesLogHolder {
		public ArrayList<ChangeLog> changes;
		public ArrayList<Cointype> cointypes;

		public int total;
		public boolean success;
		public String error, message;
	}

	public BackupRestoreParser() {

	}

	/**
	 * Coins are always included, serialized with Coin's own serializer. Flags, user ratings and
	 * collections are added only when started is true, together with "started": 1. Because nulls
	 * are serialized, a null list is sent as JSON null instead of being left out.
	 */
	public String request_backup_batch(ArrayList<Coin> coins,
			ArrayList<Flag> flags, ArrayList<UserRating> userrating,
			ArrayList<Collection> collections, boolean started) {

		String result = "";

		GsonBuilder builder = new GsonBuilder();
		builder.serializeNulls();
		builder.registerTypeAdapter(Coin.class, new Coin.SerializerForCoin());
		Gson gson = builder.create();
		try {
			JsonObject body = new JsonObject();

			body.addProperty("os", "android");
			body.addProperty("app", "ru.pribeto.catalog");
			body.addProperty("version", UILApplication.getVersion());
			body.addProperty("token", PrefUtils.getString("api.token", ""));
			body.addProperty("lang_code", UILApplication.getLanguage());

			body.addProperty("phone_model", UILApplication.getModel());
			body.addProperty("phone_id", UILApplication.getDeviceID());

			if (started) {
				body.addProperty("started", 1);
				body.add("flags", gson.toJsonTree(flags));
				body.add("userrating", gson.toJsonTree(userrating));
				body.add("collections", gson.toJsonTree(collections));
			}

			body.add("coins", gson.toJsonTree(coins));

			result = body.toString();
			// тело содержит токен, поэтому пишем в лог только длину
			MLog.d(LOG_TAG, "request_backup_batch json length: " + result.length());
		} catch (JsonParseException e) {
			e.printStackTrace();
			YandexMetrica.reportError("Error ", e);
		}

		return result;
	}

	/**
	 * On success the reply's "errors" array is copied as a string list under "errors"; on failure
	 * the bundle holds success=false and, when present, error and message.
	 */
	public Bundle parse_backup_batch(String json) {
		MLog.d(LOG_TAG, "parse_backup_batch json: " + json);
		Bundle bundle = new Bundle();
		GsonBuilder builder = new GsonBuilder();
		builder.serializeNulls();
		Gson gson = builder.create();

		Type tt = new TypeToken<Map<String, JsonElement>>() {
		}.getType();
		Type tt2 = new TypeToken<ArrayList<String>>() {
		}.getType();

		Map<String, JsonElement> incoming_map = gson.fromJson(json, tt);

		// The short-circuit keeps getAsInt from being called when "success" is absent.
		if (!incoming_map.containsKey("success")
				|| incoming_map.get("success").getAsInt() != 1) {
			// error

			bundle.putBoolean("success", false);

			if (incoming_map.containsKey("error")) {

				MLog.d(LOG_TAG,
						"error=" + incoming_map.get("error").getAsString());

				bundle.putString("error", incoming_map.get("error")
						.getAsString());
			}

			if (incoming_map.containsKey("message"))

				bundle.putString("message", incoming_map.get("message")
						.getAsString());

		} else {
			bundle.putBoolean("success", true);
			ArrayList<String> errars = gson.fromJson(
					incoming_map.get("errors"), tt2);
			bundle.putStringArrayList("errors", errars);
		}
		return bundle;

	}

	/**
	 * Sends the range of change-log ids from the passed bundle; Bundle.getLong yields 0 for a
	 * missing key. The "folder_google_drive" value is sent only when that key is in the bundle.
	 */
	public String request_backup_finish(Bundle passed) {

		String result = "";

		GsonBuilder builder = new GsonBuilder();
		builder.serializeNulls();
		builder.create();
		try {
			JsonObject body = new JsonObject();

			body.addProperty("os", "android");
			body.addProperty("app", "ru.pribeto.catalog");
			body.addProperty("version", UILApplication.getVersion());
			body.addProperty("token", PrefUtils.getString("api.token", ""));
			body.addProperty("lang_code", UILApplication.getLanguage());

			body.addProperty("phone_model", UILApplication.getModel());
			body.addProperty("phone_id", UILApplication.getDeviceID());
			body.addProperty("first_change_log_id",
					passed.getLong("first_change_log_id"));
			body.addProperty("last_change_log_id",
					passed.getLong("last_change_log_id"));
			if (passed.containsKey("folder_google_drive")) {
				body.addProperty("folder_google_drive",
						passed.getString("folder_google_drive"));
			}

			result = body.toString();
			// тело содержит токен, поэтому пишем в лог только длину
			MLog.d(LOG_TAG, "request_backup_finish json length: " + result.length());

		} catch (JsonParseException e) {
			e.printStackTrace();
			YandexMetrica.reportError("Error ", e);
		}

		return result;
	}

	/**
	 * On success the whole reply, not one sub-element, is mapped onto Phone_status, so its fields
	 * are read from the top-level keys. It is logged through dump and stored as a Parcelable under
	 * "phone_status".
	 */
	public Bundle parse_backup_finish(String json) {
		Bundle bundle = new Bundle();

		GsonBuilder builder = new GsonBuilder();
		builder.serializeNulls();
		Gson gson = builder.create();

		Type tt = new TypeToken<Map<String, JsonElement>>() {
		}.getType();

		Type tt_phone = new TypeToken<Phone_status>() {
		}.getType();

		Map<String, JsonElement> incoming_map = gson.fromJson(json, tt);
		if (!incoming_map.containsKey("success")
				|| incoming_map.get("success").getAsInt() != 1) {
			// error

			bundle.putBoolean("success", false);

			if (incoming_map.containsKey("error")) {

				MLog.d(LOG_TAG,
						"error=" + incoming_map.get("error").getAsString());

				bundle.putString("error", incoming_map.get("error")
						.getAsString());
			}

			if (incoming_map.containsKey("message"))

				bundle.putString("message", incoming_map.get("message")
						.getAsString());

		} else {
			bundle.putBoolean("success", true);
			Phone_status phone_status = gson.fromJson(json, tt_phone);
			phone_status.dump();

			bundle.putParcelable("phone_status", phone_status);

		}

		return bundle;
	}

	/**
	 * Asks for one page of coins: coin_id_start is where the page begins and limit_count is how
	 * many to return.
	 */
	public String request_coins_restore(Bundle passed) {
		String result = "";
		try {
			JsonObject body = new JsonObject();

			body.addProperty("os", "android");
			body.addProperty("app", "ru.pribeto.catalog");
			body.addProperty("version", UILApplication.getVersion());
			body.addProperty("token", PrefUtils.getString("api.token", ""));
			body.addProperty("lang_code", UILApplication.getLanguage());

			body.addProperty("phone_model", UILApplication.getModel());
			body.addProperty("phone_id", UILApplication.getDeviceID());

			body.addProperty("coin_id_start", passed.getLong("coin_id_start"));
			body.addProperty("limit_count", passed.getInt("limit_count"));

			result = body.toString();

		} catch (JsonParseException e) {
			e.printStackTrace();
			YandexMetrica.reportError("Error ", e);
		}

		return result;
	}

	/**
	 * On success "cointypes" and "coins" are always read and stored as Parcelable lists. "flags"
	 * and "collections" are read only when the reply has them. The "total" count is read and
	 * stored as an int. The lists are parsed with a default Gson instance.
	 */
	public Bundle parse_coins_restore(String json) {
		Bundle bundle = new Bundle();

		GsonBuilder builder = new GsonBuilder();
		builder.serializeNulls();
		Gson gson = builder.create();

		Type tt = new TypeToken<Map<String, JsonElement>>() {
		}.getType();
		Type tt_cointypes = new TypeToken<ArrayList<Cointype>>() {
		}.getType();
		Type tt_coins = new TypeToken<ArrayList<Coin>>() {
		}.getType();

		Type tt_flags = new TypeToken<ArrayList<Flag>>() {
		}.getType();
		Type tt_collections = new TypeToken<ArrayList<Collection>>() {
		}.getType();

		Map<String, JsonElement> incoming_map = gson.fromJson(json, tt);
		if (!incoming_map.containsKey("success")
				|| incoming_map.get("success").getAsInt() != 1) {
			// error
			bundle.putBoolean("success", false);
			if (incoming_map.containsKey("error")) {
				bundle.putString("error", incoming_map.get("error")
						.getAsString());
			}

			if (incoming_map.containsKey("message")) {
				bundle.putString("message", incoming_map.get("message")
						.getAsString());
			}
		} else {
			MLog.d(LOG_TAG, "success");
			bundle.putBoolean("success", true);

			JsonElement jo_cointypes = incoming_map.get("cointypes");
			ArrayList<Cointype> cointypes = new Gson().fromJson(jo_cointypes,
					tt_cointypes);

			JsonElement jo_coins = incoming_map.get("coins");
			ArrayList<Coin> coins = new Gson().fromJson(jo_coins, tt_coins);

			bundle.putParcelableArrayList("cointypes", cointypes);
			bundle.putParcelableArrayList("coins", coins);

			if (incoming_map.containsKey("flags")) {
				JsonElement jo_flags = incoming_map.get("flags");
				ArrayList<Flag> flags = new Gson().fromJson(jo_flags, tt_flags);
				bundle.putParcelableArrayList("flags", flags);
			}

			if (incoming_map.containsKey("collections")) {
				JsonElement jo_collections = incoming_map.get("collections");
				ArrayList<Collection> collections = new Gson().fromJson(
						jo_collections, tt_collections);
				bundle.putParcelableArrayList("collections", collections);

			}

			// "total" is expected whenever success is 1, because get returns null for an absent
			// key.
			int total_count = incoming_map.get("total").getAsInt();
			MLog.d(LOG_TAG, "total=" + total_count);

			bundle.putInt("total", total_count);
		}
		return bundle;
	}

	/**
	 * The coin comes from the "coin" key of the bundle and is serialized with a Gson that has no
	 * Coin serializer registered. A side's image file is Base64-encoded into side1_img or
	 * side2_img only when that side's uri is non-null and non-empty. The "temporary" flag defaults
	 * to false.
	 */
	public String request_save_images(Bundle passed) {

		String result = "";

		GsonBuilder builder = new GsonBuilder();
		builder.serializeNulls();
		Gson gson = builder.create();
		try {
			JsonObject body = new JsonObject();

			body.addProperty("os", "android");
			body.addProperty("app", "ru.pribeto.catalog");
			body.addProperty("version", UILApplication.getVersion());
			body.addProperty("token", PrefUtils.getString("api.token", ""));
			body.addProperty("lang_code", UILApplication.getLanguage());
			body.addProperty("phone_model", UILApplication.getModel());
			body.addProperty("phone_id", UILApplication.getDeviceID());

			Coin coin = passed.getParcelable("coin");

			JsonObject jobj = gson.toJsonTree(coin).getAsJsonObject();

			if (coin.side1_uri != null && !coin.side1_uri.isEmpty()) {
				String img = FileUtils.file2base64(coin.side1_path());
				body.addProperty("side1_img", img);
				MLog.d(LOG_TAG, "request_save_images side1: "
						+ coin.side1_path() + ", len=" + img.length());
			}

			if (coin.side2_uri != null && !coin.side2_uri.isEmpty()) {
				String img = FileUtils.file2base64(coin.side2_path());
				body.addProperty("side2_img", img);
				MLog.d(LOG_TAG, "request_save_images side2: "
						+ coin.side2_path() + ", len=" + img.length());
			}

			body.add("coin", jobj);
			body.addProperty("temporary",
					passed.getBoolean("temporary", false) ? true : false);

			result = body.toString();

		} catch (JsonParseException e) {
			e.printStackTrace();
			YandexMetrica.reportError("Error ", e);
		}

		return result;
	}

	/**
	 * On success the optional "new_urls" array is copied as a string list; the bundle has no
	 * "new_urls" entry when the reply leaves it out.
	 */
	public Bundle parse_save_images(String json) {

		Bundle bundle = new Bundle();
		GsonBuilder builder = new GsonBuilder();
		builder.serializeNulls();
		Gson gson = builder.create();

		Type tt = new TypeToken<Map<String, JsonElement>>() {
		}.getType();

		Type tt_urls = new TypeToken<ArrayList<String>>() {
		}.getType();

		Map<String, JsonElement> incoming_map = gson.fromJson(json, tt);
		if (!incoming_map.containsKey("success")
				|| incoming_map.get("success").getAsInt() != 1) {
			// error

			bundle.putBoolean("success", false);

			if (incoming_map.containsKey("error")) {

				MLog.d(LOG_TAG,
						"error=" + incoming_map.get("error").getAsString());

				bundle.putString("error", incoming_map.get("error")
						.getAsString());
			}

			if (incoming_map.containsKey("message"))

				bundle.putString("message", incoming_map.get("message")
						.getAsString());

		} else {
			bundle.putBoolean("success", true);

			if (incoming_map.containsKey("new_urls")) {

				JsonElement jo_collections = incoming_map.get("new_urls");
				ArrayList<String> new_urls = gson.fromJson(jo_collections,
						tt_urls);

				bundle.putStringArrayList("new_urls", new_urls);

			}

		}

		return bundle;
	}

	/**
	 * Requests the changes of one backup, identified by the "backup_id" long from the passed
	 * bundle.
	 */
	public String request_get_changes(Bundle passed) {

		String result = "";

		try {
			JsonObject body = new JsonObject();

			body.addProperty("os", "android");
			body.addProperty("app", "ru.pribeto.catalog");
			body.addProperty("version", UILApplication.getVersion());
			body.addProperty("token", PrefUtils.getString("api.token", ""));
			body.addProperty("lang_code", UILApplication.getLanguage());

			body.addProperty("phone_model", UILApplication.getModel());
			body.addProperty("phone_id", UILApplication.getDeviceID());

			body.addProperty("backup_id", passed.getLong("backup_id"));

			result = body.toString();

		} catch (JsonParseException e) {
			e.printStackTrace();
			YandexMetrica.reportError("Error ", e);
		}

		return result;
	}

	/**
	 * Fills a new holder instead of a Bundle. On success the cointypes and changes lists are
	 * parsed with a default Gson and total comes from "total"; on failure only error and message
	 * are copied.
	 */
	public ChangesLogHolder parse_get_changes(String json) {
		MLog.d(LOG_TAG, "parse_get_changes json: " + json);

		ChangesLogHolder result = new ChangesLogHolder();

		GsonBuilder builder = new GsonBuilder();
		builder.serializeNulls();
		Gson gson = builder.create();

		Type tt = new TypeToken<Map<String, JsonElement>>() {
		}.getType();

		Type tt_cointypes = new TypeToken<ArrayList<Cointype>>() {
		}.getType();

		Type tt_changes = new TypeToken<ArrayList<ChangeLog>>() {

		}.getType();

		Map<String, JsonElement> incoming_map = gson.fromJson(json, tt);
		if (!incoming_map.containsKey("success")
				|| incoming_map.get("success").getAsInt() != 1) {
			// error
			result.success = false;
			if (incoming_map.containsKey("error")) {

				result.error = incoming_map.get("error").getAsString();
			}

			if (incoming_map.containsKey("message"))

				result.message = incoming_map.get("message").getAsString();

		} else {
			MLog.d(LOG_TAG, "success");
			result.success = true;

			JsonElement jo_cointypes = incoming_map.get("cointypes");
			result.cointypes = new Gson().fromJson(jo_cointypes,
					tt_cointypes);

			JsonElement jo_changes = incoming_map.get("changes");
			result.changes = new Gson().fromJson(jo_changes, tt_changes);

			int total_count = incoming_map.get("total").getAsInt();
			MLog.d(LOG_TAG, "total=" + total_count);

			result.total = total_count;
		}
		return result;
	}
}
