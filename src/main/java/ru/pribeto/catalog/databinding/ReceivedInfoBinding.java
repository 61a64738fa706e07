/*
 * Binds the received_info layout, a LinearLayout root with two child containers: a LinearLayout
 * for coins and a FrameLayout for a photo. inflate reads the layout and passes it to bind, which
 * finds both children before constructing the binding. A missing child throws a
 * NullPointerException naming it, and a root that is not a LinearLayout fails the cast.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class ReceivedInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found by id below the root, so the layout must contain it as a child, not as the root.
   */
  @NonNull
  public final LinearLayout layoutReceivedCoins;

  @NonNull
  public final FrameLayout layoutReceivedPhoto;

  private ReceivedInfoBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutReceivedCoins, @NonNull FrameLayout layoutReceivedPhoto) {
    this.rootView = rootView;
    this.layoutReceivedCoins = layoutReceivedCoins;
    this.layoutReceivedPhoto = layoutReceivedPhoto;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReceivedInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceivedInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent provides layout params only; addView attaches when asked and then needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.received_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReceivedInfoBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // layoutReceivedCoins is checked first, so when both children are absent the message names it.
    missingId: {
      id = R.id.layoutReceivedCoins;
      LinearLayout layoutReceivedCoins = ViewBindings.findChildViewById(rootView, id);
      if (layoutReceivedCoins == null) {
        break missingId;
      }

      id = R.id.layoutReceivedPhoto;
      FrameLayout layoutReceivedPhoto = ViewBindings.findChildViewById(rootView, id);
      if (layoutReceivedPhoto == null) {
        break missingId;
      }

      return new ReceivedInfoBinding((LinearLayout) rootView, layoutReceivedCoins,
          layoutReceivedPhoto);
    }
    // Maps the id left by the failed lookup to its package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
