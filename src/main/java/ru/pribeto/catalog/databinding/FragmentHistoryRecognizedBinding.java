/*
 * Wraps the history layout, whose FrameLayout root holds a single ListView, so that callers reach
 * the list through a typed field. Both inflate overloads end in bind. bind looks up the list under
 * the root and builds the binding, or throws an exception that names the missing id.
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

public final class FragmentHistoryRecognizedBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ListView lvRecogns;

  private FragmentHistoryRecognizedBinding(@NonNull FrameLayout rootView,
      @NonNull ListView lvRecogns) {
    this.rootView = rootView;
    this.lvRecogns = lvRecogns;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHistoryRecognizedBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHistoryRecognizedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root itself rather than the parent, and parent
    // still supplies layout params, so bind always receives the right view.
    View root = inflater.inflate(R.layout.fragment_history_recognized, parent, false);
    // With attachToParent true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHistoryRecognizedBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the resource id to report.
    int id;
    // A null lookup breaks out of this block to the throw below, and the constructor call is
    // skipped.
    missingId: {
      id = R.id.lvRecogns;
      ListView lvRecogns = ViewBindings.findChildViewById(rootView, id);
      if (lvRecogns == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout, or it throws ClassCastException.
      return new FragmentHistoryRecognizedBinding((FrameLayout) rootView, lvRecogns);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
