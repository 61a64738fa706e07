/*
 * Binds one coin card to a swipe-stack slot in the directional swipe view and passes the stack's
 * events on to that card. The library calls bindViews to fill the card's public view fields from
 * the inflated channel_coin_card layout. bindClick routes the two buttons to the card, and
 * resolveView lets the card fill those views. Swipe events reach the card's listener with a
 * direction, and unbind finally clears everything the card holds.
 */
package ru.pribeto.catalog.views;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.mindorks.placeholderview.SwipeDecor;
import com.mindorks.placeholderview.SwipeDirection;
import com.mindorks.placeholderview.SwipeDirectionalView;
import com.mindorks.placeholderview.SwipeDirectionalViewBinder;
import com.mindorks.placeholderview.SwipePlaceHolderView;

import ru.pribeto.catalog.R;

public class ChannelCoinCard$DirectionalViewBinder extends SwipeDirectionalViewBinder<ChannelCoinCard, SwipePlaceHolderView.FrameView, SwipeDirectionalView.SwipeDirectionalOption, SwipeDecor> {

    public ChannelCoinCard$DirectionalViewBinder(ChannelCoinCard resolver) {
        super(resolver, R.layout.channel_coin_card, true);
    }

    @Override
    protected void resolveView(ChannelCoinCard resolver) {
        // onResolved writes straight into tvTop, the image views and the text fields, so bindViews
        // must already have assigned them; otherwise the first setText throws
        // NullPointerException.
        resolver.onResolved();
    }

    @Override
    protected void bindViews(ChannelCoinCard resolver, SwipePlaceHolderView.FrameView frameLayout) {
        // Each lookup searches the inflated card frame by id; an id missing from channel_coin_card
        // leaves the field null, and a widget of another type makes the cast throw
        // ClassCastException.
        resolver.viewCard = (CardView) frameLayout.findViewById(R.id.viewCard);
        resolver.tvTop = (TextView) frameLayout.findViewById(R.id.tvTop);
        resolver.ivCatalogPhoto1 = (ImageView) frameLayout.findViewById(R.id.ivCatalogPhoto1);
        resolver.ivCatalogPhoto2 = (ImageView) frameLayout.findViewById(R.id.ivCatalogPhoto2);
        resolver.tvTitle = (TextView) frameLayout.findViewById(R.id.tvTitle);
        resolver.tvMintage = (TextView) frameLayout.findViewById(R.id.tvMintage);
        resolver.tvQuality = (TextView) frameLayout.findViewById(R.id.tvQuality);
        resolver.tvComposition = (TextView) frameLayout.findViewById(R.id.tvComposition);
        resolver.tvFineness = (TextView) frameLayout.findViewById(R.id.tvFineness);
        resolver.tvNetWeight = (TextView) frameLayout.findViewById(R.id.tvNetWeight);
        resolver.tvWeight = (TextView) frameLayout.findViewById(R.id.tvWeight);
        resolver.tvDiameter = (TextView) frameLayout.findViewById(R.id.tvDiameter);
        resolver.tvThickness = (TextView) frameLayout.findViewById(R.id.tvThickness);
        resolver.tvEdge = (TextView) frameLayout.findViewById(R.id.tvEdge);
        resolver.tvMint = (TextView) frameLayout.findViewById(R.id.tvMint);
        resolver.btnNeednot = (Button) frameLayout.findViewById(R.id.btnNeednot);
        resolver.btnWant = (Button) frameLayout.findViewById(R.id.btnWant);
    }

    @Override
    protected void bindClick(final ChannelCoinCard resolver, SwipePlaceHolderView.FrameView frameLayout) {
        // Listeners are looked up again by id rather than taken from resolver.btnWant, so this
        // works regardless of whether bindViews ran first; the card then calls doSwipe(true) on
        // its swipe view.
        frameLayout.findViewById(R.id.btnWant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resolver.onButtonWantClick();
            }
        });

        // The "need not" button calls doSwipe(false) on the same swipe view, the opposite of
        // btnWant.
        frameLayout.findViewById(R.id.btnNeednot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resolver.onButtonNeednotClick();
            }
        });

    }

    @Override
    protected void bindLongClick(ChannelCoinCard resolver, SwipePlaceHolderView.FrameView frameLayout) {

    }

    @Override
    protected void bindViewPosition(ChannelCoinCard cardResolver, int position) {

    }

    @Override
    protected void bindSwipeView(SwipePlaceHolderView.FrameView frameLayout) {

    }

    @Override
    protected void bindSwipeIn(ChannelCoinCard resolver) {
        // The card turns this into swiped(this, 1) on its listener, so the directional variant
        // here is ignored and only the in/out sense reaches the listener.
        resolver.onSwipeIn();
    }

    @Override
    protected void bindSwipeInDirectional(SwipeDirection direction) {

    }

    @Override
    protected void bindSwipeOut(ChannelCoinCard resolver) {
        // Reported to the listener as swiped(this, -1).
        resolver.onSwipedOut();
    }

    @Override
    protected void bindSwipeOutDirectional(SwipeDirection direction) {

    }

    @Override
    protected void bindSwipeInState() {
        // The state callbacks have no resolver parameter and go through getResolver(); on the card
        // they only write a log line.
        getResolver().onSwipeInState();
    }

    @Override
    protected void bindSwipeOutState() {
        getResolver().onSwipeOutState();
    }

    @Override
    protected void bindSwipeCancelState() {
        getResolver().onSwipeCancelState();
    }

    @Override
    protected void bindSwipingDirection(SwipeDirection direction) {

    }

    @Override
    protected void bindSwipeHead(ChannelCoinCard resolver) {
        // Fires when this card becomes the top of the stack; the card forwards it as showed(this).
        resolver.onSwipeHead();
    }

    @Override
    protected void bindSwipeTouch(float distanceX, float distanceY, float xStart, float yStart) {

    }

    @Override
    protected void recycleView() {
        ChannelCoinCard resolver = getResolver();
    }

    @Override
    protected void unbind() {
        // The resolver is read into a local first because setResolver(null) below would make
        // getResolver() return null for the rest of the method.
        ChannelCoinCard resolver = getResolver();
        boolean isNullable = isNullable();
        // Nothing is cleared unless the binder is nullable and still has a card; a second unbind
        // finds a null resolver and does nothing.
        if(resolver != null && isNullable){
            resolver.LOG_TAG = null;

            // Every view field filled by bindViews is dropped, plus the activity, listener, models
            // and swipe view, so the card keeps no reference into the UI. mIndex, mMax and
            // mIsShowed are primitives and stay as they are.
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

            // Detaching last breaks the link from the binder back to the card.
            setResolver(null);
            setAnimationResolver(null);
        }
    }

}
