/*
 * Shows a three-row menu that leads to the catalog's history screens. onCreateView fills a
 * ListView whose items are just the indexes 0, 1 and 2. getView uses each index to pick an icon
 * and a title from the parallel ICONS and TITLES arrays, and the click listener maps the same
 * index to a MainActivity call. mActivity is set in onAttach and cleared in onDetach, so the view
 * callbacks and onResume depend on the fragment being attached.
 */
package ru.pribeto.catalog.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import ru.pribeto.catalog.Config;
import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.utils.MLog;

/**
 * The history menu opened from Profile: recognition history, viewed coins and received links.
 */
public class HistoryMenuFragment extends Fragment {
    public static final String LOG_TAG = "Catalog:HistoryMenuFrg:";
    /**
     * ICONS and TITLES run parallel to the adapter rows: entry n of each belongs to row n. Adding
     * a row therefore means extending both arrays and the Integer list below.
     */
    private static final int[] ICONS = {R.drawable.ic_photo_black, R.drawable.ic_coins, R.drawable.ic_block_opened};
    private static final int[] TITLES = {R.string.menu_history_recognized, R.string.menu_history_viewed, R.string.menu_history_received};
    MainActivity mActivity;

    public static HistoryMenuFragment newInstance() {
        return new HistoryMenuFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(LOG_TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_menu, container, false);

        ListView lvMenu = view.findViewById(R.id.lvMenu);
        // The items are the row indexes themselves, and getView reads position rather than the
        // item. The array only fixes the row count at three.
        lvMenu.setAdapter(new ArrayAdapter<Integer>(mActivity, R.layout.list_item_menu, new Integer[]{0, 1, 2}) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // convertView is a row the ListView hands back for reuse, and it is inflated only
                // when none is available. Both the icon and the title are overwritten below on
                // every call, so a reused row never shows stale content.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item_menu, parent, false);
                }
                ((ImageView) convertView.findViewById(R.id.ivMenu)).setImageResource(ICONS[position]);
                ((TextView) convertView.findViewById(R.id.tvMenu)).setText(TITLES[position]);
                return convertView;
            }
        });
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int i, long id) {
                MLog.d(LOG_TAG, "itemClick: position = " + i);
                // Row 0 opens the recognition history and row 1 opens the viewed coin types. Any
                // other position, which here can only be row 2, opens the received links.
                if (i == 0) {
                    mActivity.showHistoryRecognized();
                } else if (i == 1) {
                    // Viewed coins reuse the coin type list with the history-viewed flag and the
                    // current subject. The remaining eight filter arguments are passed as null.
                    mActivity.showCoinTypes(Config.FLAG_HISTORY_VIEWED, UILApplication.mSubjectId, null, null, null, null, null, null, null, null);
                } else {
                    mActivity.showHistoryReceived();
                }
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
        mActivity.setTitle(R.string.menu_history);
    }

    public interface OnHistoryMenuFragmentInteractionListener {
        void onHistoryMenuFragmentInteraction(Uri uri);
    }
}
