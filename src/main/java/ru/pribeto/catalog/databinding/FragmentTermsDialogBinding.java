/*
 * Wraps the fragment_terms_dialog layout, whose LinearLayout root holds a btnClose button exposed
 * as a final field. inflate builds the tree and hands it to bind, which looks the button up once
 * and throws at once if it is absent.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class FragmentTermsDialogBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final Button btnClose;

  private FragmentTermsDialogBinding(LinearLayout root1, Button btnClose) {
    this.rootView = root1;
    this.btnClose = btnClose;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentTermsDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentTermsDialogBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    // The parent is given only for layout parameters; adding happens in the next step when
    // attachToRoot is true, which then needs a non-null root.
    View root1 = inflater.inflate(R.layout.fragment_terms_dialog, root, false);
    if (attachToRoot) {
      root.addView(root1);
    }
    return bind(root1);
  }

  public static FragmentTermsDialogBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.btnClose;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      return new FragmentTermsDialogBinding((LinearLayout) rootView, btnClose);
    }
    // Reached only by the break, so id is R.id.btnClose and the message carries that view's full
    // resource name.
    String missingId1 = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId1));
  }
}
