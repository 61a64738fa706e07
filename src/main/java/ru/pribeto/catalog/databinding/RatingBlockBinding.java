/*
 * Binds the rating_block layout: a LinearLayout root holding four buttons, two nested
 * LinearLayouts and a text view. Both inflate overloads read the layout and pass it to bind, which
 * looks up all seven children in field-name order and constructs the binding only when each is
 * found. The first missing child aborts with a NullPointerException whose message carries that
 * child's resource name, so a caller either gets every view or none.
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

public final class RatingBlockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnLeaveFeedback;

  @NonNull
  public final Button btnNo;

  @NonNull
  public final Button btnNoThanks;

  @NonNull
  public final Button btnYes;

  /**
   * Unlike the root, these two LinearLayouts are children found by id, so both must sit inside the
   * root for bind to succeed.
   */
  @NonNull
  public final LinearLayout layoutLeaveFeedback;

  @NonNull
  public final LinearLayout layoutLikeMaktun;

  @NonNull
  public final TextView textLeaveFeedback;

  private RatingBlockBinding(@NonNull LinearLayout rootView, @NonNull Button btnLeaveFeedback,
      @NonNull Button btnNo, @NonNull Button btnNoThanks, @NonNull Button btnYes,
      @NonNull LinearLayout layoutLeaveFeedback, @NonNull LinearLayout layoutLikeMaktun,
      @NonNull TextView textLeaveFeedback) {
    this.rootView = rootView;
    this.btnLeaveFeedback = btnLeaveFeedback;
    this.btnNo = btnNo;
    this.btnNoThanks = btnNoThanks;
    this.btnYes = btnYes;
    this.layoutLeaveFeedback = layoutLeaveFeedback;
    this.layoutLikeMaktun = layoutLikeMaktun;
    this.textLeaveFeedback = textLeaveFeedback;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RatingBlockBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attach: the result is detached and its XML layout params are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RatingBlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is kept out of the inflate call and done by addView below; a true attachToParent with
    // a null parent throws there.
    View root = inflater.inflate(R.layout.rating_block, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RatingBlockBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Each failed lookup breaks out at once with id left pointing at it; if btnYes is absent,
    // btnLeaveFeedback, btnNo and btnNoThanks are found first, then the break leaves id equal to
    // R.id.btnYes.
    missingId: {
      id = R.id.btnLeaveFeedback;
      Button btnLeaveFeedback = ViewBindings.findChildViewById(rootView, id);
      if (btnLeaveFeedback == null) {
        break missingId;
      }

      id = R.id.btnNo;
      Button btnNo = ViewBindings.findChildViewById(rootView, id);
      if (btnNo == null) {
        break missingId;
      }

      id = R.id.btnNoThanks;
      Button btnNoThanks = ViewBindings.findChildViewById(rootView, id);
      if (btnNoThanks == null) {
        break missingId;
      }

      id = R.id.btnYes;
      Button btnYes = ViewBindings.findChildViewById(rootView, id);
      if (btnYes == null) {
        break missingId;
      }

      id = R.id.layoutLeaveFeedback;
      LinearLayout layoutLeaveFeedback = ViewBindings.findChildViewById(rootView, id);
      if (layoutLeaveFeedback == null) {
        break missingId;
      }

      id = R.id.layoutLikeMaktun;
      LinearLayout layoutLikeMaktun = ViewBindings.findChildViewById(rootView, id);
      if (layoutLikeMaktun == null) {
        break missingId;
      }

      id = R.id.textLeaveFeedback;
      TextView textLeaveFeedback = ViewBindings.findChildViewById(rootView, id);
      if (textLeaveFeedback == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new RatingBlockBinding((LinearLayout) rootView, btnLeaveFeedback, btnNo, btnNoThanks,
          btnYes, layoutLeaveFeedback, layoutLikeMaktun, textLeaveFeedback);
    }
    // Only a break reaches this line, with id already set to the missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
