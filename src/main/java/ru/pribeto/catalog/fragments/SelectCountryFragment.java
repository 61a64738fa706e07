/*
 * Shows every ISO country name in the app language, sorted by name, and ticks the country stored
 * under "select.country", or the detected one if nothing is stored. Typing in the search field
 * filters the adapter through its Filter, which matches a substring of the name against the full
 * list mAllCountries. Tapping a row stores that code and pops the fragment off the back stack.
 * While resumed, it swaps the action bar title and restores it on pause. createJsonFileCountries
 * is a separate helper that writes country names for each app language to a file.
 */
package ru.pribeto.catalog.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.models.Country;
import ru.pribeto.catalog.utils.FileUtils;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;

public class SelectCountryFragment extends Fragment {

	public static final String LOG_TAG = "Catalog:SelCountryFrg:";

	MainActivity mActivity;
	SelectCountryAdapter mAdapter;
	/**
	 * The full list that the filter searches; the adapter holds its own copy, which the filter
	 * clears and refills.
	 */
	ArrayList<SelectCountry> mAllCountries;
	/**
	 * Index in the sorted full list, used only for the first scroll.
	 */
	int m_selectedPosition = 0;
	String m_selectedCountry;
	String mLastTitle;

	public class SelectCountryAdapter extends ArrayAdapter<SelectCountry> implements android.view.View.OnClickListener, Filterable {


		public SelectCountryAdapter(Context context) {
			super(context, R.layout.list_item_select);
			this.mContext = context;
		}

		Context mContext;

		private class ViewHolder {
			private final TextView countryName;
			private final ImageButton checkBtn;

			public ViewHolder(View v) {

				countryName = (TextView) v.findViewById(R.id.item);
				checkBtn = (ImageButton) v.findViewById(R.id.btnCheck);

			}
		}

		@Override
		public void onClick(android.view.View v) {
			Country country = (Country) (Object) getItem((int) v.getTag());
			country.dump();
		}

		@Override
		public android.view.View getView(int position, android.view.View convertView, ViewGroup parent) {
			android.view.View rowView = convertView;
			ViewHolder holder;

			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (rowView == null) {
				rowView = inflater.inflate(R.layout.list_item_select, parent, false);
				holder = new ViewHolder(rowView);
				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}

			SelectCountry country = getItem(position);
			holder.countryName.setText(country.displayName);
			MLog.d(LOG_TAG, "getView:"+country.code+":"+ m_selectedCountry);
			// At most one row shows the tick: the one whose code equals the selected code,
			// ignoring case.
			if(country.code.equalsIgnoreCase(m_selectedCountry)) {
				holder.checkBtn.setVisibility(android.view.View.VISIBLE);
			}else {
				holder.checkBtn.setVisibility(android.view.View.GONE);
			}
			return rowView;
		}

		@Override
		public Filter getFilter() {
			return new Filter() {
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					SelectCountryAdapter.this.clear();
					SelectCountryAdapter.this.addAll((ArrayList) results.values);
					SelectCountryAdapter.this.notifyDataSetChanged();
				}
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {

					FilterResults filterResults = new FilterResults();
					// For example, a query of " RUS " is trimmed and lowercased to "rus" and keeps
					// each name that contains it. An empty or null query returns the whole list.
					if (constraint != null && constraint.length() != 0) {
						ArrayList<SelectCountry> tempList = new ArrayList<>();
						// search content in list view
						for (SelectCountry country : mAllCountries) {
							if (country.displayName.toLowerCase().contains(String.valueOf(constraint).toLowerCase().trim())) {
								tempList.add(country);
							}
						}
						filterResults.values = tempList;
						filterResults.count = tempList.size();
					} else {
						filterResults.values = mAllCountries;
						filterResults.count = mAllCountries.size();
					}
					return filterResults;
				}
			};
		}

	}

	private class SelectCountry{
		public String code;
		public String displayName;
	}

	public static SelectCountryFragment newInstance() {
		SelectCountryFragment fragment = new SelectCountryFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAllCountries = new ArrayList<>();
	}

	@Override
	public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		android.view.View rootView = inflater.inflate(R.layout.fragment_select_country, container, false);

		String countries[] = Locale.getISOCountries();

		// An empty stored value means nothing has been chosen yet, so the detected country is used
		// instead.
		m_selectedCountry = PrefUtils.getString("select.country", "");

		if (m_selectedCountry.isEmpty())
		{
			m_selectedCountry = UILApplication.getDetectedCountryCode();
		}
		int pos = 0;
		for(String code: countries){
			// Names are rendered in the app language, not the device locale, so both sorting and
			// search follow that language.
			Locale loc = new Locale(UILApplication.getLanguage(), code);
			SelectCountry sc = new SelectCountry();
			sc.displayName = loc.getDisplayCountry();
			sc.code= code;
			mAllCountries.add(sc);
		}

		Collections.sort(mAllCountries, new Comparator<SelectCountry>() {
			@Override
			public int compare(SelectCountry lhs, SelectCountry rhs) {
				return lhs.displayName.compareToIgnoreCase(rhs.displayName);
			}
		});

		// Runs after sorting, because sorting changes positions; the index found is what the list
		// scrolls to.
		pos = 0;
		for(SelectCountry sc: mAllCountries){
			if(sc.code.equalsIgnoreCase(m_selectedCountry)){
				m_selectedPosition = pos;
			}
			pos++;
		}

		final ListView listCountries = (ListView) rootView.findViewById(R.id.lvCounries);

		mAdapter = new SelectCountryAdapter(mActivity);
		mAdapter.addAll(mAllCountries);
		listCountries.setAdapter(mAdapter);

		listCountries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
				// Uses the adapter and not mAllCountries, because after filtering the click
				// position refers to the filtered rows.
				SelectCountry item = mAdapter.getItem(position);
				MLog.d(LOG_TAG, "itemClick: position = " + position + ", id = " + id + ", code =" + item.code);
				PrefUtils.putString("select.country", item.code);
				m_selectedCountry = item.code;
				mActivity.getSupportFragmentManager().popBackStack();
			}
		});
		// Posted to the view's queue, so the list scrolls to the stored country after the current
		// setup finishes.
		listCountries.post(new Runnable() {
			@Override
			public void run() {
				listCountries.setSelection(m_selectedPosition);
			}
		});
		EditText inputSearch = (EditText) rootView.findViewById(R.id.filterText);
		inputSearch.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				mAdapter.getFilter().filter(cs);
			}
		});

		return rootView;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		mActivity = (MainActivity) context;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		mActivity = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		MLog.d(LOG_TAG, "onResume");
		// The title is saved here and restored in onPause, and the lifecycle always runs onResume
		// first.
		mLastTitle = mActivity.actionBar.getTitle().toString();
		mActivity.setTitle(R.string.country_label);
	}

	@Override
	public void onPause() {
		super.onPause();
		MLog.d(LOG_TAG, "onPause");
		mActivity.setTitle(mLastTitle);
	}

	/*
	 * Вспомогательный метод.
	 * Сдампить список стран и их кодов в файл countries.json
	 */
	public void createJsonFileCountries() {
		// The output has the shape { "<lang>": [ {"code": ..., "title": ...}, ... ], ... }, with
		// one array for each entry of R.array.language_code.
		try {
			String jsonData = "{\n";

			String languages[] = getResources().getStringArray(R.array.language_code);

			String savedLanguage = UILApplication.getLanguage();
			boolean firstLang = true;
			for(String lang: languages)
			{
				// The names below depend on set_Language changing what UILApplication.getLanguage
				// returns, so the app language is switched for each pass.
				MainActivity.set_Language(mActivity, lang);

				String countries[] = Locale.getISOCountries();
				jsonData += (firstLang ? "" : ",\n") + " \"" + lang + "\": [\n";
				firstLang = false;
				boolean first = true;
				for (String code : countries) {
					Locale loc = new Locale(UILApplication.getLanguage(), code);
					jsonData += (first ? "" : ",\n") + "  {\"code\": \"" + code + "\", \"title\": \"" + loc.getDisplayCountry() + "\"}";
					first = false;
				}
				jsonData += "\n ]";
			}
			// The language is restored before any file work, so a failed write leaves it as the
			// user had it.
			MainActivity.set_Language(mActivity, savedLanguage);
			jsonData += "\n}\n";

			File file = new File(FileUtils.getTempDir() + "/countries.json");
			if (!file.exists()) {
				file.createNewFile();
			}
			// FileWriter without append replaces any earlier countries.json.
			FileWriter fileWriter = new FileWriter(file.getAbsoluteFile());
			BufferedWriter bw = new BufferedWriter(fileWriter);
			bw.write(jsonData);
			bw.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
