/*
 * Holds typed references to the views of the cointype_info layout, whose root is a TableLayout, so
 * callers can reach its 21 child views without repeated lookups. Both inflate methods build the
 * view tree from the layout resource and hand its root to bind. bind finds each child by id and
 * stops at the first one that is absent; otherwise it passes all of them to the private
 * constructor. A binding exists only when every listed view was found, so each public field is
 * non-null and fixed for the binding's life. getRoot returns the same TableLayout that bind
 * received.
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

/**
 * Each instance ties one view tree to its child references and has no setters, so binding a
 * different tree means calling bind or inflate again to get a new object.
 */
public final class CointypeInfoBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot with the concrete TableLayout type, so callers need no
   * cast.
   */
  @NonNull
  private final TableLayout rootView;

  @NonNull
  public final ImageButton btnDislike;

  @NonNull
  public final ImageButton btnLike;

  @NonNull
  public final TextView btnRequestTranslate;

  @NonNull
  public final TextView btnShowOriginal;

  @NonNull
  public final LinearLayout layoutRateTranslate;

  @NonNull
  public final TextView tvColnect;

  @NonNull
  public final TextView tvComposition;

  @NonNull
  public final TextView tvCompositionDetails;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvDiameter;

  @NonNull
  public final TextView tvDistribution;

  @NonNull
  public final TextView tvEdge;

  @NonNull
  public final TextView tvMint;

  @NonNull
  public final TextView tvMintage;

  @NonNull
  public final TextView tvOrientation;

  @NonNull
  public final TextView tvRim;

  @NonNull
  public final TextView tvSeries;

  @NonNull
  public final TextView tvShape;

  @NonNull
  public final TextView tvTheme;

  @NonNull
  public final TextView tvThickness;

  @NonNull
  public final TextView tvWeight;

  /**
   * Private, so the only route to an instance is bind, which has already checked that no argument
   * is null. The parameter order must match the argument order in bind's final call.
   */
  private CointypeInfoBinding(@NonNull TableLayout rootView, @NonNull ImageButton btnDislike,
      @NonNull ImageButton btnLike, @NonNull TextView btnRequestTranslate,
      @NonNull TextView btnShowOriginal, @NonNull LinearLayout layoutRateTranslate,
      @NonNull TextView tvColnect, @NonNull TextView tvComposition,
      @NonNull TextView tvCompositionDetails, @NonNull TextView tvDescription,
      @NonNull TextView tvDiameter, @NonNull TextView tvDistribution, @NonNull TextView tvEdge,
      @NonNull TextView tvMint, @NonNull TextView tvMintage, @NonNull TextView tvOrientation,
      @NonNull TextView tvRim, @NonNull TextView tvSeries, @NonNull TextView tvShape,
      @NonNull TextView tvTheme, @NonNull TextView tvThickness, @NonNull TextView tvWeight) {
    this.rootView = rootView;
    this.btnDislike = btnDislike;
    this.btnLike = btnLike;
    this.btnRequestTranslate = btnRequestTranslate;
    this.btnShowOriginal = btnShowOriginal;
    this.layoutRateTranslate = layoutRateTranslate;
    this.tvColnect = tvColnect;
    this.tvComposition = tvComposition;
    this.tvCompositionDetails = tvCompositionDetails;
    this.tvDescription = tvDescription;
    this.tvDiameter = tvDiameter;
    this.tvDistribution = tvDistribution;
    this.tvEdge = tvEdge;
    this.tvMint = tvMint;
    this.tvMintage = tvMintage;
    this.tvOrientation = tvOrientation;
    this.tvRim = tvRim;
    this.tvSeries = tvSeries;
    this.tvShape = tvShape;
    this.tvTheme = tvTheme;
    this.tvThickness = tvThickness;
    this.tvWeight = tvWeight;
  }

  @Override
  @NonNull
  public TableLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no container layout params and is not attached; the
   * caller must add getRoot to a hierarchy itself.
   */
  @NonNull
  public static CointypeInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false even when attaching and then adds the root by hand, so bind
   * always receives the layout's own root rather than the parent. Passing parent still lets its
   * layout params apply to the root. A true attachToParent requires a non-null parent, because
   * addView is called on it directly.
   */
  @NonNull
  public static CointypeInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cointype_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the required children under rootView in field order. The first lookup that returns
   * null ends the search and leads to the exception below, so a layout missing several views
   * reports only the earliest one.
   */
  @NonNull
  public static CointypeInfoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is assigned before each lookup, not after, so that on a break it names the view that
      // was not found. For instance, if everything up to tvMint resolves and tvMintage does not,
      // the message names tvMintage.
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

      id = R.id.tvCompositionDetails;
      TextView tvCompositionDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvCompositionDetails == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvDiameter;
      TextView tvDiameter = ViewBindings.findChildViewById(rootView, id);
      if (tvDiameter == null) {
        break missingId;
      }

      id = R.id.tvDistribution;
      TextView tvDistribution = ViewBindings.findChildViewById(rootView, id);
      if (tvDistribution == null) {
        break missingId;
      }

      id = R.id.tvEdge;
      TextView tvEdge = ViewBindings.findChildViewById(rootView, id);
      if (tvEdge == null) {
        break missingId;
      }

      id = R.id.tvMint;
      TextView tvMint = ViewBindings.findChildViewById(rootView, id);
      if (tvMint == null) {
        break missingId;
      }

      id = R.id.tvMintage;
      TextView tvMintage = ViewBindings.findChildViewById(rootView, id);
      if (tvMintage == null) {
        break missingId;
      }

      id = R.id.tvOrientation;
      TextView tvOrientation = ViewBindings.findChildViewById(rootView, id);
      if (tvOrientation == null) {
        break missingId;
      }

      id = R.id.tvRim;
      TextView tvRim = ViewBindings.findChildViewById(rootView, id);
      if (tvRim == null) {
        break missingId;
      }

      id = R.id.tvSeries;
      TextView tvSeries = ViewBindings.findChildViewById(rootView, id);
      if (tvSeries == null) {
        break missingId;
      }

      id = R.id.tvShape;
      TextView tvShape = ViewBindings.findChildViewById(rootView, id);
      if (tvShape == null) {
        break missingId;
      }

      id = R.id.tvTheme;
      TextView tvTheme = ViewBindings.findChildViewById(rootView, id);
      if (tvTheme == null) {
        break missingId;
      }

      id = R.id.tvThickness;
      TextView tvThickness = ViewBindings.findChildViewById(rootView, id);
      if (tvThickness == null) {
        break missingId;
      }

      id = R.id.tvWeight;
      TextView tvWeight = ViewBindings.findChildViewById(rootView, id);
      if (tvWeight == null) {
        break missingId;
      }

      // Reached only when all 21 lookups succeeded. The cast assumes the root is a TableLayout; a
      // different root type fails here with a ClassCastException instead of the missing-view
      // error.
      return new CointypeInfoBinding((TableLayout) rootView, btnDislike, btnLike,
          btnRequestTranslate, btnShowOriginal, layoutRateTranslate, tvColnect, tvComposition,
          tvCompositionDetails, tvDescription, tvDiameter, tvDistribution, tvEdge, tvMint, tvMintage,
          tvOrientation, tvRim, tvSeries, tvShape, tvTheme, tvThickness, tvWeight);
    }
    // getResourceName yields the full "package:type/entry" form. For example, it gives
    // "ru.pribeto.catalog:id/btnLike" when btnDislike is found but btnLike is not.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers either get a complete binding or this exception; a partial binding is never
    // returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
