/*
 * Wraps the search_block layout, a LinearLayout holding two buttons and two text fields, and
 * exposes each as a final field. The inflate methods create the view tree and hand it to bind.
 * bind looks up all four children by id and only then builds the object, so callers can use every
 * field without null checks. A layout missing any of the four ids makes bind throw instead.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class SearchBlockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnSearchKMCode;

  @NonNull
  public final Button btnSearchYear;

  @NonNull
  public final EditText etKmcode;

  @NonNull
  public final EditText etYear;

  private SearchBlockBinding(@NonNull LinearLayout rootView, @NonNull Button btnSearchKMCode,
      @NonNull Button btnSearchYear, @NonNull EditText etKmcode, @NonNull EditText etYear) {
    this.rootView = rootView;
    this.btnSearchKMCode = btnSearchKMCode;
    this.btnSearchYear = btnSearchYear;
    this.etKmcode = etKmcode;
    this.etYear = etYear;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchBlockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchBlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, and the parent, if any, only supplies layout parameters.
    // Attaching happens through addView when attachToParent is true, which then requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.search_block, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchBlockBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup. If etKmcode is missing while both buttons were found, the
    // break leaves id at R.id.etKmcode and the message names that field.
    missingId: {
      id = R.id.btnSearchKMCode;
      Button btnSearchKMCode = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchKMCode == null) {
        break missingId;
      }

      id = R.id.btnSearchYear;
      Button btnSearchYear = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchYear == null) {
        break missingId;
      }

      id = R.id.etKmcode;
      EditText etKmcode = ViewBindings.findChildViewById(rootView, id);
      if (etKmcode == null) {
        break missingId;
      }

      id = R.id.etYear;
      EditText etYear = ViewBindings.findChildViewById(rootView, id);
      if (etYear == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout.
      return new SearchBlockBinding((LinearLayout) rootView, btnSearchKMCode, btnSearchYear,
          etKmcode, etYear);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
