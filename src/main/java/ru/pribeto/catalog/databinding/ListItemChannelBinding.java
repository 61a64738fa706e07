/*
 * Binds list_item_channel, a LinearLayout row that holds a badge, an avatar image with its
 * progress bar, a layoutFirstUnsubscribed container and a title. inflate builds the tree and
 * passes the root to bind. bind looks up the five children in a fixed order and builds the binding
 * only when all of them are present; otherwise it reports the first id that is missing. The fields
 * are final, so a binding refers to one row tree for its whole life.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class ListItemChannelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout badgeChannel;

  @NonNull
  public final ImageView ivAvatarChannel;

  @NonNull
  public final FrameLayout layoutFirstUnsubscribed;

  @NonNull
  public final ProgressBar pbAvatarChannel;

  @NonNull
  public final TextView titleChannel;

  private ListItemChannelBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout badgeChannel, @NonNull ImageView ivAvatarChannel,
      @NonNull FrameLayout layoutFirstUnsubscribed, @NonNull ProgressBar pbAvatarChannel,
      @NonNull TextView titleChannel) {
    this.rootView = rootView;
    this.badgeChannel = badgeChannel;
    this.ivAvatarChannel = ivAvatarChannel;
    this.layoutFirstUnsubscribed = layoutFirstUnsubscribed;
    this.pbAvatarChannel = pbAvatarChannel;
    this.titleChannel = titleChannel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemChannelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so the parent only shapes the layout params; addView does
    // the attaching. A true flag with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.list_item_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemChannelBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup, so after a break it names the missing view. For example,
    // if pbAvatarChannel and titleChannel are both absent, the exception names pbAvatarChannel,
    // because that lookup runs first.
    int id;
    // A null result at any step breaks out of this block and skips the return inside it.
    missingId: {
      id = R.id.badgeChannel;
      FrameLayout badgeChannel = ViewBindings.findChildViewById(rootView, id);
      if (badgeChannel == null) {
        break missingId;
      }

      id = R.id.ivAvatarChannel;
      ImageView ivAvatarChannel = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatarChannel == null) {
        break missingId;
      }

      id = R.id.layoutFirstUnsubscribed;
      FrameLayout layoutFirstUnsubscribed = ViewBindings.findChildViewById(rootView, id);
      if (layoutFirstUnsubscribed == null) {
        break missingId;
      }

      id = R.id.pbAvatarChannel;
      ProgressBar pbAvatarChannel = ViewBindings.findChildViewById(rootView, id);
      if (pbAvatarChannel == null) {
        break missingId;
      }

      id = R.id.titleChannel;
      TextView titleChannel = ViewBindings.findChildViewById(rootView, id);
      if (titleChannel == null) {
        break missingId;
      }

      // The root is never searched for; it must itself be a LinearLayout, or this cast throws
      // ClassCastException.
      return new ListItemChannelBinding((LinearLayout) rootView, badgeChannel, ivAvatarChannel,
          layoutFirstUnsubscribed, pbAvatarChannel, titleChannel);
    }
    // Converts the failing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
