/*
 * Gives typed access to the eight required child views of the personal_info_ro layout: two
 * AppCompatImageButtons, three TextViews and three LinearLayouts. inflate builds the tree from
 * that resource and hands it to bind, which can also take a tree inflated elsewhere. bind looks
 * the children up one by one in a fixed order and builds the instance only if all eight are
 * present; otherwise it throws, naming the first id not found.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

/**
 * State is just the final references set at construction, tied to one view tree.
 */
public final class PersonalInfoRoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton btnCollapse;

  @NonNull
  public final AppCompatImageButton btnExpand;

  @NonNull
  public final TextView labelComment;

  @NonNull
  public final LinearLayout layoutCoins;

  @NonNull
  public final LinearLayout layoutComment;

  @NonNull
  public final LinearLayout layoutFlags;

  @NonNull
  public final TextView textComment;

  @NonNull
  public final TextView tvYourCoins;

  /**
   * Only bind calls this, after all eight lookups have succeeded.
   */
  private PersonalInfoRoBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton btnCollapse, @NonNull AppCompatImageButton btnExpand,
      @NonNull TextView labelComment, @NonNull LinearLayout layoutCoins,
      @NonNull LinearLayout layoutComment, @NonNull LinearLayout layoutFlags,
      @NonNull TextView textComment, @NonNull TextView tvYourCoins) {
    this.rootView = rootView;
    this.btnCollapse = btnCollapse;
    this.btnExpand = btnExpand;
    this.labelComment = labelComment;
    this.layoutCoins = layoutCoins;
    this.layoutComment = layoutComment;
    this.layoutFlags = layoutFlags;
    this.textComment = textComment;
    this.tvYourCoins = tvYourCoins;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PersonalInfoRoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so nothing is attached and no parent layout params are built.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PersonalInfoRoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False leaves attachment to the explicit addView below; the parent, if any, only lets the
    // inflater build matching layout params.
    View root = inflater.inflate(R.layout.personal_info_ro, parent, false);
    // When this is true, parent must be non-null or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PersonalInfoRoBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be reported by name.
    int id;
    // Each failure breaks here with id unchanged since its lookup. If textComment is missing, the
    // first six lookups succeed, the seventh breaks, and the error names R.id.textComment;
    // tvYourCoins is never reached.
    missingId: {
      id = R.id.btnCollapse;
      // The result is cast to AppCompatImageButton on assignment, so a view with this id but of
      // another class throws ClassCastException instead of reaching the error path.
      AppCompatImageButton btnCollapse = ViewBindings.findChildViewById(rootView, id);
      if (btnCollapse == null) {
        break missingId;
      }

      id = R.id.btnExpand;
      AppCompatImageButton btnExpand = ViewBindings.findChildViewById(rootView, id);
      if (btnExpand == null) {
        break missingId;
      }

      id = R.id.labelComment;
      TextView labelComment = ViewBindings.findChildViewById(rootView, id);
      if (labelComment == null) {
        break missingId;
      }

      id = R.id.layoutCoins;
      LinearLayout layoutCoins = ViewBindings.findChildViewById(rootView, id);
      if (layoutCoins == null) {
        break missingId;
      }

      id = R.id.layoutComment;
      LinearLayout layoutComment = ViewBindings.findChildViewById(rootView, id);
      if (layoutComment == null) {
        break missingId;
      }

      id = R.id.layoutFlags;
      LinearLayout layoutFlags = ViewBindings.findChildViewById(rootView, id);
      if (layoutFlags == null) {
        break missingId;
      }

      id = R.id.textComment;
      TextView textComment = ViewBindings.findChildViewById(rootView, id);
      if (textComment == null) {
        break missingId;
      }

      id = R.id.tvYourCoins;
      TextView tvYourCoins = ViewBindings.findChildViewById(rootView, id);
      if (tvYourCoins == null) {
        break missingId;
      }

      // The root cast comes last, so a non-LinearLayout root fails here even with all children
      // found.
      return new PersonalInfoRoBinding((LinearLayout) rootView, btnCollapse, btnExpand,
          labelComment, layoutCoins, layoutComment, layoutFlags, textComment, tvYourCoins);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
