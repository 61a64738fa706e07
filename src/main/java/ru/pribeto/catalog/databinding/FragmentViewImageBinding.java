/*
 * Binds the fragment_view_image layout: a FrameLayout root containing a ProgressBar and a
 * TouchImageView. inflate creates the tree and defers to bind, which resolves both children in
 * order and returns one object holding all three views, or throws naming the first one not found.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.views.TouchImageView;

public final class FragmentViewImageBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final ProgressBar imageProgress;

  public final TouchImageView imageView;

  private FragmentViewImageBinding(FrameLayout root1, ProgressBar imageProgress,
      TouchImageView imageView) {
    this.rootView = root1;
    this.imageProgress = imageProgress;
    this.imageView = imageView;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static FragmentViewImageBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentViewImageBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    View root1 = inflater.inflate(R.layout.fragment_view_image, root, false);
    if (attachToRoot) {
      root.addView(root1);
    }
    return bind(root1);
  }

  public static FragmentViewImageBinding bind(View rootView) {
    int id;
    // Each lookup stores its id before breaking on null, so after a break id names the missing
    // view; if imageProgress is found but imageView is not, id is R.id.imageView when the message
    // is built.
    missingId: {
      id = R.id.imageProgress;
      ProgressBar imageProgress = ViewBindings.findChildViewById(rootView, id);
      if (imageProgress == null) {
        break missingId;
      }

      id = R.id.imageView;
      TouchImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout; any other root type fails here with
      // a ClassCastException.
      return new FragmentViewImageBinding((FrameLayout) rootView, imageProgress, imageView);
    }
    String missingId1 = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId1));
  }
}
