/*
 * Gives typed access to the views of the channel_coin_card layout, a RelativeLayout root with
 * seventeen required children: two buttons, a FrameLayout, a VerticalScrollView, twelve text views
 * and a CardView. The inflate overloads expand the layout and pass its root to bind. bind resolves
 * every child by id before calling the private constructor. Because that constructor is reached
 * only from bind and all fields are final, a live instance always has every view present. When one
 * is absent, bind throws a NullPointerException whose message carries that view's resource name.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.views.VerticalScrollView;

public final class ChannelCoinCardBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the view given to bind, cast to RelativeLayout, so any caller of
   * bind must pass this layout's top view.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnNeednot;

  @NonNull
  public final Button btnWant;

  @NonNull
  public final FrameLayout layoutCatalogPhoto;

  /**
   * Uses the app's own VerticalScrollView class, so the layout must declare svCatalogInfo with
   * that class and no other scroll view type.
   */
  @NonNull
  public final VerticalScrollView svCatalogInfo;

  @NonNull
  public final TextView tvComposition;

  @NonNull
  public final TextView tvDiameter;

  @NonNull
  public final TextView tvEdge;

  @NonNull
  public final TextView tvFineness;

  @NonNull
  public final TextView tvMint;

  @NonNull
  public final TextView tvMintage;

  @NonNull
  public final TextView tvNetWeight;

  @NonNull
  public final TextView tvQuality;

  @NonNull
  public final TextView tvThickness;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTop;

  @NonNull
  public final TextView tvWeight;

  @NonNull
  public final CardView viewCard;

  /**
   * Arguments arrive in the same order that bind looks them up; because there are seventeen
   * parameters of mostly the same type, swapping two TextView arguments would compile without
   * error but bind the wrong views.
   */
  private ChannelCoinCardBinding(@NonNull RelativeLayout rootView, @NonNull Button btnNeednot,
      @NonNull Button btnWant, @NonNull FrameLayout layoutCatalogPhoto,
      @NonNull VerticalScrollView svCatalogInfo, @NonNull TextView tvComposition,
      @NonNull TextView tvDiameter, @NonNull TextView tvEdge, @NonNull TextView tvFineness,
      @NonNull TextView tvMint, @NonNull TextView tvMintage, @NonNull TextView tvNetWeight,
      @NonNull TextView tvQuality, @NonNull TextView tvThickness, @NonNull TextView tvTitle,
      @NonNull TextView tvTop, @NonNull TextView tvWeight, @NonNull CardView viewCard) {
    this.rootView = rootView;
    this.btnNeednot = btnNeednot;
    this.btnWant = btnWant;
    this.layoutCatalogPhoto = layoutCatalogPhoto;
    this.svCatalogInfo = svCatalogInfo;
    this.tvComposition = tvComposition;
    this.tvDiameter = tvDiameter;
    this.tvEdge = tvEdge;
    this.tvFineness = tvFineness;
    this.tvMint = tvMint;
    this.tvMintage = tvMintage;
    this.tvNetWeight = tvNetWeight;
    this.tvQuality = tvQuality;
    this.tvThickness = tvThickness;
    this.tvTitle = tvTitle;
    this.tvTop = tvTop;
    this.tvWeight = tvWeight;
    this.viewCard = viewCard;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChannelCoinCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the caller is responsible for adding getRoot to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChannelCoinCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A parent passed with false gives the root layout params matched to that parent's type while
    // still returning the RelativeLayout itself. When attachToParent is true, the addView call
    // below attaches it, and the binding still wraps the root instead of the parent.
    View root = inflater.inflate(R.layout.channel_coin_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves children in field order and stops at the first null; id is set before each lookup so
   * the failure path below can report which view was missing. Each result is assigned to its
   * declared type, so a view whose id matches but whose class differs throws a ClassCastException
   * at that assignment.
   */
  @NonNull
  public static ChannelCoinCardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.btnNeednot;
      Button btnNeednot = ViewBindings.findChildViewById(rootView, id);
      if (btnNeednot == null) {
        break missingId;
      }

      id = R.id.btnWant;
      Button btnWant = ViewBindings.findChildViewById(rootView, id);
      if (btnWant == null) {
        break missingId;
      }

      id = R.id.layoutCatalogPhoto;
      FrameLayout layoutCatalogPhoto = ViewBindings.findChildViewById(rootView, id);
      if (layoutCatalogPhoto == null) {
        break missingId;
      }

      id = R.id.svCatalogInfo;
      // Here the lookup resolves to VerticalScrollView; if the view found under this id has
      // another class, the assignment fails before the null check.
      VerticalScrollView svCatalogInfo = ViewBindings.findChildViewById(rootView, id);
      if (svCatalogInfo == null) {
        break missingId;
      }

      id = R.id.tvComposition;
      TextView tvComposition = ViewBindings.findChildViewById(rootView, id);
      if (tvComposition == null) {
        break missingId;
      }

      id = R.id.tvDiameter;
      TextView tvDiameter = ViewBindings.findChildViewById(rootView, id);
      if (tvDiameter == null) {
        break missingId;
      }

      id = R.id.tvEdge;
      TextView tvEdge = ViewBindings.findChildViewById(rootView, id);
      if (tvEdge == null) {
        break missingId;
      }

      id = R.id.tvFineness;
      TextView tvFineness = ViewBindings.findChildViewById(rootView, id);
      if (tvFineness == null) {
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

      id = R.id.tvNetWeight;
      TextView tvNetWeight = ViewBindings.findChildViewById(rootView, id);
      if (tvNetWeight == null) {
        break missingId;
      }

      id = R.id.tvQuality;
      TextView tvQuality = ViewBindings.findChildViewById(rootView, id);
      if (tvQuality == null) {
        break missingId;
      }

      id = R.id.tvThickness;
      TextView tvThickness = ViewBindings.findChildViewById(rootView, id);
      if (tvThickness == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvTop;
      TextView tvTop = ViewBindings.findChildViewById(rootView, id);
      if (tvTop == null) {
        break missingId;
      }

      id = R.id.tvWeight;
      TextView tvWeight = ViewBindings.findChildViewById(rootView, id);
      if (tvWeight == null) {
        break missingId;
      }

      id = R.id.viewCard;
      // viewCard is the last lookup, so if it and an earlier view are both missing, the earlier
      // one is the one reported.
      CardView viewCard = ViewBindings.findChildViewById(rootView, id);
      if (viewCard == null) {
        break missingId;
      }

      // Reached only after all seventeen lookups succeeded; the unchecked cast needs rootView to
      // be a RelativeLayout.
      return new ChannelCoinCardBinding((RelativeLayout) rootView, btnNeednot, btnWant,
          layoutCatalogPhoto, svCatalogInfo, tvComposition, tvDiameter, tvEdge, tvFineness, tvMint,
          tvMintage, tvNetWeight, tvQuality, tvThickness, tvTitle, tvTop, tvWeight, viewCard);
    }
    // Turns the id of the first missing view into its full resource name; for example, a layout
    // without tvEdge yields a message ending in the name of tvEdge.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
