/*
 * Binds the terms_block layout, a LinearLayout holding one WebView with id webTerms. inflate
 * builds the tree, attaches it to a parent only on request, and passes it to bind. bind returns a
 * binding once the WebView is found and otherwise throws a NullPointerException naming the missing
 * id.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class TermsBlockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WebView webTerms;

  private TermsBlockBinding(@NonNull LinearLayout rootView, @NonNull WebView webTerms) {
    this.rootView = rootView;
    this.webTerms = webTerms;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TermsBlockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TermsBlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters. addView below attaches the view when asked,
    // so the returned root is always the inflated layout.
    View root = inflater.inflate(R.layout.terms_block, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TermsBlockBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.webTerms;
      WebView webTerms = ViewBindings.findChildViewById(rootView, id);
      if (webTerms == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root, and the WebView is the only child required below it.
      return new TermsBlockBinding((LinearLayout) rootView, webTerms);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
