/*
 * Shows a spinner of the flags read from the database and passes the chosen Flag to the callback
 * given to newInstance when Select is pressed, then closes. Both the button view and the dropdown
 * rows show each flag's localizedTitle.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.List;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.models.Flag;
import ru.pribeto.catalog.utils.MLog;

public class SelectFlagDialog extends DialogFragment
{
	public static final String LOG_TAG = "Catalog:SelectFlagDialog:";

	private MainActivity mActivity;
	private OnSelectFlag callback;

	public static SelectFlagDialog newInstance(OnSelectFlag cb)
	{
		SelectFlagDialog dialog = new SelectFlagDialog();
		// The callback is held only in a field, not in the arguments. A dialog recreated by the
		// system has none, so onCreate closes it instead of dropping the choice.
		dialog.callback = cb;
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MLog.d(LOG_TAG, " onCreate");
		setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog_NoActionBar);
		// dismiss here also happens when the caller passed null, not only after the system
		// recreates the dialog.
		if (callback == null) dismiss();
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		MLog.d(LOG_TAG, " onAttach");
		mActivity = (MainActivity) context;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		MLog.d(LOG_TAG, " onDetach");
		mActivity = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		MLog.d(LOG_TAG, " onCreateView");
		// A touch outside the dialog does not close it, so the Select button is the usual way to
		// close it.
		getDialog().setCanceledOnTouchOutside(false);

		View v = inflater.inflate(R.layout.dialog_select_flag, container, false);

		final Spinner spinner = v.findViewById(R.id.spinSelectFlag);
		spinner.setAdapter(new FlagAdapter(mActivity, R.layout.spinner_item, Flag.getFlags(mActivity.getDB())));

		Button btnSelect = v.findViewById(R.id.btnSelect);
		// The chosen flag is passed on only while a callback exists; the dialog closes either way.
		btnSelect.setOnClickListener(view -> {
			if(callback != null){
				Flag flag = (Flag) spinner.getSelectedItem();
				MLog.d(LOG_TAG, "change flag: " + flag.id);
				callback.change(flag);
			}
			dismiss();
		});

		return v;
	}

	public interface OnSelectFlag
	{
		void change(Flag flag);
	}

	/**
	 * Each row is the spinner_item TextView from ArrayAdapter with its text replaced by
	 * localizedTitle, so Flag.toString is never shown.
	 */
	public class FlagAdapter extends ArrayAdapter<Flag>
	{
		public FlagAdapter(Activity activity, int textViewResourceId, List<Flag> objects)
		{
			super(activity, textViewResourceId, objects);
		}

		@NonNull
		@Override
		public View getView(int position, View convertView, @NonNull ViewGroup parent)
		{
			Flag item = getItem(position);
			TextView v = (TextView) super.getView(position, convertView, parent);
			v.setText(item.localizedTitle());
			return v;
		}

		@Override
		public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent)
		{
			Flag item = getItem(position);
			// The dropdown uses super.getView rather than super.getDropDownView, so the open list
			// uses the same spinner_item layout as the closed spinner.
			TextView v = (TextView) super.getView(position, convertView, parent);
			v.setText(item.localizedTitle());
			return v;
		}
	}
}
