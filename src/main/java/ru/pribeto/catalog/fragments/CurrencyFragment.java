/*
 * Lists currencies built from two parallel resource arrays and marks the one saved under
 * "select.currency" with a check icon. A tap saves the tapped code, reports it to YandexMetrica as
 * a user profile attribute and pops the back stack. While resumed the fragment replaces the action
 * bar title with its own and restores the earlier title on pause.
 */
package ru.pribeto.catalog.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.profile.Attribute;
import com.yandex.metrica.profile.UserProfile;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;

public class CurrencyFragment extends Fragment {

    public static final String LOG_TAG = "Catalog:CurrencyFrg:";

    public static CurrencyFragment newInstance() {
        return new CurrencyFragment();
    }

    MainActivity mActivity;
    SelectAdapter mAdapter;

    String mLastTitle;

    String m_selectedCurrency = "";

    public CurrencyFragment() {
    }

    // ----------------------------------
    // LIFE CYCLE
    // ----------------------------------

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // UI

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_currency, container, false);

        // Read once per view creation; the adapter compares rows against this copy, and a tap does
        // not update it because the fragment leaves right after.
        m_selectedCurrency = PrefUtils.getString("select.currency", "");
        String[] mCurrencyCode = getResources().getStringArray(R.array.currency_code);
        String[] mCurrencyName = getResources().getStringArray(R.array.currency_name);
        // Инициализация списка ---------------
        ListView lvCurrency = view.findViewById(R.id.lvCurrency);

        // Собираем данные
        mAdapter = new SelectAdapter(mActivity);

        // Codes and names are paired by position, so currency_name needs at least as many entries
        // as currency_code; the i-th code gets the i-th name.
        int i = 0;
        for (String code : mCurrencyCode) {
            CurrencyData d = new CurrencyData();
            d.code = code;
            d.displayName = mCurrencyName[i++];
            mAdapter.add(d);
        }

        lvCurrency.setAdapter(mAdapter);
        lvCurrency.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                CurrencyData item = mAdapter.getItem(i);
                String code = item.code;
                MLog.d(LOG_TAG, "itemClick: position = " + i + ", code = " + code);
                PrefUtils.putString("select.currency", code);

                YandexMetrica.reportUserProfile(UserProfile.newBuilder()
                        .apply(Attribute.customString("SelectedCurrency").withValue(code)).build());
                // Popping the back stack pauses this fragment, and onPause puts back the title
                // saved in onResume.
                mActivity.getSupportFragmentManager().popBackStack();
            }
        });

        return view;
    }

    private class CurrencyData {
        public String code;
        public String displayName;
    }

    /**
     * Non-static so getView can read the fragment's m_selectedCurrency.
     */
    public class SelectAdapter extends ArrayAdapter<CurrencyData> {

        Context mContext;

        public SelectAdapter(Context context) {
            super(context, R.layout.list_item_select);
            mContext = context;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ViewHolder holder;
            // Recycled rows bring their ViewHolder in the tag; only a fresh row is inflated and
            // tagged.
            if (convertView == null) {
                convertView = li.inflate(R.layout.list_item_select, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CurrencyData item = (CurrencyData) getItem(position);
            holder.countryName.setText(item.displayName);
            // Codes match ignoring case; non-matching rows hide the check explicitly because a
            // recycled row may still show it from an earlier position.
            if (item.code.equalsIgnoreCase(m_selectedCurrency))
                holder.checkBtn.setVisibility(View.VISIBLE);
            else
                holder.checkBtn.setVisibility(View.GONE);
            return convertView;
        }
    }

    private static class ViewHolder {
        private final TextView countryName;
        private final ImageButton checkBtn;

        public ViewHolder(View v) {
            countryName = (TextView) v.findViewById(R.id.item);
            checkBtn = (ImageButton) v.findViewById(R.id.btnCheck);
        }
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

    // ---------------------
    // CYCLE
    // ---------------------

    @Override
    public void onResume() {
        super.onResume();
        MLog.d(LOG_TAG, "onResume");
        // The current title is saved before being replaced so onPause can restore it.
        mLastTitle = mActivity.actionBar.getTitle().toString();
        mActivity.setTitle(R.string.currency);
    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.d(LOG_TAG, "onPause");
        mActivity.setTitle(mLastTitle);
    }
}
