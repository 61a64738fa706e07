/*
 * Shows the terms text in a modal dialog. The text is a bundled HTML asset loaded into a WebView,
 * with a button that closes the dialog. The host activity is cast to MainActivity on attach and
 * released on detach.
 */
package ru.pribeto.catalog.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.utils.MLog;

public class TermsDialog extends DialogFragment {

    public static final String LOG_TAG = "Catalog:TermsDialog:";

    private MainActivity mActivity;

    public static TermsDialog newInstance() {
        return new TermsDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MLog.d(LOG_TAG, " onCreate");
        // setStyle must run before the dialog is created, which happens after onCreate, so the
        // custom dialog theme is applied here.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_Fragment);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        MLog.d(LOG_TAG, " onAttach");
        // Throws ClassCastException unless the host is a MainActivity.
        mActivity = (MainActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        MLog.d(LOG_TAG, " onDetach");
        mActivity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        MLog.d(LOG_TAG, " onCreateView");

        // Touches outside the window do not dismiss it, so the close button below is the intended
        // way out.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setTitle(R.string.lbl_terms);

        View rootView = inflater.inflate(R.layout.fragment_terms_dialog, container, false);

        WebView webTerms = rootView.findViewById(R.id.webTerms);
        webTerms.loadUrl("file:///android_asset/terms.html");

        Button btnClose = rootView.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        MLog.d(LOG_TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();

        MLog.d(LOG_TAG, "onPause");
    }
}
