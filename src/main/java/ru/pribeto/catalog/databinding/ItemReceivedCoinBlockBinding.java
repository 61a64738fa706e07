/*
 * Wraps the views of the R.layout.item_received_coin_block layout so callers reach them through
 * typed fields instead of repeated lookups. Callers either inflate the layout through one of the
 * inflate overloads, both of which end in bind, or hand an already inflated view to bind directly.
 * bind looks up seven child views by id in a fixed order. It stops at the first one that is absent
 * and throws with that id's resource name; otherwise it builds a binding whose fields never change
 * afterwards.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class ItemReceivedCoinBlockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivReceivedPhoto1;

  @NonNull
  public final ImageView ivReceivedPhoto2;

  @NonNull
  public final FrameLayout layoutReceivedPhoto;

  @NonNull
  public final TextView lblFlag;

  @NonNull
  public final TextView lblTitle;

  @NonNull
  public final ProgressBar pbReceivedPhoto1;

  @NonNull
  public final ProgressBar pbReceivedPhoto2;

  /**
   * Private, so instances come only from bind, which has already found every argument before this
   * runs.
   */
  private ItemReceivedCoinBlockBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivReceivedPhoto1, @NonNull ImageView ivReceivedPhoto2,
      @NonNull FrameLayout layoutReceivedPhoto, @NonNull TextView lblFlag,
      @NonNull TextView lblTitle, @NonNull ProgressBar pbReceivedPhoto1,
      @NonNull ProgressBar pbReceivedPhoto2) {
    this.rootView = rootView;
    this.ivReceivedPhoto1 = ivReceivedPhoto1;
    this.ivReceivedPhoto2 = ivReceivedPhoto2;
    this.layoutReceivedPhoto = layoutReceivedPhoto;
    this.lblFlag = lblFlag;
    this.lblTitle = lblTitle;
    this.pbReceivedPhoto1 = pbReceivedPhoto1;
    this.pbReceivedPhoto2 = pbReceivedPhoto2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReceivedCoinBlockBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false, so the root stands alone until a caller adds
    // getRoot() to some container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemReceivedCoinBlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching lets a given parent supply layout parameters for the root, while
    // adding stays under attachToParent's control; parent must be non-null whenever attachToParent
    // is true, since it is then dereferenced.
    View root = inflater.inflate(R.layout.item_received_coin_block, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemReceivedCoinBlockBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this labeled block and skips the return, so control falls to
    // the throw below with id still holding the failed lookup; the label and the later String
    // share a name, which Java allows because labels live in their own namespace.
    missingId: {
      id = R.id.ivReceivedPhoto1;
      ImageView ivReceivedPhoto1 = ViewBindings.findChildViewById(rootView, id);
      if (ivReceivedPhoto1 == null) {
        break missingId;
      }

      id = R.id.ivReceivedPhoto2;
      ImageView ivReceivedPhoto2 = ViewBindings.findChildViewById(rootView, id);
      if (ivReceivedPhoto2 == null) {
        break missingId;
      }

      id = R.id.layoutReceivedPhoto;
      FrameLayout layoutReceivedPhoto = ViewBindings.findChildViewById(rootView, id);
      if (layoutReceivedPhoto == null) {
        break missingId;
      }

      id = R.id.lblFlag;
      TextView lblFlag = ViewBindings.findChildViewById(rootView, id);
      if (lblFlag == null) {
        break missingId;
      }

      id = R.id.lblTitle;
      TextView lblTitle = ViewBindings.findChildViewById(rootView, id);
      if (lblTitle == null) {
        break missingId;
      }

      id = R.id.pbReceivedPhoto1;
      ProgressBar pbReceivedPhoto1 = ViewBindings.findChildViewById(rootView, id);
      if (pbReceivedPhoto1 == null) {
        break missingId;
      }

      id = R.id.pbReceivedPhoto2;
      ProgressBar pbReceivedPhoto2 = ViewBindings.findChildViewById(rootView, id);
      if (pbReceivedPhoto2 == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type fails here
      // with a ClassCastException even after all seven lookups succeed.
      return new ItemReceivedCoinBlockBinding((LinearLayout) rootView, ivReceivedPhoto1,
          ivReceivedPhoto2, layoutReceivedPhoto, lblFlag, lblTitle, pbReceivedPhoto1,
          pbReceivedPhoto2);
    }
    // For example, if lblFlag is absent, the three lookups before it have succeeded and id equals
    // R.id.lblFlag, so the message ends with that id's full resource name; later lookups never
    // run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
