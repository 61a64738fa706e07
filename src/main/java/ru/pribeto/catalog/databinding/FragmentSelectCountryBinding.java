/*
 * Binds the fragment_select_country layout to its FrameLayout root and three views: an EditText, a
 * LinearLayout and a ListView. inflate builds the tree and hands it to bind, which either returns
 * a complete binding or throws naming the first id it could not find.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class FragmentSelectCountryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EditText filterText;

  @NonNull
  public final LinearLayout layoutCountries;

  @NonNull
  public final ListView lvCounries;

  private FragmentSelectCountryBinding(@NonNull FrameLayout rootView, @NonNull EditText filterText,
      @NonNull LinearLayout layoutCountries, @NonNull ListView lvCounries) {
    this.rootView = rootView;
    this.filterText = filterText;
    this.layoutCountries = layoutCountries;
    this.lvCounries = lvCounries;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelectCountryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSelectCountryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_select_country, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelectCountryBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups stop at the first miss, with id left on that view. For example, if filterText and
    // layoutCountries are found but lvCounries is not, id equals R.id.lvCounries at the break, and
    // the message names it.
    missingId: {
      id = R.id.filterText;
      EditText filterText = ViewBindings.findChildViewById(rootView, id);
      if (filterText == null) {
        break missingId;
      }

      id = R.id.layoutCountries;
      LinearLayout layoutCountries = ViewBindings.findChildViewById(rootView, id);
      if (layoutCountries == null) {
        break missingId;
      }

      id = R.id.lvCounries;
      ListView lvCounries = ViewBindings.findChildViewById(rootView, id);
      if (lvCounries == null) {
        break missingId;
      }

      // The cast requires the bound tree's root to be a FrameLayout; any other root type throws
      // ClassCastException here, even when all three views were found.
      return new FragmentSelectCountryBinding((FrameLayout) rootView, filterText, layoutCountries,
          lvCounries);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
