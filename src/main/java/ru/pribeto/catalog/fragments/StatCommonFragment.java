/*
 * Renders collection statistics as an HTML page in a WebView, either computed live for the current
 * subject or taken from a saved History_received record. In live mode onResume starts background
 * tasks for the exchange rate and country codes, and the broadcast receiver renders the page when
 * the country-code task reports an error or a result. In history mode onResume renders at once,
 * with no fetching and no share button. mSubjectId picks banknote when it is 2 and coin otherwise.
 * The receiver is registered in onResume and removed in onPause, and mActivity is only set between
 * onAttach and onDetach.
 */
package ru.pribeto.catalog.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.x5.template.Chunk;
import com.x5.template.Theme;
import com.x5.template.filters.FilterArgs;
import com.x5.template.filters.ObjectFilter;
import com.x5.template.providers.TranslationsProvider;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import ru.pribeto.catalog.Config;
import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.models.CountryCode;
import ru.pribeto.catalog.models.ExchangeRate;
import ru.pribeto.catalog.models.History_received;
import ru.pribeto.catalog.models.Statistic;
import ru.pribeto.catalog.services.MainAsyncTask;
import ru.pribeto.catalog.utils.FileUtils;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;
import ru.pribeto.catalog.views.ShareStat;

// Общая статистика в виде отображения данных в HTML WebView

public class StatCommonFragment extends Fragment {
    public static final String LOG_TAG = "Catalog:StatCFrg:";
    private WebView viewBrowser;

    private MainActivity mActivity;
    private CountryBroadcastReceiver mBroadcastReceiver;
    /**
     * Default 1 takes the coin path, since only 2 selects banknotes.
     */
    private long mSubjectId = 1;

    /**
     * When non-null, the fragment runs in history mode: onResume starts no background tasks, block
     * visibility comes from the record, and no share button is shown.
     */
    private History_received mHistory;
    /**
     * Set only by updateBrowser in live mode; share_callback reads it, so sharing depends on a
     * prior live render.
     */
    private Statistic mStat;

    public void setSubject(long subject_id) {
        MLog.d(LOG_TAG, "setSubjectId:" + subject_id);
        this.mSubjectId = subject_id;
    }

    /**
     * Also replaces the subject id, so the template's subject and the receiver's subject filter
     * match the record; it must be called before onResume to affect that resume.
     */
    public void setHistory(History_received data) {
        MLog.d(LOG_TAG, "setHistory:" + data.subject_id);
        this.mHistory = data;
        mSubjectId = data.subject_id;
        }

    public static StatCommonFragment newInstance() {
        StatCommonFragment fragment = new StatCommonFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_common_statistic, container, false);

        // The stored language code, or empty if none is set, is applied to the activity before the
        // view is built.
        String lang = PrefUtils.getString("language.code", "");
        mActivity.set_Language(lang);

        // ViewBrowser setup
        viewBrowser = (WebView) v.findViewById(R.id.wvBrowser);

        // Enable Javascript
        WebSettings webSettings = viewBrowser.getSettings();
        webSettings.setJavaScriptEnabled(true);

        return v;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must be a MainActivity; any other activity makes this cast throw.
        mActivity = (MainActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }


    @Override
    public void onResume() {
        super.onResume();

        mActivity.setTitle(R.string.menu_statistic);
        mActivity.actionBar.setSubtitle(R.string.menu_common_statistic);

        // Регистрация broadcast receiver
        mBroadcastReceiver = new CountryBroadcastReceiver();
        // Registered anew on each resume and not exported, so only this app's broadcasts with this
        // action and the default category reach the receiver.
        IntentFilter intFilt = new IntentFilter("ru.pribeto.catalog.action.broadcast.updated");
		intFilt.addCategory(Intent.CATEGORY_DEFAULT);
		ContextCompat.registerReceiver(mActivity, mBroadcastReceiver, intFilt, ContextCompat.RECEIVER_NOT_EXPORTED);

		// Live mode asks for the exchange rate first, then for country codes; the country-code
		// step either renders at once or leaves rendering to the receiver.
		if (mHistory == null) {
            updateExchangeRate(); // обновим курс обмена

            updateCountryCodes();
		} else {
            updateBrowser();
        }

    }

    public void updateCountryCodes() {
        // обновление списка стран
        String prefCountryCodesDate = mSubjectId == 2 ? "iso_codes.last_update.banknote" : "iso_codes.last_update.coin";
        long lastCountryCodesDate = PrefUtils.getLong(prefCountryCodesDate, 0);
        // A refresh is needed if no timestamp is stored, the timestamp is older than 10800000 ms
        // (3 hours), or no codes exist for the subject. For example, a timestamp 4 hours old
        // starts the task. This method only reads the timestamp and never writes it.
        if (lastCountryCodesDate == 0 ||
                lastCountryCodesDate < System.currentTimeMillis() - 10800000L ||
                !CountryCode.exists(mActivity.getDB(), mSubjectId)) {
            // нужно обновить
            Bundle operationParams = new Bundle();
            operationParams.putInt("command", MainAsyncTask.COMMAND_COUNTRIES);
            // The subject id travels with the task so the resulting broadcast can be matched
            // against mSubjectId in the receiver.
            operationParams.putLong("subject_id", mSubjectId);

            MainAsyncTask task = new MainAsyncTask();
            task.start(operationParams);
        } else {
            // данные не нужно обновлять
            updateBrowser();
        }
    }

    public void updateExchangeRate() {
        // обновление данных по обменному курсу валют
        ExchangeRate model = new ExchangeRate();
        // Nothing happens while the stored rate is current; a new rate is saved by the receiver,
        // and the page is not re-rendered for it.
        if (model.is_expired()) {
            // The time fields are zeroed, and only today's local date in yyyy-MM-dd form is sent
            // with the request.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String currDate = simpleDateFormat.format(cal.getTime());
            MLog.d(LOG_TAG, "updateExchangeRate date: " + currDate);

            Bundle operationParams = new Bundle();
            operationParams.putInt("command", MainAsyncTask.COMMAND_GET_EXCHANGE_RATE);
            operationParams.putString("date", currDate);

            MainAsyncTask task = new MainAsyncTask();
            task.start(operationParams);
        }
    }

    public void updateBrowser() {
        // A fresh Theme is built on every render, and the translations provider and rounding
        // filter are attached before makeChunk.
        Theme theme = new Theme();
        theme.setTranslationsProvider(new MyTranslationsProvider());
        theme.setLocale(UILApplication.getLanguage());
        theme.registerFilter(new FloatformatTruncatedZerosFilter());
        Chunk chunk = theme.makeChunk();
            // The stat.html asset is the template body; the variables set below fill it.
            String html = FileUtils.loadAssetTextAsString(mActivity, "stat.html");

        chunk.append(html);

        String subject_type = mSubjectId == 2 ? "banknote" : "coin";
        chunk.set("subject", subject_type);
        if (mHistory == null) {
            // собираем данные из коллекции
            mStat = new Statistic(mActivity, mSubjectId);
            Parcelable dataStat = mStat.collection_stat();
            chunk.set("stat", dataStat); // передаем шаблону переменную stat

            // данные для карты
            Parcelable[] mapData = mStat.map_stat();
            chunk.set("iso_codes", mapData);

            // получим данные доступа к отдельным блокам
            chunk.set("is_map", true);
            chunk.set("is_items", true);
            chunk.set("is_types", true);
            chunk.set("is_countries", true);
            chunk.set("is_weight", true);
            chunk.set("is_price", true);
        } else {
            // данные сохранены в журнале
            chunk.set("stat", mHistory.getStatData());
            chunk.set("iso_codes", mHistory.getMapData());

            // получим данные доступа к отдельным блокам
            chunk.set("is_map", mHistory.getStatAccess("is_map"));
            chunk.set("is_items", mHistory.getStatAccess("is_items"));
            chunk.set("is_types", mHistory.getStatAccess("is_types"));
            chunk.set("is_countries", mHistory.getStatAccess("is_countries"));
            chunk.set("is_weight", mHistory.getStatAccess("is_weight"));
            chunk.set("is_price", mHistory.getStatAccess("is_price"));
        }

        String htmlResult = chunk.toString();
        MLog.d(LOG_TAG, "html=" + htmlResult);

        // The asset root as base URL lets relative references in the generated page resolve to
        // bundled assets.
        viewBrowser.loadDataWithBaseURL("file:///android_asset/", htmlResult, "text/html", "UTF-8", null);

        // показать кнопку поделиться
        if (mHistory == null) {
            // The button is offered only in live mode, because share_callback needs mStat.
            mActivity.showButtonShareCollection(v -> share_callback());
        }
    }

    public void share_callback() {
        // шеринг коллекции
        ShareStat shareStat = new ShareStat(mActivity);
        Bundle params = new Bundle();
        params.putInt("stat_type", 0);
        // The statistics and map data are computed again here rather than reused from the last
        // render.
        params.putParcelable("stat_data", mStat.collection_stat());
        params.putParcelableArray("map_data", mStat.map_stat());
        UILApplication.reportEvent("ShareStatistic/Common", mSubjectId);
        // The dialog's close callback does nothing.
        shareStat.show(mSubjectId, params, new ShareStat.OnDialogCloseListener() {
            @Override
            public void dialogClose() {
            }
        });
    }

    @Override
    public void onPause() {
        mActivity.actionBar.setSubtitle(null);

        // The null check and reset pair with the registration in onResume, so a pause never
        // unregisters twice.
        if (mBroadcastReceiver != null) {
            mActivity.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }

        // Clears the share button, progress bar and error that the render and the receiver may
        // have shown.
        mActivity.hideButtonShareCollection();
        mActivity.hideProgressBar();
        mActivity.hideError();

        super.onPause();
    }

    /**
     * Класс для получения строк локализации из ресурсов
     */
    class MyTranslationsProvider implements TranslationsProvider {
        @Override
        public Map<String,String> getTranslations(String language_iso) {
            HashMap<String,String> map = new HashMap<String,String>();

            // Uses reflection on the generated string resources: each field whose name starts with
            // shtml_ becomes a template key mapped to its localized text. The language_iso
            // argument is not used, and getString resolves text in the fragment's current locale.
            Field[] fields = R.string.class.getDeclaredFields();
            for (Field field : fields) {
                String key = field.getName();
                if (key.startsWith("shtml_")) {
                    try {
                        // Resource id fields are static, so the object passed to getInt is
                        // ignored.
                        int id = field.getInt(field);
                        String text = getString(id);
                        map.put(key, text);
                    } catch (Exception e) {
                        // A field that fails to read is logged and left out of the map.
                        e.printStackTrace();
                    }
                }
            }
            return map;
        }
    }


    /**
     * Класс преобразование числа типа float в виде не превышающим min_decimal_places
     */
    public class FloatformatTruncatedZerosFilter extends ObjectFilter {

        @Override
        public String getFilterName() {
            return "floatformat_truncated_zeros";
        }

        @Override
        public Object transformObject(Chunk chunk, Object object, FilterArgs filterArgs) {
            // The template value must arrive as a numeric String. The single filter argument gives
            // the decimal places, and zero or more than one argument means 0; for example, value
            // "3.500" with argument "2" calls Config.round(3.5, 2).
            double value = Double.parseDouble((String) object);

            int param_len;
            String[] params = filterArgs.getFilterArgs(chunk);
            if (params != null && params.length == 1) {
                param_len = Integer.parseInt(params[0]);
            } else {
                param_len = 0;
            }

            return Config.round(value, param_len);
        }
    }


    /*
     * Класс обработки широковещательных сообщений
     */
    public class CountryBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Status 0 is ignored, 3 marks a task start, 2 an error and 1 a finished task.
            final int status = intent.getIntExtra("status", 0);
            final String message = intent.getStringExtra("message");
            Bundle extras = intent.getBundleExtra("output");

            final long subject_id = extras.getLong("subject_id", 0);
            // Broadcasts for another subject are dropped; a missing or zero subject_id, as with
            // the exchange-rate task, passes the filter.
            if (subject_id > 0 && subject_id != mSubjectId) return;

            final int command = extras.getInt("command", 0);

            MLog.d(LOG_TAG, "receive BROADCAST="+status);

            switch (status) {
                case 0:
                    MLog.d(LOG_TAG, "receive BROADCAST ignore");
                    break;

                // Only the country-code task shows a progress bar when it starts.
                case 3:
                    MLog.d(LOG_TAG, "receive BROADCAST start");
                    switch (command) {
                        case MainAsyncTask.COMMAND_COUNTRIES:
                            mActivity.showProgressBar();
                            mActivity.hideError();
                            break;
                    } // end switch command
                    break;

                // On a country-code error the page is still rendered with whatever codes are
                // already stored.
                case 2:
                    MLog.e(LOG_TAG, "receive BROADCAST error:"+message);
                    MLog.d(LOG_TAG, "command="+command);
                    mActivity.hideProgressBar();
                    switch (command) {
                        case MainAsyncTask.COMMAND_COUNTRIES:
                            updateBrowser();
                            break;
                        case MainAsyncTask.COMMAND_GET_EXCHANGE_RATE:
                            // ничего не делаем - просто ошибка
                            break;
                    } // end switch command
                    break;

                case 1:
                    MLog.d(LOG_TAG, "receive BROADCAST ok");
                    MLog.d(LOG_TAG, "command="+command);

                    mActivity.hideProgressBar();
                    // A finished task can still report failure through the success flag, which
                    // selects the branch below.
                    boolean success = extras.getBoolean("success",false);
                    if (success) {
                        switch (command) {
                            case MainAsyncTask.COMMAND_COUNTRIES:
                                // сохраним список кодов стран
                                ArrayList<ru.pribeto.catalog.models.Country> array = extras.getParcelableArrayList("countries");
                                // Only a non-empty list is saved, but the page is rendered either
                                // way.
                                if (array != null && array.size() > 0) {
                                    // сохраним в БД
                                    MLog.d(LOG_TAG, "saveCodes subject_id: " + mSubjectId + " len_countries:" + array.size());
                                    CountryCode.saveCodes(mActivity.getDB(), mSubjectId, array);
                                }
                                // обновим данные
                                updateBrowser();

                                mActivity.hideError();
                                break;

                            case MainAsyncTask.COMMAND_GET_EXCHANGE_RATE:
                                // сохраним данные курса обмена валют
                                final String json = extras.getString("json");
                                ExchangeRate model = new ExchangeRate();
                                model.save(json);
                                break;

                        } // end switch command
                    } else {
                        switch (command) {
                            case MainAsyncTask.COMMAND_COUNTRIES:
                                // обновим данные
                                updateBrowser();

                                // The task's own message is preferred, with the default error text
                                // as fallback. The retry calls updateCountryCodes, which checks
                                // again whether a refresh is needed.
                                final String error_msg = extras.getString("message", getString(R.string.defaultErrorMsg));
                                mActivity.showError(error_msg, new MainActivity.OnUpdateData() {
                                    @Override
                                    public void onUpdate() {
                                        updateCountryCodes();       // повторим операцию обновления кодов стран
                                    }
                                });
                                break;
                            case 38:
                                // ничего не делаем - просто ошибка
                                break;
                        } // end switch command
                    } // end else success
                    break;
            }
        }

    }

}
