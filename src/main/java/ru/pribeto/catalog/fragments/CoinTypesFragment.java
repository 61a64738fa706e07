/*
 * Shows a scrolling list of catalog coin types, with "unrecognized" entries placed ahead of them,
 * for whatever filter the host set, and handles the subscribe and mute actions of a channel list.
 * The host creates it with newInstance and one setFilter overload; onAttach then binds it to its
 * MainActivity, and the first onResume calls updateCoinTypes. That method either reads the local
 * database and fills the adapter at once, or puts a command into a Bundle for MainAsyncTask.
 * Progress for that command comes back as a broadcast, and CoinTypesBroadcastReceiver turns it
 * into appended rows, a running total, the progress bar and error messages. The receiver is
 * registered only between onResume and onPause, and the shared mIsUpdating flag makes
 * updateCoinTypes return at once while a request is pending.
 */
package ru.pribeto.catalog.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.pribeto.catalog.Catalog.EndlessRecyclerViewScrollListener;
import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.models.Channel;
import ru.pribeto.catalog.models.Coin;
import ru.pribeto.catalog.models.Cointype;
import ru.pribeto.catalog.models.Collection;
import ru.pribeto.catalog.models.Country;
import ru.pribeto.catalog.models.History_received;
import ru.pribeto.catalog.models.History_viewed;
import ru.pribeto.catalog.models.Nominal;
import ru.pribeto.catalog.models.Search_result;
import ru.pribeto.catalog.models.Series;
import ru.pribeto.catalog.models.Theme;
import ru.pribeto.catalog.models.Unrecognized;
import ru.pribeto.catalog.services.MainAsyncTask;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.views.PersonalInfo;
import ru.pribeto.catalog.views.ReceivedInfo;
import ru.pribeto.catalog.views.ShareCoins;

/**
 * Must be attached to a MainActivity that also implements OnCoinTypesFragmentInteractionListener,
 * or onAttach throws. The filter fields and the adapter live on the fragment instance rather than
 * on its view, so when the view is rebuilt (for example on return from the back stack) the same
 * query and the rows already loaded are kept.
 */
public class CoinTypesFragment extends Fragment {

    public static final String LOG_TAG = "Catalog:CoinTypeFrg:";
    /**
     * View types returned by CoinTypeAdapter.getItemViewType. Unrecognized rows take the first
     * positions of the list and coin types take the rest.
     */
    public static final int VTYPE_COIN = 0;
    public static final int VTYPE_UNRECOGNIZED = 1;
    /**
     * Set to true in every onCreateView and set to false after the first successful load reply. An
     * empty reply reveals layoutNoCointypes only while this is still true, so an empty later page
     * never covers rows that are already loaded.
     */
    private boolean firstCheckNoCointypes;
    private LinearLayout layoutNoCointypes;

    /**
     * Row helpers built from the activity in onAttach and set to null in onDetach.
     * onBindViewHolder uses them to fill each row and to act on its buttons, so rows can only be
     * bound while the fragment is attached.
     */
    private ReceivedInfo mReceivedInfo;
    private ShareCoins mShareCoins;
    private PersonalInfo mPersonalInfo;

    private OnCoinTypesFragmentInteractionListener mListener;
    private MainActivity mActivity;
    private RecyclerView mRvItems;
    private CoinTypeAdapter mAdapter;
    /**
     * Set when updateCoinTypes starts a load, and cleared by onPause or by a broadcast with status
     * 1 or 2. While it is set, further calls to updateCoinTypes return at once, which keeps the
     * scroll listener and the retry callbacks from sending duplicate page requests.
     */
    private boolean mIsUpdating = false;
    /**
     * Comes from newInstance. When true, the first onResume loads the data and clears this flag;
     * later resumes reuse the adapter rows and restore the saved scroll position.
     */
    private boolean mUpdOnCreate = true;
    private ProgressDialog pDialog;

    /**
     * Picks the data source in updateCoinTypes. 0 pages through the server catalog, unless the
     * country id is 0. 100 is viewed history, 101 a received link and 102 search results. Any
     * other value reads the local database. Values 1 to 5 also pick the fallback title in
     * onResume, and 1 to 5 or 103 allow the collection share button.
     */
    private int mFlag;
    private String mKmcode = "";
    /**
     * Year filter, where 0 means no year. setFilter leaves it unchanged when yearStr is null, and
     * sets it to 0 for text that is not a number; for example "19a5" gives 0.
     */
    private int mYear = 0;
    private Country mCountry;
    private Series mSeries = null;
    private Theme mTheme = null;
    private Channel mChannel = null;
    private Collection mCollection;
    private History_received mHistoryReceived = null;
    private Search_result mSearchResult = null;
    /**
     * Subject being listed. In this class the value 2 picks the banknote strings and any other
     * value picks the coin strings.
     */
    private long mSubjectId = 1L;
    private Nominal mNominal;

    private CoinTypesBroadcastReceiver mBroadcastReceiver;
    /**
     * Adapter size stored in onPause; updateCoinTypes only writes it to the log.
     */
    private int mItemsCount = 0;
    /**
     * Total row count from the last successful paged reply, or the whole search result count for
     * flag 102; 0 means the total is not known yet. It limits endless scrolling and supplies the
     * denominator of the "n of total" position labels.
     */
    private int mTotalItemsCount = 0;

    /**
     * Layout manager state saved in onPause. It is applied again on the next onResume that does
     * not reload, so the list reopens at the same scroll position.
     */
    Parcelable recylerViewState;
    /**
     * Analytics prefix chosen in onAttach and passed to the row helpers. The price button appends
     * "Price" to it, giving for example "SeriesPrice".
     */
    private String mEventPrefix = "";

    public CoinTypesFragment() {
    }

    /**
     * Only the auto-load switch is set here. The filter must come from a setFilter overload before
     * the fragment is attached, because onAttach, onCreateView and onResume all read the filter
     * fields.
     */
    public static CoinTypesFragment newInstance(boolean updOnCreate) {
        CoinTypesFragment fragment = new CoinTypesFragment();
        fragment.mUpdOnCreate = updOnCreate;
        return fragment;
    }

    /**
     * Sets every general filter field except mYear, which changes only when yearStr is not null.
     * In a flag-0 request, updateCoinTypes lets a series or theme take priority over a channel,
     * and a channel over the country filters.
     */
    public void setFilter(int flag, long subjectId, Collection collection, Country country, Nominal nominal, String yearStr, String kmcode, Series series, Theme theme, Channel channel) {
        MLog.d(LOG_TAG, "setFilter");
        mFlag = flag;
        mSubjectId = subjectId;
        mCollection = collection;
        mCountry = country;
        mNominal = nominal;
        if (yearStr != null) {
            try {
                mYear = Integer.parseInt(yearStr);
            } catch (NumberFormatException e) {
                mYear = 0;
            }
        }
        mKmcode = kmcode;
        mSeries = series;
        mTheme = theme;
        mChannel = channel;
    }

    /**
     * Switches to flag 101 and takes the subject id of the received item. Rows are then loaded
     * page by page from its link. The other filter fields keep whatever values they held before.
     */
    public void setFilter(History_received historyReceived) {
        mFlag = 101;
        mSubjectId = historyReceived.subject_id;
        mHistoryReceived = historyReceived;
    }

    /**
     * Switches to flag 102. Coin type ids are taken from the search result in slices of 50, and
     * row titles get the search tokens highlighted.
     */
    public void setFilter(Search_result searchResult) {
        mFlag = 102;
        mSubjectId = searchResult.subject_id;
        mSearchResult = searchResult;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(LOG_TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_catalog, container, false);
        // Only a channel list uses the options menu. Its items are made visible in
        // onPrepareOptionsMenu.
        setHasOptionsMenu(mChannel != null);
        MLog.d(LOG_TAG, "mAdapter=" + mAdapter);
        if (mAdapter != null) {
            MLog.d(LOG_TAG, "mAdapter.count=" + mAdapter.getItemCount());
        }
        MLog.d(LOG_TAG, "mRvItems=" + mRvItems);
        MLog.d(LOG_TAG, "savedInstanceState=" + savedInstanceState);
        // The adapter outlives the view, so a rebuilt RecyclerView shows the rows already loaded
        // instead of starting empty and paging again from zero.
        if (mAdapter == null) {
            mAdapter = new CoinTypeAdapter();
        }
        layoutNoCointypes = (LinearLayout) view.findViewById(R.id.layoutNoCointypes);
        layoutNoCointypes.setVisibility(View.GONE);
        // Reset for each new view, so that an empty first reply for this view can show the
        // empty-state panel.
        firstCheckNoCointypes = true;
        mRvItems = (RecyclerView) view.findViewById(R.id.rvItems);
        mRvItems.setAdapter(mAdapter);
        NpaGridLayoutManager layoutmanager = new NpaGridLayoutManager(getContext());
        // A channel list is laid out from the bottom up. To go with this, the position label of a
        // channel row counts down from the total instead of up.
        if (mChannel != null) {
            layoutmanager.setReverseLayout(true);
        }
        mRvItems.setLayoutManager(layoutmanager);

        // Called when scrolling comes near the last loaded row. Another page is requested while
        // the total is unknown (0) or while the count the listener passes in is below it. For
        // example, a total of 120 with 100 rows loaded starts a request, but 120 of 120 does not.
        EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(layoutmanager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                MLog.d(LOG_TAG, "OnLoadMore");
                if ((mTotalItemsCount == 0 ) || (totalItemsCount < mTotalItemsCount)) {
                    updateCoinTypes();
                }
            }
        };
        mRvItems.addOnScrollListener(endlessRecyclerViewScrollListener);
        return view;
    }

    /**
     * Loads the next slice of rows for the current filter. Server-backed modes start MainAsyncTask
     * and return at once; the rows arrive later through the broadcast receiver, which appends them
     * to the adapter. The local mode replaces the whole list right away.
     */
    public void updateCoinTypes() {
        MLog.d(LOG_TAG, "updateCoinTypes");
        // A load is already running. The scroll listener and the retry callbacks can reach this
        // point many times before the reply arrives.
        if (mIsUpdating) {
            MLog.d(LOG_TAG, "updateCoinTypes2");
            return;
        }
        // onCreateView has not built the adapter yet, so there is nothing to fill.
        if (mAdapter == null) {
            MLog.d(LOG_TAG, "updateCoinTypes3");
            return;
        }
        MLog.d(LOG_TAG, "updateCoinTypes1");
        mIsUpdating = true;

        boolean runAsync = false;
        // A country with id 0 is read from the local database even under flag 0, so the server
        // request below is skipped for it.
        if ((mCountry != null) && (mCountry.id == 0)) {
            runAsync = true;
        }
        // Used as the paging offset. For example, with 100 rows shown the request carries
        // limit_start 100 and limit_count 50, which asks for the 50 rows that follow the first
        // 100.
        int curItmCount = mAdapter.getItemCount();
        if ((mFlag == 0) && !runAsync) {
            Bundle bundle = new Bundle();
            MLog.d(LOG_TAG, "updateCoinTypes itmcnt:" + mItemsCount);
            bundle.putLong("subject_id", mSubjectId);
            bundle.putInt("limit_start", curItmCount);
            bundle.putInt("limit_count", 50);
            MLog.d(LOG_TAG, "updateCoinTypes cnt:" + bundle.getInt("limit_count"));
            // A series or theme request carries whichever of the two ids is set. It also carries
            // either the country id or all_countries when no country is chosen.
            if ((mSeries != null) || (mTheme != null)) {
                if (mSeries != null) {
                    bundle.putLong("series_id", mSeries.id);
                }
                if (mTheme != null) {
                    bundle.putLong("theme_id", mTheme.id);
                }
                if (mCountry == null) {
                    bundle.putBoolean("all_countries", true);
                } else {
                    bundle.putLong("country_id", mCountry.id);
                }
                bundle.putInt("command", MainAsyncTask.COMMAND_SERIES_THEMES);
            } else if (mChannel != null) {
                bundle.putLong("channel_id", mChannel.id);
                bundle.putInt("command", MainAsyncTask.COMMAND_GET_CHANNEL_COINS);
            } else {
                bundle.putLong("country_id", mCountry.id);
                if (mNominal != null) {
                    bundle.putString("nominal", mNominal.nominal);
                    bundle.putLong("currency_id", mNominal.currency.id);
                }
                if (mYear > 0) {
                    bundle.putInt("year", mYear);
                }
                if (mKmcode != null) {
                    bundle.putString("km_code", mKmcode);
                }
                bundle.putInt("command", MainAsyncTask.COMMAND_COINTYPES);
            }
            MainAsyncTask mainAsyncTask = new MainAsyncTask();
            mainAsyncTask.start(bundle);
        } else if (mFlag == 100) {
            Bundle bundle = new Bundle();
            bundle.putInt("command", MainAsyncTask.COMMAND_MIXED_COINTYPES);
            bundle.putStringArray("cointypes", History_viewed.get_cointype_ids(mActivity.getDB()));
            MainAsyncTask mainAsyncTask = new MainAsyncTask();
            mainAsyncTask.start(bundle);
        } else if (mFlag == 101) {
            Bundle bundle = new Bundle();
            bundle.putInt("command", MainAsyncTask.COMMAND_GET_COLLECTION_BY_LINK);
            bundle.putString("link", mHistoryReceived.link);
            bundle.putInt("limit_start", curItmCount);
            bundle.putInt("limit_count", 50);
            MainAsyncTask mainAsyncTask = new MainAsyncTask();
            mainAsyncTask.start(bundle);
        } else if (mFlag == 102) {
            Bundle bundle = new Bundle();
            bundle.putInt("command", MainAsyncTask.COMMAND_COINTYPES);
            bundle.putLong("subject_id", mSubjectId);
            bundle.putLongArray("cointypes", mSearchResult.get_cointype_ids(curItmCount, 50));
            MainAsyncTask mainAsyncTask = new MainAsyncTask();
            mainAsyncTask.start(bundle);
        } else {
            // Local mode reads the whole filtered list at once, so no paging offset is used and
            // the adapter is rebuilt rather than appended to.
            ArrayList<Cointype> cointypes = Cointype.getCointypes(mActivity.getDB(), mFlag, mSubjectId, mCollection, mCountry, mNominal, mYear, mKmcode);
            ArrayList<Unrecognized> unrecognizedArray = new ArrayList<>();
            // show uncrecognized coins (not for nominal or year or kmcode)
            if (((mCountry == null) || (mCountry.id == 0)) && (mNominal == null) && (mYear == 0) && ((mKmcode == null) || mKmcode.isEmpty()) && (mSeries == null) && (mTheme == null)) {
                MLog.d(LOG_TAG, "all coins");
                unrecognizedArray = Unrecognized.getUnrecognizedArray(mActivity.getDB(), mFlag, mSubjectId, mCollection);
            }
            // If either list has rows, they replace the adapter contents. Clearing the recycled
            // view pool means every row view is inflated and bound again rather than reused.
            if ((cointypes.size() > 0) || (unrecognizedArray.size() > 0)) {
                mAdapter.clear();
                mAdapter.addAll(cointypes);
                mAdapter.addAllUn(unrecognizedArray);
                mRvItems.getRecycledViewPool().clear();
            } else {
                // Nothing matched, so the empty-state panel is shown and the list is emptied.
                layoutNoCointypes.setVisibility(View.VISIBLE);
                mAdapter.clear();
                mRvItems.getRecycledViewPool().clear();
            }
            mAdapter.notifyDataSetChanged();
            mRvItems.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers the receiver before any load starts below, so the reply to that load can be
     * delivered here. It then sets the title from the most specific filter, loads or restores the
     * rows, and decides whether to show the collection share button.
     */
    @Override
    public void onResume() {
        super.onResume();
        MLog.d(LOG_TAG, "onResume" + this);

        mBroadcastReceiver = new CoinTypesBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("ru.pribeto.catalog.action.broadcast.updated");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app. Only
        // intents with this action and the default category reach the receiver.
        ContextCompat.registerReceiver(mActivity, mBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Clears any progress bar or error left by another screen. The receiver shows them again
        // for work that is still pending.
        mActivity.hideProgressBar();
        mActivity.hideError();

        // Titles go from the most specific mode down: the special flags first, then series, theme,
        // channel, country with nominal, country alone, collection, and finally a title for each
        // list flag.
        if (mFlag == 100) {
            mActivity.setTitle(R.string.menu_history);
            mActivity.actionBar.setSubtitle(R.string.menu_history_viewed);
        } else if (mFlag == 101) {
            mActivity.setTitle(R.string.menu_history_received);
            mActivity.actionBar.setSubtitle(mHistoryReceived.getCollectionInfo(mActivity.getDB()));
        } else if (mFlag == 102) {
            mActivity.setTitle(R.string.menu_search);
        } else if (mSeries != null) {
            mActivity.setTitle(getString(R.string.info_series) + ": ");
            mActivity.actionBar.setSubtitle(mSeries.title);
        } else if (mTheme != null) {
            mActivity.setTitle(getString(R.string.info_theme) + ": ");
            mActivity.actionBar.setSubtitle(mTheme.title);
        } else if (mChannel != null) {
            mActivity.setTitle(mChannel.title);
            // The subscriber count chooses the plural form and is also the number formatted into
            // it.
            mActivity.actionBar.setSubtitle(getResources().getQuantityString(R.plurals.count_subscribers, mChannel.count_subscribers, mChannel.count_subscribers));
        } else if ((mCountry != null) && (mNominal != null)) {
            mActivity.setTitle(mCountry.title);
            mActivity.actionBar.setSubtitle(mNominal.getName());
        } else if (mCountry != null) {
            mActivity.setTitle(mCountry.title);
            if (mYear > 0) {
                mActivity.actionBar.setSubtitle(getString(R.string.label_search_by_year) + " " + mYear);
            } else if ((mKmcode != null) && !mKmcode.isEmpty()) {
                mActivity.actionBar.setSubtitle(getString(R.string.label_search_by_code) + " " + mKmcode);
            } else if (mCountry.id != 0) {
                mActivity.actionBar.setSubtitle((mSubjectId == 2L) ? R.string.button_all_banknotes : R.string.button_all_coins);
            }
        } else if (mCollection != null) {
            mActivity.setTitle(mCollection.title);
            mActivity.actionBar.setSubtitle((mSubjectId == 2L) ? R.string.button_all_banknotes : R.string.button_all_coins);
        } else {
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
        // Only the first resume with mUpdOnCreate set loads data. Any other resume shows the rows
        // kept in the adapter and scrolls back to where onPause left the list.
        if (mUpdOnCreate) {
            mUpdOnCreate = false;
            updateCoinTypes();
        } else {
            mRvItems.setVisibility(View.VISIBLE);
            if (recylerViewState != null) {
                mRvItems.getLayoutManager().onRestoreInstanceState(recylerViewState);
            }
        }
        // The collection share button is offered for list flags 1 to 5 and 103, only outside
        // series or theme views, and only when there are rows. These flags take the local branch
        // of updateCoinTypes, which has already filled the adapter by this point, so the row count
        // is current.
        if (
                (mFlag >= 1 && mFlag <= 5) ||
                mFlag == 103
        ) {
            if ((mTheme == null) && (mSeries == null) && (mAdapter.getItemCount() > 0)) {
                mActivity.showButtonShareCollection(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Shares the whole filtered set by flag, subject, collection, country and
                        // nominal. Nothing happens when its dialog closes.
                        mShareCoins.show(mFlag, mSubjectId, mCollection, mCountry, mNominal, new ShareCoins.OnDialogCloseListener() {
                            @Override
                            public void dialogClose() {
                            }
                        });
                    }
                });
            } else {
                mActivity.hideButtonShareCollection();
            }
        } else {
            mActivity.hideButtonShareCollection();
        }
    }

    /**
     * Undoes what onResume set up. It hides the share button and unregisters the receiver, so
     * replies no longer reach this fragment while it is hidden. It clears mIsUpdating so a reply
     * lost in the meantime cannot block the next load, and it saves the scroll state and the row
     * count.
     */
    @Override
    public void onPause() {
        super.onPause();
        MLog.d(LOG_TAG, "onPause");
        mActivity.hideButtonShareCollection();
        if (mBroadcastReceiver != null) {
            mActivity.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        mIsUpdating = false;
        recylerViewState = mRvItems.getLayoutManager().onSaveInstanceState();
        mItemsCount = mAdapter.getItemCount();
        mActivity.actionBar.setSubtitle(null);
    }

    /**
     * Throws a RuntimeException unless the context implements the listener. The context is then
     * cast to MainActivity, so the host has to be that activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MLog.d(LOG_TAG, "onAttach");
        if (context instanceof OnCoinTypesFragmentInteractionListener) {
            mListener = (OnCoinTypesFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnCoinTypesFragmentInteractionListener");
        }
        mActivity = (MainActivity) context;
        mPersonalInfo = new PersonalInfo(mActivity);
        mShareCoins = new ShareCoins(mActivity);
        mReceivedInfo = new ReceivedInfo(mActivity);

        // Each later check overwrites the earlier ones, so the order of priority is channel,
        // collection, series, theme, then the default. For example, a collection combined with a
        // theme gives "Collection". The filter has to be set before attach for this to see it.
        mEventPrefix = "ListCatalog";
        if (mTheme != null) {
            mEventPrefix = "Tags";
        }
        if (mSeries != null) {
            mEventPrefix = "Series";
        }
        if (mCollection != null) {
            mEventPrefix = "Collection";
        }
        if (mChannel != null) {
            mEventPrefix = "Channel";
        }
        mPersonalInfo.setEventPrefix(mEventPrefix);
        mShareCoins.setEventPrefix(mEventPrefix);
    }

    /**
     * Drops the activity and the helper references, so binding rows or handling broadcasts has to
     * stop before this point.
     */
    @Override
    public void onDetach() {
        MLog.d(LOG_TAG, "onDetach");
        mReceivedInfo = null;
        mShareCoins = null;
        mPersonalInfo = null;
        mListener = null;
        mActivity = null;
        super.onDetach();
    }

    /**
     * Makes the channel actions visible. A subscribed channel shows unsubscribe and either mute or
     * unmute; otherwise subscribe is shown. invalidateOptionsMenu in the receiver runs this again
     * after the channel state changes.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (mChannel != null) {
            if (mChannel.subscribed) {
                MenuItem menuItem = menu.findItem(R.id.action_channel_unsubscribe);
                menuItem.setVisible(true);
                menuItem.setIcon(R.drawable.ic_menu_unsubscribe);
                menu.findItem(mChannel.muted ? R.id.action_channel_unmute : R.id.action_channel_mute).setVisible(true);
            } else {
                menu.findItem(R.id.action_channel_subscribe).setVisible(true);
            }
        }
    }

    /**
     * Each channel action starts a server command and returns true. Any other item goes to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MLog.d(LOG_TAG, "onOptionsItemSelected");
        int itemId = item.getItemId();
        if (itemId == R.id.action_channel_mute) {
            startChannelMute(true);
            return true;
        } else if (itemId == R.id.action_channel_unmute) {
            startChannelMute(false);
            return true;
        } else if (itemId == R.id.action_channel_subscribe) {
            startChannelSubscribe();
            return true;
        } else if (itemId == R.id.action_channel_unsubscribe) {
            startChannelUnsubscribe();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reports the event with a small JSON object keyed by the channel id, for example {"42":""},
     * then asks the server to set the mute state. The result arrives through the receiver as
     * COMMAND_CHANNEL_MUTE, and mChannel.muted is flipped only on success.
     */
    private void startChannelMute(boolean isMute) {
        if (isMute) {
            UILApplication.reportEvent("ChannelMuteOn", "{\"" + mChannel.id + "\":\"\"}");
        } else {
            UILApplication.reportEvent("ChannelMuteOff", "{\"" + mChannel.id + "\":\"\"}");
        }
        Bundle bundle = new Bundle();
        bundle.putInt("command", MainAsyncTask.COMMAND_CHANNEL_MUTE);
        bundle.putLong("channel_id", mChannel.id);
        bundle.putBoolean("mute", isMute);
        MainAsyncTask mainAsyncTask = new MainAsyncTask();
        mainAsyncTask.start(bundle);
    }

    /**
     * Subscribe is requested by the channel URL, while unsubscribe and mute are requested by the
     * channel id.
     */
    private void startChannelSubscribe() {
        UILApplication.reportEvent("ChannelSubscribe", "{\"" + mChannel.id + "\":\"\"}");
        Bundle bundle = new Bundle();
        bundle.putInt("command", MainAsyncTask.COMMAND_CHANNEL_SUBSCRIBE);
        bundle.putString("link", mChannel.url);
        MainAsyncTask mainAsyncTask = new MainAsyncTask();
        mainAsyncTask.start(bundle);
    }

    /**
     * On success the receiver shows a toast, marks the channel unsubscribed and pops this screen
     * from the back stack.
     */
    private void startChannelUnsubscribe() {
        UILApplication.reportEvent("ChannelUnSubscribe", "{\"" + mChannel.id + "\":\"\"}");
        Bundle bundle = new Bundle();
        bundle.putInt("command", MainAsyncTask.COMMAND_CHANNEL_UNSUBSCRIBE);
        bundle.putLong("channel_id", mChannel.id);
        MainAsyncTask mainAsyncTask = new MainAsyncTask();
        mainAsyncTask.start(bundle);
    }

    /**
     * The contract the host activity must implement. onAttach rejects any context that does not
     * implement it.
     */
    public interface OnCoinTypesFragmentInteractionListener {
        void onCoinTypesFragmentInteraction(Uri uri);
    }

    /**
     * Holds two lists shown as one. Positions below mUnrecognizedArray.size() are unrecognized
     * rows, and the rest are coin types shifted by that size. The methods that change the lists do
     * not notify the RecyclerView, so each caller calls notifyDataSetChanged afterwards.
     */
    public class CoinTypeAdapter extends RecyclerView.Adapter<CoinTypeAdapter.ViewHolder> {

        private final ArrayList<Cointype> mCoinTypes = new ArrayList<>();
        private final ArrayList<Unrecognized> mUnrecognizedArray = new ArrayList<>();

        /**
         * Appends without clearing, so paged replies add up. The local branch of updateCoinTypes
         * calls clear first.
         */
        public void addAll(ArrayList<Cointype> new_cointypes) {
            mCoinTypes.addAll(new_cointypes);
        }

        public void addAllUn(ArrayList<Unrecognized> addUnrecognizedArray) {
            mUnrecognizedArray.addAll(addUnrecognizedArray);
        }

        public void clear() {
            mCoinTypes.clear();
            mUnrecognizedArray.clear();
        }

        /**
         * VTYPE_COIN uses result_item; any other view type uses list_item_unrecognized.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view;
            if (viewType == VTYPE_COIN) {
                view = inflater.inflate(R.layout.result_item, parent, false);
            } else {
                view = inflater.inflate(R.layout.list_item_unrecognized, parent, false);
            }
            return new ViewHolder(view);
        }

        /**
         * Fills a row and sets up its buttons again on every bind. The listeners capture this item
         * and this adapter position, and most of them rebind the whole list when their dialog
         * reports a change.
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int pos) {
            // Replace the contents of the view with that element
            if(getItemViewType(pos) == VTYPE_COIN) {
                // Coin rows come after the unrecognized ones. For example, with 3 unrecognized
                // rows, position 5 maps to coin type index 2.
                int vPos = pos - mUnrecognizedArray.size();
                final Cointype cointype = mCoinTypes.get(vPos);
                Cointype cointypeDb = null;
                // For catalog and viewed-history rows, the copy stored in the local database
                // replaces the list item when such a copy exists, so the row shows local data.
                // Otherwise the list item is used as it is.
                if ((mFlag == 0 || mFlag == 100) && cointype != null) {
                    cointypeDb = Cointype.getById(mActivity.getDB(), cointype.subject_id, cointype.id);
                }
                if (cointypeDb == null) {
                    cointypeDb = cointype;
                }
                TextView tvPosition = (TextView) holder.itemView.findViewById(R.id.tvPosition);
                // With a known total the label reads "n of total". A channel list counts down:
                // with a total of 120, position 0 reads 120 and position 9 reads 111, and the
                // unrecognized count is added to the denominator. Without a total, the denominator
                // is the number of rows loaded.
                if (mTotalItemsCount > 0) {
                    if(mChannel != null) {
                        tvPosition.setText((mTotalItemsCount - pos) + " " + getResources().getString(R.string.lbl_from) + " " + (mTotalItemsCount + mUnrecognizedArray.size()));
                    } else {
                        tvPosition.setText((pos + 1) + " " + getResources().getString(R.string.lbl_from) + " " + (mTotalItemsCount));
                    }
                } else {
                    tvPosition.setText((pos + 1) + " " + getResources().getString(R.string.lbl_from) + " " + (mCoinTypes.size() + mUnrecognizedArray.size()));
                }
                TextView tvHistoryTime = (TextView) holder.itemView.findViewById(R.id.tvHistoryTime);
                // Only viewed history shows the time each item was viewed.
                if ((mFlag == 100) && (cointypeDb != null)) {
                    History_viewed historyViewed = History_viewed.getInstance(mActivity.getDB(), cointypeDb.id, cointypeDb.subject_id);
                    tvHistoryTime.setText(historyViewed.momentTime());
                    tvHistoryTime.setVisibility(View.VISIBLE);
                } else {
                    tvHistoryTime.setVisibility(View.GONE);
                }
                TextView tvType = (TextView) holder.itemView.findViewById(R.id.tvType);
                FrameLayout layoutCatalogPhoto = (FrameLayout) holder.itemView.findViewById(R.id.layoutCatalogPhoto);
                FrameLayout layoutPersonalInfo = (FrameLayout) holder.itemView.findViewById(R.id.layoutPersonalInfo);
                Button btnPersonalInfo = (Button) holder.itemView.findViewById(R.id.btnPersonalInfo);
                Button btnCoinCatalog = (Button) holder.itemView.findViewById(R.id.btnCoinCatalog);
                Button btnSelectCollection = (Button) holder.itemView.findViewById(R.id.btnSelectCollection);
                Button btnCoinShare = (Button) holder.itemView.findViewById(R.id.btnCoinShare);
                Button btnCoinPrice = (Button) holder.itemView.findViewById(R.id.btnCoinPrice);

                // A missing coin type shows an error text in the error color and hides the photo,
                // the personal info area and every button.
                if (cointypeDb == null) {
                    tvType.setText(R.string.cointype_not_found);
                    tvType.setTextColor(ContextCompat.getColor(mActivity, R.color.colorError));
                    layoutCatalogPhoto.setVisibility(View.GONE);
                    layoutPersonalInfo.setVisibility(View.GONE);
                    btnPersonalInfo.setVisibility(View.GONE);
                    btnCoinCatalog.setVisibility(View.GONE);
                    btnSelectCollection.setVisibility(View.GONE);
                    btnCoinShare.setVisibility(View.GONE);
                    btnCoinPrice.setVisibility(View.GONE);
                } else {
                    // Search rows highlight the matched tokens in the title and put a highlight
                    // background over the whole text of the catalog button.
                    if (mSearchResult != null) {
                        tvType.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
                        tvType.setText(mActivity.highlightTokens(cointypeDb.combined_title, mSearchResult.tokens));
                        SpannableStringBuilder ssb = new SpannableStringBuilder(btnCoinCatalog.getText());
                        ssb.setSpan(new BackgroundColorSpan(ContextCompat.getColor(mActivity, R.color.colorHighlight)), 0, btnCoinCatalog.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        btnCoinCatalog.setText(ssb);
                    } else {
                        tvType.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
                        tvType.setText(cointypeDb.combined_title);
                    }
                    layoutCatalogPhoto.setVisibility(View.VISIBLE);
                    btnPersonalInfo.setVisibility(View.VISIBLE);
                    btnCoinCatalog.setVisibility(View.VISIBLE);
                    btnCoinShare.setVisibility(View.VISIBLE);
                    btnCoinPrice.setVisibility(View.VISIBLE);
                    mActivity.showCatalogPhoto(cointypeDb, holder.itemView);
                    MLog.d(LOG_TAG, "mFlag=" + mFlag);
                    // Rows from a received link also show what was received for this coin type.
                    if (mFlag == 101) {
                        MLog.d(LOG_TAG, "mReceivedInfo.show cointype.coins.size=" + cointypeDb.coins.size());
                        mReceivedInfo.show(mHistoryReceived, cointypeDb, null, holder.itemView);
                    }
                    MainActivity.FindInCatalog findInCatalog = mActivity.getFindInCatalog();
                    MLog.d(LOG_TAG, "findInCatalog=" + findInCatalog.isFind);
                    // In find-in-catalog mode the add button names this item as the one found.
                    // When a recognition result exists, the upload URLs of its first two
                    // classification entries are passed to the helper, so that list needs at least
                    // two entries.
                    if (findInCatalog.isFind) {
                        mPersonalInfo.setAddButtonResourceId((mSubjectId == 2L) ? R.string.btn_this_banknote : R.string.btn_this_coin);
                        if (findInCatalog.recogn != null) {
                            mPersonalInfo.setUploadImages(findInCatalog.recogn.classify.get(0).upload_url, findInCatalog.recogn.classify.get(1).upload_url);
                        }
                    } else {
                        mPersonalInfo.setAddButtonResourceId(R.string.button_personal_info);
                    }
                    // When the helper reports a change, recycled holders are dropped and the whole
                    // list is bound again.
                    mPersonalInfo.show(cointypeDb, null, holder.itemView, new PersonalInfo.OnNeedRefreshListener() {
                                @Override
                                public void onRefresh(int coinsCount) {
                                    mRvItems.getRecycledViewPool().clear();
                                    notifyDataSetChanged();
                                }
                            }
                    );
                    // A final copy of the chosen object, so the lambdas below can capture it.
                    final Cointype cointypeDbVal = cointypeDb;
                    btnPersonalInfo.setOnClickListener(view -> {
                        mPersonalInfo.add(cointypeDbVal, null, "", new PersonalInfo.OnDialogCloseListener() {
                                    @Override
                                    public void dialogClose() {
                                        mRvItems.getRecycledViewPool().clear();
                                        notifyDataSetChanged();
                                    }
                                }
                        );
                    });
                    btnCoinCatalog.setOnClickListener(view -> {
                        // Offline display is allowed only for viewed history.
                        boolean canOffline = (mFlag == 100);
                        mActivity.showCoinCatalog(cointypeDbVal, "", "", canOffline, mSearchResult);
                    });
                    btnSelectCollection.setOnClickListener(view -> {
                        // Editing collections requires a subscription. Without one, the paywall is
                        // shown, and its callback opens the purchase screen.
                        if (mActivity.isSubscription()) {
                            UILApplication.reportEvent("PersonalCollectionTypeShowEdit", mSubjectId);
                            SelectCollectionDialog dialog = SelectCollectionDialog.newInstance(Coin.getCoinsByFlag(mActivity.getDB(), -1L, cointypeDbVal));
                            dialog.setOnUpdateCoinCollections(
                                    () -> notifyDataSetChanged()
                            );
                            dialog.show(mActivity.getSupportFragmentManager(), "dialogSelectCollection");
                        } else {
                            mActivity.showCollectionsPaywall(() -> mActivity.showPurchase(true));
                        }
                    } );
                    btnCoinShare.setOnClickListener(v -> {
                        // The button stays disabled until the share dialog closes, so repeated
                        // taps cannot open a second dialog.
                        btnCoinShare.setEnabled(false);
                        mShareCoins.show(cointypeDbVal, null, new ShareCoins.OnDialogCloseListener() {
                            @Override
                            public void dialogClose() {
                                btnCoinShare.setEnabled(true);
                            }
                        });
                    });
                    btnCoinPrice.setVisibility(View.VISIBLE);
                    btnCoinPrice.setOnClickListener(view -> {
                        MLog.d(LOG_TAG, "mEventPrefix=" + mEventPrefix);
                        mActivity.showPricelots(cointypeDbVal.id, cointypeDbVal.subject_id, mEventPrefix + "Price");
                    } );
                }
            } else {
                // Unrecognized rows come first, so the adapter position indexes this list
                // directly.
                final Unrecognized unrecognized = mUnrecognizedArray.get(pos);
                MLog.d(LOG_TAG, "unrecognized=" + unrecognized);
                TextView tvPosition = (TextView) holder.itemView.findViewById(R.id.tvPosition);
                TextView tvDate = (TextView) holder.itemView.findViewById(R.id.tvChanged);
                Button btnDelete = (Button) holder.itemView.findViewById(R.id.btnDelete);
                Button btnShareCoin = (Button) holder.itemView.findViewById(R.id.btnCoinShare);
                Button btnPersonalInfo = (Button) holder.itemView.findViewById(R.id.btnPersonalInfo);
                Button btnManualRecogn = (Button) holder.itemView.findViewById(R.id.btnManualRecogn);
                Button btnSelectCollection = (Button) holder.itemView.findViewById(R.id.btnSelectCollection);

                if (mTotalItemsCount > 0) {
                    tvPosition.setText((pos + 1) + " " + getResources().getString(R.string.lbl_from) + " " + (mTotalItemsCount));
                } else {
                    tvPosition.setText((pos + 1) + " " + getResources().getString(R.string.lbl_from) + " " + (mCoinTypes.size() + mUnrecognizedArray.size()));
                }
                tvDate.setVisibility(View.GONE);
                // Rows from a received link show the received info and hide the delete and manual
                // recognition buttons.
                if (mFlag == 101) {
                    mReceivedInfo.show(mHistoryReceived, null, unrecognized, holder.itemView);
                    btnDelete.setVisibility(View.GONE);
                    btnManualRecogn.setVisibility(View.GONE);
                }
                mPersonalInfo.show(null, unrecognized, holder.itemView, new PersonalInfo.OnNeedRefreshListener() {
                    @Override
                    public void onRefresh(int coinsCount) {
                        // An item with id 0 that did not come from a received link is removed from
                        // the list after the change, using the position captured when the row was
                        // bound.
                        if ((unrecognized.id == 0) && (mFlag != 101)) {
                            mUnrecognizedArray.remove(pos);
                        }
                        mRvItems.getRecycledViewPool().clear();
                        notifyDataSetChanged();
                    }
                }
                );
                btnPersonalInfo.setOnClickListener(view -> {
                    String countryUn = getResources().getString((unrecognized.subject_id == 2L) ? R.string.unknown_country_banknotes : R.string.unknown_country_coins);
                    mPersonalInfo.add(null, unrecognized, countryUn, new PersonalInfo.OnDialogCloseListener() {
                                @Override
                                public void dialogClose() {
                                    if ((unrecognized.id == 0) && (mFlag != 101)) {
                                        mUnrecognizedArray.remove(pos);
                                    }
                                    mRvItems.getRecycledViewPool().clear();
                                    notifyDataSetChanged();
                                }
                            }
                    );
                } );
                // Prefers running recognition again on the first coin that has images. If no coin
                // has images, manual search opens instead, and if the item has no coins the tap
                // does nothing.
                btnManualRecogn.setOnClickListener(view -> {
                    ArrayList<Coin> coinsArray = Coin.getCoinsByFlag(mActivity.getDB(), -1L, unrecognized);
                    if (coinsArray.size() > 0) {
                        Coin coin = null;
                        for (Coin coinEl : coinsArray) {
                            if (coinEl.isImages()) {
                                coin = coinEl;
                                break;
                            }
                        }
                        if (coin != null) {
                            start_recognition_again(coin);
                        } else {
                            start_manual_recognition(unrecognized.id);
                        }
                    }
                } );
                // Deletion needs two confirmations: the activity dialog, then set_master. Only
                // after both are coins with a nonzero flag reported one by one and the item
                // deleted. The row is removed only when the database delete returns true.
                btnDelete.setOnClickListener(view -> {
                    int resId = (unrecognized.subject_id == 2L) ? R.string.alert_delete_unrecognized_banknote : R.string.alert_delete_unrecognized;
                    mActivity.confirmDialog(resId, new MainActivity.ConfirmDialogCallback() {
                        @Override
                        public void answerYes() {
                            mActivity.set_master(new MainActivity.ConfirmDialogCallback() {
                                @Override
                                public void answerYes() {
                                    ArrayList<Coin> coinsArray = Coin.getCoinsByFlag(mActivity.getDB(), -1L, unrecognized);
                                    for (Coin coinEl : coinsArray) {
                                        if (coinEl.flag_id == 0) {
                                            continue;
                                        }
                                        mActivity.reportAnalyticsAfterPersonalUpdate(null, unrecognized, coinEl.flag_id, "DeleteFrom", "ListCatalog");
                                    }
                                    if (unrecognized.delete(mActivity.getDB())) {
                                        mUnrecognizedArray.remove(pos);
                                        mRvItems.getRecycledViewPool().clear();
                                        notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void answerNo() {}
                            });
                        }

                        @Override
                        public void answerNo() {
                        }
                    });
                }
                );
                btnSelectCollection.setOnClickListener(view -> {
                    if (mActivity.isSubscription()) {
                        UILApplication.reportEvent("PersonalCollectionTypeShowEdit", mSubjectId);
                        SelectCollectionDialog dialog = SelectCollectionDialog.newInstance(Coin.getCoinsByFlag(mActivity.getDB(), -1L, unrecognized));
                        dialog.setOnUpdateCoinCollections(
                                () -> notifyDataSetChanged()
                        );
                        dialog.show(mActivity.getSupportFragmentManager(), "dialogSelectCollection");
                    } else {
                        mActivity.showCollectionsPaywall(() -> mActivity.showPurchase(true));
                    }
                } );
                // Items with id 0 cannot be shared, so the button is hidden for them.
                if (unrecognized.id == 0) {
                    btnShareCoin.setVisibility(View.GONE);
                } else {
                    btnShareCoin.setVisibility(View.VISIBLE);
                    btnShareCoin.setOnClickListener(v -> {
                        btnShareCoin.setEnabled(false);
                        mShareCoins.show(null, unrecognized, new ShareCoins.OnDialogCloseListener() {
                            @Override
                            public void dialogClose() {
                                btnShareCoin.setEnabled(true);
                            }
                        });
                    } );
                }
            }
        }

        /**
         * Asks the user to look for the item in the catalog by hand. Choosing the catalog button
         * sets a one-shot activity callback that reloads this list. It then opens the country list
         * in find-in-catalog mode, tied to this unrecognized id.
         */
        private void start_manual_recognition(long unrecognized_id) {
            MLog.d(LOG_TAG, "start_manual_recognition");
            AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity, R.style.AppTheme_Dialog);
            LayoutInflater factory = mActivity.getLayoutInflater();
            View viewDialog = factory.inflate(R.layout.dialog_manual_recognition, null);
            TextView tvMessage = (TextView) viewDialog.findViewById(R.id.tvMessage);
            tvMessage.setText((mSubjectId == 2L) ? R.string.dialog_manual_recogn_try_find_banknote : R.string.dialog_manual_recogn_try_find_coin);

            dialog.setView(viewDialog);
            dialog.setCancelable(true);

            Button btnInCatalog = (Button) viewDialog.findViewById(R.id.btnInCatalog);
            Button btnCancel = (Button) viewDialog.findViewById(R.id.btnCancel);

            final AlertDialog dialogManualRecogn = dialog.create();
            btnInCatalog.setOnClickListener(v -> {
                UILApplication.reportEvent("ListCatalogManualRecogn", mSubjectId);
                dialogManualRecogn.dismiss();
                mActivity.mUpdateCallback = new MainActivity.OnUpdateData() {
                    @Override
                    public void onUpdate() {
                        MLog.d(LOG_TAG, "onUpdate callback");
                        // The callback clears itself before reloading, so it runs at most once.
                        mActivity.mUpdateCallback = null;
                        updateCoinTypes();
                    }
                };
                CountryFragment countryFragment = mActivity.showCountries(mSubjectId, null, null);
                countryFragment.mFindInCatalog.isFind = true;
                countryFragment.mFindInCatalog.unrecognizedId = unrecognized_id;
            } );
            btnCancel.setOnClickListener(view -> {
                dialogManualRecogn.dismiss();
            } );
            dialogManualRecogn.show();
        }

        /**
         * Sends the coin's photos to recognition again. The images are saved before their side
         * paths are read into the bundle, and the crop and full-image options are off for both
         * sides. The custom_info string has the form
         * "BRAND=x;MANUFACTURER=y;MODEL=...;DEVICE=...;PRODUCT=...;app_ver=z;". The result screen
         * opens in find-in-catalog mode, and a one-shot callback reloads this list when the
         * activity reports an update.
         */
        private void start_recognition_again(Coin coin) {
            UILApplication.reportEvent("ListCatalogManualRecognWithPhoto", mSubjectId);
            coin.saveImagesFromSrc(mActivity.getDB());
            Bundle bundle = new Bundle();
            bundle.putString("side1", coin.side1_path());
            bundle.putBoolean("big_crop1", false);
            bundle.putBoolean("full_image1", false);
            bundle.putString("side2", coin.side2_path());
            bundle.putBoolean("big_crop2", false);
            bundle.putBoolean("full_image2", false);
            bundle.putLong("subject_id", coin.subject_id);
            String custom_info = "BRAND=" + Build.BRAND + ";";
            custom_info += "MANUFACTURER=" + Build.MANUFACTURER + ";";
            custom_info += "MODEL=" + Build.MODEL + ";";
            custom_info += "DEVICE=" + Build.DEVICE + ";";
            custom_info += "PRODUCT=" + Build.PRODUCT + ";";
            custom_info += "app_ver=" + UILApplication.getVersion() + ";";
            bundle.putString("custom_info", custom_info);

            mActivity.mUpdateCallback = new MainActivity.OnUpdateData() {
                @Override
                public void onUpdate() {
                    MLog.d(LOG_TAG, "onUpdate callback");
                    mActivity.mUpdateCallback = null;
                    updateCoinTypes();
                }
            };

            ResultFragment resultFragment = mActivity.showResult(bundle);
            resultFragment.mFindInCatalog.isFind = true;
            resultFragment.mFindInCatalog.unrecognizedId = coin.unrecognized_id;
        }

        /**
         * Unrecognized rows fill positions 0 to size minus 1. For example, with 2 of them,
         * position 1 is unrecognized and position 2 is a coin type.
         */
        @Override
        public int getItemViewType(int position) {
            if(mUnrecognizedArray.size() > position) return VTYPE_UNRECOGNIZED;
            return VTYPE_COIN;
        }

        @Override
        public int getItemCount() {
            return (mCoinTypes.size() + mUnrecognizedArray.size());
        }

        /**
         * Holds only the root view. Child views are looked up by id on every bind.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View view) {
                super(view);
            }
        }
    }
    /**
     * Handles MainAsyncTask progress. Status 3 marks a start, 2 an error, 1 a finished reply and 0
     * is ignored; the command is read back from the output bundle. Only the listed commands touch
     * the UI, but statuses 1 and 2 clear mIsUpdating whatever the command was.
     */
    public class CoinTypesBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra("status", 0);
            String msg = intent.getStringExtra("message");
            Bundle bundle = intent.getBundleExtra("output");
            int command = bundle.getInt("command", 0);
            MLog.d(LOG_TAG, "command=" + command);
            MLog.d(LOG_TAG, "receive BROADCAST=" + status);
            switch (status) {
                case 3:
                    // A command this screen sends has started, so the progress bar is shown and
                    // any old error is cleared.
                    if ( (command == MainAsyncTask.COMMAND_COINTYPES) || (command == MainAsyncTask.COMMAND_SERIES_THEMES) || (command == MainAsyncTask.COMMAND_GET_CHANNEL_COINS) || (command == MainAsyncTask.COMMAND_MIXED_COINTYPES) || (command == MainAsyncTask.COMMAND_GET_COLLECTION_BY_LINK) || (command == MainAsyncTask.COMMAND_CHANNEL_SUBSCRIBE) || (command == MainAsyncTask.COMMAND_CHANNEL_UNSUBSCRIBE) || (command == MainAsyncTask.COMMAND_CHANNEL_MUTE) ) {
                        MLog.d(LOG_TAG, "receive BROADCAST start");
                        mActivity.showProgressBar();
                        mActivity.hideError();
                    }
                    break;
                case 2:
                    MLog.e(LOG_TAG, "receive BROADCAST error:" + msg);
                    // Cleared for any failed command, so the user or the scroll listener can try
                    // again.
                    mIsUpdating = false;
                    // Each failure shows the message together with a retry that repeats the same
                    // request.
                    if ( (command == MainAsyncTask.COMMAND_COINTYPES) || (command == MainAsyncTask.COMMAND_SERIES_THEMES) || (command == MainAsyncTask.COMMAND_GET_CHANNEL_COINS) || (command == MainAsyncTask.COMMAND_MIXED_COINTYPES) || (command == MainAsyncTask.COMMAND_GET_COLLECTION_BY_LINK) ) {
                        mActivity.hideProgressBar();
                        mActivity.showError(msg, new MainActivity.OnUpdateData() {
                            @Override
                            public void onUpdate() {
                                updateCoinTypes();
                            }
                        });
                    } else if (command == MainAsyncTask.COMMAND_CHANNEL_SUBSCRIBE) {
                        mActivity.hideProgressBar();
                        mActivity.showError(msg, new MainActivity.OnUpdateData() {
                            @Override
                            public void onUpdate() {
                                startChannelSubscribe();
                            }
                        });
                    } else if (command == MainAsyncTask.COMMAND_CHANNEL_UNSUBSCRIBE) {
                        mActivity.hideProgressBar();
                        mActivity.showError(msg, new MainActivity.OnUpdateData() {
                            @Override
                            public void onUpdate() {
                                startChannelUnsubscribe();
                            }
                        });
                    } else if (command == MainAsyncTask.COMMAND_CHANNEL_MUTE) {
                        mActivity.hideProgressBar();
                        mActivity.showError(msg, new MainActivity.OnUpdateData() {
                            @Override
                            public void onUpdate() {
                                // mChannel.muted flips only on success, so !mChannel.muted still
                                // gives the state that was requested. For example, an unmuted
                                // channel asks for mute true, the request fails, and the retry
                                // asks for true again.
                                startChannelMute(!mChannel.muted);
                            }
                        });
                    }
                    break;
                case 1:
                    MLog.d(LOG_TAG, "receive BROADCAST ok");
                    if ( (command == MainAsyncTask.COMMAND_COINTYPES) || (command == MainAsyncTask.COMMAND_SERIES_THEMES) || (command == MainAsyncTask.COMMAND_GET_CHANNEL_COINS) || (command == MainAsyncTask.COMMAND_MIXED_COINTYPES) ) {
                        mActivity.hideProgressBar();
                        MLog.d(LOG_TAG, "receive COMMAND_COINTYPES=" + command);
                        // A status-1 reply whose success flag is false is still treated as a
                        // failure and offers a retry.
                        if (bundle.getBoolean("success", false)) {
                            ArrayList<Cointype> cointypes = bundle.getParcelableArrayList("cointypes");
                            if ((cointypes != null) && (cointypes.size() > 0)) {
                                MLog.d(LOG_TAG, "size:" + cointypes.size());
                                mAdapter.addAll(cointypes);
                                MLog.d(LOG_TAG, "size1:" + mAdapter.getItemCount());
                                MLog.d(LOG_TAG, "size2:" + bundle.getInt("total"));
                                // For search the total is the size of the whole search result, not
                                // the total given in the reply.
                                if (mFlag == 102) {
                                    mTotalItemsCount = mSearchResult.count();
                                } else {
                                    mTotalItemsCount = bundle.getInt("total");
                                }
                                // The refresh is posted to run later on the UI thread instead of
                                // inside this callback. The lists are already updated by then, so
                                // the posted refresh picks them up.
                                mRvItems.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mRvItems.getRecycledViewPool().clear();
                                        mAdapter.notifyDataSetChanged();
                                        mRvItems.setVisibility(View.VISIBLE);
                                    }
                                });
                            } else {
                                // Only an empty first reply shows the empty-state panel; an empty
                                // later page simply means there are no more rows.
                                if (firstCheckNoCointypes == true) {
                                    layoutNoCointypes.setVisibility(View.VISIBLE);
                                    MLog.d(LOG_TAG, "SetVisibility");
                                }
                            }
                            firstCheckNoCointypes = false;
                            mActivity.hideError();
                        } else {
                            String messageError = bundle.getString("message", getString(R.string.defaultErrorMsg));
                            mActivity.showError(messageError, new MainActivity.OnUpdateData() {
                                @Override
                                public void onUpdate() {
                                    updateCoinTypes();
                                }
                            });
                        }
                    } else if (command == MainAsyncTask.COMMAND_GET_COLLECTION_BY_LINK) {
                        mActivity.hideProgressBar();
                        MLog.d(LOG_TAG, "receive COMMAND_GET_COLLECTION_BY_LINK=" + command);
                        if (bundle.getBoolean("success", false)) {
                            ArrayList<Unrecognized> addUnrecognizedArray = bundle.getParcelableArrayList("unrecognized");
                            ArrayList<Cointype> cointypes = bundle.getParcelableArrayList("cointypes");
                            // Either kind of row in the reply counts as data. Unrecognized rows go
                            // into the front section because of how positions are split.
                            if (((cointypes != null) && (cointypes.size() > 0)) || ((addUnrecognizedArray != null) && (addUnrecognizedArray.size() > 0))) {
                                MLog.d(LOG_TAG, "size:" + ((cointypes != null) ? cointypes.size() : 0));
                                if (addUnrecognizedArray != null) {
                                    mAdapter.addAllUn(addUnrecognizedArray);
                                }
                                if (cointypes != null) {
                                    mAdapter.addAll(cointypes);
                                }
                                MLog.d(LOG_TAG, "mAdapter.getItemCount()=" + mAdapter.getItemCount());
                                MLog.d(LOG_TAG, "total=" + bundle.getInt("total"));
                                mTotalItemsCount = bundle.getInt("total");
                                mRvItems.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mRvItems.getRecycledViewPool().clear();
                                        mAdapter.notifyDataSetChanged();
                                        mRvItems.setVisibility(View.VISIBLE);
                                    }
                                });
                            } else {
                                if (firstCheckNoCointypes == true) {
                                    layoutNoCointypes.setVisibility(View.VISIBLE);
                                    MLog.d(LOG_TAG, "SetVisibility");
                                }
                            }
                            firstCheckNoCointypes = false;
                            mActivity.hideError();
                        } else {
                            String messageError = bundle.getString("message", getString(R.string.defaultErrorMsg));
                            mActivity.showError(messageError, new MainActivity.OnUpdateData() {
                                @Override
                                public void onUpdate() {
                                    updateCoinTypes();
                                }
                            });
                        }
                    } else if (command == MainAsyncTask.COMMAND_CHANNEL_SUBSCRIBE) {
                        mActivity.hideProgressBar();
                        MLog.d(LOG_TAG, "receive COMMAND_CHANNEL_SUBSCRIBE=" + command);
                        if (bundle.getBoolean("success", false)) {
                            // The local state is updated and the menu rebuilt, so
                            // onPrepareOptionsMenu now shows unsubscribe and mute.
                            mChannel.subscribed = true;
                            mActivity.invalidateOptionsMenu();
                            Toast.makeText(mActivity, R.string.message_subscribed, Toast.LENGTH_SHORT).show();
                        } else {
                            String messageError = bundle.getString("message", getString(R.string.defaultErrorMsg));
                            mActivity.showError(messageError, new MainActivity.OnUpdateData() {
                                @Override
                                public void onUpdate() {
                                    startChannelSubscribe();
                                }
                            });
                        }
                    } else if (command == MainAsyncTask.COMMAND_CHANNEL_UNSUBSCRIBE) {
                        mActivity.hideProgressBar();
                        MLog.d(LOG_TAG, "receive COMMAND_CHANNEL_UNSUBSCRIBE=" + command);
                        if (bundle.getBoolean("success", false)) {
                            Toast.makeText(mActivity, R.string.message_unsubscribed, Toast.LENGTH_SHORT).show();
                            mChannel.subscribed = false;
                            // After unsubscribing, this screen is popped off the back stack.
                            mActivity.getSupportFragmentManager().popBackStack();
                        } else {
                            String messageError = bundle.getString("message", getString(R.string.defaultErrorMsg));
                            mActivity.showError(messageError, new MainActivity.OnUpdateData() {
                                @Override
                                public void onUpdate() {
                                    startChannelUnsubscribe();
                                }
                            });
                        }
                    } else if (command == MainAsyncTask.COMMAND_CHANNEL_MUTE) {
                        mActivity.hideProgressBar();
                        MLog.d(LOG_TAG, "receive COMMAND_CHANNEL_MUTE=" + command);
                        if (bundle.getBoolean("success", false)) {
                            // Flipped rather than set from the request. This matches because the
                            // menu offers mute only while unmuted and unmute only while muted, and
                            // a retry sends the opposite of the current state.
                            mChannel.muted = !mChannel.muted;
                            mActivity.invalidateOptionsMenu();
                            Toast.makeText(mActivity, mChannel.muted ? R.string.message_muted : R.string.message_unmuted, Toast.LENGTH_SHORT).show();
                        } else {
                            String messageError = bundle.getString("message", getString(R.string.defaultErrorMsg));
                            mActivity.showError(messageError, new MainActivity.OnUpdateData() {
                                @Override
                                public void onUpdate() {
                                    startChannelMute(!mChannel.muted);
                                }
                            });
                        }
                    }
                    // Cleared after every status-1 reply, whatever the command, so the next page
                    // can be requested.
                    mIsUpdating = false;
                    break;
                case 0:
                    MLog.d(LOG_TAG, "receive BROADCAST ignore");
                    break;
            }
        }
    }
    /**
     * A LinearLayoutManager with predictive item animations turned off, so RecyclerView skips the
     * pre-layout pass that places items at their old positions. The adapter in this class only
     * reports whole-list changes.
     */
    private static class NpaGridLayoutManager extends LinearLayoutManager {
        public NpaGridLayoutManager(Context context) {
            super(context);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }
}
