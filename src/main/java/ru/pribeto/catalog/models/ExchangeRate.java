/*
 * Caches currency exchange rates as a JSON object stored under the "exchange_rate" preference key.
 * The constructor parses that object once into data. is_expired uses its "date_create" field to
 * decide whether a refresh is due, and rate looks up a conversion factor for a currency pair. save
 * writes only the preference, so data changes only when a new instance is built.
 */
package ru.pribeto.catalog.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;

public class ExchangeRate {

    static final String LOG_TAG = "Catalog:models:Rate:";

    /**
     * Parsed stored rates, or null when nothing usable was loaded; is_expired and rate both read
     * it.
     */
    public JSONObject data;

    public ExchangeRate() {
        this.data = this.load();
    }

    private JSONObject load() {
        String string = PrefUtils.getString("exchange_rate", null);
        JSONObject jsonObj = null;
        // Any parse failure or other exception yields null instead of throwing, and is_expired
        // reports null as expired.
        try {
            jsonObj = new JSONObject(string);
            return jsonObj;
        } catch (JSONException e) {
            MLog.e(LOG_TAG, "JSONException: " + e);
            return null;
        } catch (Exception e) {
            MLog.e(LOG_TAG, "Exception: " + e);
            return null;
        }
    }

    public void save(String string) {
        PrefUtils.putString("exchange_rate", string);
        MLog.e(LOG_TAG, "save: " + string);
    }

    /**
     * Expired when nothing was loaded, when date_create is missing or unparseable, or when the
     * creation day falls before yesterday.
     */
    public boolean is_expired() {
        if (this.data == null) {
            return true;
        }

        String created;
        try {
            created = this.data.getString("date_create");
        } catch (JSONException e) {
            MLog.e(LOG_TAG, "JSONException: " + e);
            return true;
        }

        SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {

            // The cutoff is midnight at the start of yesterday in the default time zone. Example:
            // on the 15th the cutoff is the 14th at 00:00. A record created on the 14th at 23:00
            // truncates to the 14th at 00:00, is not earlier than the cutoff, and stays valid; one
            // from the 13th expires.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0); //anything 0 - 23
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            c.add(Calendar.DATE, -1);
            MLog.e(LOG_TAG, "tomorrow: " + c.getTime());
            long date_expire = c.getTime().getTime();
            c.setTime(Objects.requireNonNull(SDF.parse(created)));
            c.set(Calendar.HOUR_OF_DAY, 0); //anything 0 - 23
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            MLog.e(LOG_TAG, "created: " + c.getTime());
            long date_create = c.getTime().getTime();

            return date_create < date_expire;
        } catch (ParseException e) {
            MLog.e(LOG_TAG, "ParseException: " + e);
            return true;
        } catch (Exception e) {
            MLog.e(LOG_TAG, "Exception: " + e);
            return true;
        }
    }

    public double rate(String currencyISOCode, String mainCurrencyISOCode) {
        // The key is both codes in lower case joined by an underscore, so "USD" and "RUB" give
        // "usd_rub".
        String key = currencyISOCode.toLowerCase() + "_" +     mainCurrencyISOCode.toLowerCase();
        // A missing key, a non-numeric value or null data all fall to a catch and return 1, so
        // amounts pass through unconverted.
        try {
            String value = this.data.getString(key);
            return Double.parseDouble(value);
        } catch (JSONException e) {
            MLog.e(LOG_TAG, "JSONException: " + e);
            return 1;
        } catch (Exception e) {
            MLog.e(LOG_TAG, "Exception: " + e);
            return 1;
        }
    }
}
