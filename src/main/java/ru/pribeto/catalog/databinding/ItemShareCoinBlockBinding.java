/*
 * Gives typed access to the checkbox and title text of the R.layout.item_share_coin_block layout,
 * whose root must be a LinearLayout because bind casts it. Both inflate overloads funnel into
 * bind, which resolves cbFlag and then lblTitle by id. It throws a NullPointerException naming the
 * first of them that is missing.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class ItemShareCoinBlockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbFlag;

  @NonNull
  public final TextView lblTitle;

  private ItemShareCoinBlockBinding(@NonNull LinearLayout rootView, @NonNull CheckBox cbFlag,
      @NonNull TextView lblTitle) {
    this.rootView = rootView;
    this.cbFlag = cbFlag;
    this.lblTitle = lblTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemShareCoinBlockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemShareCoinBlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A parent passed here only supplies layout parameters; the root is added to it only when
    // attachToParent is true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.item_share_coin_block, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemShareCoinBlockBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // With cbFlag present but lblTitle absent, the second break leaves id at R.id.lblTitle, so the
    // message below names lblTitle rather than cbFlag.
    missingId: {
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

      // Reached only when both lookups returned non-null, which is what lets every field carry
      // @NonNull.
      return new ItemShareCoinBlockBinding((LinearLayout) rootView, cbFlag, lblTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
