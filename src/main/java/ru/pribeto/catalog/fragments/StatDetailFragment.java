/*
 * Renders detailed coin or banknote statistics in a WebView, choosing one of three sources in
 * updateBrowser, which onResume calls. Received data set through setHistory loads its stored URL.
 * The series statistic asks the server to create a share link and then loads the page returned for
 * it. The standard and collection statistics are built locally by filling the stat_detail.html
 * asset template with grouped counts from the database. onPause removes the subtitle and the share
 * button that onResume and updateBrowser add.
 */
package ru.pribeto.catalog.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.x5.template.Chunk;
import com.x5.template.Theme;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.pribeto.catalog.Config;
import ru.pribeto.catalog.DB;
import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.models.History_received;
import ru.pribeto.catalog.services.MainAsyncTask;
import ru.pribeto.catalog.utils.FileUtils;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;
import ru.pribeto.catalog.views.ShareStat;

// Детальная статистика (распределения по годам, качеству, валютам, коллекциям) в HTML WebView

public class StatDetailFragment extends Fragment {
    public static final String LOG_TAG = "Catalog:StatDFrg:";
    /**
     * typeStat is static, so it is shared by every instance and must be set before this fragment
     * resumes. It is read by updateBrowser, distribution and share_callback. Received history
     * ignores it and uses its own type for the subtitle.
     */
    public static int typeStat = Config.STANDARD_STATISTIC;

    private WebView viewBrowser;
    private MainActivity mActivity;
    /**
     * mSubjectId stays 1 until setSubject or setHistory changes it. Subject 2 renders the template
     * as "banknote", and any other id renders as "coin".
     */
    private long mSubjectId = 1;
    private History_received mHistory;

    /**
     * One entry of a distribution: a grouped column value and the summed coin amount for that
     * value. The list is handed to the template unchanged.
     */
    public static class DistItem {
        public String title;
        public int count;

        DistItem(String title, int count) {
            this.title = title;
            this.count = count;
        }
    }

    public void setSubject(long subject_id) {
        MLog.d(LOG_TAG, "setSubjectId:" + subject_id);
        this.mSubjectId = subject_id;
    }

    /**
     * data must be non-null. Its subject also replaces mSubjectId, so a later setSubject call
     * would override that subject.
     */
    public void setHistory(History_received data) {
        MLog.d(LOG_TAG, "setHistory:" + data.subject_id);
        this.mHistory = data;
        mSubjectId = data.subject_id;
    }

    public static StatDetailFragment newInstance() {
        return new StatDetailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_common_statistic, container, false);

        mActivity.set_Language(PrefUtils.getString("language.code", ""));

        // The shared statistics layout's detail button is hidden on this screen.
        v.findViewById(R.id.btnDetailStatistic).setVisibility(View.GONE);
        viewBrowser = (WebView) v.findViewById(R.id.wvBrowser);
        viewBrowser.getSettings().setJavaScriptEnabled(true);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (MainActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Example: when mHistory is set, its own type decides the subtitle. When there is no
        // history and typeStat is COLLECTION_STATISTIC, the collection subtitle is shown. Any type
        // other than series or collection falls back to the standard title.
        int type = mHistory == null ? typeStat : mHistory.getStatisticType();
        mActivity.setTitle(R.string.menu_statistic);
        mActivity.actionBar.setSubtitle(type == Config.SERIES_STATISTIC ? R.string.statistic_series_title
                : type == Config.COLLECTION_STATISTIC ? R.string.statistic_collection_title
                : R.string.statistic_standard_title);

        updateBrowser();
    }

    public void updateBrowser() {
        // полученная по ссылке статистика - страница по адресу из ссылки
        if (mHistory != null) {
            viewBrowser.loadUrl(mHistory.getStatisticUrl());
            return;
        }
        // Only locally built and series statistics get the share button, because received
        // statistics return above before this line.
        mActivity.showButtonShareCollection(v -> share_callback());
        // по сериям - серии типов знает только сервер: страница статистики, которой делятся
        if (typeStat == Config.SERIES_STATISTIC) {
            requestSeriesPage();
            return;
        }

        Theme theme = new Theme();
        // The provider ignores the requested language and returns the shtml_ strings resolved by
        // getString in the current resource locale.
        theme.setTranslationsProvider(language_iso -> getTranslations());
        theme.setLocale(UILApplication.getLanguage());
        Chunk chunk = theme.makeChunk();
        chunk.append(FileUtils.loadAssetTextAsString(mActivity, "stat_detail.html"));

        DB db = mActivity.getDB();
        chunk.set("subject", mSubjectId == 2 ? "banknote" : "coin");
        // Zero years and empty qualities are grouped as NULL. SQLite sorts NULL first, so that
        // group leads the list.
        chunk.set("years", distribution(db, "NULLIF(coin.year, 0)", ""));
        chunk.set("qualities", distribution(db, "NULLIF(coin.quality, '')", ""));
        chunk.set("currencies", distribution(db, "currency.title", ""));
        // статистика коллекции - без распределения по коллекциям
        if (typeStat != Config.COLLECTION_STATISTIC)
            chunk.set("collections", distribution(db, "collection.title",
                    " JOIN coin_collection ON coin_collection.coin_id = coin._id\n" +
                    " JOIN collection ON collection._id = coin_collection.collection_id\n"));

        String htmlResult = chunk.toString();
        MLog.d(LOG_TAG, "html=" + htmlResult);
        // The asset base URL lets relative references in the template resolve against the app's
        // assets.
        viewBrowser.loadDataWithBaseURL("file:///android_asset/", htmlResult, "text/html", "UTF-8", null);
    }

    /** Creates a series statistic link (command 19) and loads the page that the server made for it (command 20). */
    private void requestSeriesPage() {
        Bundle request = new Bundle();
        // There are two chained requests: the first creates the link and returns its id, and the
        // second fetches that link and returns the page url. Each step continues only if its reply
        // passes replyOk.
        request.putInt("command", MainAsyncTask.COMMAND_CREATE_SHARELINK);
        request.putString("type", Config.TYPE_SHARELINK_STATISTIC);
        request.putLong("subject_id", mSubjectId);
        request.putInt("stat_type", Config.SERIES_STATISTIC);
        mActivity.showProgressBar();
        mActivity.hideError();
        new MainAsyncTask().start(request, created -> {
            if (!replyOk(created)) return;
            Bundle link = new Bundle();
            link.putInt("command", MainAsyncTask.COMMAND_GET_SHARELINK);
            link.putString("id", created.getString("id"));
            new MainAsyncTask().start(link, page -> {
                if (replyOk(page)) viewBrowser.loadUrl(page.getString("url"));
            });
        });
    }

    private boolean replyOk(Bundle reply) {
        // A reply can arrive after the fragment is detached. mActivity is then null, and the reply
        // is dropped without touching the UI.
        if (mActivity == null) return false;
        mActivity.hideProgressBar();
        // Success needs broadcast_status equal to 1 and success set to true. Otherwise the reply's
        // error text is shown, or the default message when the reply has none.
        if (reply.getInt("broadcast_status", 0) == 1 && reply.getBoolean("success", false)) return true;
        mActivity.showError(reply.getString("error", getString(R.string.defaultErrorMsg)));
        return false;
    }

    /**
     * Coins of the subject counted by amount per value of column: the collection (flag 1), or for
     * the collection statistic the coins in personal collections. An empty value gives a null title.
     */
    private ArrayList<DistItem> distribution(DB db, String column, String join) {
        db.checkDBOpen();
        // column, join and this condition are inserted as SQL text, while only the subject id is
        // bound as a parameter. Callers therefore pass SQL expressions, not values.
        String where = typeStat == Config.COLLECTION_STATISTIC
                ? "coin._id IN (SELECT coin_id FROM coin_collection)" : "coin.flag_id = 1";
        // The LEFT JOINs keep coins that have no coin type or currency; such coins get a NULL
        // currency title. The collection join is an inner join, so only coins in a collection are
        // counted, and a coin in two collections counts toward each.
        Cursor cur = db.getWritableDatabase().rawQuery(
                "    SELECT " + column + ", sum(coin.amount)\n" +
                        "    FROM coin\n" +
                        "     LEFT JOIN cointype ON coin.cointype_id = cointype._id AND coin.subject_id = cointype.subject_id\n" +
                        "     LEFT JOIN currency ON cointype.currency_id = currency._id AND currency.subject_id = cointype.subject_id\n" +
                        join +
                        "    WHERE coin.subject_id = ? AND " + where + "\n" +
                        "    GROUP BY 1\n" +
                        "    ORDER BY 1\n", new String[]{String.valueOf(mSubjectId)});
        ArrayList<DistItem> result = new ArrayList<>();
        while (cur.moveToNext())
            result.add(new DistItem(cur.getString(0), cur.getInt(1)));
        cur.close();
        return result;
    }

    public void share_callback() {
        ShareStat shareStat = new ShareStat(mActivity);
        Bundle params = new Bundle();
        // The share dialog receives the current static typeStat together with the subject id.
        params.putInt("stat_type", typeStat);
        UILApplication.reportEvent("ShareStatistic/Detail", mSubjectId);
        shareStat.show(mSubjectId, params, null);
    }

    @Override
    public void onPause() {
        // Clears the subtitle and the share button so the next screen does not inherit them from
        // this one.
        mActivity.actionBar.setSubtitle(null);
        mActivity.hideButtonShareCollection();
        super.onPause();
    }

    // строки шаблона: ресурсы R.string с префиксом shtml_
    private Map<String, String> getTranslations() {
        HashMap<String, String> map = new HashMap<>();
        // Reflection over R.string picks every field whose name starts with shtml_ and maps that
        // name to the resolved text. A field that cannot be read is skipped after its stack trace
        // is printed.
        for (Field field : R.string.class.getDeclaredFields()) {
            if (field.getName().startsWith("shtml_")) {
                try {
                    map.put(field.getName(), getString(field.getInt(null)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return map;
    }
}
