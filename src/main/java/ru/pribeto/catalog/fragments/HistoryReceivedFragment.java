/*
 * Lists received share-history entries read from the activity's database, and on each resume asks
 * a background MainAsyncTask for the cointypes those entries refer to. The task replies by
 * broadcast to HistoryBroadcastReceiver, which fills mHashCointype, swaps example images where the
 * received coins are rotated, refreshes the adapter and reveals the list, or else shows an error
 * with a retry. HistoryReceivedAdapter draws each row by its link type: collection and statistic
 * links open the matching screen, and other entries show cointype or unrecognized details with
 * personal-info, catalog, share and price actions. The receiver is registered in onResume and
 * unregistered in onPause, and mActivity is valid only between onAttach and onDetach.
 */
package ru.pribeto.catalog.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.models.Coin;
import ru.pribeto.catalog.models.Cointype;
import ru.pribeto.catalog.models.History_received;
import ru.pribeto.catalog.models.Unrecognized;
import ru.pribeto.catalog.services.MainAsyncTask;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.views.PersonalInfo;
import ru.pribeto.catalog.views.ReceivedInfo;
import ru.pribeto.catalog.views.ShareCoins;

public class HistoryReceivedFragment extends Fragment {
    public static final String LOG_TAG = "Catalog:HReceivedFrg:";
    private MainActivity mActivity;
    private ListView lvReceived;
    private HistoryReceivedAdapter mAdapter;
    /**
     * Maps cointype id to Cointype from the background result; stays null until the first
     * successful reply, and getView falls back to it when a cointype is missing from the local
     * database.
     */
    private LongSparseArray<Cointype> mHashCointype = null;
    /**
     * The same History_received instances the adapter is filled with; the receiver walks this list
     * to match each coin entry's first coin against its cointype.
     */
    private ArrayList<History_received> mReceivedList;
    /**
     * Created in onAttach, shared by every row and released in onDetach.
     */
    private ReceivedInfo mReceivedInfo;
    private ShareCoins mShareCoins;
    /**
     * A new instance is made on each resume and the one from the latest resume is unregistered in
     * onPause.
     */
    private HistoryBroadcastReceiver mBroadcastReceiver;

    public static HistoryReceivedFragment newInstance() {
        return new HistoryReceivedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(LOG_TAG, "onCreateView");

        View v = inflater.inflate(R.layout.fragment_history_received, container, false);

        // onAttach runs before onCreateView, so mActivity and its database are already set here.
        mReceivedList = History_received.getAll(mActivity.getDB());

        lvReceived = v.findViewById(R.id.lvReceived);

        mAdapter = new HistoryReceivedAdapter(mActivity);
        mAdapter.addAll(mReceivedList);

        lvReceived.setAdapter(mAdapter);
        // Kept hidden until cointypes arrive; the receiver makes the list visible after a
        // successful reply.
        lvReceived.setVisibility(View.GONE);

        return v;
    }

    /**
     * Starts the mixed-cointypes task with the cointype ids of all received history; the result
     * arrives only as a broadcast, so the receiver must already be registered, as onResume
     * ensures. It also serves as the retry action for errors.
     */
    private void updateCoinTypes() {
        Bundle bundle = new Bundle();
        bundle.putInt("command", MainAsyncTask.COMMAND_MIXED_COINTYPES);
        bundle.putStringArray("cointypes", History_received.get_cointype_ids(mActivity.getDB()));

        MainAsyncTask task = new MainAsyncTask();
        task.start(bundle);
    }

    @Override
    public void onResume(){
        super.onResume();
        MLog.d(LOG_TAG, "onResume");

        // Registered before updateCoinTypes runs at the end of this method so the task's
        // broadcasts are not missed; RECEIVER_NOT_EXPORTED stops other apps from delivering to it.
        mBroadcastReceiver = new HistoryBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("ru.pribeto.catalog.action.broadcast.updated");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(mActivity, mBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        mActivity.hideProgressBar();
        mActivity.hideError();

        mActivity.setTitle(R.string.menu_history);
        mActivity.actionBar.setSubtitle(R.string.menu_history_received);

        updateCoinTypes();
    }

    @Override
    public void onPause(){
        super.onPause();
        MLog.d(LOG_TAG, "onPause");

        // Must stay paired with the registration in onResume, since unregistering a receiver that
        // is not registered throws.
        mActivity.unregisterReceiver(mBroadcastReceiver);

        mActivity.actionBar.setSubtitle(null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MLog.d(LOG_TAG, "onAttach");

        // The host must be a MainActivity or this cast throws ClassCastException.
        mActivity = (MainActivity)context;

        mReceivedInfo = new ReceivedInfo(mActivity);

        mShareCoins = new ShareCoins(mActivity);
        mShareCoins.setEventPrefix("Receive");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MLog.d(LOG_TAG, "onDetach");

        // Released here; the receiver and adapter dereference these fields, so they must not run
        // after detach.
        mShareCoins = null;

        mReceivedInfo = null;

        mActivity = null;
    }

    /**
     * Handles MainAsyncTask broadcasts by reading status, message and an optional output bundle;
     * it reacts to status 3, 1, 2 and 0, and any other status falls to default and does nothing.
     */
    public class HistoryBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Get Result from the Intent
            int status = intent.getIntExtra("status", 0);
            String message = intent.getStringExtra("message");
            Bundle output =  intent.getBundleExtra("output");

            // Stays 0 when the intent carries no output bundle.
            int command = 0;
            if (output != null) {
                command = output.getInt("command", 0);
            }
            MLog.d(LOG_TAG, "receive BROADCAST=" + status);

            switch (status) {
                case 3:
                    MLog.d(LOG_TAG, "receive BROADCAST start");
                    // Shows progress and clears any earlier error.
                    mActivity.showProgressBar();
                    mActivity.hideError();
                    break;
                case 1:
                    MLog.d(LOG_TAG, "receive BROADCAST ok");
                    MLog.d(LOG_TAG, "command=" + command);
                    mActivity.hideProgressBar();

                    // For any other command a successful broadcast only hides the progress bar.
                    if (command == MainAsyncTask.COMMAND_MIXED_COINTYPES) {
                        if (output.getBoolean("success", false)) {

                            ArrayList<Cointype> list = output.getParcelableArrayList("cointypes");

                            // Rebuilt on every success, so a retry replaces the previous map; null
                            // entries in the list are skipped.
                            mHashCointype = new LongSparseArray<>();
                            if (list != null) {
                                for (Cointype cointype : list) {
                                    if (cointype != null) {
                                        mHashCointype.put(cointype.id, cointype);
                                    }
                                }

                                Cointype cointype;
                                ArrayList<Coin> coins;
                                for (History_received history_received : mReceivedList) {
                                    // Only coin links carry coins whose rotation matters;
                                    // collection and statistic links are skipped.
                                    if (history_received.link_type().equals("tsl_coins")) {
                                        cointype = null;
                                        if (history_received.cointype_id > 0)
                                            cointype = mHashCointype.get(history_received.cointype_id, null);
                                        if (cointype != null) {
                                            coins = history_received.getCoins();
                                            // only the first coin decides whether the example images are swapped
                                            for (Coin coin : coins) {
                                                // The example_rotated flag keeps the swap from
                                                // running twice: if entries A and B both use
                                                // cointype 7 and both first coins are rotated, A
                                                // swaps example1_url and example2_url and sets the
                                                // flag, then B sees the flag and leaves them, so the
                                                // images are not swapped back.
                                                if (coin.example_rotated && !cointype.example_rotated) {
                                                    String url = cointype.example2_url;
                                                    cointype.example2_url = cointype.example1_url;
                                                    cointype.example1_url = url;
                                                    cointype.example_rotated = true;
                                                    MLog.d(LOG_TAG, "cointype.example_rotated = true");
                                                }

                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            // Rows are rebound so getView can use the new map, then the list that
                            // onCreateView hid is shown; this also happens when the returned list
                            // was null and the map is empty.
                            mAdapter.notifyDataSetChanged();
                            lvReceived.setVisibility(View.VISIBLE);
                            mActivity.hideError();
                        } else {

                            // A failure reported inside the output bundle falls back to the
                            // default error text and offers updateCoinTypes as the retry.
                            String msg = output.getString("message", getString(R.string.defaultErrorMsg));
                            mActivity.showError(msg, () -> updateCoinTypes());

                        }
                    }
                    break;
                case 2:
                    MLog.e(LOG_TAG, "receive BROADCAST error:" + message);
                    mActivity.hideProgressBar();
                    // For a failed request, an error with a retry is shown only for command 33.
                    // Other failures only hide the progress bar.
                    if (command == MainAsyncTask.COMMAND_MIXED_COINTYPES) {
                        mActivity.showError(message, () -> updateCoinTypes());
                    }
                    break;
                case 0:
                    MLog.d(LOG_TAG, "receive BROADCAST ignore");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Caches a row's child views and one PersonalInfo per inflated row, so recycled views skip
     * findViewById and keep their PersonalInfo.
     */
    private static class ViewHolder {
        private final View itemView;
        private final TextView tvPosition;
        private final TextView tvHistoryTime;
        private final LinearLayout layoutReceivedLink;
        private final LinearLayout layoutCatalogType;
        private final FrameLayout layoutCatalogPhoto;
        private final FrameLayout layoutReceivedInfo;
        private final FrameLayout layoutPersonalInfo;
        private final Button btnCoinPrice;
        private final Button btnCoinShare;
        private final Button btnCoinCatalog;
        private final Button btnPersonalInfo;
        private final Button btnSelectCollection;
        private final PersonalInfo personalInfo;

        public ViewHolder(View itemView, PersonalInfo personalInfo) {
            this.itemView = itemView;
            tvPosition = itemView.findViewById(R.id.tvPosition);
            tvHistoryTime = itemView.findViewById(R.id.tvHistoryTime);
            layoutReceivedLink = itemView.findViewById(R.id.layoutReceivedLink);
            layoutCatalogType = itemView.findViewById(R.id.layoutCatalogType);
            layoutCatalogPhoto = itemView.findViewById(R.id.layoutCatalogPhoto);
            layoutReceivedInfo = itemView.findViewById(R.id.layoutReceivedInfo);
            layoutPersonalInfo = itemView.findViewById(R.id.layoutPersonalInfo);
            btnCoinPrice = itemView.findViewById(R.id.btnCoinPrice);
            btnCoinShare = itemView.findViewById(R.id.btnCoinShare);
            btnCoinCatalog = itemView.findViewById(R.id.btnCoinCatalog);
            btnPersonalInfo = itemView.findViewById(R.id.btnPersonalInfo);
            btnSelectCollection = itemView.findViewById(R.id.btnSelectCollection);
            this.personalInfo = personalInfo;
        }
    }

    /**
     * Binds History_received rows using the outer fragment's mActivity, mReceivedInfo, mShareCoins
     * and mHashCointype, so it works only while the fragment is attached.
     */
    public class HistoryReceivedAdapter extends ArrayAdapter<History_received> {
        Context mContext;

        public HistoryReceivedAdapter(Context context) {
            super(context, R.layout.result_item);
            mContext = context;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(mContext);

            ViewHolder holder;
            // A new row gets its own PersonalInfo stored in the holder; a recycled row takes its
            // holder back from the tag.
            if (view == null) {
                view = inflater.inflate(R.layout.result_item, parent, false);
                PersonalInfo personalInfo = new PersonalInfo(mActivity);
                personalInfo.setEventPrefix("Receive");
                holder = new ViewHolder(view, personalInfo);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final PersonalInfo personalInfo = holder.personalInfo;

            final History_received history = getItem(position);
            // One-element arrays let the anonymous listeners below read values assigned after
            // declaration, because captured locals must be effectively final.
            final Cointype[] cointype = new Cointype[1];
            final Unrecognized[] unrecognized = new Unrecognized[1];

            String link_type = history.link_type();

            // Numbering is 1-based: position 0 displays 1.
            holder.tvPosition.setText(String.valueOf(position+1));
            holder.tvHistoryTime.setText(history.momentTime());

            // Every section is hidden first because a recycled view keeps the previous row's
            // visibility; each branch then shows only its own parts.
            holder.layoutReceivedLink.setVisibility(View.GONE);
            holder.layoutCatalogType.setVisibility(View.GONE);
            holder.layoutCatalogPhoto.setVisibility(View.GONE);
            holder.layoutReceivedInfo.setVisibility(View.GONE);
            holder.layoutPersonalInfo.setVisibility(View.GONE);
            holder.btnCoinPrice.setVisibility(View.GONE);
            holder.btnCoinShare.setVisibility(View.GONE);
            holder.btnCoinCatalog.setVisibility(View.GONE);
            holder.btnPersonalInfo.setVisibility(View.GONE);
            holder.btnSelectCollection.setVisibility(View.GONE);

            // A collection link shows the collection info and opens this history's coin types on
            // tap.
            if (link_type.equals("tsl_collection")) {
                TextView tvReceivedCollection = holder.layoutReceivedLink.findViewById(R.id.tvReceivedCollection);
                tvReceivedCollection.setText(history.getCollectionInfo(mActivity.getDB()));

                TextView tvReceivedLink = holder.layoutReceivedLink.findViewById(R.id.tvReceivedLink);
                tvReceivedLink.setText("https://catalog-share.example/share/" + history.link);
                tvReceivedLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.showCoinTypes(history);
                    }
                });

                holder.layoutReceivedLink.setVisibility(View.VISIBLE);
            }
            else if (link_type.equals("tsl_statistic")) {
                TextView tvReceivedCollection = holder.layoutReceivedLink.findViewById(R.id.tvReceivedCollection);
                tvReceivedCollection.setText(history.getStatisticInfo());

                TextView tvReceivedLink = holder.layoutReceivedLink.findViewById(R.id.tvReceivedLink);
                tvReceivedLink.setText("https://catalog-share.example/share/" + history.link);
                tvReceivedLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Statistic type 0 opens the common view and any other value opens the
                        // detail view.
                        if (history.getStatisticType() == 0) {
                            mActivity.showCommonStatistic(history);
                        } else {
                            mActivity.showDetailStatistic(history);
                        }
                    }
                });

                holder.layoutReceivedLink.setVisibility(View.VISIBLE);
            }
            else {
                // Looks in the local database first, then in the broadcast map, and uses the map
                // only when cointype_id is positive.
                cointype[0] = Cointype.getById(mActivity.getDB(), history.subject_id, history.cointype_id);
                if (cointype[0] == null) {
                    if (history.cointype_id > 0)
                        cointype[0] = mHashCointype.get(history.cointype_id, null);
                }
                // A positive cointype_id means a catalog type is expected; if neither source has
                // it, a not-found text in the error colour is shown with no action buttons. A
                // cointype_id of 0 or less takes the unrecognized branch instead.
                if (history.cointype_id > 0) {
                    if (cointype[0] == null) {
                        holder.layoutCatalogType.setVisibility(View.VISIBLE);
                        TextView tvType = holder.layoutCatalogType.findViewById(R.id.tvType);
                        tvType.setText(R.string.cointype_not_found);
                        tvType.setTextColor(ContextCompat.getColor(mActivity, R.color.colorError));
                    } else {
                        holder.layoutCatalogType.setVisibility(View.VISIBLE);
                        TextView tvType = holder.layoutCatalogType.findViewById(R.id.tvType);
                        tvType.setText(cointype[0].combined_title);
                        tvType.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));

                        holder.layoutCatalogPhoto.setVisibility(View.VISIBLE);
                        mActivity.showCatalogPhoto(cointype[0], holder.itemView);

                        mReceivedInfo.show(history, cointype[0], null, holder.itemView);

                        // The callback rebinds all rows after the personal info changes.
                        personalInfo.show(cointype[0], null, holder.itemView, position1 -> notifyDataSetChanged());

                        holder.btnPersonalInfo.setVisibility(View.VISIBLE);
                        holder.btnPersonalInfo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                personalInfo.add(cointype[0], null, "", new PersonalInfo.OnDialogCloseListener() {
                                    @Override
                                    public void dialogClose() {
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        });

                        holder.btnCoinCatalog.setVisibility(View.VISIBLE);
                        holder.btnCoinCatalog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mActivity.showCoinCatalog(cointype[0], "", "", true, null);
                            }
                        });

                        holder.btnCoinShare.setVisibility(View.VISIBLE);
                        holder.btnCoinShare.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View btn) {
                                // Stays disabled until the share dialog's close callback enables
                                // it again, so this button cannot open a second dialog meanwhile.
                                btn.setEnabled(false);
                                mShareCoins.show(cointype[0], null, new ShareCoins.OnDialogCloseListener() {
                                    @Override
                                    public void dialogClose() {
                                        btn.setEnabled(true);
                                    }
                                });
                            }
                        });

                        holder.btnCoinPrice.setVisibility(View.VISIBLE);
                        holder.btnCoinPrice.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mActivity.showPricelots(cointype[0].id, cointype[0].subject_id, "ReceivePrice");
                            }
                        });
                    }
                } else {
                    // An id of 0 or less, or a lookup that returns null, leaves a placeholder
                    // Unrecognized with id 0 for the entry's subject.
                    if (history.unrecognized_id > 0)
                        unrecognized[0] = Unrecognized.getById(mActivity.getDB(), history.unrecognized_id);
                    if (unrecognized[0] == null)
                        unrecognized[0] = new Unrecognized(0, history.subject_id);

                    mReceivedInfo.show(history, null, unrecognized[0], holder.itemView);

                    personalInfo.setReceivedCoins(history.getCoins());
                    personalInfo.show(null, unrecognized[0], holder.itemView, position1 -> {
                        // Copies whatever id the shared Unrecognized holds when the dialog closes,
                        // saves the history row so the link persists, then rebinds.
                        history.unrecognized_id = unrecognized[0].id;
                        history.save(mActivity.getDB());
                        notifyDataSetChanged();
                    });

                    holder.btnPersonalInfo.setVisibility(View.VISIBLE);
                    holder.btnPersonalInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Subject 2 picks the banknote hint, and any other subject picks the
                            // coin hint.
                            String hintName = getResources().getString(unrecognized[0].subject_id == ((long)2) ?
                                    R.string.unknown_country_banknotes : R.string.unknown_country_coins);

                            personalInfo.add(null, unrecognized[0], hintName, new PersonalInfo.OnDialogCloseListener() {
                                @Override
                                public void dialogClose() {
                                    history.unrecognized_id = unrecognized[0].id;
                                    history.save(mActivity.getDB());
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    });

                    // Share is offered only when the unrecognized record has a positive id; a
                    // placeholder with id 0 gets no share button.
                    if (unrecognized[0].id > 0) {
                        holder.btnCoinShare.setVisibility(View.VISIBLE);
                        holder.btnCoinShare.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View btn) {
                                btn.setEnabled(false);

                                mShareCoins.show(null, unrecognized[0], new ShareCoins.OnDialogCloseListener() {
                                    @Override
                                    public void dialogClose() {
                                        btn.setEnabled(true);
                                    }
                                });
                            }
                        });
                    }
                }
            }

            return view;
        }
    }
}
