/*
 * Binds the fragment_result layout to typed fields. inflate builds the view tree from that layout
 * and passes it to bind, which finds twelve required views by id and either hands them all to the
 * private constructor or throws if any is absent. Callers therefore get either a complete binding
 * or an exception, never a partly filled one. Every field is final and set once, so one instance
 * describes exactly one inflated tree, whose FrameLayout root getRoot returns. bind can also be
 * called directly on a tree inflated elsewhere, as long as its root is a FrameLayout that contains
 * all twelve ids.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class FragmentResultBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts whatever view it is given to FrameLayout, so binding a tree
   * with any other root type throws ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnManualRecogn;

  @NonNull
  public final Button btnPersonalInfo;

  @NonNull
  public final Button btnPhoto;

  @NonNull
  public final Button btnRecognitionAgain;

  @NonNull
  public final LinearLayout layoutBottomButtons;

  @NonNull
  public final LinearLayout layoutInfo;

  @NonNull
  public final RelativeLayout layoutListCoins;

  @NonNull
  public final LinearLayout layoutRating;

  @NonNull
  public final LinearLayout layoutResultRecognition;

  @NonNull
  public final FrameLayout layoutUpload;

  @NonNull
  public final ListView listCoins;

  @NonNull
  public final WebView webViewInfo;

  /**
   * Private, so every instance comes through bind, which calls this only after all twelve views
   * were found; no field can hold null.
   */
  private FragmentResultBinding(@NonNull FrameLayout rootView, @NonNull Button btnManualRecogn,
      @NonNull Button btnPersonalInfo, @NonNull Button btnPhoto,
      @NonNull Button btnRecognitionAgain, @NonNull LinearLayout layoutBottomButtons,
      @NonNull LinearLayout layoutInfo, @NonNull RelativeLayout layoutListCoins,
      @NonNull LinearLayout layoutRating, @NonNull LinearLayout layoutResultRecognition,
      @NonNull FrameLayout layoutUpload, @NonNull ListView listCoins, @NonNull WebView webViewInfo) {
    this.rootView = rootView;
    this.btnManualRecogn = btnManualRecogn;
    this.btnPersonalInfo = btnPersonalInfo;
    this.btnPhoto = btnPhoto;
    this.btnRecognitionAgain = btnRecognitionAgain;
    this.layoutBottomButtons = layoutBottomButtons;
    this.layoutInfo = layoutInfo;
    this.layoutListCoins = layoutListCoins;
    this.layoutRating = layoutRating;
    this.layoutResultRecognition = layoutResultRecognition;
    this.layoutUpload = layoutUpload;
    this.listCoins = listCoins;
    this.webViewInfo = webViewInfo;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // left false here and done by addView below, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentResultBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block past the return, with id still holding the view
    // that was not found. Lookups run in alphabetical order of id name and stop at the first miss.
    // For example, if both buttons before btnPhoto are found but btnPhoto is not, id equals
    // R.id.btnPhoto at the break and the message names it.
    missingId: {
      id = R.id.btnManualRecogn;
      Button btnManualRecogn = ViewBindings.findChildViewById(rootView, id);
      if (btnManualRecogn == null) {
        break missingId;
      }

      id = R.id.btnPersonalInfo;
      Button btnPersonalInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnPersonalInfo == null) {
        break missingId;
      }

      id = R.id.btnPhoto;
      Button btnPhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnPhoto == null) {
        break missingId;
      }

      id = R.id.btnRecognitionAgain;
      Button btnRecognitionAgain = ViewBindings.findChildViewById(rootView, id);
      if (btnRecognitionAgain == null) {
        break missingId;
      }

      id = R.id.layoutBottomButtons;
      LinearLayout layoutBottomButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomButtons == null) {
        break missingId;
      }

      id = R.id.layoutInfo;
      LinearLayout layoutInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutInfo == null) {
        break missingId;
      }

      id = R.id.layoutListCoins;
      RelativeLayout layoutListCoins = ViewBindings.findChildViewById(rootView, id);
      if (layoutListCoins == null) {
        break missingId;
      }

      id = R.id.layoutRating;
      LinearLayout layoutRating = ViewBindings.findChildViewById(rootView, id);
      if (layoutRating == null) {
        break missingId;
      }

      id = R.id.layoutResultRecognition;
      LinearLayout layoutResultRecognition = ViewBindings.findChildViewById(rootView, id);
      if (layoutResultRecognition == null) {
        break missingId;
      }

      id = R.id.layoutUpload;
      FrameLayout layoutUpload = ViewBindings.findChildViewById(rootView, id);
      if (layoutUpload == null) {
        break missingId;
      }

      id = R.id.listCoins;
      ListView listCoins = ViewBindings.findChildViewById(rootView, id);
      if (listCoins == null) {
        break missingId;
      }

      id = R.id.webViewInfo;
      WebView webViewInfo = ViewBindings.findChildViewById(rootView, id);
      if (webViewInfo == null) {
        break missingId;
      }

      return new FragmentResultBinding((FrameLayout) rootView, btnManualRecogn, btnPersonalInfo,
          btnPhoto, btnRecognitionAgain, layoutBottomButtons, layoutInfo, layoutListCoins,
          layoutRating, layoutResultRecognition, layoutUpload, listCoins, webViewInfo);
    }
    // getResourceName turns the numeric id into its full resource name, so the exception text
    // shows the layout's id rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
