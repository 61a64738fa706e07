/*
 * Binds the fragment_search layout to thirty typed view fields plus its FrameLayout root. inflate
 * turns the layout into a tree and passes it to bind. bind looks up each id in alphabetical order,
 * stops at the first one it cannot find and throws with that id's resource name; otherwise it
 * builds the binding through the private constructor. The result is all-or-nothing: no instance
 * exists with a view missing. Fields are final and set once, so a binding always refers to the
 * tree it was built from, and inflating the layout again needs a new binding.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class FragmentSearchBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the view it receives to FrameLayout, so the layout's top
   * element must be one, or binding fails with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnSearch;

  @NonNull
  public final CheckBox checkYearBc;

  @NonNull
  public final EditText editComposition;

  @NonNull
  public final EditText editContent;

  /**
   * Unlike the other edit fields, this one is an AutoCompleteTextView. The element carrying this
   * id in the layout must be of that class for bind to succeed.
   */
  @NonNull
  public final AutoCompleteTextView editCountry;

  @NonNull
  public final EditText editCurrency;

  @NonNull
  public final EditText editDescription;

  @NonNull
  public final EditText editKmCode;

  @NonNull
  public final EditText editNominal;

  @NonNull
  public final EditText editSeries;

  @NonNull
  public final EditText editTheme;

  @NonNull
  public final EditText editTitle;

  @NonNull
  public final EditText editYear;

  @NonNull
  public final LinearLayout layoutCountryComplete;

  @NonNull
  public final LinearLayout layoutCurrencyComplete;

  @NonNull
  public final ListView listCountry;

  @NonNull
  public final ListView listCurrency;

  @NonNull
  public final TextView textComposition;

  @NonNull
  public final TextView textCountry;

  @NonNull
  public final TextView textCurrency;

  @NonNull
  public final TextView textDescription;

  @NonNull
  public final TextView textKmCode;

  @NonNull
  public final TextView textNominal;

  @NonNull
  public final TextView textSeries;

  @NonNull
  public final TextView textTheme;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView textYear;

  @NonNull
  public final TextView tvExtendSearch;

  @NonNull
  public final ScrollView viewExtendSearch;

  /**
   * Takes the root and then all thirty views in the same alphabetical order that bind finds them.
   * Many parameters share a type; for example, passing two EditText arguments in each other's
   * place still compiles but fills the wrong fields. The argument list in bind must therefore
   * match this parameter list exactly.
   */
  private FragmentSearchBinding(@NonNull FrameLayout rootView, @NonNull Button btnSearch,
      @NonNull CheckBox checkYearBc, @NonNull EditText editComposition,
      @NonNull EditText editContent, @NonNull AutoCompleteTextView editCountry,
      @NonNull EditText editCurrency, @NonNull EditText editDescription,
      @NonNull EditText editKmCode, @NonNull EditText editNominal, @NonNull EditText editSeries,
      @NonNull EditText editTheme, @NonNull EditText editTitle, @NonNull EditText editYear,
      @NonNull LinearLayout layoutCountryComplete, @NonNull LinearLayout layoutCurrencyComplete,
      @NonNull ListView listCountry, @NonNull ListView listCurrency,
      @NonNull TextView textComposition, @NonNull TextView textCountry,
      @NonNull TextView textCurrency, @NonNull TextView textDescription,
      @NonNull TextView textKmCode, @NonNull TextView textNominal, @NonNull TextView textSeries,
      @NonNull TextView textTheme, @NonNull TextView textTitle, @NonNull TextView textView6,
      @NonNull TextView textYear, @NonNull TextView tvExtendSearch,
      @NonNull ScrollView viewExtendSearch) {
    this.rootView = rootView;
    this.btnSearch = btnSearch;
    this.checkYearBc = checkYearBc;
    this.editComposition = editComposition;
    this.editContent = editContent;
    this.editCountry = editCountry;
    this.editCurrency = editCurrency;
    this.editDescription = editDescription;
    this.editKmCode = editKmCode;
    this.editNominal = editNominal;
    this.editSeries = editSeries;
    this.editTheme = editTheme;
    this.editTitle = editTitle;
    this.editYear = editYear;
    this.layoutCountryComplete = layoutCountryComplete;
    this.layoutCurrencyComplete = layoutCurrencyComplete;
    this.listCountry = listCountry;
    this.listCurrency = listCurrency;
    this.textComposition = textComposition;
    this.textCountry = textCountry;
    this.textCurrency = textCurrency;
    this.textDescription = textDescription;
    this.textKmCode = textKmCode;
    this.textNominal = textNominal;
    this.textSeries = textSeries;
    this.textTheme = textTheme;
    this.textTitle = textTitle;
    this.textView6 = textView6;
    this.textYear = textYear;
    this.tvExtendSearch = tvExtendSearch;
    this.viewExtendSearch = viewExtendSearch;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same FrameLayout on every call: the root that bind was given.
    return rootView;
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout params from the layout are not applied and the
    // root is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root while attaching stays off.
    // The addView below does the attaching, so a true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block, skipping the return. id then still names the view
    // that was not found, because each id is assigned just before its lookup. For example, if
    // btnSearch and checkYearBc are found but editComposition is not, id equals
    // R.id.editComposition at the break, and the exception below names it.
    missingId: {
      id = R.id.btnSearch;
      Button btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.checkYearBc;
      CheckBox checkYearBc = ViewBindings.findChildViewById(rootView, id);
      if (checkYearBc == null) {
        break missingId;
      }

      id = R.id.editComposition;
      EditText editComposition = ViewBindings.findChildViewById(rootView, id);
      if (editComposition == null) {
        break missingId;
      }

      id = R.id.editContent;
      EditText editContent = ViewBindings.findChildViewById(rootView, id);
      if (editContent == null) {
        break missingId;
      }

      id = R.id.editCountry;
      // The result is assigned to an AutoCompleteTextView variable, so a plain EditText under this
      // id would be found but fail here with ClassCastException.
      AutoCompleteTextView editCountry = ViewBindings.findChildViewById(rootView, id);
      if (editCountry == null) {
        break missingId;
      }

      id = R.id.editCurrency;
      EditText editCurrency = ViewBindings.findChildViewById(rootView, id);
      if (editCurrency == null) {
        break missingId;
      }

      id = R.id.editDescription;
      EditText editDescription = ViewBindings.findChildViewById(rootView, id);
      if (editDescription == null) {
        break missingId;
      }

      id = R.id.editKmCode;
      EditText editKmCode = ViewBindings.findChildViewById(rootView, id);
      if (editKmCode == null) {
        break missingId;
      }

      id = R.id.editNominal;
      EditText editNominal = ViewBindings.findChildViewById(rootView, id);
      if (editNominal == null) {
        break missingId;
      }

      id = R.id.editSeries;
      EditText editSeries = ViewBindings.findChildViewById(rootView, id);
      if (editSeries == null) {
        break missingId;
      }

      id = R.id.editTheme;
      EditText editTheme = ViewBindings.findChildViewById(rootView, id);
      if (editTheme == null) {
        break missingId;
      }

      id = R.id.editTitle;
      EditText editTitle = ViewBindings.findChildViewById(rootView, id);
      if (editTitle == null) {
        break missingId;
      }

      id = R.id.editYear;
      EditText editYear = ViewBindings.findChildViewById(rootView, id);
      if (editYear == null) {
        break missingId;
      }

      id = R.id.layoutCountryComplete;
      LinearLayout layoutCountryComplete = ViewBindings.findChildViewById(rootView, id);
      if (layoutCountryComplete == null) {
        break missingId;
      }

      id = R.id.layoutCurrencyComplete;
      LinearLayout layoutCurrencyComplete = ViewBindings.findChildViewById(rootView, id);
      if (layoutCurrencyComplete == null) {
        break missingId;
      }

      // listCountry and listCurrency are both ListView. If the layout swapped their ids, both
      // lookups would still succeed and each view would land in the other's field; only the id
      // decides which field a view goes to.
      id = R.id.listCountry;
      ListView listCountry = ViewBindings.findChildViewById(rootView, id);
      if (listCountry == null) {
        break missingId;
      }

      id = R.id.listCurrency;
      ListView listCurrency = ViewBindings.findChildViewById(rootView, id);
      if (listCurrency == null) {
        break missingId;
      }

      id = R.id.textComposition;
      TextView textComposition = ViewBindings.findChildViewById(rootView, id);
      if (textComposition == null) {
        break missingId;
      }

      id = R.id.textCountry;
      TextView textCountry = ViewBindings.findChildViewById(rootView, id);
      if (textCountry == null) {
        break missingId;
      }

      id = R.id.textCurrency;
      TextView textCurrency = ViewBindings.findChildViewById(rootView, id);
      if (textCurrency == null) {
        break missingId;
      }

      id = R.id.textDescription;
      TextView textDescription = ViewBindings.findChildViewById(rootView, id);
      if (textDescription == null) {
        break missingId;
      }

      id = R.id.textKmCode;
      TextView textKmCode = ViewBindings.findChildViewById(rootView, id);
      if (textKmCode == null) {
        break missingId;
      }

      id = R.id.textNominal;
      TextView textNominal = ViewBindings.findChildViewById(rootView, id);
      if (textNominal == null) {
        break missingId;
      }

      id = R.id.textSeries;
      TextView textSeries = ViewBindings.findChildViewById(rootView, id);
      if (textSeries == null) {
        break missingId;
      }

      id = R.id.textTheme;
      TextView textTheme = ViewBindings.findChildViewById(rootView, id);
      if (textTheme == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // Required like every other id here. Removing this element from the layout makes every bind
      // call throw for it.
      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.textYear;
      TextView textYear = ViewBindings.findChildViewById(rootView, id);
      if (textYear == null) {
        break missingId;
      }

      id = R.id.tvExtendSearch;
      TextView tvExtendSearch = ViewBindings.findChildViewById(rootView, id);
      if (tvExtendSearch == null) {
        break missingId;
      }

      // Last lookup: a missing viewExtendSearch is reported only when all 29 earlier views were
      // found, since the first miss always ends the search.
      id = R.id.viewExtendSearch;
      ScrollView viewExtendSearch = ViewBindings.findChildViewById(rootView, id);
      if (viewExtendSearch == null) {
        break missingId;
      }

      // Reached only after all thirty lookups succeed; the arguments follow the constructor's
      // parameter order.
      return new FragmentSearchBinding((FrameLayout) rootView, btnSearch, checkYearBc,
          editComposition, editContent, editCountry, editCurrency, editDescription, editKmCode,
          editNominal, editSeries, editTheme, editTitle, editYear, layoutCountryComplete,
          layoutCurrencyComplete, listCountry, listCurrency, textComposition, textCountry,
          textCurrency, textDescription, textKmCode, textNominal, textSeries, textTheme, textTitle,
          textView6, textYear, tvExtendSearch, viewExtendSearch);
    }
    // Reached only through a break. The resource name of the id that failed goes into the message,
    // so the exception identifies the missing element instead of showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
