/*
 * Holds the views of the R.layout.item_tariff_block layout as typed fields: a checkbox image, two
 * CardView containers and three text views. Callers inflate through an inflate overload, which
 * ends in bind, or call bind on a view inflated elsewhere. bind resolves the six children in
 * declaration order and aborts on the first absent id with a NullPointerException naming it.
 * Otherwise it casts the root to LinearLayout and stores everything in final fields.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class ItemTariffBlockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivCheckbox;

  @NonNull
  public final CardView layoutTariff;

  @NonNull
  public final TextView tvHeader;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvTariff;

  @NonNull
  public final CardView viewCurrent;

  private ItemTariffBlockBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivCheckbox,
      @NonNull CardView layoutTariff, @NonNull TextView tvHeader, @NonNull TextView tvPrice,
      @NonNull TextView tvTariff, @NonNull CardView viewCurrent) {
    this.rootView = rootView;
    this.ivCheckbox = ivCheckbox;
    this.layoutTariff = layoutTariff;
    this.tvHeader = tvHeader;
    this.tvPrice = tvPrice;
    this.tvTariff = tvTariff;
    this.viewCurrent = viewCurrent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTariffBlockBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to a null parent and false, so the result stands alone until a caller adds
    // getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTariffBlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and then calling addView keeps the parent's layout parameters while
    // deferring the attach decision; a true attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.item_tariff_block, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTariffBlockBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each null result breaks out of this block and skips the constructor call, leaving id on the
    // lookup that failed for the error message below.
    missingId: {
      id = R.id.ivCheckbox;
      ImageView ivCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckbox == null) {
        break missingId;
      }

      id = R.id.layoutTariff;
      CardView layoutTariff = ViewBindings.findChildViewById(rootView, id);
      if (layoutTariff == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tvPrice;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tvTariff;
      TextView tvTariff = ViewBindings.findChildViewById(rootView, id);
      if (tvTariff == null) {
        break missingId;
      }

      id = R.id.viewCurrent;
      CardView viewCurrent = ViewBindings.findChildViewById(rootView, id);
      if (viewCurrent == null) {
        break missingId;
      }

      // The LinearLayout cast is the only check on the root's own type; the lookups above examine
      // only views beneath it.
      return new ItemTariffBlockBinding((LinearLayout) rootView, ivCheckbox, layoutTariff, tvHeader,
          tvPrice, tvTariff, viewCurrent);
    }
    // If tvPrice is the absent view, ivCheckbox, layoutTariff and tvHeader were found, id holds
    // R.id.tvPrice, and tvTariff and viewCurrent are never checked, so a second absent view
    // surfaces only after the first is restored.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
