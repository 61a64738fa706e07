/*
 * Wraps a menu_item_auction view tree whose root LinearLayout is itself exposed as layoutTimer,
 * together with one required TextView, tvTimer. inflate builds the tree and hands it to bind,
 * which returns an instance only if tvTimer is found.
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

public final class MenuItemAuctionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as the private rootView and as the result of getRoot.
   */
  @NonNull
  public final LinearLayout layoutTimer;

  @NonNull
  public final TextView tvTimer;

  private MenuItemAuctionBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutTimer, @NonNull TextView tvTimer) {
    this.rootView = rootView;
    this.layoutTimer = layoutTimer;
    this.tvTimer = tvTimer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuItemAuctionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuItemAuctionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.menu_item_auction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuItemAuctionBinding bind(@NonNull View rootView) {
    // The root view itself serves as layoutTimer.
    LinearLayout layoutTimer = (LinearLayout) rootView;
    int id;
    // The root cast has already run, so a non-LinearLayout root throws ClassCastException before
    // this lookup; inside, only tvTimer can fail, so the message can only name it.
    missingId: {
      id = R.id.tvTimer;
      TextView tvTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvTimer == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as layoutTimer.
      return new MenuItemAuctionBinding((LinearLayout) rootView, layoutTimer, tvTimer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
