/*
 * Shows the recognition history from the activity's database as a list in which each row has its
 * time, up to two of the user's photos and a button that opens the saved result. Before a result
 * screen opens, the adapter stores the first visible row in mPosition, and onResume scrolls back
 * to it. mActivity is set in onAttach and cleared in onDetach, and the view and adapter code rely
 * on it in between.
 */
package ru.pribeto.catalog.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.models.History_recognized;
import ru.pribeto.catalog.models.Recogn;
import ru.pribeto.catalog.utils.MLog;

public class HistoryRecognFragment extends Fragment {
    public final static String LOG_TAG = "Catalog:HRecogn:";
    private MainActivity mActivity = null;
    private ListView lvRecogns;
    private HistoryRecognAdapter mAdapter;
    private final int mFlag = 0;
    private ArrayList<Recogn> mRecogns;
    /**
     * Holds the first visible row when a result is opened; onResume restores it and it starts at
     * the top.
     */
    private int mPosition = 0;

    public static HistoryRecognFragment newInstance() {
        HistoryRecognFragment instance = new HistoryRecognFragment();
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MLog.d(LOG_TAG, " onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(LOG_TAG, " onCreateView 0");

        View v = inflater.inflate(R.layout.fragment_history_recognized, container, false);

        lvRecogns = v.findViewById(R.id.lvRecogns);

        mAdapter = new HistoryRecognAdapter(mActivity);
        // Loaded once each time the view is created, so returning from a result rebuilds the list
        // from the database.
        mAdapter.addAll(History_recognized.get_recogns(mActivity.getDB()));

        lvRecogns.setAdapter(mAdapter);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.d(LOG_TAG, "onResume");

        // Posted rather than called at once so the selection is applied after the list's pending
        // layout with the adapter.
        lvRecogns.post(new Runnable() {
            @Override
            public void run() {
                lvRecogns.setSelection(mPosition);
            }
        });

        mActivity.hideProgressBar();
        mActivity.hideError();

        mActivity.setTitle(R.string.menu_history);
        mActivity.actionBar.setSubtitle(R.string.menu_history_recognized);
    }

    @Override
    public void onPause() {
        MLog.d(LOG_TAG, " onPause");
        super.onPause();

        mActivity.actionBar.setSubtitle(null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MLog.d(LOG_TAG, " onAttach");

        mActivity = (MainActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MLog.d(LOG_TAG, " onDetach");

        mActivity = null;
    }

    private static class ViewHolder {
        private final TextView tvPosition;
        private final TextView tvHistoryTime;
        private final FrameLayout layoutPersonalPhoto;
        private final TextView labelPersonalPhoto;
        private final Button btnResult;

        public ViewHolder(View view) {
            tvPosition = view.findViewById(R.id.tvPosition);
            tvHistoryTime = view.findViewById(R.id.tvHistoryTime);
            layoutPersonalPhoto = view.findViewById(R.id.layoutPersonalPhoto);
            labelPersonalPhoto = view.findViewById(R.id.labelPersonalPhoto);
            btnResult = view.findViewById(R.id.btnResult);
        }
    }

    public class HistoryRecognAdapter extends ArrayAdapter<Recogn> {
        Context mContext;

        public HistoryRecognAdapter(Context context) {
            super(context, R.layout.list_item_history_recognized);
            mContext = context;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Gets the inflater from the context the adapter was built with.
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.list_item_history_recognized, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final Recogn recogn = getItem(position);
            // Each bind queries the database for the history record matching this recognition's
            // result_id to get its time.
            final History_recognized history = History_recognized.getInstance(mActivity.getDB(), recogn.result_id);

            holder.tvPosition.setText(String.valueOf(position+1));
            holder.tvHistoryTime.setText(history.momentTime());

            // Subject 2 gets the banknote label and any other subject gets the general one.
            holder.labelPersonalPhoto.setText(recogn.subject_id == 2 ? R.string.your_image_banknote : R.string.your_image);

            // The list always has two entries, with null where classify is shorter: one classify
            // entry gives its upload URL followed by null.
            ArrayList<String> list = new ArrayList<>();
            list.add(recogn.classify.size() > 0 ? recogn.classify.get(0).upload_url : null);
            list.add(recogn.classify.size() > 1 ? recogn.classify.get(1).upload_url : null);
            mActivity.showPersonalPhoto(holder.layoutPersonalPhoto, null, list);

            holder.btnResult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Bundle bundle = new Bundle();
                    bundle.putParcelable("recognition", recogn);
                    bundle.putLong("subject_id", recogn.subject_id);
                    bundle.putBoolean("is_history", true);
                    // Stored before navigating so onResume can return to the same scroll position.
                    mPosition = lvRecogns.getFirstVisiblePosition();
                    mActivity.showResult(bundle);
                }
            });

            return view;
        }
    }
}
