/*
 * Shows a searchable list of countries for one subject and opens the next screen on the hosting
 * MainActivity when a country is tapped. A subject id of 2 switches every label to banknote
 * wording; any other value uses coin wording. When mFlag is 0, updateCountries sends a command
 * bundle to MainAsyncTask, and CountryBroadcastReceiver fills the list from the result broadcast.
 * The receiver is registered in onResume and unregistered in onPause. When mFlag is nonzero, the
 * list is read directly from the activity's database, and an empty result shows a panel of action
 * buttons instead. The setters must run before the fragment is shown, because onCreateView and
 * onResume read the flag, subject, series, theme and collection to choose labels, titles and how
 * to load.
 */
package ru.pribeto.catalog.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.models.Coin;
import ru.pribeto.catalog.models.Collection;
import ru.pribeto.catalog.models.Country;
import ru.pribeto.catalog.models.Series;
import ru.pribeto.catalog.models.Theme;
import ru.pribeto.catalog.services.MainAsyncTask;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;
import ru.pribeto.catalog.views.ShareCoins;

/**
 * Each instance keeps its loaded data in fields, so the data outlives a rebuilt view while the
 * fragment object itself is reused.
 */
public class CountryFragment extends Fragment {
    public static final String LOG_TAG = "Catalog:CountryFrg:";

    /**
     * The full, unfiltered list from the last load. The adapter may hold only a filtered subset,
     * and the filter always searches this list. It stays null until the first load.
     */
    private ArrayList<Country> mAllCountries;
    private MainActivity mActivity = null;
    private OnCountryFragmentInteractionListener mListener;
    private ShareCoins mShareCoins;

    /**
     * 0 loads through MainAsyncTask. Values 1 to 5 and 103 load from the database and choose
     * titles and analytics events. 103 also needs mCollection for its title and subtitle.
     */
    private int mFlag = 0;
    /**
     * Sent with every request, and compared against the subject in incoming broadcasts so that
     * results for another subject are dropped.
     */
    private long mSubjectId = 1L;
    private View mRoot;
    private ListView mLvCountries;
    private CountryAdapter mAdapter;
    private CountryBroadcastReceiver mBroadcastReceiver;
    /**
     * Only checked on the mFlag 0 path. It starts true so the first load is sent, and is cleared
     * as soon as a request goes out.
     */
    private boolean mNeedUpdate = true;
    /**
     * First visible row, saved on item click and restored in onResume so returning to the list
     * keeps the scroll position.
     */
    private int mPosition = 0;
    private Series mSeries = null;
    private Theme mTheme = null;
    private Collection mCollection;
    private LinearLayout layoutCountries;
    private LinearLayout layoutNoCoins;
    private LinearLayout layoutButtons;
    private Button btnInCollection;
    private LinearLayout layoutMotivationBackup;
    private String mTextNoCoins;
    /**
     * Set by the receiver when a series or theme result skips straight to coin types. The next
     * onCreateView then pops one back stack entry.
     */
    private boolean mNeedPopBackStack = false;

    public MainActivity.FindInCatalog mFindInCatalog = new MainActivity.FindInCatalog();

    /**
     * Caches the row's TextView in the recycled view's tag, so getView does not search the row
     * again on every bind.
     */
    private static class ViewHolder {
        private final TextView countryName;

        public ViewHolder(View view) {
            countryName = (TextView) view.findViewById(R.id.country);
        }
    }

    public CountryFragment() {
    }

    public static CountryFragment newInstance() {
        return new CountryFragment();
    }

    /**
     * A reload is marked only when the value actually changes, so setting the same flag keeps a
     * cached catalog list.
     */
    public void setFlag(int flag) {
        MLog.d(LOG_TAG, "setFlag flag:" + flag);
        if (mFlag != flag) {
            mNeedUpdate = true;
        }
        mFlag = flag;
    }

    /**
     * Does not mark a reload. The argument must not be null, because its id is read for the log.
     */
    public void setCollection(Collection collection) {
        MLog.d(LOG_TAG, "setCollection id:" + collection.id);
        mCollection = collection;
    }

    /**
     * Changing the subject marks a reload; setting the same subject again keeps the cached list.
     */
    public void setSubject(long subject_id) {
        MLog.d(LOG_TAG, "setSubjectId:" + subject_id);
        if (mSubjectId != subject_id) {
            mNeedUpdate = true;
        }
        mSubjectId = subject_id;
    }

    /**
     * Forces flag 0 so the list comes from MainAsyncTask's series/theme command. mNeedUpdate is
     * left unchanged.
     */
    public void setSeries(Series series) {
        mSeries = series;
        mFlag = 0;
    }

    /**
     * Same as setSeries, but for a theme. updateCountries consults the theme only when no series
     * is set.
     */
    public void setTheme(Theme theme) {
        mTheme = theme;
        mFlag = 0;
    }

    /**
     * Loads asynchronously for flag 0 and synchronously from the database for any other flag; the
     * async result is applied later by the receiver.
     */
    public void updateCountries() {
        MLog.d(LOG_TAG, "updateCountries flag=" + mFlag + " subject=" + mSubjectId);
        if (mFlag == 0) {
            // Nothing has changed since the last request, so the list already held is simply
            // revealed.
            if (mNeedUpdate == false) {
                layoutCountries.setVisibility(View.VISIBLE);
                return;
            }
            mNeedUpdate = false;
            MLog.d(LOG_TAG, "mNeedUpdate=false");
            Bundle bundle = new Bundle();
            // A series wins over a theme. Both use the same command and differ only in the id key
            // they send, and both ask for the first 50 rows starting at 0.
            if (mSeries != null) {
                bundle.putInt("command", MainAsyncTask.COMMAND_SERIES_THEMES);
                bundle.putLong("series_id", mSeries.id);
                bundle.putInt("limit_start", 0);
                bundle.putInt("limit_count", 50);
                MLog.d(LOG_TAG, "send COMMAND_SERIES_THEMES");
            } else if (mTheme != null) {
                bundle.putInt("command", MainAsyncTask.COMMAND_SERIES_THEMES);
                bundle.putLong("theme_id", mTheme.id);
                bundle.putInt("limit_start", 0);
                bundle.putInt("limit_count", 50);
                MLog.d(LOG_TAG, "send COMMAND_SERIES_THEMES");
            } else {
                bundle.putInt("command", MainAsyncTask.COMMAND_COUNTRIES);
                MLog.d(LOG_TAG, "send COMMAND_COUNTRIES");
            }
            // Added for every command. The receiver rejects outputs whose positive subject_id
            // differs from mSubjectId.
            bundle.putLong("subject_id", mSubjectId);
            // The result arrives as a broadcast, and it is handled only while the receiver is
            // registered, between onResume and onPause.
            new MainAsyncTask().start(bundle);
        } else {
            MainActivity.FindInCatalog info = mActivity.getFindInCatalog();
            ArrayList<Country> countries = Country.getCountries(mActivity.getDB(), mFlag, mSubjectId, mCollection);
            MLog.d(LOG_TAG, "updateCountries 1 size=" + countries.size());
            MLog.d(LOG_TAG, "findInCatalog=" + info.isFind);
            // Country.addUnknown is skipped while the activity is in find-in-catalog mode;
            // otherwise it gets the same flag, subject and collection filters plus the list to
            // extend.
            if (info.isFind == false) {
                Country.addUnknown(mActivity.getResources(), mActivity.getDB(), mFlag, mSubjectId, mCollection, countries);
            }
            MLog.d(LOG_TAG, "updateCountries 2 size=" + countries.size());

            // The adapter is cleared before refilling, so repeated loads do not duplicate rows.
            // The action buttons appear beside a non-empty list only for flag 103.
            if (countries.size() > 0) {
                mAdapter.clear();
                mAllCountries = countries;
                mAdapter.addAll(mAllCountries);
                mAdapter.notifyDataSetChanged();
                layoutNoCoins.setVisibility(View.GONE);
                layoutCountries.setVisibility(View.VISIBLE);

                if (mFlag == 103) {
                    layoutButtons.setVisibility(View.VISIBLE);
                }

                // The backup prompt is considered only when the list has entries.
                check_and_show_motivation_backup();
            } else {
                // Empty result: the list is swapped for the no-coins panel and its buttons. The
                // add-to-collection button shows only for flag 103.
                layoutCountries.setVisibility(View.GONE);
                layoutNoCoins.setVisibility(View.VISIBLE);
                layoutButtons.setVisibility(View.VISIBLE);
                if (mFlag == 103) {
                    btnInCollection.setVisibility(View.VISIBLE);
                } else {
                    btnInCollection.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the backup prompt when the weekly.backup.disabled preference is true or the user is
     * not signed in, and Coin.getCount for the current flag exceeds 10. For example, signed out
     * with 11 items shows it; signed in with the preference false never shows it.
     */
    public void check_and_show_motivation_backup() {
        boolean need_reminder = PrefUtils.getBoolean("weekly.backup.disabled", false);
        if (need_reminder == false) {
            need_reminder = !mActivity.is_signed();
        }

        int count = Coin.getCount(mActivity.getDB(), mFlag, 0L);
        if (need_reminder && count > 10) {
            // The listener is replaced on every call, so repeated loads do not stack handlers.
            final CheckBox cbMotivationBackup = (CheckBox) layoutMotivationBackup.findViewById(R.id.cbMotivationBackup);
            cbMotivationBackup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only changes from a visible checkbox that is being pressed are handled, so
                    // changes made from code outside a touch are ignored.
                    if (cbMotivationBackup.isShown() == false) {
                        return;
                    }

                    if (cbMotivationBackup.isPressed() == false) {
                        return;
                    }

                    // Ticking while signed in stores the preference as false and asks the activity
                    // to check backups. Ticking while signed out undoes the tick and opens the
                    // backup screen instead.
                    if (isChecked) {
                        if (mActivity.is_signed()) {
                            PrefUtils.putBoolean("weekly.backup.disabled", !isChecked);
                            mActivity.check_backup_restore();
                        } else {
                            cbMotivationBackup.setChecked(false);
                            mActivity.showBackup(false);
                        }
                    } else {
                        // Unticking stores true only for a signed-in user; a signed-out user's
                        // untick changes nothing.
                        if (mActivity.is_signed()) {
                            PrefUtils.putBoolean("weekly.backup.disabled", !isChecked);
                        }
                    }
                }
            });
            layoutMotivationBackup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MLog.d(LOG_TAG, " onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(LOG_TAG, " onCreateView " + mFlag);

        // Performs the pop requested by the receiver's series/theme shortcut, then clears the
        // request so it happens once.
        if (mNeedPopBackStack) {
            mNeedPopBackStack = false;
            mActivity.getSupportFragmentManager().popBackStack();
        }

        // Inflate the layout for this fragment
        mRoot = inflater.inflate(R.layout.fragment_country, container, false);

        // The options menu is enabled only for a collection, and onPrepareOptionsMenu then shows
        // the edit and delete items.
        setHasOptionsMenu((mCollection != null));

        layoutCountries = (LinearLayout)mRoot.findViewById(R.id.layoutCountries);
        layoutNoCoins = (LinearLayout)mRoot.findViewById(R.id.layoutNoCoins);
        layoutButtons = (LinearLayout)mRoot.findViewById(R.id.layoutButtons);
        btnInCollection = (Button)mRoot.findViewById(R.id.btnInCollection);
        layoutMotivationBackup = (LinearLayout)mRoot.findViewById(R.id.layoutMotivationBackup);

        Button btnPhoto = (Button)layoutButtons.findViewById(R.id.btnPhoto);
        // Subject 2 selects the banknote label, as on the other buttons.
        btnPhoto.setText(mSubjectId == 2L ? R.string.btnPhotoBanknote : R.string.btnPhotoCoin);
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Analytics only: flag 0 and unlisted flags report nothing, but every tap still
                // opens the photo screen.
                switch (mFlag) {
                    case 1:
                        UILApplication.reportEvent("BlankStatesCollectionRecognise", mSubjectId);
                        break;
                    case 2:
                        UILApplication.reportEvent("BlankStatesWantRecognise", mSubjectId);
                        break;
                    case 3:
                        UILApplication.reportEvent("BlankStatesSellRecognise", mSubjectId);
                        break;
                    case 4:
                        UILApplication.reportEvent("BlankStatesChangeRecognise", mSubjectId);
                        break;
                    case 5:
                        UILApplication.reportEvent("BlankStatesNeednotRecognise", mSubjectId);
                        break;
                    case 103:
                        UILApplication.reportEvent("PersonalCollectionRecognise", mSubjectId);
                        break;
                }
                mActivity.showTakePhoto();
            }
        });

        Button btnInCatalog = (Button)layoutButtons.findViewById(R.id.btnInCatalog);
        btnInCatalog.setText(mSubjectId == 2L ? R.string.btnInCatalogBanknote : R.string.btnInCatalog);
        btnInCatalog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mFlag) {
                    case 1:
                        UILApplication.reportEvent("BlankStatesCollectionCatalog", mSubjectId);
                        break;
                    case 2:
                        UILApplication.reportEvent("BlankStatesWantCatalog", mSubjectId);
                        break;
                    case 3:
                        UILApplication.reportEvent("BlankStatesSellCatalog", mSubjectId);
                        break;
                    case 4:
                        UILApplication.reportEvent("BlankStatesChangeCatalog", mSubjectId);
                        break;
                    case 5:
                        UILApplication.reportEvent("BlankStatesNeednotCatalog", mSubjectId);
                        break;
                    case 103:
                        UILApplication.reportEvent("PersonalCollectionCatalog", mSubjectId);
                        break;
                }
                // Flag 0 opens the general catalog for the same subject.
                mActivity.showCountries(mSubjectId, 0);
            }
        });

        btnInCollection.setText(mSubjectId == 2L ? R.string.btnInCollectionBanknote : R.string.btnInCollection);
        // Lets the user pick a flag in a dialog, then reopens countries for this subject with the
        // chosen flag's id cast to int.
        btnInCollection.setOnClickListener((view) -> {
            UILApplication.reportEvent("PersonalCollectionStandard", mSubjectId);
            SelectFlagDialog dialog = SelectFlagDialog.newInstance((flag) -> {
                mActivity.showCountries(mSubjectId, (int)flag.id);
            });
            dialog.show(mActivity.getSupportFragmentManager(), "dialogChangeFlag");
        });

        // Every panel starts hidden. updateCountries, onResume or the receiver reveals the right
        // one once data is known.
        layoutCountries.setVisibility(View.GONE);
        layoutNoCoins.setVisibility(View.GONE);
        layoutButtons.setVisibility(View.GONE);
        layoutMotivationBackup.setVisibility(View.GONE);

        Button btnAllCoins = (Button)layoutCountries.findViewById(R.id.btnAllCoins);
        btnAllCoins.setText(mSubjectId == 2L ? R.string.button_all_banknotes : R.string.button_all_coins);
        // Hidden only for the plain catalog (flag 0, with no series and no theme), where showing
        // every item is not offered.
        btnAllCoins.setVisibility(mFlag == 0 && mSeries == null && mTheme == null ? View.GONE : View.VISIBLE);
        btnAllCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a series or theme, all items for the current flag and collection are
                // shown. Otherwise the catalog is shown for the series or theme, with flag 0 and
                // no collection.
                if (mSeries == null && mTheme == null) {
                    if (mCollection != null) {
                        UILApplication.reportEvent("PersonalCollectionShowAll", mSubjectId);
                    }
                    mActivity.showCoinTypes(mFlag, mSubjectId, mCollection, null, null, null, null, null, null, null);
                } else {
                    mActivity.showCoinTypes(0, mSubjectId, null, null, null, null, null, mSeries, mTheme, null);
                }
            }
        });

        TextView tvNoCoins = (TextView)layoutNoCoins.findViewById(R.id.textNoCoinsLabel);
        tvNoCoins.setText(mSubjectId == 2L ? R.string.text_no_banknotes_label : R.string.text_no_coins_label);

        mLvCountries = (ListView)layoutCountries.findViewById(R.id.lvCounries);
        // A new adapter is created with each view, while mAllCountries survives; onResume refills
        // the adapter when the list is cached.
        mAdapter = new CountryAdapter(mActivity);
        mLvCountries.setAdapter(mAdapter);
        mLvCountries.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                MLog.d(LOG_TAG, "itemClick: position = " + position
                        + ", id = " + id);
                // Read from the adapter, so the position refers to the filtered rows rather than
                // to mAllCountries.
                Country country = mAdapter.getItem(position);
                if (mSeries == null && mTheme == null) {
                    if (mCollection != null) {
                        UILApplication.reportEvent("PersonalCollectionShowCountry", mSubjectId);
                    }
                    // An entry with id 0 opens coin types directly instead of the nominals screen.
                    if (country.id == 0) {
                        mActivity.showCoinTypes(mFlag, mSubjectId, mCollection, country, null, null, null, null, null, null);
                    } else {
                        mActivity.showNominals(mFlag, mSubjectId, mCollection, country);
                    }
                } else {
                    mActivity.showCoinTypes(0, mSubjectId, null, country, null, null, null, mSeries, mTheme, null);
                }
                // Closes the keyboard that the filter field may have opened before navigating
                // away.
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                mPosition = mLvCountries.getFirstVisiblePosition();
            }

        });

        EditText editText = (EditText) layoutCountries.findViewById(R.id.filterText);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Filters on every keystroke. The adapter's filter runs its matching off the main
                // thread and publishes the rows afterwards.
                mAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.d(LOG_TAG, "onResume:" + mSubjectId);

        // A new receiver is registered on each resume and is not exported, so only broadcasts from
        // this app reach it.
        mBroadcastReceiver = new CountryBroadcastReceiver();
        IntentFilter mIntentFilter = new IntentFilter("ru.pribeto.catalog.action.broadcast.updated");
        mIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(mActivity, mBroadcastReceiver, mIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        mActivity.hideProgressBar();
        mActivity.hideError();

        // Reloads when nothing is cached or the flag is nonzero, so database lists are always
        // reread. A cached catalog list for flag 0 is shown without a request.
        if (mAllCountries == null || mAllCountries.isEmpty() || mFlag != 0) {
            mNeedUpdate = true;
            MLog.d(LOG_TAG, "onResume update");
            updateCountries();
        } else {
            // A view rebuilt after Back has a new, empty adapter.
            if (mAdapter.isEmpty()) mAdapter.addAll(mAllCountries);
            layoutCountries.setVisibility(View.VISIBLE);
            if (mFlag == 103) {
                layoutButtons.setVisibility(View.VISIBLE);
            }
        }

        // Posted so the selection is applied after the list has laid out its rows.
        mLvCountries.post(new Runnable() {
            @Override
            public void run() {
                mLvCountries.setSelection(mPosition);
            }
        });

        // title depends on the shown list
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
            case 103:
                // Flag 103 requires mCollection here; the title and subtitle come from the
                // collection.
                mActivity.setTitle(mCollection.title);
                mActivity.actionBar.setSubtitle(mCollection.description);
                break;
            default:
                if (mSeries != null) {
                    mActivity.setTitle(getString(R.string.info_series) + ": ");
                    mActivity.actionBar.setSubtitle(mSeries.title);
                } else if (mTheme != null) {
                    mActivity.setTitle(getString(R.string.info_theme) + ": ");
                    mActivity.actionBar.setSubtitle(mTheme.title);
                } else {
                    mActivity.setTitle(R.string.menu_catalog);
                }
                break;
        }

        mActivity.showDialogSelectCountry();

        // The share button shows only for flags 1 to 5 or 103 with a non-empty list. Every other
        // case falls through and hides it.
        if ((mFlag >= 1 && mFlag <= 5) || mFlag == 103) {
            if (mAllCountries != null && mAllCountries.isEmpty() == false) {
                mActivity.showButtonShareCollection(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mShareCoins.show(mFlag, mSubjectId, mCollection, null, null, new ShareCoins.OnDialogCloseListener() {
                            @Override
                            public void dialogClose() {
                            }
                        });
                    }
                });
                return;
            }
        }
        mActivity.hideButtonShareCollection();
    }

    @Override
    public void onPause() {
        MLog.d(LOG_TAG, " onPause:" + mSubjectId);
        super.onPause();
        // Undoes onResume: hides the share button, drops the subtitle and unregisters the
        // receiver. The receiver is set to null so a second pause cannot unregister it again.
        mActivity.hideButtonShareCollection();
        if (mBroadcastReceiver != null) {
            mActivity.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        mActivity.actionBar.setSubtitle(null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MLog.d(LOG_TAG, " onAttach");
        // The host must implement the listener interface and must also be a MainActivity, or the
        // cast below throws.
        if (context instanceof OnCountryFragmentInteractionListener) {
            mListener = (OnCountryFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement CountryFragment.OnCountryFragmentInteractionListener");
        }
        mActivity = (MainActivity) context;
        mShareCoins = new ShareCoins(mActivity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MLog.d(LOG_TAG, " onDetach");
        // Drops the activity references; the fields stay null until the next onAttach.
        mShareCoins = null;
        mActivity = null;
        mListener = null;
    }

    @Override
    public void onPrepareOptionsMenu (Menu menu) {
        // The menu must contain both item ids. Their visibility is only ever switched on here.
        if (mCollection != null) {
            menu.findItem(R.id.action_edit_collection).setVisible(true);
            menu.findItem(R.id.action_delete_collection).setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MLog.d(LOG_TAG, "onOptionsItemSelected");

        int itemId = item.getItemId();
        if (itemId == R.id.action_edit_collection) {
            UILApplication.reportEvent("EditPersonalCollection", mSubjectId);
            // Editing and deleting are gated by subscription; without one, the paywall is shown
            // and can open the purchase screen.
            mActivity.checkSubscription((isSubscribed) -> {
                if (isSubscribed) {
                    CollectionsDialog.editCollection(mActivity, mCollection, (collection) -> {
                        // The title and subtitle are refreshed from mCollection rather than from
                        // the callback argument.
                        mActivity.setTitle(mCollection.title);
                        mActivity.actionBar.setSubtitle(mCollection.description);
                    });
                } else {
                    mActivity.showCollectionsPaywall(() -> {
                        mActivity.showPurchase(true);
                    });
                }
            });
            return true;
        }

        if (itemId == R.id.action_delete_collection) {
            UILApplication.reportEvent("DeletePersonalCollection", mSubjectId);
            mActivity.checkSubscription((isSubscribed) -> {
                if (isSubscribed) {
                    CollectionsDialog.deleteCollection(mActivity, mCollection, (collection) -> {
                        // Once the collection is deleted, this screen is popped off the back
                        // stack.
                        mActivity.getSupportFragmentManager().popBackStack();
                    });
                } else {
                    mActivity.showCollectionsPaywall(() -> {
                        mActivity.showPurchase(true);
                    });
                }
            });
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the rows currently shown, which may be a filtered subset of mAllCountries.
     */
    public class CountryAdapter extends ArrayAdapter<Country>
            implements View.OnClickListener, Filterable {
        Context mContext;

        public CountryAdapter(Context context) {
            super(context, R.layout.list_item_country);
            mContext = context;
        }

        @Override
        public void onClick(View v) {
            // Expects the clicked view's tag to be an Integer position, which it uses to look up
            // the country and call dump.
            Country country = getItem((Integer) v.getTag());
            country.dump();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflates a row only when no recycled view is offered; otherwise it reuses the
            // ViewHolder stored in the row's tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_country,
                        parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Country country = getItem(position);
            holder.countryName.setText(country.getName());

            return convertView;
        }

        @Override
        public Filter getFilter() {
            // A new Filter is created on each call, so every keystroke filters with a fresh
            // instance.
            Filter filter = new Filter() {

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint,
                                              FilterResults results) {
                    // The adapter's contents are replaced, not merged; mAllCountries itself is
                    // never changed by filtering.
                    if ((results != null) && (results.values != null)) {
                        clear();
                        addAll((ArrayList<Country>) results.values);
                        notifyDataSetChanged();
                    }
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    // Matches a case-insensitive substring of the title against the trimmed query;
                    // for example, "  fra" matches "France". A match is reported as a collection
                    // search event when a collection is set.
                    if (constraint != null && constraint.length() != 0) {
                        ArrayList<Country> filterval = new ArrayList<Country>();
                        for (Country country : mAllCountries) {
                            if (country.title.toLowerCase().contains(String.valueOf(constraint).toLowerCase().trim())) {
                                filterval.add(country);
                            }
                        }
                        if (mCollection != null) {
                            UILApplication.reportEvent("PersonalCollectionFindCountry", mSubjectId);
                        }
                        results.values = filterval;
                        results.count = filterval.size();
                    } else {
                        // An empty query restores the whole list, so mAllCountries must already be
                        // loaded before any text is typed.
                        results.values = mAllCountries;
                        results.count = mAllCountries.size();
                    }
                    return results;
                }

            };

            return filter;
        }
    }

    /**
     * Applies MainAsyncTask results to this fragment's list and views.
     */
    public class CountryBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Status 0 is ignored, 1 means finished, 2 means failed and 3 means started; the
            // command and payload are read from the output bundle.
            int status = intent.getIntExtra("status", 0);
            String errorMessage = intent.getStringExtra("message");
            Bundle bundle = intent.getBundleExtra("output");

            long subject_id = bundle.getLong("subject_id", 0);
            // A subject of 0 or a missing subject is accepted by any fragment; a positive subject
            // must match this one.
            if (subject_id > 0 && subject_id != mSubjectId) {
                return;
            }

            int command = bundle.getInt("command", 0);
            MLog.d(LOG_TAG, "receive BROADCAST=" + status);
            switch (status) {
                case 0:
                    MLog.d(LOG_TAG, "receive BROADCAST ignore");
                    break;
                case 1:
                    MLog.d(LOG_TAG, "receive BROADCAST ok");
                    MLog.d(LOG_TAG, "command=" + command);
                    mActivity.hideProgressBar();
                    if (bundle.getBoolean("success", false)) {
                        if (command == MainAsyncTask.COMMAND_COUNTRIES) {
                            ArrayList<Country> countries = bundle.getParcelableArrayList("countries");
                            // The list is sorted by title before Country.addUnknown runs, so
                            // anything it adds is not re-sorted.
                            Collections.sort(countries, Country.getCompByTitle());
                            if (mActivity.getFindInCatalog().isFind == false) {
                                Country.addUnknown(mActivity.getResources(), mActivity.getDB(), mFlag, mSubjectId, mCollection, countries);
                            }
                            mAdapter.clear();
                            mAllCountries = countries;
                            mAdapter.addAll(mAllCountries);
                            mAdapter.notifyDataSetChanged();
                            layoutCountries.setVisibility(View.VISIBLE);
                            mActivity.hideError();
                        }
                        if (command == MainAsyncTask.COMMAND_SERIES_THEMES) {
                            MLog.d(LOG_TAG, "receive COMMAND_SERIES_THEMES");
                            // Without a countries key, the activity jumps straight to the series
                            // or theme coin list, and this fragment asks to be popped when its
                            // view is rebuilt.
                            if (bundle.containsKey("countries")) {
                                ArrayList<Country> countries = bundle.getParcelableArrayList("countries");
                                Collections.sort(countries, Country.getCompByTitle());
                                mAdapter.clear();
                                mAllCountries = countries;
                                mAdapter.addAll(mAllCountries);
                                mAdapter.notifyDataSetChanged();
                                layoutCountries.setVisibility(View.VISIBLE);
                                mActivity.hideError();
                            } else {
                                MLog.d(LOG_TAG, "showSeriesThemes");
                                mNeedPopBackStack = true;
                                mActivity.showCoinTypes(0, mSubjectId, null, null, null, null, null, mSeries, mTheme, null);
                            }
                        }
                    } else {
                        // A finished request that reports failure shows the bundle's message, or
                        // the default one. Retrying forces a new request.
                        if (command == MainAsyncTask.COMMAND_COUNTRIES || command == MainAsyncTask.COMMAND_SERIES_THEMES) {
                            errorMessage = bundle.getString("message", getString(R.string.defaultErrorMsg));
                            mActivity.showError(errorMessage, new MainActivity.OnUpdateData() {
                                @Override
                                public void onUpdate() {
                                    mNeedUpdate = true;
                                    updateCountries();
                                }
                            });
                        }
                    }
                    break;
                case 2:
                    MLog.e(LOG_TAG, "receive BROADCAST error:" + errorMessage);
                    MLog.d(LOG_TAG, "command=" + command);
                    mActivity.hideProgressBar();
                    if (command == MainAsyncTask.COMMAND_COUNTRIES || command == MainAsyncTask.COMMAND_SERIES_THEMES) {
                        // A cached list is swapped for an empty one, so the next onResume reloads
                        // instead of showing stale rows.
                        if (mAllCountries != null) {
                            mAllCountries = new ArrayList<Country>();
                        }
                        mActivity.showError(errorMessage, new MainActivity.OnUpdateData() {
                            @Override
                            public void onUpdate() {
                                mNeedUpdate = true;
                                updateCountries();
                            }
                        });
                    }
                    break;
                case 3:
                    MLog.d(LOG_TAG, "receive BROADCAST start");
                    // A started request shows progress and clears any previous error.
                    mActivity.showProgressBar();
                    mActivity.hideError();
                    break;
            }
        }
    }

    /**
     * The host activity must implement this interface, as checked in onAttach.
     */
    public interface OnCountryFragmentInteractionListener {
        void onCountryFragmentInteraction(Uri uri);
    }

}
