package ru.pribeto.catalog.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner of fragment_export. ExportFragment uses it through the Spinner API only, with
 * CheckableSpinnerAdapter for the multi-select filters.
 */
public class CustomSpinner extends AppCompatSpinner {

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
