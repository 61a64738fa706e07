/*
 * Shows one of two panels on the import screen, depending on whether the user is signed in.
 * onCreateView looks up both layouts, wires the sign-in button to MainActivity's authentication
 * dialog, and then calls check_auth so the right panel is visible from the start.
 */
package ru.pribeto.catalog.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.utils.MLog;

/**
 * The Profile "import" screen: how to import when signed in, a sign-in button when not.
 */
public class ImportFragment extends Fragment {
    public static final String LOG_TAG = "Catalog:ImportFrg:";
    MainActivity mActivity;
    private LinearLayout layoutNoAuth, layoutImport;

    public static ImportFragment newInstance() {
        return new ImportFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(LOG_TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_import, container, false);
        layoutNoAuth = view.findViewById(R.id.layoutNoAuth);
        layoutImport = view.findViewById(R.id.layoutImport);

        Button btnSignIn = view.findViewById(R.id.btnSignIn);
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is opened with a null argument. This listener does not switch the
                // panels itself; that is left to check_auth.
                mActivity.show_dialog_auth(null);
            }
        });
        check_auth();
        return view;
    }

    /**
     * Called by MainActivity.check_auth after a sign-in or sign-out.
     */
    public void check_auth() {
        MLog.d(LOG_TAG, "check_auth layoutNoAuth=" + layoutNoAuth);
        // layoutNoAuth stays null until onCreateView has run, so a call that arrives before the
        // view exists does nothing. The panels are then set when the view is created.
        if (layoutNoAuth == null) return;
        boolean signed = mActivity.is_signed();
        // The two panels are kept exclusive: exactly one is VISIBLE and the other is GONE.
        layoutImport.setVisibility(signed ? View.VISIBLE : View.GONE);
        layoutNoAuth.setVisibility(signed ? View.GONE : View.VISIBLE);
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
        mActivity.setTitle(R.string.label_import);
    }
}
