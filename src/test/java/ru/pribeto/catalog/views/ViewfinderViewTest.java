/*
 * Checks that a drag started at the centre of a ViewfinderView's framing rectangle moves the
 * rectangle by the finger's offset. A move of 50 across and 40 down must shift its left edge by 50
 * and its top edge by 40.
 */
package ru.pribeto.catalog.views;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewfinderViewTest {

    @Test
    public void dragMovesTheFrameWithTheFinger() {
        ViewfinderView view = new ViewfinderView(RuntimeEnvironment.getApplication(), ViewfinderView.frameDef);
        // The view is given a 1000 by 1600 size before the frame is read; before copies the Rect,
        // so later changes to the returned one cannot alter it.
        view.layout(0, 0, 1000, 1600);
        Rect before = new Rect(view.getFramingRect());
        view.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, before.centerX(), before.centerY(), 0));
        view.onTouch(view, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, before.centerX() + 50, before.centerY() + 40, 0));
        assertEquals(before.left + 50, view.getFramingRect().left);
        assertEquals(before.top + 40, view.getFramingRect().top);
    }
}
