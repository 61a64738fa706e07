/*
 * Binds the dialog_change_flag layout, a LinearLayout root, to two Buttons, a nested LinearLayout,
 * a Spinner and a title TextView. inflate hands the inflated root to bind, which checks the five
 * ids in order. The binding is constructed only when every one is found, so callers can use all
 * fields without null checks.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class DialogChangeFlagBinding implements ViewBinding {
  /**
   * Returned by getRoot as a LinearLayout, the type checked by the cast in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final LinearLayout layoutButton;

  @NonNull
  public final Spinner spinChangeFlag;

  @NonNull
  public final TextView titleDialog;

  private DialogChangeFlagBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnSave, @NonNull LinearLayout layoutButton, @NonNull Spinner spinChangeFlag,
      @NonNull TextView titleDialog) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnSave = btnSave;
    this.layoutButton = layoutButton;
    this.spinChangeFlag = spinChangeFlag;
    this.titleDialog = titleDialog;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root is neither attached nor given container layout params, so the caller
   * decides where getRoot goes.
   */
  @NonNull
  public static DialogChangeFlagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent requires a non-null parent, since addView is called on it after the root
   * is inflated unattached.
   */
  @NonNull
  public static DialogChangeFlagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_change_flag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookup order decides the error: with both layoutButton and spinChangeFlag absent, the
   * block breaks at layoutButton and only that id is reported.
   */
  @NonNull
  public static DialogChangeFlagBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnSave;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.layoutButton;
      LinearLayout layoutButton = ViewBindings.findChildViewById(rootView, id);
      if (layoutButton == null) {
        break missingId;
      }

      id = R.id.spinChangeFlag;
      Spinner spinChangeFlag = ViewBindings.findChildViewById(rootView, id);
      if (spinChangeFlag == null) {
        break missingId;
      }

      id = R.id.titleDialog;
      TextView titleDialog = ViewBindings.findChildViewById(rootView, id);
      if (titleDialog == null) {
        break missingId;
      }

      // Runs only after all five children resolved; the cast requires the root to be a
      // LinearLayout.
      return new DialogChangeFlagBinding((LinearLayout) rootView, btnCancel, btnSave, layoutButton,
          spinChangeFlag, titleDialog);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
