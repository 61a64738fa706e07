/*
 * Draws a camera viewfinder overlay: a translucent grey mask over the whole view, with a
 * transparent circular or wide-rectangle hole outlined in frameColor, and lets the user drag the
 * frame and pinch to resize it. The first layout records the view size, then calcFramingRect
 * derives a square frame from sizeRect, counted in twentieths of the shorter side. onDraw paints a
 * cached full-view bitmap that is rebuilt only after the frame or colour changes. onTouch feeds
 * the scale detector, moves the frame while dragging and reports RESIZE_FRAME, FOCUS_START or a
 * three-finger long click through OnTouchedListener, while pinch size changes also go to
 * OnResizeListener.
 */
package ru.pribeto.catalog.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;

public final class ViewfinderView extends View implements View.OnTouchListener {
    public static final String LOG_TAG = "Catalog:ViewfinderView:";
    /**
     * Frame size is measured in units of the shorter view side divided by frameDiv. The
     * constructor replaces sizes outside frameMin..frameMax with frameDef, and pinching clamps to
     * that range, so the frame spans 25% to 80% of the shorter side.
     */
    public static final int frameMin = 5;
    public static final int frameMax = 16;

    public static final int frameDef = 10;
    public static final int frameDiv = 20;
    /**
     * Action codes passed to OnTouchedListener.OnTouched.
     */
    public static final int RESIZE_FRAME = 0;
    public static final int FOCUS_START = 1;
    public static final int THREE_FINGERS_LONG_CLICK = 2;

    public static final int FRAME_CIRCLE = 0;
    public static final int FRAME_RECTANGLE = 1;

    public interface OnTouchedListener {
        void OnTouched(int action);
    }

    OnTouchedListener onTouchedListener;

    public interface OnResizeListener {
        void OnResized(int size);
    }
    OnResizeListener onResizeListener;

    private int frameForm = FRAME_CIRCLE;

    private Rect frame = null;
    private Bitmap circleFrame = null;
    private Bitmap rectangleFrame = null;
    /**
     * Set once on the first layout; until then calcFramingRect only records the form and leaves
     * frame null.
     */
    private Point screenResolution = null;
    private final int maskColor = Color.argb(180, 100, 100, 100);

    public static final int colorWhite = 0xFFFFFFFF;
    public static final int colorGreen = 0xFF00FF00;
    public static final int colorRed   = 0xFFFF0000;

    private int frameColor = colorWhite;

    ScaleGestureDetector mScaleDetector;
    private boolean drag = false;
    private boolean zoom = false;

    /**
     * Offset of the touch from the frame's top-left corner, kept so the frame does not jump to the
     * finger while dragging; lastX/lastY hold the down point for tap detection.
     */
    private int dragX;
    private int dragY;
    private int lastX;
    private int lastY;

    private int sizeRect;

    /**
     * mHandler exists only while a three-finger timer is pending, and clearing isThreePointer
     * stops a pending timer from firing.
     */
    private Handler mHandler;
    private boolean isThreePointer;

    public ViewfinderView(Context context, int size) {
        super(context);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        // For example, a size of 20 is out of range and becomes 10.
        sizeRect = (size < frameMin || size > frameMax) ? frameDef : size;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        MLog.d(LOG_TAG, "onLayout");
        super.onLayout(changed, left, top, right, bottom);
        // Only the first layout's size is kept; later layouts reuse it even if the view size
        // changed.
        if (screenResolution == null) {
            screenResolution = new Point(getWidth(), getHeight());
            MLog.d(LOG_TAG, "screenResolution=" + screenResolution);
        }

        calcFramingRect(sizeRect, frameForm);
    }

    public Rect getFramingRect() {
        return frame;
    }

    /**
     * With a 1080x1920 view and size 10, frameSide = 1080*10/20 = 540. The first call centres the
     * frame at left 270, top 690; later calls keep the current centre and change only the side.
     */
    public void calcFramingRect(int size, int form) {
        frameForm = form;
        if (screenResolution == null) {
            return;
        }

        int frameSide;
        if (screenResolution.x > screenResolution.y) {
            frameSide = screenResolution.y * size / frameDiv;
        } else {
            frameSide = screenResolution.x * size / frameDiv;
        }

        if (frame == null) {
            int left = (screenResolution.x - frameSide) / 2;
            int top = (screenResolution.y - frameSide) / 2;
            frame = new Rect(left, top, left + frameSide, top + frameSide);
        } else {
            int centerX = frame.left + frame.width() / 2;
            int centerY = frame.top + frame.height() / 2;
            int left = centerX - frameSide / 2;
            int top  = centerY - frameSide / 2;

            // Keeps a 2px margin at the left and top and 1px at the right and bottom. Because
            // frameSide is at most 80% of the shorter side, these bounds never cross.
            if(left < 2) {
                left = 2;
            }
            if(top < 2) {
                top  = 2;
            }
            if(left > screenResolution.x - frameSide - 1) {
                left = screenResolution.x - frameSide - 1;
            }
            if(top > screenResolution.y - frameSide - 1) {
                top  = screenResolution.y - frameSide - 1;
            }

            frame = new Rect(left, top, left + frameSide, top + frameSide);
        }

        // Clearing both caches makes onDraw rebuild the bitmap for the new frame.
        circleFrame = null;
        rectangleFrame = null;
        invalidate();
    }

    /**
     * Moves the frame to a new top-left corner without changing its size, clamps it inside the
     * view, and stores the corner in preferences. It does not invalidate, so onTouch asks for the
     * redraw.
     */
    private void adjustFramingRect(int left, int top) {
        if (left < 2) {
            left = 2;
        }
        if (top < 2) {
            top = 2;
        }

        if(left < 2) {
            left = 2;
        }
        if(top < 2) {
            top  = 2;
        }
        if(left > screenResolution.x - frame.width() - 1) {
            left = screenResolution.x - frame.width() - 1;
        }
        if(top > screenResolution.y - frame.height() - 1) {
            top  = screenResolution.y - frame.height() - 1;
        }

        PrefUtils.putInt("frame.left", left);
        PrefUtils.putInt("frame.top", top);
        frame = new Rect(left, top, left + frame.width(), top + frame.height());
        circleFrame = null;
        rectangleFrame = null;
    }

    /**
     * Clears the cached bitmaps so the outline is redrawn in the new colour, e.g. colorGreen.
     */
    public void setFrameColor(int color) {
        MLog.d(LOG_TAG, "setFrameColor");
        frameColor = color;
        circleFrame = null;
        rectangleFrame = null;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        MLog.d(LOG_TAG, "onDraw");
        // Before the first layout there is no frame, so nothing is drawn.
        if (frame == null) {
            return;
        }

        // A bitmap is built only while its cache is null. calcFramingRect, adjustFramingRect and
        // setFrameColor clear both caches.
        if(frameForm == FRAME_CIRCLE && circleFrame == null) {
            circleFrame = createCircleFrame();
        }
        if(frameForm == FRAME_RECTANGLE && rectangleFrame == null) {
            rectangleFrame = createRectangleFrame();
        }
        if(frameForm == FRAME_CIRCLE) {
            canvas.drawBitmap(circleFrame, 0, 0, null);
        }
        if(frameForm == FRAME_RECTANGLE) {
            canvas.drawBitmap(rectangleFrame, 0, 0, null);
        }
    }

    /**
     * The circle is inscribed in the square frame. For a 540px frame at (270,690), the radius is
     * 270 and the centre is (540,960).
     */
    private Bitmap createCircleFrame() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        float cx = Math.min(frame.width(), frame.height()) / 2.0f;
        float x = frame.left + cx;
        float y = frame.top + cx;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // background
        paint.setColor(maskColor);
        canvas.drawRect(new RectF(0, 0, getWidth(), getHeight()), paint);

        // hole
        paint.setColor(Color.TRANSPARENT);
        // SRC_OUT with a fully transparent source leaves zero alpha wherever the circle covers,
        // cutting the hole through the mask. The mode stays set on the paint for the outline drawn
        // next.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        canvas.drawCircle(x, y, cx, paint);

        // frame
        paint.setColor(frameColor);
        paint.setStrokeWidth(3.0f);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(x, y, cx, paint);
        return bitmap;
    }

    private Bitmap createRectangleFrame() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // background
        paint.setColor(maskColor);
        canvas.drawRect(new RectF(0, 0, getWidth(), getHeight()), paint);

        // Removes 20% of the height from the top and from the bottom, so a 540px frame gives a gap
        // of 108 and a hole 540 wide and 324 tall.
        int gap = (int)Math.round(frame.height() * 0.4/2.0);

        // hole
        paint.setColor(Color.TRANSPARENT);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        RectF rect = new RectF(frame.left, frame.top+gap, frame.right, frame.bottom-gap);
        canvas.drawRect(rect, paint);

        // frame
        paint.setColor(frameColor);
        paint.setStrokeWidth(2.0f);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(rect, paint);
        return bitmap;
    }

    /**
     * startScale accumulates the pinch factor since the last size step. Once the rounded size
     * changes, it resets to 1 so that further scaling is relative to the new sizeRect.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        float startScale;
        float endScale;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            startScale = 1.0f;

            MLog.d(LOG_TAG, "onScaleBegin");
            // A pinch cancels any drag so the frame is not moved during the zoom, and zoom makes
            // ACTION_UP report RESIZE_FRAME.
            drag = false;
            zoom = true;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            float f = detector.getScaleFactor();
            startScale *= f;

            // With sizeRect 10 and an accumulated scale of 1.06, s = round(10.6) = 11, which
            // triggers a resize; at 1.04, s stays 10 and nothing changes.
            int s = Math.round(sizeRect * startScale);
            MLog.d(LOG_TAG, "startScale=" + startScale + ",  s=" + s);

            if (s > frameMax) {
                s = frameMax;
            }

            if (s < frameMin) {
                s = frameMin;
            }

            if (s != sizeRect) {
                startScale = 1.0f;
                sizeRect = s;
                calcFramingRect(sizeRect, frameForm);

                if(onResizeListener != null) {
                    onResizeListener.OnResized(sizeRect);
                }
            }

            MLog.d(LOG_TAG, "sizeRect=" + sizeRect);
            return true;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event goes to the scale detector before the view's own handling.
        mScaleDetector.onTouchEvent(event);

        int x = (int) event.getX();
        int y = (int) event.getY();

        // Three pointers start a single 5000 ms timer, since no handler exists yet. If no
        // ACTION_UP has cleared isThreePointer when it fires, THREE_FINGERS_LONG_CLICK is
        // reported.
        if(event.getPointerCount() == 3) {
            MLog.d(LOG_TAG, "DOWN pointers=" + event.getPointerCount());
            isThreePointer = true;

            if(mHandler == null) {
                mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MLog.d(LOG_TAG, "5 second estimated.");
                        if(isThreePointer) {
                            MLog.d(LOG_TAG, "LongClick ThreeFingers");
                            isThreePointer = false;
                            onTouchedListener.OnTouched(THREE_FINGERS_LONG_CLICK);
                        }
                    }
                }, 5000);
            }
        }

        // The action is compared unmasked, so secondary-pointer down and up events carry index
        // bits, reach default and return false.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Only a touch strictly inside the frame starts a drag, and the offset from the
                // corner is remembered.
                if (x > frame.left && x < frame.right && y > frame.top && y < frame.bottom) {
                    drag = true;
                    dragX = x - frame.left;
                    dragY = y - frame.top;
                    lastX = x;
                    lastY = y;
                }
                break;

            case MotionEvent.ACTION_UP:
                isThreePointer = false;
                if(mHandler != null) {
                    // Removes the pending long-click timer so that lifting the fingers cancels it.
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler = null;
                }

                if (drag) {
                    // Movement under 5px counts as a tap. For example, down at (300,800) and up at
                    // (303,802) clears drag, so FOCUS_START is reported.
                    if (Math.abs(x - lastX) < 5 && Math.abs(y - lastY) < 5) {
                        drag = false;
                    }
                }

                dragX = -1;
                dragY = -1;

                if(onTouchedListener != null) {
                    if (drag || zoom) {
                        MLog.d(LOG_TAG, "ACTION_UP resize_frame");
                        onTouchedListener.OnTouched(RESIZE_FRAME);
                    } else {
                        MLog.d(LOG_TAG, "ACTION_UP focus_start");
                        onTouchedListener.OnTouched(FOCUS_START);
                    }
                }

                // Both flags are reset so the next gesture starts clean.
                drag = false;
                zoom = false;

                break;

            case MotionEvent.ACTION_MOVE:
                if (drag) {
                    // The new corner is the finger position minus the grab offset. Grabbing 40px
                    // right of the left edge and moving to x=500 gives left = 460.
                    adjustFramingRect(x - dragX, y - dragY);
                    v.invalidate();
                }
                break;

            default:
                return false;
        }

        return true;
    }

    public void setOnTouchedListener(OnTouchedListener listener) {
        onTouchedListener = listener;
    }

    /**
     * The listener receives the new size only when a pinch changes sizeRect.
     */
    public void setOnResizeListener(OnResizeListener listener) {
        onResizeListener = listener;
    }


}
