/*
 * Binds the dialog_comment_edit layout, a LinearLayout root, to two Buttons, an EditText and two
 * nested LinearLayouts. inflate passes the inflated root to bind, which resolves the five ids in
 * order. If all exist, bind builds the binding; otherwise it throws with the name of the first
 * missing id. Fields never change after construction, so a binding stays tied to the view tree it
 * was built from.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class DialogCommentEditBinding implements ViewBinding {
  /**
   * getRoot returns this as a LinearLayout, so the caller needs no cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnDeleteComment;

  @NonNull
  public final Button btnSaveComment;

  @NonNull
  public final EditText editComment;

  @NonNull
  public final LinearLayout layoutButton;

  @NonNull
  public final LinearLayout layoutCommentEdit;

  /**
   * Private, so instances come only from bind after every view has been found.
   */
  private DialogCommentEditBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnDeleteComment, @NonNull Button btnSaveComment,
      @NonNull EditText editComment, @NonNull LinearLayout layoutButton,
      @NonNull LinearLayout layoutCommentEdit) {
    this.rootView = rootView;
    this.btnDeleteComment = btnDeleteComment;
    this.btnSaveComment = btnSaveComment;
    this.editComment = editComment;
    this.layoutButton = layoutButton;
    this.layoutCommentEdit = layoutCommentEdit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCommentEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated with attachToRoot false and added to parent afterwards only on request.
   * That keeps the value passed to bind equal to the layout's own root, which bind casts. A null
   * parent with attachToParent true fails at addView.
   */
  @NonNull
  public static DialogCommentEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_comment_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCommentEditBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is updated before each lookup so that, on a break, it still holds the id whose view
      // came back null.
      id = R.id.btnDeleteComment;
      Button btnDeleteComment = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteComment == null) {
        break missingId;
      }

      id = R.id.btnSaveComment;
      Button btnSaveComment = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveComment == null) {
        break missingId;
      }

      id = R.id.editComment;
      EditText editComment = ViewBindings.findChildViewById(rootView, id);
      if (editComment == null) {
        break missingId;
      }

      id = R.id.layoutButton;
      LinearLayout layoutButton = ViewBindings.findChildViewById(rootView, id);
      if (layoutButton == null) {
        break missingId;
      }

      id = R.id.layoutCommentEdit;
      LinearLayout layoutCommentEdit = ViewBindings.findChildViewById(rootView, id);
      if (layoutCommentEdit == null) {
        break missingId;
      }

      return new DialogCommentEditBinding((LinearLayout) rootView, btnDeleteComment, btnSaveComment,
          editComment, layoutButton, layoutCommentEdit);
    }
    // For example, a missing editComment gives "Missing required view with ID:
    // ru.pribeto.catalog:id/editComment".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
