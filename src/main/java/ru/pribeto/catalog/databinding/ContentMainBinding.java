/*
 * Binds the content_main layout, whose root is a ConstraintLayout, to a retry Button, the
 * FrameLayout with id fragment_container, an error LinearLayout and a message TextView. inflate
 * feeds the inflated root to bind. bind resolves the four ids in order and returns a binding only
 * when all are present; otherwise it throws with the first missing id's name.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class ContentMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnTryAgain;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final LinearLayout layoutMainError;

  @NonNull
  public final TextView tvErrorMsg;

  /**
   * Reachable only from bind, so each argument has already been checked for null.
   */
  private ContentMainBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnTryAgain,
      @NonNull FrameLayout fragmentContainer, @NonNull LinearLayout layoutMainError,
      @NonNull TextView tvErrorMsg) {
    this.rootView = rootView;
    this.btnTryAgain = btnTryAgain;
    this.fragmentContainer = fragmentContainer;
    this.layoutMainError = layoutMainError;
    this.tvErrorMsg = tvErrorMsg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches; the explicit addView afterwards keeps the value passed to bind equal
   * to the layout root, which bind needs for its cast. A true attachToParent needs a non-null
   * parent.
   */
  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentMainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnTryAgain;
      Button btnTryAgain = ViewBindings.findChildViewById(rootView, id);
      if (btnTryAgain == null) {
        break missingId;
      }

      // The field name is camel case but the resource id keeps its underscore, so both the lookup
      // and any error message use the name fragment_container.
      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.layoutMainError;
      LinearLayout layoutMainError = ViewBindings.findChildViewById(rootView, id);
      if (layoutMainError == null) {
        break missingId;
      }

      id = R.id.tvErrorMsg;
      TextView tvErrorMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorMsg == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed; a root that is not a ConstraintLayout fails at
      // this cast.
      return new ContentMainBinding((ConstraintLayout) rootView, btnTryAgain, fragmentContainer,
          layoutMainError, tvErrorMsg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
