// Stand-in for PlaceHolderView's ViewBinder: base of the generated <Card>$...ViewBinder classes,
// which bind a card object (the resolver) to its inflated layout.
package com.mindorks.placeholderview;

import android.view.View;

public abstract class ViewBinder<T, V extends View> {

    private T mResolver;
    private final int mLayoutId;
    private final boolean mNullable;

    public ViewBinder(T resolver, int layoutId, boolean nullable) {
        mResolver = resolver;
        mLayoutId = layoutId;
        mNullable = nullable;
    }

    void bindView(V view, int position) {
        bindViews(mResolver, view);
        bindViewPosition(mResolver, position);
        bindClick(mResolver, view);
        bindLongClick(mResolver, view);
        resolveView(mResolver);
    }

    int getLayoutId() {
        return mLayoutId;
    }

    protected T getResolver() {
        return mResolver;
    }

    protected void setResolver(T resolver) {
        mResolver = resolver;
    }

    // This stand-in runs no animations, so there is nothing to keep.
    protected void setAnimationResolver(T animationResolver) {
    }

    protected boolean isNullable() {
        return mNullable;
    }

    protected abstract void resolveView(T resolver);

    protected abstract void bindViews(T resolver, V view);

    protected abstract void bindClick(T resolver, V view);

    protected abstract void bindLongClick(T resolver, V view);

    protected abstract void bindViewPosition(T resolver, int position);

    protected abstract void recycleView();

    protected abstract void unbind();
}
