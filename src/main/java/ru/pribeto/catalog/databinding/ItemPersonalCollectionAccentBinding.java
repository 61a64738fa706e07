/*
 * Wraps item_personal_collection_accent, a layout made of one TextView that is both the root and
 * the only view, reached through getRoot.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import ru.pribeto.catalog.R;

public final class ItemPersonalCollectionAccentBinding implements ViewBinding {
  private final TextView rootView;

  private ItemPersonalCollectionAccentBinding(TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  public TextView getRoot() {
    return rootView;
  }

  public static ItemPersonalCollectionAccentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemPersonalCollectionAccentBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    View root1 = inflater.inflate(R.layout.item_personal_collection_accent, root, false);
    if (attachToRoot) {
      root.addView(root1);
    }
    return bind(root1);
  }

  /**
   * With no children to find, binding reduces to a null check and a cast; a null argument throws
   * NullPointerException with the message rootView, and a view that is not a TextView throws
   * ClassCastException.
   */
  public static ItemPersonalCollectionAccentBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView view = (TextView) rootView;
    return new ItemPersonalCollectionAccentBinding(view);

  }
}
