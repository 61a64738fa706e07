/*
 * Shows a dialog where the user picks a flag for one coin from the flags that the activity's
 * database returns, with the coin's current flag preselected in a spinner. Save passes the
 * selected Flag to the callback and closes the dialog; Cancel only closes it. mActivity is set in
 * onAttach and cleared in onDetach, and onCreateView, the adapter and its colours all read it, so
 * they work only while the dialog is attached. The adapter shows each flag's localized title and
 * colours the coin's current flag differently in the open list.
 */
package ru.pribeto.catalog.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import java.util.List;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.models.Coin;
import ru.pribeto.catalog.models.Flag;
import ru.pribeto.catalog.utils.MLog;

public class ChangeFlagDialog
        extends DialogFragment {
    public static final String LOG_TAG = "Catalog:ChangeFlagDialog:";

    private MainActivity mActivity;
    private Coin mCoin;

    private OnChangeFlag callback;

    /**
     * The coin and callback are kept only in fields, not in arguments. A dialog recreated by the
     * system has neither, so onCreate closes it before onCreateView reads mCoin.
     */
    public static ChangeFlagDialog newInstance(Coin coin, OnChangeFlag callback) {
        ChangeFlagDialog fragment = new ChangeFlagDialog();
        fragment.mCoin = coin;
        fragment.callback = callback;

        return fragment;
    }

    public ChangeFlagDialog() {

    }


    /**
     * Called to do initial creation of a fragment.  This is called after
     * onAttach(android.app.Activity) and before
     * onCreateView(LayoutInflater, ViewGroup, Bundle).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d(LOG_TAG, " onCreate");

        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_NoActionBar);
        if (mCoin == null) dismiss();
    }

    /**
     * Called when a fragment is first attached to its context.
     * onCreate(Bundle) will be called after this.
     *
     * @param context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MLog.d(LOG_TAG, " onAttach");
        // The cast requires the host to be a MainActivity; any other host throws
        // ClassCastException while the dialog is being attached.
        mActivity = (MainActivity) context;
    }

    /**
     * Called when the fragment is no longer attached to its activity.  This
     * is called after onDestroy().
     */
    @Override
    public void onDetach() {
        super.onDetach();
        MLog.d(LOG_TAG, " onDetach");
        mActivity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(LOG_TAG, " onCreateView");

        getDialog().setCanceledOnTouchOutside(false);

        View view = inflater.inflate(R.layout.dialog_change_flag, container, false);

        TextView titleDialog = view.findViewById(R.id.titleDialog);
        // A subject_id of exactly 2 selects the banknote title; every other value falls back to
        // the coin title.
        titleDialog.setText(mCoin.subject_id == 2 ? R.string.dialog_change_flag_title_banknote :
                                                    R.string.dialog_change_flag_title_coin
                            );

        Spinner spinChangeFlag = view.findViewById(R.id.spinChangeFlag);
        // The flag list is read from the database each time the view is created, so the spinner
        // shows the flags stored at that moment.
        FlagAdapter flagAdapter = new FlagAdapter(mActivity, R.layout.spinner_item, Flag.getFlags(mActivity.getDB()));

        spinChangeFlag.setAdapter(flagAdapter);
        // ArrayAdapter.getPosition returns the index of the first list item equal to the flag
        // looked up by the coin's flag_id, or -1 if no item is equal to it.
        spinChangeFlag.setSelection(flagAdapter.getPosition(Flag.getFlagById(mActivity.getDB(), mCoin.flag_id)));

        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(v -> dismiss());

        Button btnSave = view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(view1 -> {
            // With no callback the selection is never read, so Save then behaves like Cancel.
            if (callback != null) {
                Flag flag= (Flag) spinChangeFlag.getSelectedItem();
                MLog.d(LOG_TAG, "change flag: " + flag.id);
                callback.change(flag);
            }
            dismiss();
        });

        return view;
    }


    public interface OnChangeFlag{
        void change(Flag flag);
    }

    public class FlagAdapter extends ArrayAdapter<Flag> {
        public FlagAdapter(Activity context, int textViewResourceId, List<Flag> objects) {
            super(context, textViewResourceId, objects);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Flag currentItem = getItem(position);

            TextView label = (TextView) super.getView(position, convertView, parent);
            // ArrayAdapter's super.getView puts the item's toString() into the TextView; this line
            // replaces it with the localized title.
            label.setText(currentItem.localizedTitle());

            return label;
        }
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            Flag currentItem = getItem(position);

            // The drop-down rows also come from super.getView, so they are built from the same
            // spinner_item layout as the closed spinner.
            TextView label = (TextView) super.getView(position, convertView, parent);
            label.setText(currentItem.localizedTitle());

            // The row for the coin's current flag is white and all other rows use the secondary
            // colour. This is set on every call because convertView may be a reused row still
            // holding the previous colour.
            if( mCoin.flag_id == currentItem.id) {
                label.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
            } else {
                label.setTextColor(ContextCompat.getColor(mActivity, R.color.colorSecondary));
            }
            return label;
        }

    }

}
