/*
 * Binds the whatsnew_block layout to typed fields: inflate builds the view tree, bind looks up
 * every required child by ID and hands them to the private constructor, and getRoot returns the
 * top LinearLayout. The lookups happen once, so callers read the fields instead of searching the
 * tree again. If the layout lacks any listed ID, bind fails with an exception naming that ID, so
 * the layout file and this class must keep the same set of IDs.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

/**
 * Holds one reference per ID-bearing view of the layout, all non-null once constructed; instances
 * come only from bind, because the constructor is private.
 */
public final class WhatsnewBlockBinding implements ViewBinding {
  /**
   * Top LinearLayout of the inflated layout, returned by getRoot; kept private so callers reach it
   * through the ViewBinding interface.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each TextView field below is named after its layout ID and is set from the lookup of the same
   * name in bind.
   */
  @NonNull
  public final TextView textView10;

  @NonNull
  public final TextView textView11;

  @NonNull
  public final TextView textView12;

  @NonNull
  public final TextView textView13;

  @NonNull
  public final TextView textView14;

  @NonNull
  public final TextView textView15;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView tvText120;

  @NonNull
  public final TextView tvText125;

  @NonNull
  public final TextView tvText127;

  @NonNull
  public final TextView tvText130;

  @NonNull
  public final TextView tvText135;

  @NonNull
  public final TextView tvText200;

  @NonNull
  public final TextView tvText210;

  @NonNull
  public final TextView tvText240;

  @NonNull
  public final TextView tvText250;

  @NonNull
  public final TextView tvText300;

  @NonNull
  public final TextView tvText350;

  @NonNull
  public final TextView tvTitle120;

  @NonNull
  public final TextView tvTitle125;

  @NonNull
  public final TextView tvTitle127;

  @NonNull
  public final TextView tvTitle130;

  @NonNull
  public final TextView tvTitle135;

  @NonNull
  public final TextView tvTitle200;

  @NonNull
  public final TextView tvTitle210;

  @NonNull
  public final TextView tvTitle240;

  @NonNull
  public final TextView tvTitle250;

  @NonNull
  public final TextView tvTitle300;

  @NonNull
  public final TextView tvTitle350;

  /**
   * Typed as a plain View rather than a TextView; it is the last ID that bind checks.
   */
  @NonNull
  public final View view;

  /**
   * Only stores views that were already found; bind does all the checking before this runs, so
   * nothing here can fail.
   */
  private WhatsnewBlockBinding(@NonNull LinearLayout rootView, @NonNull TextView textView10,
      @NonNull TextView textView11, @NonNull TextView textView12, @NonNull TextView textView13,
      @NonNull TextView textView14, @NonNull TextView textView15, @NonNull TextView textView2,
      @NonNull TextView textView5, @NonNull TextView tvText120, @NonNull TextView tvText125,
      @NonNull TextView tvText127, @NonNull TextView tvText130, @NonNull TextView tvText135,
      @NonNull TextView tvText200, @NonNull TextView tvText210, @NonNull TextView tvText240,
      @NonNull TextView tvText250, @NonNull TextView tvText300, @NonNull TextView tvText350,
      @NonNull TextView tvTitle120, @NonNull TextView tvTitle125, @NonNull TextView tvTitle127,
      @NonNull TextView tvTitle130, @NonNull TextView tvTitle135, @NonNull TextView tvTitle200,
      @NonNull TextView tvTitle210, @NonNull TextView tvTitle240, @NonNull TextView tvTitle250,
      @NonNull TextView tvTitle300, @NonNull TextView tvTitle350, @NonNull View view) {
    this.rootView = rootView;
    this.textView10 = textView10;
    this.textView11 = textView11;
    this.textView12 = textView12;
    this.textView13 = textView13;
    this.textView14 = textView14;
    this.textView15 = textView15;
    this.textView2 = textView2;
    this.textView5 = textView5;
    this.tvText120 = tvText120;
    this.tvText125 = tvText125;
    this.tvText127 = tvText127;
    this.tvText130 = tvText130;
    this.tvText135 = tvText135;
    this.tvText200 = tvText200;
    this.tvText210 = tvText210;
    this.tvText240 = tvText240;
    this.tvText250 = tvText250;
    this.tvText300 = tvText300;
    this.tvText350 = tvText350;
    this.tvTitle120 = tvTitle120;
    this.tvTitle125 = tvTitle125;
    this.tvTitle127 = tvTitle127;
    this.tvTitle130 = tvTitle130;
    this.tvTitle135 = tvTitle135;
    this.tvTitle200 = tvTitle200;
    this.tvTitle210 = tvTitle210;
    this.tvTitle240 = tvTitle240;
    this.tvTitle250 = tvTitle250;
    this.tvTitle300 = tvTitle300;
    this.tvTitle350 = tvTitle350;
    this.view = view;
  }

  /**
   * Satisfies ViewBinding with the narrower LinearLayout type, so callers can use layout-specific
   * methods without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from a container; use the
   * three-argument form when the view will go into a known parent.
   */
  @NonNull
  public static WhatsnewBlockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes false to the inflater even when attaching and then adds the root itself; the parent
   * still supplies layout params during inflation. When attachToParent is true, parent must be
   * non-null, because addView is called on it directly.
   */
  @NonNull
  public static WhatsnewBlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.whatsnew_block, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Walks the required IDs in a fixed order and stops at the first one not found under rootView;
   * rootView must be a LinearLayout, or the cast before the constructor throws ClassCastException.
   */
  @NonNull
  public static WhatsnewBlockBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets any failed lookup jump past the constructor call to the error path.
    // Because id always holds the ID of the lookup that just ran, after a break it names the
    // missing view. Example: if textView10 and textView11 are found but textView12 is not, the
    // break leaves id as R.id.textView12.
    missingId: {
      id = R.id.textView10;
      // findChildViewById returns null when no view with that ID is found; its generic return type
      // is inferred from the local's declared type.
      TextView textView10 = ViewBindings.findChildViewById(rootView, id);
      if (textView10 == null) {
        break missingId;
      }

      id = R.id.textView11;
      TextView textView11 = ViewBindings.findChildViewById(rootView, id);
      if (textView11 == null) {
        break missingId;
      }

      id = R.id.textView12;
      TextView textView12 = ViewBindings.findChildViewById(rootView, id);
      if (textView12 == null) {
        break missingId;
      }

      id = R.id.textView13;
      TextView textView13 = ViewBindings.findChildViewById(rootView, id);
      if (textView13 == null) {
        break missingId;
      }

      id = R.id.textView14;
      TextView textView14 = ViewBindings.findChildViewById(rootView, id);
      if (textView14 == null) {
        break missingId;
      }

      id = R.id.textView15;
      TextView textView15 = ViewBindings.findChildViewById(rootView, id);
      if (textView15 == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.tvText120;
      TextView tvText120 = ViewBindings.findChildViewById(rootView, id);
      if (tvText120 == null) {
        break missingId;
      }

      id = R.id.tvText125;
      TextView tvText125 = ViewBindings.findChildViewById(rootView, id);
      if (tvText125 == null) {
        break missingId;
      }

      id = R.id.tvText127;
      TextView tvText127 = ViewBindings.findChildViewById(rootView, id);
      if (tvText127 == null) {
        break missingId;
      }

      id = R.id.tvText130;
      TextView tvText130 = ViewBindings.findChildViewById(rootView, id);
      if (tvText130 == null) {
        break missingId;
      }

      id = R.id.tvText135;
      TextView tvText135 = ViewBindings.findChildViewById(rootView, id);
      if (tvText135 == null) {
        break missingId;
      }

      id = R.id.tvText200;
      TextView tvText200 = ViewBindings.findChildViewById(rootView, id);
      if (tvText200 == null) {
        break missingId;
      }

      id = R.id.tvText210;
      TextView tvText210 = ViewBindings.findChildViewById(rootView, id);
      if (tvText210 == null) {
        break missingId;
      }

      id = R.id.tvText240;
      TextView tvText240 = ViewBindings.findChildViewById(rootView, id);
      if (tvText240 == null) {
        break missingId;
      }

      id = R.id.tvText250;
      TextView tvText250 = ViewBindings.findChildViewById(rootView, id);
      if (tvText250 == null) {
        break missingId;
      }

      id = R.id.tvText300;
      TextView tvText300 = ViewBindings.findChildViewById(rootView, id);
      if (tvText300 == null) {
        break missingId;
      }

      id = R.id.tvText350;
      TextView tvText350 = ViewBindings.findChildViewById(rootView, id);
      if (tvText350 == null) {
        break missingId;
      }

      id = R.id.tvTitle120;
      TextView tvTitle120 = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle120 == null) {
        break missingId;
      }

      id = R.id.tvTitle125;
      TextView tvTitle125 = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle125 == null) {
        break missingId;
      }

      id = R.id.tvTitle127;
      TextView tvTitle127 = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle127 == null) {
        break missingId;
      }

      id = R.id.tvTitle130;
      TextView tvTitle130 = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle130 == null) {
        break missingId;
      }

      id = R.id.tvTitle135;
      TextView tvTitle135 = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle135 == null) {
        break missingId;
      }

      id = R.id.tvTitle200;
      TextView tvTitle200 = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle200 == null) {
        break missingId;
      }

      id = R.id.tvTitle210;
      TextView tvTitle210 = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle210 == null) {
        break missingId;
      }

      id = R.id.tvTitle240;
      TextView tvTitle240 = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle240 == null) {
        break missingId;
      }

      id = R.id.tvTitle250;
      TextView tvTitle250 = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle250 == null) {
        break missingId;
      }

      id = R.id.tvTitle300;
      TextView tvTitle300 = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle300 == null) {
        break missingId;
      }

      id = R.id.tvTitle350;
      TextView tvTitle350 = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle350 == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // Reached only when all thirty-one lookups succeeded, so every argument is non-null.
      return new WhatsnewBlockBinding((LinearLayout) rootView, textView10, textView11, textView12,
          textView13, textView14, textView15, textView2, textView5, tvText120, tvText125, tvText127,
          tvText130, tvText135, tvText200, tvText210, tvText240, tvText250, tvText300, tvText350,
          tvTitle120, tvTitle125, tvTitle127, tvTitle130, tvTitle135, tvTitle200, tvTitle210,
          tvTitle240, tvTitle250, tvTitle300, tvTitle350, view);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so in the textView12
    // case above the message ends in id/textView12 instead of a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so a layout and binding that are out of step fail at bind
    // time rather than at a later field access.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
