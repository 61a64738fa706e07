/*
 * Maps the cointype_info_banknote layout, whose top view is a TableLayout, to typed final fields
 * for its twelve required children: two image buttons, nine text views and one LinearLayout. The
 * inflate overloads expand the layout and forward its root to bind. bind looks up every child by
 * id and constructs the instance only when all are present, throwing on the first one missing.
 * Since the constructor is private and called only from bind, every instance holds all twelve
 * views.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class CointypeInfoBanknoteBinding implements ViewBinding {
  /**
   * Returned by getRoot as a TableLayout; bind casts the given root to this type without a check.
   */
  @NonNull
  private final TableLayout rootView;

  @NonNull
  public final ImageButton btnDislike;

  @NonNull
  public final ImageButton btnLike;

  /**
   * Declared as a TextView, so only TextView and View methods, such as setting a click listener,
   * are available through this field.
   */
  @NonNull
  public final TextView btnRequestTranslate;

  /**
   * Also held as a TextView rather than a Button type; bind assigns the found view to TextView,
   * and a view of that id that is not a TextView fails the cast.
   */
  @NonNull
  public final TextView btnShowOriginal;

  /**
   * A LinearLayout, so callers can change it as a group, for example by setting its visibility
   * once for everything inside it.
   */
  @NonNull
  public final LinearLayout layoutRateTranslate;

  @NonNull
  public final TextView tvColnect;

  @NonNull
  public final TextView tvComposition;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvPrinter;

  @NonNull
  public final TextView tvSeries;

  @NonNull
  public final TextView tvSize;

  @NonNull
  public final TextView tvTheme;

  /**
   * Parameters follow the lookup order in bind; several share the TextView type, so swapped
   * arguments would still compile but mix up the fields.
   */
  private CointypeInfoBanknoteBinding(@NonNull TableLayout rootView,
      @NonNull ImageButton btnDislike, @NonNull ImageButton btnLike,
      @NonNull TextView btnRequestTranslate, @NonNull TextView btnShowOriginal,
      @NonNull LinearLayout layoutRateTranslate, @NonNull TextView tvColnect,
      @NonNull TextView tvComposition, @NonNull TextView tvDescription, @NonNull TextView tvPrinter,
      @NonNull TextView tvSeries, @NonNull TextView tvSize, @NonNull TextView tvTheme) {
    this.rootView = rootView;
    this.btnDislike = btnDislike;
    this.btnLike = btnLike;
    this.btnRequestTranslate = btnRequestTranslate;
    this.btnShowOriginal = btnShowOriginal;
    this.layoutRateTranslate = layoutRateTranslate;
    this.tvColnect = tvColnect;
    this.tvComposition = tvComposition;
    this.tvDescription = tvDescription;
    this.tvPrinter = tvPrinter;
    this.tvSeries = tvSeries;
    this.tvSize = tvSize;
    this.tvTheme = tvTheme;
  }

  @Override
  @NonNull
  public TableLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CointypeInfoBanknoteBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the TableLayout detached and without parent-specific layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CointypeInfoBanknoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent supplies suitable layout params. Passing false keeps the return value the
    // TableLayout, so bind can cast it even when attachToParent asks for addView below.
    View root = inflater.inflate(R.layout.cointype_info_banknote, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves the twelve children in field order and leaves the labelled block at the first null.
   * id is assigned before each lookup, so after the break it still holds the first missing id. A
   * found view whose class differs from the declared type fails with a ClassCastException at the
   * assignment.
   */
  @NonNull
  public static CointypeInfoBanknoteBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.btnDislike;
      ImageButton btnDislike = ViewBindings.findChildViewById(rootView, id);
      if (btnDislike == null) {
        break missingId;
      }

      id = R.id.btnLike;
      ImageButton btnLike = ViewBindings.findChildViewById(rootView, id);
      if (btnLike == null) {
        break missingId;
      }

      id = R.id.btnRequestTranslate;
      TextView btnRequestTranslate = ViewBindings.findChildViewById(rootView, id);
      if (btnRequestTranslate == null) {
        break missingId;
      }

      id = R.id.btnShowOriginal;
      TextView btnShowOriginal = ViewBindings.findChildViewById(rootView, id);
      if (btnShowOriginal == null) {
        break missingId;
      }

      id = R.id.layoutRateTranslate;
      LinearLayout layoutRateTranslate = ViewBindings.findChildViewById(rootView, id);
      if (layoutRateTranslate == null) {
        break missingId;
      }

      id = R.id.tvColnect;
      TextView tvColnect = ViewBindings.findChildViewById(rootView, id);
      if (tvColnect == null) {
        break missingId;
      }

      id = R.id.tvComposition;
      TextView tvComposition = ViewBindings.findChildViewById(rootView, id);
      if (tvComposition == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvPrinter;
      TextView tvPrinter = ViewBindings.findChildViewById(rootView, id);
      if (tvPrinter == null) {
        break missingId;
      }

      id = R.id.tvSeries;
      TextView tvSeries = ViewBindings.findChildViewById(rootView, id);
      if (tvSeries == null) {
        break missingId;
      }

      id = R.id.tvSize;
      TextView tvSize = ViewBindings.findChildViewById(rootView, id);
      if (tvSize == null) {
        break missingId;
      }

      id = R.id.tvTheme;
      TextView tvTheme = ViewBindings.findChildViewById(rootView, id);
      if (tvTheme == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded.
      return new CointypeInfoBanknoteBinding((TableLayout) rootView, btnDislike, btnLike,
          btnRequestTranslate, btnShowOriginal, layoutRateTranslate, tvColnect, tvComposition,
          tvDescription, tvPrinter, tvSeries, tvSize, tvTheme);
    }
    // For example, if tvPrinter and tvTheme are both missing, the lookup stops at tvPrinter, so id
    // holds R.id.tvPrinter and only that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
