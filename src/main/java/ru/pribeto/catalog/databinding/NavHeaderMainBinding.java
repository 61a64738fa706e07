/*
 * Gives typed access to the seven required child views of the nav_header_main layout: an
 * ImageView, four TextViews and two RelativeLayouts. inflate builds the tree from that resource
 * and passes it to bind, which also accepts a tree inflated elsewhere. bind checks each id in a
 * fixed order and returns an instance only when all seven are found; otherwise it throws with the
 * name of the first missing one.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class NavHeaderMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView labelHello;

  @NonNull
  public final TextView labelUserName;

  @NonNull
  public final TextView lableTariff;

  @NonNull
  public final RelativeLayout layoutHelloUser;

  @NonNull
  public final RelativeLayout layoutSignIn;

  @NonNull
  public final TextView linkSignIn;

  /**
   * Private; bind calls it only once every reference is known to be non-null.
   */
  private NavHeaderMainBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageView,
      @NonNull TextView labelHello, @NonNull TextView labelUserName, @NonNull TextView lableTariff,
      @NonNull RelativeLayout layoutHelloUser, @NonNull RelativeLayout layoutSignIn,
      @NonNull TextView linkSignIn) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.labelHello = labelHello;
    this.labelUserName = labelUserName;
    this.lableTariff = lableTariff;
    this.layoutHelloUser = layoutHelloUser;
    this.layoutSignIn = layoutSignIn;
    this.linkSignIn = linkSignIn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is inflated detached and without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, shapes only the root's layout params; attaching happens in the next
    // step and needs a non-null parent.
    View root = inflater.inflate(R.layout.nav_header_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderMainBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be reported by name.
    int id;
    // A break leaves id naming the view just sought. With layoutSignIn missing, the first five
    // lookups succeed, the sixth breaks, and the message names R.id.layoutSignIn, while linkSignIn
    // goes unchecked.
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.labelHello;
      TextView labelHello = ViewBindings.findChildViewById(rootView, id);
      if (labelHello == null) {
        break missingId;
      }

      id = R.id.labelUserName;
      TextView labelUserName = ViewBindings.findChildViewById(rootView, id);
      if (labelUserName == null) {
        break missingId;
      }

      id = R.id.lableTariff;
      TextView lableTariff = ViewBindings.findChildViewById(rootView, id);
      if (lableTariff == null) {
        break missingId;
      }

      id = R.id.layoutHelloUser;
      // The generic lookup result is cast to RelativeLayout on assignment, so a view of another
      // class with this id throws ClassCastException.
      RelativeLayout layoutHelloUser = ViewBindings.findChildViewById(rootView, id);
      if (layoutHelloUser == null) {
        break missingId;
      }

      id = R.id.layoutSignIn;
      RelativeLayout layoutSignIn = ViewBindings.findChildViewById(rootView, id);
      if (layoutSignIn == null) {
        break missingId;
      }

      id = R.id.linkSignIn;
      TextView linkSignIn = ViewBindings.findChildViewById(rootView, id);
      if (linkSignIn == null) {
        break missingId;
      }

      return new NavHeaderMainBinding((LinearLayout) rootView, imageView, labelHello, labelUserName,
          lableTariff, layoutHelloUser, layoutSignIn, linkSignIn);
    }
    // The numeric id is turned into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
