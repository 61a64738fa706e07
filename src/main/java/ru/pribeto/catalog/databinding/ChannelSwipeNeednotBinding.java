/*
 * Binds the channel_swipe_neednot layout, a RelativeLayout with one required TextView,
 * tvStampNeednot. The inflate overloads expand the layout and pass its root to bind, which builds
 * the instance only if that text view is found and throws otherwise.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class ChannelSwipeNeednotBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView tvStampNeednot;

  private ChannelSwipeNeednotBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView tvStampNeednot) {
    this.rootView = rootView;
    this.tvStampNeednot = tvStampNeednot;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChannelSwipeNeednotBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the returned root is detached and has no parent-specific
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChannelSwipeNeednotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the inflated RelativeLayout even when a parent is
    // given; attachment happens separately.
    View root = inflater.inflate(R.layout.channel_swipe_neednot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * With a single child, the only failure the message can name is tvStampNeednot. rootView must be
   * this layout's RelativeLayout, since it is cast unchecked.
   */
  @NonNull
  public static ChannelSwipeNeednotBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.tvStampNeednot;
      TextView tvStampNeednot = ViewBindings.findChildViewById(rootView, id);
      if (tvStampNeednot == null) {
        break missingId;
      }

      // Reached only after tvStampNeednot was found.
      return new ChannelSwipeNeednotBinding((RelativeLayout) rootView, tvStampNeednot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
