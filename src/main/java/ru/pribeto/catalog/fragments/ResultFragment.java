/*
 * Shows the outcome of a coin or banknote recognition request and the actions that follow from it.
 * On its first resume it sends the request from its arguments through MainAsyncTask, along with a
 * request for an information card that fills a WebView while the user waits. When opened from
 * history with a stored Recogn, it skips the request and rebuilds the screen directly. Answers
 * arrive as broadcasts that UpdateBroadcastReceiver routes by command to refresh, add_more_coins
 * or set_info, and delayInfo holds recognition answers back until the card has been visible for
 * its requested delay. refresh_two_sides then builds the candidate list through MyCoinsAdapter,
 * attaching one of three footers and, for failed recognitions, a header with hints, contacts and
 * an automatic search for more candidates.
 */
package ru.pribeto.catalog.fragments;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Base64;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.profile.Attribute;
import com.yandex.metrica.profile.UserProfile;

import java.util.ArrayList;
import java.util.Locale;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.models.Auction;
import ru.pribeto.catalog.models.Backup_stat;
import ru.pribeto.catalog.models.Coin;
import ru.pribeto.catalog.models.Coins;
import ru.pribeto.catalog.models.Cointype;
import ru.pribeto.catalog.models.Country;
import ru.pribeto.catalog.models.History_recognized;
import ru.pribeto.catalog.models.Recogn;
import ru.pribeto.catalog.models.Unrecognized;
import ru.pribeto.catalog.models.UserRating;
import ru.pribeto.catalog.services.MainAsyncTask;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;
import ru.pribeto.catalog.views.PersonalInfo;
import ru.pribeto.catalog.views.ShareCoins;

public class ResultFragment extends Fragment {
    public static final String LOG_TAG = "Catalog:ResultFragment:";
    public static final String TAG_REQUEST = "bundle_request";
    /**
     * Sent as is by start_recognition, which first writes the command key into it. The "recognize
     * as" button replaces the whole bundle with a new one built from the uploaded photos.
     */
    private Bundle mRequest; // параметры запроса на сервер
    /**
     * Filled either from the history arguments in onCreate or from a successful answer in refresh.
     * refresh_two_sides returns without building anything while it is null.
     */
    public Recogn mRecogn = null;
    /**
     * Stops onResume from sending a second recognition request. It is set true at once in history
     * mode, so a stored result is only redrawn and never re-sent.
     */
    private boolean mAlreadyStarted = false;
    /**
     * This fragment only reads backAfterFind here. When it is set, the photo buttons become "back"
     * buttons and the manual-recognition and save buttons are hidden.
     */
    public MainActivity.FindInCatalog mFindInCatalog = new MainActivity.FindInCatalog();
    private MyCoinsAdapter mAdapter;
    /**
     * Set by set_info only when the info answer carries an id_card, and cleared by hideInfo. Its
     * delay, in milliseconds, is the minimum time delayInfo keeps the card on screen.
     */
    private InfoCard mInfoCard;
    private LinearLayout layoutResultRecognition;
    private LinearLayout layoutInfo;
    private LinearLayout layoutRating;
    private FrameLayout layoutSearchMoreProgress;
    private FrameLayout layoutSearchMoreResult;
    /**
     * Started when the info page finishes loading and stopped in hideInfo. onResume drops any
     * reference left over from an earlier pass.
     */
    private Trace traceShowInfo;
    private WebView webViewInfo;
    private ShareCoins mShareCoins;
    private UpdateBroadcastReceiver mUpdateBroadcastReceiver;
    private MainActivity mActivity;
    private PersonalInfo mPersonalInfo;
    /**
     * Reset to 0 on every resume and set again from mRecogn in refresh_two_sides. After the save
     * dialog closes, it takes the id of the saved record.
     */
    private long mUnrecognizedId; // если распознавание неудачное и есть фото пользователя

    private boolean mIsStartedMoreCoins = false;// запущен ли поиск дополнительных монет
    private boolean mIsHistory=false; // если открываем распознавание из истории
    private boolean mIsRecognized=false; // монета распознана

    private LinearLayout mFooter; // футер списка в основном режиме
    private LinearLayout mFooterMy; // футер с кнопками сохранения и ручного распознавания
    private LinearLayout mFooterHistory; // футер с кнопками в случае, если распознавание открыто из истории
    private FrameLayout mHeaderUnrecognized; // хидер для нераспознанного результата
    private Button btnManualRecogn; // кнопка ручного распознавания

    /**
     * Holds one of the FOOTER_* values. add_more_coins uses it to decide which footer's parent to
     * look up when it swaps in mFooterMy.
     */
    private int mCurrentFooter = 1; // текущий footer

    /**
     * Set when a new view has been inflated and cleared on pause. onResume therefore rebuilds the
     * result list only when the view was recreated, for example after returning from the back
     * stack, and not after a plain pause and resume where the old list is still in place.
     */
    private boolean mOnCreateViewCall=false;


    /**
     * Values for mCurrentFooter: no footer, the main footer with the "more" button, the footer
     * with save and manual-recognition buttons, and the history footer with "recognize again".
     */
    public static final int FOOTER_EMPTY = 0;
    public static final int FOOTER_MAIN = 1;
    public static final int FOOTER_MY = 2;
    public static final int FOOTER_HISTORY = 3;

    public  static final  int SIDE1=0;
    public  static final int SIDE2=1;



    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * parameters travel through newInstance and the arguments bundle instead.
     */
    public ResultFragment() {
    }

    /**
     * Nests the caller's parameters under TAG_REQUEST so that onCreate can read them back,
     * including after the fragment is recreated.
     */
    public static ResultFragment newInstance(Bundle parameters) {
        ResultFragment fragment = new ResultFragment();
        Bundle args = new Bundle();
        args.putBundle(TAG_REQUEST, parameters);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d(LOG_TAG,"onCreate");
        if (getArguments() != null) {
            mRequest = getArguments().getBundle(TAG_REQUEST);
            // A history entry brings the full Recogn as a parcelable. Marking the request as
            // already started makes onResume call refresh_two_sides instead of start_recognition.
            if (mRequest.getBoolean("is_history",false)) {
                mIsHistory=true; // признак того, что это история
                if (mRequest.containsKey("recognition"))
                    mRecogn = mRequest.getParcelable("recognition");
                mAlreadyStarted = true;
            } else {
                mIsHistory=false;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        MLog.d(LOG_TAG,"onCreateView");

        View v = inflater.inflate(R.layout.fragment_result, container, false);

        // Reapplies the stored language code on the activity; hideInfo does the same once the info
        // card is hidden.
        String lang = PrefUtils.getString("language.code", "");
        mActivity.set_Language(lang);

        layoutResultRecognition = v.findViewById(R.id.layoutResultRecognition);
        layoutInfo = v.findViewById(R.id.layoutInfo);
        webViewInfo = v.findViewById(R.id.webViewInfo);
        // Placeholder page shown until set_info loads the server's card. It uses white text on
        // black, with %s replaced by the default info text.
        String template = "    <html><head><meta content=\"text/html; charset=UTF-8\" http-equiv=\"content-type\">" +
                "    <style type=\"text/css\">body {background-color:#000000;color: #ffffff;}</style>" +
                "</head><body class=\"c25\">\n" +
                "    <h4>%s</h4>\n" +
                "    </body></html>\n";
        String content = String.format(template, getString(R.string.defTextInfo));
        webViewInfo.loadData(content, "text/html; charset=utf-8", "UTF-8");
        layoutRating = v.findViewById(R.id.layoutRating);
        // Stays hidden unless showUserRate decides to ask for feedback after a successful
        // recognition.
        layoutRating.setVisibility(View.GONE);

        mOnCreateViewCall=true;
        return v;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        MLog.d(LOG_TAG,"onDestroyView");
        if (mUpdateBroadcastReceiver != null) {
            mActivity.unregisterReceiver(mUpdateBroadcastReceiver);
            mUpdateBroadcastReceiver = null;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        MLog.d(LOG_TAG,"onResume");

        // A new resume starts with the activity's progress bar and error banner cleared; the
        // receiver shows them again when a request starts or fails.
        mActivity.hideProgressBar();
        mActivity.hideError();
        mUnrecognizedId = 0;

        // Registered on resume and unregistered when the view is destroyed, so answers arriving
        // while paused still reach this fragment.
        if (mUpdateBroadcastReceiver == null) {
            mUpdateBroadcastReceiver = new UpdateBroadcastReceiver();
            IntentFilter filterBroadcast = new IntentFilter("ru.pribeto.catalog.action.broadcast.updated");
            filterBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // приёмник не экспортируется
            ContextCompat.registerReceiver(mActivity, mUpdateBroadcastReceiver, filterBroadcast,
                    Context.RECEIVER_NOT_EXPORTED);
        }

        // A subject_id of 2 selects the banknote title and anything else the coin title; a missing
        // value counts as 1.
        if (mRequest.getLong("subject_id", 1) == 2) {
            mActivity.setTitle(R.string.menu_recognition_banknote);
        } else {
            mActivity.setTitle(R.string.menu_recognition_coin);
        }

        traceShowInfo = null;
        MLog.d(LOG_TAG, "onResume"+" mAlreadyStarted=" + mAlreadyStarted);
        MLog.d(LOG_TAG, "onResume"+" mOnCreateViewCall=" + mOnCreateViewCall);

        // On the first resume the request goes out. Later resumes redraw only when onCreateView
        // ran in between, because otherwise the existing list is still shown.
        if (!mAlreadyStarted) {
            start_recognition();
        }
        else if (mOnCreateViewCall) {
            refresh_two_sides();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        MLog.d(LOG_TAG,"onPause");
        // Clearing this flag means a plain pause and resume will not rebuild the list a second
        // time.
        mOnCreateViewCall=false;

    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        MLog.d(LOG_TAG," onAttach");

        // The host must be a MainActivity, otherwise this cast throws; nearly every method goes
        // through mActivity.
        mActivity = (MainActivity) context;
        // Both helpers are bound to the current activity and tag their analytics events with the
        // "ListAfterRecognition" prefix.
        mPersonalInfo  = new PersonalInfo(mActivity);
        mPersonalInfo .setEventPrefix("ListAfterRecognition");

        mShareCoins = new ShareCoins(mActivity);
        mShareCoins.setEventPrefix("ListAfterRecognition");

    }

    @Override
    public void onDetach() {
        super.onDetach();
        MLog.d(LOG_TAG," onDetach");

        // After detaching, mActivity is null; the delayed callback in delayInfo checks this before
        // touching the UI.
        mShareCoins=null;
        mPersonalInfo=null;
        mActivity=null;
    }


    /**
     * Resets the screen for a new request: it hides the old result, shows the info card and
     * requests its content, detaches any footer or header left by an earlier refresh_two_sides,
     * and then sends mRequest as a recognition command.
     */
    private void start_recognition()
    {
        MLog.d(LOG_TAG,"start_recognition"+" mRequest=" + mRequest);
        layoutResultRecognition.setVisibility(View.GONE);
        showInfo();


        if (mRequest.getLong("subject_id", 1) == 2) {
            mActivity.setTitle(R.string.menu_recognition_banknote);
        } else {
            mActivity.setTitle(R.string.menu_recognition_coin);
        }

        // At most one of the three footers is attached to the list's footer container at a time,
        // so the first one with a parent gives the container to clear. All three are assigned
        // together in refresh_two_sides, so when mFooter is non-null the other two are too.
        if (mFooter != null) {
            FrameLayout layout = (FrameLayout) mFooter.getParent();if (layout != null)
            {

                layout.removeAllViews();
            MLog.d(LOG_TAG, "remove all footers");
            }
            else {
                layout = (FrameLayout) mFooterMy.getParent();
                if (layout != null) {

                    layout.removeAllViews();
                    MLog.d(LOG_TAG, "remove all footers");
                } else {
                    layout = (FrameLayout) mFooterHistory.getParent();
                    if (layout != null) {

                        layout.removeAllViews();
                        MLog.d(LOG_TAG, "remove all footers");
                    }
                }
            }
        }

        if (mHeaderUnrecognized != null) {
            FrameLayout layout = (FrameLayout) mHeaderUnrecognized.getParent();
            if (layout != null){
                layout.removeAllViews();
                MLog.d(LOG_TAG, "remove header");
            }
        }


        MLog.d(LOG_TAG, "mRequest=" + mRequest.toString());
        // The command is written into mRequest itself, so the retry in refresh's error handler
        // sends the same bundle again.
        mRequest.putInt("command", MainAsyncTask.COMMAND_RECOGNITION);
        MainAsyncTask myRequest = new MainAsyncTask();
        myRequest.start(mRequest);
        mAlreadyStarted = true;
        // Clearing the flag lets an unrecognized answer start the automatic search for more
        // candidates again.
        mIsStartedMoreCoins = false;
    }

    /**
     * Asks the server to recognize an existing result again, by result_id and subject_id only,
     * without re-sending photos. It needs a non-null mRecogn. Leaving history mode makes the new
     * answer use the live footers and buttons.
     */
    private void start_recognition_again()
    {
        MLog.d(LOG_TAG,"start_recognition_again");

        mIsHistory=false;

        layoutResultRecognition.setVisibility(View.GONE);
        showInfo();

        if (mFooter != null) {
            FrameLayout layout = (FrameLayout) mFooter.getParent();if (layout != null)
            {

                layout.removeAllViews();
                MLog.d(LOG_TAG, "remove all footers");
            }
            else {
                layout = (FrameLayout) mFooterMy.getParent();
                if (layout != null) {

                    layout.removeAllViews();
                    MLog.d(LOG_TAG, "remove all footers");
                } else {
                    layout = (FrameLayout) mFooterHistory.getParent();
                    if (layout != null) {

                        layout.removeAllViews();
                        MLog.d(LOG_TAG, "remove all footers");
                    }
            }
            }
        }
        if (mHeaderUnrecognized != null) {
            FrameLayout layout = (FrameLayout) mHeaderUnrecognized.getParent();
            if (layout != null){
                layout.removeAllViews();
                MLog.d(LOG_TAG, "remove header");
            }
        }


        Bundle req = new Bundle();
        req.putInt("command", MainAsyncTask.COMMAND_RECOGNITION_AGAIN);
        req.putLong("result_id", mRecogn.result_id);
        req.putLong("subject_id", mRecogn.subject_id);
        MainAsyncTask myRequest = new MainAsyncTask();
        myRequest.start(req);
        mAlreadyStarted = true;
    }

    /**
     * Requests extra candidates for the current result. mIsStartedMoreCoins then stops
     * refresh_two_sides from starting the search again and makes a recognized result use
     * FOOTER_MY.
     */
    private void start_more_coins()
    {
        MLog.d(LOG_TAG,"start_more_coins");

        Bundle req = new Bundle();
        req.putInt("command", MainAsyncTask.COMMAND_MORE_COINS);
        req.putLong("result_id", mRecogn.result_id);
        req.putLong("subject_id", mRecogn.subject_id);
        req.putBoolean("more_coins", true);
        MainAsyncTask myRequest = new MainAsyncTask();
        myRequest.start(req);
        mAlreadyStarted = true;
        mIsStartedMoreCoins = true;

    }



    /**
     * Offers to look up the object in the catalog by hand. The message depends on the subject and
     * on whether the list already holds candidates that the user rejected, or holds none.
     */
    private void start_manual_recognition(){
        MLog.d(LOG_TAG,"start_manual_recognition");

        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity, R.style.AppTheme_Dialog);
        LayoutInflater inflater = mActivity.getLayoutInflater();

        View content = inflater.inflate(R.layout.dialog_manual_recognition, null);
        TextView tvMessage =content.findViewById(R.id.tvMessage);
        if (mRecogn.subject_id==2)
        {
            tvMessage.setText(mIsRecognized ? R.string.dialog_manual_recogn_no_found_in_list_banknote : R.string.dialog_manual_recogn_no_recognized_banknote);
        }
        else {
            tvMessage.setText(mIsRecognized ? R.string.dialog_manual_recogn_no_found_in_list_coin : R.string.dialog_manual_recogn_no_recognized_coin);
        }
        alert.setView(content);


        alert.setCancelable(true);

        Button btnInCatalog =content.findViewById(R.id.btnInCatalog);
        Button btnCancel =content.findViewById(R.id.btnCancel);
    final AlertDialog dialogManualRecogn= alert.create();
        btnInCatalog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogManualRecogn.dismiss();
                if (mIsRecognized)
                    UILApplication.reportEvent("ListAfterRecognitionManualRecognRecognized", mRecogn.subject_id);
                else
                    UILApplication.reportEvent("ListAfterRecognitionManualRecognUnRecognized", mRecogn.subject_id);

                // Opens the country list for the subject. If the activity is not already in find
                // mode, the new CountryFragment is put into find mode for this Recogn, and a
                // one-shot update callback is installed on the activity.
                CountryFragment countryFragment = mActivity.showCountries(mRecogn.subject_id, null, null);
                MLog.d(LOG_TAG,"mActivity.getFindInCatalog().isFind="+mActivity.getFindInCatalog().isFind);
                if (!mActivity.getFindInCatalog().isFind ) {
                    countryFragment.mFindInCatalog.isFind = true;
                    countryFragment.mFindInCatalog.recogn = mRecogn;

                    // The callback clears itself before doing anything else, so it runs once. It
                    // hides the manual button when the catalog search ended with backAfterFind,
                    // then redraws the rows.
                    mActivity.mUpdateCallback = new MainActivity.OnUpdateData() {
                        @Override
                        public void onUpdate() {
                            mActivity.mUpdateCallback=null;
                            if (mFindInCatalog.backAfterFind && btnManualRecogn !=null){
                                btnManualRecogn.setVisibility(View.GONE);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    };
                }

            }
        } );
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogManualRecogn.dismiss();
            }
        });
        dialogManualRecogn.show();
    }

    /**
     * Handles the answer to a recognition or repeated recognition. On failure it logs out when the
     * answer explicitly says the user is not authenticated, reports the error, and shows an error
     * whose retry repeats the command named in the answer. Only these two commands are retried;
     * any other command makes the retry do nothing.
     */
    private void refresh(Bundle response) {
        MLog.d(LOG_TAG,"refresh");
        if (!response.getBoolean("success", false))
        {
            if (response.containsKey("authenticated") && !response.getBoolean("authenticated", false))
            {
                mActivity.auth_exit();
            }
            MLog.e(LOG_TAG, "Error on server " + response.getString("error", "Unknown error"));
            YandexMetrica.reportError("Error on server", new Throwable(response.getString("error", "Unknown error")));

            mActivity.showError(getString(R.string.defaultErrorMsg), new MainActivity.OnUpdateData() {
                @Override
                public void onUpdate() {

                    int command=response.getInt("command", 0);
                    if (command==MainAsyncTask.COMMAND_RECOGNITION)
                        start_recognition();
                    else if (command==MainAsyncTask.COMMAND_RECOGNITION_AGAIN)
                        start_recognition_again();
                }
            });
            return;
        }

        if (response.containsKey("recognition")) {
            MLog.d(LOG_TAG,"recognition");
            mRecogn = response.getParcelable("recognition");
            // A result counts as recognized when the server returned at least one candidate. The
            // verdict is stored in result_recognition so that a later reload from history reaches
            // the same decision.
            mIsRecognized = mRecogn.coins != null && mRecogn.coins.size() > 0;

            mRecogn.result_recognition = mIsRecognized ? "recognized" : "unrecognized";
            if (mIsRecognized) {
                // Reports the top candidate's type id as a JSON key; for example, id 42 gives
                // {"42":""}.
                String custom = "{\"" + mRecogn.coins.get(0).cointype.id + "\":\"\"}";
                UILApplication.reportEvent("RecognizedCoin", custom, mRecogn.subject_id);
            }
            else {
                UILApplication.reportEvent("UnRecognizedCoin", mRecogn.subject_id);
                // The persisted failure counter also decides, in showContacts, whether the contact
                // buttons go into the header or into the footer.
                int count = PrefUtils.getInt("unrecognized.count", 0);
                PrefUtils.putInt("unrecognized.count", count + 1);
            YandexMetrica.reportUserProfile(
                UserProfile.newBuilder().apply(
                        Attribute.customNumber("UnRecognizedNumbers").withValue(count))
                .build());
            }

            // The answer is written to history before the UI is built, so the entry exists even if
            // building the screen is interrupted.
            History_recognized.add(mActivity.getDB(), mRecogn);

            refresh_two_sides();
        }

    }

    /**
     * Handles the answer to start_more_coins. The progress panel is hidden first, whatever the
     * outcome. On failure, the retry repeats only the more-coins request.
     */
    private void add_more_coins(Bundle response) {
        MLog.d(LOG_TAG,"add_more_coins");
        if (layoutSearchMoreProgress != null) {
            layoutSearchMoreProgress.setVisibility(View.GONE);
        }
        if (!response.getBoolean("success", false)) {
            if (response.containsKey("authenticated") && !response.getBoolean("authenticated", false))
            {
                mActivity.auth_exit();
            }
            YandexMetrica.reportError("Error on server", new Throwable(response.getString("error", "Unknown error")));
            mActivity.showError(getString(R.string.defaultErrorMsg), new MainActivity.OnUpdateData() {
                @Override
                public void onUpdate() {
                    start_more_coins();
                }
            });
            return;
        }

        if (response.containsKey("recognition")) {
            Recogn recognition = response.getParcelable("recognition");
            // Counted before merging, so the else branch can tell whether there were any
            // candidates at all before this search.
            int countBefore = mRecogn.coins == null ? 0 : mRecogn.coins.size();

            // When new candidates were merged, the history entry is saved again and the adapter is
            // refilled from mRecogn's full list.
            if (mRecogn.add_coins(recognition.coins)) {

                History_recognized.add(mActivity.getDB(), mRecogn);

                mAdapter.clear();
                mAdapter.addCoins(mRecogn.coins);
                mAdapter.notifyDataSetChanged();

                // Finds the container through the footer that mCurrentFooter says is attached,
                // then replaces it with mFooterMy. If that footer has no parent, nothing is
                // swapped and mCurrentFooter is left as it was.
                FrameLayout layoutFooter = null;
                if (mCurrentFooter == FOOTER_MY) {
                    layoutFooter = (FrameLayout) mFooterMy.getParent();
                }
                else
                if (mCurrentFooter == FOOTER_HISTORY) {
                    layoutFooter = (FrameLayout) mFooterHistory.getParent();
                }else {
                    layoutFooter = (FrameLayout) mFooter.getParent();
                }
                if (layoutFooter != null) {
                    MLog.d(LOG_TAG, "add FooterMy");
                    layoutFooter.removeAllViews();
                    layoutFooter.addView(mFooterMy);
                    mCurrentFooter = FOOTER_MY;

                    if (layoutSearchMoreResult != null) {
                        layoutSearchMoreResult.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                // No new candidates: a toast says so, and the same footer swap still happens so
                // the save and manual-recognition buttons appear.
                Toast.makeText(mActivity, R.string.no_more_coins, Toast.LENGTH_LONG).show();

                FrameLayout layoutFooter = null;
                if (mCurrentFooter == FOOTER_MY && mFooterMy!=null) {
                    layoutFooter = (FrameLayout) mFooterMy.getParent();
                }
                else
                if (mCurrentFooter == FOOTER_HISTORY && mFooterHistory!=null) {
                    layoutFooter = (FrameLayout) mFooterHistory.getParent();
                } else {
                    if (mFooter!=null)
                    layoutFooter = (FrameLayout) mFooter.getParent();
                }
                if (layoutFooter != null) {
                    MLog.d(LOG_TAG, "add FooterMy");
                    layoutFooter.removeAllViews();
                    layoutFooter.addView(mFooterMy);
                    mCurrentFooter = FOOTER_MY;
                }

                // The "found more" panel is shown only when the list already had candidates. For
                // example, an unrecognized result with 0 coins and no new ones keeps it hidden.
                if (countBefore>0 && layoutSearchMoreResult!=null)
                {
                    layoutSearchMoreResult.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Builds the whole result screen from mRecogn. It decides the recognized state and footer,
     * builds a new adapter, inflates and attaches the footers or the unrecognized header, wires
     * every button, and sets the adapter last.
     */
    private void refresh_two_sides() {

        if (mRecogn==null)
            return;

        // A stored verdict takes precedence over the candidate count. For example, a history entry
        // saved as "unrecognized" stays unrecognized even after add_more_coins has added
        // candidates to it.
        if (mRecogn.result_recognition != null && !mRecogn.result_recognition.isEmpty())
            mIsRecognized = mRecogn.result_recognition.equals("recognized");
        else
            mIsRecognized = mRecogn.coins != null && mRecogn.coins.size() > 0;

        if (mIsRecognized)
        {
            // Recognized: history gives FOOTER_HISTORY, a started more-coins search gives
            // FOOTER_MY, and otherwise FOOTER_MAIN. Unrecognized: history gives FOOTER_HISTORY,
            // and otherwise FOOTER_MY.
            mCurrentFooter = mIsHistory ? FOOTER_HISTORY : mIsStartedMoreCoins ? FOOTER_MY : FOOTER_MAIN;
        }
        else {
            mCurrentFooter = mIsHistory ? FOOTER_HISTORY : FOOTER_MY;
        }

        if (mIsRecognized) {
            showUserRate();
        }

        // Called on every rebuild, including history reloads and rebuilds on resume.
        Auction.add_recogn();
        // Created after mIsRecognized and mIsHistory are settled, because the constructor reads
        // both to decide whether to show the auction banner.
        mAdapter = new MyCoinsAdapter(mActivity.getBaseContext());
        mAdapter.addCoins(mRecogn.coins);

        ListView lvMain = (ListView) layoutResultRecognition.findViewById(R.id.listCoins);
        // Container that holds whichever footer is current. start_recognition and add_more_coins
        // reach it later through the footer's getParent().
        FrameLayout flBottom=new FrameLayout(mActivity);
        lvMain.addFooterView(flBottom);
        flBottom.removeAllViews(); // отключаем ранее подключенные
        MLog.d(LOG_TAG, "remove all footers in refresh_two_sides");

        LinearLayout layoutBottomButtons=layoutResultRecognition.findViewById(R.id.layoutBottomButtons);


        // Inflated without a parent, so getParent() on each of them shows whether it is the one
        // attached to the list.
        mFooter = (LinearLayout) getLayoutInflater().inflate(R.layout.list_footer, null);
        mFooterMy = (LinearLayout) getLayoutInflater().inflate(R.layout.list_footer_my, null);
        mFooterHistory = (LinearLayout) getLayoutInflater().inflate(R.layout.list_footer_history, null);

        ((FrameLayout)mFooter.findViewById(R.id.layoutSearchMoreProgress)).setVisibility(View.GONE);
        ((FrameLayout)mFooterMy.findViewById(R.id.layoutContacts)).setVisibility(View.GONE);

         switch (mCurrentFooter){
             case FOOTER_MAIN:
                 MLog.d(LOG_TAG, "add Footer");
                 flBottom.addView(mFooter);
                 break;
             case FOOTER_MY:
                 MLog.d(LOG_TAG, "add FooterMy");
                 flBottom.addView(mFooterMy);
                 break;
             case FOOTER_HISTORY:
                 MLog.d(LOG_TAG, "add FooterHistory");
                 flBottom.addView(mFooterHistory);
                 break;
             default:
                 MLog.d(LOG_TAG, "add Footer");
                 flBottom.addView(mFooter);
                 break;
         }


        Button btnMore= mFooter.findViewById(R.id.btnMore);
        btnMore.setText(R.string.button_more_coins);
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Points the shared field at this footer's progress panel, so add_more_coins hides
                // the right one when the answer arrives.
                layoutSearchMoreProgress = mFooter.findViewById(R.id.layoutSearchMoreProgress);
                layoutSearchMoreProgress.setVisibility(View.VISIBLE);
                btnMore.setVisibility(View.GONE);
                start_more_coins();
            }
        });

        Button btnRecognitionAgainFooter= mFooterHistory.findViewById(R.id.btnRecognitionAgain);
        btnRecognitionAgainFooter.setText(R.string.btnRecognitionAgain);
        btnRecognitionAgainFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start_recognition_again();
            }
        });

        // When either the activity or this fragment is in catalog-find mode, each photo button is
        // relabelled "back". All of them pop the back stack.
        MainActivity.FindInCatalog findInCatalog = mActivity.getFindInCatalog();

        Button btnPhotoFooter= mFooter.findViewById(R.id.btnPhoto);
        if (findInCatalog.isFind || mFindInCatalog.backAfterFind)
            btnPhotoFooter.setText(R.string.button_back);
        btnPhotoFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.getSupportFragmentManager().popBackStack();
            }
        });


        Button btnPhotoMy= mFooterMy.findViewById(R.id.btnPhoto);
        if (findInCatalog.isFind || mFindInCatalog.backAfterFind)
            btnPhotoMy.setText(R.string.button_back);
        btnPhotoMy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.getSupportFragmentManager().popBackStack();
            }
        });

        Button btnPhotoBottom = layoutBottomButtons.findViewById(R.id.btnPhoto);
        if (findInCatalog.isFind || mFindInCatalog.backAfterFind)
            btnPhotoBottom.setText(R.string.button_back);
        // The bottom bar's photo button is hidden for history entries; its "recognize again"
        // button is shown only for them.
        btnPhotoBottom.setVisibility(mIsHistory ? View.GONE : View.VISIBLE);
        btnPhotoBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.getSupportFragmentManager().popBackStack();
            }
        });

        Button btnRecognitionAgainBottom = layoutBottomButtons.findViewById(R.id.btnRecognitionAgain);
        btnRecognitionAgainBottom.setVisibility(mIsHistory ? View.VISIBLE : View.GONE);
        btnRecognitionAgainBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start_recognition_again();
            }
        });

        // Defaults to the upload panel for recognized results; the unrecognized branch switches it
        // to the header's own panel.
        FrameLayout layoutUploadRecognized = layoutResultRecognition.findViewById(R.id.layoutUpload);
        FrameLayout layoutUpload = layoutUploadRecognized;
        Button btnPersonalInfo;
        if (!mIsRecognized) // не распознали
        {
            // For a failed recognition, the save and manual buttons are taken from the bottom bar,
            // and their copies in FOOTER_MY are hidden so each appears once.
            btnPersonalInfo = layoutBottomButtons.findViewById(R.id.btnPersonalInfo);
            mFooterMy.findViewById(R.id.btnPersonalInfo).setVisibility(View.GONE); // чтобы случайно не дублировать

            btnManualRecogn = layoutBottomButtons.findViewById(R.id.btnManualRecogn);
            mFooterMy.findViewById(R.id.btnManualRecogn).setVisibility(View.GONE); // чтобы случайно не дублировать

            layoutBottomButtons.setVisibility(View.VISIBLE);
            btnRecognitionAgainFooter.setVisibility(View.GONE);
            btnPhotoFooter.setVisibility(View.GONE);
            btnPhotoMy.setVisibility(View.GONE);

            // Inflated without a parent and placed in its own header container. start_recognition
            // later clears that container through getParent().
            mHeaderUnrecognized = (FrameLayout)getLayoutInflater().inflate(R.layout.list_header_unrecognized, null);
            ((FrameLayout) mHeaderUnrecognized.findViewById(R.id.layoutContacts)).setVisibility(View.GONE);


            flBottom = new FrameLayout(mActivity);
            lvMain.addHeaderView(flBottom);

            flBottom.removeAllViews(); // удаляем ранее добавленное
            flBottom.addView(mHeaderUnrecognized);


            // показываем мастер для не распознавания
            showWizard();

            // показываем кнопки контактов
            if (!mIsHistory)
                showContacts();

            // начинаем поиск дополнительных монет, если нет
            // если запустили из истории, то выключаем, так как поиск уже выполнен ранее

            FrameLayout layoutUploadUnrecognized = mHeaderUnrecognized.findViewById(R.id.layoutUploadUnrecognized);
            layoutUploadUnrecognized.setVisibility(View.VISIBLE);
            layoutUploadRecognized.setVisibility(View.GONE);

            // Repoints the shared progress and result panels at the header's copies, which
            // add_more_coins shows and hides.
            layoutSearchMoreProgress = (FrameLayout) mHeaderUnrecognized.findViewById(R.id.layoutSearchMoreProgress);
            layoutSearchMoreResult = (FrameLayout) mHeaderUnrecognized.findViewById(R.id.layoutSearchMoreResult);
            // The automatic search runs only for a live result that has not searched yet.
            // Otherwise the result panel is shown when candidates exist.
            if (!mIsHistory && !mIsStartedMoreCoins) {
                layoutSearchMoreProgress.setVisibility(View.VISIBLE);
                layoutSearchMoreResult.setVisibility(View.GONE);
                start_more_coins();
            }
            else
            {
                layoutSearchMoreProgress.setVisibility(View.GONE);
                layoutSearchMoreResult.setVisibility(mRecogn.coins.size()>0 ? View.VISIBLE : View.GONE);
            }

            TextView messageNotRecogn = layoutUploadUnrecognized.findViewById(R.id.messageNotRecogn);
            if (messageNotRecogn != null)
                messageNotRecogn.setText(mRecogn.subject_id==2 ? R.string.message_notrecogn_banknote : R.string.message_notrecogn);
            TextView messageNoPair = mHeaderUnrecognized.findViewById(R.id.messageNoPair);
            if (messageNoPair != null)
                messageNoPair.setText(mRecogn.subject_id==2 ? R.string.message_no_pair_banknote : R.string.message_no_pair);
            TextView labelSearchMoreProcess = layoutSearchMoreProgress.findViewById(R.id.labelSearchMoreProcess);
            if (labelSearchMoreProcess != null)
                labelSearchMoreProcess.setText(mRecogn.subject_id==2 ? R.string.label_search_more_progress_banknote : R.string.label_search_more_progress);

            layoutUpload = layoutUploadUnrecognized;

        } else  // распознали и есть монеты
        {
            // For a recognized result, the save and manual buttons live in FOOTER_MY. The manual
            // button reads as "not the right one" for the given subject.
            btnPersonalInfo = mFooterMy.findViewById(R.id.btnPersonalInfo);
            btnManualRecogn = mFooterMy.findViewById(R.id.btnManualRecogn);
            btnManualRecogn.setText(mRecogn.subject_id==2 ? R.string.button_no_right_banknote : R.string.button_no_right_coin);
            layoutBottomButtons.setVisibility(View.GONE);
            btnRecognitionAgainFooter.setVisibility(View.VISIBLE);
            btnPhotoFooter.setVisibility(View.VISIBLE);
            btnPhotoMy.setVisibility(View.VISIBLE);
            layoutUpload=layoutUploadRecognized;
            layoutUpload.setVisibility(View.VISIBLE);

            // показываем формулировку о том, что это ваше фото
            TextView personalPhoto = layoutUpload.findViewById(R.id.labelPersonalPhoto);
            if (personalPhoto != null)
                personalPhoto.setText(mRecogn.subject_id==2 ? R.string.your_image_banknote : R.string.your_image);

        }

        Button button = layoutUpload.findViewById(R.id.btnRecognAs);
        // Offers to resend the same photos as the other subject. It is available only for a live
        // result outside find mode, and the button text names the subject it switches to.
        if (!mIsHistory && !findInCatalog.isFind && !mFindInCatalog.backAfterFind) {
            String textButton = mRecogn.subject_id==2 ? getString(R.string.button_recognition_as_coin) : getString(R.string.button_recognition_as_banknote);
            button.setText(textButton);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Swaps the subject between 2 and 1, so a banknote attempt (2) is resent as a
                    // coin (1) and the other way round. The global subject id follows.
                    mRequest.putLong("subject_id", mRecogn.subject_id == 2 ? 1 : 2);
                    UILApplication.mSubjectId = mRecogn.subject_id == 2 ? 1 : 2;



                    // Builds a fresh request from the uploaded photo URLs of both sides, which
                    // needs at least two classify entries. It includes a device description such
                    // as "BRAND=...;MANUFACTURER=...;" and app version, and replaces mRequest
                    // before restarting.
                    Coin coin=new Coin();
                    coin.setImage1(mRecogn.classify.get(0).upload_url);
                    coin.setImage2(mRecogn.classify.get(1).upload_url);
                    Bundle side = new Bundle();
                    side.putString("side1", coin.side1_path());
                    side.putBoolean("big_crop1", false);
                    side.putBoolean("full_image1", false);
                    side.putString("side2", coin.side2_path());
                    side.putBoolean("big_crop2", false);
                    side.putBoolean("full_image2", false);
                    side.putLong("subject_id",  UILApplication.mSubjectId);
                    String custom_info="";
                    custom_info+="BRAND="+Build.BRAND +";";
                    custom_info+="MANUFACTURER="+Build.MANUFACTURER+";";
                    custom_info+="MODEL="+Build.MODEL+";";
                    custom_info+="DEVICE="+Build.DEVICE+";";
                    custom_info+="PRODUCT="+Build.PRODUCT+";";
                    custom_info+="app_ver="+ UILApplication.getVersion() +";";
                    side.putString("custom_info", custom_info);


                    mRequest = side;
                    start_recognition();
                }
            });
        }
        else {
            button.setVisibility(View.GONE);
        }
        // Always has two elements; a missing side gives null instead of shortening the list.
        ArrayList<String> urlPhotos = new ArrayList<>();
        urlPhotos.add(mRecogn.classify.size() > 0 ? mRecogn.classify.get(0).upload_url : null);
        urlPhotos.add(mRecogn.classify.size() > 1 ? mRecogn.classify.get(1).upload_url : null);

        mActivity.showPersonalPhoto(layoutUpload, null, urlPhotos);



        // A positive id loads the stored record for this result. Otherwise, or when the lookup
        // returns null, a new record with id 0 is used for the save dialog.
        if (mRecogn.unrecognized_id > 0)
            mUnrecognizedId=mRecogn.unrecognized_id;
        else
            mUnrecognizedId=0;
        MLog.d(LOG_TAG,"mUnrecognizedId=" + mUnrecognizedId);
        Unrecognized unrecognized= null;
        if (mUnrecognizedId > 0)
            unrecognized = Unrecognized.getById(mActivity.getDB(),mUnrecognizedId);
        if (unrecognized==null)
            unrecognized =new Unrecognized(0,mRecogn.subject_id);
        MLog.d(LOG_TAG,"unrecognized=" + unrecognized);

        // Saving is hidden for history entries and while in catalog-find mode.
        btnPersonalInfo.setVisibility(mIsHistory || findInCatalog.isFind || mFindInCatalog.backAfterFind ? View.GONE : View.VISIBLE);

        mPersonalInfo.setUploadImages(urlPhotos.get(0),urlPhotos.get(1));
        mPersonalInfo.setAddButtonResourceId(R.string.button_save_my);
        final Unrecognized mUnrecognized = unrecognized;

        btnPersonalInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UILApplication.reportEvent("SaveMyCoin", mUnrecognized.subject_id);

                String notDefinedCountry;
                if (mUnrecognized.subject_id==2) // банкнота
                    notDefinedCountry = getResources().getString(R.string.unknown_country_banknotes);
                else // монета
                    notDefinedCountry = getResources().getString(R.string.unknown_country_coins);

                mPersonalInfo.add(null,mUnrecognized,notDefinedCountry, new PersonalInfo.OnDialogCloseListener() {
                    @Override
                    public void dialogClose() {

                        // Links the saved record to this result and updates history, so reopening
                        // the entry finds the same record.
                        mRecogn.unrecognized_id =  mUnrecognizedId = mUnrecognized.id;
                        History_recognized.update(mActivity.getDB(), mRecogn);

                        // Takes the first set flag with a key above 0, in the array's ascending
                        // key order. For example, {3:false, 7:true} gives 7, and the coin-type
                        // list for that user type then opens directly, using a placeholder country
                        // with id 0.
                        SparseBooleanArray flags=mUnrecognized.getFlags(mActivity.getDB());
                        int only_photo_usertypeId = 0;
                        for (int i = 0; i < flags.size(); i++) {
                            if (flags.valueAt(i) && flags.keyAt(i) > 0) {
                                only_photo_usertypeId = flags.keyAt(i);
                                break;
                            }
                        }



                        // показываем сразу справочник
                        if (only_photo_usertypeId>0) {
                            Country country = new Country(0, mRecogn.subject_id,"");
                            mActivity.showCoinTypes(only_photo_usertypeId, mRecogn.subject_id, null, country, null, null,null,null,null,null);
                        }
                    }
                });
            }
        });

        // Manual recognition is hidden for history entries and once a catalog search has returned
        // with backAfterFind.
        if (mIsHistory || mFindInCatalog.backAfterFind) {
            btnManualRecogn.setVisibility(View.GONE);
        }
        else {
            btnManualRecogn.setVisibility(View.VISIBLE);
        }
        btnManualRecogn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                start_manual_recognition();
            }
        });

        // Headers and footers are all added before this call; on older platform versions ListView
        // accepts them only before setAdapter.
        lvMain.setAdapter(mAdapter);
        layoutResultRecognition.setVisibility(View.VISIBLE);
    }

    /**
     * Caches one row's views; it is stored as the row's tag so recycled rows skip the lookups.
     */
    private static class ViewHolder {
        private final TextView tvPosition;
        private final TextView tvHistoryTime;
        private final TextView tvType;
        private final Button btnCoinPrice;
        private final Button btnCoinShare;
        private final Button btnCoinCatalog;
        private final Button btnPersonalInfo;

        public ViewHolder(View view,PersonalInfo mPersonalInfo){

            tvPosition=view.findViewById(R.id.tvPosition);
            tvHistoryTime=view.findViewById(R.id.tvHistoryTime);
            tvType=view.findViewById(R.id.tvType);
            btnCoinPrice=view.findViewById(R.id.btnCoinPrice);
            btnCoinShare=view.findViewById(R.id.btnCoinShare);
            btnCoinCatalog=view.findViewById(R.id.btnCoinCatalog);
            btnPersonalInfo=view.findViewById(R.id.btnPersonalInfo);
        }


    }

    /**
     * Keeps its rows in mCoins rather than in ArrayAdapter's own storage, so getCount, getItem and
     * clear are overridden to use that list. When the auction banner is on, an extra banner row
     * sits at position 1.
     */
    public class MyCoinsAdapter extends ArrayAdapter<Coins> {

        ArrayList<Coins> mCoins;
        LayoutInflater lInflater;
        Context mContext;
        Auction mAuction;
        boolean mShowAucBanner=false;




        MyCoinsAdapter(Context context) {
            super(context, R.layout.result_item);
            mContext = context;
            mCoins = new ArrayList<Coins>();
            lInflater = LayoutInflater.from(context);
            mAuction = mActivity.getAuction();
            // Decided once at construction: the banner needs a recognized live result and an
            // auction that allows one of its two banners. It is switched off later by any banner
            // button.
            mShowAucBanner = mIsRecognized  && !mIsHistory  &&  mAuction!=null && (mAuction.canShowBanner1()|| mAuction.canShowBanner2());

        }

        @Override
        public int getCount() {
            // The banner adds one row only when there are candidates; for example, 3 coins give 4
            // rows, and 0 coins give 0.
            if (mShowAucBanner &&!mCoins.isEmpty()) {
                return  mCoins.size()+1;
            }
            return mCoins.size();
        }

        // элемент по позиции
        @Override
        public Coins getItem(int position) {
            MLog.d(LOG_TAG,"position: " +position);
            // With the banner, position 0 is coin 0, position 1 is the banner (null), and position
            // k≥2 is coin k−1. For 3 coins, rows 0–3 map to coin 0, banner, coin 1, coin 2.
            if (mShowAucBanner && !mCoins.isEmpty()) {
                if (position==0) { // нулевой
                    return mCoins.get(0); // возвращаем первый
                }
                else if(position==1){ // первый и если аукцион
                    return null;    // возвращаем null
                }
                else {// остальные
                    return mCoins.get(position-1); // так как присутствует лишний в начале
                }
            }
            else
                return mCoins.get(position);
        }


        @Override
        public void clear(){
            mCoins.clear();
        }
        // добавление пар
        private void addCoins(ArrayList<Coins> coins) {
            mCoins.addAll(coins);
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            MLog.d(LOG_TAG,"getView pos="+pos+", auction="+mShowAucBanner);
            View view;
            // The banner row is inflated each time and returned without a tag. When it is later
            // offered as convertView, the getTag() check below makes a fresh item row instead of
            // casting.
            if (mShowAucBanner && pos ==1) {
                view  =  lInflater.inflate(R.layout.auction_banner_block, parent, false);
                LinearLayout layoutAuctionBanner1=view.findViewById(R.id.layoutAucBanner1);
                LinearLayout layoutAuctionBanner2=view.findViewById(R.id.layoutAucBanner2);
                // The first banner takes precedence whenever the auction allows it; otherwise the
                // second is shown.
                if (mAuction.canShowBanner1())
                {
                    layoutAuctionBanner1.setVisibility(View.VISIBLE);
                    layoutAuctionBanner2.setVisibility(View.GONE);
                }
                else {

                    layoutAuctionBanner2.setVisibility(View.VISIBLE);
                    layoutAuctionBanner1.setVisibility(View.GONE);
                }
                Button btnYes=view.findViewById(R.id.btnYes);
                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MLog.d(LOG_TAG,"auc onClick yes");
                        UILApplication.reportEvent("AuctiounIntrestedYes");
                        mAuction.Intrested(true);
                        mActivity.showAuction();
                        // Turning the flag off and notifying removes the banner row, and the
                        // following candidates shift back by one position.
                        mShowAucBanner=false;
                        notifyDataSetChanged();
                    }
                });
                Button btnNo=view.findViewById(R.id.btnNo);
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        MLog.d(LOG_TAG,"auc onClick no");
                        UILApplication.reportEvent("AuctiounIntrestedNo");
                        mAuction.Intrested(false);
                        mShowAucBanner=false;
                        notifyDataSetChanged();
                    }
                });
                Button btnJoin=view.findViewById(R.id.btnAucJoin);
                btnJoin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        MLog.d(LOG_TAG,"auc onClick join");
                        UILApplication.reportEvent("AuctionListWant");
                        mAuction.join();
                        mShowAucBanner=false;
                        notifyDataSetChanged();
                        // Joining also asks the server to create an auction token.
                        Bundle request = new Bundle();
                        request.putInt("command", MainAsyncTask.COMMAND_CREATE_AUCTION_TOKEN);
                        MainAsyncTask myRequest = new MainAsyncTask();
                        myRequest.start(request);
                    }
                });
                return  view;
            }

            ViewHolder holder;

            if (convertView == null || convertView.getTag() == null) {
                view = lInflater.inflate(R.layout.result_item, parent, false);
                holder=new ViewHolder(view,mPersonalInfo);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder)view.getTag();
            }

            Coins coins = getItem(pos);
            final Cointype cointype = coins.cointype;



                // Row numbers skip the banner. With the banner, positions 0, 2 and 3 show 1, 2 and
                // 3; without it, position p shows p+1.
                if (mShowAucBanner && pos>0)
                holder.tvPosition.setText(String.valueOf(pos));
                else
                    holder.tvPosition.setText(String.valueOf(pos + 1));


            {
                holder.tvHistoryTime.setVisibility(View.GONE);
            }

            holder.tvType.setText(cointype.combined_title);


            mActivity.showCatalogPhoto(cointype, view);

            MainActivity.FindInCatalog findInCatalog = mActivity.getFindInCatalog();


            // The label is set on the shared PersonalInfo before show, so each row is drawn with
            // the label for the current find mode.
            if (findInCatalog.isFind)
                mPersonalInfo.setAddButtonResourceId(mRecogn.subject_id==2 ? R.string.btn_this_banknote : R.string.btn_this_coin);
            else
                mPersonalInfo.setAddButtonResourceId(R.string.button_personal_info);

            // Reads both classify entries, so each row needs at least two uploaded sides.
            mPersonalInfo.setUploadImages(mRecogn.classify.get(0).upload_url,mRecogn.classify.get(1).upload_url);
            mPersonalInfo.show(cointype, null,view, new PersonalInfo.OnNeedRefreshListener() {
                @Override
                public void onRefresh(int result) {
                    notifyDataSetChanged();
                }
            });


            holder.btnPersonalInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPersonalInfo.add(cointype,null,"",new PersonalInfo.OnDialogCloseListener() {
                        @Override
                        public void dialogClose() {
                            if (mFindInCatalog.backAfterFind && btnManualRecogn !=null){
                                btnManualRecogn.setVisibility(View.GONE);
                            }
                            notifyDataSetChanged();
                        }
                    });
                }
            });

            holder.btnCoinCatalog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.showCoinCatalog(cointype, mRecogn.classify.get(0).upload_url,mRecogn.classify.get(1).upload_url,true,null);
                }
            });

            final ViewHolder holder1 = holder;
            holder.btnCoinShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Disabled while the share dialog is open and re-enabled on close, so repeated
                    // taps cannot open it twice.
                    holder1.btnCoinShare.setEnabled(false);
                    mShareCoins.show(cointype,null,new ShareCoins.OnDialogCloseListener() {
                        @Override
                        public void dialogClose() {
                            holder1.btnCoinShare.setEnabled(true);
                        }
                    });
                }
            });

            holder.btnCoinPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.showPricelots(cointype.id,cointype.subject_id,"ListAfterRecognitionPrice");
                }
            });

            return view;
        }
    }

    /**
     * Holds the time the info page finished loading. hideInfo turns it into the elapsed duration,
     * reports it, and resets it to 0. A value of 0 means the card never finished loading.
     */
    private long infoDuringRecognition;
    /**
     * An info card from the server: its id, the analytics event to report for it, and its minimum
     * display time in milliseconds.
     */
    static class InfoCard {
        int id;
        String event;
        long delay;
    }

    /**
     * Shows the info panel and asks the server for a card, sending local statistics: backup stats
     * from the database, the count of successful recognitions, the weekly-backup setting and the
     * subject.
     */
    private void showInfo() {
        MLog.d(LOG_TAG,"showInfo");
        layoutResultRecognition.setVisibility(View.GONE);
        layoutInfo.setVisibility(View.VISIBLE);
        Bundle request = new Bundle();
        request.putInt("command", MainAsyncTask.COMMAND_GET_INFO);
        Backup_stat stat = Coin.getStat(mActivity.getDB());
        request.putLong("subject_id", mRequest.getLong("subject_id", 1));
        request.putParcelable("stat", stat);
        request.putInt("success_recogn_count", UserRating.get_recogn());
        request.putBoolean("backup_disabled", PrefUtils.getBoolean("weekly.backup.disabled", false));

        MainAsyncTask myRequest = new MainAsyncTask();
        myRequest.start(request);

    }

    interface OnHideInfo {
        void hide();
    }

    /**
     * Runs hideInfo's callback once the card has been visible for its delay. The wait is the delay
     * minus the time since the page loaded. For example, a 5000 ms delay with the page loaded 2000
     * ms ago waits 3000 ms. With no card the wait is 0 and the callback runs at once; if the page
     * has not loaded yet, the full delay applies.
     */
    private void delayInfo(OnHideInfo hideInfo) {

        long long_shift = 0;
        if (infoDuringRecognition>0) {
            long_shift = System.currentTimeMillis() - infoDuringRecognition;
        }
        long shift = 0;
        if (mInfoCard != null)
            shift = mInfoCard.delay - long_shift;
        MLog.d(LOG_TAG, "delayInfo: shift=" + shift);
        if (shift > 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            // Posted to the main thread; it is skipped if the fragment has detached meanwhile.
            handler.postDelayed(() -> {
                if (mActivity != null)
                    hideInfo.hide();
            }, shift);
        } else {
            hideInfo.hide();
        }
    }

    /**
     * Converts the load timestamp into elapsed time and reports it in seconds with one decimal.
     * Locale.US keeps a dot separator, so 2345 ms gives {"2.3":""}; a card that never loaded
     * reports 0.0. If the card names an event, it also reports {"id":"seconds"}. Then it resets
     * the state, hides the panel, stops the trace and reapplies the language.
     */
    private void hideInfo() {
        MLog.d(LOG_TAG,"hideInfo");
        if (infoDuringRecognition>0)
        {
            infoDuringRecognition = System.currentTimeMillis() - infoDuringRecognition;
        }

        String custom = String.format(Locale.US, "{\"%.1f\":\"\"}", infoDuringRecognition / 1000.f);
        UILApplication.reportEvent("InfoDuringRecognition", custom);

        if (mInfoCard != null && mInfoCard.event != null && !mInfoCard.event.isEmpty()) {
            custom = String.format(Locale.US, "{\"%d\":\"%.1f\"}", mInfoCard.id, infoDuringRecognition / 1000.f);
            UILApplication.reportEvent(mInfoCard.event, custom);
        }
        infoDuringRecognition=0;
            mInfoCard = null;
            layoutInfo.setVisibility(View.GONE);

        if (traceShowInfo != null) {
            traceShowInfo.stop();
            traceShowInfo = null;
        }
        String lang = PrefUtils.getString("language.code", "");
        mActivity.set_Language(lang);
    }

    /**
     * Counts a successful recognition and, if the rating rules allow, shows a two-step feedback
     * widget. A yes or no answer first swaps to the "leave feedback" prompt with matching text.
     * That prompt then opens either the store page or the feedback dialog, depending on the
     * earlier answer.
     */
    private void showUserRate() {
        MLog.d(LOG_TAG,"showUserRate");

        UserRating.add_recogn();
        if (UserRating.can_show()) {
            // показываем виджет отзыва
            layoutRating.setVisibility(View.VISIBLE);
            UILApplication.reportEvent("FeedbackFirstQuestion");

            UserRating userRating = new UserRating(true);
            LinearLayout layoutLikeMaktun = (LinearLayout) layoutRating.findViewById(R.id.layoutLikeMaktun);
            LinearLayout layoutLeaveFeedback = (LinearLayout) layoutRating.findViewById(R.id.layoutLeaveFeedback);
            TextView textLeaveFeedback = (TextView) layoutRating.findViewById(R.id.textLeaveFeedback);


            Button btnNo = (Button) layoutLikeMaktun.findViewById(R.id.btnNo);
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layoutLikeMaktun.setVisibility(View.GONE);
                    layoutLeaveFeedback.setVisibility(View.VISIBLE);
                    textLeaveFeedback.setText(R.string.textUnLike);
                    userRating.likeMaktun(false);
                    UILApplication.reportEvent("FeedbackMotivationLikeNo");

                }
            });

            Button btnYes = (Button) layoutLikeMaktun.findViewById(R.id.btnYes);
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    layoutLikeMaktun.setVisibility(View.GONE);
                    layoutLeaveFeedback.setVisibility(View.VISIBLE);
                    textLeaveFeedback.setText(R.string.textLike);
                    userRating.likeMaktun(true);

                    UILApplication.reportEvent("FeedbackMotivationLikeYes");
                }
            });


            Button btnLeaveFeedback = (Button) layoutRating.findViewById(R.id.btnLeaveFeedback);
            btnLeaveFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layoutRating.setVisibility(View.GONE);
                    userRating.liveFeedback(true);
                    userRating.save(mActivity.getDB());
                    // The "already rated" preference is set only on this path, not when the user
                    // declines.
                    PrefUtils.putBoolean("fb.rate.already", true);
                    if (userRating.isLiked()) // понравилось и пользователь хочет поставить звездочку
                    {
                        UILApplication.reportEvent("FeedbackMotivationRateUsYes");

                        Uri uri = Uri.parse("market://details?id=" + mActivity.getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            // startActivity throws when no app can handle the store link; the
                            // catch turns that into a toast.
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(mActivity, " unable to find market app", Toast.LENGTH_LONG).show();
                        }
                    } else // пользователь не хочет ставить
                    {
                        UILApplication.reportEvent("FeedbackMotivationTellUsYes");
                        mActivity.showDialogFeedback();
                    }
                }
            });

            Button btnNoThanks = (Button) layoutRating.findViewById(R.id.btnNoThanks);
            btnNoThanks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layoutRating.setVisibility(View.GONE);
                    userRating.liveFeedback(false);
                    userRating.save(mActivity.getDB());
                    if (userRating.isLiked()) {
                        UILApplication.reportEvent("FeedbackMotivationRateUsNo");
                    } else {
                        UILApplication.reportEvent("FeedbackMotivationTellUsNo");
                    }
                }
            });
        } else // не нужно показывать
        {
            layoutRating.setVisibility(View.GONE);
        }
    }


    /**
     * Loads the server's info card into the WebView. It acts only on a successful answer that
     * contains "info"; otherwise the placeholder page stays. The card's metadata is optional.
     */
    private void set_info(Bundle response) {

        MLog.d(LOG_TAG,"set_info");

        if (response.getBoolean("success", false)) {
            if (!response.containsKey("info"))
                return;
            String info = response.getString("info");
            if (response.containsKey("id_card")) {
                mInfoCard = new InfoCard();
                mInfoCard.id = response.getInt("id_card");
                mInfoCard.event = response.getString("event");
                // The delay arrives as seconds in a float and is kept in milliseconds; for
                // example, 2.5 becomes 2500.
                mInfoCard.delay = (long) (response.getFloat("delay", 0) * 1000);
            }

            // Base64 encoding keeps loadData from treating characters such as '#' or '%' in the
            // HTML as URL syntax.
            final String encodedInfo = Base64.encodeToString(info.getBytes(), Base64.NO_PADDING);
            webViewInfo.getSettings().setDefaultTextEncodingName("utf-8");
            webViewInfo.loadData(encodedInfo, "text/html; charset=utf-8", "base64");
            webViewInfo.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Timing starts only once the page has actually rendered, so delayInfo and
                    // hideInfo measure visible time.
                    infoDuringRecognition=System.currentTimeMillis();
                    traceShowInfo = FirebasePerformance.getInstance().newTrace("InfoDuringRecognition");
                    traceShowInfo.start();
                }
            });
        }
    }

    /**
     * Receives MainAsyncTask's progress broadcasts. The status gives the phase, and the command
     * inside the "output" bundle selects the handler; without that bundle, the command is 0 and
     * matches no branch.
     */
    public class UpdateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            int status = intent.getIntExtra("status", 0);
            String message = intent.getStringExtra("message");

            Bundle response = intent.getBundleExtra("output");
            int command = response != null ? response.getInt("command", 0) : 0;

            MLog.d(LOG_TAG,"receive BROADCAST=" + status);
            switch (status) {
                case 1: // запрос выполнен
                    MLog.d(LOG_TAG,"receive BROADCAST ok");
                    MLog.d(LOG_TAG,"command=" + command);

                    if (command == MainAsyncTask.COMMAND_RECOGNITION)
                    {
                        // Recognition answers go through delayInfo so the info card stays visible
                        // for its minimum time before the result replaces it.
                        delayInfo(() -> {
                            hideInfo();
                            mActivity.hideProgressBar();
                            refresh(response);
                        });
                    }
                    else if (command == MainAsyncTask.COMMAND_RECOGNITION_AGAIN)
                    {
                        delayInfo(() -> {
                            hideInfo();
                            mActivity.hideProgressBar();
                            refresh(response);
                        });
                    }
                      else if (command == MainAsyncTask.COMMAND_MORE_COINS)
                      {
                        // The more-coins search does not show the info card, so its answer is
                        // handled at once.
                        mActivity.hideProgressBar();
                        add_more_coins(response);

                    }
                    else if (command == MainAsyncTask.COMMAND_GET_INFO)
                    {
                        set_info(response);
                    }
                    break;

                case 3: // запрос запущен
                    MLog.d(LOG_TAG,"receive BROADCAST start");
                    if (command == MainAsyncTask.COMMAND_RECOGNITION)
                    {

                        mActivity.showProgressBar();
                        mActivity.hideError();
                    }
                    else if (command == MainAsyncTask.COMMAND_RECOGNITION_AGAIN)
                    {
                        mActivity.showProgressBar();
                        mActivity.hideError();
                    }

                    else if (command == MainAsyncTask.COMMAND_MORE_COINS) {
                        mActivity.hideError();
                    }
                    break;

                case 2: // ошибка запроса
                    MLog.e(LOG_TAG,"receive BROADCAST error:" + message);

                    // Uses the server's message when the answer carries one, and the default error
                    // text otherwise.
                    String error = response != null ? response.getString("message", getString(R.string.defaultErrorMsg)) : getString(R.string.defaultErrorMsg);
                    if (command == MainAsyncTask.COMMAND_RECOGNITION)
                    {
                        delayInfo(() -> {
                            hideInfo();
                            mActivity.hideProgressBar();
                            mActivity.showError(error, new MainActivity.OnUpdateData() {
                                @Override
                                public void onUpdate() {
                                    start_recognition();
                                }
                            });
                        });
                    }
                    else if (command == MainAsyncTask.COMMAND_RECOGNITION_AGAIN)
                    {
                        delayInfo(() -> {
                            hideInfo();
                            mActivity.hideProgressBar();
                            mActivity.showError(error, new MainActivity.OnUpdateData() {
                                @Override
                                public void onUpdate() {
                                    start_recognition_again();
                                }
                            });
                        });
                    }
                    else if (command == MainAsyncTask.COMMAND_MORE_COINS)
                    {
                        mActivity.hideProgressBar();
                        mActivity.showError(error, new MainActivity.OnUpdateData() {
                            @Override
                            public void onUpdate() {
                                start_more_coins();
                            }
                        });

                    }
                    break;
                case 0: // ответ игнорируется
                    MLog.d(LOG_TAG,"receive BROADCAST ignore");
                    mActivity.hideProgressBar();
                    break;

            }
        }
    }
    /**
     * Fills the unrecognized header with hint lines, pairing question[i] with answer[i] from the
     * subject's string arrays. Each question is coloured with the secondary colour.
     */
    private void showWizard()
    {
        LinearLayout layoutWizard = mHeaderUnrecognized.findViewById(R.id.layoutWizard);
        String[] question = getResources().getStringArray(mRecogn.subject_id==2 ? R.array.not_recognise_question_banknote : R.array.not_recognise_question);
        String[] answer = getResources().getStringArray(mRecogn.subject_id==2 ? R.array.not_recognise_answer_banknote : R.array.not_recognise_answer);
        layoutWizard.removeAllViews();

        int color= ContextCompat.getColor(mActivity, R.color.colorSecondary);
        // Drops the alpha byte so the colour fits an HTML font tag; for example, 0xFF2196F3
        // becomes "#2196f3".
        color = 0x00ffffff & color;
        String sColor="#"+Integer.toHexString(color);
        for (int i = 0; i < question.length; i++) {
            FrameLayout itemWizard = (FrameLayout) getLayoutInflater().inflate(R.layout.item_wizard, null);
            TextView textWizardItem = (TextView) itemWizard.findViewById(R.id.textWizardItem);
            textWizardItem.setText(Html.fromHtml("<font color="+sColor+">"+question[i]+"</font> "+ answer[i]));
            layoutWizard.addView(itemWizard);
        }
    }

    /**
     * Places the messenger contact buttons in the header while fewer than 4 failed recognitions
     * are counted, and in FOOTER_MY from the fourth on. The buttons get a definition of the form
     * subject_result, for example "1_345".
     */
    private void showContacts() {

        MLog.d(LOG_TAG,"showContacts");


        FrameLayout layoutContacts = null;
        if (PrefUtils.getInt("unrecognized.count", 0) < 4) {
            layoutContacts=   mHeaderUnrecognized.findViewById(R.id.layoutContacts);
        }
        else {
            layoutContacts = mFooterMy.findViewById(R.id.layoutContacts);
        }

        String definition=mRecogn.subject_id + "_" + String.valueOf(mRecogn.result_id);

        ContactsFragment.initButtonMessengers(mActivity, layoutContacts,definition);
        layoutContacts.setVisibility(View.VISIBLE);
    }


}
