/*
 * Holds typed references to the views of the contacts layout and builds them either by inflating
 * that layout or by binding a view tree that is already inflated. Both inflate overloads end in
 * bind, which looks up eight required views by ID below the root, in a fixed order, and fails on
 * the first one it cannot find. Every view field is final and set once by the private constructor,
 * so instances come only from inflate or bind.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

/** Binding for res/layout/fragment_contacts.xml */
public final class FragmentContactsBinding implements ViewBinding {
    /**
     * Typed as FrameLayout because bind casts the view it receives to that class; a root of any
     * other class fails there with ClassCastException.
     */
    private final FrameLayout rootView;

    public final Button btnAuction;

    public final Button btnCopyPhoneId;

    public final Button btnEmail;

    public final Button btnTelegram;

    public final Button btnViber;

    public final Button btnWhatsapp;

    public final TextView labelPhoneId;

    public final TextView textView9;

    /**
     * Private, so an instance exists only after bind has found every required view non-null.
     */
    private FragmentContactsBinding(FrameLayout rootView,
            Button btnAuction,
            Button btnCopyPhoneId,
            Button btnEmail,
            Button btnTelegram,
            Button btnViber,
            Button btnWhatsapp,
            TextView labelPhoneId,
            TextView textView9) {
        this.rootView = rootView;
        this.btnAuction = btnAuction;
        this.btnCopyPhoneId = btnCopyPhoneId;
        this.btnEmail = btnEmail;
        this.btnTelegram = btnTelegram;
        this.btnViber = btnViber;
        this.btnWhatsapp = btnWhatsapp;
        this.labelPhoneId = labelPhoneId;
        this.textView9 = textView9;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentContactsBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent and false, so the root gets no layout parameters from a container and
        // is attached nowhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentContactsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attaching fixed to false so the parent only supplies layout parameters;
        // attaching, when asked, is done by addView below, which needs a non-null parent in that
        // case.
        View root = inflater.inflate(R.layout.fragment_contacts, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentContactsBinding bind(@NonNull View rootView) {
        // Each lookup records its ID so that a missing view can be reported by name.
        int id;
        // A null lookup leaves the block by break while id still holds that view's ID: if
        // btnAuction and btnCopyPhoneId are found but btnEmail is not, the remaining lookups are
        // skipped and the message names btnEmail.
        missingId: {
            id = R.id.btnAuction;
            Button btnAuction = ViewBindings.findChildViewById(rootView, id);
            if (btnAuction == null) {
                break missingId;
            }

            id = R.id.btnCopyPhoneId;
            Button btnCopyPhoneId = ViewBindings.findChildViewById(rootView, id);
            if (btnCopyPhoneId == null) {
                break missingId;
            }

            id = R.id.btnEmail;
            Button btnEmail = ViewBindings.findChildViewById(rootView, id);
            if (btnEmail == null) {
                break missingId;
            }

            id = R.id.btnTelegram;
            Button btnTelegram = ViewBindings.findChildViewById(rootView, id);
            if (btnTelegram == null) {
                break missingId;
            }

            id = R.id.btnViber;
            Button btnViber = ViewBindings.findChildViewById(rootView, id);
            if (btnViber == null) {
                break missingId;
            }

            id = R.id.btnWhatsapp;
            Button btnWhatsapp = ViewBindings.findChildViewById(rootView, id);
            if (btnWhatsapp == null) {
                break missingId;
            }

            id = R.id.labelPhoneId;
            TextView labelPhoneId = ViewBindings.findChildViewById(rootView, id);
            if (labelPhoneId == null) {
                break missingId;
            }

            id = R.id.textView9;
            TextView textView9 = ViewBindings.findChildViewById(rootView, id);
            if (textView9 == null) {
                break missingId;
            }

            return new FragmentContactsBinding((FrameLayout) rootView, btnAuction, btnCopyPhoneId,
                    btnEmail, btnTelegram, btnViber, btnWhatsapp, labelPhoneId, textView9);
        }
        // Turns the numeric ID into its full resource name, of the form package:id/entry, so the
        // exception says which view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
