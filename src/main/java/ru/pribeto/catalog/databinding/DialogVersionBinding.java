/*
 * Binds the version dialog layout: an AppCompat check box and a version text view under a
 * LinearLayout root. The inflate overloads inflate the layout and hand it to bind. bind is the
 * only way to build an instance; it checks both views in order and throws a NullPointerException
 * naming the first one absent.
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

public final class DialogVersionBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Typed as AppCompatCheckBox, matching the lookup in bind; a view with this id but another
     * type would fail at that assignment.
     */
    @NonNull
    public final AppCompatCheckBox cbNoShow;

    @NonNull
    public final TextView tvVersion;

    /**
     * Private, and only stores what bind has already checked for null.
     */
    private DialogVersionBinding(@NonNull LinearLayout rootView,
            @NonNull AppCompatCheckBox cbNoShow, @NonNull TextView tvVersion) {
        this.rootView = rootView;
        this.cbNoShow = cbNoShow;
        this.tvVersion = tvVersion;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogVersionBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for inflate(inflater, null, false), leaving the root detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogVersionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false; a true attachToParent requires a non-null parent for the addView
        // below.
        View root = inflater.inflate(R.layout.dialog_version, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogVersionBinding bind(@NonNull View rootView) {
        // Leaves the block with id set to the first required view that is missing.
        int id;
        missingId: {
            // Checked before tvVersion, so cbNoShow is the one reported when both are missing.
            id = R.id.cbNoShow;
            AppCompatCheckBox cbNoShow = ViewBindings.findChildViewById(rootView, id);
            if (cbNoShow == null) {
                break missingId;
            }

            id = R.id.tvVersion;
            TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
            if (tvVersion == null) {
                break missingId;
            }

            // The root must be a LinearLayout; otherwise this cast throws ClassCastException.
            return new DialogVersionBinding((LinearLayout) rootView, cbNoShow, tvVersion);
        }
        // Full package:id/entry name of the first missing view, appended to the fixed prefix.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
