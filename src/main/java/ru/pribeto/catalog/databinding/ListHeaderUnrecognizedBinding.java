/*
 * Gives typed access to the views of the list_header_unrecognized layout, so callers read fields
 * instead of repeating id lookups. Both inflate overloads turn the layout into a view tree and
 * pass its root to bind. bind finds each required child by id and hands them all to the private
 * constructor. bind can also be called on a tree that was inflated elsewhere. Every field is final
 * and set once, so a binding stays tied to the single tree it was built from, and binding another
 * tree takes a new call to bind.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

/**
 * A binding whose root is a FrameLayout; the same object is returned by getRoot and exposed as
 * layoutHeaderUnrecognized.
 */
public final class ListHeaderUnrecognizedBinding implements ViewBinding {
  /**
   * Root of the bound tree. bind casts the view it receives to FrameLayout, so a root of any other
   * type throws ClassCastException before a binding exists.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView TextView19;

  @NonNull
  public final Button btnEmail;

  @NonNull
  public final Button btnTelegram;

  @NonNull
  public final Button btnViber;

  @NonNull
  public final Button btnWhatsapp;

  @NonNull
  public final TextView labelSearchMoreProcess;

  @NonNull
  public final FrameLayout layoutContacts;

  @NonNull
  public final FrameLayout layoutGide;

  /**
   * The same instance as rootView. bind takes it by casting the root, not by searching for it,
   * because the child search only looks below the root.
   */
  @NonNull
  public final FrameLayout layoutHeaderUnrecognized;

  @NonNull
  public final FrameLayout layoutSearchMoreProgress;

  @NonNull
  public final FrameLayout layoutSearchMoreResult;

  @NonNull
  public final FrameLayout layoutUploadUnrecognized;

  @NonNull
  public final LinearLayout layoutWizard;

  @NonNull
  public final TextView messageNoPair;

  @NonNull
  public final ProgressBar pbSearchMore;

  @NonNull
  public final TextView textView17;

  /**
   * Only bind calls this, and only after every lookup has returned a view, so each stored
   * reference is non-null.
   */
  private ListHeaderUnrecognizedBinding(@NonNull FrameLayout rootView,
      @NonNull TextView TextView19, @NonNull Button btnEmail, @NonNull Button btnTelegram,
      @NonNull Button btnViber, @NonNull Button btnWhatsapp,
      @NonNull TextView labelSearchMoreProcess, @NonNull FrameLayout layoutContacts,
      @NonNull FrameLayout layoutGide, @NonNull FrameLayout layoutHeaderUnrecognized,
      @NonNull FrameLayout layoutSearchMoreProgress,
      @NonNull FrameLayout layoutSearchMoreResult,
      @NonNull FrameLayout layoutUploadUnrecognized, @NonNull LinearLayout layoutWizard,
      @NonNull TextView messageNoPair, @NonNull ProgressBar pbSearchMore,
      @NonNull TextView textView17) {
    this.rootView = rootView;
    this.TextView19 = TextView19;
    this.btnEmail = btnEmail;
    this.btnTelegram = btnTelegram;
    this.btnViber = btnViber;
    this.btnWhatsapp = btnWhatsapp;
    this.labelSearchMoreProcess = labelSearchMoreProcess;
    this.layoutContacts = layoutContacts;
    this.layoutGide = layoutGide;
    this.layoutHeaderUnrecognized = layoutHeaderUnrecognized;
    this.layoutSearchMoreProgress = layoutSearchMoreProgress;
    this.layoutSearchMoreResult = layoutSearchMoreResult;
    this.layoutUploadUnrecognized = layoutUploadUnrecognized;
    this.layoutWizard = layoutWizard;
    this.messageNoPair = messageNoPair;
    this.pbSearchMore = pbSearchMore;
    this.textView17 = textView17;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root gets no layout params from a container and is not attached;
   * the caller adds getRoot to a container itself.
   */
  @NonNull
  public static ListHeaderUnrecognizedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListHeaderUnrecognizedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, so the parent only supplies layout params for the
    // root. Attaching is then done by addView when attachToParent is true. A true flag with a null
    // parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.list_header_unrecognized, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves the children in a fixed order and returns a binding only if all of them are found;
   * otherwise it fails on the first id that is absent.
   */
  @NonNull
  public static ListHeaderUnrecognizedBinding bind(@NonNull View rootView) {
    // Always holds the id being looked up right now, so after a break it names the missing view.
    // For example, if btnTelegram is absent, id is R.id.btnTelegram when the block is left, even
    // if later views are absent too.
    int id;
    // Any null lookup breaks out of this labelled block and skips the return inside it, so control
    // only reaches the lines after the block when some view was missing.
    missingId: {
      id = R.id.TextView19;
      // findChildViewById searches the descendants of rootView and returns null when no view with
      // this id is there.
      TextView TextView19 = ViewBindings.findChildViewById(rootView, id);
      if (TextView19 == null) {
        break missingId;
      }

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

      id = R.id.labelSearchMoreProcess;
      TextView labelSearchMoreProcess = ViewBindings.findChildViewById(rootView, id);
      if (labelSearchMoreProcess == null) {
        break missingId;
      }

      id = R.id.layoutContacts;
      FrameLayout layoutContacts = ViewBindings.findChildViewById(rootView, id);
      if (layoutContacts == null) {
        break missingId;
      }

      id = R.id.layoutGide;
      FrameLayout layoutGide = ViewBindings.findChildViewById(rootView, id);
      if (layoutGide == null) {
        break missingId;
      }

      // There is no lookup and no null check here, and id is not changed. The root doubles as this
      // field, so this step can never lead to the missing-view path.
      FrameLayout layoutHeaderUnrecognized = (FrameLayout) rootView;

      id = R.id.layoutSearchMoreProgress;
      FrameLayout layoutSearchMoreProgress = ViewBindings.findChildViewById(rootView, id);
      if (layoutSearchMoreProgress == null) {
        break missingId;
      }

      id = R.id.layoutSearchMoreResult;
      FrameLayout layoutSearchMoreResult = ViewBindings.findChildViewById(rootView, id);
      if (layoutSearchMoreResult == null) {
        break missingId;
      }

      id = R.id.layoutUploadUnrecognized;
      FrameLayout layoutUploadUnrecognized = ViewBindings.findChildViewById(rootView, id);
      if (layoutUploadUnrecognized == null) {
        break missingId;
      }

      id = R.id.layoutWizard;
      LinearLayout layoutWizard = ViewBindings.findChildViewById(rootView, id);
      if (layoutWizard == null) {
        break missingId;
      }

      id = R.id.messageNoPair;
      TextView messageNoPair = ViewBindings.findChildViewById(rootView, id);
      if (messageNoPair == null) {
        break missingId;
      }

      id = R.id.pbSearchMore;
      ProgressBar pbSearchMore = ViewBindings.findChildViewById(rootView, id);
      if (pbSearchMore == null) {
        break missingId;
      }

      id = R.id.textView17;
      TextView textView17 = ViewBindings.findChildViewById(rootView, id);
      if (textView17 == null) {
        break missingId;
      }

      return new ListHeaderUnrecognizedBinding((FrameLayout) rootView, TextView19, btnEmail,
          btnTelegram, btnViber, btnWhatsapp, labelSearchMoreProcess, layoutContacts, layoutGide,
          layoutHeaderUnrecognized, layoutSearchMoreProgress, layoutSearchMoreResult,
          layoutUploadUnrecognized, layoutWizard, messageNoPair, pbSearchMore, textView17);
    }
    // Turns the numeric id left from the failed step into its resource name, so the message names
    // the view, such as pbSearchMore.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is raised as a NullPointerException carrying that name, and the caller never
    // receives a partial binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
