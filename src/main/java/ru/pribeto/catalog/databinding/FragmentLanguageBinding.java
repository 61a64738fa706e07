/*
 * Wraps the language layout, a FrameLayout root that contains one ListView, exposed as lvLang.
 * inflate creates the tree and passes the root to bind. bind finds the list under the root and
 * returns the binding, or throws with the missing id's resource name.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class FragmentLanguageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ListView lvLang;

  private FragmentLanguageBinding(@NonNull FrameLayout rootView, @NonNull ListView lvLang) {
    this.rootView = rootView;
    this.lvLang = lvLang;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLanguageBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives no parent, so the new root stays detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout root itself; attaching it here would return parent
    // instead.
    View root = inflater.inflate(R.layout.fragment_language, parent, false);
    // With attachToParent true, parent must not be null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLanguageBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the resource id to report.
    int id;
    // Setting id before the lookup lets the code after this block report exactly which view was
    // absent.
    missingId: {
      id = R.id.lvLang;
      ListView lvLang = ViewBindings.findChildViewById(rootView, id);
      if (lvLang == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast to succeed.
      return new FragmentLanguageBinding((FrameLayout) rootView, lvLang);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
