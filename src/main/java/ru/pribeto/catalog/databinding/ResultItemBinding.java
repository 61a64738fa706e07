/*
 * Holds typed references to the views of the result_item layout so callers reach its buttons,
 * containers and text views without repeated lookups. A caller gets an instance from one of the
 * inflate methods, which inflate the layout and pass its root to bind, or calls bind directly on a
 * view already inflated from that layout. bind finds all fifteen child views by id before building
 * the object, so a finished instance never holds a null reference, and a missing view ends in a
 * NullPointerException instead. The object keeps no state beyond these final references.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class ResultItemBinding implements ViewBinding {
  /**
   * Root of the inflated layout. bind casts the given view to LinearLayout, so the layout's top
   * element must be one, and getRoot returns it with that narrower type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCoinCatalog;

  @NonNull
  public final Button btnCoinPrice;

  @NonNull
  public final Button btnCoinShare;

  @NonNull
  public final Button btnPersonalInfo;

  @NonNull
  public final Button btnSelectCollection;

  @NonNull
  public final FrameLayout layoutCatalogPhoto;

  @NonNull
  public final LinearLayout layoutCatalogType;

  @NonNull
  public final FrameLayout layoutPersonalInfo;

  @NonNull
  public final FrameLayout layoutReceivedInfo;

  @NonNull
  public final LinearLayout layoutReceivedLink;

  @NonNull
  public final TextView tvHistoryTime;

  @NonNull
  public final TextView tvPosition;

  @NonNull
  public final TextView tvReceivedCollection;

  @NonNull
  public final TextView tvReceivedLink;

  @NonNull
  public final TextView tvType;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null; the constructor itself only stores them.
   */
  private ResultItemBinding(@NonNull LinearLayout rootView, @NonNull Button btnCoinCatalog,
      @NonNull Button btnCoinPrice, @NonNull Button btnCoinShare, @NonNull Button btnPersonalInfo,
      @NonNull Button btnSelectCollection, @NonNull FrameLayout layoutCatalogPhoto,
      @NonNull LinearLayout layoutCatalogType, @NonNull FrameLayout layoutPersonalInfo,
      @NonNull FrameLayout layoutReceivedInfo, @NonNull LinearLayout layoutReceivedLink,
      @NonNull TextView tvHistoryTime, @NonNull TextView tvPosition,
      @NonNull TextView tvReceivedCollection, @NonNull TextView tvReceivedLink,
      @NonNull TextView tvType) {
    this.rootView = rootView;
    this.btnCoinCatalog = btnCoinCatalog;
    this.btnCoinPrice = btnCoinPrice;
    this.btnCoinShare = btnCoinShare;
    this.btnPersonalInfo = btnPersonalInfo;
    this.btnSelectCollection = btnSelectCollection;
    this.layoutCatalogPhoto = layoutCatalogPhoto;
    this.layoutCatalogType = layoutCatalogType;
    this.layoutPersonalInfo = layoutPersonalInfo;
    this.layoutReceivedInfo = layoutReceivedInfo;
    this.layoutReceivedLink = layoutReceivedLink;
    this.tvHistoryTime = tvHistoryTime;
    this.tvPosition = tvPosition;
    this.tvReceivedCollection = tvReceivedCollection;
    this.tvReceivedLink = tvReceivedLink;
    this.tvType = tvType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent and no attaching, so the returned tree is detached and no layout parameters
   * are generated for its root element.
   */
  @NonNull
  public static ResultItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ResultItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching is requested. The parent only supplies layout
    // parameters here, and addView below does the attaching, so the returned root is the inflated
    // view rather than the parent.
    View root = inflater.inflate(R.layout.result_item, parent, false);
    // A true flag with a null parent makes addView throw NullPointerException, so that combination
    // needs a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ResultItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id in id before searching, so a break leaves id naming the first view
    // not found in this order. If btnCoinShare and tvType are both absent, the block stops at the
    // third lookup and the message names btnCoinShare. findChildViewById searches the descendants
    // of rootView, not rootView itself.
    missingId: {
      id = R.id.btnCoinCatalog;
      Button btnCoinCatalog = ViewBindings.findChildViewById(rootView, id);
      if (btnCoinCatalog == null) {
        break missingId;
      }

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

      id = R.id.layoutCatalogPhoto;
      FrameLayout layoutCatalogPhoto = ViewBindings.findChildViewById(rootView, id);
      if (layoutCatalogPhoto == null) {
        break missingId;
      }

      id = R.id.layoutCatalogType;
      LinearLayout layoutCatalogType = ViewBindings.findChildViewById(rootView, id);
      if (layoutCatalogType == null) {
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

      id = R.id.layoutReceivedLink;
      LinearLayout layoutReceivedLink = ViewBindings.findChildViewById(rootView, id);
      if (layoutReceivedLink == null) {
        break missingId;
      }

      id = R.id.tvHistoryTime;
      TextView tvHistoryTime = ViewBindings.findChildViewById(rootView, id);
      if (tvHistoryTime == null) {
        break missingId;
      }

      id = R.id.tvPosition;
      TextView tvPosition = ViewBindings.findChildViewById(rootView, id);
      if (tvPosition == null) {
        break missingId;
      }

      id = R.id.tvReceivedCollection;
      TextView tvReceivedCollection = ViewBindings.findChildViewById(rootView, id);
      if (tvReceivedCollection == null) {
        break missingId;
      }

      id = R.id.tvReceivedLink;
      TextView tvReceivedLink = ViewBindings.findChildViewById(rootView, id);
      if (tvReceivedLink == null) {
        break missingId;
      }

      id = R.id.tvType;
      TextView tvType = ViewBindings.findChildViewById(rootView, id);
      if (tvType == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups returned views. The cast throws ClassCastException
      // if the root is not a LinearLayout.
      return new ResultItemBinding((LinearLayout) rootView, btnCoinCatalog, btnCoinPrice,
          btnCoinShare, btnPersonalInfo, btnSelectCollection, layoutCatalogPhoto, layoutCatalogType,
          layoutPersonalInfo, layoutReceivedInfo, layoutReceivedLink, tvHistoryTime, tvPosition,
          tvReceivedCollection, tvReceivedLink, tvType);
    }
    // getResourceName turns the numeric id left by the break into its full resource name, in the
    // form package:id/name, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
