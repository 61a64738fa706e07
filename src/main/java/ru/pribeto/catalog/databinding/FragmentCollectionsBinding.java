/*
 * Binds the collections screen layout to typed view references through the same inflate, bind and
 * constructor path as the other bindings. bind looks up nine ids in order, including a
 * DragListView from the draglistview library, and fails with a NullPointerException naming the
 * first missing one. Otherwise the private constructor stores the views together with the root
 * LinearLayout that getRoot returns.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.woxthebox.draglistview.DragListView;

import ru.pribeto.catalog.R;

public final class FragmentCollectionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCreateCollection;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final LinearLayout layoutButtons;

  @NonNull
  public final LinearLayout layoutCollections;

  @NonNull
  public final LinearLayout layoutMessage;

  @NonNull
  public final LinearLayout layoutNoCollections;

  /**
   * DragListView comes from a library rather than the platform. bind resolves it by id like any
   * other view, and a view of a different class under this id throws ClassCastException at the
   * assignment in bind.
   */
  @NonNull
  public final DragListView listCollections;

  @NonNull
  public final TextView textNoPersonalLabel;

  @NonNull
  public final TextView textNoPersonalTitle;

  private FragmentCollectionsBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnCreateCollection, @NonNull ImageView imageView2,
      @NonNull LinearLayout layoutButtons, @NonNull LinearLayout layoutCollections,
      @NonNull LinearLayout layoutMessage, @NonNull LinearLayout layoutNoCollections,
      @NonNull DragListView listCollections, @NonNull TextView textNoPersonalLabel,
      @NonNull TextView textNoPersonalTitle) {
    this.rootView = rootView;
    this.btnCreateCollection = btnCreateCollection;
    this.imageView2 = imageView2;
    this.layoutButtons = layoutButtons;
    this.layoutCollections = layoutCollections;
    this.layoutMessage = layoutMessage;
    this.layoutNoCollections = layoutNoCollections;
    this.listCollections = listCollections;
    this.textNoPersonalLabel = textNoPersonalLabel;
    this.textNoPersonalTitle = textNoPersonalTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCollectionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCollectionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the method gets the layout root back, not the parent. The
    // parent, when given, only supplies LayoutParams before the optional addView.
    View root = inflater.inflate(R.layout.fragment_collections, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCollectionsBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first view that is missing.
    int id;
    // A full pass returns from inside the block, so the lines after it run only after a break,
    // with id holding the missing view.
    missingId: {
      id = R.id.btnCreateCollection;
      Button btnCreateCollection = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateCollection == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.layoutButtons;
      LinearLayout layoutButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutButtons == null) {
        break missingId;
      }

      id = R.id.layoutCollections;
      LinearLayout layoutCollections = ViewBindings.findChildViewById(rootView, id);
      if (layoutCollections == null) {
        break missingId;
      }

      id = R.id.layoutMessage;
      LinearLayout layoutMessage = ViewBindings.findChildViewById(rootView, id);
      if (layoutMessage == null) {
        break missingId;
      }

      id = R.id.layoutNoCollections;
      LinearLayout layoutNoCollections = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoCollections == null) {
        break missingId;
      }

      id = R.id.listCollections;
      DragListView listCollections = ViewBindings.findChildViewById(rootView, id);
      if (listCollections == null) {
        break missingId;
      }

      id = R.id.textNoPersonalLabel;
      TextView textNoPersonalLabel = ViewBindings.findChildViewById(rootView, id);
      if (textNoPersonalLabel == null) {
        break missingId;
      }

      id = R.id.textNoPersonalTitle;
      TextView textNoPersonalTitle = ViewBindings.findChildViewById(rootView, id);
      if (textNoPersonalTitle == null) {
        break missingId;
      }

      // Positional arguments in constructor order. The four LinearLayouts and two TextViews could
      // be swapped without a compile error, so the order must follow the parameter list.
      return new FragmentCollectionsBinding((LinearLayout) rootView, btnCreateCollection, imageView2,
          layoutButtons, layoutCollections, layoutMessage, layoutNoCollections, listCollections,
          textNoPersonalLabel, textNoPersonalTitle);
    }
    // Example: if only textNoPersonalTitle is absent, every earlier lookup succeeds and id is
    // R.id.textNoPersonalTitle, whose resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
