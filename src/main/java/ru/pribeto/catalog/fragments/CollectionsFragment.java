/*
 * Shows the user's personal collections for one subject in a draggable list, or an empty-state
 * panel with a create button when there are none. onCreateView loads the collections from the
 * activity's database into mCollections, which is given to the adapter as its item list and is the
 * same list that saving, reverting and adding act on. Reorder mode is a flag switched on from the
 * options menu after a subscription check. While it is on, vertical drag is enabled, the options
 * menu is off, the activity shows a done button, and rows show a drag handle in place of the
 * count. Pressing done compares the dragged order with the stored one and, if it changed, asks
 * whether to save it or revert. setSubject must be called before the view is created, because the
 * load reads mSubjectId.
 */
package ru.pribeto.catalog.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.models.Collection;
import ru.pribeto.catalog.utils.MLog;

public class CollectionsFragment extends Fragment {
    public static final String LOG_TAG = "Catalog:CollectionsFrg:";

    private MainActivity mActivity = null;
    /**
     * Read by onCreateView, onResume and row binding, so a recreated view or a resume comes back
     * in the same mode.
     */
    private boolean mReOrderMode = false;
    private LinearLayout mLayoutNoCollections;
    private LinearLayout mLayoutCollections;
    /**
     * Defaults to 1, and onCreateView loads collections for whatever value is set at that moment.
     */
    private long mSubjectId = 1;
    private ArrayList<Collection> mCollections;
    private DragListView mListCollection;
    private CollectionAdapter mCollectionAdapter;

    public CollectionsFragment() {
    }

    public static CollectionsFragment newInstance() {
        CollectionsFragment fragment = new CollectionsFragment();
        return fragment;
    }

    /**
     * Only stores the id; the list is not reloaded here, so the change takes effect at the next
     * onCreateView.
     */
    public void setSubject(long subject_id) {
        MLog.d(LOG_TAG, "setSubjectId:" + subject_id);
        mSubjectId = subject_id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_collections, container, false);
        Button btnAddCollection;

        MLog.d(LOG_TAG, "onCreateView:" + mSubjectId);

        // mActivity was set in onAttach, which runs before onCreateView.
        mCollections = Collection.getCollections(mActivity.getDB(), mSubjectId);
        mLayoutNoCollections = mView.findViewById(R.id.layoutNoCollections);
        mLayoutCollections = mView.findViewById(R.id.layoutCollections);
        btnAddCollection = mView.findViewById(R.id.btnCreateCollection);

        // With collections present, the reorder and add menu items are enabled unless reorder mode
        // is already on.
        if (mCollections.size() > 0) {
            mLayoutCollections.setVisibility(View.VISIBLE);
            mLayoutNoCollections.setVisibility(View.GONE);
            setHasOptionsMenu(!mReOrderMode);
        } else {
            mLayoutCollections.setVisibility(View.GONE);
            mLayoutNoCollections.setVisibility(View.VISIBLE);

            // The create button is wired only in the empty-state branch. It reports an analytics
            // event, then opens the add dialog if the subscription check passes, or otherwise
            // shows the paywall, whose action opens the purchase screen.
            btnAddCollection.setOnClickListener(v -> {
                UILApplication.reportEvent("AddPersonalCollection", mSubjectId);
                mActivity.checkSubscription(ok -> {
                    if (ok) addCollection();
                    else {
                        mActivity.showCollectionsPaywall(() -> {
                            mActivity.showPurchase(true);
                        });
                    }
                });
            });
            setHasOptionsMenu(false);
        }

        mListCollection = mView.findViewById(R.id.listCollections);

        // Drags only log the move here; the new order is written only when the done button runs
        // mReOrderDoneListener.
        mListCollection.setDragListListener(new DragListView.DragListListener() {
            @Override
            public void onItemDragStarted(int position) {
            }

            @Override
            public void onItemDragging(int itemPosition, float x, float y) {
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // Skips a drop at the starting position.
                if (fromPosition == toPosition) return;

                MLog.d(LOG_TAG, "from: " + fromPosition + " to: " + toPosition);
            }
        });

        mListCollection.setLayoutManager(new LinearLayoutManager(mActivity));
        // The layoutDrag id becomes each ViewHolder's drag handle, so dragging starts from that
        // view and not from a long press.
        mCollectionAdapter = new CollectionAdapter(mCollections, R.layout.list_item_personal, R.id.layoutDrag);
        mListCollection.setAdapter(mCollectionAdapter, true);
        mListCollection.setCanDragHorizontally(false);

        // Reapplies the drag setting from the flag, so a view rebuilt during reorder mode stays
        // draggable.
        if (mReOrderMode) mListCollection.setCanDragVertically(true);
        else mListCollection.setCanDragVertically(false);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.d(LOG_TAG, "onResume:" + mSubjectId);

        // Re-syncs the activity UI with the flag on every resume. In reorder mode the done button
        // is shown and the menu is off; otherwise the button is hidden and the menu is on only
        // when at least one collection exists.
        mActivity.setTitle(R.string.menu_personal_collections);

        if (mReOrderMode) {
            mActivity.showButtonReOrderCollections(mReOrderDoneListener);
            setHasOptionsMenu(false);
        } else {
            mActivity.hideButtonReOrderCollections();
            if (mCollections.size() > 0) setHasOptionsMenu(true);
            else setHasOptionsMenu(false);
        }
    }

    @Override
    public void onPause() {
        MLog.d(LOG_TAG, "onPause:" + mSubjectId);
        super.onPause();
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
        // Hides the done button while the activity reference is still valid, so it does not stay
        // on screen after the fragment leaves.
        mActivity.hideButtonReOrderCollections();
        MLog.d(LOG_TAG, " onDetach");
        mActivity = null;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem mi;
        // Both items are made visible whenever the menu is prepared; whether the menu appears at
        // all is governed by setHasOptionsMenu calls elsewhere.
        mi = menu.findItem(R.id.action_reorder_collections);
        mi.setVisible(true);
        MenuItem mi1 = menu.findItem(R.id.action_add_collection);
        mi1.setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MLog.d(LOG_TAG, "onOptionsItemSelected");
        int id = item.getItemId();
        // Reorder mode needs a passing subscription check. It then enables drag, turns off the
        // menu, shows the done button and rebinds every row, so handles and extra vertical padding
        // appear.
        if (id == R.id.action_reorder_collections) {
            UILApplication.reportEvent("ReOrderPersonalCollections", mSubjectId);
            mActivity.checkSubscription(ok -> {
                if (ok) {
                    mReOrderMode = true;
                    mListCollection.setCanDragVertically(true);
                    setHasOptionsMenu(false);
                    mActivity.showButtonReOrderCollections(mReOrderDoneListener);
                    mCollectionAdapter.notifyDataSetChanged();
                } else {
                    mActivity.showCollectionsPaywall(() -> {
                        mActivity.showPurchase(true);
                    });
                }
            });
            // Consumes the click at once even though the result arrives later through the
            // callback.
            return true;
        } else if (id == R.id.action_add_collection) {
            UILApplication.reportEvent("AddPersonalCollection", mSubjectId);
            mActivity.checkSubscription(ok -> {
                if (ok) addCollection();
                else {
                    mActivity.showCollectionsPaywall(() -> {
                        mActivity.showPurchase(true);
                    });
                }
            });
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private View.OnClickListener mReOrderDoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<Collection> db_collections;

            // Reloads the stored order so it can be compared with the order after dragging.
            db_collections = Collection.getCollections(mActivity.getDB(), mSubjectId);

            // If the order changed, the confirmation dialog decides. Yes writes the current
            // mCollections order through updateSorting, and no restores the reloaded list. Either
            // answer then leaves reorder mode exactly as the unchanged branch does.
            if (Collection.isDifferentOrder(db_collections, mCollections)) {

                mActivity.set_master(new MainActivity.ConfirmDialogCallback() {
                    @Override
                    public void answerYes() {
                        Collection.updateSorting(mActivity.getDB(), mCollections);

                        mReOrderMode = false;

                        mListCollection.setCanDragVertically(false);
                        mActivity.hideButtonReOrderCollections();
                        setHasOptionsMenu(true);
                        mCollectionAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void answerNo() {
                        mReOrderMode = false;

                        mListCollection.setCanDragVertically(false);
                        mActivity.hideButtonReOrderCollections();
                        setHasOptionsMenu(true);
                        // The list is refilled in place rather than the field being reassigned,
                        // since the adapter was built with this list object.
                        mCollections.clear();
                        mCollections.addAll(db_collections);
                        mCollectionAdapter.notifyDataSetChanged();
                    }
                });

            } else {
                mReOrderMode = false;

                mListCollection.setCanDragVertically(false);
                mActivity.hideButtonReOrderCollections();
                setHasOptionsMenu(true);
                mCollectionAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Does nothing until the server phone status has loaded.
     */
    private void addCollection() {
        if (mActivity.ServerPhoneStatus == null) return;
        int tariff_id = mActivity.ServerPhoneStatus.tariff_id;
        boolean tariff_pro12 = mActivity.ServerPhoneStatus.tariff_pro12;
        // Tariff 2 without the 12-month option allows 80 collections; tariff 3 or tariff 2 with it allows 100
        if (tariff_id == 2 && !tariff_pro12) {
            // Example: tariff 2 without pro12 and 80 collections shows the limit dialog, while 79
            // goes on to the add dialog; tariff ids other than 2 or 3 skip the limit check.
            if (mCollections.size() >= 80) {
                CollectionsDialog.showLimitCollection(mActivity, tariff_id, tariff_pro12);
                return;
            }
        } else if (tariff_id == 3 || (tariff_id == 2 && tariff_pro12)) {
            if (mCollections.size() >= 100) {
                CollectionsDialog.showLimitCollection(mActivity, tariff_id, tariff_pro12);
                return;
            }
        }

        // A created collection is inserted at the top and the view scrolls there. The list panel
        // and menu are switched on because the screen may have been in the empty state.
        CollectionsDialog.addCollection(mActivity, mSubjectId, collection -> {
            mCollections.add(0, collection);
            mCollectionAdapter.notifyDataSetChanged();
            mLayoutCollections.setVisibility(View.VISIBLE);
            mLayoutNoCollections.setVisibility(View.GONE);
            mListCollection.getRecyclerView().scrollToPosition(0);
            setHasOptionsMenu(true);
        });
    }

    /**
     * Binds Collection rows using the layout and handle ids passed in. It reads the fragment's
     * mReOrderMode at bind time, so every mode change must be followed by notifyDataSetChanged.
     */
    class CollectionAdapter extends DragItemAdapter<Collection, CollectionAdapter.ViewHolder> {
        private int mLayoutId;
        private int mDragViewId;

        CollectionAdapter(ArrayList<Collection> coll, int layoutId, int dragViewId) {
            mLayoutId = layoutId;
            mDragViewId = dragViewId;
            setItemList(coll);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public long getUniqueItemId(int position) {
            // Each row's id is the collection's id field, so ids must be distinct within the list.
            Collection coll = mItemList.get(position);
            return coll.id;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Lets the drag adapter do its own binding before the custom fields are set.
            super.onBindViewHolder(holder, position);
            Collection coll = mItemList.get(position);
            // The tag lets onItemClicked get the Collection back from the clicked view.
            holder.itemView.setTag(coll);

            int padding = mActivity.getResources().getDimensionPixelSize(R.dimen.drag_layout_padding);

            // Example: if drag_layout_padding is 8 px, reorder rows get padding 16, 8, 16, 8 and
            // normal rows 16, 0, 16, 0.
            if (mReOrderMode) {
                holder.mLayoutItem.setPadding(padding * 2, padding, padding * 2, padding);
            } else {
                holder.mLayoutItem.setPadding(padding * 2, 0, padding * 2, 0);
            }

            holder.mTitle.setText(coll.title);
            // An empty description hides the line instead of leaving a blank gap.
            if (coll.description.isEmpty()) holder.mDesc.setVisibility(View.GONE);
            else {
                holder.mDesc.setText(coll.description);
                holder.mDesc.setVisibility(View.VISIBLE);
            }
            holder.mTextCount.setText(String.valueOf(coll.amount));

            // In reorder mode the drag handle takes the place of the count.
            if (mReOrderMode) {
                holder.mDragView.setVisibility(View.VISIBLE);
                holder.mTextCount.setVisibility(View.GONE);
            } else {
                holder.mDragView.setVisibility(View.GONE);
                holder.mTextCount.setVisibility(View.VISIBLE);
            }
        }

        class ViewHolder extends DragItemAdapter.ViewHolder {
            TextView mTitle;
            TextView mDesc;
            TextView mTextCount;
            LinearLayout mLayoutItem;
            View mDragView;

            ViewHolder(final View itemView) {
                // false turns off long-press dragging, so only the handle view identified by
                // mDragViewId starts a drag.
                super(itemView, mDragViewId, false);
                mLayoutItem = itemView.findViewById(R.id.layoutItem);
                mTitle = itemView.findViewById(R.id.titleCollection);
                mDesc = itemView.findViewById(R.id.descCollection);
                mDragView = itemView.findViewById(R.id.layoutDrag);
                mTextCount = itemView.findViewById(R.id.tvCount);
            }

            @Override
            public void onItemClicked(View view) {
                // Clicks are ignored while reordering; otherwise the tagged collection is passed
                // to showCountries.
                if (mReOrderMode) return;

                Collection coll = (Collection) view.getTag();

                mActivity.showCountries(coll);
            }

            @Override
            public boolean onItemLongClicked(View view) {
                // Returning true consumes the long click, so nothing else reacts to it.
                return true;
            }
        }
    }

}
