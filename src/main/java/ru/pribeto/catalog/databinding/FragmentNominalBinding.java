/*
 * Wraps the nominal layout, a FrameLayout root with a button and a ListView, into one object whose
 * fields are set once. inflate creates the tree and passes the root to bind. bind finds the button
 * first and then the list, and it stops at the first missing view.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class FragmentNominalBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnAllCoins;

  @NonNull
  public final ListView lvNominals;

  /**
   * Private; bind is the only caller, so both views are always present when an instance exists.
   */
  private FragmentNominalBinding(@NonNull FrameLayout rootView, @NonNull Button btnAllCoins,
      @NonNull ListView lvNominals) {
    this.rootView = rootView;
    this.btnAllCoins = btnAllCoins;
    this.lvNominals = lvNominals;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNominalBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNominalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false returns the layout root itself, so bind searches the right tree; parent still supplies
    // layout params.
    View root = inflater.inflate(R.layout.fragment_nominal, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNominalBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the resource id to report.
    int id;
    // The lookup order decides which view is reported. If both views are missing, only
    // R.id.btnAllCoins is named, because the block breaks before lvNominals is searched.
    missingId: {
      id = R.id.btnAllCoins;
      Button btnAllCoins = ViewBindings.findChildViewById(rootView, id);
      if (btnAllCoins == null) {
        break missingId;
      }

      id = R.id.lvNominals;
      ListView lvNominals = ViewBindings.findChildViewById(rootView, id);
      if (lvNominals == null) {
        break missingId;
      }

      // Runs only when both lookups succeed; the layout root must be a FrameLayout.
      return new FragmentNominalBinding((FrameLayout) rootView, btnAllCoins, lvNominals);
    }
    // Converts the id of the first missing view into its resource name and throws it as a
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
