/*
 * Binds the fragment_camera_x layout, whose FrameLayout root contains a CameraX PreviewView
 * alongside buttons, image buttons, two LinearLayout groups and two text views. Either inflate
 * overload builds the tree and calls bind. Bind looks up ten children by id and takes the eleventh
 * field, mainFrameLayout, from the root itself before calling the private constructor. Any absent
 * child id ends bind with an exception naming that id, so a constructed binding has every field
 * non-null.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class FragmentCameraXBinding implements ViewBinding {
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
  public final LinearLayout layoutPhoto;

  @NonNull
  public final LinearLayout layoutSwitch;

  /**
   * Refers to the same object as rootView and getRoot, not to a separate child view.
   */
  @NonNull
  public final FrameLayout mainFrameLayout;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final ImageButton shotBtn;

  @NonNull
  public final TextView txtMessage;

  @NonNull
  public final TextView txtVersion;

  /**
   * Receives the root twice, once as rootView and once as mainFrameLayout; bind passes the same
   * cast root for both.
   */
  private FragmentCameraXBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnGallery,
      @NonNull Button btnSwitchBanknote, @NonNull Button btnSwitchCoin,
      @NonNull ImageButton flashBtn, @NonNull LinearLayout layoutPhoto,
      @NonNull LinearLayout layoutSwitch, @NonNull FrameLayout mainFrameLayout,
      @NonNull PreviewView previewView, @NonNull ImageButton shotBtn, @NonNull TextView txtMessage,
      @NonNull TextView txtVersion) {
    this.rootView = rootView;
    this.btnGallery = btnGallery;
    this.btnSwitchBanknote = btnSwitchBanknote;
    this.btnSwitchCoin = btnSwitchCoin;
    this.flashBtn = flashBtn;
    this.layoutPhoto = layoutPhoto;
    this.layoutSwitch = layoutSwitch;
    this.mainFrameLayout = mainFrameLayout;
    this.previewView = previewView;
    this.shotBtn = shotBtn;
    this.txtMessage = txtMessage;
    this.txtVersion = txtVersion;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraXBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraXBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies LayoutParams here. Attaching is done by addView below, which needs
    // parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_camera_x, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraXBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // id is set before each search, so after a break it names the first absent view. Example: if
    // flashBtn is missing, the three earlier lookups succeed and the message reports
    // R.id.flashBtn.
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

      // Not looked up by id: the root is itself this layout, so the field is just the root cast to
      // FrameLayout. The cast runs before the remaining lookups, so a root of another class throws
      // ClassCastException here, before any missing-id report for previewView and the later views.
      FrameLayout mainFrameLayout = (FrameLayout) rootView;

      id = R.id.previewView;
      // The lookup is generic, so whether this id really holds a PreviewView is checked only by
      // the cast at this assignment.
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.shotBtn;
      ImageButton shotBtn = ViewBindings.findChildViewById(rootView, id);
      if (shotBtn == null) {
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

      return new FragmentCameraXBinding((FrameLayout) rootView, btnGallery, btnSwitchBanknote,
          btnSwitchCoin, flashBtn, layoutPhoto, layoutSwitch, mainFrameLayout, previewView, shotBtn,
          txtMessage, txtVersion);
    }
    // Resolves the numeric id to its resource name so the exception message identifies the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
