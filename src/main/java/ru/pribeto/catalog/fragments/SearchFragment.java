/*
 * Provides a search form for catalogue items of one subject and shows the matches in the host
 * activity. A search request is a Bundle that holds only the non-empty form fields. It is handed
 * to MainAsyncTask, and the reply arrives as a broadcast with the action
 * "ru.pribeto.catalog.action.broadcast.updated". The receiver for that broadcast exists only
 * between onResume and onPause, so replies are processed only while the fragment is resumed. The
 * country list is requested once and cached in mCountries, which feeds the country autocomplete
 * adapter. The adapter's filter does case-insensitive substring matching against that list.
 */
package ru.pribeto.catalog.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.models.Country;
import ru.pribeto.catalog.models.Search_result;
import ru.pribeto.catalog.services.MainAsyncTask;
import ru.pribeto.catalog.utils.MLog;

@SuppressWarnings("WeakerAccess")
public class SearchFragment extends Fragment {
	/**
	 * Prefix put on every MLog message from this fragment and its inner classes.
	 */
	public static final String LOG_TAG = "Catalog:SearchFrg:";
	/**
	 * Set in onAttach and cleared in onDetach; the title, receiver registration, progress bar,
	 * error view and result display all go through it.
	 */
	private MainActivity mActivity = null;
	private ScrollView viewExtendSearch;
	private EditText mEditContent;
	private EditText mEditNominal;
	private EditText mEditCurrency;
	private EditText mEditComposition;
	private EditText mEditYear;
	private CheckBox mCheckYearBc;

	private AutoCompleteTextView mEditCountry;
	private EditText mEditTitle;
	private EditText mEditSeries;
	private EditText mEditTheme;
	private EditText mEditDescription;
	private EditText mEditKmCode;

	private ListView mListCountry;
	private ListView mListCurrency;
	private LinearLayout layoutCountryComplete;
	private LinearLayout layoutCurrencyComplete;

	/**
	 * Kept on the fragment rather than on the view, so onCreateView can reopen the extended block
	 * in the state the user last left it.
	 */
	private boolean showedExtendSearch = false;
	/**
	 * Sent as "subject_id" with every request; replies carrying a different positive subject id
	 * are dropped by the receiver.
	 */
	private long mSubjectId = 1;

	// список токенов для поиска
	private ArrayList<String> mTokens = new ArrayList<>();
	private CountryAdapter mCountryAdapter;
	/**
	 * Null until the first successful countries reply, which is how onResume decides whether to
	 * request the countries or reuse this cache.
	 */
	private ArrayList<Country> mCountries;  // список всех стран заданного предмета

	// Широковещательный приемник для взаимодействия с сервисом
	private SearchBroadcastReceiver mBroadcastReceiver;

	public static SearchFragment newInstance() {
		return new SearchFragment();
	}

	/**
	 * Only stores the id, which is read when the next request is built.
	 */
	public void setSubject(long subjectId) {
		MLog.d(LOG_TAG, "setSubjectId:" + subjectId);
		mSubjectId = subjectId;
	}

	public SearchFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_search, container, false);

		MLog.d(LOG_TAG, "onCreateView:" + mSubjectId);

		mEditContent = (EditText) rootView.findViewById(R.id.editContent);
		// Gets its adapter later, either in onResume from the cache or when the countries reply
		// arrives.
		mEditCountry = (AutoCompleteTextView) rootView.findViewById(R.id.editCountry);
		mEditTitle = (EditText) rootView.findViewById(R.id.editTitle);
		mEditNominal = (EditText) rootView.findViewById(R.id.editNominal);
		mEditCurrency = (EditText) rootView.findViewById(R.id.editCurrency);
		mEditComposition = (EditText) rootView.findViewById(R.id.editComposition);
		mEditYear = (EditText) rootView.findViewById(R.id.editYear);
		mCheckYearBc = (CheckBox) rootView.findViewById(R.id.checkYearBc);
		mEditSeries = (EditText) rootView.findViewById(R.id.editSeries);
		mEditTheme = (EditText) rootView.findViewById(R.id.editTheme);
		mEditDescription = (EditText)rootView.findViewById(R.id.editDescription);
		mEditKmCode = (EditText)rootView.findViewById(R.id.editKmCode);

		final TextView tvExtendSearch = (TextView) rootView.findViewById(R.id.tvExtendSearch);

		final Button btnSearch = (Button) rootView.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSearch();
			}
		});

		viewExtendSearch = (ScrollView) rootView.findViewById(R.id.viewExtendSearch);
		// Restores the extended block and its arrow icon from the saved flag, because the view is
		// rebuilt on each onCreateView.
		if (showedExtendSearch) {
			viewExtendSearch.setVisibility(View.VISIBLE);
			tvExtendSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_block_opened, 0, 0, 0);
		} else {
			viewExtendSearch.setVisibility(View.GONE);
			tvExtendSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_block_closed, 0, 0, 0);
		}

		tvExtendSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles on the current visibility and keeps showedExtendSearch in step, so a
				// recreated view reopens the same way.
				if( viewExtendSearch.getVisibility() == View.GONE ){
					viewExtendSearch.setVisibility(View.VISIBLE);
					showedExtendSearch = true;
					tvExtendSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_block_opened, 0, 0, 0);
				} else {
					viewExtendSearch.setVisibility(View.GONE);
 					showedExtendSearch = false;
					tvExtendSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_block_closed, 0, 0, 0);
				}
			}
		});

// Установка слушателей для автодополнения
        mEditCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The position indexes the adapter's current, possibly filtered list, because
            // publishResults replaces the adapter contents with the suggestions.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // get selected Country
                Country country = mCountryAdapter.getItem(position);
                // push name to edit text
                mEditCountry.setText(country.getName());
            }
        });

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		MLog.d(LOG_TAG, "onResume:" + mSubjectId);
		// mActivity is already set here, because onAttach runs before onResume.
		mActivity.setTitle(R.string.menu_search);

// Создаем новый BroadcastReceiver для взаимодействия с сервисом
		mBroadcastReceiver = new SearchBroadcastReceiver();
		// Создаем фильтр для BroadcastReceiver
		IntentFilter intentFilter = new IntentFilter(
				"ru.pribeto.catalog.action.broadcast.updated");
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		// Регистрируем BroadcastReceiver
		ContextCompat.registerReceiver(mActivity, mBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

		// The countries are requested only while the cache is empty; otherwise a new adapter is
		// filled from the cache and bound to the current activity.
		if (mCountries == null) {
			getCountries();
		} else {
			mCountryAdapter = new CountryAdapter(mActivity);
			mCountryAdapter.clear();
			mCountryAdapter.addAll(mCountries);
			mEditCountry.setAdapter(mCountryAdapter);
		}

	}

	@Override
	public void onPause() {
		MLog.d(LOG_TAG, "onPause:" + mSubjectId);
		// The null check prevents a second unregister, and clearing the field lets the next
		// onResume register a fresh receiver.
		if (mBroadcastReceiver != null) {
			mActivity.unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
		super.onPause();
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		MLog.d(LOG_TAG, " onAttach");
		// Any host that is not a MainActivity makes this cast throw ClassCastException.
		mActivity = (MainActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		MLog.d(LOG_TAG, " onDetach");
		mActivity = null;
	}

    /**
     * Builds the request and returns immediately; the outcome arrives later through
     * SearchBroadcastReceiver. A field is added only when its text is non-empty, so an absent key
     * means no criterion. Text made only of spaces is not empty and is sent unchanged.
     */
    public void startSearch() {
        Bundle params = new Bundle();
        // команда 35 - поиск типов монет
        params.putInt("command", MainAsyncTask.COMMAND_SMART_SEARCH);
        params.putLong("subject_id", mSubjectId);

        mTokens.clear();
        if( ! mEditContent.getText().toString().isEmpty()) {
            params.putString("content", mEditContent.getText().toString());
        }
        if( !  mEditCountry.getText().toString().isEmpty()) {
            params.putString("country", mEditCountry.getText().toString());
        }
        if( ! mEditTitle.getText().toString().isEmpty()) {
            params.putString("title", mEditTitle.getText().toString());
        }
        if( ! mEditNominal.getText().toString().isEmpty()) {
            params.putString("nominal", mEditNominal.getText().toString());
        }
        if( ! mEditCurrency.getText().toString().isEmpty()) {
            params.putString("currency", mEditCurrency.getText().toString());
        }
        if( ! mEditComposition.getText().toString().isEmpty()) {
            params.putString("composition", mEditComposition.getText().toString());
        }
        // For example, "1900" is sent as the int 1900, while "19a" stops the whole search without
        // sending anything.
        if( !mEditYear.getText().toString().isEmpty() ) {
            // Integer.parseInt throws NumberFormatException for text that is not a whole number
            // within int range; the search is then not started and the year field gets focus.
            try {
                params.putInt("year", Integer.parseInt(mEditYear.getText().toString()));
            } catch (NumberFormatException e) {
                mEditYear.requestFocus();
                return;
            }
        }
        // The "bc" key is present only when the box is checked; an unchecked box adds nothing,
        // rather than adding false.
        if( mCheckYearBc.isChecked() ) {
            params.putBoolean("bc", true);
        }
        if( ! mEditSeries.getText().toString().isEmpty() ){
            params.putString("series", mEditSeries.getText().toString());
        }
        if( ! mEditTheme.getText().toString().isEmpty()){
            params.putString("theme", mEditTheme.getText().toString());
        }
		if( ! mEditDescription.getText().toString().isEmpty()){
			params.putString("description", mEditDescription.getText().toString());
		}
		if( ! mEditKmCode.getText().toString().isEmpty() ){
			params.putString("km_code", mEditKmCode.getText().toString());
		}

		(new MainAsyncTask()).start(params);
	}
	
	/**
	 * Only starts the request; the list is stored and bound in the receiver's COMMAND_COUNTRIES
	 * branch.
	 */
	public void getCountries() {
		Bundle params = new Bundle();
		// команда 5 - страны заданного предмета
		params.putInt("command", MainAsyncTask.COMMAND_COUNTRIES);
		params.putLong("subject_id", mSubjectId);
		(new MainAsyncTask()).start(params);
	}

	/**
	 * An inner class, so it reads and updates the fragment's fields directly, including
	 * mSubjectId, mCountries and mActivity.
	 */
	public class SearchBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("status", 0);
			String message = intent.getStringExtra("message");

			Bundle resultData = intent.getBundleExtra("output");
			long subjectId = resultData.getLong("subject_id", 0);
			// Replies without a subject id read as 0 and pass this check. With mSubjectId 1, a
			// reply for subject 2 returns here, but a reply with no subject id is processed.
			if (subjectId > 0 && subjectId != mSubjectId) return;
			int command = resultData.getInt("command", 0);
			MLog.d(LOG_TAG, "receive BROADCAST=" +flag);
			// The status codes are 3 for start, 1 for ok, 2 for error and 0 for ignore; any other
			// value matches no case and does nothing.
			switch (flag) {
				case 3: // start
					MLog.d(LOG_TAG, "receive BROADCAST start");
					// Progress is shown only for searches, so the countries request loads without
					// a spinner.
					if( command == MainAsyncTask.COMMAND_SMART_SEARCH ) {
						mActivity.showProgressBar();
						mActivity.hideError();
					}
					break;
				case 1: // ok
					MLog.d(LOG_TAG, "receive BROADCAST ok");
					MLog.d(LOG_TAG, "command="+command);
					// The progress bar is hidden on every ok reply, whatever the command and
					// whether or not "success" is true.
					mActivity.hideProgressBar();
					if( resultData.getBoolean("success", false)) {
						if( command == MainAsyncTask.COMMAND_SMART_SEARCH ){
							Search_result sr = resultData.getParcelable("search_result");
							mActivity.hideError();
							// Closes the soft keyboard through the window token of the content
							// field before the results are shown.
							InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(mEditContent.getWindowToken(), 0);
							mActivity.showCoinTypes(sr);
						} else if( command == MainAsyncTask.COMMAND_COUNTRIES ) {
							ArrayList<Country> border = resultData.getParcelableArrayList("countries");
							MLog.d(LOG_TAG, "countries:" + subjectId + " size="+border.size());
							// Stricter than the check above: a countries reply with no subject id
							// (0) passed that filter but is not used here.
							if( subjectId == mSubjectId ) {
								Collections.sort(border, Country.getCompByTitle());
								// The first reply's list becomes the cache, and later replies are
								// copied into that same list object, which is the one the adapter
								// filter reads.
								if( mCountries == null ) {
									mCountries = border;
								} else {
									mCountries.clear();
									mCountries.addAll(border);
								}
								// заполнение автодополнения
								mCountryAdapter = new CountryAdapter(mActivity);
								mEditCountry.setAdapter(mCountryAdapter);
								mCountryAdapter.clear();
								MLog.d(LOG_TAG, "Countries:" + subjectId + " size="+mCountries.size());
								mCountryAdapter.addAll(mCountries);
								mCountryAdapter.notifyDataSetChanged();
								mActivity.hideError();
							}
						}
					} else if( command == MainAsyncTask.COMMAND_SMART_SEARCH ) {
						// Falls back to the default error text when the reply has no "message".
						String errorMsg = resultData.getString("message", getString(R.string.defaultErrorMsg));
						// The retry runs startSearch again, which reads the form fields as they
						// are at that moment.
						mActivity.showError(errorMsg, new MainActivity.OnUpdateData() {
							public void onUpdate() {
								startSearch();
							}
						});
					}
					break;
				case 2: // error
					MLog.e(LOG_TAG, "receive BROADCAST error:" + message);
					MLog.d(LOG_TAG, "command="+command);
					mActivity.hideProgressBar();
					// For a countries request, an error only hides the progress bar.
					if( command == MainAsyncTask.COMMAND_SMART_SEARCH )
						mActivity.showError(message, new MainActivity.OnUpdateData() {
						public void onUpdate() {
							startSearch();
						}
					});
					break;
				case 0: // ignore
					MLog.d(LOG_TAG, "receive BROADCAST ignore");
					break;
			}
		}
	}

	/**
	 * Shows country suggestions for the autocomplete field. The displayed items live in the
	 * adapter's own list, while the filter always starts from mCountries, so clearing the adapter
	 * never loses the source data.
	 */
	public class CountryAdapter extends ArrayAdapter<Country> implements Filterable {
		Context mContext;
		/* Инициализация ArrayAdapter */
		public CountryAdapter(Context context){
			super(context, R.layout.list_item_autocomplete);
			mContext = context;
		}
		/**
		 * This method inflates a custom view and extracts views from items
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows use the list_item_autocomplete layout; a new view is inflated only when no
			// recycled one is given.
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			if( convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_autocomplete, parent, false);
				holder = new ViewHolder(convertView);
				// The holder is stored in the view's tag, so a recycled row skips findViewById.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Country item = getItem(position);
			// The row shows getName(), while the filter matches on the title field.
			holder.countryName.setText(item.getName());
			return convertView;
		}
		private class ViewHolder {
			private final TextView countryName;
			/**
			 * Create layout views
			 */
			public ViewHolder(View view) {
				countryName = (TextView) view.findViewById(R.id.item);

			}
		}

		/**
		 * This method returns suggestions to an AutoCompleteTextView
		 * suggestions is a filtered list
		 */

		@Override
		public Filter getFilter() {
			// A new Filter is created on each call, and all of them read the fragment's
			// mCountries.
			return new Filter() {
				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence prefix, FilterResults results) {
					// Null results leave the current suggestions unchanged.
					if ((results != null) && (results.values != null)) {
						clear();//Clear the adapter items
						addAll((ArrayList<Country>) results.values);
						notifyDataSetChanged();
					}
				}
				/**
				 * Invoked in a worker thread to filter
				 * the data according to the constraint.
				 */
				@Override
				protected FilterResults performFiltering(CharSequence prefix) {
					FilterResults results = new FilterResults();
					// An empty or null prefix returns the whole country list.
					if ((prefix == null || prefix.length() == 0)) {
						results.values = mCountries;
						results.count = mCountries.size();
					} else {
						ArrayList<Country> suggestions = new ArrayList<>();
						for (Country country: mCountries) {
							// Case-insensitive substring match on the trimmed input. For example,
							// "  rus" becomes "rus", which matches both "Russia" and "Belarus".
							if (country.title.toLowerCase().contains(String.valueOf(prefix).toLowerCase().trim())){
								suggestions.add(country);
							}
						}
						results.values = suggestions;
						results.count = suggestions.size();
					}
					return results;
				}
			};
		}

	}

}
