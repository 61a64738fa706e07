/*
 * Wraps the fragment_channel_coins layout, whose root is a LinearLayout, together with its single
 * required child, a SwipePlaceHolderView. The inflate overloads create the tree and delegate to
 * bind, which is also the entry point for a view that is already inflated. bind builds the holder
 * only when the child is found; otherwise it throws a NullPointerException carrying the child's
 * resource name.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mindorks.placeholderview.SwipePlaceHolderView;

import ru.pribeto.catalog.R;

public final class FragmentChannelCoinsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwipePlaceHolderView switcherCoin;

  private FragmentChannelCoinsBinding(@NonNull LinearLayout rootView,
      @NonNull SwipePlaceHolderView switcherCoin) {
    this.rootView = rootView;
    this.switcherCoin = switcherCoin;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChannelCoinsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChannelCoinsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_channel_coins, parent, false);
    // parent must be non-null on this branch; a null parent with attachToParent true fails at
    // addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChannelCoinsBinding bind(@NonNull View rootView) {
    // On a missing child, id holds that child's id for the error message.
    int id;
    missingId: {
      id = R.id.switcherCoin;
      // The search covers the views below rootView, so the id must belong to a view inside the
      // layout rather than to the root itself.
      SwipePlaceHolderView switcherCoin = ViewBindings.findChildViewById(rootView, id);
      if (switcherCoin == null) {
        break missingId;
      }

      return new FragmentChannelCoinsBinding((LinearLayout) rootView, switcherCoin);
    }
    // getResourceName gives the full package:type/entry name, so the message shows a readable name
    // instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
