/*
 * Wraps the view tree of the fragment_auction layout, whose root is a LinearLayout, and exposes
 * each named child as a typed final field so callers need no id lookups of their own. Both inflate
 * overloads build the tree from that layout and hand its root to bind. Bind looks up every child
 * by id in a fixed order, casts each one to its field type and passes them all to the private
 * constructor. An instance is created only after every listed id has been found, so each field is
 * non-null for the life of the object. A layout missing any of the ids makes bind throw instead.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class FragmentAuctionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAuction;

  @NonNull
  public final ImageView iconAuction;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final LinearLayout layoutButtons;

  @NonNull
  public final LinearLayout layoutIcon;

  @NonNull
  public final LinearLayout layoutMessage;

  @NonNull
  public final LinearLayout layoutNoCoins;

  @NonNull
  public final TextView textRestDate;

  @NonNull
  public final TextView textTitle1;

  @NonNull
  public final TextView textTitle2;

  @NonNull
  public final TextView textTitle3;

  @NonNull
  public final TextView textTitle4;

  @NonNull
  public final TextView textTitle5;

  @NonNull
  public final TextView textVsemru;

  /**
   * Private, so instances come only from bind, which has already found every argument; the
   * constructor just stores the references and does no checking itself.
   */
  private FragmentAuctionBinding(@NonNull LinearLayout rootView, @NonNull Button btnAuction,
      @NonNull ImageView iconAuction, @NonNull ImageView imageView2, @NonNull ImageView imageView3,
      @NonNull ImageView imageView4, @NonNull LinearLayout layoutButtons,
      @NonNull LinearLayout layoutIcon, @NonNull LinearLayout layoutMessage,
      @NonNull LinearLayout layoutNoCoins, @NonNull TextView textRestDate,
      @NonNull TextView textTitle1, @NonNull TextView textTitle2, @NonNull TextView textTitle3,
      @NonNull TextView textTitle4, @NonNull TextView textTitle5, @NonNull TextView textVsemru) {
    this.rootView = rootView;
    this.btnAuction = btnAuction;
    this.iconAuction = iconAuction;
    this.imageView2 = imageView2;
    this.imageView3 = imageView3;
    this.imageView4 = imageView4;
    this.layoutButtons = layoutButtons;
    this.layoutIcon = layoutIcon;
    this.layoutMessage = layoutMessage;
    this.layoutNoCoins = layoutNoCoins;
    this.textRestDate = textRestDate;
    this.textTitle1 = textTitle1;
    this.textTitle2 = textTitle2;
    this.textTitle3 = textTitle3;
    this.textTitle4 = textTitle4;
    this.textTitle5 = textTitle5;
    this.textVsemru = textVsemru;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent, the root's layout_ attributes produce no LayoutParams and the root stays
   * unattached, so the caller has to place it in a hierarchy.
   */
  @NonNull
  public static FragmentAuctionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent to the inflater with attach set to false lets it build the root's LayoutParams
   * from that parent while still returning the root itself. Attaching is then done by hand with
   * addView. When attachToParent is true, parent must be non-null because addView is called on it.
   */
  @NonNull
  public static FragmentAuctionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_auction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAuctionBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Each failed lookup leaves id holding the id it just tried and breaks out of this block, so
    // the code after it reports exactly that view. Example: if btnAuction and iconAuction are
    // found but imageView2 is not, the break skips the return with id equal to R.id.imageView2.
    missingId: {
      id = R.id.btnAuction;
      // findChildViewById yields null when no view with this id exists under rootView. Its generic
      // result takes the type of the local, so a view of another class under this id fails here
      // with ClassCastException rather than being reported as missing.
      Button btnAuction = ViewBindings.findChildViewById(rootView, id);
      if (btnAuction == null) {
        break missingId;
      }

      id = R.id.iconAuction;
      ImageView iconAuction = ViewBindings.findChildViewById(rootView, id);
      if (iconAuction == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.imageView4;
      ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
      if (imageView4 == null) {
        break missingId;
      }

      id = R.id.layoutButtons;
      LinearLayout layoutButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutButtons == null) {
        break missingId;
      }

      id = R.id.layoutIcon;
      LinearLayout layoutIcon = ViewBindings.findChildViewById(rootView, id);
      if (layoutIcon == null) {
        break missingId;
      }

      id = R.id.layoutMessage;
      LinearLayout layoutMessage = ViewBindings.findChildViewById(rootView, id);
      if (layoutMessage == null) {
        break missingId;
      }

      id = R.id.layoutNoCoins;
      LinearLayout layoutNoCoins = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoCoins == null) {
        break missingId;
      }

      id = R.id.textRestDate;
      TextView textRestDate = ViewBindings.findChildViewById(rootView, id);
      if (textRestDate == null) {
        break missingId;
      }

      id = R.id.textTitle1;
      TextView textTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (textTitle1 == null) {
        break missingId;
      }

      id = R.id.textTitle2;
      TextView textTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (textTitle2 == null) {
        break missingId;
      }

      id = R.id.textTitle3;
      TextView textTitle3 = ViewBindings.findChildViewById(rootView, id);
      if (textTitle3 == null) {
        break missingId;
      }

      id = R.id.textTitle4;
      TextView textTitle4 = ViewBindings.findChildViewById(rootView, id);
      if (textTitle4 == null) {
        break missingId;
      }

      id = R.id.textTitle5;
      TextView textTitle5 = ViewBindings.findChildViewById(rootView, id);
      if (textTitle5 == null) {
        break missingId;
      }

      id = R.id.textVsemru;
      TextView textVsemru = ViewBindings.findChildViewById(rootView, id);
      if (textVsemru == null) {
        break missingId;
      }

      // The root itself must be a LinearLayout; otherwise this cast throws ClassCastException even
      // though every child lookup succeeded.
      return new FragmentAuctionBinding((LinearLayout) rootView, btnAuction, iconAuction, imageView2,
          imageView3, imageView4, layoutButtons, layoutIcon, layoutMessage, layoutNoCoins,
          textRestDate, textTitle1, textTitle2, textTitle3, textTitle4, textTitle5, textVsemru);
    }
    // getResourceName turns the numeric id into its full resource name, so the message names the
    // view instead of showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
