/*
 * Binds the coin-edit layout to typed, non-null view references, so callers use fields instead of
 * repeated id lookups. Either inflate overload inflates the layout and hands its root to bind.
 * bind looks up every id in a fixed order and passes the found views to the private constructor;
 * it can also be called directly on a root inflated elsewhere. The resulting object holds only
 * final references, and getRoot returns the top LinearLayout. A layout that lacks any bound id
 * fails inside bind with a NullPointerException naming that id, so no instance ever has a null
 * field.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class FragmentCoinEditBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. It is the view passed to bind, cast to
   * LinearLayout, so a layout whose root is another type throws ClassCastException in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnChangeFlag;

  @NonNull
  public final Button btnDeleteCoin;

  @NonNull
  public final Button btnDeletePhoto;

  @NonNull
  public final ImageButton btnImageChange;

  @NonNull
  public final Button btnPhoto;

  @NonNull
  public final ImageButton btnRePhoto;

  @NonNull
  public final Button btnSaveCoin;

  @NonNull
  public final ImageButton btnSelectCollection;

  @NonNull
  public final EditText edtCoinAmount;

  @NonNull
  public final EditText edtCoinDiameter;

  @NonNull
  public final EditText edtCoinMint;

  @NonNull
  public final EditText edtCoinPrice;

  @NonNull
  public final EditText edtCoinWeight;

  @NonNull
  public final EditText edtCoinYear;

  /**
   * Flow is a ConstraintLayout helper that positions the views it references rather than holding
   * children itself; like the other fields it is found by id during bind.
   */
  @NonNull
  public final Flow flowCollections;

  @NonNull
  public final ImageView ivPersonalPhoto1;

  @NonNull
  public final ImageView ivPersonalPhoto2;

  @NonNull
  public final TextView labelDiameter;

  @NonNull
  public final TextView labelMint;

  @NonNull
  public final TextView labelSelectCollection;

  @NonNull
  public final TextView labelWeight;

  @NonNull
  public final LinearLayout layoutButton;

  @NonNull
  public final LinearLayout layoutCoinParams;

  @NonNull
  public final LinearLayout layoutCoinPhoto;

  @NonNull
  public final ConstraintLayout layoutCollections;

  @NonNull
  public final FrameLayout layoutPersonalPhoto;

  @NonNull
  public final ProgressBar pbPersonalPhoto1;

  @NonNull
  public final ProgressBar pbPersonalPhoto2;

  @NonNull
  public final Spinner spinCoinQuality;

  @NonNull
  public final Spinner spinCoinValuta;

  /**
   * bind looks up only the ids textView1, 3, 4, 5 and 8, so renaming one of them in the layout
   * requires renaming the matching field, parameter and lookup here.
   */
  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView textView8;

  @NonNull
  public final TextView titleDialog;

  private FragmentCoinEditBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnChangeFlag,
      @NonNull Button btnDeleteCoin, @NonNull Button btnDeletePhoto,
      @NonNull ImageButton btnImageChange, @NonNull Button btnPhoto, @NonNull ImageButton btnRePhoto,
      @NonNull Button btnSaveCoin, @NonNull ImageButton btnSelectCollection,
      @NonNull EditText edtCoinAmount, @NonNull EditText edtCoinDiameter,
      @NonNull EditText edtCoinMint, @NonNull EditText edtCoinPrice, @NonNull EditText edtCoinWeight,
      @NonNull EditText edtCoinYear, @NonNull Flow flowCollections,
      @NonNull ImageView ivPersonalPhoto1, @NonNull ImageView ivPersonalPhoto2,
      @NonNull TextView labelDiameter, @NonNull TextView labelMint,
      @NonNull TextView labelSelectCollection, @NonNull TextView labelWeight,
      @NonNull LinearLayout layoutButton, @NonNull LinearLayout layoutCoinParams,
      @NonNull LinearLayout layoutCoinPhoto, @NonNull ConstraintLayout layoutCollections,
      @NonNull FrameLayout layoutPersonalPhoto, @NonNull ProgressBar pbPersonalPhoto1,
      @NonNull ProgressBar pbPersonalPhoto2, @NonNull Spinner spinCoinQuality,
      @NonNull Spinner spinCoinValuta, @NonNull TextView textView1, @NonNull TextView textView3,
      @NonNull TextView textView4, @NonNull TextView textView5, @NonNull TextView textView8,
      @NonNull TextView titleDialog) {
    this.rootView = rootView;
    this.btnChangeFlag = btnChangeFlag;
    this.btnDeleteCoin = btnDeleteCoin;
    this.btnDeletePhoto = btnDeletePhoto;
    this.btnImageChange = btnImageChange;
    this.btnPhoto = btnPhoto;
    this.btnRePhoto = btnRePhoto;
    this.btnSaveCoin = btnSaveCoin;
    this.btnSelectCollection = btnSelectCollection;
    this.edtCoinAmount = edtCoinAmount;
    this.edtCoinDiameter = edtCoinDiameter;
    this.edtCoinMint = edtCoinMint;
    this.edtCoinPrice = edtCoinPrice;
    this.edtCoinWeight = edtCoinWeight;
    this.edtCoinYear = edtCoinYear;
    this.flowCollections = flowCollections;
    this.ivPersonalPhoto1 = ivPersonalPhoto1;
    this.ivPersonalPhoto2 = ivPersonalPhoto2;
    this.labelDiameter = labelDiameter;
    this.labelMint = labelMint;
    this.labelSelectCollection = labelSelectCollection;
    this.labelWeight = labelWeight;
    this.layoutButton = layoutButton;
    this.layoutCoinParams = layoutCoinParams;
    this.layoutCoinPhoto = layoutCoinPhoto;
    this.layoutCollections = layoutCollections;
    this.layoutPersonalPhoto = layoutPersonalPhoto;
    this.pbPersonalPhoto1 = pbPersonalPhoto1;
    this.pbPersonalPhoto2 = pbPersonalPhoto2;
    this.spinCoinQuality = spinCoinQuality;
    this.spinCoinValuta = spinCoinValuta;
    this.textView1 = textView1;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.textView5 = textView5;
    this.textView8 = textView8;
    this.titleDialog = titleDialog;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCoinEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout_* attributes have no parent to build
    // LayoutParams from, and the caller must attach the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCoinEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attachToParent is true. The parent only
    // supplies LayoutParams, and adding the view separately keeps the inflated root, rather than
    // the parent, as the view handed to bind.
    View root = inflater.inflate(R.layout.fragment_coin_edit, parent, false);
    // With attachToParent true the parent must be non-null, or addView throws
    // NullPointerException; with false a null parent is accepted and nothing is added.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCoinEditBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first view that is missing.
    int id;
    // A full pass returns from inside this labeled block, so the statements after it run only
    // after a break.
    missingId: {
      id = R.id.btnChangeFlag;
      // findChildViewById searches the descendants of rootView, not rootView itself, and returns
      // null when none has the id. A view of another class under this id throws ClassCastException
      // at this assignment instead of taking the break.
      ImageButton btnChangeFlag = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeFlag == null) {
        break missingId;
      }

      // Example: if btnChangeFlag is found but btnDeleteCoin is not, id holds R.id.btnDeleteCoin
      // when the break runs, the message ends with that id's name, and no later id is looked up.
      id = R.id.btnDeleteCoin;
      Button btnDeleteCoin = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteCoin == null) {
        break missingId;
      }

      id = R.id.btnDeletePhoto;
      Button btnDeletePhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnDeletePhoto == null) {
        break missingId;
      }

      id = R.id.btnImageChange;
      ImageButton btnImageChange = ViewBindings.findChildViewById(rootView, id);
      if (btnImageChange == null) {
        break missingId;
      }

      id = R.id.btnPhoto;
      Button btnPhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnPhoto == null) {
        break missingId;
      }

      id = R.id.btnRePhoto;
      ImageButton btnRePhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnRePhoto == null) {
        break missingId;
      }

      id = R.id.btnSaveCoin;
      Button btnSaveCoin = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveCoin == null) {
        break missingId;
      }

      id = R.id.btnSelectCollection;
      ImageButton btnSelectCollection = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectCollection == null) {
        break missingId;
      }

      id = R.id.edtCoinAmount;
      EditText edtCoinAmount = ViewBindings.findChildViewById(rootView, id);
      if (edtCoinAmount == null) {
        break missingId;
      }

      id = R.id.edtCoinDiameter;
      EditText edtCoinDiameter = ViewBindings.findChildViewById(rootView, id);
      if (edtCoinDiameter == null) {
        break missingId;
      }

      id = R.id.edtCoinMint;
      EditText edtCoinMint = ViewBindings.findChildViewById(rootView, id);
      if (edtCoinMint == null) {
        break missingId;
      }

      id = R.id.edtCoinPrice;
      EditText edtCoinPrice = ViewBindings.findChildViewById(rootView, id);
      if (edtCoinPrice == null) {
        break missingId;
      }

      id = R.id.edtCoinWeight;
      EditText edtCoinWeight = ViewBindings.findChildViewById(rootView, id);
      if (edtCoinWeight == null) {
        break missingId;
      }

      id = R.id.edtCoinYear;
      EditText edtCoinYear = ViewBindings.findChildViewById(rootView, id);
      if (edtCoinYear == null) {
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

      id = R.id.labelDiameter;
      TextView labelDiameter = ViewBindings.findChildViewById(rootView, id);
      if (labelDiameter == null) {
        break missingId;
      }

      id = R.id.labelMint;
      TextView labelMint = ViewBindings.findChildViewById(rootView, id);
      if (labelMint == null) {
        break missingId;
      }

      id = R.id.labelSelectCollection;
      TextView labelSelectCollection = ViewBindings.findChildViewById(rootView, id);
      if (labelSelectCollection == null) {
        break missingId;
      }

      id = R.id.labelWeight;
      TextView labelWeight = ViewBindings.findChildViewById(rootView, id);
      if (labelWeight == null) {
        break missingId;
      }

      id = R.id.layoutButton;
      LinearLayout layoutButton = ViewBindings.findChildViewById(rootView, id);
      if (layoutButton == null) {
        break missingId;
      }

      id = R.id.layoutCoinParams;
      LinearLayout layoutCoinParams = ViewBindings.findChildViewById(rootView, id);
      if (layoutCoinParams == null) {
        break missingId;
      }

      id = R.id.layoutCoinPhoto;
      LinearLayout layoutCoinPhoto = ViewBindings.findChildViewById(rootView, id);
      if (layoutCoinPhoto == null) {
        break missingId;
      }

      // The collections binding binds an id of the same name as a LinearLayout. Each binding
      // searches only its own root, so both typed lookups hold.
      id = R.id.layoutCollections;
      ConstraintLayout layoutCollections = ViewBindings.findChildViewById(rootView, id);
      if (layoutCollections == null) {
        break missingId;
      }

      id = R.id.layoutPersonalPhoto;
      FrameLayout layoutPersonalPhoto = ViewBindings.findChildViewById(rootView, id);
      if (layoutPersonalPhoto == null) {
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

      id = R.id.spinCoinQuality;
      Spinner spinCoinQuality = ViewBindings.findChildViewById(rootView, id);
      if (spinCoinQuality == null) {
        break missingId;
      }

      id = R.id.spinCoinValuta;
      Spinner spinCoinValuta = ViewBindings.findChildViewById(rootView, id);
      if (spinCoinValuta == null) {
        break missingId;
      }

      id = R.id.textView1;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.textView8;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      // Last lookup; getting past its check means all 36 views were found.
      id = R.id.titleDialog;
      TextView titleDialog = ViewBindings.findChildViewById(rootView, id);
      if (titleDialog == null) {
        break missingId;
      }

      // Arguments are positional and several share a type: six EditTexts and ten TextViews, four
      // of them named textViewN. Reordering them would still compile but wire fields to the wrong
      // views, so this list must follow the constructor's parameter order. The cast of the root
      // happens only after every lookup succeeded.
      return new FragmentCoinEditBinding((LinearLayout) rootView, btnChangeFlag, btnDeleteCoin,
          btnDeletePhoto, btnImageChange, btnPhoto, btnRePhoto, btnSaveCoin, btnSelectCollection,
          edtCoinAmount, edtCoinDiameter, edtCoinMint, edtCoinPrice, edtCoinWeight, edtCoinYear,
          flowCollections, ivPersonalPhoto1, ivPersonalPhoto2, labelDiameter, labelMint,
          labelSelectCollection, labelWeight, layoutButton, layoutCoinParams, layoutCoinPhoto,
          layoutCollections, layoutPersonalPhoto, pbPersonalPhoto1, pbPersonalPhoto2,
          spinCoinQuality, spinCoinValuta, textView1, textView3, textView4, textView5, textView8,
          titleDialog);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full name, in
    // the form package:id/btnDeleteCoin, so the failure names the view instead of a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means callers never receive a binding with an unset view; the message is the
    // fixed prefix joined with that resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
