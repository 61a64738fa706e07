/*
 * Shows and edits a user's personal data for one catalog item, which is either a Cointype or an
 * Unrecognized: a free-text comment and the user's coins grouped by flag. show() builds one shared
 * touch listener that tells taps from drags, then calls refresh_personal_info(), which rebuilds
 * the comment row, one CoinView per flagged coin, the expand/collapse buttons and the add button,
 * and returns the flagged-coin count. Taps open the comment editor, the add dialog or the coin
 * editor, and their callbacks rebuild the block and pass the new count to the caller's
 * OnNeedRefreshListener. The add dialog has one checkbox row per Flag: checking a row saves a coin
 * at once, unchecking deletes it, and the comment is written back when the dialog is dismissed.
 * Setters such as setUploadImages, setReceivedCoins and setAlwaysExpanded are read when the block
 * is rebuilt or a dialog opens, so they should be called before those calls.
 */
package ru.pribeto.catalog.views;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.fragments.CoinEditFragment;
import ru.pribeto.catalog.fragments.SelectCollectionDialog;
import ru.pribeto.catalog.models.Coin;
import ru.pribeto.catalog.models.Cointype;
import ru.pribeto.catalog.models.Flag;
import ru.pribeto.catalog.models.Unrecognized;
import ru.pribeto.catalog.utils.MLog;

/**
 * Fields such as preventRefresh, clickToEmptyCoin and receivedCoins are shared by every call on an
 * instance, so the order of show(), add() and editor callbacks matters.
 */
public class PersonalInfo {
    public final static String LOG_TAG = "Catalog:PersonalInfo:";

    /**
     * Host activity; it supplies the database, dialogs, analytics, find-in-catalog state and the
     * coin editor used by every method here.
     */
    private final MainActivity mActivity;

    private final String commentBeforeEdit = "";
    /**
     * Passed to each reportAnalyticsAfterPersonalUpdate call; it stays empty unless setEventPrefix
     * is called.
     */
    private String eventPrefix = "";
    /**
     * When set, the comment row shows even if the comment is empty, every CoinView starts expanded
     * and the expand/collapse buttons stay hidden.
     */
    private boolean alwaysExpanded = false;

    /**
     * Text resource for btnPersonalInfo when it is a text button. The value
     * R.string.button_save_my also gives it full width with the primary background when there are
     * no coins, and the accent background as a square icon button when there are.
     */
    private int addButtonResourceId = R.string.button_personal_info;

    /**
     * One-shot guard. It is true while a coin editor is open, and the next refresh_personal_info
     * call clears it and returns 0 without touching any view.
     */
    private boolean preventRefresh;

    public void setEventPrefix(String eventPrefix){
        this.eventPrefix = eventPrefix;
    }

    /**
     * Both URLs must be non-null, because _addDialogPersonalInfo calls isEmpty on them. If either
     * is non-empty, newly added coins may be offered these images, unless a flagged coin already
     * has them as side1_src or side2_src.
     */
    public void setUploadImages(String upload_url_side1, String upload_url_side2){

        this.upload_url_side1 = upload_url_side1;
        this.upload_url_side2 = upload_url_side2;
    }

    /**
     * Keeps only coins that report images and stores null rather than an empty list, so later code
     * tests for null alone. Example: three coins of which one has images give a one-element list;
     * none with images gives null. The argument itself must not be null.
     */
    public void setReceivedCoins(ArrayList<Coin> receivedCoins){

        ArrayList<Coin> coins2 = new ArrayList<>();

        for(Coin coin : receivedCoins){
            if(coin.isImages()) coins2.add(coin);
        }

        this.receivedCoins = coins2.size() <= 0 ? null : coins2;
    }

    public void setAlwaysExpanded(){
        alwaysExpanded = true;
    }

    /**
     * When non-null and the unrecognized item had no flagged coins, checking a flag creates one
     * coin per entry, each with that entry's images. It also keeps the edit and collection buttons
     * of dialog rows hidden.
     */
    private ArrayList<Coin> receivedCoins = null;

    /**
     * Built in show() and attached to the comment views and every CoinView by
     * refresh_personal_info; it is null until show() runs.
     */
    private View.OnTouchListener touchListener = null;

    public PersonalInfo(MainActivity activity){

        this.mActivity = activity;
    }

    public void setAddButtonResourceId(int resource_id){
        addButtonResourceId = resource_id;
    }

    /**
     * Clears a pending preventRefresh so the next refresh_personal_info rebuilds the views instead
     * of returning early.
     */
    public void setForceRefresh(){

        preventRefresh = false;
    }

    /**
     * Receives the flagged-coin count after a dialog or editor has changed the data and the block
     * has been rebuilt.
     */
    public interface OnNeedRefreshListener{
        void onRefresh(int coins_number);
    }

    public interface OnDialogCloseListener{
        void dialogClose();
    }

    /**
     * Walks up from the view's parent until an ancestor's tag is a Coin and returns that ancestor;
     * the view's own tag is not checked. CoinViews and add-dialog rows carry their Coin as tag,
     * and the loop relies on such an ancestor existing.
     */
    private View findParentViewWithTagCoin(View view){

        View parent_view = (View)view.getParent();

        while (true) {

            if(parent_view.getTag() instanceof Coin) break;
            parent_view = (View) parent_view.getParent();
        }
        return parent_view;
    }

    /**
     * Stores a fresh touch listener bound to these arguments, then does the first rebuild and
     * returns its flagged-coin count. Calling show() again replaces the listener that later
     * rebuilds attach.
     */
    public int show(Cointype cointype, Unrecognized unrecognized, View view_personal_info, OnNeedRefreshListener refreshCallback){

        touchListener = new View.OnTouchListener(){
            // True from ACTION_DOWN until the finger moves more than 15 dp; only then does
            // ACTION_UP count as a tap.
            private boolean clickStillSelected;
            private float x;
            private float y;

            // Euclidean distance in pixels divided by display density, giving dp. Example: down at
            // (0,0) and moved to (30,40) on density 2.0 gives 50 px / 2 = 25 dp, which cancels the
            // tap.
            private float distance(float x1, float y1, float x2, float y2) {

                float dx = x1 - x2;
                float dy = y1 - y2;
                float distanceInPx = (float) Math.sqrt(dx * dx + dy * dy);
                float distanceInDp = distanceInPx / mActivity.getResources().getDisplayMetrics().density;
                return distanceInDp;
            }

            @Override
            public boolean onTouch(View v, MotionEvent ev) {

                final int action = ev.getAction();
                // Returning true for every event consumes the gesture, so the views' own click
                // handling does not run and taps are recognised only here.
                switch (action) {
                    case MotionEvent.ACTION_DOWN:{
                        x = ev.getX();
                        y = ev.getY();
                        clickStillSelected = true;
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if(clickStillSelected) {

                            // Comment label and text open the comment editor. Any other view is
                            // expected to sit inside a CoinView tagged with its Coin.
                            if (v.getId() == R.id.labelComment || v.getId() == R.id.textComment) {

                                editComment(cointype, unrecognized, () -> {
                                    // The count from the rebuild goes to the caller so it can
                                    // update its own display.
                                    int count = refresh_personal_info(cointype, unrecognized, view_personal_info);
                                    if(refreshCallback != null) refreshCallback.onRefresh(count);
                                });

                                MLog.d(LOG_TAG, "click on comment");
                            }
                            else {

                                CoinView coinView = (CoinView)findParentViewWithTagCoin(v);
                                Coin coin = (Coin) coinView.getTag();

                                // Id 0 is the empty-coin case. It opens the add dialog, and
                                // clickToEmptyCoin makes that dialog tick a flag row on show when
                                // the conditions in _addDialogPersonalInfo hold.
                                if (coin.id == 0) {  //click on empty coin

                                    MLog.d(LOG_TAG, "click on empty coin");
                                    clickToEmptyCoin = true;

                                    add(cointype, unrecognized, "", () -> {
                                        int count = refresh_personal_info(cointype, unrecognized, view_personal_info);
                                        if(refreshCallback != null) refreshCallback.onRefresh(count);
                                    });
                                }
                                else{

                                    MLog.d(LOG_TAG, "click on coin id=" + coin.id);

                                    MLog.d(LOG_TAG, "coin title1=" + coin.combined_title());

                                    // Set before the editor opens, so the first
                                    // refresh_personal_info call while it is open returns early.
                                    // The edit callback clears the flag first so that its own
                                    // rebuild goes through.
                                    preventRefresh = true;
                                    MLog.d(LOG_TAG, "preventRefresh=" + preventRefresh);

                                    // Captured so the callback can tell whether the edit added or
                                    // removed images; such a change needs a full rebuild instead
                                    // of redrawing one CoinView.
                                    boolean wasImages = coin.isImages();

                                    mActivity.showCoinEdit(coin, CoinEditFragment.MODE_EDIT, (deleted) -> {

                                        preventRefresh = false;
                                        MLog.d(LOG_TAG, "preventRefresh=" + preventRefresh);

                                        // The editor leaves id 0 on a deleted coin. After a
                                        // delete, the owning item is removed once it has no coins
                                        // left: the Cointype when there is no saved Unrecognized
                                        // (null or id <= 0), otherwise the Unrecognized.
                                        if(coin.id == 0){
                                            MLog.d(LOG_TAG, "event delete coin flag_id=" + coin.flag_id);
                                            mActivity.reportAnalyticsAfterPersonalUpdate(cointype, unrecognized, coin.flag_id, "DeleteFrom", eventPrefix);

                                            if(unrecognized == null || unrecognized.id <= 0){

                                                if(cointype != null && Coin.getCount(mActivity.getDB(), -1, cointype) == 0){

                                                    cointype.delete(mActivity.getDB());
                                                }
                                            }
                                            else{

                                                if (Coin.getCount(mActivity.getDB(), -1, unrecognized) == 0){

                                                    unrecognized.delete(mActivity.getDB());
                                                }
                                            }

                                            int count = refresh_personal_info(cointype, unrecognized, view_personal_info);
                                            if(refreshCallback != null) refreshCallback.onRefresh(count);
                                        }
                                        else {
                                            MLog.d(LOG_TAG, "coin title=" + coin.combined_title());

                                            // A change in image presence rebuilds the whole list
                                            // and reports a new count.
                                            if(coin.isImages() != wasImages){

                                                int count = refresh_personal_info(cointype, unrecognized, view_personal_info);
                                                if(refreshCallback != null) refreshCallback.onRefresh(count);
                                            }
                                            else{

                                                // When the image state is unchanged, only this
                                                // CoinView redraws, and the other views in the list
                                                // are left as they are.
                                                coinView.refresh();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if(clickStillSelected) {
                            // Calculate move distance
                            float dist = distance(x, y, ev.getX(), ev.getY());

                            // The threshold is in dp, so the tolerated finger travel is the same
                            // on every screen density. Example: 9 px right and 12 px down on
                            // density 3.0 is 15 px / 3 = 5 dp and still a tap.
                            if(dist > 15) clickStillSelected = false;
                        }
                    }
                }
                return true;
            }
        };

        return refresh_personal_info(cointype, unrecognized, view_personal_info);
    }

    /**
     * Rebuilds the block from the database and returns the number of coins with a non-zero
     * flag_id. It returns 0 without changes when preventRefresh was set or when both items are
     * null. The same view can be rebuilt many times, so layoutFlags is emptied and listeners are
     * attached again on each call.
     */
    private int refresh_personal_info(Cointype cointype, Unrecognized unrecognized, final View view_personal_info){

        MLog.d(LOG_TAG, "refresh_personal_info " + preventRefresh);

        if(preventRefresh){
            preventRefresh = false;
            return 0;
        }

        FrameLayout layoutPersonalInfo = view_personal_info.findViewById(R.id.layoutPersonalInfo);

        // With no item the whole block is hidden.
        if(cointype == null && unrecognized == null){

            layoutPersonalInfo.setVisibility(View.GONE);
            return 0;
        }

        String comment = "";

        // Cointype takes precedence when both are given; unrecognized is read only when cointype
        // is null.
        if(cointype != null) comment = cointype.getComment(mActivity.getDB());
        else comment = unrecognized.getComment(mActivity.getDB());

        LinearLayout layoutComment = layoutPersonalInfo.findViewById(R.id.layoutComment);
        TextView lblComment = layoutComment.findViewById(R.id.labelComment);
        lblComment.setOnTouchListener(touchListener);

        TextView txtComment = layoutComment.findViewById(R.id.textComment);
        txtComment.setVisibility(View.VISIBLE);
        txtComment.setText(comment);
        txtComment.setOnTouchListener(touchListener);

        // The comment row shows for a non-empty comment or in always-expanded mode. Neither branch
        // hides layoutPersonalInfo, so it keeps its earlier visibility unless a later step changes
        // it.
        if((comment != null && !comment.isEmpty()) || alwaysExpanded) {

            layoutComment.setVisibility(View.VISIBLE);
            layoutPersonalInfo.setVisibility(View.VISIBLE);
            MLog.d(LOG_TAG, "layoutComment set VISIBLE");
        }
        else{

            layoutComment.setVisibility(View.GONE);
            MLog.d(LOG_TAG, "layoutComment set GONE");
        }

        ArrayList<Coin> coins;

        if(cointype != null){

            coins = Coin.getCoinsByFlag(mActivity.getDB(), -1, cointype);
            MLog.d(LOG_TAG, "coins.size=" + coins.size() + ", cointype=" + cointype.id);
        }
        else{

            coins = Coin.getCoinsByFlag(mActivity.getDB(), -1, unrecognized);
            MLog.d(LOG_TAG, "coins.size=" + coins.size() + ", unrecognized=" + unrecognized.id);
        }

        LinearLayout layoutCoins = layoutPersonalInfo.findViewById(R.id.layoutCoins);
        // Hidden until the loop meets the first flagged coin, so an item with only unflagged coins
        // shows no coin section.
        layoutCoins.setVisibility(View.GONE);

        ImageButton btnCollapse = layoutCoins.findViewById(R.id.btnCollapse);
        ImageButton btnExpand = layoutCoins.findViewById(R.id.btnExpand);
        if(alwaysExpanded){

            btnCollapse.setVisibility(View.GONE);
            btnExpand.setVisibility(View.GONE);
        }

        LinearLayout layoutFlags = layoutPersonalInfo.findViewById(R.id.layoutFlags);
        layoutFlags.removeAllViews();

        CoinView lastView = null;
        // cnt counts flagged coins; first_temp stays 1 until the first flagged coin has shown the
        // section and set its label.
        int cnt = 0, first_temp = 1;

        for(Coin coin : coins){

            // Coins with flag_id 0 get no view and are left out of the returned count.
            if(coin.flag_id == 0) continue;
            cnt++;

            MLog.d(LOG_TAG, "cnt=" + cnt + ", coin.id=" + coin.id + ", flag=" + coin.flag_id);

            CoinView coinView = new CoinView(mActivity);
            coinView.setCoin(coin);
            if(alwaysExpanded){
                coinView.expand();
            }
            else {
                coinView.collapse();
            }

            coinView.setTouchListener(touchListener);

            layoutFlags.addView(coinView);
            lastView = coinView;

            if(first_temp == 1){

                first_temp = 0;
                layoutCoins.setVisibility(View.VISIBLE);

                TextView lblYourContainer = layoutCoins.findViewById(R.id.tvYourCoins);
                // The label follows the first flagged coin only: subject_id 2 selects the banknote
                // wording, and any other value selects the coin wording.
                String label = mActivity.getString(coin.subject_id == 2 ? R.string.your_banknotes : R.string.your_coins);
                lblYourContainer.setText(label);
            }
        }

        // Outside always-expanded mode, a single coin is opened and needs no buttons. With zero or
        // several coins, all start collapsed and only the expand button shows. lastView is
        // non-null whenever cnt is 1.
        if(!alwaysExpanded) {

            if (cnt == 1) {

                lastView.expand();
                btnExpand.setVisibility(View.GONE);
                btnCollapse.setVisibility(View.GONE);

            } else {

                btnCollapse.setVisibility(View.GONE);
                btnExpand.setVisibility(View.VISIBLE);
            }
        }

        // Both handlers cast every child of layoutFlags to CoinView; only CoinViews, including the
        // empty placeholder, are added to it.
        btnCollapse.setOnClickListener(view -> {

            int count = layoutFlags.getChildCount();

            for (int temp = 0; temp < count; temp++) {

                CoinView coinView = (CoinView) layoutFlags.getChildAt(temp);
                coinView.collapse();
            }

            btnCollapse.setVisibility(View.GONE);
            btnExpand.setVisibility(View.VISIBLE);
        });

        btnExpand.setOnClickListener(view -> {

            int count = layoutFlags.getChildCount();

            for (int temp = 0; temp < count; temp++) {

                CoinView coinView = (CoinView) layoutFlags.getChildAt(temp);
                coinView.expand();
            }

            btnExpand.setVisibility(View.GONE);
            btnCollapse.setVisibility(View.VISIBLE);
        });

        // The collection selector may be absent from the layout; when present, it is offered only
        // for two or more flagged coins.
        Button btnSelectCollection = (Button)view_personal_info.findViewById(R.id.btnSelectCollection);
        if(btnSelectCollection != null){

            if(cnt > 1){

                btnSelectCollection.setVisibility(View.VISIBLE);
            }
            else {
                btnSelectCollection.setVisibility(View.GONE);
            }
        }

        Button btnPersonalInfo = (Button)view_personal_info.findViewById(R.id.btnPersonalInfo);

        // No flagged coin: for a cointype outside find mode, an empty placeholder CoinView is
        // added and the block is shown, so a tap on it leads to add(). btnPersonalInfo becomes a
        // text button.
        if(cnt == 0){

            if(cointype != null && !mActivity.getFindInCatalog().isFind){

                MLog.d(LOG_TAG, "cnt=0, show empty");
                CoinView coinView = new CoinView(mActivity);
                coinView.setCoin(new Coin());

                coinView.setTouchListener(touchListener);

                layoutFlags.addView(coinView);

                layoutPersonalInfo.setVisibility(View.VISIBLE);
            }

            if(btnPersonalInfo != null){

                // button_save_my makes the button fill the width with the primary background; any
                // other text resource keeps it sized to its content.
                ViewGroup.LayoutParams params = btnPersonalInfo.getLayoutParams();

                if(addButtonResourceId == R.string.button_save_my) {

                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    btnPersonalInfo.setBackgroundResource(R.drawable.button_primary);
                }
                else{

                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }

                btnPersonalInfo.setLayoutParams(params);

                btnPersonalInfo.setText(addButtonResourceId);
                // Removes any plus icon left by an earlier rebuild that had coins.
                btnPersonalInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                int padding = mActivity.getResources().getDimensionPixelSize(R.dimen.image_button_padding);
                btnPersonalInfo.setPadding(padding, 0, padding, 0);
            }
        }
        else{

            // With coins in find mode, the button stays a content-sized text button. Otherwise it
            // turns into a square icon button whose width equals the button height and which shows
            // only the plus icon.
            if(btnPersonalInfo != null) {

                if(mActivity.getFindInCatalog().isFind) {

                    ViewGroup.LayoutParams params = btnPersonalInfo.getLayoutParams();

                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;

                    btnPersonalInfo.setLayoutParams(params);

                    btnPersonalInfo.setText(addButtonResourceId);
                    btnPersonalInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                    int padding = mActivity.getResources().getDimensionPixelSize(R.dimen.image_button_padding);
                    btnPersonalInfo.setPadding(padding, 0, padding, 0);
                }
                else {

                    ViewGroup.LayoutParams params = btnPersonalInfo.getLayoutParams();

                    if(addButtonResourceId == R.string.button_save_my) {
                        btnPersonalInfo.setBackgroundResource(R.drawable.button_accent);
                    }

                    int button_height = mActivity.getResources().getDimensionPixelSize(R.dimen.button_height);

                    params.width = button_height;
                    btnPersonalInfo.setLayoutParams(params);

                    btnPersonalInfo.setText("");
                    btnPersonalInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_plus, 0, 0, 0);

                    // Padding is on the left only, since this form carries just the left-hand icon
                    // and no text.
                    btnPersonalInfo.setPadding(mActivity.getResources().getDimensionPixelSize(R.dimen.image_button_padding), 0, 0, 0);
                }
            }

            // Any flagged coin makes the block visible, even if the comment row is hidden.
            layoutPersonalInfo.setVisibility(View.VISIBLE);
        }

        return cnt;
    }

    /**
     * Receives the user's answer: true for yes and false for no.
     */
    public interface OnRequestCloseListener{
        void requestClose(Boolean confirmed);
    }

    /**
     * Asks whether to attach the unrecognized item found in find mode to this cointype. The dialog
     * is not cancelable, so back and outside taps do not close it; each button dismisses it and
     * then passes its answer to callback.
     */
    private void dialogBindCointype(long cointypeSubjectId, OnRequestCloseListener callback){

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AppTheme_Dialog);

        View dialogCollectionView = mActivity.getLayoutInflater().inflate(R.layout.dialog_template, null);

        TextView lblDialogLabelMessage = dialogCollectionView.findViewById(R.id.tvMessage);

        // Subject 2 gets the banknote wording; anything else gets the coin wording.
        int message_resource_id = cointypeSubjectId == 2 ? R.string.dialog_bind_cointype_message_banknote : R.string.dialog_bind_cointype_message_coin;

        lblDialogLabelMessage.setText(message_resource_id);

        builder.setView(dialogCollectionView);

        builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                if(callback != null) callback.requestClose(true);
            }
        });

        builder.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                if(callback != null) callback.requestClose(false);
            }
        });

        builder.setCancelable(false);

        AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * The add flow runs only when mActivity.set_master answers yes; a no does nothing and callback
     * is not called. In find mode with a positive unrecognizedId and a given cointype, it offers
     * to merge the found unrecognized item into the cointype instead of opening the flag dialog.
     */
    public void add(Cointype cointype, Unrecognized unrecognized, String collection_description, OnDialogCloseListener callback){

            mActivity.set_master(new MainActivity.ConfirmDialogCallback() {
                @Override
                public void answerYes() {

                    final MainActivity.FindInCatalog fc = mActivity.getFindInCatalog();

                    if(cointype != null && fc.isFind && fc.unrecognizedId > 0){

                        dialogBindCointype(cointype.subject_id, new OnRequestCloseListener() {
                            @Override
                            public void requestClose(Boolean confirmed) {

                                if (confirmed){

                                    // The merge runs only if the found item still exists and the
                                    // cointype saves; otherwise nothing changes and callback is
                                    // not called.
                                    Unrecognized unrecognized1 = Unrecognized.getById(mActivity.getDB(), fc.unrecognizedId);

                                    if(unrecognized1 != null && cointype.save(mActivity.getDB())){

                                        ArrayList<Coin> coinsUnrecognized = Coin.getCoinsByFlag(mActivity.getDB(), -1, unrecognized1);

                                        for(Coin coinUnrecognized : coinsUnrecognized){

                                            // A flag-0 coin with a comment contributes only its
                                            // comment, appended to the cointype comment after a
                                            // tab; for example, "old" and "note" give
                                            // "old<tab>note". Every other coin is moved by
                                            // clearing unrecognized_id and setting cointype_id.
                                            if(coinUnrecognized.flag_id == 0 && !coinUnrecognized.comment.isEmpty()){

                                                String comment = cointype.getComment(mActivity.getDB()) + "\t" + coinUnrecognized.comment;

                                                cointype.update_comment(mActivity.getDB(), comment);
                                            }
                                            else {

                                                coinUnrecognized.unrecognized_id = 0;
                                                coinUnrecognized.cointype_id = cointype.id;
                                                coinUnrecognized.save(mActivity.getDB());
                                            }
                                        }

                                        // Deleted only after its coins have been re-pointed. Find
                                        // mode is then reset so later adds no longer try to merge.
                                        unrecognized1.delete(mActivity.getDB());

                                        MLog.d(LOG_TAG, "mActivity.mFindInCatalog = false (PersonalInfo1)");
                                        mActivity.resetFindInCatalog();

                                        if(mActivity.mUpdateCallback != null) mActivity.mUpdateCallback.onUpdate();

                                        // The event payload is a one-key JSON object keyed by the
                                        // cointype id; for example, id 42 gives {"42":""}.
                                        String event_params = "{\"" + cointype.id + "\":\"\"}";

                                        UILApplication.reportEvent("ConnectUnrecognizedToType", event_params, cointype.subject_id);

                                        if(callback != null) callback.dialogClose();
                                    }
                                }
                            }
                        });
                    }
                    else _addDialogPersonalInfo(cointype, unrecognized, collection_description, callback);

                }

                @Override
                public void answerNo() {

                }
            });
    }

    /**
     * Set by a tap on the empty coin and consumed by the next _addDialogPersonalInfo, which may
     * tick a flag row when the dialog appears.
     */
    private boolean clickToEmptyCoin = false;

    private boolean disableEmptyCoin = false;

    public void setDisableEmptyCoin(){

        disableEmptyCoin = true;

    }

    /**
     * Builds the add dialog: one checkbox row per Flag, a comment editor and a caption. Checking a
     * row saves a new coin at once through addCoinListener and may offer the upload images;
     * unchecking deletes it. The comment is saved in the dismiss listener, so every way the dialog
     * closes writes it back, including dismissals requested by nested dialogs.
     */
    private void _addDialogPersonalInfo(Cointype cointype, Unrecognized unrecognized, String collection_description, OnDialogCloseListener callback){

        // isExistCoinsBeforeOpenDialog means the item already had a flagged coin.
        // uploadImagesAlreadyAttached means one of those coins already has an upload URL on either
        // side, in which case no image offer is made.
        boolean isExistCoinsBeforeOpenDialog = false;
        boolean existUploadImages = false;
        boolean uploadImagesAlreadyAttached = false;

        MLog.d(LOG_TAG, "_showDialogPersonalInfo");

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AppTheme_Dialog);

        View dialogProfileView = mActivity.getLayoutInflater().inflate(R.layout.dialog_personal_info, null);

        // True when at least one upload URL is non-empty; both are empty by default.
        existUploadImages = !(upload_url_side1.isEmpty() && upload_url_side2.isEmpty());

        // Defaults to 1, and only the value 2 switches titles and messages to banknote wording.
        long subject_id = 1;
        String comment = "";

        if(cointype != null){

            subject_id = cointype.subject_id;
            comment = cointype.getComment(mActivity.getDB());

            ArrayList<Coin> coins = Coin.getCoinsByFlag(mActivity.getDB(), -1, cointype);

            for(Coin coin : coins){

                if(coin.flag_id == 0) continue;

                if(existUploadImages && ((coin.side1_src != null && coin.side1_src.equals(upload_url_side1)) || (coin.side2_src != null && coin.side2_src.equals(upload_url_side2)))){

                    uploadImagesAlreadyAttached = true;
                    isExistCoinsBeforeOpenDialog = true;
                }
                else isExistCoinsBeforeOpenDialog = true;
            }
        }
        else{

            subject_id = unrecognized.subject_id;
            comment = unrecognized.getComment(mActivity.getDB());

            ArrayList<Coin> coins = Coin.getCoinsByFlag(mActivity.getDB(), -1, unrecognized);

            for(Coin coin : coins){

                if(coin.flag_id == 0) continue;

                // Any existing flagged coin clears receivedCoins for the whole instance. Received
                // coins are therefore copied only into an unrecognized item that had none, and
                // later rows keep their edit and collection buttons.
                receivedCoins = null;

                if(existUploadImages && ((coin.side1_src != null && coin.side1_src.equals(upload_url_side1)) || (coin.side2_src != null && coin.side2_src.equals(upload_url_side2)))){

                    uploadImagesAlreadyAttached = true;
                    isExistCoinsBeforeOpenDialog = true;
                }
                else isExistCoinsBeforeOpenDialog = true;
            }
        }

        // Shared tag for every row that holds no saved coin; the handlers below compare the tag's
        // id with 0 to detect it.
        Coin empty_coin = new Coin();

        // Coins created during this dialog session, keyed by flag id. They are used to find where
        // the upload images already went, and a flag's entry is removed when its coin is deleted.
        SparseArray<Coin> existCoinsAfterOpenDialog = new SparseArray<>();//flag_id -> Coin

        // For received-coin adds, this holds every coin created for a flag, so unchecking that
        // flag can delete all of them.
        SparseArray<ArrayList<Coin>> existCoinsAfterOpenDialogReceived = new SparseArray<>();//flag_id -> ArrayList<Coin>

        // The title depends on whether the item already had flagged coins and on whether the
        // subject is banknotes.
        if(isExistCoinsBeforeOpenDialog){
            builder.setTitle(subject_id == 2 ? R.string.dialog_add_banknotes_title_second : R.string.dialog_add_coins_title_second);
        }
        else {
            builder.setTitle(subject_id == 2 ? R.string.dialog_add_banknotes_title_first : R.string.dialog_add_coins_title_first);
        }

        TextView lblPICaption = (TextView)dialogProfileView.findViewById(R.id.lblPICaption);

        // collection_description must be non-null. An empty value gives a blank caption; otherwise
        // the in_list text is followed by a space and the description in double quotes.
        if(!collection_description.isEmpty()){

            lblPICaption.setText(mActivity.getResources().getString(R.string.in_list) + " \"" + collection_description + "\"");
        }
        else{
            lblPICaption.setText("");
        }

        final LinearLayout llCheckboxes = (LinearLayout)dialogProfileView.findViewById(R.id.llCheckboxes);

        final ArrayList<Flag> listFlags = Flag.getFlags(mActivity.getDB());

        final EditText editComment = (EditText) dialogProfileView.findViewById(R.id.editComment);
        editComment.setText(comment);

        // Only logs; the typed text is read when the dialog is dismissed.
        editComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                MLog.d(LOG_TAG, "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                MLog.d(LOG_TAG, "onTextChanged");
            }

            @Override
            public void afterTextChanged(Editable s) {

                MLog.d(LOG_TAG, "afterTextChanged");
            }
        });

        builder.setView(dialogProfileView);

        // Save only dismisses; the write happens in the dismiss listener.
        builder.setPositiveButton(R.string.btn_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                dialog.dismiss();
            }
        });

        // Captured for the dismiss listener so a Comment analytics event is sent only when the
        // text changed; the comment is written even when it is unchanged.
        final String commentBeforeEdit = comment;

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                String comment1 = editComment.getText().toString();

                if(cointype != null) cointype.update_comment(mActivity.getDB(), comment1);
                else unrecognized.update_comment(mActivity.getDB(), comment1);

                if(!comment1.equals(commentBeforeEdit)) mActivity.reportAnalyticsAfterPersonalUpdate(cointype, unrecognized, 0, "Comment", eventPrefix);

                if(callback != null) callback.dialogClose();
            }
        });

        builder.setCancelable(true);

        // Created before the rows are built so row handlers and image callbacks can dismiss it; it
        // is shown only after the loop.
        final AlertDialog dialog = builder.create();

        // Final copies for the anonymous listener, because the originals are reassigned above and
        // Java lets inner classes capture only effectively final locals.
        final boolean uploadImagesAlreadyAttached1 = uploadImagesAlreadyAttached;
        final boolean existUploadImages1 = existUploadImages;
        final long subject_id1 = subject_id;
        final boolean isExistCoinsBeforeOpenDialog1 = isExistCoinsBeforeOpenDialog;

        // Creates and saves the coin for one flag and returns it, or returns null when saving the
        // cointype or unrecognized item fails.
        OnAddCoinListener addCoinListener = new OnAddCoinListener() {
            @Override
            public Coin addCoin(Flag f) {

                Coin coin_new = null;

                if(cointype != null){

                    if(cointype.save(mActivity.getDB())){

                        coin_new = new Coin(f.id, cointype);
                        coin_new.save(mActivity.getDB());

                        mActivity.reportAnalyticsAfterPersonalUpdate(cointype, f.id, "MoveTo", eventPrefix);

                        // Images are offered only when an upload URL exists and no coin flagged
                        // before the dialog opened already carried it.
                        if(existUploadImages1 && !uploadImagesAlreadyAttached1){

                            // whereExist collects the flag titles of coins added earlier in this
                            // session that carry the upload images, joined with a backslash;
                            // matches at indices 0 and 1 titled A and B give A\B. The new coin is
                            // added to the map only after this scan, so it never counts itself.
                            String whereExist = "";

                            for(int i = 0; i < existCoinsAfterOpenDialog.size(); i++){

                                Coin coin = existCoinsAfterOpenDialog.valueAt(i);

                                if(coin.isImages() && ((coin.side1_src != null && coin.side1_src.equals(upload_url_side1)) || (coin.side2_src != null && coin.side2_src.equals(upload_url_side2)))){
                                    whereExist += (i == 0 ? "" : "\\") + Flag.getFlagById(mActivity.getDB(), coin.flag_id).localizedTitle();
                                }
                            }

                            MLog.d(LOG_TAG, "whereExist=" + whereExist);

                            // Flag id 1 goes straight to the image-limit prompt when no other
                            // session coin has the images, and asks for confirmation first when
                            // one does. Flags other than 1 and 5 always ask first, with new-coin
                            // or existing-coin wording. Flag id 5 gets no offer.
                            if(f.id == 1){

                                if(whereExist.isEmpty()){

                                    final Coin new_coin = coin_new;

                                    // The callback reports whether to attach and whether to close
                                    // this dialog. Attaching writes both URLs into the coin and
                                    // saves it again, and closing triggers the comment save in the
                                    // dismiss listener.
                                    CoinEditFragment.showLimitImages(mActivity, (attach, dismiss_hosting_dialog) -> {

                                        if(attach){
                                            new_coin.setImages(upload_url_side1, upload_url_side2);
                                            new_coin.save(mActivity.getDB());
                                        }

                                        if(dismiss_hosting_dialog) dialog.dismiss();
                                    });
                                }
                                else{

                                    String message = null;

                                    if(subject_id1 == 2) message = String.format(mActivity.getString(R.string.confirm_attach_images_to_exists_banknote), whereExist, f.localizedTitle());
                                    else message = String.format(mActivity.getString(R.string.confirm_attach_images_to_exists_coin), whereExist, f.localizedTitle());

                                    final Coin new_coin = coin_new;

                                    mActivity.confirmDialog(message, new MainActivity.ConfirmDialogCallback() {
                                        @Override
                                        public void answerYes() {

                                            CoinEditFragment.showLimitImages(mActivity, (attach, dismiss_hosting_dialog) -> {

                                                    if(attach){
                                                        new_coin.setImages(upload_url_side1, upload_url_side2);
                                                        new_coin.save(mActivity.getDB());
                                                    }

                                                    if(dismiss_hosting_dialog) dialog.dismiss();
                                            });
                                        }

                                        @Override
                                        public void answerNo() {

                                        }
                                    });
                                }
                            }
                            else if(f.id != 5){

                                String message = null;

                                if(whereExist.isEmpty()){

                                    if(subject_id1 == 2) message = String.format(mActivity.getString(R.string.confirm_attach_images_to_new_banknote), f.localizedTitle());
                                    else message = String.format(mActivity.getString(R.string.confirm_attach_images_to_new_coin), f.localizedTitle());
                                }
                                else{

                                    if(subject_id1 == 2) message = String.format(mActivity.getString(R.string.confirm_attach_images_to_exists_banknote), whereExist, f.localizedTitle());
                                    else message = String.format(mActivity.getString(R.string.confirm_attach_images_to_exists_coin), whereExist, f.localizedTitle());
                                }

                                final Coin new_coin = coin_new;

                                mActivity.confirmDialog(message, new MainActivity.ConfirmDialogCallback() {
                                    @Override
                                    public void answerYes() {

                                        CoinEditFragment.showLimitImages(mActivity, (attach, dismiss_hosting_dialog) -> {

                                            if(attach){

                                                new_coin.setImages(upload_url_side1, upload_url_side2);
                                                new_coin.save(mActivity.getDB());
                                            }

                                            if(dismiss_hosting_dialog) dialog.dismiss();
                                        });
                                    }

                                    @Override
                                    public void answerNo() {

                                    }
                                });
                            }
                        }

                        // Stores the same Coin instance, so images attached later by a prompt
                        // callback are seen by later whereExist scans.
                        existCoinsAfterOpenDialog.append((int) coin_new.flag_id, coin_new);

                        // A coin added in find mode ends find mode and notifies the activity's
                        // update callback.
                        if(mActivity.getFindInCatalog().isFind){

                            MLog.d(LOG_TAG, "mActivity.mFindInCatalog = false (PresonalInfo2)");
                            mActivity.resetFindInCatalog();
                            if(mActivity.mUpdateCallback != null) mActivity.mUpdateCallback.onUpdate();
                        }
                    }
                }
                else{

                    if(unrecognized.save(mActivity.getDB())) {

                        // Received coins are copied only into an unrecognized item with no flagged
                        // coins. The first copy is returned and kept in existCoinsAfterOpenDialog,
                        // and the full list goes into existCoinsAfterOpenDialogReceived. Example:
                        // two received coins and flag 3 create two coins under flag 3 and send two
                        // MoveTo reports.
                        if(receivedCoins != null && !isExistCoinsBeforeOpenDialog1){

                            ArrayList<Coin> insertedCoins = new ArrayList<>();

                            for(Coin coin_r : receivedCoins){

                                Coin coin_received = new Coin(f.id, unrecognized);

                                coin_received.setImages(coin_r.side1_src, coin_r.side2_src);
                                coin_received.save(mActivity.getDB());

                                insertedCoins.add(coin_received);
                                mActivity.reportAnalyticsAfterPersonalUpdate(unrecognized, f.id, "MoveTo", eventPrefix);

                                if(coin_new == null) coin_new = coin_received;
                            }

                            if(coin_new != null){

                                existCoinsAfterOpenDialog.append((int) coin_new.flag_id, coin_new);
                                existCoinsAfterOpenDialogReceived.append((int) coin_new.flag_id, insertedCoins);
                            }
                        }
                        else {

                            // Otherwise the unrecognized item follows the same single-coin and
                            // image-offer steps as the cointype branch, using the unrecognized
                            // analytics overload.
                            coin_new = new Coin(f.id, unrecognized);

                            coin_new.save(mActivity.getDB());

                            mActivity.reportAnalyticsAfterPersonalUpdate(unrecognized, f.id, "MoveTo", eventPrefix);

                            if(existUploadImages1 && !uploadImagesAlreadyAttached1){

                                String whereExist = "";

                                for(int i = 0; i < existCoinsAfterOpenDialog.size(); i++){

                                    Coin coin = existCoinsAfterOpenDialog.valueAt(i);

                                    if(coin.isImages() && ((coin.side1_src != null && coin.side1_src.equals(upload_url_side1)) || (coin.side2_src != null && coin.side2_src.equals(upload_url_side2)))){
                                        whereExist += (i == 0 ? "" : "\\") + Flag.getFlagById(mActivity.getDB(), coin.flag_id).localizedTitle();
                                    }
                                }

                                MLog.d(LOG_TAG, "whereExist=" + whereExist);

                                if(f.id == 1){

                                    if(whereExist.isEmpty()){

                                        final Coin new_coin = coin_new;

                                        CoinEditFragment.showLimitImages(mActivity, (attach, dismiss_hosting_dialog) -> {

                                            if(attach){
                                                new_coin.setImages(upload_url_side1, upload_url_side2);
                                                new_coin.save(mActivity.getDB());
                                            }

                                            if(dismiss_hosting_dialog) dialog.dismiss();
                                        });
                                    }
                                    else{

                                        String message = null;

                                        if(subject_id1 == 2) message = String.format(mActivity.getString(R.string.confirm_attach_images_to_exists_banknote), whereExist, f.localizedTitle());
                                        else message = String.format(mActivity.getString(R.string.confirm_attach_images_to_exists_coin), whereExist, f.localizedTitle());

                                        final Coin new_coin = coin_new;

                                        mActivity.confirmDialog(message, new MainActivity.ConfirmDialogCallback() {
                                            @Override
                                            public void answerYes() {

                                                CoinEditFragment.showLimitImages(mActivity, (attach, dismiss_hosting_dialog) -> {

                                                    if(attach){
                                                        new_coin.setImages(upload_url_side1, upload_url_side2);
                                                        new_coin.save(mActivity.getDB());
                                                    }

                                                    if(dismiss_hosting_dialog) dialog.dismiss();
                                                });
                                            }

                                            @Override
                                            public void answerNo() {

                                            }
                                        });
                                    }
                                }
                                else if(f.id != 5){

                                    String message = null;

                                    if(whereExist.isEmpty()){

                                        if(subject_id1 == 2) message = String.format(mActivity.getString(R.string.confirm_attach_images_to_new_banknote), f.localizedTitle());
                                        else message = String.format(mActivity.getString(R.string.confirm_attach_images_to_new_coin), f.localizedTitle());
                                    }
                                    else{

                                        if(subject_id1 == 2) message = String.format(mActivity.getString(R.string.confirm_attach_images_to_exists_banknote), whereExist, f.localizedTitle());
                                        else message = String.format(mActivity.getString(R.string.confirm_attach_images_to_exists_coin), whereExist, f.localizedTitle());
                                    }

                                    final Coin new_coin = coin_new;

                                    mActivity.confirmDialog(message, new MainActivity.ConfirmDialogCallback() {
                                        @Override
                                        public void answerYes() {

                                            CoinEditFragment.showLimitImages(mActivity, (attach, dismiss_hosting_dialog) -> {

                                                if(attach){
                                                    new_coin.setImages(upload_url_side1, upload_url_side2);
                                                    new_coin.save(mActivity.getDB());
                                                }

                                                if(dismiss_hosting_dialog) dialog.dismiss();
                                            });
                                        }

                                        @Override
                                        public void answerNo() {

                                        }
                                    });
                                }
                            }

                            existCoinsAfterOpenDialog.append((int) coin_new.flag_id, coin_new);
                        }
                    }
                }

                return coin_new;
            }
        };

        // Each row starts unchecked with hidden buttons and is tagged with empty_coin until a coin
        // is saved for it.
        for(final Flag f : listFlags){

            View coinFlagView = mActivity.getLayoutInflater().inflate(R.layout.item_add_coin_flag_block, null);
            coinFlagView.setTag(empty_coin);

            llCheckboxes.addView(coinFlagView);

            final CheckBox cbFlag = (CheckBox) coinFlagView.findViewById(R.id.cbFlag);
            final TextView title1 = (TextView) coinFlagView.findViewById(R.id.lblTitle);
            final ImageButton btnEdit = (ImageButton) coinFlagView.findViewById(R.id.btnEdit);
            final ImageButton btnPersonalCollection = (ImageButton) coinFlagView.findViewById(R.id.btnPersonalCollection);

            cbFlag.setChecked(false);
            cbFlag.setText(f.localizedTitle());
            btnEdit.setVisibility(View.INVISIBLE);
            btnPersonalCollection.setVisibility(View.INVISIBLE);

            // Final copies so the lambdas below can capture the dialog and subject.
            final AlertDialog dialogForEdit = dialog;
            final long subject_id2 = subject_id;

            // Subscribers choose personal collections for the row's coin. Others see the paywall,
            // whose action opens the purchase screen and closes this dialog.
            btnPersonalCollection.setOnClickListener(view -> {

                if(mActivity.isSubscription()){

                    View parent = findParentViewWithTagCoin(view);

                    Coin coin = (Coin) parent.getTag();
                    coin.loadCollectionIds(mActivity.getDB());
                    ArrayList<Coin> coins = new ArrayList<>(List.of(coin));

                    UILApplication.reportEvent("PersonalCollectionTypeShowEdit", subject_id2);

                    SelectCollectionDialog selectCollectionDialog = SelectCollectionDialog.newInstance(coins);

                    selectCollectionDialog.show(mActivity.getSupportFragmentManager(), "dialogSelectCollection");

                }
                else mActivity.showCollectionsPaywall(() -> {

                    mActivity.showPurchase(true);

                    dialogForEdit.dismiss();
                });
            });

            final CheckBox cbFlag1 = cbFlag;

            cbFlag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton checkBox, boolean b) {

                    // Only a visible checkbox changed by the user's press goes on, so setChecked
                    // calls from code, such as the on-show pre-tick or the editor callback, do not
                    // add or delete coins a second time.
                    if(!checkBox.isShown()) return;
                    if(!checkBox.isPressed()) return;

                    View parent = findParentViewWithTagCoin(checkBox);

                    Coin coin = (Coin) parent.getTag();

                    final CheckBox cbFlag = parent.findViewById(R.id.cbFlag);
                    final TextView title1 = parent.findViewById(R.id.lblTitle);
                    final ImageButton btnEdit = parent.findViewById(R.id.btnEdit);
                    final ImageButton btnPersonalCollection = coinFlagView.findViewById(R.id.btnPersonalCollection);

                    if(b){

                        MLog.d(LOG_TAG, "coin inserted");

                        // The row keeps the returned coin as its tag. Edit and collection buttons
                        // are shown only when receivedCoins is null.
                        Coin coin_new = addCoinListener.addCoin(f);

                        title1.setText("");
                        if(receivedCoins == null) {

                            btnEdit.setVisibility(View.VISIBLE);
                            btnPersonalCollection.setVisibility(View.VISIBLE);
                        }

                        parent.setTag(coin_new);

                    }
                    else{

                        // A row whose tag still has id 0 holds no saved coin, so there is nothing
                        // to delete.
                        if(coin.id == 0) return;

                        // With received coins the flag owns a list of coins, and each one is
                        // deleted and reported. Otherwise only the single tagged coin is deleted.
                        if(receivedCoins != null){

                            existCoinsAfterOpenDialog.delete((int) coin.flag_id);

                            ArrayList<Coin> insertedCoins = existCoinsAfterOpenDialogReceived.get((int)coin.flag_id);
                            existCoinsAfterOpenDialogReceived.delete((int) coin.flag_id);

                            for(Coin coin_r : insertedCoins){

                                coin_r.delete(mActivity.getDB());

                                mActivity.reportAnalyticsAfterPersonalUpdate(unrecognized, f.id, "DeleteFrom", eventPrefix);
                            }
                        }
                        else {

                            coin.delete(mActivity.getDB());
                            existCoinsAfterOpenDialog.delete((int) coin.flag_id);

                            mActivity.reportAnalyticsAfterPersonalUpdate(cointype, unrecognized, f.id, "DeleteFrom", eventPrefix);
                        }

                        MLog.d(LOG_TAG, "coin deleted");

                        title1.setText("");

                        btnEdit.setVisibility(View.INVISIBLE);
                        btnPersonalCollection.setVisibility(View.INVISIBLE);

                        // Back to the placeholder, so the next check creates a fresh coin.
                        parent.setTag(empty_coin);
                    }

                }
            });

            title1.setText("");

            // Consumed on the first loop pass, so only the first Flag's row gets this on-show
            // hook. The hook creates a coin only when that flag's id is 1 and the item had no
            // flagged coins before.
            if(clickToEmptyCoin){

                clickToEmptyCoin = false;

                dialog.setOnShowListener(dialog1 -> {

                    if(!isExistCoinsBeforeOpenDialog1 && f.id == 1){

                        Coin coin_new = addCoinListener.addCoin(f);

                        if(coin_new != null) {

                            // Ticked from code after the coin exists; the checkbox listener
                            // ignores this because the box is not pressed.
                            cbFlag1.setChecked(true);

                            if(receivedCoins == null) {

                                btnEdit.setVisibility(View.VISIBLE);
                                btnPersonalCollection.setVisibility(View.VISIBLE);
                            }

                            coinFlagView.setTag(coin_new);

                            mActivity.reportAnalyticsAfterPersonalUpdate(cointype, unrecognized, 1, "AddCoin", eventPrefix);
                        }
                    }
                });
            }

            // Opens the coin editor for the row's saved coin, and does nothing for placeholder
            // rows. preventRefresh is held while the editor is open, as in the touch listener.
            btnEdit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    View parent = findParentViewWithTagCoin(view);

                    final Coin coin = (Coin) parent.getTag();

                    if(coin.id == 0) return;

                    preventRefresh = true;
                    MLog.d(LOG_TAG, "preventRefresh=" + preventRefresh);

                    mActivity.showCoinEdit(coin, CoinEditFragment.MODE_ADD, (deleted) -> {

                                    preventRefresh = false;
                                    MLog.d(LOG_TAG, "preventRefresh=" + preventRefresh);

                                    CheckBox cbFlag1 = parent.findViewById(R.id.cbFlag);
                                    TextView title1 = parent.findViewById(R.id.lblTitle);
                                    ImageButton btnEdit1 = parent.findViewById(R.id.btnEdit);
                                    ImageButton btnPersonalCollection1 = coinFlagView.findViewById(R.id.btnPersonalCollection);

                                    // Id 0 after editing means the editor deleted the coin. The
                                    // row is unchecked and tagged with the placeholder, dropped
                                    // from the session map, and the delete is reported.
                                    if(coin.id == 0){

                                        MLog.d(LOG_TAG, "coin deleted");

                                        cbFlag1.setChecked(false);

                                        title1.setText("");

                                        btnEdit1.setVisibility(View.INVISIBLE);
                                        btnPersonalCollection1.setVisibility(View.VISIBLE);

                                        parent.setTag(empty_coin);

                                        existCoinsAfterOpenDialog.delete((int) coin.flag_id);

                                        mActivity.reportAnalyticsAfterPersonalUpdate(cointype, unrecognized, coin.flag_id, "DeleteFrom", eventPrefix);
                                    }
                                    else {

                                        MLog.d(LOG_TAG, "coin edited");

                                        MLog.d(LOG_TAG, "coin title=" + coin.combined_title());
                                        title1.setText(coin.combined_title());
                                    }

                        // A delete reported by the editor also closes this dialog, which saves the
                        // comment through the dismiss listener.
                        if(deleted){
                            dialogForEdit.dismiss();
                        }
                    });
                }
            });
        }

        dialog.show();
    }

    /**
     * Uses the same gate as add(): the comment editor opens only when set_master answers yes.
     */
    public void editComment(Cointype cointype, Unrecognized unrecognized, OnDialogCloseListener callback){

        mActivity.set_master(new MainActivity.ConfirmDialogCallback() {
            @Override
            public void answerYes() {

                _editComment(cointype, unrecognized, callback);

            }

            @Override
            public void answerNo() {

            }
        });
    }

    /**
     * Changes the comment only through its two buttons. Save writes the text and Delete writes an
     * empty string; each reports a Comment event only on change, dismisses, then calls callback.
     * Closing by back or an outside tap writes nothing and skips callback.
     */
    private void _editComment(Cointype cointype, Unrecognized unrecognized, OnDialogCloseListener callback){

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AppTheme_Dialog);

        builder.setTitle(R.string.dialog_edit_comment_title);
        builder.setCancelable(true);

        View dialogCommentView = mActivity.getLayoutInflater().inflate(R.layout.dialog_comment_edit, null);

        String comment = cointype != null ? cointype.getComment(mActivity.getDB()) : unrecognized.getComment(mActivity.getDB());

        final EditText editComment = (EditText) dialogCommentView.findViewById(R.id.editComment);
        editComment.setText(comment);

        editComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                MLog.d(LOG_TAG, "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                MLog.d(LOG_TAG, "onTextChanged");
            }

            @Override
            public void afterTextChanged(Editable s) {

                MLog.d(LOG_TAG, "afterTextChanged");
            }
        });

        builder.setView(dialogCommentView);

        // Created before the button handlers so they can dismiss it.
        AlertDialog dialog = builder.create();

        Button btnSaveComment = (Button)dialogCommentView.findViewById(R.id.btnSaveComment);
        btnSaveComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String comment1 = editComment.getText().toString();

                if(cointype != null) cointype.update_comment(mActivity.getDB(), comment1);
                else unrecognized.update_comment(mActivity.getDB(), comment1);

                // comment holds the stored value from when the dialog opened, so an unchanged save
                // is not reported.
                if(!comment1.equals(comment)) mActivity.reportAnalyticsAfterPersonalUpdate(cointype, unrecognized, 0, "Comment", eventPrefix);

                dialog.dismiss();

                if(callback != null) callback.dialogClose();
            }
        });

        Button btnDeleteComment = (Button)dialogCommentView.findViewById(R.id.btnDeleteComment);
        btnDeleteComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(cointype != null) cointype.update_comment(mActivity.getDB(), "");
                else unrecognized.update_comment(mActivity.getDB(), "");

                // Reported unless the stored comment was already empty.
                if(!"".equals(comment)) mActivity.reportAnalyticsAfterPersonalUpdate(cointype, unrecognized, 0, "Comment", eventPrefix);

                dialog.dismiss();

                if(callback != null) callback.dialogClose();
            }
        });

        dialog.show();
    }

    /**
     * Empty by default, so no image offer is made until setUploadImages supplies a URL.
     */
    private String upload_url_side1 = "", upload_url_side2 = "";

    /**
     * Returns the coin saved for the flag, or null when the owning item could not be saved.
     */
    interface OnAddCoinListener{
        Coin addCoin(Flag flag);
    }

}
