// Stand-in for PlaceHolderView's SwipePlaceHolderView (com.mindorks:placeholderview, not served):
// a FrameLayout that stacks the added cards, the first one in front. A drag of the front card
// past a third of its width, or doSwipe, swipes it away (right is in) and shows the next.
package com.mindorks.placeholderview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipePlaceHolderView extends FrameLayout {

    public static class SwipeOption {
    }

    public static class FrameView extends FrameLayout {

        SwipeViewBinder<Object, FrameView, ?, ?> binder;
        View inMsg;
        View outMsg;

        public FrameView(Context context) {
            super(context);
        }
    }

    public class SwipeViewBuilder {

        public SwipeViewBuilder setDisplayViewCount(int displayViewCount) {
            mDisplayViewCount = displayViewCount;
            return this;
        }

        public SwipeViewBuilder setSwipeDecor(SwipeDecor swipeDecor) {
            mDecor = swipeDecor;
            return this;
        }
    }

    private final List<FrameView> mCards = new ArrayList<>();
    private int mDisplayViewCount = 20;
    private SwipeDecor mDecor = new SwipeDecor();
    private float mDownX;
    private float mDownY;
    private int mState;

    public SwipePlaceHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeViewBuilder getBuilder() {
        return new SwipeViewBuilder();
    }

    String binderSuffix() {
        return "$SwipeViewBinder";
    }

    /**
     * Binds the card through its generated binder, found by name, e.g. Card$SwipeViewBinder.
     */
    @SuppressWarnings("unchecked")
    public SwipePlaceHolderView addView(Object resolver) {
        FrameView frame = new FrameView(getContext());
        try {
            frame.binder = (SwipeViewBinder<Object, FrameView, ?, ?>) Class.forName(resolver.getClass().getName() + binderSuffix())
                    .getConstructors()[0].newInstance(resolver);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        mCards.add(frame);
        showCards();
        if (mCards.size() == 1) {
            bindHead();
        }
        return this;
    }

    public void doSwipe(boolean isSwipeIn) {
        if (mCards.isEmpty()) {
            return;
        }
        // The front card is removed at once, with no fly-off animation; PlaceHolderView animates
        // it off screen before the next card moves up.
        FrameView top = mCards.remove(0);
        mState = 0;
        removeView(top);
        top.binder.swiped(isSwipeIn);
        top.binder.unbind();
        showCards();
        if (!mCards.isEmpty()) {
            bindHead();
        }
    }

    private void bindHead() {
        SwipeViewBinder<Object, FrameView, ?, ?> binder = mCards.get(0).binder;
        binder.bindSwipeHead(binder.getResolver());
    }

    private void showCards() {
        for (int i = 0; i < mCards.size() && i < mDisplayViewCount; i++) {
            FrameView frame = mCards.get(i);
            if (frame.getParent() == null) {
                LayoutInflater.from(getContext()).inflate(frame.binder.getLayoutId(), frame, true);
                frame.inMsg = addMsg(frame, mDecor.swipeInMsgLayoutId, mDecor.swipeInMsgGravity);
                frame.outMsg = addMsg(frame, mDecor.swipeOutMsgLayoutId, mDecor.swipeOutMsgGravity);
                LayoutParams params = new LayoutParams(mDecor.viewWidth > 0 ? mDecor.viewWidth : LayoutParams.MATCH_PARENT,
                        mDecor.viewHeight > 0 ? mDecor.viewHeight : LayoutParams.MATCH_PARENT, mDecor.viewGravity);
                params.topMargin = mDecor.marginTop;
                // Behind the cards already shown
                addView(frame, 0, params);
                frame.binder.bindView(frame, i);
            }
            frame.setScaleX(1 - i * mDecor.relativeScale);
            frame.setScaleY(1 - i * mDecor.relativeScale);
        }
    }

    private View addMsg(FrameView frame, int layoutId, int gravity) {
        if (layoutId == 0) {
            return null;
        }
        View msg = LayoutInflater.from(getContext()).inflate(layoutId, frame, false);
        msg.setVisibility(GONE);
        frame.addView(msg, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return msg;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getRawX();
            mDownY = ev.getRawY();
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getRawX() - mDownX) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mCards.isEmpty()) {
            return false;
        }
        FrameView top = mCards.get(0);
        float dx = ev.getRawX() - mDownX;
        float dy = ev.getRawY() - mDownY;
        // A swipe is decided only by horizontal distance against a third of the card's width, with
        // no fling speed or angle taken into account.
        int state = Math.abs(dx) < top.getWidth() / 3f ? 0 : (dx > 0 ? 1 : -1);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            top.setTranslationX(dx);
            top.setTranslationY(dy);
            top.setRotation(dx / 20);
            setState(top, state);
            top.binder.touched(dx, dy, mDownX, mDownY);
        } else if (action == MotionEvent.ACTION_UP && state != 0) {
            doSwipe(state > 0);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            top.setTranslationX(0);
            top.setTranslationY(0);
            top.setRotation(0);
            setState(top, 0);
        }
        return true;
    }

    private void setState(FrameView top, int state) {
        if (state == mState) {
            return;
        }
        mState = state;
        if (top.inMsg != null) {
            top.inMsg.setVisibility(state > 0 ? VISIBLE : GONE);
        }
        if (top.outMsg != null) {
            top.outMsg.setVisibility(state < 0 ? VISIBLE : GONE);
        }
        if (state > 0) {
            top.binder.bindSwipeInState();
        } else if (state < 0) {
            top.binder.bindSwipeOutState();
        } else {
            top.binder.bindSwipeCancelState();
        }
    }
}
