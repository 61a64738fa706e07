/*
 * Wraps a menu_item_channel view tree, made up of the root LinearLayout, which is exposed again as
 * layoutChannel, and one required FrameLayout, badgeChannel. inflate builds the tree and passes it
 * to bind, which throws if badgeChannel is missing.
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

public final class MenuItemChannelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout badgeChannel;

  /**
   * The root view itself, so layoutChannel and getRoot return one object.
   */
  @NonNull
  public final LinearLayout layoutChannel;

  private MenuItemChannelBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout badgeChannel, @NonNull LinearLayout layoutChannel) {
    this.rootView = rootView;
    this.badgeChannel = badgeChannel;
    this.layoutChannel = layoutChannel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuItemChannelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuItemChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.menu_item_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuItemChannelBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be reported by name.
    int id;
    // Only one lookup can fail, so the error path can only report R.id.badgeChannel.
    missingId: {
      id = R.id.badgeChannel;
      FrameLayout badgeChannel = ViewBindings.findChildViewById(rootView, id);
      if (badgeChannel == null) {
        break missingId;
      }

      // Not looked up: findChildViewById never returns the root itself, and this reference is the
      // root. The cast runs only after badgeChannel was found and throws ClassCastException for a
      // non-LinearLayout root.
      LinearLayout layoutChannel = (LinearLayout) rootView;

      return new MenuItemChannelBinding((LinearLayout) rootView, badgeChannel, layoutChannel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
