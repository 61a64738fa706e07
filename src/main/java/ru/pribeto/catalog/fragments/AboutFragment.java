/*
 * Builds the About screen. Each row of the inflated layout gets a click handler that asks the
 * hosting MainActivity to show a page or opens the WizardActivity guide, and some handlers report
 * an analytics event first. The host is captured in onAttach and cleared in onDetach, and every
 * handler goes through that reference, so clicks only work while the fragment is attached. A debug
 * row fills its label with database statistics for recognized and unrecognized coins plus the
 * stored user id.
 */
package ru.pribeto.catalog.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.activities.WizardActivity;
import ru.pribeto.catalog.models.Backup_stat;
import ru.pribeto.catalog.models.Coin;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;

public class AboutFragment extends Fragment {
    public static final String LOG_TAG = "Catalog:AboutFrg:";
    /**
     * Set in onAttach and reset to null in onDetach; the handlers, onResume and the debug row all
     * dereference it without a null check.
     */
    MainActivity mActivity;
    /**
     * Assigned at the end of onCreateView, after the debug listener is created; the listener reads
     * it only on a click, and by then it is set.
     */
    TextView    mDebugText;
    public static final boolean DEBUG = false;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(LOG_TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        // Tapping the version row opens the what's-new page; the label inside the row is filled
        // from UILApplication.getVersion.
        LinearLayout layoutVersion = (LinearLayout) view.findViewById(R.id.layoutVersion);
        layoutVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.showWhatsnew();
            }
        });
        TextView textVersion = layoutVersion.findViewById(R.id.textVersion);
        String s;
        s = UILApplication.getVersion();
        textVersion.setText(s);

        LinearLayout layoutTerms = view.findViewById(R.id.layoutTerms);
        layoutTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.showTerms();
            }
        });
        LinearLayout layoutPrivacy = view.findViewById(R.id.layoutPrivacy);
        layoutPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.showPrivacy();
            }
        });

        LinearLayout layoutGide = view.findViewById(R.id.layoutGide);
        layoutGide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UILApplication.reportEvent("MenuGuide");
                Intent intent = new Intent(mActivity, WizardActivity.class);
                mActivity.startActivity(intent);
            }
        });
        LinearLayout layoutContacts = view.findViewById(R.id.layoutContacts);
        layoutContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UILApplication.reportEvent("MenuContacts");
                mActivity.showContacts();
            }
        });
        LinearLayout layoutCamera = view.findViewById(R.id.layoutCamera);
        // Forced visible in code, whatever visibility the layout declares.
        layoutCamera.setVisibility(View.VISIBLE);
        layoutCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UILApplication.reportEvent("MenuSwitchCamera");
                mActivity.showSwitchCamera();
            }
        });

        LinearLayout layoutDebug = view.findViewById(R.id.layoutDebug);
        layoutDebug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Backup_stat stat;
                Backup_stat statUnrecognized;
                // Both statistics are read from the activity's database on every click, so the
                // text reflects current data rather than a snapshot.
                stat = Coin.getStat(mActivity.getDB());
                statUnrecognized = Coin.getStatUnrecognized(mActivity.getDB());
                String s;
                s = stat.dump_string();
                s += "unrecognized: \n";
                s += statUnrecognized.dump_string();
                // Falls back to 0 when no user.id preference has been stored.
                s += "\n user_id=" + PrefUtils.getInt("user.id", 0) + "\n";
                mDebugText.setText(s);
            }
        });
        mDebugText = layoutDebug.findViewById(R.id.labelDebug);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity; any other context makes this cast throw
        // ClassCastException.
        mActivity =(MainActivity) context;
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
        // Sets the title on every resume, so it is applied again each time this screen comes back
        // to the foreground.
        mActivity.setTitle(R.string.lbl_about);

    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.d(LOG_TAG, "onPause");
    }
}
