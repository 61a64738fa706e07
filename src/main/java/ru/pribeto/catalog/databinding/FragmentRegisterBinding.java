/*
 * Wraps the tree inflated from R.layout.fragment_register, with a LinearLayout root, and exposes
 * two buttons, a checkbox, four edit texts and six text views as non-null public fields. Both
 * inflate methods inflate the layout and pass the result to bind. bind resolves every field's view
 * by ID and either returns a complete binding or throws a NullPointerException naming the first
 * missing ID.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

/**
 * The constructor is private, so bind is the only way to get an instance. The fields are the
 * tree's own views, so reading or writing them through the binding acts on that tree.
 */
public final class FragmentRegisterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnSignUp;

  @NonNull
  public final CheckBox cbxAgree;

  @NonNull
  public final EditText edtEmail;

  @NonNull
  public final EditText edtName;

  @NonNull
  public final EditText edtPassword;

  @NonNull
  public final EditText edtPasswordVerify;

  @NonNull
  public final TextView textMessage;

  @NonNull
  public final TextView tvAgree;

  @NonNull
  public final TextView tvEmailLabel;

  @NonNull
  public final TextView tvNameLabel;

  @NonNull
  public final TextView tvPasswordLabel;

  @NonNull
  public final TextView tvPasswordLabelVerify;

  /**
   * Copies each argument into the field of the same name, in the same order in which bind looks
   * the views up.
   */
  private FragmentRegisterBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnSignUp, @NonNull CheckBox cbxAgree, @NonNull EditText edtEmail,
      @NonNull EditText edtName, @NonNull EditText edtPassword, @NonNull EditText edtPasswordVerify,
      @NonNull TextView textMessage, @NonNull TextView tvAgree, @NonNull TextView tvEmailLabel,
      @NonNull TextView tvNameLabel, @NonNull TextView tvPasswordLabel,
      @NonNull TextView tvPasswordLabelVerify) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnSignUp = btnSignUp;
    this.cbxAgree = cbxAgree;
    this.edtEmail = edtEmail;
    this.edtName = edtName;
    this.edtPassword = edtPassword;
    this.edtPasswordVerify = edtPasswordVerify;
    this.textMessage = textMessage;
    this.tvAgree = tvAgree;
    this.tvEmailLabel = tvEmailLabel;
    this.tvNameLabel = tvNameLabel;
    this.tvPasswordLabel = tvPasswordLabel;
    this.tvPasswordLabelVerify = tvPasswordLabelVerify;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attaching, so the root gets no container layout params.
   */
  @NonNull
  public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since the root is added to it with
   * addView. parent is also used to build the root's layout params during inflation.
   */
  @NonNull
  public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the inflated root rather than parent, which bind needs. Any
    // attaching is done explicitly afterwards.
    View root = inflater.inflate(R.layout.fragment_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires a LinearLayout root holding all thirteen IDs below. Any missing view makes this throw
   * rather than return a binding with gaps.
   */
  @NonNull
  public static FragmentRegisterBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out and is reported by ID.
    int id;
    // A null result breaks out of this labeled block to the error code after it. A complete pass
    // returns from inside the block, so that code runs only on failure.
    missingId: {
      // id is reassigned before each lookup, so on a break it names the missing view. If both
      // cbxAgree and tvAgree are absent, only cbxAgree is reported, because it is checked first.
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnSignUp;
      Button btnSignUp = ViewBindings.findChildViewById(rootView, id);
      if (btnSignUp == null) {
        break missingId;
      }

      id = R.id.cbxAgree;
      // The generic lookup is cast to CheckBox on assignment, so a view of another type with this
      // ID throws ClassCastException here.
      CheckBox cbxAgree = ViewBindings.findChildViewById(rootView, id);
      if (cbxAgree == null) {
        break missingId;
      }

      id = R.id.edtEmail;
      EditText edtEmail = ViewBindings.findChildViewById(rootView, id);
      if (edtEmail == null) {
        break missingId;
      }

      id = R.id.edtName;
      EditText edtName = ViewBindings.findChildViewById(rootView, id);
      if (edtName == null) {
        break missingId;
      }

      id = R.id.edtPassword;
      EditText edtPassword = ViewBindings.findChildViewById(rootView, id);
      if (edtPassword == null) {
        break missingId;
      }

      id = R.id.edtPasswordVerify;
      EditText edtPasswordVerify = ViewBindings.findChildViewById(rootView, id);
      if (edtPasswordVerify == null) {
        break missingId;
      }

      id = R.id.textMessage;
      TextView textMessage = ViewBindings.findChildViewById(rootView, id);
      if (textMessage == null) {
        break missingId;
      }

      id = R.id.tvAgree;
      TextView tvAgree = ViewBindings.findChildViewById(rootView, id);
      if (tvAgree == null) {
        break missingId;
      }

      id = R.id.tvEmailLabel;
      TextView tvEmailLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvEmailLabel == null) {
        break missingId;
      }

      id = R.id.tvNameLabel;
      TextView tvNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvNameLabel == null) {
        break missingId;
      }

      id = R.id.tvPasswordLabel;
      TextView tvPasswordLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordLabel == null) {
        break missingId;
      }

      id = R.id.tvPasswordLabelVerify;
      TextView tvPasswordLabelVerify = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordLabelVerify == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeeded. The cast requires rootView to be a
      // LinearLayout and throws ClassCastException otherwise.
      return new FragmentRegisterBinding((LinearLayout) rootView, btnCancel, btnSignUp, cbxAgree,
          edtEmail, edtName, edtPassword, edtPasswordVerify, textMessage, tvAgree, tvEmailLabel,
          tvNameLabel, tvPasswordLabel, tvPasswordLabelVerify);
    }
    // Turns the numeric id into its package:id/name text for the message, e.g. id/cbxAgree when
    // the checkbox is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
