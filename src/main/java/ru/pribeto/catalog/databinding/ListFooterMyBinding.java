/*
 * Binds the R.layout.list_footer_my layout as twelve typed view fields: seven buttons, two text
 * views, two FrameLayout containers and the root repeated as layoutFooterMy. Either inflate
 * overload ends in bind, and bind can also be called on an existing view. It resolves eleven
 * children by id in declaration order and throws a NullPointerException naming the first absent
 * one. It casts the root to LinearLayout, which the layout must therefore use.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class ListFooterMyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnEmail;

  @NonNull
  public final Button btnManualRecogn;

  @NonNull
  public final Button btnPersonalInfo;

  @NonNull
  public final Button btnPhoto;

  @NonNull
  public final Button btnTelegram;

  @NonNull
  public final Button btnViber;

  @NonNull
  public final Button btnWhatsapp;

  @NonNull
  public final TextView labelFooterMy;

  @NonNull
  public final FrameLayout layoutContacts;

  /**
   * Same object as rootView, exposed under a second name rather than found as a child.
   */
  @NonNull
  public final LinearLayout layoutFooterMy;

  @NonNull
  public final FrameLayout layoutPersonalInfo;

  @NonNull
  public final TextView textView17;

  /**
   * Private, so instances come only from bind, which has already found every argument before this
   * runs.
   */
  private ListFooterMyBinding(@NonNull LinearLayout rootView, @NonNull Button btnEmail,
      @NonNull Button btnManualRecogn, @NonNull Button btnPersonalInfo, @NonNull Button btnPhoto,
      @NonNull Button btnTelegram, @NonNull Button btnViber, @NonNull Button btnWhatsapp,
      @NonNull TextView labelFooterMy, @NonNull FrameLayout layoutContacts,
      @NonNull LinearLayout layoutFooterMy, @NonNull FrameLayout layoutPersonalInfo,
      @NonNull TextView textView17) {
    this.rootView = rootView;
    this.btnEmail = btnEmail;
    this.btnManualRecogn = btnManualRecogn;
    this.btnPersonalInfo = btnPersonalInfo;
    this.btnPhoto = btnPhoto;
    this.btnTelegram = btnTelegram;
    this.btnViber = btnViber;
    this.btnWhatsapp = btnWhatsapp;
    this.labelFooterMy = labelFooterMy;
    this.layoutContacts = layoutContacts;
    this.layoutFooterMy = layoutFooterMy;
    this.layoutPersonalInfo = layoutPersonalInfo;
    this.textView17 = textView17;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListFooterMyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListFooterMyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A parent passed here only supplies layout parameters; addView attaches the root only when
    // attachToParent is true, and a null parent then throws.
    View root = inflater.inflate(R.layout.list_footer_my, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListFooterMyBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Every null result breaks out of this block; the return inside is reached only when all
    // eleven lookups succeed, and id then goes unused.
    missingId: {
      id = R.id.btnEmail;
      Button btnEmail = ViewBindings.findChildViewById(rootView, id);
      if (btnEmail == null) {
        break missingId;
      }

      id = R.id.btnManualRecogn;
      Button btnManualRecogn = ViewBindings.findChildViewById(rootView, id);
      if (btnManualRecogn == null) {
        break missingId;
      }

      id = R.id.btnPersonalInfo;
      Button btnPersonalInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnPersonalInfo == null) {
        break missingId;
      }

      id = R.id.btnPhoto;
      Button btnPhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnPhoto == null) {
        break missingId;
      }

      id = R.id.btnTelegram;
      Button btnTelegram = ViewBindings.findChildViewById(rootView, id);
      if (btnTelegram == null) {
        break missingId;
      }

      id = R.id.btnViber;
      Button btnViber = ViewBindings.findChildViewById(rootView, id);
      if (btnViber == null) {
        break missingId;
      }

      id = R.id.btnWhatsapp;
      Button btnWhatsapp = ViewBindings.findChildViewById(rootView, id);
      if (btnWhatsapp == null) {
        break missingId;
      }

      id = R.id.labelFooterMy;
      TextView labelFooterMy = ViewBindings.findChildViewById(rootView, id);
      if (labelFooterMy == null) {
        break missingId;
      }

      id = R.id.layoutContacts;
      FrameLayout layoutContacts = ViewBindings.findChildViewById(rootView, id);
      if (layoutContacts == null) {
        break missingId;
      }

      // Not looked up: the root is reused directly, so this step leaves id unchanged and cannot
      // produce a missing-view error.
      LinearLayout layoutFooterMy = (LinearLayout) rootView;

      id = R.id.layoutPersonalInfo;
      FrameLayout layoutPersonalInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutPersonalInfo == null) {
        break missingId;
      }

      id = R.id.textView17;
      TextView textView17 = ViewBindings.findChildViewById(rootView, id);
      if (textView17 == null) {
        break missingId;
      }

      // The cast repeats the one made for layoutFooterMy, so both fields and rootView end up as
      // the same LinearLayout.
      return new ListFooterMyBinding((LinearLayout) rootView, btnEmail, btnManualRecogn,
          btnPersonalInfo, btnPhoto, btnTelegram, btnViber, btnWhatsapp, labelFooterMy,
          layoutContacts, layoutFooterMy, layoutPersonalInfo, textView17);
    }
    // If layoutContacts is absent, the eight lookups before it succeeded and id is
    // R.id.layoutContacts. The three views after it are never checked, so only one missing view is
    // reported per call.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
