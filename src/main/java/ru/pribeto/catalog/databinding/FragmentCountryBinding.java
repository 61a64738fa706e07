/*
 * Holds typed references to the fifteen views of the country layout: four buttons, a check box, a
 * text input, an image, five nested linear layouts, a list view and two text views. Both inflate
 * overloads delegate to bind, which finds every view by ID below the root in the order the fields
 * are declared and stops with NullPointerException at the first one absent. The private
 * constructor is reached only once all fifteen lookups succeed, and every field is final, so a
 * binding never holds a null view.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

/** Binding for res/layout/fragment_country.xml */
public final class FragmentCountryBinding implements ViewBinding {
    /**
     * Declared as LinearLayout because bind casts the supplied root to that class; any other root
     * class fails there with ClassCastException.
     */
    private final LinearLayout rootView;

    /**
     * Each public field shares its name with the R.id constant that bind uses to find it.
     */
    public final Button btnAllCoins;

    public final Button btnInCatalog;

    public final Button btnInCollection;

    public final Button btnPhoto;

    public final CheckBox cbMotivationBackup;

    public final EditText filterText;

    public final ImageView imageView2;

    /**
     * The five LinearLayout fields are containers found by ID like any other view; their own
     * children are found and stored separately.
     */
    public final LinearLayout layoutButtons;

    public final LinearLayout layoutCountries;

    public final LinearLayout layoutMessage;

    public final LinearLayout layoutMotivationBackup;

    public final LinearLayout layoutNoCoins;

    public final ListView lvCounries;

    public final TextView textNoCoinsLabel;

    public final TextView textNoCoinsTitle;

    /**
     * Private, so the only way to get an instance is through bind, after every required view is
     * known to exist.
     */
    private FragmentCountryBinding(LinearLayout rootView,
            Button btnAllCoins,
            Button btnInCatalog,
            Button btnInCollection,
            Button btnPhoto,
            CheckBox cbMotivationBackup,
            EditText filterText,
            ImageView imageView2,
            LinearLayout layoutButtons,
            LinearLayout layoutCountries,
            LinearLayout layoutMessage,
            LinearLayout layoutMotivationBackup,
            LinearLayout layoutNoCoins,
            ListView lvCounries,
            TextView textNoCoinsLabel,
            TextView textNoCoinsTitle) {
        this.rootView = rootView;
        this.btnAllCoins = btnAllCoins;
        this.btnInCatalog = btnInCatalog;
        this.btnInCollection = btnInCollection;
        this.btnPhoto = btnPhoto;
        this.cbMotivationBackup = cbMotivationBackup;
        this.filterText = filterText;
        this.imageView2 = imageView2;
        this.layoutButtons = layoutButtons;
        this.layoutCountries = layoutCountries;
        this.layoutMessage = layoutMessage;
        this.layoutMotivationBackup = layoutMotivationBackup;
        this.layoutNoCoins = layoutNoCoins;
        this.lvCounries = lvCounries;
        this.textNoCoinsLabel = textNoCoinsLabel;
        this.textNoCoinsTitle = textNoCoinsTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentCountryBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent and false, so the root gets no layout parameters from a container and
        // is not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCountryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is kept off here so the parent only supplies layout parameters; when
        // attachToParent is true, addView below attaches the root and requires parent to be
        // non-null.
        View root = inflater.inflate(R.layout.fragment_country, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentCountryBinding bind(@NonNull View rootView) {
        // Each lookup records its ID so that a missing view can be reported by name.
        int id;
        // On each failed lookup, break leaves the block with id still naming that view; if the
        // first fourteen views are found and textNoCoinsTitle is not, all fourteen lookups have
        // already run and the message names textNoCoinsTitle.
        missingId: {
            id = R.id.btnAllCoins;
            Button btnAllCoins = ViewBindings.findChildViewById(rootView, id);
            if (btnAllCoins == null) {
                break missingId;
            }

            id = R.id.btnInCatalog;
            Button btnInCatalog = ViewBindings.findChildViewById(rootView, id);
            if (btnInCatalog == null) {
                break missingId;
            }

            id = R.id.btnInCollection;
            Button btnInCollection = ViewBindings.findChildViewById(rootView, id);
            if (btnInCollection == null) {
                break missingId;
            }

            id = R.id.btnPhoto;
            Button btnPhoto = ViewBindings.findChildViewById(rootView, id);
            if (btnPhoto == null) {
                break missingId;
            }

            id = R.id.cbMotivationBackup;
            CheckBox cbMotivationBackup = ViewBindings.findChildViewById(rootView, id);
            if (cbMotivationBackup == null) {
                break missingId;
            }

            id = R.id.filterText;
            EditText filterText = ViewBindings.findChildViewById(rootView, id);
            if (filterText == null) {
                break missingId;
            }

            id = R.id.imageView2;
            ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
            if (imageView2 == null) {
                break missingId;
            }

            id = R.id.layoutButtons;
            LinearLayout layoutButtons = ViewBindings.findChildViewById(rootView, id);
            if (layoutButtons == null) {
                break missingId;
            }

            id = R.id.layoutCountries;
            LinearLayout layoutCountries = ViewBindings.findChildViewById(rootView, id);
            if (layoutCountries == null) {
                break missingId;
            }

            id = R.id.layoutMessage;
            LinearLayout layoutMessage = ViewBindings.findChildViewById(rootView, id);
            if (layoutMessage == null) {
                break missingId;
            }

            id = R.id.layoutMotivationBackup;
            LinearLayout layoutMotivationBackup = ViewBindings.findChildViewById(rootView, id);
            if (layoutMotivationBackup == null) {
                break missingId;
            }

            id = R.id.layoutNoCoins;
            LinearLayout layoutNoCoins = ViewBindings.findChildViewById(rootView, id);
            if (layoutNoCoins == null) {
                break missingId;
            }

            id = R.id.lvCounries;
            ListView lvCounries = ViewBindings.findChildViewById(rootView, id);
            if (lvCounries == null) {
                break missingId;
            }

            id = R.id.textNoCoinsLabel;
            TextView textNoCoinsLabel = ViewBindings.findChildViewById(rootView, id);
            if (textNoCoinsLabel == null) {
                break missingId;
            }

            id = R.id.textNoCoinsTitle;
            TextView textNoCoinsTitle = ViewBindings.findChildViewById(rootView, id);
            if (textNoCoinsTitle == null) {
                break missingId;
            }

            // Argument order must match the constructor's parameter order; four Buttons and five
            // LinearLayouts share types, so swapping two of the same type still compiles but puts
            // views in the wrong fields.
            return new FragmentCountryBinding((LinearLayout) rootView, btnAllCoins, btnInCatalog,
                    btnInCollection, btnPhoto, cbMotivationBackup, filterText, imageView2,
                    layoutButtons, layoutCountries, layoutMessage, layoutMotivationBackup,
                    layoutNoCoins, lvCounries, textNoCoinsLabel, textNoCoinsTitle);
        }
        // Converts the recorded ID into its full resource name, package:id/entry, for the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
