/*
 * Holds typed references to the table_diff_backup layout: a RelativeLayout containing a
 * TableLayout, two message text views, and two sets of six text views. One set is prefixed Local
 * and the other Remote, and both use the same six suffixes. A caller obtains an instance from
 * inflate, which inflates the layout and passes the root to bind, or from bind on an existing
 * tree. bind resolves all fifteen children by id before calling the private constructor, so no
 * field of a finished instance is null. A missing id raises a NullPointerException naming it.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class TableDiffBackupBinding implements ViewBinding {
  /**
   * Stored as RelativeLayout, so bind's cast requires that type for the layout's top element, and
   * getRoot returns it without further casting.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Found by id like the text views. bind does not check that the text views sit inside this
   * table.
   */
  @NonNull
  public final TableLayout tableLayout;

  /**
   * The Local and Remote fields pair by suffix, for example tvLocalSell with tvRemoteSell. Both
   * sets are resolved independently, and the field order here matches the constructor's parameter
   * order.
   */
  @NonNull
  public final TextView tvLocalChanged;

  @NonNull
  public final TextView tvLocalCollection;

  @NonNull
  public final TextView tvLocalExchange;

  @NonNull
  public final TextView tvLocalNeednot;

  @NonNull
  public final TextView tvLocalSell;

  @NonNull
  public final TextView tvLocalWant;

  @NonNull
  public final TextView tvMessageBottom;

  @NonNull
  public final TextView tvMessageTop;

  @NonNull
  public final TextView tvRemoteChanged;

  @NonNull
  public final TextView tvRemoteCollection;

  @NonNull
  public final TextView tvRemoteExchange;

  @NonNull
  public final TextView tvRemoteNeednot;

  @NonNull
  public final TextView tvRemoteSell;

  @NonNull
  public final TextView tvRemoteWant;

  /**
   * Private: only bind calls it, after every argument has been found non-null, and it assigns each
   * argument to the field of the same name.
   */
  private TableDiffBackupBinding(@NonNull RelativeLayout rootView,
      @NonNull TableLayout tableLayout, @NonNull TextView tvLocalChanged,
      @NonNull TextView tvLocalCollection, @NonNull TextView tvLocalExchange,
      @NonNull TextView tvLocalNeednot, @NonNull TextView tvLocalSell,
      @NonNull TextView tvLocalWant, @NonNull TextView tvMessageBottom,
      @NonNull TextView tvMessageTop, @NonNull TextView tvRemoteChanged,
      @NonNull TextView tvRemoteCollection, @NonNull TextView tvRemoteExchange,
      @NonNull TextView tvRemoteNeednot, @NonNull TextView tvRemoteSell,
      @NonNull TextView tvRemoteWant) {
    this.rootView = rootView;
    this.tableLayout = tableLayout;
    this.tvLocalChanged = tvLocalChanged;
    this.tvLocalCollection = tvLocalCollection;
    this.tvLocalExchange = tvLocalExchange;
    this.tvLocalNeednot = tvLocalNeednot;
    this.tvLocalSell = tvLocalSell;
    this.tvLocalWant = tvLocalWant;
    this.tvMessageBottom = tvMessageBottom;
    this.tvMessageTop = tvMessageTop;
    this.tvRemoteChanged = tvRemoteChanged;
    this.tvRemoteCollection = tvRemoteCollection;
    this.tvRemoteExchange = tvRemoteExchange;
    this.tvRemoteNeednot = tvRemoteNeednot;
    this.tvRemoteSell = tvRemoteSell;
    this.tvRemoteWant = tvRemoteWant;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Produces a detached tree with no parent, so no layout parameters are generated for the root.
   */
  @NonNull
  public static TableDiffBackupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TableDiffBackupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the inflated RelativeLayout, not the parent, comes back.
    // The parent still provides layout parameters.
    View root = inflater.inflate(R.layout.table_diff_backup, parent, false);
    // A true flag with a null parent fails at addView with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TableDiffBackupBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order, and id is overwritten before each one. If tvLocalSell and
    // tvRemoteSell are both missing, the break happens at the sixth lookup with id equal to
    // R.id.tvLocalSell, and the remote view is never checked.
    missingId: {
      id = R.id.tableLayout;
      TableLayout tableLayout = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout == null) {
        break missingId;
      }

      id = R.id.tvLocalChanged;
      TextView tvLocalChanged = ViewBindings.findChildViewById(rootView, id);
      if (tvLocalChanged == null) {
        break missingId;
      }

      id = R.id.tvLocalCollection;
      TextView tvLocalCollection = ViewBindings.findChildViewById(rootView, id);
      if (tvLocalCollection == null) {
        break missingId;
      }

      id = R.id.tvLocalExchange;
      TextView tvLocalExchange = ViewBindings.findChildViewById(rootView, id);
      if (tvLocalExchange == null) {
        break missingId;
      }

      id = R.id.tvLocalNeednot;
      TextView tvLocalNeednot = ViewBindings.findChildViewById(rootView, id);
      if (tvLocalNeednot == null) {
        break missingId;
      }

      id = R.id.tvLocalSell;
      TextView tvLocalSell = ViewBindings.findChildViewById(rootView, id);
      if (tvLocalSell == null) {
        break missingId;
      }

      id = R.id.tvLocalWant;
      TextView tvLocalWant = ViewBindings.findChildViewById(rootView, id);
      if (tvLocalWant == null) {
        break missingId;
      }

      id = R.id.tvMessageBottom;
      TextView tvMessageBottom = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageBottom == null) {
        break missingId;
      }

      id = R.id.tvMessageTop;
      TextView tvMessageTop = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageTop == null) {
        break missingId;
      }

      id = R.id.tvRemoteChanged;
      TextView tvRemoteChanged = ViewBindings.findChildViewById(rootView, id);
      if (tvRemoteChanged == null) {
        break missingId;
      }

      id = R.id.tvRemoteCollection;
      TextView tvRemoteCollection = ViewBindings.findChildViewById(rootView, id);
      if (tvRemoteCollection == null) {
        break missingId;
      }

      id = R.id.tvRemoteExchange;
      TextView tvRemoteExchange = ViewBindings.findChildViewById(rootView, id);
      if (tvRemoteExchange == null) {
        break missingId;
      }

      id = R.id.tvRemoteNeednot;
      TextView tvRemoteNeednot = ViewBindings.findChildViewById(rootView, id);
      if (tvRemoteNeednot == null) {
        break missingId;
      }

      id = R.id.tvRemoteSell;
      TextView tvRemoteSell = ViewBindings.findChildViewById(rootView, id);
      if (tvRemoteSell == null) {
        break missingId;
      }

      id = R.id.tvRemoteWant;
      TextView tvRemoteWant = ViewBindings.findChildViewById(rootView, id);
      if (tvRemoteWant == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded.
      return new TableDiffBackupBinding((RelativeLayout) rootView, tableLayout, tvLocalChanged,
          tvLocalCollection, tvLocalExchange, tvLocalNeednot, tvLocalSell, tvLocalWant,
          tvMessageBottom, tvMessageTop, tvRemoteChanged, tvRemoteCollection, tvRemoteExchange,
          tvRemoteNeednot, tvRemoteSell, tvRemoteWant);
    }
    // getResourceName converts the numeric id left by the break into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
