/*
 * Binds the R.layout.list_footer_history layout: two buttons, a label and a FrameLayout, with the
 * root exposed again as layoutFooterHistory. Either inflate overload ends in bind, which may also
 * be called on a view inflated elsewhere. bind resolves four children by id in order and throws a
 * NullPointerException naming the first one missing. The root must be a LinearLayout because bind
 * casts it for both rootView and layoutFooterHistory.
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

public final class ListFooterHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnPersonalInfo;

  @NonNull
  public final Button btnRecognitionAgain;

  @NonNull
  public final TextView labelFooterHistory;

  /**
   * Refers to the same object as rootView, not to a separate child layout.
   */
  @NonNull
  public final LinearLayout layoutFooterHistory;

  @NonNull
  public final FrameLayout layoutPersonalInfo;

  private ListFooterHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnPersonalInfo, @NonNull Button btnRecognitionAgain,
      @NonNull TextView labelFooterHistory, @NonNull LinearLayout layoutFooterHistory,
      @NonNull FrameLayout layoutPersonalInfo) {
    this.rootView = rootView;
    this.btnPersonalInfo = btnPersonalInfo;
    this.btnRecognitionAgain = btnRecognitionAgain;
    this.labelFooterHistory = labelFooterHistory;
    this.layoutFooterHistory = layoutFooterHistory;
    this.layoutPersonalInfo = layoutPersonalInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListFooterHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListFooterHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A parent passed here only contributes layout parameters; the root joins it through addView
    // only when attachToParent is true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.list_footer_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListFooterHistoryBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A null lookup breaks out of this block, skipping the constructor, so the throw below reports
    // the id that was being resolved.
    missingId: {
      id = R.id.btnPersonalInfo;
      Button btnPersonalInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnPersonalInfo == null) {
        break missingId;
      }

      id = R.id.btnRecognitionAgain;
      Button btnRecognitionAgain = ViewBindings.findChildViewById(rootView, id);
      if (btnRecognitionAgain == null) {
        break missingId;
      }

      id = R.id.labelFooterHistory;
      TextView labelFooterHistory = ViewBindings.findChildViewById(rootView, id);
      if (labelFooterHistory == null) {
        break missingId;
      }

      // Taken from the root rather than looked up, so this step cannot fail on a missing id,
      // though a non-LinearLayout root throws a ClassCastException here before layoutPersonalInfo
      // is checked.
      LinearLayout layoutFooterHistory = (LinearLayout) rootView;

      id = R.id.layoutPersonalInfo;
      FrameLayout layoutPersonalInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutPersonalInfo == null) {
        break missingId;
      }

      return new ListFooterHistoryBinding((LinearLayout) rootView, btnPersonalInfo,
          btnRecognitionAgain, labelFooterHistory, layoutFooterHistory, layoutPersonalInfo);
    }
    // For example, with layoutPersonalInfo absent, btnPersonalInfo, btnRecognitionAgain and
    // labelFooterHistory were found, the cast step passed, and id is R.id.layoutPersonalInfo when
    // the message is built.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
