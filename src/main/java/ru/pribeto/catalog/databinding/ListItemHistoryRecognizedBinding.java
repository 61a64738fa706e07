/*
 * Binds list_item_history_recognized, a LinearLayout row with a result button, a
 * layoutPersonalPhoto container and two text views named tvHistoryTime and tvPosition. inflate
 * builds the tree and passes the root to bind. bind checks the four children in a fixed order and
 * constructs the binding only when all of them exist. The first absent view is reported by its
 * resource name in a NullPointerException.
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

public final class ListItemHistoryRecognizedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnResult;

  @NonNull
  public final FrameLayout layoutPersonalPhoto;

  @NonNull
  public final TextView tvHistoryTime;

  @NonNull
  public final TextView tvPosition;

  private ListItemHistoryRecognizedBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnResult, @NonNull FrameLayout layoutPersonalPhoto,
      @NonNull TextView tvHistoryTime, @NonNull TextView tvPosition) {
    this.rootView = rootView;
    this.btnResult = btnResult;
    this.layoutPersonalPhoto = layoutPersonalPhoto;
    this.tvHistoryTime = tvHistoryTime;
    this.tvPosition = tvPosition;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemHistoryRecognizedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemHistoryRecognizedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params for the root; attaching is done separately by
    // addView, so a true attachToParent with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.list_item_history_recognized, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemHistoryRecognizedBinding bind(@NonNull View rootView) {
    // Set just before each lookup, so it names the missing view after a break. For example, a
    // missing tvHistoryTime leaves id equal to R.id.tvHistoryTime.
    int id;
    // Every null lookup breaks out of this block, which skips the return and leads to the
    // exception.
    missingId: {
      id = R.id.btnResult;
      Button btnResult = ViewBindings.findChildViewById(rootView, id);
      if (btnResult == null) {
        break missingId;
      }

      id = R.id.layoutPersonalPhoto;
      FrameLayout layoutPersonalPhoto = ViewBindings.findChildViewById(rootView, id);
      if (layoutPersonalPhoto == null) {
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

      // Reached only when all four views were found. The root must be a LinearLayout, or the cast
      // throws ClassCastException.
      return new ListItemHistoryRecognizedBinding((LinearLayout) rootView, btnResult,
          layoutPersonalPhoto, tvHistoryTime, tvPosition);
    }
    // Turns the failing id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
