/*
 * Binds the two text views of the R.layout.item_wizard layout, whose root is a FrameLayout, so
 * getRoot returns that type. The inflate overloads lead to bind, which looks up textView and then
 * textWizardItem. It throws a NullPointerException naming the first that is missing.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class ItemWizardBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textWizardItem;

  private ItemWizardBinding(@NonNull FrameLayout rootView, @NonNull TextView textView,
      @NonNull TextView textWizardItem) {
    this.rootView = rootView;
    this.textView = textView;
    this.textWizardItem = textWizardItem;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWizardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWizardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A parent passed here only contributes layout parameters to the inflated root; attaching
    // happens through addView, and only when attachToParent is true.
    View root = inflater.inflate(R.layout.item_wizard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWizardBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Breaking out of this label skips the return, so the throw below runs with id set to
    // whichever of the two lookups came back null.
    missingId: {
      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textWizardItem;
      TextView textWizardItem = ViewBindings.findChildViewById(rootView, id);
      if (textWizardItem == null) {
        break missingId;
      }

      // Casting to FrameLayout means a layout with another root type fails here even when both
      // text views are found.
      return new ItemWizardBinding((FrameLayout) rootView, textView, textWizardItem);
    }
    // With textView found and textWizardItem absent, id is R.id.textWizardItem and its resource
    // name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
