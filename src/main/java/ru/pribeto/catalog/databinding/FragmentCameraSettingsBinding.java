/*
 * Binds the fragment_camera_settings layout, a FrameLayout root with one check box and one text
 * view, and checks both ids in bind before building the object.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class FragmentCameraSettingsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CheckBox cbUseCameraX;

  @NonNull
  public final TextView textUseCameraX;

  /**
   * Private; only bind calls it, after both lookups have returned non-null views.
   */
  private FragmentCameraSettingsBinding(@NonNull FrameLayout rootView, @NonNull CheckBox cbUseCameraX,
      @NonNull TextView textUseCameraX) {
    this.rootView = rootView;
    this.cbUseCameraX = cbUseCameraX;
    this.textUseCameraX = textUseCameraX;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView below, so the inflater only uses parent for the root's
    // LayoutParams and returns the root. Passing attachToParent as true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_camera_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraSettingsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // If cbUseCameraX is absent, id is still R.id.cbUseCameraX at the break and textUseCameraX is
    // never looked up.
    missingId: {
      id = R.id.cbUseCameraX;
      CheckBox cbUseCameraX = ViewBindings.findChildViewById(rootView, id);
      if (cbUseCameraX == null) {
        break missingId;
      }

      id = R.id.textUseCameraX;
      TextView textUseCameraX = ViewBindings.findChildViewById(rootView, id);
      if (textUseCameraX == null) {
        break missingId;
      }

      // The root must be a FrameLayout; a root of another class throws ClassCastException after
      // both lookups succeed.
      return new FragmentCameraSettingsBinding((FrameLayout) rootView, cbUseCameraX, textUseCameraX);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
