/*
 * Shows a scrollable list of Nominal items for the country, collection and subject set through
 * setFilter, plus search-by-code, search-by-year and show-all buttons that pass the same filter to
 * MainActivity.showCoinTypes. updateNominals fills the list in one of two ways: with flag 0 it
 * starts a MainAsyncTask whose results come back as broadcasts handled by
 * NominalBroadcastReceiver, and otherwise it queries the activity's database directly. The
 * receiver is registered in onResume and unregistered in onPause, so results are only applied
 * while the fragment is resumed. The mIsUpdating flag stops a loaded list from being reloaded, and
 * mPosition carries the scroll position from onPause to the next load or resume. setFilter must be
 * called before the fragment resumes, because onResume reads mCountry.title.
 */
package ru.pribeto.catalog.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.models.Collection;
import ru.pribeto.catalog.models.Country;
import ru.pribeto.catalog.models.Nominal;
import ru.pribeto.catalog.services.MainAsyncTask;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.views.ShareCoins;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link NominalFragment.OnNominalFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link NominalFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NominalFragment extends Fragment {
    /**
     * Host activity, set in onAttach and set back to null in onDetach; every UI call in this class
     * goes through it, so it is only usable between those two callbacks.
     */
    private MainActivity mActivity = null;

    public static final String LOG_TAG = "Catalog:NominalFrg:";

    /**
     * Defaults to 1 when setFilter is not called; the value 2 switches the show-all button label
     * to the banknote text.
     */
    private long mSubjectId = 1L;
    /**
     * Filter mode: 0 loads through the background task, any other value queries the database, and
     * values 1 to 5 or 103 enable the share-collection button.
     */
    private int mFlag;
    private Country mCountry;
    private Collection mCollection;
    private ShareCoins mShareCoins;

    /**
     * First visible list row, saved in onPause and reapplied with setSelection after each load or
     * resume.
     */
    private int mPosition = 0;
    /**
     * True once the list has been filled; while it is true, updateNominals only makes the list
     * visible instead of loading again.
     */
    private boolean mIsUpdating = false;

    public static NominalFragment newInstance() {
        return new NominalFragment();
    }

    public NominalFragment() {
        // Required empty public constructor
    }

    private OnNominalFragmentInteractionListener mListener;

    /**
     * Only stores the values; nothing is reloaded until updateNominals runs, normally from
     * onResume.
     */
    public void setFilter(int flag, long subjectId, Collection collection, Country country) {
        mCountry = country;
        mFlag = flag;
        mSubjectId = subjectId;
        mCollection = collection;
    }

    private View mRoot;
    private ListView mLvNominals;
    private NominalFragment.NominalAdapter mAdapter;
    private ArrayList<Nominal> mNominals;

    /**
     * Loads the list for the current filter unless it is already loaded, and is also the retry
     * action passed to showError.
     */
    public void updateNominals() {
        MLog.d(LOG_TAG, "updateNominals mIsUpdating=" + mIsUpdating);
        if (mIsUpdating) {
            mLvNominals.setVisibility(View.VISIBLE);
            return;
        }

        // With flag 0 the data arrives later by broadcast, so mIsUpdating is left false here and
        // is set only by the receiver after a successful result.
        if (mFlag == 0) {
            Bundle params = new Bundle();
            params.putInt("command", MainAsyncTask.COMMAND_CURRENCIES);
            params.putLong("country_id", mCountry.id);
            params.putLong("subject_id", mSubjectId);

            MainAsyncTask task = new MainAsyncTask();
            task.start(params);
        } else {
            // Synchronous query on the calling thread, using all four filter values.
            mNominals = Nominal.getNominals( mActivity.getDB(), mFlag, mSubjectId, mCollection, mCountry);

            if (!mNominals.isEmpty()) {
                mAdapter.clear();
                mAdapter.addAll(mNominals);
                mAdapter.notifyDataSetChanged();
            } else {
                // An empty result pops this fragment off the back stack, returning the user to the
                // previous screen instead of showing an empty list.
                mActivity.getSupportFragmentManager().popBackStack();
            }

            // Posting delays setSelection until after the ListView has processed the new adapter
            // data, and then reveals the list that onCreateView hid.
            mLvNominals.post(new Runnable() {
                @Override
                public void run() {
                    MLog.d(LOG_TAG, "restore "+mPosition);
                    mLvNominals.setSelection(mPosition);
                    mLvNominals.setVisibility(View.VISIBLE);
                }
            });

            mIsUpdating = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d(LOG_TAG, "onCreate");

        mIsUpdating = false;

        // mActivity is already set here because onAttach runs before onCreate, so the adapter gets
        // the host activity as its context.
        mAdapter = new NominalFragment.NominalAdapter(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        MLog.d(LOG_TAG, "onCreateView");
        // Inflate the layout for this fragment
        mRoot = inflater.inflate(R.layout.fragment_nominal, container, false);

        // Without an attached activity the layout is returned with no listeners and no list
        // reference.
        if (mActivity==null) return mRoot;

        //button for search by KM code
        final EditText etKmcode = (EditText) mRoot.findViewById(R.id.etKmcode);
        final EditText etYear = (EditText) mRoot.findViewById(R.id.etYear);

        Button btnSearch = (Button) mRoot.findViewById(R.id.btnSearchKMCode);
        btnSearch.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCollection!=null) {
                    UILApplication.reportEvent("PersonalCollectionSearchCode", mSubjectId);
                }

                // Only an empty field is rejected; text made of spaces is still passed on as a
                // search value.
                if (etKmcode.getText().toString().isEmpty()) {
                    Toast.makeText(mActivity, R.string.need_enter_data, Toast.LENGTH_SHORT).show();
                } else {
                    // The KM code goes in the seventh argument slot, while the year search uses
                    // the sixth and an item click uses the fifth; all other slots are null.
                    mActivity.showCoinTypes(
                            mFlag,
                            mSubjectId,
                            mCollection,
                            mCountry,
                            null,
                            null,
                            etKmcode.getText().toString(),
                            null,
                            null,
                            null
                    );

                    // Hides the soft keyboard once a search has been started.
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        //button for search by Year
        Button btnSearchByYear = (Button) mRoot.findViewById(R.id.btnSearchYear);
        btnSearchByYear.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCollection!=null) {
                    UILApplication.reportEvent("PersonalCollectionSearchYear", mSubjectId);
                }

                if (etYear.getText().toString().isEmpty()) {
                    Toast.makeText(mActivity, R.string.need_enter_data, Toast.LENGTH_SHORT).show();
                } else {
                    mActivity.showCoinTypes(mFlag, mSubjectId, mCollection, mCountry, null, etYear.getText().toString(), null, null, null, null);

                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        //list
        mLvNominals = (ListView) mRoot.findViewById(R.id.lvNominals);
        mLvNominals.setAdapter(mAdapter);
        // Stays hidden until a load finishes and a posted runnable makes it visible, which avoids
        // flashing stale or empty rows.
        mLvNominals.setVisibility(View.GONE);

        // обработчик выбора из списка
        mLvNominals.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemSelected, int selectedItemPosition,
                                    long selectedId) {
                MLog.d(LOG_TAG, "itemClick: position = " + selectedItemPosition + ", id = "
                        + selectedId);
                Nominal currentObj = mAdapter.getItem(selectedItemPosition);

                if (mCollection!=null) {
                    UILApplication.reportEvent("PersonalCollectionShowNominal", mSubjectId);
                }

                //open list coin types for selected nominal
                mActivity.showCoinTypes(mFlag, mSubjectId, mCollection, mCountry, currentObj, null, null, null, null, null);
            }
        });

        //button for all countries
        Button btn = (Button) mRoot.findViewById(R.id.btnAllCoins);

        // Subject id 2 shows the banknote label; any other id shows the coin label.
        btn.setText(mSubjectId == 2L ? R.string.button_all_banknotes : R.string.button_all_coins);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MLog.d(LOG_TAG, "allCountries: on click");
                if (mCollection!=null) {
                    UILApplication.reportEvent("PersonalCollectionCountryShowAll", mSubjectId);
                }
                mActivity.showCoinTypes(mFlag, mSubjectId, mCollection, mCountry, null, null, null, null, null, null);
            }
        });

        mActivity.hideError();

        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.d(LOG_TAG, "onResume");
        // A new receiver is made and registered on each resume and dropped in onPause;
        // RECEIVER_NOT_EXPORTED restricts delivery to broadcasts sent from inside this app.
        mBroadcastReceiver = new NominalBroadcastReceiver();

        IntentFilter intentFilter = new IntentFilter("ru.pribeto.catalog.action.broadcast.updated");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(
                mActivity,
                mBroadcastReceiver,
                intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
        );

        mActivity.hideProgressBar();
        mActivity.hideError();

        // Example: with flag 0 and a list already received, the list is only shown again and no
        // new task starts; with flag 3 the database is queried on every resume because mIsUpdating
        // is reset first.
        if (mNominals == null || mNominals.isEmpty() || mFlag != 0) {
            mIsUpdating = false;
            MLog.d(LOG_TAG, "onResume update");
            updateNominals();
        } else {
            mLvNominals.setVisibility(View.VISIBLE);
        }

        final EditText etKmcode = (EditText) mRoot.findViewById(R.id.etKmcode);
        final EditText etYear = (EditText) mRoot.findViewById(R.id.etYear);

        // Search fields are cleared on every resume, so a search typed before leaving the screen
        // is not kept.
        etKmcode.setText("");
        etYear.setText("");

        // Restores the scroll position on the branch that skips updateNominals as well; on the
        // other branch it repeats the restore that was posted there.
        mLvNominals.post(new Runnable() {
            @Override
            public void run() {
                MLog.d(LOG_TAG, "restore " + mPosition);
                mLvNominals.setSelection(mPosition);
            }
        });

        MLog.d(LOG_TAG, "set Title " + mCountry.title);
        mActivity.setTitle(mCountry.title);

        // The share button is offered only for the listed flags and only when a list has already
        // been loaded; otherwise any button left by another screen is hidden.
        if ((mFlag >= 1 && mFlag <= 5) || mFlag==103) {
            if (mNominals != null && !mNominals.isEmpty()) {
                mActivity.showButtonShareCollection(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shares with no Nominal selected (null fifth argument), and the close
                        // callback does nothing.
                        mShareCoins.show(mFlag, mSubjectId, mCollection, mCountry, null, new ShareCoins.OnDialogCloseListener() {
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

    @Override
    public void onPause() {
        super.onPause();
        MLog.d(LOG_TAG, "onPause");

        // The share button belongs to the activity, so it is removed here to keep it from acting
        // for this fragment while another screen is shown.
        mActivity.hideButtonShareCollection();

        if (mBroadcastReceiver != null) {
            mActivity.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }

        // Saved here so that the next onResume or completed load can scroll back to the same row.
        mPosition = mLvNominals.getFirstVisiblePosition();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MLog.d(LOG_TAG, "onAttach");
        // Throws if the host does not implement the listener; the following cast also requires the
        // host to be a MainActivity.
        if (context instanceof OnNominalFragmentInteractionListener) {
            mListener = (OnNominalFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement NominalFragment.OnNominalFragmentInteractionListener");
        }

        mActivity = (MainActivity) context;

        // The share dialog helper is tied to this activity and is released in onDetach.
        mShareCoins = new ShareCoins(mActivity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MLog.d(LOG_TAG, "onDetach");

        // Drops the references to the activity so they are not held after detaching.
        mShareCoins = null;
        mActivity = null;
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnNominalFragmentInteractionListener {
        void onNominalFragmentInteraction(Uri uri);
    }

    /**
     * Uses list_item_nominal rows and binds only the name of each Nominal.
     */
    public class NominalAdapter extends ArrayAdapter<Nominal> implements View.OnClickListener {
        Context mContext;

        public NominalAdapter(Context context) {
            super(context, R.layout.list_item_nominal);
            mContext = context;
        }

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            Object object = getItem(position);
            Nominal dataModel = (Nominal) object;
            dataModel.dump();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ViewHolder viewHolder;
            // Reuses a recycled row and its cached ViewHolder when one is given, so findViewById
            // runs only once for each inflated row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_nominal, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Nominal nominal = getItem(position);

            viewHolder.nominalName.setText(nominal.getName());


            return convertView;
        }
    }

    /**
     * Caches the name TextView of one row, and is stored as the row view's tag.
     */
    private static class ViewHolder {
        private final TextView nominalName;

        public ViewHolder(View convertView) {
            nominalName = (TextView)convertView.findViewById(R.id.nominal);
        }
    }

    private NominalBroadcastReceiver mBroadcastReceiver;

    public class NominalBroadcastReceiver extends BroadcastReceiver {
        public NominalBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing status reads as 0, which is ignored, and without an output bundle the
            // command stays 0, so only the progress-bar handling runs.
            int status = intent.getIntExtra("status", 0);
            String message = intent.getStringExtra("message");
            Bundle output = intent.getBundleExtra("output");

            int command = 0;

            if (output != null) {
                command = output.getInt("command", 0);
            }

            MLog.d(LOG_TAG, "receive BROADCAST=" + status);

            // status: 0 - ignored, 1 - ok, 2 - error, 3 - start
            switch (status) {
                // A task has started, so the progress bar is shown and any earlier error is
                // cleared.
                case 3:
                    MLog.d(LOG_TAG, "receive BROADCAST start");
                    mActivity.showProgressBar();
                    mActivity.hideError();
                    break;
                case 1:

                    MLog.d(LOG_TAG, "receive BROADCAST ok");
                    MLog.d(LOG_TAG, "command=" + command);

                    mActivity.hideProgressBar();

                    if (command == MainAsyncTask.COMMAND_CURRENCIES) {
                        if (output.getBoolean("success", false)) {
                            // On success the list is replaced and mIsUpdating is set, so later
                            // updateNominals calls only show the list instead of starting another
                            // task.
                            mNominals = output.getParcelableArrayList("currencies");

                            mAdapter.clear();
                            mAdapter.addAll(mNominals);
                            mAdapter.notifyDataSetChanged();
                            mActivity.hideError();
                            mIsUpdating = true;
                        } else {
                            // Falls back to the default error text when the output bundle has no
                            // message; the retry callback runs updateNominals again.
                            String errorMessage = output.getString("message", getString(R.string.defaultErrorMsg));
                            mActivity.showError(errorMessage, new MainActivity.OnUpdateData() {
                                @Override
                                public void onUpdate() {
                                    updateNominals();
                                }
                            });
                        }
                    }
                    // Runs for every OK broadcast whatever its command, restoring the saved row
                    // and revealing the list.
                    mLvNominals.post(new Runnable() {
                        @Override
                        public void run() {
                            MLog.d(LOG_TAG, "restore " + mPosition);
                            mLvNominals.setSelection(mPosition);
                            mLvNominals.setVisibility(View.VISIBLE);
                        }
                    });

                    break;
                case 2:
                    MLog.e(LOG_TAG, "receive BROADCAST error:" + message);
                    mActivity.hideProgressBar();
                    if (command == MainAsyncTask.COMMAND_CURRENCIES) {
                        // Emptying the list makes the next onResume start a fresh load.
                        if (mNominals!=null) {
                            mNominals.clear();
                        }
                        mActivity.showError(message, new MainActivity.OnUpdateData() {
                            @Override
                            public void onUpdate() {
                                updateNominals();
                            }
                        });
                    }

                    break;
                // Status 0 is only logged.
                case 0:
                    MLog.d(LOG_TAG, "receive BROADCAST ignore");
                    break;
            }
        }
    }

    /**
     * Public entry point for showing an error with a retry action that reloads this list through
     * updateNominals.
     */
    public void showError(String message) {
        mActivity.showError(message, new MainActivity.OnUpdateData() {
            @Override
            public void onUpdate() {
                updateNominals();
            }
        });
    }
}
