/*
 * Shows a list of Unrecognized records read from the activity's database, filtered by mFlag and
 * mSubjectId, with per-row controls to edit personal info, delete and share. onAttach must run
 * before onCreateView, because the adapter and the database query both use mActivity. setFilter
 * must be called before the view is created, because onCreateView reads the filter once. The
 * records are held twice, in mUnrecognizedArray and in the adapter's own list, and every removal
 * drops the same position from both so the two stay aligned. onResume picks the activity title
 * from mFlag.
 */
package ru.pribeto.catalog.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.models.Coin;
import ru.pribeto.catalog.models.Unrecognized;
import ru.pribeto.catalog.views.PersonalInfo;
import ru.pribeto.catalog.views.ShareCoins;

public class UnrecognizedFragment extends Fragment {
    public final static String LOG_TAG = "Catalog:UnrecognFrg:";
    private MainActivity mActivity;
    private PersonalInfo mPersonalInfo;
    private ShareCoins mShareCoins;
    private String mLastTitle;
    private ListView lvPersonals;
    private ArrayList<Unrecognized> mUnrecognizedArray;
    private PersonalAdapter mAdapter;
    /**
     * Filter flag passed to the query and used by onResume for the title; the default 0 falls into
     * the catalog title branch.
     */
    private int mFlag = 0;
    /**
     * Subject key passed with mFlag to Unrecognized.getUnrecognizedArray; it starts at 1 until
     * setFilter replaces it.
     */
    private long mSubjectId = 1;
    private final int mPosition = 0;

    public static UnrecognizedFragment newInstance() {
        return new UnrecognizedFragment();
    }

    public UnrecognizedFragment() {
    }

    /**
     * Only stores the values: a list that is already shown is not reloaded until onCreateView runs
     * again.
     */
    public void setFilter(int paramFlag, long paramSubjectKey) {
        Log.d(LOG_TAG, "setFilter");
        mFlag = paramFlag;
        mSubjectId = paramSubjectKey;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(LOG_TAG, " onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(LOG_TAG, " onCreateView " + mFlag);
        View view = inflater.inflate(R.layout.fragment_unrecognized, container, false);
        lvPersonals = view.findViewById(R.id.lvPersonals);
        // mActivity was set in onAttach, which the fragment lifecycle runs before onCreateView.
        mAdapter = new PersonalAdapter(mActivity);

        mUnrecognizedArray = Unrecognized.getUnrecognizedArray(mActivity.getDB(), mFlag, mSubjectId, null);
        // addAll adds the elements to the adapter's own list, so the adapter and
        // mUnrecognizedArray are separate lists that must be kept in step by position.
        mAdapter.addAll(mUnrecognizedArray);
        lvPersonals.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "onResume");

        // Runs on every resume, so a progress bar or error left by an earlier screen is cleared.
        mActivity.hideProgressBar();
        mActivity.hideError();
        // Maps the filter to a title, for example mFlag 3 gives menu_sell; any value outside 1 to
        // 5, including the default 0, gives menu_catalog.
        switch (mFlag) {
            case 1:
                mActivity.setTitle(R.string.menu_collection);
                break;
            case 2:
                mActivity.setTitle(R.string.menu_want);
                break;
            case 3:
                mActivity.setTitle(R.string.menu_sell);
                break;
            case 4:
                mActivity.setTitle(R.string.menu_exchange);
                break;
            case 5:
                mActivity.setTitle(R.string.menu_neednot);
                break;
            default:
                mActivity.setTitle(R.string.menu_catalog);
                break;
        }
    }

    @Override
    public void onPause() {
        Log.d(LOG_TAG, " onPause");
        super.onPause();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.d(LOG_TAG, " onAttach");
        // Throws ClassCastException if the host is not a MainActivity, since the whole fragment
        // depends on that activity's methods.
        mActivity = (MainActivity) context;
        mPersonalInfo = new PersonalInfo(mActivity);
        // Both helpers get the prefix "ListCatalog", the same source name passed with each delete
        // analytics report below.
        mPersonalInfo.setEventPrefix("ListCatalog");
        mShareCoins = new ShareCoins(mActivity);
        mShareCoins.setEventPrefix("ListCatalog");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(LOG_TAG, " onDetach");
        // Releases the helpers and the activity so the detached fragment does not keep the
        // activity alive.
        this.mShareCoins = null;
        this.mPersonalInfo = null;
        mActivity = null;
    }

    /**
     * Inner class so rows can reach mUnrecognizedArray, mPersonalInfo, mShareCoins and mActivity
     * directly.
     */
    public class PersonalAdapter extends ArrayAdapter<Unrecognized> {
        Context mContext = null;

        public PersonalAdapter(Context paramContext) {
            super(paramContext, R.layout.list_item_unrecognized);
            mContext = paramContext;
        }

        @Override
        @NonNull
        public View getView(final int position, @Nullable View rowView, @NonNull final ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            final ViewHolder holder;
            // A recycled row already carries its ViewHolder in its tag, so inflation and
            // findViewById run only for new rows.
            if (null == rowView) {
                rowView = inflater.inflate(R.layout.list_item_unrecognized, parent, false);
                holder = new ViewHolder(rowView);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            final Unrecognized unrecognized = getItem(position);

            Log.d(LOG_TAG, "unrecognized=" + unrecognized);

            // Builds a "N from M" label, for example position 0 in a list of 12 gives "1
            // <lbl_from> 12". M comes from mUnrecognizedArray, which only stays correct if that
            // list matches the adapter.
            holder.tvPosition.setText((position + 1) + " "
                    + getResources().getString(R.string.lbl_from) + " "
                    + mUnrecognizedArray.size());

            holder.tvChanged.setVisibility(View.GONE);

            // PersonalInfo fills the row for this record. When it reports a change, the listener
            // uses the position captured when this row was bound.
            mPersonalInfo.show(null, unrecognized, rowView, new PersonalInfo.OnNeedRefreshListener() {
                @Override
                public void onRefresh(int changedFlags) {
                    // A record whose id has become 0 is taken as gone and removed from both lists;
                    // any other change only redraws the list.
                    if (unrecognized.id == 0) {
                        mUnrecognizedArray.remove(position);
                        mAdapter.remove(mAdapter.getItem(position));
                    }
                    PersonalAdapter.this.notifyDataSetChanged();
                }
            });

            holder.btnPersonalInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String inputTitle;
                    // subject_id 2 selects the banknote title, and any other value selects the
                    // coin title.
                    if (unrecognized.subject_id == 2) {
                        inputTitle = getResources().getString(R.string.unknown_country_banknotes);
                    } else {
                        inputTitle = getResources().getString(R.string.unknown_country_coins);
                    }
                    mPersonalInfo.add(null, unrecognized, inputTitle, new PersonalInfo.OnDialogCloseListener() {
                        @Override
                        public void dialogClose() {
                            // Same removal rule as the refresh listener: an id of 0 after the
                            // dialog closes drops the row from both lists.
                            if (unrecognized.id == 0) {
                                mUnrecognizedArray.remove(position);
                                mAdapter.remove(mAdapter.getItem(position));
                            }
                            PersonalAdapter.this.notifyDataSetChanged();
                        }
                    });
                }
            });

            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the answerYes of the second dialog, confirmDialog, deletes the record;
                    // answerNo at either step does nothing.
                    mActivity.set_master(new MainActivity.ConfirmDialogCallback() {
                        @Override
                        public void answerYes() {
                            int confirmMessageResourceId;
                            // The message follows the same subject_id rule as the edit dialog
                            // title, 2 for banknotes.
                            if (unrecognized.subject_id == 2) {
                                confirmMessageResourceId = R.string.alert_delete_unrecognized_banknote;
                            } else {
                                confirmMessageResourceId = R.string.alert_delete_unrecognized;
                            }
                            mActivity.confirmDialog(confirmMessageResourceId, new MainActivity.ConfirmDialogCallback() {
                                @Override
                                public void answerYes() {
                                    // Each coin with a nonzero flag_id produces one "DeleteFrom"
                                    // report, and coins with flag 0 are skipped. The reports are
                                    // sent before the delete call.
                                    for (Coin coin : Coin.getCoinsByFlag(mActivity.getDB(), -1, unrecognized)) {
                                        if (coin.flag_id != 0) {
                                            mActivity.reportAnalyticsAfterPersonalUpdate(null, unrecognized, coin.flag_id, "DeleteFrom", "ListCatalog");
                                        }
                                    }
                                    // The row is removed from both lists only when delete returns
                                    // true, so a failed delete leaves the list unchanged.
                                    if (unrecognized.delete(mActivity.getDB())) {
                                        mUnrecognizedArray.remove(position);
                                        mAdapter.remove(mAdapter.getItem(position));
                                        PersonalAdapter.this.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void answerNo() {
                                }
                            });
                        }

                        @Override
                        public void answerNo() {
                        }
                    });
                }
            });

            holder.btnCoinShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final View btn = v;
                    // The button stays disabled until the share dialog's close callback runs, so
                    // repeated taps cannot open a second dialog.
                    btn.setEnabled(false);
                    mShareCoins.show(null, unrecognized, new ShareCoins.OnDialogCloseListener() {
                        @Override
                        public void dialogClose() {
                            btn.setEnabled(true);
                        }
                    });
                }
            });

            return rowView;
        }
    }

    /**
     * Holds the row's view lookups so getView can reuse them through the row tag.
     */
    private static class ViewHolder {

        private final TextView tvPosition;

        private final TextView tvChanged;

        private final Button btnDelete;

        private final Button btnCoinShare;

        private final Button btnPersonalInfo;

        public ViewHolder(View rowView) {
            tvPosition = rowView.findViewById(R.id.tvPosition);
            tvChanged = rowView.findViewById(R.id.tvChanged);
            btnDelete = rowView.findViewById(R.id.btnDelete);
            btnCoinShare = rowView.findViewById(R.id.btnCoinShare);
            btnPersonalInfo = rowView.findViewById(R.id.btnPersonalInfo);
        }
    }
}
