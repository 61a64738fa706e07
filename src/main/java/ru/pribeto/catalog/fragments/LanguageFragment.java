/*
 * Lists the available languages and records the user's choice. Titles and codes come from two
 * resource arrays that must stay index-aligned: row n shows language_title[n] and stands for
 * language_code[n]. The check mark follows the value stored under "language.code", while a click
 * writes to the separate key "select.language" and pops the back stack. Nothing here changes
 * "language.code" itself.
 */
package ru.pribeto.catalog.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;

/**
 * Language picker. The chosen code is stored under "select.language", which ProfileFragment reads
 * when it shows again, and the screen goes back.
 */
public class LanguageFragment extends Fragment {
    public static final String LOG_TAG = "Catalog:LanguageFrg:";
    MainActivity mActivity;

    public static LanguageFragment newInstance() {
        return new LanguageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(LOG_TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_language, container, false);

        String[] languageCode = getResources().getStringArray(R.array.language_code);
        String[] languageTitle = getResources().getStringArray(R.array.language_title);
        // The selected code is read once, when the view is built. The check marks do not follow
        // later changes while this view exists.
        String selected = PrefUtils.getString("language.code", "");

        ListView lvLang = view.findViewById(R.id.lvLang);
        lvLang.setAdapter(new ArrayAdapter<String>(mActivity, R.layout.list_item_select, R.id.item, languageTitle) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // super.getView inflates or reuses list_item_select and puts the title into
                // R.id.item. Only the check button's visibility is adjusted here.
                View row = super.getView(position, convertView, parent);
                // The comparison ignores letter case, so a stored code that differs from an array
                // entry only in case still marks that row.
                row.findViewById(R.id.btnCheck).setVisibility(languageCode[position].equalsIgnoreCase(selected) ? View.VISIBLE : View.GONE);
                return row;
            }
        });
        lvLang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int i, long id) {
                MLog.d(LOG_TAG, "itemClick: position = " + i + ", code = " + languageCode[i]);
                // The preference is written before popBackStack, so the choice is already stored
                // by the time the previous screen shows again.
                PrefUtils.putString("select.language", languageCode[i]);
                mActivity.getSupportFragmentManager().popBackStack();
            }
        });
        return view;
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
        mActivity.setTitle(R.string.language_label);
    }
}
