/*
 * Shows an image scaled to fit and centered, lets the user pinch it up to four times that fit, and
 * lets them drag it while zoomed. fit builds the base matrix whenever the drawable or the view
 * size changes and resets mScale to 1. The scale listener and onTouchEvent then post changes onto
 * the same mMatrix, and each ends in fixTranslation, which pulls the image back to centered or to
 * the view edges. After every touch event the attached ViewPager2 has swiping turned on or off.
 */
package ru.pribeto.catalog.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * ImageView with pinch zoom (1x to 4x of the fitted size) and pan. While zoomed or pinched, the
 * pager given to setPagerView does not swipe.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;
    private Matrix mMatrix;
    /**
     * Zoom relative to the fit from fit(), kept between 1 and MAX_SCALE; panning and pager locking
     * compare it with 1.
     */
    private float mScale = 1f;
    private final PointF mLast = new PointF();
    private ScaleGestureDetector mScaleDetector;
    private ViewPager2 mPager;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the target zoom, then divides by the current zoom to get the step to
                // post. Example: mScale 3.5 and a gesture factor of 1.5 give min(4, 5.25) = 4, so
                // the step is 4 / 3.5 ≈ 1.14; at mScale 1 a factor of 0.8 clamps to 1, so the step
                // is 1 and the image never shrinks below the fit.
                float factor = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor())) / mScale;
                mScale *= factor;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                return true;
            }
        });
    }

    public void setPagerView(ViewPager2 pager) {
        mPager = pager;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /**
     * Fits the whole image centered in the view and resets the zoom.
     */
    private void fit() {
        Drawable d = getDrawable();
        // A width of 0 means no layout yet; onSizeChanged calls fit again once the size is known.
        if (mMatrix == null || d == null || getWidth() == 0) return;
        // Takes the smaller ratio so the whole image fits. Example: view 1080x1920 and image
        // 2000x1000 give min(0.54, 1.92) = 0.54, a 1080x540 image translated by (0, 690).
        float s = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        mMatrix.setScale(s, s);
        mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * s) / 2, (getHeight() - d.getIntrinsicHeight() * s) / 2);
        mScale = 1f;
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) return super.onTouchEvent(event);
        mScaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mScale > 1f && !mScaleDetector.isInProgress()) {
            mMatrix.postTranslate(event.getX() - mLast.x, event.getY() - mLast.y);
            fixTranslation();
        }
        // Updated on every event, ACTION_DOWN included, so the first move is measured from where
        // the finger landed.
        mLast.set(event.getX(), event.getY());
        if (mPager != null) mPager.setUserInputEnabled(mScale <= 1f && event.getPointerCount() < 2);
        return true;
    }

    /**
     * Centers the image along an axis where it is smaller than the view, otherwise keeps the view
     * covered.
     */
    private void fixTranslation() {
        float[] v = new float[9];
        mMatrix.getValues(v);
        mMatrix.postTranslate(fix(v[Matrix.MTRANS_X], getWidth(), getDrawable().getIntrinsicWidth() * v[Matrix.MSCALE_X]),
                fix(v[Matrix.MTRANS_Y], getHeight(), getDrawable().getIntrinsicHeight() * v[Matrix.MSCALE_Y]));
        setImageMatrix(mMatrix);
    }

    private static float fix(float trans, float view, float content) {
        // Returns a delta, not a position. Smaller content is centered: view 1080, content 540,
        // offset 100 gives 270 - 100 = 170. Larger content keeps its offset between view - content
        // and 0: offset -1200 with view 1080 and content 2160 clamps to -1080, a delta of 120.
        if (content <= view) return (view - content) / 2 - trans;
        return Math.max(view - content, Math.min(0, trans)) - trans;
    }
}
