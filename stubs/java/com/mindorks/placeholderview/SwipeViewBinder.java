// Stand-in for PlaceHolderView's SwipeViewBinder: binder of a card in a SwipePlaceHolderView,
// told of swipe states, the swipe itself and the card reaching the top.
package com.mindorks.placeholderview;

import android.widget.FrameLayout;

public abstract class SwipeViewBinder<T, F extends FrameLayout, O extends SwipePlaceHolderView.SwipeOption, D extends SwipeDecor> extends ViewBinder<T, F> {

    public SwipeViewBinder(T resolver, int layoutId, boolean nullable) {
        super(resolver, layoutId, nullable);
    }

    @Override
    void bindView(F view, int position) {
        super.bindView(view, position);
        bindSwipeView(view);
    }

    void swiped(boolean isSwipeIn) {
        if (isSwipeIn) {
            bindSwipeIn(getResolver());
        } else {
            bindSwipeOut(getResolver());
        }
    }

    void touched(float distanceX, float distanceY, float xStart, float yStart) {
    }

    protected abstract void bindSwipeView(F view);

    protected abstract void bindSwipeIn(T resolver);

    protected abstract void bindSwipeOut(T resolver);

    protected abstract void bindSwipeInState();

    protected abstract void bindSwipeOutState();

    protected abstract void bindSwipeCancelState();

    protected abstract void bindSwipeHead(T resolver);
}
