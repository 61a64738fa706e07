/*
 * Ties the fragment_wizard layout to an ImageView ivWizard and a TextViewWithImages wizardText
 * under a LinearLayout root. Callers either inflate a fresh tree or pass an existing root to bind,
 * which locates both children before constructing the binding.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.views.TextViewWithImages;

public final class FragmentWizardBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final ImageView ivWizard;

  public final TextViewWithImages wizardText;

  private FragmentWizardBinding(LinearLayout root1, ImageView ivWizard,
      TextViewWithImages wizardText) {
    this.rootView = root1;
    this.ivWizard = ivWizard;
    this.wizardText = wizardText;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentWizardBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With the one-argument overload, root is null and attachToRoot false, so the view is returned
   * detached; passing true with a null root throws on addView.
   */
  public static FragmentWizardBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    View root1 = inflater.inflate(R.layout.fragment_wizard, root, false);
    if (attachToRoot) {
      root.addView(root1);
    }
    return bind(root1);
  }

  public static FragmentWizardBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.ivWizard;
      ImageView ivWizard = ViewBindings.findChildViewById(rootView, id);
      if (ivWizard == null) {
        break missingId;
      }

      id = R.id.wizardText;
      // The result is typed by the variable, so a view with this id that is not a
      // TextViewWithImages fails with a ClassCastException instead of taking the missing-view
      // path.
      TextViewWithImages wizardText = ViewBindings.findChildViewById(rootView, id);
      if (wizardText == null) {
        break missingId;
      }

      return new FragmentWizardBinding((LinearLayout) rootView, ivWizard, wizardText);
    }
    String missingId1 = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId1));
  }
}
