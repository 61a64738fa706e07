/*
 * Builds the home screen list from the activity's navigation drawer menu, so both show the same
 * entries. onCreateView reads navigationView's Menu and adds the drawer index of each item that is
 * visible at that moment. MenuAdapter turns each stored index back into its MenuItem to draw the
 * icon and title. A click passes the stored drawer index, not the list row, to MainActivity. The
 * list is built once per view creation, so later visibility changes in the drawer show up only
 * when the view is created again.
 */
package ru.pribeto.catalog.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.utils.MLog;

/**
 * The home screen: the visible items of the drawer menu. Each row holds the item's position in
 * the drawer, which is passed to MainActivity.onNavigationItemSelected(int).
 */
public class MenuFragment extends Fragment {
    public static final String LOG_TAG = "Catalog:MenuFrg:";
    MainActivity mActivity;

    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(LOG_TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_menu, container, false);

        // navigationView must already be set up when this view is created, because the menu is
        // read directly from it.
        Menu sideMenu = mActivity.navigationView.getMenu();
        MenuAdapter adapter = new MenuAdapter(mActivity, sideMenu);
        // Example: with drawer items 0 to 4 and item 2 hidden, the adapter holds 0, 1, 3 and 4, so
        // list row 2 shows drawer item 3.
        for (int i = 0; i < sideMenu.size(); i++) {
            if (sideMenu.getItem(i).isVisible()) adapter.add(i);
        }

        ListView lvMenu = view.findViewById(R.id.lvMenu);
        lvMenu.setAdapter(adapter);
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int i, long id) {
                // getItem(i) converts the list row into a drawer index. In the example above,
                // tapping row 2 selects drawer item 3.
                int position = adapter.getItem(i);
                MLog.d(LOG_TAG, "itemClick: position = " + position);
                mActivity.onNavigationItemSelected(position);
            }
        });
        return view;
    }

    /**
     * The adapter's items are drawer indexes into mMenu. It starts empty and is filled through
     * add.
     */
    private static class MenuAdapter extends ArrayAdapter<Integer> {
        private final Menu mMenu;

        public MenuAdapter(Context context, Menu menu) {
            super(context, R.layout.list_item_menu);
            mMenu = menu;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_menu, parent, false);
            }
            // getItem(position) returns a drawer index, so the lookup uses the full menu's
            // numbering, which counts hidden items too.
            MenuItem item = mMenu.getItem(getItem(position));
            ((ImageView) convertView.findViewById(R.id.ivMenu)).setImageDrawable(item.getIcon());
            ((TextView) convertView.findViewById(R.id.tvMenu)).setText(item.getTitle());
            return convertView;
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

    public interface OnMenuFragmentInteractionListener {
        void onMenuFragmentInteraction(Uri uri);
    }
}
