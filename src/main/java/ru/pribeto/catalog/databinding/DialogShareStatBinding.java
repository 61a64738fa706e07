/*
 * Wraps the share-stat dialog layout and keeps direct references to its two buttons, twelve check
 * boxes and two text views, so callers never look views up themselves. Both inflate overloads end
 * in bind, and bind can also be called on a view that is already inflated. bind is the only place
 * an instance is built. It looks up every view in a fixed order and passes them all to the private
 * constructor. After a successful bind, all sixteen public fields point at views inside the tree
 * returned by getRoot. If any one is absent, no instance is made and a NullPointerException naming
 * the first missing view is thrown instead.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class DialogShareStatBinding implements ViewBinding {
    /**
     * Top view of the layout, the same object bind received and cast. It is private and handed out
     * only through getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Each public view field is final and assigned once by the constructor from a lookup that bind
     * has already checked for null, so no field of a built instance is null.
     */
    @NonNull
    public final Button btnCancel;

    @NonNull
    public final Button btnShareStat;

    /**
     * The check boxes are plain independent widgets here. Nothing in this class reads, sets or
     * links their checked state; that is left to whoever holds the binding.
     */
    @NonNull
    public final CheckBox cbCountries;

    @NonNull
    public final CheckBox cbDistCollections;

    @NonNull
    public final CheckBox cbDistCompositions;

    @NonNull
    public final CheckBox cbDistCurrencies;

    @NonNull
    public final CheckBox cbDistDistributions;

    @NonNull
    public final CheckBox cbDistQualities;

    @NonNull
    public final CheckBox cbDistYears;

    @NonNull
    public final CheckBox cbItems;

    @NonNull
    public final CheckBox cbMap;

    @NonNull
    public final CheckBox cbPrice;

    @NonNull
    public final CheckBox cbTypes;

    @NonNull
    public final CheckBox cbWeight;

    /**
     * These two text views are just as required as the controls above. bind fails if either is
     * missing, even though nothing here treats them differently.
     */
    @NonNull
    public final TextView textView25;

    @NonNull
    public final TextView textView26;

    /**
     * Private, so bind is the only way to get an instance. Arguments come in the same order bind
     * looks them up, and the constructor only stores them.
     */
    private DialogShareStatBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
                                   @NonNull Button btnShareStat, @NonNull CheckBox cbCountries,
                                   @NonNull CheckBox cbDistCollections,
                                   @NonNull CheckBox cbDistCompositions,
                                   @NonNull CheckBox cbDistCurrencies,
                                   @NonNull CheckBox cbDistDistributions,
                                   @NonNull CheckBox cbDistQualities, @NonNull CheckBox cbDistYears,
                                   @NonNull CheckBox cbItems, @NonNull CheckBox cbMap,
                                   @NonNull CheckBox cbPrice, @NonNull CheckBox cbTypes,
                                   @NonNull CheckBox cbWeight, @NonNull TextView textView25,
                                   @NonNull TextView textView26) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnShareStat = btnShareStat;
        this.cbCountries = cbCountries;
        this.cbDistCollections = cbDistCollections;
        this.cbDistCompositions = cbDistCompositions;
        this.cbDistCurrencies = cbDistCurrencies;
        this.cbDistDistributions = cbDistDistributions;
        this.cbDistQualities = cbDistQualities;
        this.cbDistYears = cbDistYears;
        this.cbItems = cbItems;
        this.cbMap = cbMap;
        this.cbPrice = cbPrice;
        this.cbTypes = cbTypes;
        this.cbWeight = cbWeight;
        this.textView25 = textView25;
        this.textView26 = textView26;
    }

    /**
     * Returns the root LinearLayout held by this instance, so repeated calls give the same object.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Shorthand for inflate(inflater, null, false). With no parent, the root is inflated without a
     * parent for its layout params and is left unattached, for the caller to place.
     */
    @NonNull
    public static DialogShareStatBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attachToRoot always false and, when asked, attaches by an explicit addView
     * afterwards. A true attachToParent therefore needs a non-null parent, since addView is called
     * on it. bind runs after that attach, so if bind throws, the root has already been added to
     * parent.
     */
    @NonNull
    public static DialogShareStatBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets the inflater build the root's layout params for parent's
        // type without adding the root to it.
        View root = inflater.inflate(R.layout.dialog_share_stat, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Accepts any view whose subtree holds these ids. Each lookup searches the views below
     * rootView, so the root's own id is never matched. The root must also be a LinearLayout, or
     * the final cast throws ClassCastException after every lookup has succeeded.
     */
    @NonNull
    public static DialogShareStatBinding bind(@NonNull View rootView) {
        // Leaves the block with id set to the first required view that is missing.
        int id;
        missingId: {
            // Lookups run in declaration order, so when several views are absent only the first in
            // this order is reported. For example, with both cbMap and cbWeight missing, the
            // message names cbMap.
            id = R.id.btnCancel;
            Button btnCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.btnShareStat;
            Button btnShareStat = ViewBindings.findChildViewById(rootView, id);
            if (btnShareStat == null) {
                break missingId;
            }

            id = R.id.cbCountries;
            CheckBox cbCountries = ViewBindings.findChildViewById(rootView, id);
            if (cbCountries == null) {
                break missingId;
            }

            id = R.id.cbDistCollections;
            CheckBox cbDistCollections = ViewBindings.findChildViewById(rootView, id);
            if (cbDistCollections == null) {
                break missingId;
            }

            id = R.id.cbDistCompositions;
            CheckBox cbDistCompositions = ViewBindings.findChildViewById(rootView, id);
            if (cbDistCompositions == null) {
                break missingId;
            }

            id = R.id.cbDistCurrencies;
            CheckBox cbDistCurrencies = ViewBindings.findChildViewById(rootView, id);
            if (cbDistCurrencies == null) {
                break missingId;
            }

            id = R.id.cbDistDistributions;
            CheckBox cbDistDistributions = ViewBindings.findChildViewById(rootView, id);
            if (cbDistDistributions == null) {
                break missingId;
            }

            id = R.id.cbDistQualities;
            CheckBox cbDistQualities = ViewBindings.findChildViewById(rootView, id);
            if (cbDistQualities == null) {
                break missingId;
            }

            id = R.id.cbDistYears;
            CheckBox cbDistYears = ViewBindings.findChildViewById(rootView, id);
            if (cbDistYears == null) {
                break missingId;
            }

            id = R.id.cbItems;
            CheckBox cbItems = ViewBindings.findChildViewById(rootView, id);
            if (cbItems == null) {
                break missingId;
            }

            id = R.id.cbMap;
            CheckBox cbMap = ViewBindings.findChildViewById(rootView, id);
            if (cbMap == null) {
                break missingId;
            }

            id = R.id.cbPrice;
            CheckBox cbPrice = ViewBindings.findChildViewById(rootView, id);
            if (cbPrice == null) {
                break missingId;
            }

            id = R.id.cbTypes;
            CheckBox cbTypes = ViewBindings.findChildViewById(rootView, id);
            if (cbTypes == null) {
                break missingId;
            }

            id = R.id.cbWeight;
            CheckBox cbWeight = ViewBindings.findChildViewById(rootView, id);
            if (cbWeight == null) {
                break missingId;
            }

            id = R.id.textView25;
            TextView textView25 = ViewBindings.findChildViewById(rootView, id);
            if (textView25 == null) {
                break missingId;
            }

            id = R.id.textView26;
            TextView textView26 = ViewBindings.findChildViewById(rootView, id);
            if (textView26 == null) {
                break missingId;
            }

            // Reached only when all sixteen lookups returned non-null views.
            return new DialogShareStatBinding((LinearLayout) rootView, btnCancel, btnShareStat,
                    cbCountries, cbDistCollections, cbDistCompositions, cbDistCurrencies,
                    cbDistDistributions, cbDistQualities, cbDistYears, cbItems, cbMap, cbPrice,
                    cbTypes, cbWeight, textView25, textView26);
        }
        // id still holds the value set just before the failed lookup. getResourceName turns it
        // into the full resource name, of the form package:id/entry, so the message shows a
        // readable view name instead of a bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        // Built as the fixed prefix followed by that full name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
