/*
 * Binds the switch-camera variant of the template dialog: an AppCompat check box and a message
 * text view under a LinearLayout root. Both inflate overloads hand the inflated root to bind. bind
 * finds the two views in order and builds the only kind of instance this class offers. If either
 * view is absent, a NullPointerException names the first one missing.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class DialogTemplateSwitchcameraBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Kept as AppCompatCheckBox rather than plain CheckBox, so callers get that exact type without
     * casting.
     */
    @NonNull
    public final AppCompatCheckBox cbNoShow;

    @NonNull
    public final TextView tvMessage;

    /**
     * Private; reached only from bind once both views are found.
     */
    private DialogTemplateSwitchcameraBinding(@NonNull LinearLayout rootView,
            @NonNull AppCompatCheckBox cbNoShow, @NonNull TextView tvMessage) {
        this.rootView = rootView;
        this.cbNoShow = cbNoShow;
        this.tvMessage = tvMessage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogTemplateSwitchcameraBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflate(inflater, null, false): no parent, and the root is not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogTemplateSwitchcameraBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so parent only lends layout params. Attaching happens by addView
        // below, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.dialog_template_switchcamera, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogTemplateSwitchcameraBinding bind(@NonNull View rootView) {
        // Leaves the block with id set to the first required view that is missing.
        int id;
        missingId: {
            // cbNoShow is looked up first, so when both views are missing the error names
            // cbNoShow.
            id = R.id.cbNoShow;
            AppCompatCheckBox cbNoShow = ViewBindings.findChildViewById(rootView, id);
            if (cbNoShow == null) {
                break missingId;
            }

            id = R.id.tvMessage;
            TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
            if (tvMessage == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or the cast throws ClassCastException after both
            // lookups succeed.
            return new DialogTemplateSwitchcameraBinding((LinearLayout) rootView, cbNoShow,
                    tvMessage);
        }
        // Converts the id of the failed lookup into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
