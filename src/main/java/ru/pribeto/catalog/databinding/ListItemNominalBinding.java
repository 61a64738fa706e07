/*
 * Binds list_item_nominal, a LinearLayout root that holds one required TextView called nominal.
 * inflate builds the tree and passes the root to bind, which finds nominal and stores it with the
 * root in a new binding whose fields never change.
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

public final class ListItemNominalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView nominal;

  private ListItemNominalBinding(@NonNull LinearLayout rootView, @NonNull TextView nominal) {
    this.rootView = rootView;
    this.nominal = nominal;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemNominalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemNominalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; addView attaches the root when asked, and a
    // true flag with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.list_item_nominal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemNominalBinding bind(@NonNull View rootView) {
    TextView nominal = ViewBindings.findChildViewById(rootView, R.id.nominal);
    // With a single view to check, a missing nominal throws at once, and the message carries its
    // resource name.
    if (nominal == null) {
      String missingId = rootView.getResources().getResourceName(R.id.nominal);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Throws ClassCastException if the inflated root is not a LinearLayout.
    return new ListItemNominalBinding((LinearLayout) rootView, nominal);
  }
}
