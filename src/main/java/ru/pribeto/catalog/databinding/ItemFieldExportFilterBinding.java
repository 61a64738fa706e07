/*
 * Wraps the item_field_export_filter layout, whose root is itself a single CheckBox, so the
 * binding holds only that root and has no child fields.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.viewbinding.ViewBinding;

import ru.pribeto.catalog.R;

public final class ItemFieldExportFilterBinding implements ViewBinding {
  private final CheckBox rootView;

  private ItemFieldExportFilterBinding(CheckBox rootView) {
    this.rootView = rootView;
  }

  @Override
  public CheckBox getRoot() {
    return rootView;
  }

  public static ItemFieldExportFilterBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemFieldExportFilterBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    View root1 = inflater.inflate(R.layout.item_field_export_filter, root, false);
    if (attachToRoot) {
      root.addView(root1);
    }
    return bind(root1);
  }

  /**
   * No child lookup is needed: a null view is rejected with a NullPointerException whose message
   * is rootView, and a view that is not a CheckBox fails the cast with ClassCastException.
   */
  public static ItemFieldExportFilterBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    CheckBox view = (CheckBox) rootView;
    return new ItemFieldExportFilterBinding(view);

  }
}
