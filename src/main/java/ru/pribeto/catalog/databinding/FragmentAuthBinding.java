/*
 * Wraps the view tree of the fragment_auth layout, whose root is a LinearLayout, giving typed
 * access to its buttons, edit texts and text views. The inflate overloads create the tree and
 * delegate to bind. Bind resolves the eleven child ids one after another and only then calls the
 * private constructor, so every public field is set and non-null once an instance exists. The
 * first id that cannot be found stops binding with an exception carrying that id's resource name.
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

public final class FragmentAuthBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnSignIn;

  @NonNull
  public final Button btnSignInFirebase;

  @NonNull
  public final EditText edtEmail;

  @NonNull
  public final EditText edtPassword;

  @NonNull
  public final TextView linkForgotPassword;

  @NonNull
  public final TextView linkSignUp;

  @NonNull
  public final TextView textMessage;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView tvEmailLabel;

  @NonNull
  public final TextView tvPasswordLabel;

  /**
   * Only stores what bind resolved; because it is private, it cannot be reached with views that
   * were never checked against the layout.
   */
  private FragmentAuthBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnSignIn, @NonNull Button btnSignInFirebase, @NonNull EditText edtEmail,
      @NonNull EditText edtPassword, @NonNull TextView linkForgotPassword,
      @NonNull TextView linkSignUp, @NonNull TextView textMessage, @NonNull TextView textView3,
      @NonNull TextView tvEmailLabel, @NonNull TextView tvPasswordLabel) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnSignIn = btnSignIn;
    this.btnSignInFirebase = btnSignInFirebase;
    this.edtEmail = edtEmail;
    this.edtPassword = edtPassword;
    this.linkForgotPassword = linkForgotPassword;
    this.linkSignUp = linkSignUp;
    this.textMessage = textMessage;
    this.textView3 = textView3;
    this.tvEmailLabel = tvEmailLabel;
    this.tvPasswordLabel = tvPasswordLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAuthBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the new root unattached and without parent-derived LayoutParams; callers must add it
    // to a container themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, even when attachToParent is true. Giving it parent only
    // shapes the root's LayoutParams, and the attach happens below via addView, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_auth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAuthBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // A lookup that returns null breaks to the code after this block with id still naming that
    // view. Example: with btnCancel, btnSignIn and btnSignInFirebase present but edtEmail absent,
    // the message reports R.id.edtEmail and none of the later ids are searched.
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnSignIn;
      Button btnSignIn = ViewBindings.findChildViewById(rootView, id);
      if (btnSignIn == null) {
        break missingId;
      }

      id = R.id.btnSignInFirebase;
      Button btnSignInFirebase = ViewBindings.findChildViewById(rootView, id);
      if (btnSignInFirebase == null) {
        break missingId;
      }

      id = R.id.edtEmail;
      // The element type comes from the assignment, so a view with this id that is not an EditText
      // throws ClassCastException here instead of counting as missing.
      EditText edtEmail = ViewBindings.findChildViewById(rootView, id);
      if (edtEmail == null) {
        break missingId;
      }

      id = R.id.edtPassword;
      EditText edtPassword = ViewBindings.findChildViewById(rootView, id);
      if (edtPassword == null) {
        break missingId;
      }

      id = R.id.linkForgotPassword;
      TextView linkForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (linkForgotPassword == null) {
        break missingId;
      }

      id = R.id.linkSignUp;
      TextView linkSignUp = ViewBindings.findChildViewById(rootView, id);
      if (linkSignUp == null) {
        break missingId;
      }

      id = R.id.textMessage;
      TextView textMessage = ViewBindings.findChildViewById(rootView, id);
      if (textMessage == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.tvEmailLabel;
      TextView tvEmailLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvEmailLabel == null) {
        break missingId;
      }

      id = R.id.tvPasswordLabel;
      TextView tvPasswordLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordLabel == null) {
        break missingId;
      }

      // Casting the root to LinearLayout is the last check; a root of another class throws
      // ClassCastException after all lookups have passed.
      return new FragmentAuthBinding((LinearLayout) rootView, btnCancel, btnSignIn,
          btnSignInFirebase, edtEmail, edtPassword, linkForgotPassword, linkSignUp, textMessage,
          textView3, tvEmailLabel, tvPasswordLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
