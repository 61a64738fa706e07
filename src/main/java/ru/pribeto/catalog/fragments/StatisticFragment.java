/*
 * Lets the user pick a statistics view. The common view opens directly through MainActivity. The
 * three detail types first pass a subscription check, which either opens the detail view or shows
 * a paywall whose action opens the purchase screen. The fragment holds its host activity between
 * onAttach and onDetach and calls into it from click listeners and onResume.
 */
package ru.pribeto.catalog.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ru.pribeto.catalog.Config;
import ru.pribeto.catalog.R;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.utils.MLog;

// Выбор вида статистики: общая или детальная (стандартная, коллекция, серия)

public class StatisticFragment extends Fragment {
    public static final String LOG_TAG = "Catalog:StatFrg:";
    private MainActivity mActivity;

    public static StatisticFragment newInstance() {
        return new StatisticFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(LOG_TAG, "onCreateView");
        View v = inflater.inflate(R.layout.fragment_statistic, container, false);

        // The common statistic skips the subscription check that showDetail applies to the other
        // three rows.
        v.findViewById(R.id.layoutCommon).setOnClickListener(view -> mActivity.showCommonStatistic());
        v.findViewById(R.id.layoutStandard).setOnClickListener(view -> showDetail(Config.STANDARD_STATISTIC));
        v.findViewById(R.id.layoutCollection).setOnClickListener(view -> showDetail(Config.COLLECTION_STATISTIC));
        v.findViewById(R.id.layoutSeries).setOnClickListener(view -> showDetail(Config.SERIES_STATISTIC));

        return v;
    }

    // детальная статистика только по подписке
    private void showDetail(int type) {
        MLog.d(LOG_TAG, "showDetail type=" + type);
        // The result arrives through a callback, and the choice between the detail screen and the
        // paywall is made inside it.
        mActivity.checkSubscription(bSubscribed -> {
            if (bSubscribed) {
                mActivity.showDetailStatistic(type);
            } else {
                mActivity.showStatisticPaywall(() -> mActivity.showPurchase(true));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.setTitle(R.string.menu_statistic);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means the fragment can only be attached to MainActivity; any other host throws
        // ClassCastException here.
        mActivity = (MainActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Listeners and onResume rely on mActivity, so it is set only between attach and detach.
        mActivity = null;
    }
}
