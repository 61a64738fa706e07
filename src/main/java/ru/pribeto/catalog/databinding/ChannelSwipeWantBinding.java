/*
 * Binds the channel_swipe_want layout, a RelativeLayout containing one required TextView,
 * tvStampWant. Either inflate overload expands the layout and passes its root to bind. bind
 * returns an instance only if tvStampWant exists under that root, and throws with its resource
 * name otherwise.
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

public final class ChannelSwipeWantBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView tvStampWant;

  private ChannelSwipeWantBinding(@NonNull RelativeLayout rootView, @NonNull TextView tvStampWant) {
    this.rootView = rootView;
    this.tvStampWant = tvStampWant;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChannelSwipeWantBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent; the caller must attach the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChannelSwipeWantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here; false makes inflate return the
    // RelativeLayout so bind can cast it.
    View root = inflater.inflate(R.layout.channel_swipe_want, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Has one lookup, so a thrown exception always names tvStampWant; the root passed in must be a
   * RelativeLayout.
   */
  @NonNull
  public static ChannelSwipeWantBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.tvStampWant;
      TextView tvStampWant = ViewBindings.findChildViewById(rootView, id);
      if (tvStampWant == null) {
        break missingId;
      }

      return new ChannelSwipeWantBinding((RelativeLayout) rootView, tvStampWant);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
