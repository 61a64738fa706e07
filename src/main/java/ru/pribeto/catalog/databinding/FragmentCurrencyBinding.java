/*
 * Wraps the currency layout's root and its single list view; both inflate overloads finish through
 * bind, which finds the list by ID and throws NullPointerException naming that ID if it is absent.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

/** Binding for res/layout/fragment_currency.xml */
public final class FragmentCurrencyBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final ListView lvCurrency;

    private FragmentCurrencyBinding(FrameLayout rootView, ListView lvCurrency) {
        this.rootView = rootView;
        this.lvCurrency = lvCurrency;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentCurrencyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCurrencyBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_currency, parent, false);
        if (attachToParent) {
            // Runs only when attachToParent is true, and then needs a non-null parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentCurrencyBinding bind(@NonNull View rootView) {
        // With a single required view, no labeled block is needed; the failure is raised directly
        // where the lookup returns null.
        int id = R.id.lvCurrency;
        ListView lvCurrency = ViewBindings.findChildViewById(rootView, id);
        if (lvCurrency == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The cast needs a FrameLayout root; a root of another class throws ClassCastException
        // here.
        return new FragmentCurrencyBinding((FrameLayout) rootView, lvCurrency);
    }
}
