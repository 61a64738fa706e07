/*
 * Overrides setText, through which each text change passes. It wraps the text in a
 * SpannableStringBuilder, puts an ImageSpan over each marker whose name resolves to a drawable
 * resource, and hands the result on as spannable.
 */
package ru.pribeto.catalog.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TextView that replaces each [img src=name/] in its text with the drawable of that name, scaled to
 * the line height. Unknown names stay as text.
 */
public class TextViewWithImages extends AppCompatTextView {
    private static final Pattern IMG = Pattern.compile("\\[img src=(\\w+)/\\]");

    public TextViewWithImages(Context context) {
        super(context);
    }

    public TextViewWithImages(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewWithImages(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null) {
            // Null goes to the superclass unchanged, since there is nothing to scan.
            super.setText(null, type);
            return;
        }
        SpannableStringBuilder s = new SpannableStringBuilder(text);
        Matcher m = IMG.matcher(text);
        // Images are sized to the line height at the time of the call, so a later change of text
        // size applies only on the next setText.
        int size = getLineHeight();
        while (m.find()) {
            int id = getResources().getIdentifier(m.group(1), "drawable", getContext().getPackageName());
            // getIdentifier returns 0 for an unknown name, so that marker stays as plain text.
            if (id == 0) continue;
            Drawable d = ContextCompat.getDrawable(getContext(), id);
            // Keeps the aspect ratio at line height: a 24x12 drawable with size 40 gets bounds
            // 80x40. The max guards against dividing by a zero or negative intrinsic height.
            d.setBounds(0, 0, size * d.getIntrinsicWidth() / Math.max(1, d.getIntrinsicHeight()), size);
            // The span covers the whole marker, so its characters are drawn as the image while the
            // text still contains them.
            s.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        super.setText(s, BufferType.SPANNABLE);
    }
}
