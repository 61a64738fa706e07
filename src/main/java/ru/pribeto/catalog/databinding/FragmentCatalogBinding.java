/*
 * Turns the fragment_catalog layout into a holder of typed view references. Either inflate
 * overload builds the view tree and passes its root to bind. bind looks up both required children
 * by id and only then constructs the holder, so its fields are never null. If a child is absent,
 * bind instead throws a NullPointerException naming the first id it could not find.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class FragmentCatalogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout layoutNoCointypes;

  @NonNull
  public final RecyclerView rvItems;

  private FragmentCatalogBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout layoutNoCointypes, @NonNull RecyclerView rvItems) {
    this.rootView = rootView;
    this.layoutNoCointypes = layoutNoCointypes;
    this.rvItems = rvItems;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCatalogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCatalogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the call returns the inflated root itself rather than parent,
    // and bind must receive that root; attaching happens below.
    View root = inflater.inflate(R.layout.fragment_catalog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCatalogBinding bind(@NonNull View rootView) {
    // On the first missing child, id holds that child's id for the error message.
    int id;
    // Example: if layoutNoCointypes is found but rvItems is not, the second break leaves id as
    // R.id.rvItems, and that name ends up in the message.
    missingId: {
      id = R.id.layoutNoCointypes;
      LinearLayout layoutNoCointypes = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoCointypes == null) {
        break missingId;
      }

      id = R.id.rvItems;
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
        break missingId;
      }

      return new FragmentCatalogBinding((FrameLayout) rootView, layoutNoCointypes, rvItems);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
