/*
 * Binds the personal_photo_unrecognized layout: a button, two image views each with a progress
 * bar, and a message text view inside a FrameLayout root. inflate reads the layout and always
 * passes it to bind, which finds each required child in turn and builds the binding only when all
 * are present. If any child is missing it throws a NullPointerException naming the first missing
 * id instead of returning a partial binding. getRoot and the public layoutPersonalPhoto field both
 * refer to the root.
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

public final class PersonalPhotoUnrecognizedBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnRecognAs;

  @NonNull
  public final ImageView ivPersonalPhoto1;

  @NonNull
  public final ImageView ivPersonalPhoto2;

  /**
   * Not a separate child: bind stores the root view here.
   */
  @NonNull
  public final FrameLayout layoutPersonalPhoto;

  @NonNull
  public final TextView messageNotRecogn;

  @NonNull
  public final ProgressBar pbPersonalPhoto1;

  @NonNull
  public final ProgressBar pbPersonalPhoto2;

  private PersonalPhotoUnrecognizedBinding(@NonNull FrameLayout rootView,
      @NonNull Button btnRecognAs, @NonNull ImageView ivPersonalPhoto1,
      @NonNull ImageView ivPersonalPhoto2, @NonNull FrameLayout layoutPersonalPhoto,
      @NonNull TextView messageNotRecogn, @NonNull ProgressBar pbPersonalPhoto1,
      @NonNull ProgressBar pbPersonalPhoto2) {
    this.rootView = rootView;
    this.btnRecognAs = btnRecognAs;
    this.ivPersonalPhoto1 = ivPersonalPhoto1;
    this.ivPersonalPhoto2 = ivPersonalPhoto2;
    this.layoutPersonalPhoto = layoutPersonalPhoto;
    this.messageNotRecogn = messageNotRecogn;
    this.pbPersonalPhoto1 = pbPersonalPhoto1;
    this.pbPersonalPhoto2 = pbPersonalPhoto2;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PersonalPhotoUnrecognizedBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the view detached, with no parent layout params applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PersonalPhotoUnrecognizedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater; the root is added by addView only when
    // requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.personal_photo_unrecognized, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PersonalPhotoUnrecognizedBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Seven fields but six lookups, since layoutPersonalPhoto is the root; e.g. with
    // messageNotRecogn absent, three lookups succeed and the break leaves id set to
    // R.id.messageNotRecogn.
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

      // Cast before messageNotRecogn is checked, so a root of another type throws
      // ClassCastException even when a later child is also missing.
      FrameLayout layoutPersonalPhoto = (FrameLayout) rootView;

      id = R.id.messageNotRecogn;
      TextView messageNotRecogn = ViewBindings.findChildViewById(rootView, id);
      if (messageNotRecogn == null) {
        break missingId;
      }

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

      // Reached only after every lookup succeeded, so none of the stored views is null.
      return new PersonalPhotoUnrecognizedBinding((FrameLayout) rootView, btnRecognAs,
          ivPersonalPhoto1, ivPersonalPhoto2, layoutPersonalPhoto, messageNotRecogn,
          pbPersonalPhoto1, pbPersonalPhoto2);
    }
    // Runs only after a break, with id naming the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
