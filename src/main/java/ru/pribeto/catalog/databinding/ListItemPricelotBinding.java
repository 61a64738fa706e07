/*
 * Gives typed access to the eleven required child views of the list_item_pricelot layout. inflate
 * builds the view tree from that resource and hands it to bind, and bind can also take a tree
 * inflated elsewhere. bind looks every child up in a fixed order and constructs the object only
 * when all are found, so no field of a returned instance is ever null; otherwise it throws, naming
 * the first missing id.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

/**
 * Every field is final and set once, so an instance stays tied to the one view tree it was bound
 * to.
 */
public final class ListItemPricelotBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnWrongType;

  @NonNull
  public final Button btnWrongTypeOld;

  @NonNull
  public final FrameLayout flPhoto;

  @NonNull
  public final FrameLayout flPhoto1;

  @NonNull
  public final ImageView ivPhoto;

  @NonNull
  public final ImageView ivPhoto1;

  @NonNull
  public final ProgressBar pbPhoto;

  @NonNull
  public final ProgressBar pbPhoto1;

  @NonNull
  public final TextView textNumber;

  @NonNull
  public final TextView txtDate;

  @NonNull
  public final TextView txtPrice;

  /**
   * Private: bind is the only caller, and it calls this only after every lookup has returned
   * non-null.
   */
  private ListItemPricelotBinding(@NonNull LinearLayout rootView, @NonNull Button btnWrongType,
      @NonNull Button btnWrongTypeOld, @NonNull FrameLayout flPhoto, @NonNull FrameLayout flPhoto1,
      @NonNull ImageView ivPhoto, @NonNull ImageView ivPhoto1, @NonNull ProgressBar pbPhoto,
      @NonNull ProgressBar pbPhoto1, @NonNull TextView textNumber, @NonNull TextView txtDate,
      @NonNull TextView txtPrice) {
    this.rootView = rootView;
    this.btnWrongType = btnWrongType;
    this.btnWrongTypeOld = btnWrongTypeOld;
    this.flPhoto = flPhoto;
    this.flPhoto1 = flPhoto1;
    this.ivPhoto = ivPhoto;
    this.ivPhoto1 = ivPhoto1;
    this.pbPhoto = pbPhoto;
    this.pbPhoto1 = pbPhoto1;
    this.textNumber = textNumber;
    this.txtDate = txtDate;
    this.txtPrice = txtPrice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemPricelotBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflater builds no layout params for the root and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemPricelotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create layout params that fit it; false stops
    // the inflater from attaching, which leaves that choice to attachToParent below.
    View root = inflater.inflate(R.layout.list_item_pricelot, parent, false);
    // attachToParent true needs a non-null parent, since addView is then called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemPricelotBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be reported by name.
    int id;
    // A break here skips the constructor and drops to the error path with id still holding the
    // lookup that failed. For example, if txtDate is absent, the first nine lookups succeed, id is
    // R.id.txtDate, and the message names that resource.
    missingId: {
      id = R.id.btnWrongType;
      // findChildViewById searches the root's children and their descendants, not the root itself,
      // and returns null when nothing matches.
      Button btnWrongType = ViewBindings.findChildViewById(rootView, id);
      if (btnWrongType == null) {
        break missingId;
      }

      id = R.id.btnWrongTypeOld;
      Button btnWrongTypeOld = ViewBindings.findChildViewById(rootView, id);
      if (btnWrongTypeOld == null) {
        break missingId;
      }

      id = R.id.flPhoto;
      FrameLayout flPhoto = ViewBindings.findChildViewById(rootView, id);
      if (flPhoto == null) {
        break missingId;
      }

      id = R.id.flPhoto1;
      FrameLayout flPhoto1 = ViewBindings.findChildViewById(rootView, id);
      if (flPhoto1 == null) {
        break missingId;
      }

      id = R.id.ivPhoto;
      ImageView ivPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto == null) {
        break missingId;
      }

      id = R.id.ivPhoto1;
      ImageView ivPhoto1 = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto1 == null) {
        break missingId;
      }

      id = R.id.pbPhoto;
      ProgressBar pbPhoto = ViewBindings.findChildViewById(rootView, id);
      if (pbPhoto == null) {
        break missingId;
      }

      id = R.id.pbPhoto1;
      ProgressBar pbPhoto1 = ViewBindings.findChildViewById(rootView, id);
      if (pbPhoto1 == null) {
        break missingId;
      }

      id = R.id.textNumber;
      TextView textNumber = ViewBindings.findChildViewById(rootView, id);
      if (textNumber == null) {
        break missingId;
      }

      id = R.id.txtDate;
      TextView txtDate = ViewBindings.findChildViewById(rootView, id);
      if (txtDate == null) {
        break missingId;
      }

      id = R.id.txtPrice;
      TextView txtPrice = ViewBindings.findChildViewById(rootView, id);
      if (txtPrice == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed, so a root that is not a LinearLayout
      // fails here with ClassCastException instead of a missing-id message.
      return new ListItemPricelotBinding((LinearLayout) rootView, btnWrongType, btnWrongTypeOld,
          flPhoto, flPhoto1, ivPhoto, ivPhoto1, pbPhoto, pbPhoto1, textNumber, txtDate, txtPrice);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
