/*
 * Reuses the plain list binder's card wiring unchanged and adds the load-more hook, which does
 * nothing for these cards.
 */
package ru.pribeto.catalog.views;

import com.mindorks.placeholderview.LoadMoreCallbackBinder;

public class ChannelCoinCard$LoadMoreViewBinder extends ChannelCoinCard$ViewBinder implements LoadMoreCallbackBinder<ChannelCoinCard> {

    public ChannelCoinCard$LoadMoreViewBinder(ChannelCoinCard resolver) {
        super(resolver);
    }

    @Override
    public void bindLoadMore(ChannelCoinCard resolver) {
    }
}
