/*
 * Binds the views of the personal_photo layout into final fields so callers reach them without
 * repeated lookups: a button, two image views each with a progress bar, and a label. Both inflate
 * overloads end in bind, which looks up every required child before building the object, so a
 * returned binding never holds a null view. A missing child stops with a NullPointerException
 * naming that view, and a root that is not a FrameLayout fails the cast.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class PersonalPhotoBinding implements ViewBinding {
  /**
   * Root passed to bind and returned by getRoot; the same object is also exposed as
   * layoutPersonalPhoto.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnRecognAs;

  @NonNull
  public final ImageView ivPersonalPhoto1;

  @NonNull
  public final ImageView ivPersonalPhoto2;

  @NonNull
  public final TextView labelPersonalPhoto;

  @NonNull
  public final FrameLayout layoutPersonalPhoto;

  @NonNull
  public final ProgressBar pbPersonalPhoto1;

  @NonNull
  public final ProgressBar pbPersonalPhoto2;

  private PersonalPhotoBinding(@NonNull FrameLayout rootView, @NonNull Button btnRecognAs,
      @NonNull ImageView ivPersonalPhoto1, @NonNull ImageView ivPersonalPhoto2,
      @NonNull TextView labelPersonalPhoto, @NonNull FrameLayout layoutPersonalPhoto,
      @NonNull ProgressBar pbPersonalPhoto1, @NonNull ProgressBar pbPersonalPhoto2) {
    this.rootView = rootView;
    this.btnRecognAs = btnRecognAs;
    this.ivPersonalPhoto1 = ivPersonalPhoto1;
    this.ivPersonalPhoto2 = ivPersonalPhoto2;
    this.labelPersonalPhoto = labelPersonalPhoto;
    this.layoutPersonalPhoto = layoutPersonalPhoto;
    this.pbPersonalPhoto1 = pbPersonalPhoto1;
    this.pbPersonalPhoto2 = pbPersonalPhoto2;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PersonalPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PersonalPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the root take layout params from parent while attaching is
    // done below; parent must be non-null when attachToParent is true, or addView throws.
    View root = inflater.inflate(R.layout.personal_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PersonalPhotoBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Lookups run in field-name order and the first missing child breaks out with id still holding
    // its id; if labelPersonalPhoto and pbPersonalPhoto2 are both absent, only labelPersonalPhoto
    // is reported.
    missingId: {
      id = R.id.btnRecognAs;
      Button btnRecognAs = ViewBindings.findChildViewById(rootView, id);
      if (btnRecognAs == null) {
        break missingId;
      }

      id = R.id.ivPersonalPhoto1;
      ImageView ivPersonalPhoto1 = ViewBindings.findChildViewById(rootView, id);
      if (ivPersonalPhoto1 == null) {
        break missingId;
      }

      id = R.id.ivPersonalPhoto2;
      ImageView ivPersonalPhoto2 = ViewBindings.findChildViewById(rootView, id);
      if (ivPersonalPhoto2 == null) {
        break missingId;
      }

      id = R.id.labelPersonalPhoto;
      TextView labelPersonalPhoto = ViewBindings.findChildViewById(rootView, id);
      if (labelPersonalPhoto == null) {
        break missingId;
      }

      // The root fills this field instead of a lookup, since findChildViewById searches only the
      // root's children and would never return the root.
      FrameLayout layoutPersonalPhoto = (FrameLayout) rootView;

      id = R.id.pbPersonalPhoto1;
      ProgressBar pbPersonalPhoto1 = ViewBindings.findChildViewById(rootView, id);
      if (pbPersonalPhoto1 == null) {
        break missingId;
      }

      id = R.id.pbPersonalPhoto2;
      ProgressBar pbPersonalPhoto2 = ViewBindings.findChildViewById(rootView, id);
      if (pbPersonalPhoto2 == null) {
        break missingId;
      }

      return new PersonalPhotoBinding((FrameLayout) rootView, btnRecognAs, ivPersonalPhoto1,
          ivPersonalPhoto2, labelPersonalPhoto, layoutPersonalPhoto, pbPersonalPhoto1,
          pbPersonalPhoto2);
    }
    // getResourceName gives the id in package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
