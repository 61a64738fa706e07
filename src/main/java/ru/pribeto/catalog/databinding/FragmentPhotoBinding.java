/*
 * Binds the photo layout into typed fields. Its FrameLayout root holds a SurfaceView, image
 * buttons, two switch buttons, three LinearLayouts and two text views. inflate builds the tree and
 * passes the root to bind. bind looks up each child in field order and throws as soon as one is
 * missing. mainFrameLayout is not looked up: it is the root itself, so it and rootView always
 * refer to the same object.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

/**
 * Instances are immutable holders; the view references are fixed when bind builds the binding.
 */
public final class FragmentPhotoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnGallery;

  @NonNull
  public final Button btnSwitchBanknote;

  @NonNull
  public final Button btnSwitchCoin;

  @NonNull
  public final ImageButton flashBtn;

  @NonNull
  public final ImageButton focusBtn;

  @NonNull
  public final LinearLayout layoutGallery;

  @NonNull
  public final LinearLayout layoutPhoto;

  @NonNull
  public final LinearLayout layoutSwitch;

  /**
   * Always the same object as rootView; bind takes it from the root rather than searching for it.
   */
  @NonNull
  public final FrameLayout mainFrameLayout;

  @NonNull
  public final ImageButton shotBtn;

  @NonNull
  public final SurfaceView surfaceView;

  @NonNull
  public final TextView txtMessage;

  @NonNull
  public final TextView txtVersion;

  /**
   * Takes the root twice, as rootView and as mainFrameLayout, because bind passes the same
   * FrameLayout for both.
   */
  private FragmentPhotoBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnGallery,
      @NonNull Button btnSwitchBanknote, @NonNull Button btnSwitchCoin,
      @NonNull ImageButton flashBtn, @NonNull ImageButton focusBtn,
      @NonNull LinearLayout layoutGallery, @NonNull LinearLayout layoutPhoto,
      @NonNull LinearLayout layoutSwitch, @NonNull FrameLayout mainFrameLayout,
      @NonNull ImageButton shotBtn, @NonNull SurfaceView surfaceView, @NonNull TextView txtMessage,
      @NonNull TextView txtVersion) {
    this.rootView = rootView;
    this.btnGallery = btnGallery;
    this.btnSwitchBanknote = btnSwitchBanknote;
    this.btnSwitchCoin = btnSwitchCoin;
    this.flashBtn = flashBtn;
    this.focusBtn = focusBtn;
    this.layoutGallery = layoutGallery;
    this.layoutPhoto = layoutPhoto;
    this.layoutSwitch = layoutSwitch;
    this.mainFrameLayout = mainFrameLayout;
    this.shotBtn = shotBtn;
    this.surfaceView = surfaceView;
    this.txtMessage = txtMessage;
    this.txtVersion = txtVersion;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is left detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate's return value as the layout root; with true it would return parent, and
    // bind would search the wrong view.
    View root = inflater.inflate(R.layout.fragment_photo, parent, false);
    // Attaching afterwards requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPhotoBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the resource id to report.
    int id;
    // Each lookup stores its id first, so breaking out leaves id on the first view not found.
    // Example: if btnGallery through focusBtn are found and layoutGallery is missing, the error
    // names R.id.layoutGallery and the views after it are not searched.
    missingId: {
      id = R.id.btnGallery;
      ImageButton btnGallery = ViewBindings.findChildViewById(rootView, id);
      if (btnGallery == null) {
        break missingId;
      }

      id = R.id.btnSwitchBanknote;
      Button btnSwitchBanknote = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchBanknote == null) {
        break missingId;
      }

      id = R.id.btnSwitchCoin;
      Button btnSwitchCoin = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchCoin == null) {
        break missingId;
      }

      id = R.id.flashBtn;
      ImageButton flashBtn = ViewBindings.findChildViewById(rootView, id);
      if (flashBtn == null) {
        break missingId;
      }

      id = R.id.focusBtn;
      ImageButton focusBtn = ViewBindings.findChildViewById(rootView, id);
      if (focusBtn == null) {
        break missingId;
      }

      id = R.id.layoutGallery;
      LinearLayout layoutGallery = ViewBindings.findChildViewById(rootView, id);
      if (layoutGallery == null) {
        break missingId;
      }

      id = R.id.layoutPhoto;
      LinearLayout layoutPhoto = ViewBindings.findChildViewById(rootView, id);
      if (layoutPhoto == null) {
        break missingId;
      }

      id = R.id.layoutSwitch;
      LinearLayout layoutSwitch = ViewBindings.findChildViewById(rootView, id);
      if (layoutSwitch == null) {
        break missingId;
      }

      // The root is used directly, with no lookup or null check, so this step can never be the
      // reported failure.
      FrameLayout mainFrameLayout = (FrameLayout) rootView;

      // Lookups resume after the root step; shotBtn is the next view that can be reported missing.
      id = R.id.shotBtn;
      ImageButton shotBtn = ViewBindings.findChildViewById(rootView, id);
      if (shotBtn == null) {
        break missingId;
      }

      id = R.id.surfaceView;
      SurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      id = R.id.txtMessage;
      TextView txtMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtMessage == null) {
        break missingId;
      }

      id = R.id.txtVersion;
      TextView txtVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtVersion == null) {
        break missingId;
      }

      // Reached only after all twelve lookups succeed; the cast requires the layout root to be a
      // FrameLayout.
      return new FragmentPhotoBinding((FrameLayout) rootView, btnGallery, btnSwitchBanknote,
          btnSwitchCoin, flashBtn, focusBtn, layoutGallery, layoutPhoto, layoutSwitch,
          mainFrameLayout, shotBtn, surfaceView, txtMessage, txtVersion);
    }
    // getResourceName gives the package:type/entry name of the first missing id, which goes into
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
