/*
 * Binds the R.layout.list_footer layout: two buttons, a progress label, a progress container and
 * its progress bar, plus the root itself exposed a second time as layoutFooter. Callers use either
 * inflate overload or call bind with an existing view; every route ends in bind. bind resolves
 * five children by id in order and throws a NullPointerException naming the first one absent. The
 * root must be a LinearLayout, since it is cast twice.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class ListFooterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnMore;

  @NonNull
  public final Button btnPhoto;

  @NonNull
  public final TextView labelSearchMoreProcess;

  /**
   * Holds the same object as rootView, so changes made through it affect the whole footer rather
   * than a nested child.
   */
  @NonNull
  public final LinearLayout layoutFooter;

  @NonNull
  public final FrameLayout layoutSearchMoreProgress;

  @NonNull
  public final ProgressBar pbSearchMore;

  private ListFooterBinding(@NonNull LinearLayout rootView, @NonNull Button btnMore,
      @NonNull Button btnPhoto, @NonNull TextView labelSearchMoreProcess,
      @NonNull LinearLayout layoutFooter, @NonNull FrameLayout layoutSearchMoreProgress,
      @NonNull ProgressBar pbSearchMore) {
    this.rootView = rootView;
    this.btnMore = btnMore;
    this.btnPhoto = btnPhoto;
    this.labelSearchMoreProcess = labelSearchMoreProcess;
    this.layoutFooter = layoutFooter;
    this.layoutSearchMoreProgress = layoutSearchMoreProgress;
    this.pbSearchMore = pbSearchMore;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A parent passed here only supplies layout parameters; attaching is done by addView and only
    // when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.list_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListFooterBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Any null lookup breaks to the throw below, skipping the return with id still on the view
    // that was not found.
    missingId: {
      id = R.id.btnMore;
      Button btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.btnPhoto;
      Button btnPhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnPhoto == null) {
        break missingId;
      }

      id = R.id.labelSearchMoreProcess;
      TextView labelSearchMoreProcess = ViewBindings.findChildViewById(rootView, id);
      if (labelSearchMoreProcess == null) {
        break missingId;
      }

      // layoutFooter is taken from the root directly instead of being looked up, so it can never
      // be reported missing and id is not updated for it.
      LinearLayout layoutFooter = (LinearLayout) rootView;

      id = R.id.layoutSearchMoreProgress;
      FrameLayout layoutSearchMoreProgress = ViewBindings.findChildViewById(rootView, id);
      if (layoutSearchMoreProgress == null) {
        break missingId;
      }

      id = R.id.pbSearchMore;
      ProgressBar pbSearchMore = ViewBindings.findChildViewById(rootView, id);
      if (pbSearchMore == null) {
        break missingId;
      }

      return new ListFooterBinding((LinearLayout) rootView, btnMore, btnPhoto,
          labelSearchMoreProcess, layoutFooter, layoutSearchMoreProgress, pbSearchMore);
    }
    // If pbSearchMore is the absent view, the four lookups before it have succeeded and id holds
    // R.id.pbSearchMore when control lands here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
