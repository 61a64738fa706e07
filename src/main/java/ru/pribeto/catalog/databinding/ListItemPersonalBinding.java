/*
 * Binds list_item_personal, a LinearLayout row with a description, a drag handle container, a
 * title and a count. inflate builds the tree and passes the root to bind. bind looks up the four
 * children by id in order, treats the root itself as layoutItem, and returns a binding only when
 * every lookup succeeds. Otherwise it throws NullPointerException naming the first missing view.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class ListItemPersonalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView descCollection;

  @NonNull
  public final FrameLayout layoutDrag;

  @NonNull
  public final LinearLayout layoutItem;

  @NonNull
  public final TextView titleCollection;

  @NonNull
  public final TextView tvCount;

  private ListItemPersonalBinding(@NonNull LinearLayout rootView,
      @NonNull TextView descCollection, @NonNull FrameLayout layoutDrag,
      @NonNull LinearLayout layoutItem, @NonNull TextView titleCollection,
      @NonNull TextView tvCount) {
    this.rootView = rootView;
    this.descCollection = descCollection;
    this.layoutDrag = layoutDrag;
    this.layoutItem = layoutItem;
    this.titleCollection = titleCollection;
    this.tvCount = tvCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemPersonalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemPersonalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so the parent only gives layout params; addView does any
    // attaching. A true flag with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.list_item_personal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemPersonalBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup, so after a break it names the absent view. For example,
    // a missing titleCollection leaves id equal to R.id.titleCollection.
    int id;
    // A null result at any step breaks out of this block, which skips the return.
    missingId: {
      id = R.id.descCollection;
      TextView descCollection = ViewBindings.findChildViewById(rootView, id);
      if (descCollection == null) {
        break missingId;
      }

      id = R.id.layoutDrag;
      FrameLayout layoutDrag = ViewBindings.findChildViewById(rootView, id);
      if (layoutDrag == null) {
        break missingId;
      }

      // layoutItem is the root itself, taken by a cast, so it is the same object getRoot returns.
      // This step does no lookup, does not change id, and never breaks out of the block.
      LinearLayout layoutItem = (LinearLayout) rootView;

      id = R.id.titleCollection;
      TextView titleCollection = ViewBindings.findChildViewById(rootView, id);
      if (titleCollection == null) {
        break missingId;
      }

      id = R.id.tvCount;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      return new ListItemPersonalBinding((LinearLayout) rootView, descCollection, layoutDrag,
          layoutItem, titleCollection, tvCount);
    }
    // Turns the failing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
