/*
 * Binds the fragment_forgot_password layout. inflate builds it and optionally adds it to a parent,
 * then bind checks the five required children in the order btnCancel, btnSendEmail, edtEmail,
 * textMessage, tvEmailLabel. It either builds the binding or throws naming the first missing id,
 * and the root, returned by getRoot, must be a LinearLayout.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class FragmentForgotPasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnSendEmail;

  @NonNull
  public final EditText edtEmail;

  @NonNull
  public final TextView textMessage;

  @NonNull
  public final TextView tvEmailLabel;

  private FragmentForgotPasswordBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnSendEmail, @NonNull EditText edtEmail, @NonNull TextView textMessage,
      @NonNull TextView tvEmailLabel) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnSendEmail = btnSendEmail;
    this.edtEmail = edtEmail;
    this.textMessage = textMessage;
    this.tvEmailLabel = tvEmailLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since addView is called on it directly.
   */
  @NonNull
  public static FragmentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from returning parent, so bind receives the inflated root.
    View root = inflater.inflate(R.layout.fragment_forgot_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentForgotPasswordBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves the block with id still set to the lookup that failed, which the code after
    // the block reports.
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnSendEmail;
      Button btnSendEmail = ViewBindings.findChildViewById(rootView, id);
      if (btnSendEmail == null) {
        break missingId;
      }

      id = R.id.edtEmail;
      EditText edtEmail = ViewBindings.findChildViewById(rootView, id);
      if (edtEmail == null) {
        break missingId;
      }

      id = R.id.textMessage;
      TextView textMessage = ViewBindings.findChildViewById(rootView, id);
      if (textMessage == null) {
        break missingId;
      }

      id = R.id.tvEmailLabel;
      TextView tvEmailLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvEmailLabel == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded, and a root that is not a LinearLayout throws
      // ClassCastException here.
      return new FragmentForgotPasswordBinding((LinearLayout) rootView, btnCancel, btnSendEmail,
          edtEmail, textMessage, tvEmailLabel);
    }
    // For example, a layout without edtEmail ends here with a message naming that resource, after
    // btnCancel and btnSendEmail were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
