/*
 * Shows the app version and two release-note paragraphs from string resources. Bracket markers in
 * the text are removed and the text they enclose becomes tappable italic links. The links call
 * MainActivity methods for feedback, camera switching and search. Tapping the version line seven
 * times within two seconds asks to wipe preferences and tables, then restarts MainActivity.
 */
package ru.pribeto.catalog.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;

public class WhatsnewFragment extends Fragment {

    public static final String LOG_TAG = "Catalog:WhatsnewFragment:";
    private MainActivity mActivity;
    /**
     * Taps counted inside the current two-second window of the version line.
     */
    int mCountClicks;
    /**
     * elapsedRealtime of the first tap in the window; 0 means no window is open.
     */
    long mFirstClickTime;

    public static WhatsnewFragment newInstance() {
        return new WhatsnewFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_whatsnew, container, false);

        PackageManager pm = getContext().getPackageManager();
        PackageInfo pkgInfo = null;
        int versionCode = 0;
        try {
            pkgInfo = pm.getPackageInfo(getContext().getPackageName(), 0);
            // Stays 0 if the package lookup fails, so the label then ends in "(0)".
            versionCode = pkgInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        LinearLayout layoutVersion = (LinearLayout) rootView.findViewById(R.id.layoutVersion);
        mFirstClickTime = 0;
        mCountClicks = 0;
        TextView tv = (TextView) layoutVersion.findViewById(R.id.textVersion);
        tv.setText(UILApplication.getVersion() + " (" + versionCode + ")");
        // Seven taps on the version within two seconds offer to clear all data
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mFirstClickTime == 0)
                    mFirstClickTime = SystemClock.elapsedRealtime();

                // Example: taps at 0, 300, … 1800 ms give count 7 and show the confirm dialog. Any
                // further tap still inside the window shows it again. A tap after 2000 ms starts a
                // new window with count 1.
                if ((SystemClock.elapsedRealtime() - mFirstClickTime) < 2000) {
                    mCountClicks++;
                    if (mCountClicks >= 7) {

                        mActivity.confirmDialog(R.string.confirm_clear_all_data, new MainActivity.ConfirmDialogCallback() {
                            @Override
                            public void answerYes() {
                                clear_all_data();
                            }

                            @Override
                            public void answerNo() {
                                mFirstClickTime = 0;
                                mCountClicks = 0;
                            }
                        });
                    }

                } else {
                    mFirstClickTime = SystemClock.elapsedRealtime();
                    mCountClicks = 1;
                }
            }
        });

        TextView tv_2 = (TextView) rootView.findViewById(R.id.tvText127);

        String text_127 = getString(R.string.what_new_1_27);

        // The first marker's index is the link start in the original text. After that marker is
        // removed, the second marker's index equals the end of the enclosed text. Example: "Go
        // [settings]here[settings] now" gives start 3 and end 7, spanning "here" in "Go here now".
        // Each string must contain both markers, or an index is -1 and setSpan throws
        // IndexOutOfBoundsException.
        int settings_start = text_127.indexOf("[settings]");
        text_127 = text_127.replaceFirst("\\[settings\\]", "");
        MLog.d(LOG_TAG, "text=" + text_127);
        int settings_end = text_127.indexOf("[settings]");
        text_127 = text_127.replace("[settings]", "");
        MLog.d(LOG_TAG, "text=" + text_127);

        MLog.d(LOG_TAG, "settings_start=" + settings_start +
                ", settings_end=" + settings_end);
        MLog.d(LOG_TAG, "text_length=" + text_127.length());
        MLog.d(LOG_TAG, "text=" + text_127);

        // Feedback offsets are taken after both settings markers are gone, so they already match
        // the final text.
        int feedback_start = text_127.indexOf("[feedback]");
        text_127 = text_127.replaceFirst("\\[feedback\\]", "");
        MLog.d(LOG_TAG, "text=" + text_127);
        int feedback_end = text_127.indexOf("[feedback]");
        text_127 = text_127.replace("[feedback]", "");
        MLog.d(LOG_TAG, "text=" + text_127);

        MLog.d(LOG_TAG, "feedback_start=" + feedback_start +
                ", feedback_end=" + feedback_end);
        MLog.d(LOG_TAG, "text_length=" + text_127.length());

        SpannableStringBuilder text127ss = new SpannableStringBuilder(text_127);

        ClickableSpan spanFeedback = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                mActivity.showDialogFeedback();
            }
        };

        ClickableSpan spanCamera = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                mActivity.showSwitchCamera();

            }
        };


        text127ss.setSpan(spanFeedback, feedback_start, feedback_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text127ss.setSpan(spanCamera, settings_start, settings_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        text127ss.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), feedback_start, feedback_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text127ss.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), settings_start, settings_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_2.setText(text127ss);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        tv_2.setMovementMethod(LinkMovementMethod.getInstance());

        TextView tv_3 = (TextView) rootView.findViewById(R.id.tvText240);

        String text_24 = getString(R.string.what_new_2_4);

        int search_start = text_24.indexOf("[search]");
        text_24 = text_24.replaceFirst("\\[search\\]", "");
        int search_end = text_24.indexOf("[search]");
        text_24 = text_24.replace("[search]", "");

        SpannableStringBuilder text24ss = new SpannableStringBuilder(text_24);

        ClickableSpan spanToSearch = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Passes 2 to the activity's navigation handler.
                mActivity.onNavigationItemSelected(2);
            }
        };

        text24ss.setSpan(spanToSearch, search_start, search_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text24ss.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), search_start, search_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_3.setText(text24ss);
        tv_3.setMovementMethod(LinkMovementMethod.getInstance());

        return rootView;
    }

    private void clear_all_data() {

        // The saved id is read before removeAll erases it, so it can be written back afterwards.
        String advert_id = PrefUtils.getString("unique.device.id", "");

        PrefUtils.removeAll();

        try {
            mActivity.getDB().create_tables();
        } finally {
            // The database is closed even if create_tables throws.
            mActivity.getDB().close();
        }

        // The id is restored only when it is non-empty and differs from the constant it is
        // compared against.
        if (!advert_id.isEmpty() &&
                !advert_id.equalsIgnoreCase("00000000-0000-0000-0000-000000000000")) {
            MLog.d(LOG_TAG, "Restore advertId: " + advert_id);
            PrefUtils.putString("unique.device.id", advert_id);
        }

        // The current activity is finished and a new MainActivity started, so the app comes back
        // with the cleared state.
        mActivity.finish();
        Intent intent = new Intent(mActivity.getBaseContext(), MainActivity.class);
        startActivity(intent);
    }

    @Override
    public void onAttach(@NonNull Context context) {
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

        // The title is set on every resume because other fragments in the same activity change it.
        mActivity.setTitle(R.string.label_whatsnew);

    }
}
