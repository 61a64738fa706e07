/*
 * Binds the fragment_statistic layout, whose root is a LinearLayout, to four LinearLayout fields.
 * inflate builds the tree and calls bind, which looks up each id in alphabetical order and either
 * constructs the binding or throws naming the first id not found. A returned binding therefore
 * always holds all four views.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class FragmentStatisticBinding implements ViewBinding {
  /**
   * Unlike the FrameLayout-rooted bindings, this root is a LinearLayout; bind casts to that type,
   * so the layout's top element must stay a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutCollection;

  @NonNull
  public final LinearLayout layoutCommon;

  @NonNull
  public final LinearLayout layoutSeries;

  @NonNull
  public final LinearLayout layoutStandard;

  private FragmentStatisticBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutCollection, @NonNull LinearLayout layoutCommon,
      @NonNull LinearLayout layoutSeries, @NonNull LinearLayout layoutStandard) {
    this.rootView = rootView;
    this.layoutCollection = layoutCollection;
    this.layoutCommon = layoutCommon;
    this.layoutSeries = layoutSeries;
    this.layoutStandard = layoutStandard;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStatisticBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStatisticBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for the root's layout params; attaching happens through addView below
    // and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_statistic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStatisticBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A miss breaks out with id still on the failed view. For example, if layoutCollection and
    // layoutCommon are found but layoutSeries is not, the message names layoutSeries, and
    // layoutStandard is never looked up.
    missingId: {
      id = R.id.layoutCollection;
      LinearLayout layoutCollection = ViewBindings.findChildViewById(rootView, id);
      if (layoutCollection == null) {
        break missingId;
      }

      id = R.id.layoutCommon;
      LinearLayout layoutCommon = ViewBindings.findChildViewById(rootView, id);
      if (layoutCommon == null) {
        break missingId;
      }

      id = R.id.layoutSeries;
      LinearLayout layoutSeries = ViewBindings.findChildViewById(rootView, id);
      if (layoutSeries == null) {
        break missingId;
      }

      id = R.id.layoutStandard;
      LinearLayout layoutStandard = ViewBindings.findChildViewById(rootView, id);
      if (layoutStandard == null) {
        break missingId;
      }

      return new FragmentStatisticBinding((LinearLayout) rootView, layoutCollection, layoutCommon,
          layoutSeries, layoutStandard);
    }
    // Only a break reaches this point, so id is always one of the four ids above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
