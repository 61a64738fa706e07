/*
 * Binds one coin card to the swipe stack without direction events. It fills the card's public
 * views from channel_coin_card and sends button taps back to the card, which swipes its stack.
 * Swipe-in, swipe-out and head events reach the card, which passes them to its listener as a
 * direction code or as "shown". State events are only logged. When the binder is nullable, unbind
 * drops every reference the card holds.
 */
package ru.pribeto.catalog.views;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.mindorks.placeholderview.SwipeDecor;
import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.mindorks.placeholderview.SwipeViewBinder;

import ru.pribeto.catalog.R;

/**
 * Lightweight alternative to SwipeDirectionalViewBinder which doesn't provide directional functionality.
 *
 */

public class ChannelCoinCard$SwipeViewBinder extends SwipeViewBinder<ChannelCoinCard, SwipePlaceHolderView.FrameView, SwipePlaceHolderView.SwipeOption, SwipeDecor> {

    public ChannelCoinCard$SwipeViewBinder(ChannelCoinCard resolver) {
        super(resolver, R.layout.channel_coin_card, true);
    }

    @Override
    protected void resolveView(ChannelCoinCard resolver) {
        // onResolved fills tvTop, the photos and the specs, so it depends on the fields that
        // bindViews sets.
        resolver.onResolved();
    }

    @Override
    protected void bindViews(ChannelCoinCard resolver, SwipePlaceHolderView.FrameView frameLayout) {
        // A layout id without a matching view leaves its field null, and onResolved would then
        // fail when it writes to it.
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
        // Button taps end in doSwipe(true) for "want" and doSwipe(false) for "need not" on the
        // card's swipe view.
        frameLayout.findViewById(R.id.btnWant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resolver.onButtonWantClick();
            }
        });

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
        // Becomes swiped(this, 1) on the card's listener; the listener is skipped if it is null.
        resolver.onSwipeIn();
    }

    @Override
    protected void bindSwipeOut(ChannelCoinCard resolver) {
        // Becomes swiped(this, -1) on the card's listener.
        resolver.onSwipedOut();
    }


    @Override
    protected void bindSwipeInState() {
        // No resolver is passed, so the card is taken from getResolver(); these three state
        // callbacks only log.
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
    protected void bindSwipeHead(ChannelCoinCard resolver) {
        // The card reports itself as showed when it reaches the head of the stack.
        resolver.onSwipeHead();
    }

    @Override
    protected void recycleView() {
        ChannelCoinCard resolver = getResolver();
    }

    @Override
    protected void unbind() {
        // The card is kept in a local before setResolver(null) detaches it at the end.
        ChannelCoinCard resolver = getResolver();
        boolean isNullable = isNullable();
        // Clearing happens only for a nullable binder with a card still attached, so a repeated
        // unbind is a no-op.
        if(resolver != null && isNullable){
            resolver.LOG_TAG = null;

            // All seventeen view fields from bindViews are cleared, as well as LOG_TAG, the
            // activity, listener, coin, coin type and swipe view. mIndex, mMax and mIsShowed are
            // not touched.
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

            setResolver(null);
            setAnimationResolver(null);
        }
    }
}
