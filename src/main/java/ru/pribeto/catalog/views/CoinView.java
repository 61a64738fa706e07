/*
 * Renders one personal coin row from two inputs, the coin and the expanded flag. setCoin, expand
 * and collapse each change one of them and then rebuild the row through refresh. Flags and
 * collections are read from MainActivity's database on every refresh, and photo display is handed
 * back to the activity. setCoin must run before anything triggers refresh, since refresh reads
 * mCoin.
 */
package ru.pribeto.catalog.views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.databinding.ItemCoinFlagBlockBinding;
import ru.pribeto.catalog.fragments.SelectCollectionDialog;
import ru.pribeto.catalog.models.Coin;
import ru.pribeto.catalog.models.Collection;
import ru.pribeto.catalog.models.Flag;
import ru.pribeto.catalog.utils.MLog;

/**
 * One coin row of PersonalInfo. The view itself is tagged with its Coin. A coin with id 0 shows the
 * empty row (flag 1 unchecked). Collapsed shows flag and title; expanded adds the comment, photos
 * and collections.
 */
public class CoinView extends LinearLayout {
    public static final String LOG_TAG = "Catalog:CoinView:";

    private final MainActivity mActivity;
    private final ItemCoinFlagBlockBinding b;
    private Coin mCoin;
    private boolean mExpanded = false;

    public CoinView(MainActivity activity) {
        super(activity);
        mActivity = activity;
        // Inflating with attachToParent true places the binding's views directly under this
        // LinearLayout.
        b = ItemCoinFlagBlockBinding.inflate(LayoutInflater.from(activity), this, true);
        // The collections button is wired once here; row touches come from outside through
        // setTouchListener.
        b.btnPersonalCollection.setOnClickListener(v -> editCollections());
    }

    public void setCoin(Coin coin) {
        mCoin = coin;
        // The tag lets code that holds only the view find its coin through getTag.
        setTag(coin);
        refresh();
    }

    public void expand() {
        mExpanded = true;
        refresh();
    }

    public void collapse() {
        mExpanded = false;
        refresh();
    }

    /**
     * The edit button and the row share PersonalInfo's listener, which opens the coin editor.
     */
    public void setTouchListener(View.OnTouchListener listener) {
        b.layoutCoin.setOnTouchListener(listener);
        b.layoutEmpty.setOnTouchListener(listener);
        b.cbFlag.setOnTouchListener(listener);
        b.btnEditCoin.setOnTouchListener(listener);
    }

    public void refresh() {
        MLog.d(LOG_TAG, "refresh coin.id=" + mCoin.id + ", expanded=" + mExpanded);

        // An id of 0 marks the placeholder row. It shows the title of flag 1, unchecked, and skips
        // every other field.
        boolean empty = mCoin.id == 0;
        b.layoutEmpty.setVisibility(empty ? VISIBLE : GONE);
        b.layoutCoin.setVisibility(empty ? GONE : VISIBLE);
        if (empty) {
            b.cbFlag.setChecked(false);
            b.cbFlag.setText(Flag.getFlagById(mActivity.getDB(), 1).localizedTitle());
            return;
        }

        Flag flag = Flag.getFlagById(mActivity.getDB(), mCoin.flag_id);
        // An unknown flag_id gives an empty flag label instead of an exception.
        b.tvFlag.setText(flag == null ? "" : flag.localizedTitle());

        String title = mCoin.combined_title();
        if (!mExpanded) {
            // The appended marker uses the [img src=name/] syntax that TextViewWithImages turns
            // into the named drawable.
            b.lblTitle.setText(mCoin.isImages() ? title + " [img src=ic_photo_black/]" : title);
            // Photos and collections are hidden here because a row that was expanded before may
            // still show them.
            b.layoutPersonalPhoto.setVisibility(GONE);
            b.layoutCollections.setVisibility(GONE);
            return;
        }

        boolean comment = mCoin.comment != null && !mCoin.comment.isEmpty();
        b.lblTitle.setText(comment ? title + "\n" + mCoin.comment : title);
        mActivity.showPersonalPhoto(this, mCoin);
        showCollections();
    }

    private void showCollections() {
        ArrayList<Collection> cols = mCoin.getCollections(mActivity.getDB());
        // removeAllViews also drops flowCollections, so it is added back first and the chips
        // follow it.
        b.layoutCollections.removeAllViews();
        b.layoutCollections.addView(b.flowCollections);
        int[] ids = new int[cols.size()];
        for (int i = 0; i < ids.length; i++) {
            TextView chip = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.item_personal_collection, b.layoutCollections, false);
            // Each chip gets a generated id because the Flow helper arranges only the views whose
            // ids it references.
            ids[i] = View.generateViewId();
            chip.setId(ids[i]);
            chip.setText(cols.get(i).title);
            b.layoutCollections.addView(chip);
        }
        // With no collections the id array is empty and the whole block is hidden.
        b.flowCollections.setReferencedIds(ids);
        b.layoutCollections.setVisibility(ids.length > 0 ? VISIBLE : GONE);
    }

    /**
     * Same as the collection button of PersonalInfo's add dialog: subscribers pick collections,
     * others get the paywall.
     */
    private void editCollections() {
        if (mActivity.isSubscription()) {
            // Collection ids are loaded into the coin before the dialog opens. When the dialog
            // reports an update, refresh rebuilds the chips.
            mCoin.loadCollectionIds(mActivity.getDB());
            UILApplication.reportEvent("PersonalCollectionTypeShowEdit", mCoin.subject_id);
            SelectCollectionDialog dialog = SelectCollectionDialog.newInstance(new ArrayList<>(List.of(mCoin)));
            dialog.setOnUpdateCoinCollections(this::refresh);
            dialog.show(mActivity.getSupportFragmentManager(), "dialogSelectCollection");
        } else mActivity.showCollectionsPaywall(() -> mActivity.showPurchase(true));
    }
}
