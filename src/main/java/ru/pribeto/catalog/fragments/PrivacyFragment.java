/*
 * Shows a static screen inflated from fragment_privacy and sets the activity title to the privacy
 * label each time the screen resumes. The activity reference is taken in onAttach and dropped in
 * onDetach, and onResume uses it while the fragment is attached.
 */
package ru.pribeto.catalog.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.utils.MLog;

/**
 * The privacy policy; its text is in the layout.
 */
public class PrivacyFragment extends Fragment {
    public static final String LOG_TAG = "Catalog:PrivacyFrg:";
    MainActivity mActivity;

    public static PrivacyFragment newInstance() {
        return new PrivacyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(LOG_TAG, "onCreateView");
        // No views are looked up or wired here, so everything shown comes from the layout.
        return inflater.inflate(R.layout.fragment_privacy, container, false);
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
        mActivity.setTitle(R.string.lbl_privacy);
    }
}
