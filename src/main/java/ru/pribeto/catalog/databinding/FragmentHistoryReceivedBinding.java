/*
 * Binds the fragment_history_received layout, whose root must be a FrameLayout holding a ListView
 * with id lvReceived. inflate builds the tree, optionally attaches it to a parent, and passes the
 * root to bind, which either returns the binding or throws naming the missing id.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class FragmentHistoryReceivedBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ListView lvReceived;

  private FragmentHistoryReceivedBinding(@NonNull FrameLayout rootView,
      @NonNull ListView lvReceived) {
    this.rootView = rootView;
    this.lvReceived = lvReceived;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHistoryReceivedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHistoryReceivedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the inflated root, not parent, is returned and bound, and attachToParent
    // true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_history_received, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHistoryReceivedBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.lvReceived;
      ListView lvReceived = ViewBindings.findChildViewById(rootView, id);
      if (lvReceived == null) {
        break missingId;
      }

      // lvReceived is the only required child, so one found ListView is enough to build the
      // binding.
      return new FragmentHistoryReceivedBinding((FrameLayout) rootView, lvReceived);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
