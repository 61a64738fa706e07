/*
 * Binds the common statistics layout to three typed views under a root LinearLayout: a button, a
 * NestedScrollView and a WebView. inflate builds the layout and passes its root to bind. bind
 * looks the views up in order and throws a NullPointerException naming the first missing id;
 * getRoot returns that root.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class FragmentCommonStatisticBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnDetailStatistic;

  @NonNull
  public final NestedScrollView scrollView;

  /**
   * findChildViewById searches all descendants of the root, so the WebView is found even if it
   * sits inside scrollView.
   */
  @NonNull
  public final WebView wvBrowser;

  private FragmentCommonStatisticBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnDetailStatistic, @NonNull NestedScrollView scrollView,
      @NonNull WebView wvBrowser) {
    this.rootView = rootView;
    this.btnDetailStatistic = btnDetailStatistic;
    this.scrollView = scrollView;
    this.wvBrowser = wvBrowser;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCommonStatisticBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCommonStatisticBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root that bind expects.
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_common_statistic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCommonStatisticBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.btnDetailStatistic;
      Button btnDetailStatistic = ViewBindings.findChildViewById(rootView, id);
      if (btnDetailStatistic == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.wvBrowser;
      WebView wvBrowser = ViewBindings.findChildViewById(rootView, id);
      if (wvBrowser == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed. The root is cast to LinearLayout only then,
      // so a different root type fails here with ClassCastException.
      return new FragmentCommonStatisticBinding((LinearLayout) rootView, btnDetailStatistic,
          scrollView, wvBrowser);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
