/*
 * Builds a rounded counter badge and adds it to the target at construction, centered and hidden;
 * callers then set its position, color and count and show or hide it. The target must be a
 * ViewGroup. The badge gets FrameLayout params, which setBadgePosition later casts back.
 */
package ru.pribeto.catalog.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Counter badge added into the target FrameLayout. Positions: 1 top left, 2 top right, 3 bottom
 * left, 4 bottom right, 5 center.
 */
public class BadgeView extends AppCompatTextView {
    private static final int[] POSITIONS = {Gravity.TOP | Gravity.START, Gravity.TOP | Gravity.END,
            Gravity.BOTTOM | Gravity.START, Gravity.BOTTOM | Gravity.END, Gravity.CENTER};
    private int mValue = 0;

    public BadgeView(Context context, View target) {
        super(context);
        // 5 dp converted to pixels: at density 2.0 this is round(10.0) = 10 px on each side.
        int pad = Math.round(5 * getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setTextColor(Color.WHITE);
        setBadgeBackgroundColor(Color.RED);
        setVisibility(GONE);
        ((ViewGroup) target).addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setBadgePosition(int position) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        // Positions are 1-based: position 3 reads POSITIONS[2], bottom start. A value outside 1 to
        // 5 throws ArrayIndexOutOfBoundsException.
        params.gravity = POSITIONS[position - 1];
        setLayoutParams(params);
    }

    public void setBadgeBackgroundColor(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(100 * getResources().getDisplayMetrics().density);
        background.setColor(color);
        setBackground(background);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Shows the count and returns it.
     */
    public int setValue(int value) {
        mValue = value;
        setText(String.valueOf(value));
        return value;
    }

    public int decrement(int offset) {
        // Subtracts from the stored count, not from the shown text: value 5 with offset 2 shows
        // and returns 3. The result is not clamped, so 1 minus 2 gives -1.
        return setValue(mValue - offset);
    }
}
