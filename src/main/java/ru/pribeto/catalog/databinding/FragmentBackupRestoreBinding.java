/*
 * Wraps the view tree of the fragment_backup_restore layout and exposes each child as a typed
 * final field. The root is a LinearLayout holding buttons, two check boxes, two nested
 * LinearLayouts and several text views. Views enter only through bind, called directly or through
 * either inflate overload. Bind checks the twelve child ids in declaration order and builds the
 * object through the private constructor only when all are present. Once built, the object only
 * hands out these references and keeps no other state.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class FragmentBackupRestoreBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnSignIn;

  @NonNull
  public final Button btnStartBackup;

  @NonNull
  public final Button btnStartRestore;

  @NonNull
  public final CheckBox cbGoogleDriveBackup;

  @NonNull
  public final CheckBox cbWeeklyBackup;

  @NonNull
  public final TextView labelNoAuth;

  @NonNull
  public final LinearLayout layoutNoAuth;

  @NonNull
  public final LinearLayout layoutStart;

  @NonNull
  public final TextView textBackup;

  @NonNull
  public final TextView textRestore;

  @NonNull
  public final TextView tvLastBackup;

  @NonNull
  public final TextView tvStatusPhone;

  /**
   * Takes every child in the same order bind looks them up, after the root; only bind calls it,
   * and bind has already rejected any null lookup.
   */
  private FragmentBackupRestoreBinding(@NonNull LinearLayout rootView, @NonNull Button btnSignIn,
      @NonNull Button btnStartBackup, @NonNull Button btnStartRestore,
      @NonNull CheckBox cbGoogleDriveBackup, @NonNull CheckBox cbWeeklyBackup,
      @NonNull TextView labelNoAuth, @NonNull LinearLayout layoutNoAuth,
      @NonNull LinearLayout layoutStart, @NonNull TextView textBackup,
      @NonNull TextView textRestore, @NonNull TextView tvLastBackup,
      @NonNull TextView tvStatusPhone) {
    this.rootView = rootView;
    this.btnSignIn = btnSignIn;
    this.btnStartBackup = btnStartBackup;
    this.btnStartRestore = btnStartRestore;
    this.cbGoogleDriveBackup = cbGoogleDriveBackup;
    this.cbWeeklyBackup = cbWeeklyBackup;
    this.labelNoAuth = labelNoAuth;
    this.layoutNoAuth = layoutNoAuth;
    this.layoutStart = layoutStart;
    this.textBackup = textBackup;
    this.textRestore = textRestore;
    this.tvLastBackup = tvLastBackup;
    this.tvStatusPhone = tvStatusPhone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBackupRestoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBackupRestoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, is used only to derive LayoutParams for the root. The inflater is
    // told not to attach, so it returns the root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_backup_restore, parent, false);
    if (attachToParent) {
      // Attaching by hand keeps the return value as the new root; this path requires parent to be
      // non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBackupRestoreBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Every lookup sets id before searching, so a break always carries the id of the view that was
    // not found. Example: a layout lacking only tvStatusPhone passes the first eleven checks and
    // then reports R.id.tvStatusPhone.
    missingId: {
      id = R.id.btnSignIn;
      Button btnSignIn = ViewBindings.findChildViewById(rootView, id);
      if (btnSignIn == null) {
        break missingId;
      }

      id = R.id.btnStartBackup;
      Button btnStartBackup = ViewBindings.findChildViewById(rootView, id);
      if (btnStartBackup == null) {
        break missingId;
      }

      id = R.id.btnStartRestore;
      Button btnStartRestore = ViewBindings.findChildViewById(rootView, id);
      if (btnStartRestore == null) {
        break missingId;
      }

      id = R.id.cbGoogleDriveBackup;
      // Typed as CheckBox through the generic lookup; a view of a different class under this id
      // throws ClassCastException at this assignment.
      CheckBox cbGoogleDriveBackup = ViewBindings.findChildViewById(rootView, id);
      if (cbGoogleDriveBackup == null) {
        break missingId;
      }

      id = R.id.cbWeeklyBackup;
      CheckBox cbWeeklyBackup = ViewBindings.findChildViewById(rootView, id);
      if (cbWeeklyBackup == null) {
        break missingId;
      }

      id = R.id.labelNoAuth;
      TextView labelNoAuth = ViewBindings.findChildViewById(rootView, id);
      if (labelNoAuth == null) {
        break missingId;
      }

      id = R.id.layoutNoAuth;
      LinearLayout layoutNoAuth = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoAuth == null) {
        break missingId;
      }

      id = R.id.layoutStart;
      LinearLayout layoutStart = ViewBindings.findChildViewById(rootView, id);
      if (layoutStart == null) {
        break missingId;
      }

      id = R.id.textBackup;
      TextView textBackup = ViewBindings.findChildViewById(rootView, id);
      if (textBackup == null) {
        break missingId;
      }

      id = R.id.textRestore;
      TextView textRestore = ViewBindings.findChildViewById(rootView, id);
      if (textRestore == null) {
        break missingId;
      }

      id = R.id.tvLastBackup;
      TextView tvLastBackup = ViewBindings.findChildViewById(rootView, id);
      if (tvLastBackup == null) {
        break missingId;
      }

      id = R.id.tvStatusPhone;
      TextView tvStatusPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusPhone == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayout; otherwise the cast throws ClassCastException after
      // every child was found.
      return new FragmentBackupRestoreBinding((LinearLayout) rootView, btnSignIn, btnStartBackup,
          btnStartRestore, cbGoogleDriveBackup, cbWeeklyBackup, labelNoAuth, layoutNoAuth,
          layoutStart, textBackup, textRestore, tvLastBackup, tvStatusPhone);
    }
    // Converts the failing id to its resource name for the message; nothing partial is ever
    // returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
