/*
 * Binds the about screen layout, keeping references to its four label text views, seven
 * LinearLayout rows, three menu text views and a version text view. Both inflate overloads inflate
 * the layout and pass the root to bind. bind looks up all fifteen views in a fixed order and calls
 * the private constructor only when every one is found. If one is missing, bind throws a
 * NullPointerException naming the first absent view, so a returned binding never has a null field.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class FragmentAboutBinding implements ViewBinding {
    /**
     * The root is a separate LinearLayout from the seven row layouts below; only getRoot exposes
     * it.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView labelDebug;

    @NonNull
    public final TextView labelPrivacy;

    @NonNull
    public final TextView labelTerms;

    @NonNull
    public final TextView labelWhatsnew;

    /**
     * The row layouts are bound by their own ids and are distinct views from the root, even though
     * they share its type.
     */
    @NonNull
    public final LinearLayout layoutCamera;

    @NonNull
    public final LinearLayout layoutContacts;

    @NonNull
    public final LinearLayout layoutDebug;

    @NonNull
    public final LinearLayout layoutGide;

    @NonNull
    public final LinearLayout layoutPrivacy;

    @NonNull
    public final LinearLayout layoutTerms;

    @NonNull
    public final LinearLayout layoutVersion;

    /**
     * Field names are camel case while the ids in bind are snake case, e.g. menuContacts comes
     * from R.id.menu_contacts. A search by id must use the snake-case form.
     */
    @NonNull
    public final TextView menuContacts;

    @NonNull
    public final TextView menuInstruction;

    @NonNull
    public final TextView menuSwitchCamera;

    @NonNull
    public final TextView textVersion;

    /**
     * Private; bind supplies every argument after its null checks, in the same order as the
     * lookups.
     */
    private FragmentAboutBinding(@NonNull LinearLayout rootView, @NonNull TextView labelDebug,
            @NonNull TextView labelPrivacy, @NonNull TextView labelTerms,
            @NonNull TextView labelWhatsnew, @NonNull LinearLayout layoutCamera,
            @NonNull LinearLayout layoutContacts, @NonNull LinearLayout layoutDebug,
            @NonNull LinearLayout layoutGide, @NonNull LinearLayout layoutPrivacy,
            @NonNull LinearLayout layoutTerms, @NonNull LinearLayout layoutVersion,
            @NonNull TextView menuContacts, @NonNull TextView menuInstruction,
            @NonNull TextView menuSwitchCamera, @NonNull TextView textVersion) {
        this.rootView = rootView;
        this.labelDebug = labelDebug;
        this.labelPrivacy = labelPrivacy;
        this.labelTerms = labelTerms;
        this.labelWhatsnew = labelWhatsnew;
        this.layoutCamera = layoutCamera;
        this.layoutContacts = layoutContacts;
        this.layoutDebug = layoutDebug;
        this.layoutGide = layoutGide;
        this.layoutPrivacy = layoutPrivacy;
        this.layoutTerms = layoutTerms;
        this.layoutVersion = layoutVersion;
        this.menuContacts = menuContacts;
        this.menuInstruction = menuInstruction;
        this.menuSwitchCamera = menuSwitchCamera;
        this.textVersion = textVersion;
    }

    /**
     * Returns the same LinearLayout bind received and cast.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflate(inflater, null, false): no parent to take layout params from, and the
        // root is left unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here; attaching is done by addView below. That requires a
        // non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_about, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // If bind throws, a root already added to parent stays there.
        return bind(root);
    }

    /**
     * Lookups search only the views below rootView, never the root itself. All fifteen must be
     * present for an instance to be returned.
     */
    @NonNull
    public static FragmentAboutBinding bind(@NonNull View rootView) {
        // Leaves the block with id set to the first required view that is missing.
        int id;
        missingId: {
            // Order matters for error reporting: only the first missing view in this sequence is
            // named. For example, with both layoutDebug and textVersion absent, the message names
            // layoutDebug.
            id = R.id.labelDebug;
            TextView labelDebug = ViewBindings.findChildViewById(rootView, id);
            if (labelDebug == null) {
                break missingId;
            }

            id = R.id.labelPrivacy;
            TextView labelPrivacy = ViewBindings.findChildViewById(rootView, id);
            if (labelPrivacy == null) {
                break missingId;
            }

            id = R.id.labelTerms;
            TextView labelTerms = ViewBindings.findChildViewById(rootView, id);
            if (labelTerms == null) {
                break missingId;
            }

            id = R.id.labelWhatsnew;
            TextView labelWhatsnew = ViewBindings.findChildViewById(rootView, id);
            if (labelWhatsnew == null) {
                break missingId;
            }

            id = R.id.layoutCamera;
            LinearLayout layoutCamera = ViewBindings.findChildViewById(rootView, id);
            if (layoutCamera == null) {
                break missingId;
            }

            id = R.id.layoutContacts;
            LinearLayout layoutContacts = ViewBindings.findChildViewById(rootView, id);
            if (layoutContacts == null) {
                break missingId;
            }

            id = R.id.layoutDebug;
            LinearLayout layoutDebug = ViewBindings.findChildViewById(rootView, id);
            if (layoutDebug == null) {
                break missingId;
            }

            id = R.id.layoutGide;
            LinearLayout layoutGide = ViewBindings.findChildViewById(rootView, id);
            if (layoutGide == null) {
                break missingId;
            }

            id = R.id.layoutPrivacy;
            LinearLayout layoutPrivacy = ViewBindings.findChildViewById(rootView, id);
            if (layoutPrivacy == null) {
                break missingId;
            }

            id = R.id.layoutTerms;
            LinearLayout layoutTerms = ViewBindings.findChildViewById(rootView, id);
            if (layoutTerms == null) {
                break missingId;
            }

            id = R.id.layoutVersion;
            LinearLayout layoutVersion = ViewBindings.findChildViewById(rootView, id);
            if (layoutVersion == null) {
                break missingId;
            }

            // From here the ids are in snake case, unlike the camel-case ids above.
            id = R.id.menu_contacts;
            TextView menuContacts = ViewBindings.findChildViewById(rootView, id);
            if (menuContacts == null) {
                break missingId;
            }

            id = R.id.menu_instruction;
            TextView menuInstruction = ViewBindings.findChildViewById(rootView, id);
            if (menuInstruction == null) {
                break missingId;
            }

            id = R.id.menu_switch_camera;
            TextView menuSwitchCamera = ViewBindings.findChildViewById(rootView, id);
            if (menuSwitchCamera == null) {
                break missingId;
            }

            id = R.id.textVersion;
            TextView textVersion = ViewBindings.findChildViewById(rootView, id);
            if (textVersion == null) {
                break missingId;
            }

            // Reached only when all fifteen lookups returned non-null views. The root must still
            // be a LinearLayout, or this cast throws ClassCastException.
            return new FragmentAboutBinding((LinearLayout) rootView, labelDebug, labelPrivacy,
                    labelTerms, labelWhatsnew, layoutCamera, layoutContacts, layoutDebug,
                    layoutGide, layoutPrivacy, layoutTerms, layoutVersion, menuContacts,
                    menuInstruction, menuSwitchCamera, textVersion);
        }
        // id holds the value of the failed lookup, and getResourceName gives its full
        // package:id/entry name.
        String missingId = rootView.getResources().getResourceName(id);
        // The message is the fixed prefix followed by that full name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
