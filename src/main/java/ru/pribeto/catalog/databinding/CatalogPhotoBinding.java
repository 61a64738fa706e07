/*
 * Holds typed references to the two image views and two progress bars of the catalog_photo layout,
 * whose top-level view is a LinearLayout. Both inflate overloads expand the layout and pass its
 * root to bind. bind looks up each required child by id and either builds the instance or throws.
 * The constructor is private and reached only from bind, so each instance has all four views set,
 * and the final fields never change afterwards.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class CatalogPhotoBinding implements ViewBinding {
  /**
   * getRoot returns this; it is the same View object that was passed to bind, cast to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivCatalogPhoto1;

  @NonNull
  public final ImageView ivCatalogPhoto2;

  @NonNull
  public final ProgressBar pbCatalogPhoto1;

  @NonNull
  public final ProgressBar pbCatalogPhoto2;

  private CatalogPhotoBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivCatalogPhoto1,
      @NonNull ImageView ivCatalogPhoto2, @NonNull ProgressBar pbCatalogPhoto1,
      @NonNull ProgressBar pbCatalogPhoto2) {
    this.rootView = rootView;
    this.ivCatalogPhoto1 = ivCatalogPhoto1;
    this.ivCatalogPhoto2 = ivCatalogPhoto2;
    this.pbCatalogPhoto1 = pbCatalogPhoto1;
    this.pbCatalogPhoto2 = pbCatalogPhoto2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CatalogPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root gets no layout params from a parent and is not attached;
    // the caller must add it to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CatalogPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent lets the inflater give the root layout params that suit that parent.
    // Passing false keeps inflate returning the layout's own root rather than the parent, so bind
    // below always receives the LinearLayout; attaching, when asked for, is done separately by
    // addView.
    View root = inflater.inflate(R.layout.catalog_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the four children in field order. id is assigned before each lookup, so when a lookup
   * returns null and the labelled block is left, id still holds the first missing view's id.
   * rootView must be the layout's top LinearLayout, because it is cast without a check.
   */
  @NonNull
  public static CatalogPhotoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.ivCatalogPhoto1;
      ImageView ivCatalogPhoto1 = ViewBindings.findChildViewById(rootView, id);
      if (ivCatalogPhoto1 == null) {
        break missingId;
      }

      id = R.id.ivCatalogPhoto2;
      ImageView ivCatalogPhoto2 = ViewBindings.findChildViewById(rootView, id);
      if (ivCatalogPhoto2 == null) {
        break missingId;
      }

      id = R.id.pbCatalogPhoto1;
      ProgressBar pbCatalogPhoto1 = ViewBindings.findChildViewById(rootView, id);
      if (pbCatalogPhoto1 == null) {
        break missingId;
      }

      id = R.id.pbCatalogPhoto2;
      ProgressBar pbCatalogPhoto2 = ViewBindings.findChildViewById(rootView, id);
      if (pbCatalogPhoto2 == null) {
        break missingId;
      }

      return new CatalogPhotoBinding((LinearLayout) rootView, ivCatalogPhoto1, ivCatalogPhoto2,
          pbCatalogPhoto1, pbCatalogPhoto2);
    }
    // For example, if only pbCatalogPhoto1 is absent, id equals R.id.pbCatalogPhoto1 here, and
    // getResourceName turns it into the full package:type/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
