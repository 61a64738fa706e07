/*
 * Wraps the view tree inflated from R.layout.fragment_profile, whose root must be a LinearLayout,
 * and exposes thirty-one of its descendant views as public final fields, so callers need no ID
 * lookups of their own. Callers either inflate a new tree through one of the two inflate methods
 * or pass an existing tree to bind. Both inflate paths end in bind. bind looks up every field's
 * view by its R.id value and builds an instance only when all of them are present, so a binding
 * never holds a null field. getRoot returns the same root that bind was given.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

/**
 * Instances come only from bind, since the constructor is private. The fields hold references to
 * views in the inflated tree rather than copies, so text or visibility set through a field changes
 * that tree.
 */
public final class FragmentProfileBinding implements ViewBinding {
  /**
   * The root exactly as passed to bind, narrowed to LinearLayout by the cast there; it is private
   * and reached only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Like every public field below, assigned once in the constructor from a view that bind found
   * under the root. The field's declared type decides the cast applied to that view during lookup.
   */
  @NonNull
  public final TextView detailBackup;

  @NonNull
  public final TextView detailHistory;

  @NonNull
  public final TextView detailImagesCounter;

  @NonNull
  public final TextView detailImport;

  @NonNull
  public final TextView detailSubscription;

  @NonNull
  public final TextView emailProfile;

  @NonNull
  public final TextView labelBackup;

  @NonNull
  public final TextView labelCountry;

  @NonNull
  public final TextView labelCurrency;

  @NonNull
  public final TextView labelHistory;

  @NonNull
  public final TextView labelImagesCounter;

  @NonNull
  public final TextView labelImport;

  @NonNull
  public final TextView labelLanguage;

  @NonNull
  public final TextView labelSignIn;

  @NonNull
  public final TextView labelSubscription;

  @NonNull
  public final TextView lableTariff;

  /**
   * The layout* fields are typed LinearLayout rather than TextView, so the views carrying these
   * IDs must be LinearLayouts, or bind fails with a ClassCastException instead of reporting a
   * missing view.
   */
  @NonNull
  public final LinearLayout layoutBackup;

  @NonNull
  public final LinearLayout layoutCountry;

  @NonNull
  public final LinearLayout layoutCurrency;

  @NonNull
  public final LinearLayout layoutHistory;

  @NonNull
  public final LinearLayout layoutImagesCounter;

  @NonNull
  public final LinearLayout layoutImport;

  @NonNull
  public final LinearLayout layoutLanguage;

  @NonNull
  public final LinearLayout layoutProfile;

  @NonNull
  public final LinearLayout layoutSignIn;

  @NonNull
  public final LinearLayout layoutSubscription;

  @NonNull
  public final TextView nameCountry;

  @NonNull
  public final TextView nameCurrency;

  @NonNull
  public final TextView nameLanguage;

  @NonNull
  public final TextView nameProfile;

  @NonNull
  public final TextView nameSignIn;

  /**
   * Stores each argument unchanged. The parameter order matches both the field order and the order
   * of the lookups in bind, which is the only caller.
   */
  private FragmentProfileBinding(@NonNull LinearLayout rootView, @NonNull TextView detailBackup,
      @NonNull TextView detailHistory, @NonNull TextView detailImagesCounter,
      @NonNull TextView detailImport, @NonNull TextView detailSubscription,
      @NonNull TextView emailProfile, @NonNull TextView labelBackup,
      @NonNull TextView labelCountry, @NonNull TextView labelCurrency,
      @NonNull TextView labelHistory, @NonNull TextView labelImagesCounter,
      @NonNull TextView labelImport, @NonNull TextView labelLanguage, @NonNull TextView labelSignIn,
      @NonNull TextView labelSubscription, @NonNull TextView lableTariff,
      @NonNull LinearLayout layoutBackup, @NonNull LinearLayout layoutCountry,
      @NonNull LinearLayout layoutCurrency, @NonNull LinearLayout layoutHistory,
      @NonNull LinearLayout layoutImagesCounter, @NonNull LinearLayout layoutImport,
      @NonNull LinearLayout layoutLanguage, @NonNull LinearLayout layoutProfile,
      @NonNull LinearLayout layoutSignIn, @NonNull LinearLayout layoutSubscription,
      @NonNull TextView nameCountry, @NonNull TextView nameCurrency,
      @NonNull TextView nameLanguage, @NonNull TextView nameProfile, @NonNull TextView nameSignIn) {
    this.rootView = rootView;
    this.detailBackup = detailBackup;
    this.detailHistory = detailHistory;
    this.detailImagesCounter = detailImagesCounter;
    this.detailImport = detailImport;
    this.detailSubscription = detailSubscription;
    this.emailProfile = emailProfile;
    this.labelBackup = labelBackup;
    this.labelCountry = labelCountry;
    this.labelCurrency = labelCurrency;
    this.labelHistory = labelHistory;
    this.labelImagesCounter = labelImagesCounter;
    this.labelImport = labelImport;
    this.labelLanguage = labelLanguage;
    this.labelSignIn = labelSignIn;
    this.labelSubscription = labelSubscription;
    this.lableTariff = lableTariff;
    this.layoutBackup = layoutBackup;
    this.layoutCountry = layoutCountry;
    this.layoutCurrency = layoutCurrency;
    this.layoutHistory = layoutHistory;
    this.layoutImagesCounter = layoutImagesCounter;
    this.layoutImport = layoutImport;
    this.layoutLanguage = layoutLanguage;
    this.layoutProfile = layoutProfile;
    this.layoutSignIn = layoutSignIn;
    this.layoutSubscription = layoutSubscription;
    this.nameCountry = nameCountry;
    this.nameCurrency = nameCurrency;
    this.nameLanguage = nameLanguage;
    this.nameProfile = nameProfile;
    this.nameSignIn = nameSignIn;
  }

  /**
   * Returns the root handed to bind, so getRoot() gives the whole inflated tree while the fields
   * point to views inside it.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching. The root then gets no layout params from a
   * container, because LayoutInflater builds them only when a parent is given.
   */
  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent serves two purposes: it supplies the root's layout params during inflation and, when
   * attachToParent is true, it is the container the root is added to. attachToParent true
   * therefore requires a non-null parent.
   */
  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching, so inflate returns the layout's own root rather than
    // parent. bind needs that root, and the attach is done by hand on the next lines.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // A required ID that is absent from the freshly inflated tree surfaces here as the exception
    // thrown by bind.
    return bind(root);
  }

  /**
   * Accepts any View, but the root must be a LinearLayout with every ID below among its
   * descendants. Otherwise it throws rather than return a partly filled binding.
   */
  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out and is reported by ID.
    int id;
    // The labeled block lets each null check jump straight past the return to the error code after
    // the block. A full pass returns from inside the block, so the code after it runs only on
    // failure.
    missingId: {
      // id is overwritten before every lookup, so after a break it holds the ID whose view was not
      // found. When several views are missing, only the first in this order is reported; for
      // example, detailBackup is reported ahead of nameSignIn.
      id = R.id.detailBackup;
      // findChildViewById is generic, so assigning its result to TextView inserts a cast. A view
      // with this ID of an incompatible type throws ClassCastException here rather than taking the
      // break.
      TextView detailBackup = ViewBindings.findChildViewById(rootView, id);
      if (detailBackup == null) {
        break missingId;
      }

      id = R.id.detailHistory;
      TextView detailHistory = ViewBindings.findChildViewById(rootView, id);
      if (detailHistory == null) {
        break missingId;
      }

      id = R.id.detailImagesCounter;
      TextView detailImagesCounter = ViewBindings.findChildViewById(rootView, id);
      if (detailImagesCounter == null) {
        break missingId;
      }

      id = R.id.detailImport;
      TextView detailImport = ViewBindings.findChildViewById(rootView, id);
      if (detailImport == null) {
        break missingId;
      }

      id = R.id.detailSubscription;
      TextView detailSubscription = ViewBindings.findChildViewById(rootView, id);
      if (detailSubscription == null) {
        break missingId;
      }

      id = R.id.emailProfile;
      TextView emailProfile = ViewBindings.findChildViewById(rootView, id);
      if (emailProfile == null) {
        break missingId;
      }

      id = R.id.labelBackup;
      TextView labelBackup = ViewBindings.findChildViewById(rootView, id);
      if (labelBackup == null) {
        break missingId;
      }

      id = R.id.labelCountry;
      TextView labelCountry = ViewBindings.findChildViewById(rootView, id);
      if (labelCountry == null) {
        break missingId;
      }

      id = R.id.labelCurrency;
      TextView labelCurrency = ViewBindings.findChildViewById(rootView, id);
      if (labelCurrency == null) {
        break missingId;
      }

      id = R.id.labelHistory;
      TextView labelHistory = ViewBindings.findChildViewById(rootView, id);
      if (labelHistory == null) {
        break missingId;
      }

      id = R.id.labelImagesCounter;
      TextView labelImagesCounter = ViewBindings.findChildViewById(rootView, id);
      if (labelImagesCounter == null) {
        break missingId;
      }

      id = R.id.labelImport;
      TextView labelImport = ViewBindings.findChildViewById(rootView, id);
      if (labelImport == null) {
        break missingId;
      }

      id = R.id.labelLanguage;
      TextView labelLanguage = ViewBindings.findChildViewById(rootView, id);
      if (labelLanguage == null) {
        break missingId;
      }

      id = R.id.labelSignIn;
      TextView labelSignIn = ViewBindings.findChildViewById(rootView, id);
      if (labelSignIn == null) {
        break missingId;
      }

      id = R.id.labelSubscription;
      TextView labelSubscription = ViewBindings.findChildViewById(rootView, id);
      if (labelSubscription == null) {
        break missingId;
      }

      id = R.id.lableTariff;
      TextView lableTariff = ViewBindings.findChildViewById(rootView, id);
      if (lableTariff == null) {
        break missingId;
      }

      // From here the lookups assign to LinearLayout, so the implied cast changes from TextView to
      // LinearLayout for the next ten IDs.
      id = R.id.layoutBackup;
      LinearLayout layoutBackup = ViewBindings.findChildViewById(rootView, id);
      if (layoutBackup == null) {
        break missingId;
      }

      id = R.id.layoutCountry;
      LinearLayout layoutCountry = ViewBindings.findChildViewById(rootView, id);
      if (layoutCountry == null) {
        break missingId;
      }

      id = R.id.layoutCurrency;
      LinearLayout layoutCurrency = ViewBindings.findChildViewById(rootView, id);
      if (layoutCurrency == null) {
        break missingId;
      }

      id = R.id.layoutHistory;
      LinearLayout layoutHistory = ViewBindings.findChildViewById(rootView, id);
      if (layoutHistory == null) {
        break missingId;
      }

      id = R.id.layoutImagesCounter;
      LinearLayout layoutImagesCounter = ViewBindings.findChildViewById(rootView, id);
      if (layoutImagesCounter == null) {
        break missingId;
      }

      id = R.id.layoutImport;
      LinearLayout layoutImport = ViewBindings.findChildViewById(rootView, id);
      if (layoutImport == null) {
        break missingId;
      }

      id = R.id.layoutLanguage;
      LinearLayout layoutLanguage = ViewBindings.findChildViewById(rootView, id);
      if (layoutLanguage == null) {
        break missingId;
      }

      id = R.id.layoutProfile;
      LinearLayout layoutProfile = ViewBindings.findChildViewById(rootView, id);
      if (layoutProfile == null) {
        break missingId;
      }

      id = R.id.layoutSignIn;
      LinearLayout layoutSignIn = ViewBindings.findChildViewById(rootView, id);
      if (layoutSignIn == null) {
        break missingId;
      }

      id = R.id.layoutSubscription;
      LinearLayout layoutSubscription = ViewBindings.findChildViewById(rootView, id);
      if (layoutSubscription == null) {
        break missingId;
      }

      id = R.id.nameCountry;
      TextView nameCountry = ViewBindings.findChildViewById(rootView, id);
      if (nameCountry == null) {
        break missingId;
      }

      id = R.id.nameCurrency;
      TextView nameCurrency = ViewBindings.findChildViewById(rootView, id);
      if (nameCurrency == null) {
        break missingId;
      }

      id = R.id.nameLanguage;
      TextView nameLanguage = ViewBindings.findChildViewById(rootView, id);
      if (nameLanguage == null) {
        break missingId;
      }

      id = R.id.nameProfile;
      TextView nameProfile = ViewBindings.findChildViewById(rootView, id);
      if (nameProfile == null) {
        break missingId;
      }

      id = R.id.nameSignIn;
      TextView nameSignIn = ViewBindings.findChildViewById(rootView, id);
      if (nameSignIn == null) {
        break missingId;
      }

      // Reached only after all thirty-one lookups returned non-null. The cast of rootView is what
      // enforces a LinearLayout root; any other root type throws ClassCastException even though
      // every child was found.
      return new FragmentProfileBinding((LinearLayout) rootView, detailBackup, detailHistory,
          detailImagesCounter, detailImport, detailSubscription, emailProfile, labelBackup,
          labelCountry, labelCurrency, labelHistory, labelImagesCounter, labelImport, labelLanguage,
          labelSignIn, labelSubscription, lableTariff, layoutBackup, layoutCountry, layoutCurrency,
          layoutHistory, layoutImagesCounter, layoutImport, layoutLanguage, layoutProfile,
          layoutSignIn, layoutSubscription, nameCountry, nameCurrency, nameLanguage, nameProfile,
          nameSignIn);
    }
    // getResourceName turns the numeric id into its package:id/name text. A missing layoutCountry,
    // for example, is reported by its id/layoutCountry name rather than as a number.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is reported as a NullPointerException carrying that name rather than as a
    // dedicated exception type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
