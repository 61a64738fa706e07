/*
 * Shows a dialog of checkboxes for choosing which statistic sections to share, writes each choice
 * as a boolean into the caller's Bundle, and passes that Bundle to MainActivity.shareStatistic.
 * When stat_type is 3 it skips the dialog and shares at once. stat_type and currencyId decide
 * which distribution boxes are hidden and which keys are written.
 */
package ru.pribeto.catalog.views;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.activities.MainActivity;

public class ShareStat {
    public static final String LOG_TAG = "Catalog:ShareStat:";
    private final MainActivity mActivity;

    public interface OnDialogCloseListener {
        void dialogClose();
    }

    public interface OnRequestCloseListener {
        void requestClose(Boolean value);
    }

    public ShareStat(MainActivity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * args must be non-null. It is read for stat_type and then changed in place, so the caller's
     * Bundle gains the is_* keys.
     */
    public void show(long currencyId, Bundle args, OnDialogCloseListener callback) {

        View view = mActivity.getLayoutInflater().inflate(R.layout.dialog_share_stat, null);
        // A missing stat_type reads as 0, the most restricted layout.
        int stat_type = args.getInt("stat_type", 0);

        // this statistic type is shared directly, without the options dialog
        if (stat_type == 3) {
            mActivity.shareStatistic(currencyId, args, new MainActivity.CreateLinkCallback() {
                @Override
                public void Done() {
                    if (callback != null) callback.dialogClose();
                }
                @Override
                public void Error(String message) {
                    if (callback != null) callback.dialogClose();
                }
            });
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AppTheme_Dialog_NoActionBar);
        builder.setView(view);
        builder.setCancelable(true);
        final CheckBox cbMap = view.findViewById(R.id.cbMap),
                cbItems = view.findViewById(R.id.cbItems),
                cbTypes = view.findViewById(R.id.cbTypes),
                cbCountries = view.findViewById(R.id.cbCountries),
                cbWeight = view.findViewById(R.id.cbWeight),
                cbPrice = view.findViewById(R.id.cbPrice),
                cbDistYears = view.findViewById(R.id.cbDistYears),
                cbDistQualities = view.findViewById(R.id.cbDistQualities),
                cbDistCompositions = view.findViewById(R.id.cbDistCompositions),
                cbDistDistributions = view.findViewById(R.id.cbDistDistributions),
                cbDistCurrencies = view.findViewById(R.id.cbDistCurrencies),
                cbDistCollections = view.findViewById(R.id.cbDistCollections);
        // Type 0 hides every distribution box, and the click handler writes no is_dist_* keys for
        // it.
        if (stat_type == 0) {
            cbDistYears.setVisibility(View.GONE);
            cbDistQualities.setVisibility(View.GONE);
            cbDistCompositions.setVisibility(View.GONE);
            cbDistDistributions.setVisibility(View.GONE);
            cbDistCurrencies.setVisibility(View.GONE);
            cbDistCollections.setVisibility(View.GONE);
        }
        if (stat_type == 2) {
            cbDistCollections.setVisibility(View.GONE);
        }
        // For currencyId 2 the composition and distribution boxes are hidden; the handler writes
        // those two keys only when currencyId is 1.
        if (currencyId == 2L) {
            cbDistCompositions.setVisibility(View.GONE);
            cbDistDistributions.setVisibility(View.GONE);
        }

        final AlertDialog dialogShare = builder.create();
        final Button btnShareStat = view.findViewById(R.id.btnShareStat);
        // The button is disabled until shareStatistic reports Done or Error, so repeated taps
        // cannot start overlapping shares.
        btnShareStat.setOnClickListener((View v) -> {
            btnShareStat.setEnabled(false);
            args.putBoolean("is_map", cbMap.isChecked());
            args.putBoolean("is_items", cbItems.isChecked());
            args.putBoolean("is_types", cbTypes.isChecked());
            args.putBoolean("is_countries", cbCountries.isChecked());
            args.putBoolean("is_weight", cbWeight.isChecked());
            args.putBoolean("is_price", cbPrice.isChecked());
            // Mirrors the visibility rules above: type 2 omits is_dist_collections, and a non-zero
            // type adds the years, qualities and currencies keys.
            if (stat_type != 0) {
                args.putBoolean("is_dist_years", cbDistYears.isChecked());
                args.putBoolean("is_dist_qualities", cbDistQualities.isChecked());
                args.putBoolean("is_dist_currencies", cbDistCurrencies.isChecked());
                if (stat_type != 2) {
                    args.putBoolean("is_dist_collections", cbDistCollections.isChecked());
                }
                if (currencyId == 1L) {
                    args.putBoolean("is_dist_compositions", cbDistCompositions.isChecked());
                    args.putBoolean("is_dist_distributions", cbDistDistributions.isChecked());
                }
            }
            mActivity.shareStatistic(currencyId, args, new MainActivity.CreateLinkCallback() {
                @Override
                public void Done() {
                    dialogShare.dismiss();
                    btnShareStat.setEnabled(true);
                    if (callback != null) callback.dialogClose();
                }
                @Override
                public void Error(String message) {
                    dialogShare.dismiss();
                    btnShareStat.setEnabled(true);
                    if (callback != null) callback.dialogClose();
                }
            });
        });
        // Closes the dialog and notifies the caller without sharing or changing args.
        view.findViewById(R.id.btnCancel).setOnClickListener((View v) -> {
            dialogShare.dismiss();
            if (callback != null) callback.dialogClose();
        });

        dialogShare.show();

    }

}
