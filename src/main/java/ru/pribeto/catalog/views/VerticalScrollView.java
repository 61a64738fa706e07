/*
 * A ScrollView without fading edges that takes touch events away from its children only for mostly
 * vertical drags, leaving horizontal drags to them.
 */
package ru.pribeto.catalog.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {
    private final GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new YScrollDetector());
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The superclass runs first so it keeps tracking the gesture. The detector returns true
        // only when onScroll sees a larger vertical step than horizontal one, for example
        // distanceX 2 and distanceY 10. Only then is the superclass decision returned.
        boolean flag = super.onInterceptTouchEvent(ev);
        if (gestureDetector.onTouchEvent(ev)) {
            return flag;
        }
        return false;
    }

    // Return false if we're scrolling in the x direction
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            try {
               return Math.abs(distanceY) > Math.abs(distanceX);
            } catch (Exception e) {
               return false;
            }
        }

    }
}
