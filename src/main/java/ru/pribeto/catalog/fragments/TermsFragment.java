/*
 * Shows the bundled terms page in a WebView and keeps the agree check box in step with the
 * "terms.agree" preference. The box starts from the stored value, false when unset, and each
 * toggle writes straight back, so there is no separate save step. The host activity is held
 * between attach and detach to set the title.
 */
package ru.pribeto.catalog.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;

/**
 * The terms of use (the terms.html asset TermsDialog shows) with the "terms.agree" check box.
 */
public class TermsFragment extends Fragment {
    public static final String LOG_TAG = "Catalog:TermsFrg:";
    MainActivity mActivity;

    public static TermsFragment newInstance() {
        return new TermsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(LOG_TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_terms, container, false);

        WebView webTerms = view.findViewById(R.id.webTerms);
        webTerms.loadUrl("file:///android_asset/terms.html");

        CheckBox cbxAgree = view.findViewById(R.id.cbxAgree);
        cbxAgree.setChecked(PrefUtils.getBoolean("terms.agree", false));
        // The listener is attached after setChecked, so restoring the stored state does not write
        // it back again.
        cbxAgree.setOnCheckedChangeListener((buttonView, isChecked) -> PrefUtils.putBoolean("terms.agree", isChecked));
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host other than MainActivity throws ClassCastException here.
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
        mActivity.setTitle(R.string.lbl_terms);
    }
}
