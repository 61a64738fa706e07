/*
 * Holds typed references to the views of the corrections layout: a send button, a text input, a
 * radio group, three radio buttons and two text views. Both inflate overloads end in bind, which
 * finds all eight by ID below the root and throws NullPointerException naming the first ID it
 * cannot find. Every view field is final and set once, so a binding is either complete or never
 * created.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

/** Binding for res/layout/fragment_corrections.xml */
public final class FragmentCorrectionsBinding implements ViewBinding {
    /**
     * Typed as LinearLayout because bind casts its argument to that class, so a root of another
     * type fails there with ClassCastException.
     */
    private final LinearLayout rootView;

    public final Button btnSend;

    public final EditText editCorrection;

    public final RadioGroup groupType;

    /**
     * Each radio button is looked up by its own ID, apart from groupType; bind does not check that
     * the buttons sit inside that group.
     */
    public final RadioButton rbData;

    public final RadioButton rbError;

    public final RadioButton rbPhoto;

    public final TextView titleDialog;

    public final TextView tvTypeError;

    /**
     * Private, so callers get instances only through bind, after every lookup has returned a view.
     */
    private FragmentCorrectionsBinding(LinearLayout rootView,
            Button btnSend,
            EditText editCorrection,
            RadioGroup groupType,
            RadioButton rbData,
            RadioButton rbError,
            RadioButton rbPhoto,
            TextView titleDialog,
            TextView tvTypeError) {
        this.rootView = rootView;
        this.btnSend = btnSend;
        this.editCorrection = editCorrection;
        this.groupType = groupType;
        this.rbData = rbData;
        this.rbError = rbError;
        this.rbPhoto = rbPhoto;
        this.titleDialog = titleDialog;
        this.tvTypeError = tvTypeError;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentCorrectionsBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent and no attaching, so the root receives no layout parameters from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCorrectionsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The false argument keeps the inflater from attaching; when attachToParent is true,
        // addView below does it and requires parent to be non-null.
        View root = inflater.inflate(R.layout.fragment_corrections, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentCorrectionsBinding bind(@NonNull View rootView) {
        // Each lookup records its ID so that a missing view can be reported by name.
        int id;
        // The first null lookup breaks out of this block with id still set to that view's ID: if
        // btnSend is found but editCorrection is not, groupType and the later lookups never run
        // and the message names editCorrection.
        missingId: {
            id = R.id.btnSend;
            Button btnSend = ViewBindings.findChildViewById(rootView, id);
            if (btnSend == null) {
                break missingId;
            }

            id = R.id.editCorrection;
            EditText editCorrection = ViewBindings.findChildViewById(rootView, id);
            if (editCorrection == null) {
                break missingId;
            }

            id = R.id.groupType;
            RadioGroup groupType = ViewBindings.findChildViewById(rootView, id);
            if (groupType == null) {
                break missingId;
            }

            id = R.id.rbData;
            RadioButton rbData = ViewBindings.findChildViewById(rootView, id);
            if (rbData == null) {
                break missingId;
            }

            id = R.id.rbError;
            RadioButton rbError = ViewBindings.findChildViewById(rootView, id);
            if (rbError == null) {
                break missingId;
            }

            id = R.id.rbPhoto;
            RadioButton rbPhoto = ViewBindings.findChildViewById(rootView, id);
            if (rbPhoto == null) {
                break missingId;
            }

            id = R.id.titleDialog;
            TextView titleDialog = ViewBindings.findChildViewById(rootView, id);
            if (titleDialog == null) {
                break missingId;
            }

            id = R.id.tvTypeError;
            TextView tvTypeError = ViewBindings.findChildViewById(rootView, id);
            if (tvTypeError == null) {
                break missingId;
            }

            return new FragmentCorrectionsBinding((LinearLayout) rootView, btnSend, editCorrection,
                    groupType, rbData, rbError, rbPhoto, titleDialog, tvTypeError);
        }
        // Resolves the ID to its full name, package:id/entry, so the error tells which view is
        // missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
