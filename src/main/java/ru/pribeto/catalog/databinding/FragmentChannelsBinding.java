/*
 * Holds typed references for the fragment_channels layout: a LinearLayout root and the ListView
 * lvChannels. Creation runs through inflate and then bind, which checks that lvChannels exists
 * before calling the private constructor.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class FragmentChannelsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView lvChannels;

  /**
   * Both arguments are stored as given, and the fields are final, so the holder stays tied to one
   * view tree.
   */
  private FragmentChannelsBinding(@NonNull LinearLayout rootView, @NonNull ListView lvChannels) {
    this.rootView = rootView;
    this.lvChannels = lvChannels;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChannelsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a container and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChannelsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, root holds the layout's own root view, which is what bind and
    // getRoot expect.
    View root = inflater.inflate(R.layout.fragment_channels, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChannelsBinding bind(@NonNull View rootView) {
    // On a missing child, id holds that child's id for the error message.
    int id;
    missingId: {
      id = R.id.lvChannels;
      ListView lvChannels = ViewBindings.findChildViewById(rootView, id);
      if (lvChannels == null) {
        break missingId;
      }

      // If the root is of any type other than LinearLayout, this cast throws ClassCastException.
      return new FragmentChannelsBinding((LinearLayout) rootView, lvChannels);
    }
    // Reached only when the break above ran, so id is the lvChannels id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
