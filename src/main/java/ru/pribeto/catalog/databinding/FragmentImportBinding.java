/*
 * Binds the import layout, a LinearLayout root with a sign-in button, two text views and two
 * nested LinearLayouts, into one object of final typed fields. inflate builds the view tree and
 * passes its root to bind. bind resolves the children one by one in a fixed order. It either
 * returns the binding or throws at the first child it cannot find.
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

public final class FragmentImportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnSignIn;

  @NonNull
  public final TextView labelNoAuth;

  @NonNull
  public final LinearLayout layoutImport;

  @NonNull
  public final LinearLayout layoutNoAuth;

  @NonNull
  public final TextView textImport;

  /**
   * Private, so an instance comes only from bind, and bind passes only views it has already found.
   */
  private FragmentImportBinding(@NonNull LinearLayout rootView, @NonNull Button btnSignIn,
      @NonNull TextView labelNoAuth, @NonNull LinearLayout layoutImport,
      @NonNull LinearLayout layoutNoAuth, @NonNull TextView textImport) {
    this.rootView = rootView;
    this.btnSignIn = btnSignIn;
    this.labelNoAuth = labelNoAuth;
    this.layoutImport = layoutImport;
    this.layoutNoAuth = layoutNoAuth;
    this.textImport = textImport;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentImportBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives no parent, so nothing is attached and the root has no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentImportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, inflate returns the layout root, not parent; parent only supplies layout params
    // here.
    View root = inflater.inflate(R.layout.fragment_import, parent, false);
    // Attaching after inflation keeps the value handed to bind as the layout root; parent must be
    // non-null when this is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentImportBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the resource id to report.
    int id;
    // Each id is set just before its lookup, so a null result breaks out with id still naming that
    // view. Example: btnSignIn is found, labelNoAuth is not, so id equals R.id.labelNoAuth, the
    // exception names it, and layoutImport onward are never searched.
    missingId: {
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

      id = R.id.layoutImport;
      LinearLayout layoutImport = ViewBindings.findChildViewById(rootView, id);
      if (layoutImport == null) {
        break missingId;
      }

      id = R.id.layoutNoAuth;
      LinearLayout layoutNoAuth = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoAuth == null) {
        break missingId;
      }

      id = R.id.textImport;
      TextView textImport = ViewBindings.findChildViewById(rootView, id);
      if (textImport == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed; the root cast requires a LinearLayout.
      return new FragmentImportBinding((LinearLayout) rootView, btnSignIn, labelNoAuth,
          layoutImport, layoutNoAuth, textImport);
    }
    // getResourceName turns the integer id into its package:type/entry name, so the
    // NullPointerException message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
