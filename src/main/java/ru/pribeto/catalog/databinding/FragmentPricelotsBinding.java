/*
 * Binds the price-lots layout into one object of typed fields. Its LinearLayout root holds three
 * buttons, several nested LinearLayouts, a ListView, a Spinner and text views. inflate builds the
 * tree and hands the root to bind. bind resolves the children in field order, and the first absent
 * child stops it with an exception. db1Root is taken from the root rather than looked up, so it
 * and rootView are always the same object.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

/**
 * The fields are final and are set only through bind, so each one refers to a view in a single
 * inflated tree.
 */
public final class FragmentPricelotsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final Button btnPrev;

  /**
   * Same object as rootView; bind assigns it from the root without a search.
   */
  @NonNull
  public final LinearLayout db1Root;

  @NonNull
  public final LinearLayout layoutFooter;

  @NonNull
  public final LinearLayout layoutHeadTable;

  @NonNull
  public final LinearLayout layoutNoCoins;

  @NonNull
  public final LinearLayout layoutOrder;

  @NonNull
  public final LinearLayout layoutOveral;

  @NonNull
  public final LinearLayout layoutPriceLots;

  @NonNull
  public final TextView lblOveral;

  @NonNull
  public final ListView lvPricelots;

  @NonNull
  public final Spinner spOrder;

  @NonNull
  public final TextView textNoCoins;

  @NonNull
  public final TextView textOrder;

  @NonNull
  public final TextView textOveral;

  /**
   * Kept under the layout's own id name; bind looks it up last.
   */
  @NonNull
  public final TextView textView7;

  /**
   * The root arrives twice, as rootView and db1Root, because bind passes the same LinearLayout for
   * both.
   */
  private FragmentPricelotsBinding(@NonNull LinearLayout rootView, @NonNull Button btnBack,
      @NonNull Button btnNext, @NonNull Button btnPrev, @NonNull LinearLayout db1Root,
      @NonNull LinearLayout layoutFooter, @NonNull LinearLayout layoutHeadTable,
      @NonNull LinearLayout layoutNoCoins, @NonNull LinearLayout layoutOrder,
      @NonNull LinearLayout layoutOveral, @NonNull LinearLayout layoutPriceLots,
      @NonNull TextView lblOveral, @NonNull ListView lvPricelots, @NonNull Spinner spOrder,
      @NonNull TextView textNoCoins, @NonNull TextView textOrder, @NonNull TextView textOveral,
      @NonNull TextView textView7) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnNext = btnNext;
    this.btnPrev = btnPrev;
    this.db1Root = db1Root;
    this.layoutFooter = layoutFooter;
    this.layoutHeadTable = layoutHeadTable;
    this.layoutNoCoins = layoutNoCoins;
    this.layoutOrder = layoutOrder;
    this.layoutOveral = layoutOveral;
    this.layoutPriceLots = layoutPriceLots;
    this.lblOveral = lblOveral;
    this.lvPricelots = lvPricelots;
    this.spOrder = spOrder;
    this.textNoCoins = textNoCoins;
    this.textOrder = textOrder;
    this.textOveral = textOveral;
    this.textView7 = textView7;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPricelotsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root stays detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPricelotsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout root; attaching here would make inflate return
    // parent, and bind would search the wrong view.
    View root = inflater.inflate(R.layout.fragment_pricelots, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPricelotsBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the resource id to report.
    int id;
    // id always holds the id of the lookup in progress, so a break reports the first missing view.
    // Example: if btnBack and btnNext are found and btnPrev is missing, the message names
    // R.id.btnPrev, and none of the later views are searched.
    missingId: {
      id = R.id.btnBack;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnNext;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnPrev;
      Button btnPrev = ViewBindings.findChildViewById(rootView, id);
      if (btnPrev == null) {
        break missingId;
      }

      // The root itself, so there is no lookup and no null check, and it can never be the reported
      // failure.
      LinearLayout db1Root = (LinearLayout) rootView;

      // From here the nested layouts are searched, followed by the list, the spinner and the text
      // views.
      id = R.id.layoutFooter;
      LinearLayout layoutFooter = ViewBindings.findChildViewById(rootView, id);
      if (layoutFooter == null) {
        break missingId;
      }

      id = R.id.layoutHeadTable;
      LinearLayout layoutHeadTable = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeadTable == null) {
        break missingId;
      }

      id = R.id.layoutNoCoins;
      LinearLayout layoutNoCoins = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoCoins == null) {
        break missingId;
      }

      id = R.id.layoutOrder;
      LinearLayout layoutOrder = ViewBindings.findChildViewById(rootView, id);
      if (layoutOrder == null) {
        break missingId;
      }

      id = R.id.layoutOveral;
      LinearLayout layoutOveral = ViewBindings.findChildViewById(rootView, id);
      if (layoutOveral == null) {
        break missingId;
      }

      id = R.id.layoutPriceLots;
      LinearLayout layoutPriceLots = ViewBindings.findChildViewById(rootView, id);
      if (layoutPriceLots == null) {
        break missingId;
      }

      id = R.id.lblOveral;
      TextView lblOveral = ViewBindings.findChildViewById(rootView, id);
      if (lblOveral == null) {
        break missingId;
      }

      id = R.id.lvPricelots;
      ListView lvPricelots = ViewBindings.findChildViewById(rootView, id);
      if (lvPricelots == null) {
        break missingId;
      }

      // The Spinner is found here like any other view; bind adds no adapter or selection, so the
      // caller configures it.
      id = R.id.spOrder;
      Spinner spOrder = ViewBindings.findChildViewById(rootView, id);
      if (spOrder == null) {
        break missingId;
      }

      id = R.id.textNoCoins;
      TextView textNoCoins = ViewBindings.findChildViewById(rootView, id);
      if (textNoCoins == null) {
        break missingId;
      }

      id = R.id.textOrder;
      TextView textOrder = ViewBindings.findChildViewById(rootView, id);
      if (textOrder == null) {
        break missingId;
      }

      id = R.id.textOveral;
      TextView textOveral = ViewBindings.findChildViewById(rootView, id);
      if (textOveral == null) {
        break missingId;
      }

      // Last lookup; once it passes, every field of the binding has a non-null view.
      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout, or it throws ClassCastException.
      return new FragmentPricelotsBinding((LinearLayout) rootView, btnBack, btnNext, btnPrev,
          db1Root, layoutFooter, layoutHeadTable, layoutNoCoins, layoutOrder, layoutOveral,
          layoutPriceLots, lblOveral, lvPricelots, spOrder, textNoCoins, textOrder, textOveral,
          textView7);
    }
    // Turns the id of the first missing view into its resource name and throws it as a
    // NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
