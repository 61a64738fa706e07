/*
 * Keeps the image view square by giving it a measured height equal to its measured width.
 */
package ru.pribeto.catalog.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The normal measure pass runs first so getMeasuredWidth is set. The height is then
        // overridden, and a 120px-wide view becomes 120x120.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int fullWidth = getMeasuredWidth();
        setMeasuredDimension(fullWidth, fullWidth);
    }
}
