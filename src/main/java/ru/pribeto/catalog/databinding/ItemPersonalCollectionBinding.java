/*
 * Wraps item_personal_collection, a layout whose root and only view is a TextView, so getRoot is
 * the sole accessor.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import ru.pribeto.catalog.R;

public final class ItemPersonalCollectionBinding implements ViewBinding {
  private final TextView rootView;

  private ItemPersonalCollectionBinding(TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  public TextView getRoot() {
    return rootView;
  }

  public static ItemPersonalCollectionBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater gets root for layout parameters with attachToRoot false, and the view is added
   * afterwards only when requested; the one-argument overload passes null and yields a detached
   * TextView.
   */
  public static ItemPersonalCollectionBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    View root1 = inflater.inflate(R.layout.item_personal_collection, root, false);
    if (attachToRoot) {
      root.addView(root1);
    }
    return bind(root1);
  }

  public static ItemPersonalCollectionBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView view = (TextView) rootView;
    return new ItemPersonalCollectionBinding(view);

  }
}
