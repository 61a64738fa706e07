/*
 * Holds typed references to the views of the fragment_export layout, so callers reach them without
 * repeated lookups. The inflate overloads build the view tree from that layout, optionally add it
 * to a parent, and hand the root to bind, which is the only caller of the private constructor.
 * bind looks up every required child by its resource id in a fixed order. It stops at the first
 * one it cannot find and throws with that id's resource name; otherwise it passes all views to the
 * constructor, which stores them in final fields. getRoot returns the outer LinearLayout that bind
 * received.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.views.CustomSpinner;

/**
 * Implementing ViewBinding lets generic code call getRoot without knowing the concrete layout, and
 * instances come only from inflate or bind because the constructor is private.
 */
public final class FragmentExportBinding implements ViewBinding {
  /**
   * Holds the view passed to bind after its cast to LinearLayout, kept private and exposed only
   * through getRoot, so a layout whose root is another type makes bind fail with
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancelDownload;

  @NonNull
  public final ImageButton btnCollapse;

  @NonNull
  public final Button btnDownloadFile;

  @NonNull
  public final ImageButton btnExpand;

  @NonNull
  public final Button btnSignIn;

  @NonNull
  public final Button btnStartExport;

  /**
   * CheckBox fields give callers the live widgets, and the binding keeps no copy of their checked
   * state, so a read always reflects the current view.
   */
  @NonNull
  public final CheckBox cbUnrecognized;

  @NonNull
  public final CheckBox cbWithPhoto;

  @NonNull
  public final CheckBox checkYearBc;

  /**
   * The year fields are plain EditText references, and this class reads no text from them and
   * checks no value.
   */
  @NonNull
  public final EditText etEndYear;

  @NonNull
  public final EditText etStartYear;

  @NonNull
  public final TextView labelEvaluation;

  @NonNull
  public final TextView labelNoAuth;

  /**
   * These LinearLayout fields are containers below the root and distinct from rootView, so
   * changing one's visibility affects only its own subtree.
   */
  @NonNull
  public final LinearLayout layoutActivity;

  @NonNull
  public final LinearLayout layoutDownload;

  @NonNull
  public final LinearLayout layoutExport;

  @NonNull
  public final LinearLayout layoutFields;

  @NonNull
  public final LinearLayout layoutFinished;

  @NonNull
  public final LinearLayout layoutFlags;

  @NonNull
  public final LinearLayout layoutNoAuth;

  @NonNull
  public final LinearLayout layoutNotask;

  @NonNull
  public final LinearLayout layoutProgress;

  /**
   * The three ProgressBar fields differ in this class only by the id they were found under.
   */
  @NonNull
  public final ProgressBar progressBar2;

  @NonNull
  public final ProgressBar progressBar3;

  @NonNull
  public final ProgressBar progressBar4;

  /**
   * Spinner fields use the app's CustomSpinner type, so the layout and the lookup in bind must
   * both agree on that class.
   */
  @NonNull
  public final CustomSpinner spinComposition;

  @NonNull
  public final CustomSpinner spinCountry;

  @NonNull
  public final CustomSpinner spinCurrency;

  @NonNull
  public final CustomSpinner spinFormatFile;

  @NonNull
  public final CustomSpinner spinNominal;

  @NonNull
  public final CustomSpinner spinPersonalCollections;

  @NonNull
  public final CustomSpinner spinSeries;

  @NonNull
  public final TextView textDownloadProgress;

  @NonNull
  public final TextView textExportFinished;

  @NonNull
  public final TextView textExportProgress;

  @NonNull
  public final TextView textView24;

  @NonNull
  public final TextView tvComposition;

  @NonNull
  public final TextView tvCountry;

  @NonNull
  public final TextView tvCurrency;

  @NonNull
  public final TextView tvFields;

  @NonNull
  public final TextView tvFilters;

  @NonNull
  public final TextView tvFlags;

  @NonNull
  public final TextView tvFormatFile;

  @NonNull
  public final TextView tvNominal;

  @NonNull
  public final TextView tvPersonalCollections;

  @NonNull
  public final TextView tvSeries;

  @NonNull
  public final TextView tvYearRange;

  /**
   * The only ScrollView field, and it is looked up last in bind, so it is reported missing only
   * when every other view was found.
   */
  @NonNull
  public final ScrollView viewExportFilter;

  /**
   * Takes the already checked views positionally in the order bind passes them; adding or
   * reordering a view means changing this signature, these assignments and the call in bind
   * together, or two views of the same type could silently land in each other's fields.
   */
  private FragmentExportBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnCancelDownload, @NonNull ImageButton btnCollapse,
      @NonNull Button btnDownloadFile, @NonNull ImageButton btnExpand, @NonNull Button btnSignIn,
      @NonNull Button btnStartExport, @NonNull CheckBox cbUnrecognized,
      @NonNull CheckBox cbWithPhoto, @NonNull CheckBox checkYearBc, @NonNull EditText etEndYear,
      @NonNull EditText etStartYear, @NonNull TextView labelEvaluation,
      @NonNull TextView labelNoAuth, @NonNull LinearLayout layoutActivity,
      @NonNull LinearLayout layoutDownload, @NonNull LinearLayout layoutExport,
      @NonNull LinearLayout layoutFields, @NonNull LinearLayout layoutFinished,
      @NonNull LinearLayout layoutFlags, @NonNull LinearLayout layoutNoAuth,
      @NonNull LinearLayout layoutNotask, @NonNull LinearLayout layoutProgress,
      @NonNull ProgressBar progressBar2, @NonNull ProgressBar progressBar3,
      @NonNull ProgressBar progressBar4, @NonNull CustomSpinner spinComposition,
      @NonNull CustomSpinner spinCountry, @NonNull CustomSpinner spinCurrency,
      @NonNull CustomSpinner spinFormatFile, @NonNull CustomSpinner spinNominal,
      @NonNull CustomSpinner spinPersonalCollections, @NonNull CustomSpinner spinSeries,
      @NonNull TextView textDownloadProgress, @NonNull TextView textExportFinished,
      @NonNull TextView textExportProgress, @NonNull TextView textView24,
      @NonNull TextView tvComposition, @NonNull TextView tvCountry, @NonNull TextView tvCurrency,
      @NonNull TextView tvFields, @NonNull TextView tvFilters, @NonNull TextView tvFlags,
      @NonNull TextView tvFormatFile, @NonNull TextView tvNominal,
      @NonNull TextView tvPersonalCollections, @NonNull TextView tvSeries,
      @NonNull TextView tvYearRange, @NonNull ScrollView viewExportFilter) {
    this.rootView = rootView;
    this.btnCancelDownload = btnCancelDownload;
    this.btnCollapse = btnCollapse;
    this.btnDownloadFile = btnDownloadFile;
    this.btnExpand = btnExpand;
    this.btnSignIn = btnSignIn;
    this.btnStartExport = btnStartExport;
    this.cbUnrecognized = cbUnrecognized;
    this.cbWithPhoto = cbWithPhoto;
    this.checkYearBc = checkYearBc;
    this.etEndYear = etEndYear;
    this.etStartYear = etStartYear;
    this.labelEvaluation = labelEvaluation;
    this.labelNoAuth = labelNoAuth;
    this.layoutActivity = layoutActivity;
    this.layoutDownload = layoutDownload;
    this.layoutExport = layoutExport;
    this.layoutFields = layoutFields;
    this.layoutFinished = layoutFinished;
    this.layoutFlags = layoutFlags;
    this.layoutNoAuth = layoutNoAuth;
    this.layoutNotask = layoutNotask;
    this.layoutProgress = layoutProgress;
    this.progressBar2 = progressBar2;
    this.progressBar3 = progressBar3;
    this.progressBar4 = progressBar4;
    this.spinComposition = spinComposition;
    this.spinCountry = spinCountry;
    this.spinCurrency = spinCurrency;
    this.spinFormatFile = spinFormatFile;
    this.spinNominal = spinNominal;
    this.spinPersonalCollections = spinPersonalCollections;
    this.spinSeries = spinSeries;
    this.textDownloadProgress = textDownloadProgress;
    this.textExportFinished = textExportFinished;
    this.textExportProgress = textExportProgress;
    this.textView24 = textView24;
    this.tvComposition = tvComposition;
    this.tvCountry = tvCountry;
    this.tvCurrency = tvCurrency;
    this.tvFields = tvFields;
    this.tvFilters = tvFilters;
    this.tvFlags = tvFlags;
    this.tvFormatFile = tvFormatFile;
    this.tvNominal = tvNominal;
    this.tvPersonalCollections = tvPersonalCollections;
    this.tvSeries = tvSeries;
    this.tvYearRange = tvYearRange;
    this.viewExportFilter = viewExportFilter;
  }

  /**
   * Returns the stored LinearLayout rather than a plain View, which the ViewBinding override
   * allows through a covariant return, so callers get LinearLayout methods without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's own layout params from the XML have no parent to be built against
   * and nothing is attached, so the caller must add getRoot to a hierarchy itself.
   */
  @NonNull
  public static FragmentExportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, since with true the addView call below
   * is made on it directly and throws NullPointerException.
   */
  @NonNull
  public static FragmentExportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching: a non-null parent still supplies layout params for the
    // root, but the inflater returns the inflated root rather than the parent, and that root is
    // what bind needs.
    View root = inflater.inflate(R.layout.fragment_export, parent, false);
    // Attaching is a plain addView, which appends root as the last child of parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // The checks run after any attach, so if a view is missing, the root has already been added to
    // parent when the exception is thrown.
    return bind(root);
  }

  /**
   * Accepts any view, whether inflated here or obtained elsewhere, as long as it is a LinearLayout
   * and its subtree holds every id below with the expected view type.
   */
  @NonNull
  public static FragmentExportBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so it still holds the last id tried when a break
    // leaves the block.
    int id;
    // Each break missingId jumps past the return to the error path at the end, and the block ends
    // in a return, so the code after it runs only after a break.
    missingId: {
      // Lookups run in this fixed order and the first null wins; for example, if btnCancelDownload
      // is found but btnCollapse is not, the break happens with id equal to R.id.btnCollapse and
      // the later views are never searched.
      id = R.id.btnCancelDownload;
      Button btnCancelDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelDownload == null) {
        break missingId;
      }

      id = R.id.btnCollapse;
      ImageButton btnCollapse = ViewBindings.findChildViewById(rootView, id);
      if (btnCollapse == null) {
        break missingId;
      }

      id = R.id.btnDownloadFile;
      Button btnDownloadFile = ViewBindings.findChildViewById(rootView, id);
      if (btnDownloadFile == null) {
        break missingId;
      }

      id = R.id.btnExpand;
      ImageButton btnExpand = ViewBindings.findChildViewById(rootView, id);
      if (btnExpand == null) {
        break missingId;
      }

      id = R.id.btnSignIn;
      Button btnSignIn = ViewBindings.findChildViewById(rootView, id);
      if (btnSignIn == null) {
        break missingId;
      }

      id = R.id.btnStartExport;
      Button btnStartExport = ViewBindings.findChildViewById(rootView, id);
      if (btnStartExport == null) {
        break missingId;
      }

      id = R.id.cbUnrecognized;
      CheckBox cbUnrecognized = ViewBindings.findChildViewById(rootView, id);
      if (cbUnrecognized == null) {
        break missingId;
      }

      id = R.id.cbWithPhoto;
      CheckBox cbWithPhoto = ViewBindings.findChildViewById(rootView, id);
      if (cbWithPhoto == null) {
        break missingId;
      }

      id = R.id.checkYearBc;
      CheckBox checkYearBc = ViewBindings.findChildViewById(rootView, id);
      if (checkYearBc == null) {
        break missingId;
      }

      id = R.id.etEndYear;
      EditText etEndYear = ViewBindings.findChildViewById(rootView, id);
      if (etEndYear == null) {
        break missingId;
      }

      id = R.id.etStartYear;
      EditText etStartYear = ViewBindings.findChildViewById(rootView, id);
      if (etStartYear == null) {
        break missingId;
      }

      id = R.id.labelEvaluation;
      TextView labelEvaluation = ViewBindings.findChildViewById(rootView, id);
      if (labelEvaluation == null) {
        break missingId;
      }

      id = R.id.labelNoAuth;
      TextView labelNoAuth = ViewBindings.findChildViewById(rootView, id);
      if (labelNoAuth == null) {
        break missingId;
      }

      id = R.id.layoutActivity;
      LinearLayout layoutActivity = ViewBindings.findChildViewById(rootView, id);
      if (layoutActivity == null) {
        break missingId;
      }

      id = R.id.layoutDownload;
      LinearLayout layoutDownload = ViewBindings.findChildViewById(rootView, id);
      if (layoutDownload == null) {
        break missingId;
      }

      id = R.id.layoutExport;
      LinearLayout layoutExport = ViewBindings.findChildViewById(rootView, id);
      if (layoutExport == null) {
        break missingId;
      }

      id = R.id.layoutFields;
      LinearLayout layoutFields = ViewBindings.findChildViewById(rootView, id);
      if (layoutFields == null) {
        break missingId;
      }

      id = R.id.layoutFinished;
      LinearLayout layoutFinished = ViewBindings.findChildViewById(rootView, id);
      if (layoutFinished == null) {
        break missingId;
      }

      id = R.id.layoutFlags;
      LinearLayout layoutFlags = ViewBindings.findChildViewById(rootView, id);
      if (layoutFlags == null) {
        break missingId;
      }

      id = R.id.layoutNoAuth;
      LinearLayout layoutNoAuth = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoAuth == null) {
        break missingId;
      }

      id = R.id.layoutNotask;
      LinearLayout layoutNotask = ViewBindings.findChildViewById(rootView, id);
      if (layoutNotask == null) {
        break missingId;
      }

      id = R.id.layoutProgress;
      LinearLayout layoutProgress = ViewBindings.findChildViewById(rootView, id);
      if (layoutProgress == null) {
        break missingId;
      }

      id = R.id.progressBar2;
      ProgressBar progressBar2 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar2 == null) {
        break missingId;
      }

      id = R.id.progressBar3;
      ProgressBar progressBar3 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar3 == null) {
        break missingId;
      }

      id = R.id.progressBar4;
      ProgressBar progressBar4 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar4 == null) {
        break missingId;
      }

      // findChildViewById is generic, so the assignment target decides the type: a view with this
      // id that is not a CustomSpinner makes the assignment throw ClassCastException rather than
      // take the missing-view path.
      id = R.id.spinComposition;
      CustomSpinner spinComposition = ViewBindings.findChildViewById(rootView, id);
      if (spinComposition == null) {
        break missingId;
      }

      id = R.id.spinCountry;
      CustomSpinner spinCountry = ViewBindings.findChildViewById(rootView, id);
      if (spinCountry == null) {
        break missingId;
      }

      id = R.id.spinCurrency;
      CustomSpinner spinCurrency = ViewBindings.findChildViewById(rootView, id);
      if (spinCurrency == null) {
        break missingId;
      }

      id = R.id.spinFormatFile;
      CustomSpinner spinFormatFile = ViewBindings.findChildViewById(rootView, id);
      if (spinFormatFile == null) {
        break missingId;
      }

      id = R.id.spinNominal;
      CustomSpinner spinNominal = ViewBindings.findChildViewById(rootView, id);
      if (spinNominal == null) {
        break missingId;
      }

      id = R.id.spinPersonalCollections;
      CustomSpinner spinPersonalCollections = ViewBindings.findChildViewById(rootView, id);
      if (spinPersonalCollections == null) {
        break missingId;
      }

      id = R.id.spinSeries;
      CustomSpinner spinSeries = ViewBindings.findChildViewById(rootView, id);
      if (spinSeries == null) {
        break missingId;
      }

      id = R.id.textDownloadProgress;
      TextView textDownloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (textDownloadProgress == null) {
        break missingId;
      }

      id = R.id.textExportFinished;
      TextView textExportFinished = ViewBindings.findChildViewById(rootView, id);
      if (textExportFinished == null) {
        break missingId;
      }

      id = R.id.textExportProgress;
      TextView textExportProgress = ViewBindings.findChildViewById(rootView, id);
      if (textExportProgress == null) {
        break missingId;
      }

      id = R.id.textView24;
      TextView textView24 = ViewBindings.findChildViewById(rootView, id);
      if (textView24 == null) {
        break missingId;
      }

      id = R.id.tvComposition;
      TextView tvComposition = ViewBindings.findChildViewById(rootView, id);
      if (tvComposition == null) {
        break missingId;
      }

      id = R.id.tvCountry;
      TextView tvCountry = ViewBindings.findChildViewById(rootView, id);
      if (tvCountry == null) {
        break missingId;
      }

      id = R.id.tvCurrency;
      TextView tvCurrency = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrency == null) {
        break missingId;
      }

      id = R.id.tvFields;
      TextView tvFields = ViewBindings.findChildViewById(rootView, id);
      if (tvFields == null) {
        break missingId;
      }

      id = R.id.tvFilters;
      TextView tvFilters = ViewBindings.findChildViewById(rootView, id);
      if (tvFilters == null) {
        break missingId;
      }

      id = R.id.tvFlags;
      TextView tvFlags = ViewBindings.findChildViewById(rootView, id);
      if (tvFlags == null) {
        break missingId;
      }

      id = R.id.tvFormatFile;
      TextView tvFormatFile = ViewBindings.findChildViewById(rootView, id);
      if (tvFormatFile == null) {
        break missingId;
      }

      id = R.id.tvNominal;
      TextView tvNominal = ViewBindings.findChildViewById(rootView, id);
      if (tvNominal == null) {
        break missingId;
      }

      id = R.id.tvPersonalCollections;
      TextView tvPersonalCollections = ViewBindings.findChildViewById(rootView, id);
      if (tvPersonalCollections == null) {
        break missingId;
      }

      id = R.id.tvSeries;
      TextView tvSeries = ViewBindings.findChildViewById(rootView, id);
      if (tvSeries == null) {
        break missingId;
      }

      id = R.id.tvYearRange;
      TextView tvYearRange = ViewBindings.findChildViewById(rootView, id);
      if (tvYearRange == null) {
        break missingId;
      }

      // Last required view, and only once it is found is the constructor reached, so a binding
      // never exists with some fields unset.
      id = R.id.viewExportFilter;
      ScrollView viewExportFilter = ViewBindings.findChildViewById(rootView, id);
      if (viewExportFilter == null) {
        break missingId;
      }

      // The root cast is checked only at runtime, so a root of another ViewGroup type throws
      // ClassCastException here, after all child lookups have already succeeded.
      return new FragmentExportBinding((LinearLayout) rootView, btnCancelDownload, btnCollapse,
          btnDownloadFile, btnExpand, btnSignIn, btnStartExport, cbUnrecognized, cbWithPhoto,
          checkYearBc, etEndYear, etStartYear, labelEvaluation, labelNoAuth, layoutActivity,
          layoutDownload, layoutExport, layoutFields, layoutFinished, layoutFlags, layoutNoAuth,
          layoutNotask, layoutProgress, progressBar2, progressBar3, progressBar4, spinComposition,
          spinCountry, spinCurrency, spinFormatFile, spinNominal, spinPersonalCollections,
          spinSeries, textDownloadProgress, textExportFinished, textExportProgress, textView24,
          tvComposition, tvCountry, tvCurrency, tvFields, tvFilters, tvFlags, tvFormatFile,
          tvNominal, tvPersonalCollections, tvSeries, tvYearRange, viewExportFilter);
    }
    // Turns the numeric id left by the failing lookup into its full resource name, in the form
    // package:type/entry, so the message identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning null, so callers never receive a partly filled binding and the
    // @NonNull return holds.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
