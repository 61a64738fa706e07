/*
 * Binds the contacts_block layout, a LinearLayout root, to four Button fields and one TextView.
 * inflate produces the view tree and passes its root to bind. bind looks up the five ids in order
 * and either returns a binding with every field set or throws, naming the first id it could not
 * find.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class ContactsBlockBinding implements ViewBinding {
  /**
   * Returned by getRoot typed as a LinearLayout, matching the cast in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnEmail;

  @NonNull
  public final Button btnTelegram;

  @NonNull
  public final Button btnViber;

  @NonNull
  public final Button btnWhatsapp;

  @NonNull
  public final TextView textView17;

  private ContactsBlockBinding(@NonNull LinearLayout rootView, @NonNull Button btnEmail,
      @NonNull Button btnTelegram, @NonNull Button btnViber, @NonNull Button btnWhatsapp,
      @NonNull TextView textView17) {
    this.rootView = rootView;
    this.btnEmail = btnEmail;
    this.btnTelegram = btnTelegram;
    this.btnViber = btnViber;
    this.btnWhatsapp = btnWhatsapp;
    this.textView17 = textView17;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactsBlockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching and adds the root to parent afterwards only when attachToParent is
   * true, so bind always gets the layout root. parent must be non-null in that case.
   */
  @NonNull
  public static ContactsBlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.contacts_block, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each id is stored before its lookup so the error path knows which view was missing. If
   * btnEmail and btnTelegram resolve but btnViber does not, id equals R.id.btnViber at the break.
   */
  @NonNull
  public static ContactsBlockBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnEmail;
      Button btnEmail = ViewBindings.findChildViewById(rootView, id);
      if (btnEmail == null) {
        break missingId;
      }

      id = R.id.btnTelegram;
      Button btnTelegram = ViewBindings.findChildViewById(rootView, id);
      if (btnTelegram == null) {
        break missingId;
      }

      id = R.id.btnViber;
      Button btnViber = ViewBindings.findChildViewById(rootView, id);
      if (btnViber == null) {
        break missingId;
      }

      id = R.id.btnWhatsapp;
      Button btnWhatsapp = ViewBindings.findChildViewById(rootView, id);
      if (btnWhatsapp == null) {
        break missingId;
      }

      id = R.id.textView17;
      TextView textView17 = ViewBindings.findChildViewById(rootView, id);
      if (textView17 == null) {
        break missingId;
      }

      // The cast requires the supplied root to be a LinearLayout, and it runs only after all five
      // children were found.
      return new ContactsBlockBinding((LinearLayout) rootView, btnEmail, btnTelegram, btnViber,
          btnWhatsapp, textView17);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
