/*
 * Wraps a list_item_select_collection view tree and exposes its single required CheckBox. inflate
 * creates the tree from the layout resource and hands it to bind, which either returns a filled
 * instance or throws when the checkbox id is not found.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class ListItemSelectCollectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found among the root's descendants by bind, and never null on a constructed instance.
   */
  @NonNull
  public final CheckBox checkboxCollection;

  private ListItemSelectCollectionBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox checkboxCollection) {
    this.rootView = rootView;
    this.checkboxCollection = checkboxCollection;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemSelectCollectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemSelectCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_select_collection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemSelectCollectionBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be reported by name.
    int id;
    // With one lookup, the error path can only ever report R.id.checkboxCollection.
    missingId: {
      id = R.id.checkboxCollection;
      // The generic result is cast to CheckBox on assignment, so a view with this id but of
      // another class throws ClassCastException.
      CheckBox checkboxCollection = ViewBindings.findChildViewById(rootView, id);
      if (checkboxCollection == null) {
        break missingId;
      }

      return new ListItemSelectCollectionBinding((LinearLayout) rootView, checkboxCollection);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
