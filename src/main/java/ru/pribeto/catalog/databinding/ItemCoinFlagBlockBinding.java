/*
 * Binds the item_coin_flag_block layout, whose LinearLayout root contains fourteen views: two
 * image buttons, a check box, a ConstraintLayout with a Flow helper, two ImageViews each paired
 * with a ProgressBar, several container layouts and two text views. bind performs fourteen
 * sequential lookups from the root and constructs the binding only once all succeed, so each
 * public field is non-null. The inflate overloads create the root, optionally add it to a parent,
 * and then go through bind.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.views.TextViewWithImages;

public final class ItemCoinFlagBlockBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final ImageButton btnEditCoin;

  public final ImageButton btnPersonalCollection;

  public final CheckBox cbFlag;

  public final Flow flowCollections;

  public final ImageView ivPersonalPhoto1;

  public final ImageView ivPersonalPhoto2;

  public final LinearLayout layoutCoin;

  public final ConstraintLayout layoutCollections;

  public final LinearLayout layoutEmpty;

  public final FrameLayout layoutPersonalPhoto;

  /**
   * Typed as TextViewWithImages rather than a plain TextView, so the layout must use that class or
   * a subclass for this id or the lookup fails with a ClassCastException.
   */
  public final TextViewWithImages lblTitle;

  public final ProgressBar pbPersonalPhoto1;

  public final ProgressBar pbPersonalPhoto2;

  public final TextView tvFlag;

  /**
   * Parameter order must match the call in bind exactly; several arguments share a type (two
   * ImageButtons, two ImageViews, two LinearLayouts, two ProgressBars), so a swapped pair would
   * still compile and wire the wrong view to a field.
   */
  private ItemCoinFlagBlockBinding(LinearLayout root1, ImageButton btnEditCoin,
      ImageButton btnPersonalCollection, CheckBox cbFlag, Flow flowCollections,
      ImageView ivPersonalPhoto1, ImageView ivPersonalPhoto2, LinearLayout layoutCoin,
      ConstraintLayout layoutCollections, LinearLayout layoutEmpty,
      FrameLayout layoutPersonalPhoto, TextViewWithImages lblTitle, ProgressBar pbPersonalPhoto1,
      ProgressBar pbPersonalPhoto2, TextView tvFlag) {
    this.rootView = root1;
    this.btnEditCoin = btnEditCoin;
    this.btnPersonalCollection = btnPersonalCollection;
    this.cbFlag = cbFlag;
    this.flowCollections = flowCollections;
    this.ivPersonalPhoto1 = ivPersonalPhoto1;
    this.ivPersonalPhoto2 = ivPersonalPhoto2;
    this.layoutCoin = layoutCoin;
    this.layoutCollections = layoutCollections;
    this.layoutEmpty = layoutEmpty;
    this.layoutPersonalPhoto = layoutPersonalPhoto;
    this.lblTitle = lblTitle;
    this.pbPersonalPhoto1 = pbPersonalPhoto1;
    this.pbPersonalPhoto2 = pbPersonalPhoto2;
    this.tvFlag = tvFlag;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemCoinFlagBlockBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemCoinFlagBlockBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    // The parent passed here supplies layout parameters for the inflated root only; it is not
    // attached until the next step, and only when attachToRoot is true.
    View root1 = inflater.inflate(R.layout.item_coin_flag_block, root, false);
    if (attachToRoot) {
      root.addView(root1);
    }
    return bind(root1);
  }

  /**
   * Also accepts a root inflated elsewhere, as long as it is a LinearLayout whose descendants
   * include all fourteen ids.
   */
  public static ItemCoinFlagBlockBinding bind(View rootView) {
    int id;
    // Each block below records its id, then breaks out on null, so one error path serves all
    // fourteen lookups. For example, if the first nine views exist and layoutPersonalPhoto does
    // not, id is R.id.layoutPersonalPhoto at the break and the last four lookups never run.
    missingId: {
      id = R.id.btnEditCoin;
      ImageButton btnEditCoin = ViewBindings.findChildViewById(rootView, id);
      if (btnEditCoin == null) {
        break missingId;
      }

      id = R.id.btnPersonalCollection;
      ImageButton btnPersonalCollection = ViewBindings.findChildViewById(rootView, id);
      if (btnPersonalCollection == null) {
        break missingId;
      }

      id = R.id.cbFlag;
      CheckBox cbFlag = ViewBindings.findChildViewById(rootView, id);
      if (cbFlag == null) {
        break missingId;
      }

      id = R.id.flowCollections;
      Flow flowCollections = ViewBindings.findChildViewById(rootView, id);
      if (flowCollections == null) {
        break missingId;
      }

      id = R.id.ivPersonalPhoto1;
      ImageView ivPersonalPhoto1 = ViewBindings.findChildViewById(rootView, id);
      if (ivPersonalPhoto1 == null) {
        break missingId;
      }

      id = R.id.ivPersonalPhoto2;
      ImageView ivPersonalPhoto2 = ViewBindings.findChildViewById(rootView, id);
      if (ivPersonalPhoto2 == null) {
        break missingId;
      }

      id = R.id.layoutCoin;
      LinearLayout layoutCoin = ViewBindings.findChildViewById(rootView, id);
      if (layoutCoin == null) {
        break missingId;
      }

      id = R.id.layoutCollections;
      ConstraintLayout layoutCollections = ViewBindings.findChildViewById(rootView, id);
      if (layoutCollections == null) {
        break missingId;
      }

      id = R.id.layoutEmpty;
      LinearLayout layoutEmpty = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmpty == null) {
        break missingId;
      }

      id = R.id.layoutPersonalPhoto;
      FrameLayout layoutPersonalPhoto = ViewBindings.findChildViewById(rootView, id);
      if (layoutPersonalPhoto == null) {
        break missingId;
      }

      id = R.id.lblTitle;
      TextViewWithImages lblTitle = ViewBindings.findChildViewById(rootView, id);
      if (lblTitle == null) {
        break missingId;
      }

      id = R.id.pbPersonalPhoto1;
      ProgressBar pbPersonalPhoto1 = ViewBindings.findChildViewById(rootView, id);
      if (pbPersonalPhoto1 == null) {
        break missingId;
      }

      id = R.id.pbPersonalPhoto2;
      ProgressBar pbPersonalPhoto2 = ViewBindings.findChildViewById(rootView, id);
      if (pbPersonalPhoto2 == null) {
        break missingId;
      }

      id = R.id.tvFlag;
      TextView tvFlag = ViewBindings.findChildViewById(rootView, id);
      if (tvFlag == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups returned non-null views; the root itself is cast,
      // not looked up, so a root that is not a LinearLayout fails here with ClassCastException.
      return new ItemCoinFlagBlockBinding((LinearLayout) rootView, btnEditCoin,
          btnPersonalCollection, cbFlag, flowCollections, ivPersonalPhoto1, ivPersonalPhoto2,
          layoutCoin, layoutCollections, layoutEmpty, layoutPersonalPhoto, lblTitle,
          pbPersonalPhoto1, pbPersonalPhoto2, tvFlag);
    }
    // The message uses the full resource name from getResourceName, in its package:type/entry
    // form, so a missing tvFlag is reported with a name ending in id/tvFlag.
    String missingId1 = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId1));
  }
}
