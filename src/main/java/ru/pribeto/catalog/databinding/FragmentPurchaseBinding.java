/*
 * Wraps the tree inflated from R.layout.fragment_purchase, whose root must be a LinearLayout, and
 * exposes five buttons, four text views and four linear layouts as non-null public fields. Both
 * inflate methods inflate the layout and pass the result to bind. bind looks up each field's view
 * by ID and then either builds the binding or throws a NullPointerException naming the first ID it
 * could not find.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

/**
 * Only bind constructs instances. The fields refer to views inside the inflated tree, so changes
 * made through them show in that tree.
 */
public final class FragmentPurchaseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnPurchase;

  @NonNull
  public final Button btnRestore;

  @NonNull
  public final Button btnRevoke;

  @NonNull
  public final Button btnSignIn;

  @NonNull
  public final TextView labelNoAuth;

  @NonNull
  public final LinearLayout layoutButtons;

  @NonNull
  public final LinearLayout layoutNoAuth;

  @NonNull
  public final LinearLayout layoutPurchase;

  @NonNull
  public final LinearLayout layoutTariffs;

  @NonNull
  public final TextView lblMaxCollectionsPro;

  @NonNull
  public final TextView lblMaxCollectionsProplus;

  @NonNull
  public final TextView textNoPersonalLabel;

  /**
   * Assigns each argument to the field of the same name. The parameter order follows the lookup
   * order in bind.
   */
  private FragmentPurchaseBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnPurchase, @NonNull Button btnRestore, @NonNull Button btnRevoke,
      @NonNull Button btnSignIn, @NonNull TextView labelNoAuth, @NonNull LinearLayout layoutButtons,
      @NonNull LinearLayout layoutNoAuth, @NonNull LinearLayout layoutPurchase,
      @NonNull LinearLayout layoutTariffs, @NonNull TextView lblMaxCollectionsPro,
      @NonNull TextView lblMaxCollectionsProplus, @NonNull TextView textNoPersonalLabel) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnPurchase = btnPurchase;
    this.btnRestore = btnRestore;
    this.btnRevoke = btnRevoke;
    this.btnSignIn = btnSignIn;
    this.labelNoAuth = labelNoAuth;
    this.layoutButtons = layoutButtons;
    this.layoutNoAuth = layoutNoAuth;
    this.layoutPurchase = layoutPurchase;
    this.layoutTariffs = layoutTariffs;
    this.lblMaxCollectionsPro = lblMaxCollectionsPro;
    this.lblMaxCollectionsProplus = lblMaxCollectionsProplus;
    this.textNoPersonalLabel = textNoPersonalLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root receives no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static FragmentPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent both shapes the root's layout params and, when attachToParent is true, receives the
   * root through addView. Attaching therefore needs a non-null parent.
   */
  @NonNull
  public static FragmentPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout's root instead of parent. That
    // root is what bind must receive; attaching happens separately below.
    View root = inflater.inflate(R.layout.fragment_purchase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a LinearLayout containing all thirteen IDs below, or this throws instead of
   * returning.
   */
  @NonNull
  public static FragmentPurchaseBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out and is reported by ID.
    int id;
    // Breaking out of this labeled block skips the return and falls through to the exception code,
    // which runs only when a lookup came back null.
    missingId: {
      // id always holds the ID last tried. For example, if btnRevoke is absent, the break leaves
      // id at R.id.btnRevoke, and that name is reported even if later views are also missing.
      id = R.id.btnCancel;
      // The generic lookup result is cast to Button on assignment. A view of another type under
      // this ID throws ClassCastException rather than being reported as missing.
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnPurchase;
      Button btnPurchase = ViewBindings.findChildViewById(rootView, id);
      if (btnPurchase == null) {
        break missingId;
      }

      id = R.id.btnRestore;
      Button btnRestore = ViewBindings.findChildViewById(rootView, id);
      if (btnRestore == null) {
        break missingId;
      }

      id = R.id.btnRevoke;
      Button btnRevoke = ViewBindings.findChildViewById(rootView, id);
      if (btnRevoke == null) {
        break missingId;
      }

      id = R.id.btnSignIn;
      Button btnSignIn = ViewBindings.findChildViewById(rootView, id);
      if (btnSignIn == null) {
        break missingId;
      }

      id = R.id.labelNoAuth;
      TextView labelNoAuth = ViewBindings.findChildViewById(rootView, id);
      if (labelNoAuth == null) {
        break missingId;
      }

      id = R.id.layoutButtons;
      LinearLayout layoutButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutButtons == null) {
        break missingId;
      }

      id = R.id.layoutNoAuth;
      LinearLayout layoutNoAuth = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoAuth == null) {
        break missingId;
      }

      id = R.id.layoutPurchase;
      LinearLayout layoutPurchase = ViewBindings.findChildViewById(rootView, id);
      if (layoutPurchase == null) {
        break missingId;
      }

      id = R.id.layoutTariffs;
      LinearLayout layoutTariffs = ViewBindings.findChildViewById(rootView, id);
      if (layoutTariffs == null) {
        break missingId;
      }

      id = R.id.lblMaxCollectionsPro;
      TextView lblMaxCollectionsPro = ViewBindings.findChildViewById(rootView, id);
      if (lblMaxCollectionsPro == null) {
        break missingId;
      }

      id = R.id.lblMaxCollectionsProplus;
      TextView lblMaxCollectionsProplus = ViewBindings.findChildViewById(rootView, id);
      if (lblMaxCollectionsProplus == null) {
        break missingId;
      }

      id = R.id.textNoPersonalLabel;
      TextView textNoPersonalLabel = ViewBindings.findChildViewById(rootView, id);
      if (textNoPersonalLabel == null) {
        break missingId;
      }

      // Runs only when every lookup succeeded. The cast of rootView rejects any root that is not a
      // LinearLayout with a ClassCastException.
      return new FragmentPurchaseBinding((LinearLayout) rootView, btnCancel, btnPurchase,
          btnRestore, btnRevoke, btnSignIn, labelNoAuth, layoutButtons, layoutNoAuth,
          layoutPurchase, layoutTariffs, lblMaxCollectionsPro, lblMaxCollectionsProplus,
          textNoPersonalLabel);
    }
    // Converts the failing numeric ID into its package:id/name form, so the message names the
    // view, e.g. id/btnRevoke.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
