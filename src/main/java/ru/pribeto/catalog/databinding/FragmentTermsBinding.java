/*
 * Holds the LinearLayout root of the fragment_terms layout together with its cbxAgree check box,
 * so callers reach the box through a field instead of repeated lookups. Either inflate overload
 * builds the view tree and passes it to bind, which finds the child and constructs the instance;
 * bind can also wrap a tree inflated elsewhere.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class FragmentTermsBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final CheckBox cbxAgree;

  private FragmentTermsBinding(LinearLayout root1, CheckBox cbxAgree) {
    this.rootView = root1;
    this.cbxAgree = cbxAgree;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentTermsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentTermsBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    // Passing root lets the inflater apply the parent's layout parameters while false defers
    // adding; with attachToRoot true and a null root, root.addView throws a NullPointerException.
    View root1 = inflater.inflate(R.layout.fragment_terms, root, false);
    if (attachToRoot) {
      root.addView(root1);
    }
    return bind(root1);
  }

  public static FragmentTermsBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.cbxAgree;
      CheckBox cbxAgree = ViewBindings.findChildViewById(rootView, id);
      if (cbxAgree == null) {
        break missingId;
      }

      return new FragmentTermsBinding((LinearLayout) rootView, cbxAgree);
    }
    String missingId1 = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId1));
  }
}
