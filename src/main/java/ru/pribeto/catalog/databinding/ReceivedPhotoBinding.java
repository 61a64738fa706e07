/*
 * Binds the received_photo layout: two image views, each paired with a progress bar, and a coin
 * text view inside a LinearLayout root. inflate reads the layout and hands it to bind, which looks
 * up the five children in field-name order. The binding is built only when all are found;
 * otherwise bind throws a NullPointerException naming the first missing id, so callers never see a
 * null field.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class ReceivedPhotoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivReceivedPhoto1;

  @NonNull
  public final ImageView ivReceivedPhoto2;

  @NonNull
  public final ProgressBar pbReceivedPhoto1;

  @NonNull
  public final ProgressBar pbReceivedPhoto2;

  @NonNull
  public final TextView tvReceivedCoin;

  /**
   * Private, so bind is the only way to create a binding and the non-null checks cannot be
   * bypassed.
   */
  private ReceivedPhotoBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivReceivedPhoto1,
      @NonNull ImageView ivReceivedPhoto2, @NonNull ProgressBar pbReceivedPhoto1,
      @NonNull ProgressBar pbReceivedPhoto2, @NonNull TextView tvReceivedCoin) {
    this.rootView = rootView;
    this.ivReceivedPhoto1 = ivReceivedPhoto1;
    this.ivReceivedPhoto2 = ivReceivedPhoto2;
    this.pbReceivedPhoto1 = pbReceivedPhoto1;
    this.pbReceivedPhoto2 = pbReceivedPhoto2;
    this.tvReceivedCoin = tvReceivedCoin;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReceivedPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceivedPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true the root is added by addView after inflation; a null parent then
    // throws.
    View root = inflater.inflate(R.layout.received_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReceivedPhotoBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Order decides what is reported: with pbReceivedPhoto1 and tvReceivedCoin both missing, the
    // break happens at pbReceivedPhoto1 and that id is named.
    missingId: {
      id = R.id.ivReceivedPhoto1;
      ImageView ivReceivedPhoto1 = ViewBindings.findChildViewById(rootView, id);
      if (ivReceivedPhoto1 == null) {
        break missingId;
      }

      id = R.id.ivReceivedPhoto2;
      ImageView ivReceivedPhoto2 = ViewBindings.findChildViewById(rootView, id);
      if (ivReceivedPhoto2 == null) {
        break missingId;
      }

      id = R.id.pbReceivedPhoto1;
      ProgressBar pbReceivedPhoto1 = ViewBindings.findChildViewById(rootView, id);
      if (pbReceivedPhoto1 == null) {
        break missingId;
      }

      id = R.id.pbReceivedPhoto2;
      ProgressBar pbReceivedPhoto2 = ViewBindings.findChildViewById(rootView, id);
      if (pbReceivedPhoto2 == null) {
        break missingId;
      }

      id = R.id.tvReceivedCoin;
      TextView tvReceivedCoin = ViewBindings.findChildViewById(rootView, id);
      if (tvReceivedCoin == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root; another root type throws ClassCastException after all
      // lookups have passed.
      return new ReceivedPhotoBinding((LinearLayout) rootView, ivReceivedPhoto1, ivReceivedPhoto2,
          pbReceivedPhoto1, pbReceivedPhoto2, tvReceivedCoin);
    }
    // id still holds the failed lookup, converted to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
