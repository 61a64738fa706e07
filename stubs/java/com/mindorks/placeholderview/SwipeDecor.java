// Stand-in for PlaceHolderView's SwipeDecor: size, place and swipe messages of the swipe cards.
package com.mindorks.placeholderview;

import android.view.Gravity;
import android.view.ViewGroup;

/**
 * Each setter only stores its value in the matching field and returns this same object, so calls
 * can chain; width and height start as MATCH_PARENT, gravity as CENTER, the rest as zero.
 */
public class SwipeDecor {

    int marginTop;
    int viewGravity = Gravity.CENTER;
    float relativeScale;
    int viewWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    int viewHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    int swipeInMsgLayoutId;
    int swipeInMsgGravity;
    int swipeOutMsgLayoutId;
    int swipeOutMsgGravity;

    public SwipeDecor setMarginTop(int marginTop) {
        this.marginTop = marginTop;
        return this;
    }

    public SwipeDecor setViewGravity(int viewGravity) {
        this.viewGravity = viewGravity;
        return this;
    }

    public SwipeDecor setRelativeScale(float relativeScale) {
        this.relativeScale = relativeScale;
        return this;
    }

    public SwipeDecor setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
        return this;
    }

    public SwipeDecor setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
        return this;
    }

    public SwipeDecor setSwipeInMsgLayoutId(int swipeInMsgLayoutId) {
        this.swipeInMsgLayoutId = swipeInMsgLayoutId;
        return this;
    }

    public SwipeDecor setSwipeInMsgGravity(int swipeInMsgGravity) {
        this.swipeInMsgGravity = swipeInMsgGravity;
        return this;
    }

    public SwipeDecor setSwipeOutMsgLayoutId(int swipeOutMsgLayoutId) {
        this.swipeOutMsgLayoutId = swipeOutMsgLayoutId;
        return this;
    }

    public SwipeDecor setSwipeOutMsgGravity(int swipeOutMsgGravity) {
        this.swipeOutMsgGravity = swipeOutMsgGravity;
        return this;
    }
}
