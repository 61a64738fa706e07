/*
 * Lets the user put a set of coins into the personal collections of their subject and saves that
 * choice after a confirmation. onCreate loads the subject's collections and works out one of three
 * states per collection from the coins whose flag_id is nonzero, then keeps a copy of that map.
 * CollectionAdapter draws a checkbox per collection from the shared state map, and a user tap sets
 * that entry to all or none. Save writes the map to each flagged coin only if it differs from the
 * copy and the confirmation is answered yes, then notifies the listener. It reads the database and
 * account status through the host MainActivity, so it must be attached to one.
 */
package ru.pribeto.catalog.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.models.Coin;
import ru.pribeto.catalog.models.Collection;
import ru.pribeto.catalog.utils.MLog;

public class SelectCollectionDialog extends DialogFragment
{
	public static final String LOG_TAG = "Catalog:SelectCollectionDialog:";

	private MainActivity mActivity;
	private ArrayList<Collection> mCollections;
	private ArrayList<Coin> mCoins;
	/**
	 * Maps a collection id to SELECTED_NONE, SELECTED_PART or SELECTED_ALL. getView unboxes the
	 * entry for every listed collection, so each id in mCollections needs an entry; onCreate and
	 * addCollection provide one.
	 */
	LongSparseArray<Integer> mSelectedCollections;
	/**
	 * Filled at the end of onCreate; save compares the live map against it to skip both the
	 * confirmation and the write when nothing changed.
	 */
	LongSparseArray<Integer> mOldSelectedCollections;
	private long mSubjectId;
	private CollectionAdapter mAdapter;
	ListView mList;
	Button btnCancel;
	Button btnCreateCollection;
	Button btnSave;

	public static final int SELECTED_NONE = 0;
	public static final int SELECTED_PART = 1;
	public static final int SELECTED_ALL = 2;

	private OnUpdateCoinCollections callback;

	/**
	 * The list must hold at least one coin, because the first coin's subject_id is taken as the
	 * subject for the whole set and for loading collections.
	 */
	public static SelectCollectionDialog newInstance(ArrayList<Coin> coins)
	{
		SelectCollectionDialog dialog = new SelectCollectionDialog();
		dialog.mCoins = coins;
		dialog.mSubjectId = coins.get(0).subject_id;
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MLog.d(LOG_TAG, " onCreate");
		setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog_NoActionBar);
		// A dialog recreated by the system has lost its coins (kept only in fields), so it closes.
		if (mCoins == null) {
			dismiss();
			return;
		}

		// mActivity is already set here, because the fragment lifecycle runs onAttach before
		// onCreate.
		mCollections = Collection.getCollections(mActivity.getDB(), mSubjectId);

		mSelectedCollections = new LongSparseArray<>();
		// Example: coin A is in collection 5, coin B is not, and coin C has flag 0. C is skipped,
		// A sets containsAny and B clears containsAll, so collection 5 gets SELECTED_PART. If
		// every coin has flag 0, containsAll stays true and each collection starts as
		// SELECTED_ALL.
		for(Collection col: mCollections){
			boolean containsAll = true;
			boolean containsAny = false;
			for(Coin coin: mCoins){
				coin.loadCollectionIds(mActivity.getDB());
				// coins with flag 0 are not assigned to collections
				if(coin.flag_id == 0){
					continue;
				}
				if(coin.collection_ids.contains(col.id)){
					containsAny = true;
				}else{
					containsAll = false;
				}
			}
			mSelectedCollections.put(col.id, containsAll ? SELECTED_ALL : (containsAny ? SELECTED_PART : SELECTED_NONE));
		}
		mOldSelectedCollections = mSelectedCollections.clone();
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		MLog.d(LOG_TAG, " onAttach");
		mActivity = (MainActivity) context;
	}

	@Override
	public void onDetach()
	{
		MLog.d(LOG_TAG, " onDetach");
		mActivity = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		MLog.d(LOG_TAG, " onCreateView");
		getDialog().setCanceledOnTouchOutside(false);

		View v = inflater.inflate(R.layout.dialog_select_collection, container, false);

		TextView labelView = v.findViewById(R.id.labelDialog);

		// Counts only coins with a nonzero flag, which are the ones that save will change. For
		// example, three coins of which two have flag 0 give a count of 1 and a singular label.
		int non_change = 0;
		for(Coin coin: mCoins){
			if (coin.flag_id != 0){
				non_change++;
			}
		}
		// subject 2 is banknotes
		if(non_change > 1){
			labelView.setText(mSubjectId == 2 ? R.string.dialog_select_collection_label_banknotes : R.string.dialog_select_collection_label_coins);
		}else{
			labelView.setText(mSubjectId == 2 ? R.string.dialog_select_collection_label_banknote : R.string.dialog_select_collection_label_coin);
		}

		mAdapter = new CollectionAdapter(mActivity);
		mAdapter.addAll(mCollections);

		mList = v.findViewById(R.id.listCollections);
		mList.setAdapter(mAdapter);

		btnCancel = v.findViewById(R.id.btnCancel);
		btnSave = v.findViewById(R.id.btnSave);
		btnCreateCollection = v.findViewById(R.id.btnCreateCollection);

		// With no collections the list is empty, so the save button is turned into the create
		// action and the separate create button is hidden. addCollection's callback reverses both
		// changes.
		if(mCollections.isEmpty()){
			btnSave.setText(R.string.btnCreateCollection);
			btnCreateCollection.setVisibility(View.GONE);
		}

		btnCancel.setOnClickListener(view -> dismiss());

		btnSave.setOnClickListener(view -> {
			if(mCollections.isEmpty()){
				addCollection();
			}else{
				UILApplication.reportEvent("PersonalCollectionSaveInPopup", mSubjectId);
				// Returning the same map shows that nothing changed and closes the dialog without
				// touching the database.
				if(sameSelection(mSelectedCollections, mOldSelectedCollections)){
					MLog.d(LOG_TAG, "mSelectedCollections == mOldSelectedCollections");
					dismiss();
				}else{
					// Only answerYes writes. Each flagged coin receives the same full map, so a
					// SELECTED_PART entry the user left untouched goes to saveCollections
					// unchanged for every coin.
					mActivity.set_master(new MainActivity.ConfirmDialogCallback() {
						@Override
						public void answerYes() {
							for(Coin coin: mCoins){
								if(coin.flag_id != 0){
									coin.saveCollections(mActivity.getDB(), mSelectedCollections);
								}
							}
							if(callback != null){
								callback.update();
							}
							dismiss();
						}

						@Override
						public void answerNo() {
						}
					});
				}
			}
		});

		btnCreateCollection.setOnClickListener(view -> addCollection());

		return v;
	}

	/**
	 * LongSparseArray keeps its keys in ascending order, so comparing index by index is enough.
	 * Values are boxed Integers and are compared with equals rather than ==. A collection added in
	 * this dialog adds a key, so the sizes differ and the selection counts as changed.
	 */
	private static boolean sameSelection(LongSparseArray<Integer> first, LongSparseArray<Integer> second) {
		if(first.size() != second.size()){
			return false;
		}
		for(int i = 0; i < first.size(); i++){
			if(first.keyAt(i) != second.keyAt(i) || !first.valueAt(i).equals(second.valueAt(i))){
				return false;
			}
		}
		return true;
	}

	private void addCollection() {
		UILApplication.reportEvent("PersonalCollectionCreateInPopup", mSubjectId);
		// Without server status the tap does nothing; the event above is still reported.
		if(mActivity.ServerPhoneStatus == null){
			return;
		}
		int tariff_id = mActivity.ServerPhoneStatus.tariff_id;
		boolean tariff_pro12 = mActivity.ServerPhoneStatus.tariff_pro12;
		// The limits depend on tariff: tariff_id 2 without tariff_pro12 stops at 80 collections.
		// tariff_id 3, or tariff_id 2 with tariff_pro12, stops at 100. Any other tariff_id gets no
		// limit here. For example, tariff 2 without pro12 and 80 collections shows the limit
		// dialog, while tariff 3 with 80 collections may add.
		if(tariff_id == 2 && !tariff_pro12 && mCollections.size() >= 80){
			CollectionsDialog.showLimitCollection(mActivity, tariff_id, tariff_pro12);
		}else if(!((tariff_id == 3 || (tariff_id == 2 && tariff_pro12)) && mCollections.size() >= 100)){
			CollectionsDialog.addCollection(mActivity, mSubjectId, collection -> {
				MLog.d(LOG_TAG, "add mCollections and NOTIFY");
				// The new collection goes to the front of both mCollections and the adapter,
				// because getView reads mCollections by adapter position and the two must stay in
				// the same order.
				mCollections.add(0, collection);
				mAdapter.clear();
				mAdapter.addAll(mCollections);
				// It starts as SELECTED_ALL, so saving puts every flagged coin into it. The extra
				// key also makes sameSelection report a change.
				mSelectedCollections.put(collection.id, SELECTED_ALL);
				mAdapter.notifyDataSetChanged();
				mList.setSelection(0);
				btnSave.setText(R.string.btn_save);
				btnCreateCollection.setVisibility(View.VISIBLE);
			});
		}else{	
			CollectionsDialog.showLimitCollection(mActivity, tariff_id, tariff_pro12);
		}
	}

	public void setOnUpdateCoinCollections(OnUpdateCoinCollections cb)
	{
		callback = cb;
	}

	@Override
	public void onResume() {
		super.onResume();
		MLog.d(LOG_TAG, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		MLog.d(LOG_TAG, "onPause");
	}

	private class ViewHolder {
		private final CheckBox checkboxCollection;

		public ViewHolder(View v) {

			checkboxCollection = v.findViewById(R.id.checkboxCollection);
			checkboxCollection.setOnCheckedChangeListener((buttonView, isChecked) -> {
				// getView sets the checked state from code while rows are reused. Without this
				// check, that change would overwrite an entry, such as a SELECTED_PART one, with
				// all or none.
				if (!buttonView.isPressed()) {
					return;
				}
				// The tag is the Long collection id set in getView for the row currently shown.
				long collection_id = (long) buttonView.getTag();
				if (isChecked) {
					mSelectedCollections.put(collection_id, SELECTED_ALL);
				} else {
					mSelectedCollections.put(collection_id, SELECTED_NONE);
				}
				// Resets the secondary colour a partial row may have, because a tap always leaves
				// a full state.
				checkboxCollection.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
				CompoundButtonCompat.setButtonTintList(checkboxCollection, ColorStateList.valueOf(ContextCompat.getColor(mActivity, R.color.colorWhite)));
			});
		}
	}

	public interface OnUpdateCoinCollections {
		void update();
	}

	/**
	 * The layout passed to super is not used for rows, because getView inflates its own row
	 * layout.
	 */
	public class CollectionAdapter extends ArrayAdapter<Collection> {

		public CollectionAdapter(Context context) {
			super(context, R.layout.list_item_country);
			this.mContext = context;
		}

		Context mContext;

		@NonNull
		@Override
		public android.view.View getView(int position, android.view.View convertView, @NonNull ViewGroup parent) {

			android.view.View rowView = convertView;
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;

			if (rowView == null) {
				rowView = inflater.inflate(R.layout.list_item_select_collection, parent, false);
				holder = new ViewHolder(rowView);
				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}

			// Reads mCollections instead of getItem; addCollection rebuilds the adapter from that
			// list, so both hold the same order.
			Collection item = mCollections.get(position);
			holder.checkboxCollection.setText(item.title);
			holder.checkboxCollection.setTag(item.id);
			// Throws if the collection has no entry; see mSelectedCollections.
			int selected_int = mSelectedCollections.get(item.id);
			switch(selected_int){
			case SELECTED_PART:
				holder.checkboxCollection.setChecked(true);
				holder.checkboxCollection.setTextColor(ContextCompat.getColor(mActivity, R.color.colorSecondary));
				CompoundButtonCompat.setButtonTintList(holder.checkboxCollection, ColorStateList.valueOf(ContextCompat.getColor(mActivity, R.color.colorSecondary)));
				break;
			case SELECTED_ALL:
				holder.checkboxCollection.setChecked(true);
				holder.checkboxCollection.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
				CompoundButtonCompat.setButtonTintList(holder.checkboxCollection, ColorStateList.valueOf(ContextCompat.getColor(mActivity, R.color.colorWhite)));
				break;
			case SELECTED_NONE:
				holder.checkboxCollection.setChecked(false);
				holder.checkboxCollection.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
				CompoundButtonCompat.setButtonTintList(holder.checkboxCollection, ColorStateList.valueOf(ContextCompat.getColor(mActivity, R.color.colorWhite)));

			}

			return rowView;
		}
	}
}
