/*
 * Binds the cointype_main layout, a TableLayout root, to seven TextView fields so callers can set
 * text on them directly. inflate builds the view tree and passes its root to bind. bind resolves
 * the seven ids in order and either returns a binding whose fields are all non-null or throws,
 * naming the first id it could not find.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class CointypeMainBinding implements ViewBinding {
  /**
   * Exposed through getRoot as a TableLayout, the type that the cast in bind establishes.
   */
  @NonNull
  private final TableLayout rootView;

  @NonNull
  public final TextView tvCountry;

  @NonNull
  public final TextView tvCurrency;

  @NonNull
  public final TextView tvEndYear;

  @NonNull
  public final TextView tvKmCode;

  @NonNull
  public final TextView tvNominal;

  @NonNull
  public final TextView tvStartYear;

  @NonNull
  public final TextView tvTitle;

  private CointypeMainBinding(@NonNull TableLayout rootView, @NonNull TextView tvCountry,
      @NonNull TextView tvCurrency, @NonNull TextView tvEndYear, @NonNull TextView tvKmCode,
      @NonNull TextView tvNominal, @NonNull TextView tvStartYear, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.tvCountry = tvCountry;
    this.tvCurrency = tvCurrency;
    this.tvEndYear = tvEndYear;
    this.tvKmCode = tvKmCode;
    this.tvNominal = tvNominal;
    this.tvStartYear = tvStartYear;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public TableLayout getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent, so the root is left unattached and without container layout params.
   */
  @NonNull
  public static CointypeMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is always inflated unattached and is added to parent only when asked, which keeps the
   * value given to bind equal to the layout root. A true attachToParent with a null parent fails
   * at addView.
   */
  @NonNull
  public static CointypeMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cointype_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Returns only after all seven TextViews are found. The lookup order decides which id appears in
   * the error when more than one is absent: with tvEndYear and tvTitle both missing, the block
   * breaks at tvEndYear.
   */
  @NonNull
  public static CointypeMainBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tvCountry;
      TextView tvCountry = ViewBindings.findChildViewById(rootView, id);
      if (tvCountry == null) {
        break missingId;
      }

      id = R.id.tvCurrency;
      TextView tvCurrency = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrency == null) {
        break missingId;
      }

      id = R.id.tvEndYear;
      TextView tvEndYear = ViewBindings.findChildViewById(rootView, id);
      if (tvEndYear == null) {
        break missingId;
      }

      id = R.id.tvKmCode;
      TextView tvKmCode = ViewBindings.findChildViewById(rootView, id);
      if (tvKmCode == null) {
        break missingId;
      }

      id = R.id.tvNominal;
      TextView tvNominal = ViewBindings.findChildViewById(rootView, id);
      if (tvNominal == null) {
        break missingId;
      }

      id = R.id.tvStartYear;
      TextView tvStartYear = ViewBindings.findChildViewById(rootView, id);
      if (tvStartYear == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new CointypeMainBinding((TableLayout) rootView, tvCountry, tvCurrency, tvEndYear,
          tvKmCode, tvNominal, tvStartYear, tvTitle);
    }
    // Produces a name like "ru.pribeto.catalog:id/tvKmCode" for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
