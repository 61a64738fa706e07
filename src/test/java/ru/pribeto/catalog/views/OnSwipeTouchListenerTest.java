/*
 * Feeds an OnSwipeTouchListener subclass synthetic horizontal gestures and counts which callback
 * fires. A 300-pixel move to the right or left must give one swipe in that direction, and a
 * 5-pixel move must give neither.
 */
package ru.pribeto.catalog.views;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnSwipeTouchListenerTest {

    /**
     * JUnit creates a new instance for each test method, so both counters and the listener start
     * fresh every time.
     */
    private int left, right;

    private final OnSwipeTouchListener listener = new OnSwipeTouchListener(RuntimeEnvironment.getApplication()) {
        @Override
        public void onSwipeLeft() {
            left++;
        }

        @Override
        public void onSwipeRight() {
            right++;
        }
    };

    // A horizontal move of dx pixels in 40 ms: down, four moves, up.
    private void move(float dx) {
        View v = new View(RuntimeEnvironment.getApplication());
        long t = SystemClock.uptimeMillis();
        // All events share downTime t, so they form one gesture; y stays at 100 throughout, so
        // only x changes.
        listener.onTouch(v, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        for (int i = 1; i <= 4; i++)
            listener.onTouch(v, MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 200 + dx * i / 4, 100, 0));
        // Up comes at t + 45, 5 ms after the last move, at the final x of 200 + dx.
        listener.onTouch(v, MotionEvent.obtain(t, t + 45, MotionEvent.ACTION_UP, 200 + dx, 100, 0));
    }

    @Test
    public void flingRightCallsOnSwipeRight() {
        move(300);
        assertEquals(1, right);
        assertEquals(0, left);
    }

    @Test
    public void flingLeftCallsOnSwipeLeft() {
        move(-300);
        assertEquals(1, left);
        assertEquals(0, right);
    }

    @Test
    public void shortMoveCallsNeither() {
        move(5);
        assertEquals(0, left);
        assertEquals(0, right);
    }
}
