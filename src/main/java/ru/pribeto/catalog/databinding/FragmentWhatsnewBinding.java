/*
 * Exposes three views of the fragment_whatsnew layout, the LinearLayout layoutVersion and the
 * TextViews textVersion and textView4, beside the LinearLayout root. bind resolves them from a
 * given root in declared order, and both inflate overloads end in bind, so every instance has
 * non-null fields.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class FragmentWhatsnewBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final LinearLayout layoutVersion;

  public final TextView textVersion;

  public final TextView textView4;

  private FragmentWhatsnewBinding(LinearLayout root1, LinearLayout layoutVersion,
      TextView textVersion, TextView textView4) {
    this.rootView = root1;
    this.layoutVersion = layoutVersion;
    this.textVersion = textVersion;
    this.textView4 = textView4;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentWhatsnewBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentWhatsnewBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    View root1 = inflater.inflate(R.layout.fragment_whatsnew, root, false);
    if (attachToRoot) {
      root.addView(root1);
    }
    return bind(root1);
  }

  public static FragmentWhatsnewBinding bind(View rootView) {
    int id;
    // Ids are checked in the order layoutVersion, textVersion, textView4, and the first null ends
    // the block; the remaining lookups are skipped, so only one missing view is reported even when
    // several are absent.
    missingId: {
      id = R.id.layoutVersion;
      LinearLayout layoutVersion = ViewBindings.findChildViewById(rootView, id);
      if (layoutVersion == null) {
        break missingId;
      }

      id = R.id.textVersion;
      TextView textVersion = ViewBindings.findChildViewById(rootView, id);
      if (textVersion == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      return new FragmentWhatsnewBinding((LinearLayout) rootView, layoutVersion, textVersion,
          textView4);
    }
    // getResourceName turns the stored id into its full name for the message, and the failure
    // surfaces as a NullPointerException.
    String missingId1 = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId1));
  }
}
