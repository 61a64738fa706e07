/*
 * Builds an Export request from the screen's checkboxes, year fields and multi-select spinners,
 * shows a running count of matching items, and starts a server export through MainAsyncTask.
 * Replies come back as broadcasts to ExportBroadcastReceiver, which is registered in onResume and
 * unregistered in onPause. A start reply with a task id stores it per subject and starts polling
 * every POLL_DELAY ms through mHandler. Status replies either keep polling or reveal the download
 * URL. The stored task id outlives the screen, so onResume resumes polling, and sending downloaded
 * or cancel removes it. showLayout keeps exactly one of four panels visible.
 */
package ru.pribeto.catalog.fragments;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.models.Collection;
import ru.pribeto.catalog.models.Country;
import ru.pribeto.catalog.models.Currency;
import ru.pribeto.catalog.models.Export;
import ru.pribeto.catalog.models.Nominal;
import ru.pribeto.catalog.services.MainAsyncTask;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;
import ru.pribeto.catalog.views.CheckableSpinnerAdapter;
import ru.pribeto.catalog.views.CheckableSpinnerAdapter.SpinnerItem;

// Экспорт коллекции в файл: файл готовит сервер по резервной копии (команды 32 и 36)

public class ExportFragment extends Fragment {
    public static final String LOG_TAG = "Catalog:ExportFrg:";
    private static final String[] FORMATS = {"xlsx", "csv"};
    /**
     * Delay between status requests while the server prepares the file: 3000 ms.
     */
    private static final long POLL_DELAY = 3000L;

    private MainActivity mActivity;
    private ExportBroadcastReceiver mBroadcastReceiver;
    private long mSubjectId = 1;
    private String mUrl;
    /**
     * Only schedulePoll posts mPoll, and it removes any pending one first, so at most one poll
     * waits here. onPause, cancel and download remove it as well.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A single fixed Runnable, so removeCallbacks can find the one that was posted.
     */
    private final Runnable mPoll = this::checkStatus;

    private LinearLayout layoutNoAuth, layoutExport, layoutNotask, layoutProgress, layoutDownload, layoutFinished,
            layoutFlags, layoutFields;
    private View viewExportFilter, btnExpand, btnCollapse, btnStartExport;
    private TextView labelEvaluation, textExportFinished;
    private CheckBox cbUnrecognized, cbWithPhoto, checkYearBc;
    private EditText etStartYear, etEndYear;
    private Spinner spinFormatFile;

    /**
     * Ids chosen in the four multi-select spinners. The sets go to CheckableSpinnerAdapter, and
     * getExport copies them; an empty set is sent as an empty list.
     */
    private final Set<Long> mCountries = new FilterSet<>(), mCurrencies = new FilterSet<>(), mCollections = new FilterSet<>();
    private final Set<String> mNominals = new FilterSet<>();

    // выбор в фильтре сразу пересчитывает число экспортируемых монет
    private class FilterSet<T> extends HashSet<T> {
        @Override
        public boolean add(T t) {
            // The count is recomputed even when the set did not change.
            boolean result = super.add(t);
            updateEvaluation();
            return result;
        }

        @Override
        public boolean remove(Object o) {
            boolean result = super.remove(o);
            updateEvaluation();
            return result;
        }
    }

    public static ExportFragment newInstance() {
        return new ExportFragment();
    }

    /**
     * onCreateView builds lists, fields and flags from mSubjectId, so the subject has to be set
     * before the view exists. Requests and the task key read it each time.
     */
    public void setSubject(long subject_id) {
        MLog.d(LOG_TAG, "setSubjectId:" + subject_id);
        this.mSubjectId = subject_id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(LOG_TAG, "onCreateView");
        View v = inflater.inflate(R.layout.fragment_export, container, false);

        layoutNoAuth = v.findViewById(R.id.layoutNoAuth);
        layoutExport = v.findViewById(R.id.layoutExport);
        layoutNotask = v.findViewById(R.id.layoutNotask);
        layoutProgress = v.findViewById(R.id.layoutProgress);
        layoutDownload = v.findViewById(R.id.layoutDownload);
        layoutFinished = v.findViewById(R.id.layoutFinished);
        layoutFlags = v.findViewById(R.id.layoutFlags);
        layoutFields = v.findViewById(R.id.layoutFields);
        viewExportFilter = v.findViewById(R.id.viewExportFilter);
        btnExpand = v.findViewById(R.id.btnExpand);
        btnCollapse = v.findViewById(R.id.btnCollapse);
        btnStartExport = v.findViewById(R.id.btnStartExport);
        labelEvaluation = v.findViewById(R.id.labelEvaluation);
        textExportFinished = v.findViewById(R.id.textExportFinished);
        cbUnrecognized = v.findViewById(R.id.cbUnrecognized);
        cbWithPhoto = v.findViewById(R.id.cbWithPhoto);
        checkYearBc = v.findViewById(R.id.checkYearBc);
        etStartYear = v.findViewById(R.id.etStartYear);
        etEndYear = v.findViewById(R.id.etEndYear);
        spinFormatFile = v.findViewById(R.id.spinFormatFile);

        // check_auth is passed as the callback of the sign-in dialog, which swaps the no-auth
        // panel for the export panel.
        v.findViewById(R.id.btnSignIn).setOnClickListener(view -> mActivity.show_dialog_auth(this::check_auth));
        btnExpand.setOnClickListener(view -> setExpanded(true));
        btnCollapse.setOnClickListener(view -> setExpanded(false));
        btnStartExport.setOnClickListener(view -> onStartExport());
        v.findViewById(R.id.btnCancelDownload).setOnClickListener(view -> cancelTask());
        v.findViewById(R.id.btnDownloadFile).setOnClickListener(view -> downloadFile());

        // в модели Export нет фильтров по сериям и составу
        for (int id : new int[]{R.id.tvSeries, R.id.spinSeries, R.id.tvComposition, R.id.spinComposition})
            v.findViewById(id).setVisibility(View.GONE);

        // списки
        for (Export.ExportFlag exportFlag : Export.getExportFlags(mActivity.getDB())) {
            // Each flag checkbox holds the flag id as its tag, which getExport collects. Toggling
            // one recomputes the count.
            CheckBox cb = (CheckBox) inflater.inflate(R.layout.item_field_export_filter, layoutFlags, false);
            cb.setText(exportFlag.flag.localizedTitle());
            cb.setChecked(exportFlag.is_checked);
            cb.setTag(exportFlag.flag.id);
            cb.setOnCheckedChangeListener((buttonView, isChecked) -> updateEvaluation());
            layoutFlags.addView(cb);
        }
        for (Export.ExportField field : Export.getExportFields(mSubjectId)) {
            // Field checkboxes hold an Export field name as their tag. Unlike flags, they do not
            // change the count.
            CheckBox cb = (CheckBox) inflater.inflate(R.layout.item_field_export_filter, layoutFields, false);
            cb.setText(field.resource_id);
            cb.setChecked(field.is_checked);
            cb.setTag(field.key);
            layoutFields.addView(cb);
        }

        // фильтры
        ArrayList<SpinnerItem<Long>> countries = filterItems(), currencies = filterItems(), collections = filterItems();
        ArrayList<SpinnerItem<String>> nominals = filterItems();
        for (Country country : Country.getCountries(mActivity.getDB(), -1, mSubjectId, null))
            countries.add(new SpinnerItem<>(country.id, country.title));
        for (String nominal : Nominal.getNominals(mActivity.getDB(), mSubjectId))
            nominals.add(new SpinnerItem<>(nominal, nominal));
        for (Currency currency : Currency.getCurrencies(mActivity.getDB(), mSubjectId))
            currencies.add(new SpinnerItem<>(currency.id, currency.title));
        for (Collection collection : Collection.getCollections(mActivity.getDB(), mSubjectId))
            collections.add(new SpinnerItem<>(collection.id, collection.title));
        ((Spinner) v.findViewById(R.id.spinCountry)).setAdapter(new CheckableSpinnerAdapter<>(mActivity, false, countries, mCountries));
        ((Spinner) v.findViewById(R.id.spinNominal)).setAdapter(new CheckableSpinnerAdapter<>(mActivity, false, nominals, mNominals));
        ((Spinner) v.findViewById(R.id.spinCurrency)).setAdapter(new CheckableSpinnerAdapter<>(mActivity, false, currencies, mCurrencies));
        ((Spinner) v.findViewById(R.id.spinPersonalCollections)).setAdapter(new CheckableSpinnerAdapter<>(mActivity, false, collections, mCollections));

        ArrayAdapter<String> formats = new ArrayAdapter<>(mActivity, R.layout.spinner_item, FORMATS);
        formats.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinFormatFile.setAdapter(formats);
        // An unknown stored format gives indexOf -1, which is raised to 0 (xlsx).
        spinFormatFile.setSelection(Math.max(0, Arrays.asList(FORMATS).indexOf(PrefUtils.getString(PrefUtils.EXPORT_FORMAT_FILE, FORMATS[0]))));
        cbWithPhoto.setChecked(PrefUtils.getBoolean(PrefUtils.EXPORT_WITH_PHOTO, false));

        cbUnrecognized.setOnCheckedChangeListener((buttonView, isChecked) -> updateEvaluation());
        TextWatcher yearWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                updateEvaluation();
            }
        };
        etStartYear.addTextChangedListener(yearWatcher);
        etEndYear.addTextChangedListener(yearWatcher);

        return v;
    }

    // первая строка фильтра - заголовок "все"
    private <T> ArrayList<SpinnerItem<T>> filterItems() {
        ArrayList<SpinnerItem<T>> items = new ArrayList<>();
        items.add(new SpinnerItem<>(null, getString(R.string.export_filter_all)));
        return items;
    }

    private void setExpanded(boolean expanded) {
        viewExportFilter.setVisibility(expanded ? View.VISIBLE : View.GONE);
        btnExpand.setVisibility(expanded ? View.GONE : View.VISIBLE);
        btnCollapse.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }

    public void check_auth() {
        boolean signed = mActivity.is_signed();
        layoutNoAuth.setVisibility(signed ? View.GONE : View.VISIBLE);
        layoutExport.setVisibility(signed ? View.VISIBLE : View.GONE);
    }

    private String taskKey() {
        return mSubjectId == 2 ? PrefUtils.EXPORT_TASK_ID_BANKNOTE : PrefUtils.EXPORT_TASK_ID_COIN;
    }

    private void showLayout(LinearLayout layout) {
        for (LinearLayout l : new LinearLayout[]{layoutNotask, layoutProgress, layoutDownload, layoutFinished})
            l.setVisibility(l == layout ? View.VISIBLE : View.GONE);
        // A new export can start only with no task or after one has finished. It stays disabled
        // while a task is in progress or waiting for download.
        btnStartExport.setEnabled(layout == layoutNotask || layout == layoutFinished);
    }

    private Export getExport() {
        Export export = new Export();
        export.format_file = FORMATS[spinFormatFile.getSelectedItemPosition()];
        export.with_photo = cbWithPhoto.isChecked();
        export.unrecognized_include = cbUnrecognized.isChecked();
        export.is_year_bc = checkYearBc.isChecked();
        export.start_year = getYear(etStartYear);
        export.end_year = getYear(etEndYear);
        // ключ поля - имя поля is_* модели Export
        for (int i = 0; i < layoutFields.getChildCount(); i++) {
            CheckBox cb = (CheckBox) layoutFields.getChildAt(i);
            try {
                // Reflection sets the public boolean field named by the tag. A tag with no such
                // field is printed and skipped.
                Export.class.getField((String) cb.getTag()).setBoolean(export, cb.isChecked());
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
        }
        export.flag_ids = new ArrayList<>();
        for (int i = 0; i < layoutFlags.getChildCount(); i++) {
            CheckBox cb = (CheckBox) layoutFlags.getChildAt(i);
            // The tag was set from flag.id, so it unboxes as a Long.
            if (cb.isChecked()) export.flag_ids.add((Long) cb.getTag());
        }
        export.country_ids = new ArrayList<>(mCountries);
        export.nominals = new ArrayList<>(mNominals);
        export.currency_ids = new ArrayList<>(mCurrencies);
        export.collection_ids = new ArrayList<>(mCollections);
        return export;
    }

    private int getYear(EditText editText) {
        String year = editText.getText().toString();
        // Example: "1998" gives 1998, while "", "-5" or "12345" give 0.
        return year.matches("\\d{1,4}") ? Integer.parseInt(year) : 0;
    }

    private void updateEvaluation() {
        // Builds a full Export from the current views and counts it in the local database, so each
        // toggle or keystroke runs one count.
        int count = getExport().countExport(mActivity.getDB(), mSubjectId);
        labelEvaluation.setText(getString(R.string.export_evaluation, count));
    }

    // экспорт только по подписке
    private void onStartExport() {
        // checkSubscription answers through the callback. Without a subscription, the paywall's
        // action opens the purchase screen.
        mActivity.checkSubscription(bSubscribed -> {
            if (!bSubscribed) {
                mActivity.showExportPaywall(() -> mActivity.showPurchase(true));
            } else if (PrefUtils.getLong(PrefUtils.EXPORT_BACKUP_CHECKED, 0L) == 0L && PrefUtils.getBoolean(PrefUtils.IS_EDITED, false)) {
                showDialogBackup();
            } else {
                startExport();
            }
        });
    }

    // сервер экспортирует резервную копию: изменения на устройстве предлагаем сначала сохранить
    private void showDialogBackup() {
        PrefUtils.putLong(PrefUtils.EXPORT_BACKUP_CHECKED, System.currentTimeMillis());
        View view = getLayoutInflater().inflate(R.layout.dialog_stat_backup, null);
        AlertDialog dialog = new AlertDialog.Builder(mActivity, R.style.AppTheme_Dialog_NoActionBar).setView(view).create();
        ((TextView) view.findViewById(R.id.tvMessage)).setText(R.string.export_backup_message);
        view.findViewById(R.id.btnStartBackup).setOnClickListener(v -> {
            dialog.dismiss();
            // Choosing backup does not start the export; the user has to start it again
            // afterwards.
            mActivity.showBackup(true);
        });
        view.findViewById(R.id.btnCancel).setOnClickListener(v -> {
            dialog.dismiss();
            startExport();
        });
        dialog.show();
    }

    private void startExport() {
        Export export = getExport();
        // Format and photo choice are saved for next time; onCreateView reads them back.
        PrefUtils.putString(PrefUtils.EXPORT_FORMAT_FILE, export.format_file);
        PrefUtils.putBoolean(PrefUtils.EXPORT_WITH_PHOTO, export.with_photo);
        String email = getEmail();

        Bundle bundle = new Bundle();
        bundle.putInt("command", MainAsyncTask.COMMAND_EXPORT_TO_FILE);
        bundle.putLong("subject_id", mSubjectId);
        bundle.putParcelable("export", export);
        // send_email is true when an address is known: EXPORT_EMAIL, or failing that the account
        // email. It is false when neither is stored.
        bundle.putBoolean("send_email", !email.isEmpty());
        bundle.putString("email", email);
        new MainAsyncTask().start(bundle);
    }

    private String getEmail() {
        return PrefUtils.getString(PrefUtils.EXPORT_EMAIL, PrefUtils.getString(PrefUtils.USER_EMAIL, ""));
    }

    private void checkStatus() {
        sendStatus(null);
    }

    private void schedulePoll() {
        mHandler.removeCallbacks(mPoll);
        mHandler.postDelayed(mPoll, POLL_DELAY);
    }

    // команда 36: статус задачи, или отметка "скачано" / "отменено" (тогда задача забывается)
    private void sendStatus(String key) {
        Bundle bundle = new Bundle();
        bundle.putInt("command", MainAsyncTask.COMMAND_EXPORT_GET_STATUS);
        bundle.putLong("subject_id", mSubjectId);
        // The task id is read into the bundle before a downloaded or cancel flag removes it.
        // Without a stored id, the receiver then ignores the reply.
        bundle.putLong("task_id", PrefUtils.getLong(taskKey(), 0L));
        if (key != null) {
            bundle.putBoolean(key, true);
            PrefUtils.remove(taskKey());
            mHandler.removeCallbacks(mPoll);
        }
        new MainAsyncTask().start(bundle);
    }

    private void cancelTask() {
        sendStatus("cancel");
        // The panel switches at once, without waiting for the server's answer to cancel.
        showLayout(layoutNotask);
    }

    private void downloadFile() {
        // mUrl comes from the last status reply. The saved file takes the URL's last path segment
        // as its name in Downloads.
        Uri uri = Uri.parse(mUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        DownloadManager downloadManager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The DownloadManager id is stored per subject.
        PrefUtils.putLong(mSubjectId == 2 ? PrefUtils.EXPORT_DOWNLOAD_ID_BANKNOTE : PrefUtils.EXPORT_DOWNLOAD_ID_COIN,
                downloadManager.enqueue(request));

        sendStatus("downloaded");
        textExportFinished.setText(R.string.export_downloading);
        showLayout(layoutFinished);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This fragment only works inside MainActivity; the cast fails for any other host.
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
        mActivity.setTitle(R.string.menu_profile_export);

        mBroadcastReceiver = new ExportBroadcastReceiver();
        IntentFilter intFilt = new IntentFilter("ru.pribeto.catalog.action.broadcast.updated");
        intFilt.addCategory(Intent.CATEGORY_DEFAULT);
        // Not exported, so other apps cannot deliver to this receiver.
        ContextCompat.registerReceiver(mActivity, mBroadcastReceiver, intFilt, ContextCompat.RECEIVER_NOT_EXPORTED);

        check_auth();
        updateEvaluation();
        // незавершенная задача экспорта - продолжаем опрос
        if (mActivity.is_signed() && PrefUtils.getLong(taskKey(), 0L) > 0) {
            showLayout(layoutProgress);
            checkStatus();
        } else {
            showLayout(layoutNotask);
        }
    }

    @Override
    public void onPause() {
        // Polling and the receiver stop while the screen is hidden. The task id stays stored, so
        // onResume picks the task up again.
        mHandler.removeCallbacks(mPoll);
        if (mBroadcastReceiver != null) {
            mActivity.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        mActivity.hideProgressBar();
        mActivity.hideError();
        super.onPause();
    }

    /*
     * Класс обработки широковещательных сообщений
     */
    public class ExportBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final int status = intent.getIntExtra("status", 0);
            final String message = intent.getStringExtra("message");
            Bundle extras = intent.getBundleExtra("output");

            final int command = extras.getInt("command", 0);
            final long subject_id = extras.getLong("subject_id", 0);
            // Only the two export commands are handled, and only for this subject or for a reply
            // whose subject_id is 0.
            if ((command != MainAsyncTask.COMMAND_EXPORT_TO_FILE && command != MainAsyncTask.COMMAND_EXPORT_GET_STATUS) || (subject_id > 0 && subject_id != mSubjectId)) return;
            // ответы на "скачано" / "отменено" не ждем
            if (command == MainAsyncTask.COMMAND_EXPORT_GET_STATUS && PrefUtils.getLong(taskKey(), 0L) == 0L) return;

            MLog.d(LOG_TAG, "receive BROADCAST=" + status + " command=" + command);

            switch (status) {
                // Status 3 shows the progress bar only for the start request, so polls run without
                // it.
                case 3:
                    if (command == MainAsyncTask.COMMAND_EXPORT_TO_FILE) {
                        mActivity.showProgressBar();
                        mActivity.hideError();
                    }
                    break;

                case 2:
                    MLog.e(LOG_TAG, "receive BROADCAST error:" + message);
                    mActivity.hideProgressBar();
                    // The retry repeats what failed: startExport after the start request,
                    // checkStatus after a poll. No new poll is scheduled here, so polling resumes
                    // only through retry or the next onResume.
                    mActivity.showError(message, command == MainAsyncTask.COMMAND_EXPORT_TO_FILE ? ExportFragment.this::startExport : ExportFragment.this::checkStatus);
                    break;

                case 1:
                    mActivity.hideProgressBar();
                    if (!extras.getBoolean("success", false)) {
                        mActivity.showError(extras.getString("message", extras.getString("error", getString(R.string.defaultErrorMsg))));
                        // задача на сервере не найдена или не выполнена
                        if (command == MainAsyncTask.COMMAND_EXPORT_GET_STATUS) {
                            // Forgetting the id here also stops later polls from being accepted.
                            PrefUtils.remove(taskKey());
                            showLayout(layoutNotask);
                        }
                        break;
                    }
                    mActivity.hideError();
                    if (command == MainAsyncTask.COMMAND_EXPORT_TO_FILE) {
                        long task_id = extras.getLong("task_id", 0L);
                        // A task id means the server works in the background: the id is stored for
                        // this subject and polling starts. Without an id but with send_email, the
                        // finished panel names the address.
                        if (task_id > 0) {
                            PrefUtils.putLong(taskKey(), task_id);
                            showLayout(layoutProgress);
                            schedulePoll();
                        } else if (extras.getBoolean("send_email", false)) {
                            textExportFinished.setText(getString(R.string.export_sent_email, getEmail()));
                            showLayout(layoutFinished);
                        }
                    } else {
                        MLog.d(LOG_TAG, "export status=" + extras.getString("status"));
                        mUrl = extras.getString("url", "");
                        // An empty url means the file is not ready yet, so another poll goes out
                        // in 3 s. Otherwise the download panel shows and polling stops until the
                        // user acts.
                        if (mUrl.isEmpty()) {
                            showLayout(layoutProgress);
                            schedulePoll();
                        } else {
                            showLayout(layoutDownload);
                        }
                    }
                    break;
            }
        }
    }
}
