/*
 * Binds a coin card as an expandable item. It uses the same view lookup and button routing as the
 * swipe binders, and a tap on the card's root view toggles between expanded and collapsed. Expand,
 * collapse, position and animation hooks do nothing here. unbind is empty, so unlike the other
 * binders it leaves the card's fields set.
 */
package ru.pribeto.catalog.views;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.mindorks.placeholderview.ExpandableViewBinder;

import ru.pribeto.catalog.R;

public class ChannelCoinCard$ExpandableViewBinder extends ExpandableViewBinder<ChannelCoinCard,View> {

    public ChannelCoinCard$ExpandableViewBinder(ChannelCoinCard channelCoinCard) {
        super(channelCoinCard, R.layout.channel_coin_card, true, false, false);
    }

    @Override
    protected void resolveView(ChannelCoinCard resolver) {
        // Must follow bindViews, because onResolved writes into the fields that bindViews assigns.
        resolver.onResolved();
    }

    @Override
    protected void bindViewPosition(ChannelCoinCard resolver, int position) {

    }

    @Override
    protected void bindViews(ChannelCoinCard resolver, View view) {
        // The lookups run on the item's root view; ids not found in channel_coin_card give null
        // fields.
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
        // Both buttons call doSwipe on the card's stored swipe view even in this expandable use,
        // so mSwipeView must be non-null when they are tapped.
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
    protected void bindToggle(ChannelCoinCard resolver, View view) {
        // The listener is set on the whole root view, so a tap anywhere outside the buttons and
        // images, which have their own listeners, flips the state.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isExpanded() is read at tap time, so a collapsed item expands and an expanded
                // one collapses.
                if(isExpanded()){
                    collapse();
                }else{
                    expand();
                }
            }
        });

    }

    @Override
    protected void bindCollapse(ChannelCoinCard resolver) {

    }

    @Override
    protected void bindExpand(ChannelCoinCard resolver) {

    }

    @Override
    protected void bindChildPosition(int position) {

    }

    @Override
    protected void bindParentPosition(int position) {

    }

    @Override
    @Deprecated
    protected void bindAnimation(int duration, int totalDuration, View view) {
    }

    @Override
    protected void recycleView() {
        ChannelCoinCard resolver = getResolver();

    }

    @Override
    @Deprecated
    protected void unbind() {
    }
}
