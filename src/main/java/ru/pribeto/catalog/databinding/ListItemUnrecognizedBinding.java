/*
 * Gives typed access to the ten required child views of the list_item_unrecognized layout: six
 * buttons, two FrameLayouts and two TextViews. inflate builds the tree from that resource and
 * passes it to bind, and a tree inflated elsewhere can go straight to bind. bind finds the
 * children one at a time in a fixed order, creates the instance only when all ten are present, and
 * otherwise throws, naming the first id it could not find.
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

/**
 * Holds only final view references, fixed at construction; no other state is kept.
 */
public final class ListItemUnrecognizedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCoinShare;

  @NonNull
  public final Button btnCollapsePhoto;

  @NonNull
  public final Button btnDelete;

  @NonNull
  public final Button btnManualRecogn;

  @NonNull
  public final Button btnPersonalInfo;

  @NonNull
  public final Button btnSelectCollection;

  @NonNull
  public final FrameLayout layoutPersonalInfo;

  @NonNull
  public final FrameLayout layoutReceivedInfo;

  @NonNull
  public final TextView tvChanged;

  @NonNull
  public final TextView tvPosition;

  /**
   * Reached only from bind, after all ten lookups have returned non-null views.
   */
  private ListItemUnrecognizedBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnCoinShare, @NonNull Button btnCollapsePhoto, @NonNull Button btnDelete,
      @NonNull Button btnManualRecogn, @NonNull Button btnPersonalInfo,
      @NonNull Button btnSelectCollection, @NonNull FrameLayout layoutPersonalInfo,
      @NonNull FrameLayout layoutReceivedInfo, @NonNull TextView tvChanged,
      @NonNull TextView tvPosition) {
    this.rootView = rootView;
    this.btnCoinShare = btnCoinShare;
    this.btnCollapsePhoto = btnCollapsePhoto;
    this.btnDelete = btnDelete;
    this.btnManualRecogn = btnManualRecogn;
    this.btnPersonalInfo = btnPersonalInfo;
    this.btnSelectCollection = btnSelectCollection;
    this.layoutPersonalInfo = layoutPersonalInfo;
    this.layoutReceivedInfo = layoutReceivedInfo;
    this.tvChanged = tvChanged;
    this.tvPosition = tvPosition;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemUnrecognizedBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent-derived layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemUnrecognizedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the inflater from attaching, and the parent only supplies layout params; the
    // explicit addView below does the attaching when asked.
    View root = inflater.inflate(R.layout.list_item_unrecognized, parent, false);
    // A true flag with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemUnrecognizedBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be reported by name.
    int id;
    // Each failed check breaks out to the error path with id set to the view just sought. If
    // layoutPersonalInfo and tvPosition are both absent, the first six lookups succeed, the
    // seventh breaks, and only layoutPersonalInfo is reported; tvPosition is never checked.
    missingId: {
      id = R.id.btnCoinShare;
      // The search covers the root's children and their descendants but not the root itself; no
      // match yields null.
      Button btnCoinShare = ViewBindings.findChildViewById(rootView, id);
      if (btnCoinShare == null) {
        break missingId;
      }

      id = R.id.btnCollapsePhoto;
      Button btnCollapsePhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnCollapsePhoto == null) {
        break missingId;
      }

      id = R.id.btnDelete;
      Button btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnManualRecogn;
      Button btnManualRecogn = ViewBindings.findChildViewById(rootView, id);
      if (btnManualRecogn == null) {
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

      id = R.id.tvChanged;
      TextView tvChanged = ViewBindings.findChildViewById(rootView, id);
      if (tvChanged == null) {
        break missingId;
      }

      id = R.id.tvPosition;
      TextView tvPosition = ViewBindings.findChildViewById(rootView, id);
      if (tvPosition == null) {
        break missingId;
      }

      // The cast comes last, so a root that is not a LinearLayout fails with ClassCastException
      // only after every child was found.
      return new ListItemUnrecognizedBinding((LinearLayout) rootView, btnCoinShare,
          btnCollapsePhoto, btnDelete, btnManualRecogn, btnPersonalInfo, btnSelectCollection,
          layoutPersonalInfo, layoutReceivedInfo, tvChanged, tvPosition);
    }
    // The failing id becomes its full resource name, which the exception message carries.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
