// Stand-in for PlaceHolderView's SwipeDirectionalViewBinder: a SwipeViewBinder that also hears
// the direction of the drag and of the swipe.
package com.mindorks.placeholderview;

import android.widget.FrameLayout;

public abstract class SwipeDirectionalViewBinder<T, F extends FrameLayout, O extends SwipeDirectionalView.SwipeDirectionalOption, D extends SwipeDecor> extends SwipeViewBinder<T, F, O, D> {

    public SwipeDirectionalViewBinder(T resolver, int layoutId, boolean nullable) {
        super(resolver, layoutId, nullable);
    }

    @Override
    void swiped(boolean isSwipeIn) {
        super.swiped(isSwipeIn);
        // Here swipe-in always reports RIGHT and swipe-out LEFT; PlaceHolderView takes the
        // direction from the drag itself, vertical and diagonal included.
        if (isSwipeIn) {
            bindSwipeInDirectional(SwipeDirection.RIGHT);
        } else {
            bindSwipeOutDirectional(SwipeDirection.LEFT);
        }
    }

    @Override
    void touched(float distanceX, float distanceY, float xStart, float yStart) {
        bindSwipingDirection(distanceX > 0 ? SwipeDirection.RIGHT : SwipeDirection.LEFT);
        bindSwipeTouch(distanceX, distanceY, xStart, yStart);
    }

    protected abstract void bindSwipeInDirectional(SwipeDirection direction);

    protected abstract void bindSwipeOutDirectional(SwipeDirection direction);

    protected abstract void bindSwipingDirection(SwipeDirection direction);

    protected abstract void bindSwipeTouch(float distanceX, float distanceY, float xStart, float yStart);
}
