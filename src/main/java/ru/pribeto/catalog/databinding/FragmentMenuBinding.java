/*
 * Wraps the menu layout, a FrameLayout root holding one ListView named lvMenu. Either inflate
 * overload builds the views and calls bind. bind looks up the list and returns the binding, or
 * throws when the list is absent.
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

public final class FragmentMenuBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ListView lvMenu;

  private FragmentMenuBinding(@NonNull FrameLayout rootView, @NonNull ListView lvMenu) {
    this.rootView = rootView;
    this.lvMenu = lvMenu;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is neither attached nor given container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the layout root, and parent still supplies layout params.
    View root = inflater.inflate(R.layout.fragment_menu, parent, false);
    // Attaching after inflating needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMenuBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the resource id to report.
    int id;
    // If the list is missing, the code breaks out with id still set to R.id.lvMenu, and the error
    // names that view.
    missingId: {
      id = R.id.lvMenu;
      ListView lvMenu = ViewBindings.findChildViewById(rootView, id);
      if (lvMenu == null) {
        break missingId;
      }

      // The root cast throws ClassCastException unless the layout root is a FrameLayout.
      return new FragmentMenuBinding((FrameLayout) rootView, lvMenu);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
