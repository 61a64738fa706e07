/*
 * Binds the item_add_coin_flag_block layout, a LinearLayout carrying two ImageButtons, a CheckBox
 * and a title TextView. bind resolves the four children one by one from the root, and the inflate
 * overloads only create that root and optionally attach it before calling bind. Because the
 * constructor is private and bind checks each lookup, a returned binding has every field set.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class ItemAddCoinFlagBlockBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final ImageButton btnEdit;

  public final ImageButton btnPersonalCollection;

  public final CheckBox cbFlag;

  public final TextView lblTitle;

  /**
   * Stores already-found views as given; only bind calls it, after each argument has been checked
   * for null.
   */
  private ItemAddCoinFlagBlockBinding(LinearLayout root1, ImageButton btnEdit,
      ImageButton btnPersonalCollection, CheckBox cbFlag, TextView lblTitle) {
    this.rootView = root1;
    this.btnEdit = btnEdit;
    this.btnPersonalCollection = btnPersonalCollection;
    this.cbFlag = cbFlag;
    this.lblTitle = lblTitle;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemAddCoinFlagBlockBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemAddCoinFlagBlockBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    View root1 = inflater.inflate(R.layout.item_add_coin_flag_block, root, false);
    if (attachToRoot) {
      root.addView(root1);
    }
    return bind(root1);
  }

  public static ItemAddCoinFlagBlockBinding bind(View rootView) {
    int id;
    // Four lookups run in field order; if btnEdit exists but btnPersonalCollection does not, the
    // break leaves id at R.id.btnPersonalCollection and cbFlag and lblTitle are never searched.
    missingId: {
      id = R.id.btnEdit;
      ImageButton btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.btnPersonalCollection;
      ImageButton btnPersonalCollection = ViewBindings.findChildViewById(rootView, id);
      if (btnPersonalCollection == null) {
        break missingId;
      }

      id = R.id.cbFlag;
      CheckBox cbFlag = ViewBindings.findChildViewById(rootView, id);
      if (cbFlag == null) {
        break missingId;
      }

      id = R.id.lblTitle;
      TextView lblTitle = ViewBindings.findChildViewById(rootView, id);
      if (lblTitle == null) {
        break missingId;
      }

      // The root cast to LinearLayout throws ClassCastException if bind is given a view of another
      // type.
      return new ItemAddCoinFlagBlockBinding((LinearLayout) rootView, btnEdit,
          btnPersonalCollection, cbFlag, lblTitle);
    }
    String missingId1 = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId1));
  }
}
