/*
 * Binds the list_item_autocomplete layout, a LinearLayout root that holds one required TextView
 * called item. inflate builds the tree and passes the root to bind, which finds item and stores
 * it, together with the root, in a new binding whose fields never change.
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

public final class ListItemAutocompleteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView item;

  private ListItemAutocompleteBinding(@NonNull LinearLayout rootView, @NonNull TextView item) {
    this.rootView = rootView;
    this.item = item;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemAutocompleteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemAutocompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params for the root; attaching happens through addView, so a
    // true attachToParent with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.list_item_autocomplete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemAutocompleteBinding bind(@NonNull View rootView) {
    TextView item = ViewBindings.findChildViewById(rootView, R.id.item);
    // With a single view to check, there is no labelled block: a missing item throws at once, and
    // its resource name goes into the message.
    if (item == null) {
      String missingId = rootView.getResources().getResourceName(R.id.item);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Throws ClassCastException if the inflated root is not a LinearLayout.
    return new ListItemAutocompleteBinding((LinearLayout) rootView, item);
  }
}
