/*
 * Holds one coin's data and views for a swipe-stack card and reacts to the binders' callbacks.
 * After a binder assigns the public view fields, onResolved writes the position label, the two
 * photos with tap-to-enlarge, and the coin's specifications. Swipe-in and swipe-out events go to
 * the listener as swiped with 1 or -1, and reaching the head of the stack goes to it as showed.
 * The two buttons swipe the stack themselves.
 */
package ru.pribeto.catalog.views;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.mindorks.placeholderview.SwipePlaceHolderView;

import java.util.ArrayList;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.activities.ViewImageActivity;
import ru.pribeto.catalog.models.ChannelCoin;
import ru.pribeto.catalog.models.Cointype;
import ru.pribeto.catalog.utils.MLog;

public class ChannelCoinCard {

    /**
     * The listener receives the finished direction, 1 for in and -1 for out, and a notice when the
     * card reaches the head of the stack.
     */
    public interface OnSwipeChannelCoinCard {
        public void swiped(ChannelCoinCard channelCoinCard, int direction);
        public void showed(ChannelCoinCard channelCoinCard);
    }

    public String LOG_TAG = "Catalog:ChannelCoinCard:";

    public ChannelCoin mChannelCoin;
    public Cointype mCointype;
    public boolean mIsShowed;
    /**
     * Zero-based position of this card; it is displayed as mIndex + 1 out of mMax.
     */
    int mIndex;
    int mMax;
    MainActivity mActivity;
    SwipePlaceHolderView mSwipeView;

    public CardView viewCard;
    public TextView tvTop;
    public ImageView ivCatalogPhoto1;
    public ImageView ivCatalogPhoto2;

    public TextView tvTitle;
    public TextView tvMintage;
    public TextView tvQuality;
    public TextView tvComposition;
    public TextView tvFineness;
    public TextView tvNetWeight;
    public TextView tvWeight;
    public TextView tvDiameter;
    public TextView tvThickness;
    public TextView tvEdge;
    public TextView tvMint;
    public Button btnNeednot;
    public Button btnWant;

    OnSwipeChannelCoinCard onSwipeChannelCoinCard;

    /**
     * Only stores its arguments; the views are set later by a binder, so none of them can be used
     * here.
     */
    public ChannelCoinCard(MainActivity act, SwipePlaceHolderView swipeView, ChannelCoin channelCoin, Cointype cointype, int index, int max, OnSwipeChannelCoinCard listener) {
        mActivity = act;
        mSwipeView = swipeView;
        mChannelCoin = channelCoin;
        mCointype = cointype;
        mIndex = index;
        mMax = max;
        mIsShowed = false;
        onSwipeChannelCoinCard = listener;
    }

    public void onResolved() {

        // The label is built as position, the localized "from" word, then the total. For example,
        // mIndex 0 and mMax 10 give "1 <lbl_from> 10".
        tvTop.setText((mIndex + 1) + " " + mActivity.getResources().getString(R.string.lbl_from) + " " + mMax);

        // Without own images the coin type's example images are shown
        final ArrayList<String> urls = new ArrayList<String>();
        if (mChannelCoin.isImages()) {
            urls.add(mChannelCoin.side1_src);
            urls.add(mChannelCoin.side2_src);
        }
        else {
            urls.add(mCointype.example1_url);
            urls.add(mCointype.example2_url);
        }

        // A tap opens ViewImageActivity with both URLs and the tapped photo's index, 0 here, so
        // the viewer can page to the other side.
        ivCatalogPhoto1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, ViewImageActivity.class);
                intent.putStringArrayListExtra("urls_images", urls);
                intent.putExtra("url_index", 0);
                intent.putExtra("title_id", R.string.show_catalog_photo);
                mActivity.startActivity(intent);
            }
        });
        // The pbCatalogPhoto1 id is passed to the image loader along with the first URL.
        MainActivity.displayImageLoader(urls.get(0), ivCatalogPhoto1, R.id.pbCatalogPhoto1, null);

        // Same as the first photo, but the viewer starts at index 1.
        ivCatalogPhoto2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, ViewImageActivity.class);
                intent.putStringArrayListExtra("urls_images", urls);
                intent.putExtra("url_index", 1);
                intent.putExtra("title_id", R.string.show_catalog_photo);
                mActivity.startActivity(intent);
            }
        });
        MainActivity.displayImageLoader(urls.get(1), ivCatalogPhoto2, R.id.pbCatalogPhoto2, null);

        tvTitle.setText(mChannelCoin.title);
        tvMintage.setText(mChannelCoin.mintage);
        tvQuality.setText(mChannelCoin.quality);
        tvComposition.setText(mChannelCoin.composition);

        // fineness must be non-null, because isEmpty is called on it directly. An empty value
        // hides the whole enclosing row, and the cast assumes the TextView's parent is a TableRow.
        if (mChannelCoin.fineness.isEmpty())
            ((TableRow)tvFineness.getParent()).setVisibility(View.GONE);
        else
            tvFineness.setText(mChannelCoin.fineness);

        // Same rule as fineness: net_weight must be non-null, and an empty value hides its
        // TableRow.
        if (mChannelCoin.net_weight.isEmpty())
            ((TableRow)tvNetWeight.getParent()).setVisibility(View.GONE);
        else
            tvNetWeight.setText(mChannelCoin.net_weight);

        // These fields are set without an empty check, so their rows stay visible even when the
        // text is empty.
        tvWeight.setText(mChannelCoin.weight);
        tvDiameter.setText(mChannelCoin.diameter);
        tvThickness.setText(mChannelCoin.thickness);
        tvEdge.setText(mChannelCoin.edge);
        tvMint.setText(mChannelCoin.mint);

        MLog.d(LOG_TAG, "onResolved index=" + (mIndex + 1));
    }

    public void onSwipeIn()
    {
        MLog.d(LOG_TAG, "onSwipedIn");
        if (onSwipeChannelCoinCard != null) {
            // 1 marks a swipe in, the direction reached through btnWant's doSwipe(true).
            onSwipeChannelCoinCard.swiped(this, 1);
        }
    }

    public void onSwipedOut(){
        MLog.d(LOG_TAG, "onSwipedOut");
        if (onSwipeChannelCoinCard != null) {
            // -1 marks a swipe out, the direction reached through btnNeednot's doSwipe(false).
            onSwipeChannelCoinCard.swiped(this, -1);
        }
    }

    public void onButtonWantClick()
    {
        // The swipe is driven through the stack rather than directly, so the result returns
        // through the binder's swipe callbacks to onSwipeIn or onSwipedOut.
        mSwipeView.doSwipe(true);
    }

    public void onButtonNeednotClick()
    {
        mSwipeView.doSwipe(false);
    }

    public void onSwipeCancelState(){
        MLog.d(LOG_TAG, "onSwipeCancelState");
    }

    public void onSwipeInState(){
        MLog.d(LOG_TAG, "onSwipeInState");
    }

    public void onSwipeOutState(){
        MLog.d(LOG_TAG, "onSwipeOutState");
    }

    public void onSwipeHead(){
        // The log shows the zero-based index here, while onResolved logs mIndex + 1.
        MLog.d(LOG_TAG, "onSwipeHead index=" + mIndex);
        if (onSwipeChannelCoinCard != null) {
            // The listener is only told if it is non-null; after unbind it is null and the call is
            // skipped.
            onSwipeChannelCoinCard.showed(this);
        }

    }



}
