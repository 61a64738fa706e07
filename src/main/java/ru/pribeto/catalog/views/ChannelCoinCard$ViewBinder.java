/*
 * Binds a coin card as an ordinary list item: it fills the card's public view fields from
 * channel_coin_card, hands button taps to the card, and lets the card fill its views. There are no
 * swipe callbacks here, but the buttons still go through the card's swipe view. unbind clears the
 * card's references when the binder is nullable, and the load-more binder extends this class
 * unchanged.
 */
package ru.pribeto.catalog.views;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.mindorks.placeholderview.ViewBinder;

import ru.pribeto.catalog.R;

public class ChannelCoinCard$ViewBinder extends ViewBinder<ChannelCoinCard, View> {

    public ChannelCoinCard$ViewBinder(ChannelCoinCard resolver) {
        super(resolver, R.layout.channel_coin_card, true);
    }

    @Override
    protected void resolveView(ChannelCoinCard resolver) {
        // onResolved uses the view fields, so bindViews has to have filled them before this runs.
        resolver.onResolved();
    }

    @Override
    protected void bindViews(ChannelCoinCard resolver, View view) {
        // Lookups run on the item's root view; each missing id yields a null field.
        resolver.viewCard = (CardView) view.findViewById(R.id.viewCard);
        resolver.tvTop = (TextView) view.findViewById(R.id.tvTop);
        resolver.ivCatalogPhoto1 = (ImageView) view.findViewById(R.id.ivCatalogPhoto1);
        resolver.ivCatalogPhoto2 = (ImageView) view.findViewById(R.id.ivCatalogPhoto2);
        resolver.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        resolver.tvMintage = (TextView) view.findViewById(R.id.tvMintage);
        resolver.tvQuality = (TextView) view.findViewById(R.id.tvQuality);
        resolver.tvComposition = (TextView) view.findViewById(R.id.tvComposition);
        resolver.tvFineness = (TextView) view.findViewById(R.id.tvFineness);
        resolver.tvNetWeight = (TextView) view.findViewById(R.id.tvNetWeight);
        resolver.tvWeight = (TextView) view.findViewById(R.id.tvWeight);
        resolver.tvDiameter = (TextView) view.findViewById(R.id.tvDiameter);
        resolver.tvThickness = (TextView) view.findViewById(R.id.tvThickness);
        resolver.tvEdge = (TextView) view.findViewById(R.id.tvEdge);
        resolver.tvMint = (TextView) view.findViewById(R.id.tvMint);
        resolver.btnNeednot = (Button) view.findViewById(R.id.btnNeednot);
        resolver.btnWant = (Button) view.findViewById(R.id.btnWant);
    }

    @Override
    protected void bindClick(final ChannelCoinCard resolver, View view) {
        // The card answers these taps with doSwipe(true) or doSwipe(false) on mSwipeView, so a
        // card used as a list item still needs a non-null swipe view for the buttons to work.
        view.findViewById(R.id.btnWant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resolver.onButtonWantClick();
            }
        });

        view.findViewById(R.id.btnNeednot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resolver.onButtonNeednotClick();
            }
        });
    }

    @Override
    protected void bindLongClick(ChannelCoinCard resolver, View view) {

    }

    @Override
    protected void bindViewPosition(ChannelCoinCard cardResolver, int position) {

    }

    @Override
    protected void recycleView() {
        ChannelCoinCard resolver = getResolver();
    }

    @Override
    protected void unbind() {
        // The card is read into a local because setResolver(null) at the end would make
        // getResolver() return null.
        ChannelCoinCard resolver = getResolver();
        boolean isNullable = isNullable();
        // Clears nothing unless the binder is nullable and still holds a card.
        if(resolver != null && isNullable){
            resolver.LOG_TAG = null;

            // Every view that bindViews set is dropped, then the activity, listener, models and
            // swipe view. The int and boolean fields keep their values.
            resolver.viewCard = null;
            resolver.tvTop = null;
            resolver.ivCatalogPhoto1 = null;
            resolver.ivCatalogPhoto2 = null;
            resolver.tvTitle = null;
            resolver.tvMintage = null;
            resolver.tvQuality = null;
            resolver.tvComposition = null;
            resolver.tvFineness = null;
            resolver.tvNetWeight = null;
            resolver.tvWeight = null;
            resolver.tvDiameter = null;
            resolver.tvThickness = null;
            resolver.tvEdge = null;
            resolver.tvMint = null;
            resolver.btnNeednot = null;
            resolver.btnWant = null;

            resolver.mActivity = null;
            resolver.onSwipeChannelCoinCard = null;
            resolver.mChannelCoin = null;
            resolver.mCointype = null;
            resolver.mSwipeView = null;

            // Detaches the card from the binder last, after its fields are cleared.
            setResolver(null);
            setAnimationResolver(null);
        }
    }
}
