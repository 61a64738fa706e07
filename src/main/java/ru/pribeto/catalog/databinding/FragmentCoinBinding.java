/*
 * Exposes the fragment_coin layout as one object with fifteen typed child views: buttons,
 * FrameLayout sections and a ScrollView. inflate builds the tree from the layout resource and
 * passes its root to bind. bind resolves the children one by one in a fixed order, and only when
 * all are present does it hand them, with the root, to the private constructor. The first missing
 * child stops the lookup and its resource name goes into a NullPointerException, so a caller gets
 * either a fully populated holder or none at all.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class FragmentCoinBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCoinPrice;

  @NonNull
  public final Button btnCoinShare;

  /**
   * Typed as TextView rather than Button, so only TextView methods are available on it without a
   * cast.
   */
  @NonNull
  public final TextView btnCorrection;

  @NonNull
  public final Button btnPersonalInfo;

  @NonNull
  public final Button btnSelectCollection;

  /**
   * Each layout* FrameLayout field refers to a container found by id somewhere below the root;
   * bind does not check how these containers are nested.
   */
  @NonNull
  public final FrameLayout layoutButtons;

  @NonNull
  public final FrameLayout layoutCatalogPhoto;

  @NonNull
  public final FrameLayout layoutCatalogPhotoHorizontal;

  @NonNull
  public final FrameLayout layoutCointypeInfo;

  @NonNull
  public final FrameLayout layoutCointypeInfoBanknote;

  @NonNull
  public final FrameLayout layoutCointypeMain;

  @NonNull
  public final FrameLayout layoutCorrection;

  @NonNull
  public final FrameLayout layoutPersonalInfo;

  @NonNull
  public final FrameLayout layoutReceivedInfo;

  @NonNull
  public final ScrollView layoutScrollView;

  /**
   * Parameters follow the same order as the lookups in bind and the field declarations. A swapped
   * pair of FrameLayout arguments would still compile, so keep all three in step when a view is
   * added.
   */
  private FragmentCoinBinding(@NonNull LinearLayout rootView, @NonNull Button btnCoinPrice,
      @NonNull Button btnCoinShare, @NonNull TextView btnCorrection,
      @NonNull Button btnPersonalInfo, @NonNull Button btnSelectCollection,
      @NonNull FrameLayout layoutButtons, @NonNull FrameLayout layoutCatalogPhoto,
      @NonNull FrameLayout layoutCatalogPhotoHorizontal, @NonNull FrameLayout layoutCointypeInfo,
      @NonNull FrameLayout layoutCointypeInfoBanknote, @NonNull FrameLayout layoutCointypeMain,
      @NonNull FrameLayout layoutCorrection, @NonNull FrameLayout layoutPersonalInfo,
      @NonNull FrameLayout layoutReceivedInfo, @NonNull ScrollView layoutScrollView) {
    this.rootView = rootView;
    this.btnCoinPrice = btnCoinPrice;
    this.btnCoinShare = btnCoinShare;
    this.btnCorrection = btnCorrection;
    this.btnPersonalInfo = btnPersonalInfo;
    this.btnSelectCollection = btnSelectCollection;
    this.layoutButtons = layoutButtons;
    this.layoutCatalogPhoto = layoutCatalogPhoto;
    this.layoutCatalogPhotoHorizontal = layoutCatalogPhotoHorizontal;
    this.layoutCointypeInfo = layoutCointypeInfo;
    this.layoutCointypeInfoBanknote = layoutCointypeInfoBanknote;
    this.layoutCointypeMain = layoutCointypeMain;
    this.layoutCorrection = layoutCorrection;
    this.layoutPersonalInfo = layoutPersonalInfo;
    this.layoutReceivedInfo = layoutReceivedInfo;
    this.layoutScrollView = layoutScrollView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCoinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCoinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout's root comes back unattached so that bind can read its children; parent, if
    // given, only supplies layout params until addView below.
    View root = inflater.inflate(R.layout.fragment_coin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCoinBinding bind(@NonNull View rootView) {
    // On the first missing child, id holds that child's id for the error message.
    int id;
    // Each step first writes the target id into id and then looks it up, so a break always leaves
    // the id of the view that was just found missing.
    missingId: {
      id = R.id.btnCoinPrice;
      Button btnCoinPrice = ViewBindings.findChildViewById(rootView, id);
      if (btnCoinPrice == null) {
        break missingId;
      }

      id = R.id.btnCoinShare;
      Button btnCoinShare = ViewBindings.findChildViewById(rootView, id);
      if (btnCoinShare == null) {
        break missingId;
      }

      // Lookups match only by id and assign the result to the declared type; if the view with this
      // id is of an incompatible class, the assignment throws ClassCastException instead of
      // reaching the break.
      id = R.id.btnCorrection;
      TextView btnCorrection = ViewBindings.findChildViewById(rootView, id);
      if (btnCorrection == null) {
        break missingId;
      }

      id = R.id.btnPersonalInfo;
      Button btnPersonalInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnPersonalInfo == null) {
        break missingId;
      }

      id = R.id.btnSelectCollection;
      Button btnSelectCollection = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectCollection == null) {
        break missingId;
      }

      id = R.id.layoutButtons;
      FrameLayout layoutButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutButtons == null) {
        break missingId;
      }

      id = R.id.layoutCatalogPhoto;
      FrameLayout layoutCatalogPhoto = ViewBindings.findChildViewById(rootView, id);
      if (layoutCatalogPhoto == null) {
        break missingId;
      }

      // Example: if the layout has every view up to layoutCatalogPhoto but no
      // layoutCatalogPhotoHorizontal, this check breaks with id set to
      // R.id.layoutCatalogPhotoHorizontal, and the remaining seven lookups never run.
      id = R.id.layoutCatalogPhotoHorizontal;
      FrameLayout layoutCatalogPhotoHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (layoutCatalogPhotoHorizontal == null) {
        break missingId;
      }

      id = R.id.layoutCointypeInfo;
      FrameLayout layoutCointypeInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutCointypeInfo == null) {
        break missingId;
      }

      id = R.id.layoutCointypeInfoBanknote;
      FrameLayout layoutCointypeInfoBanknote = ViewBindings.findChildViewById(rootView, id);
      if (layoutCointypeInfoBanknote == null) {
        break missingId;
      }

      id = R.id.layoutCointypeMain;
      FrameLayout layoutCointypeMain = ViewBindings.findChildViewById(rootView, id);
      if (layoutCointypeMain == null) {
        break missingId;
      }

      id = R.id.layoutCorrection;
      FrameLayout layoutCorrection = ViewBindings.findChildViewById(rootView, id);
      if (layoutCorrection == null) {
        break missingId;
      }

      id = R.id.layoutPersonalInfo;
      FrameLayout layoutPersonalInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutPersonalInfo == null) {
        break missingId;
      }

      id = R.id.layoutReceivedInfo;
      FrameLayout layoutReceivedInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutReceivedInfo == null) {
        break missingId;
      }

      id = R.id.layoutScrollView;
      ScrollView layoutScrollView = ViewBindings.findChildViewById(rootView, id);
      if (layoutScrollView == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups returned non-null; the root is cast to
      // LinearLayout, which throws ClassCastException for any other root type.
      return new FragmentCoinBinding((LinearLayout) rootView, btnCoinPrice, btnCoinShare,
          btnCorrection, btnPersonalInfo, btnSelectCollection, layoutButtons, layoutCatalogPhoto,
          layoutCatalogPhotoHorizontal, layoutCointypeInfo, layoutCointypeInfoBanknote,
          layoutCointypeMain, layoutCorrection, layoutPersonalInfo, layoutReceivedInfo,
          layoutScrollView);
    }
    // The resource name lookup and the exception both happen only on the break path;
    // getResourceName turns the int id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
