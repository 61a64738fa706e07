/*
 * Binds the catalog_photo_horizontal layout, a LinearLayout holding two image views and two
 * progress bars, to typed final fields. Callers use either inflate overload, which expands the
 * layout and forwards its root to bind; callers that already hold an inflated root can call bind
 * directly. bind checks that all four children exist before calling the private constructor, so no
 * instance exists with a missing view.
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

public final class CatalogPhotoHorizontalBinding implements ViewBinding {
  /**
   * Exposed through getRoot as a LinearLayout, matching the cast done in bind.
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

  private CatalogPhotoHorizontalBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivCatalogPhoto1, @NonNull ImageView ivCatalogPhoto2,
      @NonNull ProgressBar pbCatalogPhoto1, @NonNull ProgressBar pbCatalogPhoto2) {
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
  public static CatalogPhotoHorizontalBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attachment, so the returned root has no
    // parent-specific layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CatalogPhotoHorizontalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root layout params built for that parent,
    // yet returns the inflated root itself; with true, inflate would return the parent instead,
    // which bind could not cast to LinearLayout.
    View root = inflater.inflate(R.layout.catalog_photo_horizontal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Fails fast on the first missing child in the order ivCatalogPhoto1, ivCatalogPhoto2,
   * pbCatalogPhoto1, pbCatalogPhoto2. Each found view is assigned to its declared type, so a view
   * with the right id but another class fails with a ClassCastException rather than the
   * NullPointerException below.
   */
  @NonNull
  public static CatalogPhotoHorizontalBinding bind(@NonNull View rootView) {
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

      // Reached only when all four lookups returned non-null views.
      return new CatalogPhotoHorizontalBinding((LinearLayout) rootView, ivCatalogPhoto1,
          ivCatalogPhoto2, pbCatalogPhoto1, pbCatalogPhoto2);
    }
    // id still holds the value set just before the failed lookup, so the message names the exact
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
