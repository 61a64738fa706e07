/*
 * Shows the price lots for one coin or banknote type as a paged list, with a spinner that switches
 * between the two price orders and labels each order with the minimum and maximum price. getLots
 * starts a MainAsyncTask request for up to BATCH_SIZE lots from a server offset.
 * PriceBroadcastReceiver handles the result broadcast: it stores the batch in mBatchLots, fills
 * the price fields and puts one page of LIMIT rows into PriceAdapter. The Next and Prev buttons
 * move through pages inside the stored batch and only request a new batch at its edges. Marking a
 * lot as the wrong type sends a separate command, and the receiver then reloads the current batch.
 */
package ru.pribeto.catalog.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.activities.ViewImageActivity;
import ru.pribeto.catalog.models.Cointype_price;
import ru.pribeto.catalog.services.MainAsyncTask;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;

/**
 * Two offsets work together: offset is where the stored batch starts in the whole server result,
 * and mBatchLots.offset is where the visible page starts inside that batch.
 */
public class PricelotsFragment extends Fragment {
	private long mCointypeID = 0;
	/**
	 * A value of 2 switches the empty-list text and the wrong-type button label to the banknote
	 * strings; any other value uses the coin strings.
	 */
	private long mSubjectId = 1;
	public static final String LOG_TAG = "Catalog:PricelotsFrg:";
	public static final int LIMIT = 25; // Count pricelots must be less BATCH_SIZE
	public static final int BATCH_SIZE = 200;
	private MainActivity mActivity = null;
	private PriceBroadcastReceiver mBroadcastReceiver;
	private PriceAdapter mAdapter;
	private ListView mLvPricelots;
	private Button mNextBtn;
	private Button mPrevBtn;
	private Button mBtnBack;
	private View mRoot;
	private TextView mOveralTV;
	private Typeface mFont;
	private LinearLayout layoutNoCointypes;
	private LinearLayout layoutHead;
	private LinearLayout layoutPriceLots;
	private Spinner mSpOrder;
	private TextView mMinTV;
	private TextView mMaxTV;
	private TextView mCountTV;

	/**
	 * Set from the "offset" field of each successful response, so it always describes the batch
	 * now held in mBatchLots.
	 */
	private int offset = 0;
	/**
	 * Set when a wrong-type report succeeds, so that the reload it triggers restores the same page
	 * and list position instead of jumping to the first page.
	 */
	private boolean wrong_pressed = false;
	/**
	 * Taken from the response's total_count; zero means either nothing has loaded yet or there are
	 * no lots, and it drives both the empty-state layout and whether updateLots reloads.
	 */
	private int total_count=0;
	/**
	 * Offset of the most recent request, which the error dialogs' retry callbacks send again.
	 */
	private int last_offset=0;


	/**
	 * Spinner position, sent as order_price_desc; position 0 is labelled min to max and position 1
	 * max to min.
	 */
	private int m_order=0;
	private double min_price=0;
	private double max_price=0;
	/**
	 * Price totals for the chosen currency, read from the response and shown through round in the
	 * header and spinner labels.
	 */
	private double overal_price=0 ;

	/**
	 * The ids are also kept in the arguments, so a fragment recreated by the system through the
	 * default constructor restores them in onCreate.
	 */
	public static PricelotsFragment newInstance(long cointypeID, long subjectId) {
		PricelotsFragment fragment = new PricelotsFragment();
		Bundle args = new Bundle();
		args.putLong("id_cointype", cointypeID);
		args.putLong("subject_id", subjectId);
		fragment.setArguments(args);
		fragment.mCointypeID = cointypeID;
		fragment.mSubjectId = subjectId;
		return fragment;
	}

	/**
	 * Reloads from the first batch only when the order changed or nothing has loaded, so onResume
	 * after returning to a filled screen does not fetch again. Setting offset to 0 first makes the
	 * receiver see a previous server offset of 0, so it shows the first page of the new batch.
	 */
	public void updateLots( int order) {
		MLog.d(LOG_TAG, "updateLots order="+order);
		if (m_order != order || total_count==0 ) {
			m_order=order;
			offset=0;
		    getLots(0);
	    }
	}

	/**
	 * Disabling both paging buttons prevents a second request while one is pending; the receiver
	 * enables them again on success or error of this command.
	 */
	public void getLots(int _offset){
		MLog.d(LOG_TAG, "getLots _offset="+_offset + " offset="+offset);
		// Kept so a retry after an error repeats exactly this request.
		last_offset = _offset;
		mNextBtn.setEnabled(false);
		mPrevBtn.setEnabled(false);

		// command 12: request a batch of price lots
		Bundle param = new Bundle();
		param.putInt("command", MainAsyncTask.COMMAND_PRICE_COIN);
		param.putLong("id_cointype", mCointypeID);
		param.putLong("subject_id", mSubjectId);
		param.putInt("order_price_desc", m_order);
		param.putInt("limit", BATCH_SIZE);
		param.putInt("offset", _offset);
		param.putString("currency", UILApplication.getCurrency_code());
		// The result arrives asynchronously as a broadcast, handled by PriceBroadcastReceiver
		// while the fragment is resumed.
		new MainAsyncTask().start(param);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MLog.d(LOG_TAG, "onCreate");
		// Argument values win over the fields, and the current field values are only defaults when
		// a key is absent.
		if (getArguments() != null) {
			mCointypeID = getArguments().getLong("id_cointype", mCointypeID);
			mSubjectId = getArguments().getLong("subject_id", mSubjectId);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MLog.d(LOG_TAG, "onCreateView");

		// mActivity is assigned in onAttach, which runs before onCreateView, so the assets are
		// reachable here.
		mFont = Typeface.createFromAsset(mActivity.getAssets(), "fonts/notosansregular.ttf");

		mRoot = inflater.inflate(R.layout.fragment_pricelots, container, false);

		// Setup "No coins"
		layoutNoCointypes = (LinearLayout) mRoot.findViewById(R.id.layoutNoCoins);
		layoutHead = (LinearLayout) mRoot.findViewById(R.id.layoutHeadTable);
		layoutHead.setVisibility(View.GONE);
		mBtnBack = (Button) mRoot.findViewById(R.id.btnBack);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MLog.d(LOG_TAG, "btnBack ");
				mActivity.getSupportFragmentManager().popBackStack();
			}
		});
		TextView textNoCoins = (TextView) layoutNoCointypes.findViewById(R.id.textNoCoins);
		// Only the text is chosen here; the posted runnable in the receiver decides whether the
		// empty-state layout is visible.
		if (mSubjectId == 2) {
			textNoCoins.setText(R.string.text_no_price_banknote);
		} else {
			textNoCoins.setText(R.string.text_no_price);
		}
		layoutPriceLots = (LinearLayout) mRoot.findViewById(R.id.layoutPriceLots);
		layoutPriceLots.setVisibility(View.VISIBLE);

		mNextBtn = (Button) mRoot.findViewById(R.id.btnNext);
		mPrevBtn = (Button) mRoot.findViewById(R.id.btnPrev);

		// Both buttons stay hidden until a response shows there is more than one page.
		mPrevBtn.setVisibility(View.GONE);
		mNextBtn.setVisibility(View.GONE);

		mPrevBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MLog.d(LOG_TAG, "onClickPrev " + offset);
				// Inside the batch, step back one page, clamped at 0; for example a page offset of
				// 25 becomes 0 and one of 10 also becomes 0.
				if (mBatchLots.offset > 0) {
					int min = StrictMath.max(0, mBatchLots.offset - LIMIT);
					int max = StrictMath.max (LIMIT, mBatchLots.offset);
					mAdapter.clear();
					MLog.d(LOG_TAG, "onClickPrev min max:" + min + "," + max);
					mBatchLots.offset = min;
					mAdapter.clear();
					// The page is a subList view of the batch, cut at the batch size so a short
					// final page does not overrun.
					mAdapter.addAll(mBatchLots.m_lots_batch.subList(mBatchLots.offset, StrictMath.min(mBatchLots.offset + LIMIT, mBatchLots.m_lots_batch.size())));
					mAdapter.notifyDataSetChanged();
					mActivity.hideError();
					mLvPricelots.setSelection(0);
					if (max == total_count) {
						mNextBtn.setVisibility(View.GONE);
					} else {
						mNextBtn.setVisibility(View.VISIBLE);
					}
					// Prev stays visible while either an earlier page in this batch or an earlier
					// batch on the server exists.
					if (mBatchLots.offset > 0 || offset > 0) {
						mPrevBtn.setVisibility(View.VISIBLE);
					} else {
						mPrevBtn.setVisibility(View.GONE);
					}
				} else {
					// At the first page of a batch, fetch the previous batch; for example server
					// offset 200 requests max(0, 200 - 200) = 0. The receiver then shows that
					// batch's last page, because the page offset was 0 and the old server offset
					// was above 0.
					if (offset > 0) {
						int min = StrictMath.max(0, offset - BATCH_SIZE);
						getLots(min);
					}

				}
			}
		});
		mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MLog.d(LOG_TAG, "onClickNext " + offset);
				MLog.d(LOG_TAG, "onClickNext1 " + mBatchLots.offset);
				MLog.d(LOG_TAG, "onClickNext2 " + mBatchLots.m_lots_batch.size());
				// Step forward inside the batch while a later page exists; with a batch of 200 and
				// page offset 150, 200 > 175 holds and the page moves to 175.
				if (mBatchLots.m_lots_batch.size() > mBatchLots.offset + LIMIT) {
					mBatchLots.offset = mBatchLots.offset + LIMIT;
					mAdapter.clear();
					mAdapter.addAll(mBatchLots.m_lots_batch.subList(mBatchLots.offset, StrictMath.min(mBatchLots.offset + LIMIT, mBatchLots.m_lots_batch.size())));
					mAdapter.notifyDataSetChanged();
					mActivity.hideError();
					mLvPricelots.setSelection(0);
					MLog.d(LOG_TAG, "onClickNext3 " + offset);
					MLog.d(LOG_TAG, "onClickNext4 " + mBatchLots.offset);
					MLog.d(LOG_TAG, "onClickNext5 " + mBatchLots.m_lots_batch.size());
					// Next is hidden only when this batch reaches the server total and the new
					// page is its last; for example offset 0, batch 60, total 60 and page offset
					// 50 give 60 >= 60 and 75 >= 60.
					if (offset + mBatchLots.m_lots_batch.size() >= total_count && mBatchLots.offset+ LIMIT >= mBatchLots.m_lots_batch.size()) {
						mNextBtn.setVisibility(View.GONE);
					} else {
						mNextBtn.setVisibility(View.VISIBLE);
					}
						if (mBatchLots.offset > 0 || offset > 0) {
							mPrevBtn.setVisibility(View.VISIBLE);
						} else {
							mPrevBtn.setVisibility(View.GONE);
						}

				} else {
					// Past the batch end, request the batch that follows it, for example server
					// offset 0 plus batch 200 gives a request at 200, but only while the total
					// says more lots exist.
					if (total_count > offset + mBatchLots.m_lots_batch.size()) {
						getLots(offset + mBatchLots.m_lots_batch.size());
					}
				}
			}
		});


		mOveralTV = (TextView) mRoot.findViewById(R.id.textOveral);
		mOveralTV.setTypeface(mFont);

		mSpOrder = (Spinner) mRoot.findViewById(R.id.spOrder);

		// Установка выбора по умолчанию	
		mSpOrder.setSelection(0);
		mSpOrder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override // обрабатываем выбор пользователя
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				MLog.d(LOG_TAG, "onItemSelected " + position);
				MLog.d(LOG_TAG, "onItemSelected " + mSpOrder.getSelectedItemPosition());
				// Selecting the position already in m_order does nothing, which also covers the
				// selection callback that follows setSelection(m_order) in the receiver.
				if (position != m_order) {
					updateLots(position);
				}
			}

			@Override // если ничего не выбрано
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});


		// Both the list view and its adapter are created only when the fragment is attached to an
		// activity.
		if (mActivity != null) {
			mLvPricelots = (ListView) mRoot.findViewById(R.id.lvPricelots);
			mLvPricelots.setVisibility(View.GONE);
			mAdapter = new PriceAdapter(mActivity);

			mLvPricelots.setAdapter(mAdapter);
		}
		
		// Runs on each view creation, but the preference flag inside limits the dialog to the
		// first time.
		showForNewUser(); 
			
		return mRoot;
	}

	/**
	 * Current batch plus the visible page offset inside it, shared by the paging buttons, the
	 * receiver and the row numbering in getView.
	 */
	private final batch_lots mBatchLots = new batch_lots();
	@Override
	public void onResume() {
		super.onResume();
		MLog.d(LOG_TAG, "onResume");

		// A new receiver is registered on every resume and unregistered in onPause, so broadcasts
		// reach this fragment only while it is resumed.
		mBroadcastReceiver = new PriceBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter("ru.pribeto.catalog.action.broadcast.updated");
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
		ContextCompat.registerReceiver(mActivity, mBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		
		mActivity.hideProgressBar();
		mActivity.hideError();
		mActivity.setTitle(R.string.caption_pricelot);
		
		hideError();
		// With m_order unchanged, this loads only when total_count is still 0.
		updateLots(m_order);
	}
		
	@Override
	public void onPause() {
		super.onPause();
		MLog.d(LOG_TAG, "onPause");		
		// Pairs with the registration in onResume, so that a receiver registered on the next
		// resume does not add a second one.
		mActivity.unregisterReceiver(mBroadcastReceiver);
	}
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		MLog.d(LOG_TAG, "onAttach");
	    // Cast without a check, so this fragment can only be attached to a MainActivity.
	    this.mActivity = (MainActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		MLog.d(LOG_TAG, "onDetach");
	    this.mActivity = null;
	}
	
	/**
	 * The error's update callback restarts loading from the first batch in the current order.
	 */
	public void showError(String message) {
		mActivity.showError(
				message, new MainActivity.OnUpdateData() {
					@Override
					public void onUpdate() {
						updateLots( m_order);
					}});
	}
	public void hideError() {
		mActivity.hideError();
	}

	/**
	 * Formats a price by size: 12.7 gives "12", 3.5 gives "3.5", 3.0 gives "3" and 0.456 gives
	 * "0.46". A value with a negative integer part, such as -2.5, gives an empty string.
	 * String.format uses the default locale, so the decimal separator can differ.
	 */
	public static String round(double value) {
		long iPart=(int)value;
		double fPart;
		fPart = value-iPart;
		// Ten or more drops the fraction entirely, because iPart is already truncated.
		if (iPart > 9) {
			return iPart+"";
		} else if (iPart > 0) {
			if (fPart > 0) {
				return String.format("%.1f", value);
			} else return iPart + "";
		} else if (iPart == 0 ) {
			// Values between -1 and 1 keep two decimals, so -0.5 still gives "-0.50" because its
			// integer part is 0.
			return String.format("%.2f", value);
		} else return "";


	}

	// Broadcast receiver for receiving status updates from MainAsyncTask
	public class PriceBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing status extra reads as 0 and falls into the ignore case.
			int state = intent.getIntExtra("status", 0);
			String message = intent.getStringExtra("message");
			Bundle output = intent.getBundleExtra("output");
			final int current_command;
			// Broadcasts without an output bundle get command 0, so they match neither command
			// handled below.
			if (output != null) {
				current_command = output.getInt("command", 0);
			} else {
				current_command = 0;
			}

			MLog.d(LOG_TAG, "receive BROADCAST="+state);
			// status: 0 ignore, 1 ok, 2 error, 3 start
			switch (state) {
				case 0:
					MLog.d(LOG_TAG, "receive BROADCAST ignore");
				break;
					
				case 3:
					MLog.d(LOG_TAG, "receive BROADCAST start");
					// The start notice does not check which command started.
					mActivity.showProgressBar();
					mActivity.hideError();
				break;
					
				case 2:
					MLog.e(LOG_TAG, "receive BROADCAST error:" + message);
					mActivity.hideProgressBar();
					
					// Errors from other commands only hide the progress bar; only a price request
					// re-enables paging and offers a retry of last_offset.
					if (current_command == MainAsyncTask.COMMAND_PRICE_COIN) {
						mNextBtn.setEnabled(true);
						mPrevBtn.setEnabled(true);
						mActivity.showError(message,
								new MainActivity.OnUpdateData() {
									@Override
									public void onUpdate() {
										getLots(last_offset);
									}

								});
					}					
				break;
				case 1:
					MLog.d(LOG_TAG, "receive BROADCAST ok");
					// The ok path runs for any command's success, so the progress bar and the
					// posted visibility update below also run after a wrong-type report.
					if (mActivity != null) {
						MLog.d(LOG_TAG, "command="+current_command);
						mActivity.hideProgressBar();
						if (current_command == MainAsyncTask.COMMAND_PRICE_COIN) {
							boolean success = output.getBoolean("success", false);
							if (success) {
								int total_subj_lots=0;
								ArrayList<Cointype_price> lots = output.getParcelableArrayList("lots");
								// The previous page offset and the previous server offset are kept
								// before the batch is replaced; together they decide which page of
								// the new batch to show.
								int offset_batch = mBatchLots.offset;
								int offset_batch_last = offset;
								// The response list replaces the stored batch outright instead of
								// being appended, so only one batch is ever held.
								mBatchLots.m_lots_batch = lots;
								mBatchLots.offset = 0;


								total_subj_lots = output.getInt("total_count");
								total_count = total_subj_lots;

								// Each currency reads its own triple of price keys from the
								// response; a code not listed here falls back to the USD keys.
								String currency_code = UILApplication.getCurrency_code();
								switch (currency_code) {
									case "USD":
										MLog.d(LOG_TAG, "map_lots USD");
										overal_price = output.getDouble("overal_price_usd");
										max_price = output.getDouble("max_price_usd");
										min_price = output.getDouble("min_price_usd");
										break;
									case "RUR":
										MLog.d(LOG_TAG, "map_lots rur");
										overal_price = output.getDouble("overal_price_rub");
										max_price = output.getDouble("max_price_rub");
										min_price = output.getDouble("min_price_rub");
										break;
									case "UAH":
										MLog.d(LOG_TAG, "map_lots UAH");
										overal_price = output.getDouble("overal_price_uah");
										max_price = output.getDouble("max_price_uah");
										min_price = output.getDouble("min_price_uah");
										break;
									case "MXN":
										MLog.d(LOG_TAG, "map_lots MXN");
										overal_price = output.getDouble("overal_price_mxn");
										max_price = output.getDouble("max_price_mxn");
										min_price = output.getDouble("min_price_mxn");
										break;
									case "GBP":
										MLog.d(LOG_TAG, "map_lots GBP");
										overal_price = output.getDouble("overal_price_gbp");
										max_price = output.getDouble("max_price_gbp");
										min_price = output.getDouble("min_price_gbp");
										break;
									case "BRL":
										MLog.d(LOG_TAG, "map_lots BRL");
										overal_price = output.getDouble("overal_price_brl");
										max_price = output.getDouble("max_price_brl");
										min_price = output.getDouble("min_price_brl");
										break;
									case "EUR":
										MLog.d(LOG_TAG, "map_lots EUR");
										overal_price = output.getDouble("overal_price_euro");
										max_price = output.getDouble("max_price_euro");
										min_price = output.getDouble("min_price_euro");
										break;
									default:
										MLog.d(LOG_TAG, "map_lots def");
										overal_price = output.getDouble("overal_price_usd");
										max_price = output.getDouble("max_price_usd");
										min_price = output.getDouble("min_price_usd");
								}
								final String []items;
								int count = output.getInt ("count");
								MLog.d(LOG_TAG, "map_lots size=" + lots.size());
								MLog.d(LOG_TAG, "map_lots total=" +total_count);
								MLog.d(LOG_TAG, "map_lots count=" + output.getInt("count"));
								MLog.d(LOG_TAG, "map_lots offset=" +output.getInt("offset"));

								String symbol;
								String html;
										// The symbol comes from java.util.Currency; when that
										// rejects the code, a fixed character reference is turned
										// into text through Html.fromHtml. MXN always shows the
										// code itself.
										switch (currency_code) {
											case "USD":
												try {
													symbol= Currency.getInstance("usd").getSymbol();
												} catch (IllegalArgumentException e) {
													html = "&#x0024";
													String s = "" + android.text.Html.fromHtml(html);
													symbol = s;
												}
												break;
											case "RUR":
												try {
													symbol= Currency.getInstance("rub").getSymbol();
												} catch (IllegalArgumentException e) {
													html = "&#x20bd";
													String s = ""+ android.text.Html.fromHtml(html);
													symbol = s;
												}
												break;
											case "GBP":
												try {
													symbol= Currency.getInstance("GBP").getSymbol();
												} catch (IllegalArgumentException e) {
													html = "&#x00A3";
													String s = ""+ android.text.Html.fromHtml(html);
													symbol = s;
												}
												break;
											case "EUR":
												try {
													symbol= Currency.getInstance("eur").getSymbol();
												} catch (IllegalArgumentException e) {
													html = "&#x20AC";
													String s = ""+ android.text.Html.fromHtml(html);
													symbol = s;
												}
												break;
											case "MXN":
												symbol = "MXN";
												break;
											case "BRL":
												try {
													symbol= Currency.getInstance("BRL").getSymbol();
												} catch (IllegalArgumentException e) {
													html = "R&#x0024";
													String s = ""+ android.text.Html.fromHtml(html);
													symbol = s;
												}
												break;
											case "UAH":
												try {
													symbol= Currency.getInstance("UAH").getSymbol();
												} catch (IllegalArgumentException e) {
													html = "&#x20b4";
													String s = ""+ android.text.Html.fromHtml(html);
													symbol = s;
												}
												break;
											default:
												try {
													symbol= Currency.getInstance("usd").getSymbol();
												} catch (IllegalArgumentException e) {
													html = "&#x0024";
													String s = ""+ android.text.Html.fromHtml(html);
													symbol = s;}
										}
										// The same formatted strings go into the overall label and
										// into both spinner entries.
										String s1 = round(min_price);
										String s2 = round(max_price);
										String s3 = round(overal_price);
											// USD puts the symbol before the number; every other
											// currency puts it after with a space.
											if (currency_code.equalsIgnoreCase("USD")) {
												mOveralTV.setText(symbol+s3);

												items = new String[]{
														symbol+s1+" - "+symbol+s2,
														symbol+s2+" - "+symbol+s1
												};
											} else {

												mOveralTV.setText(s3+" "+ symbol);

												items = new String[]{
														s1+" - "+s2+" "+symbol,
														s2+" - "+s1+" "+symbol,
												};
											}


										// The spinner adapter is rebuilt on each response, so its
										// labels always show the latest min and max.
										ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_item, items);
										// Определяем разметку для использования при выборе элемента
										adapter.setDropDownViewResource(R.layout.spinner_item);
										// Применяем адаптер к элементу spinner
										mSpOrder.setAdapter(adapter);
										// Restores the current order after the adapter swap;
										// onItemSelected ignores it because the position equals
										// m_order.
										mSpOrder.setSelection(m_order);

										// Buttons are reset to hidden and enabled, then shown
										// again only in the paging branch below.
										mPrevBtn.setVisibility(View.GONE);
										mNextBtn.setVisibility(View.GONE);
										mNextBtn.setEnabled(true);
										mPrevBtn.setEnabled(true);
										mAdapter.clear();
										int pos=0;
										// From here on, offset describes the batch just received,
										// which getView uses for row numbers.
										offset=output.getInt("offset");

										// Paging applies only when the total exceeds one page; for
										// example a total of 18 skips to the else branch and shows
										// all rows at once.
										if(total_count>LIMIT) {
											if (offset > 0) {
												mPrevBtn.setVisibility(View.VISIBLE);
											}


											// After a wrong-type reload, show the same page inside
											// the batch again and keep the list's selected
											// position.
											if (wrong_pressed) {
												mPrevBtn.setVisibility(View.VISIBLE);
												MLog.d(LOG_TAG, "offset_batch =" + offset_batch);
												MLog.d(LOG_TAG, "offset_batch =" + StrictMath.min(LIMIT, count));
												MLog.d(LOG_TAG, "offset_batch =" + mBatchLots.m_lots_batch.size());
												mAdapter.addAll(mBatchLots.m_lots_batch.subList(offset_batch, StrictMath.min(offset_batch + LIMIT, mBatchLots.m_lots_batch.size())));
												mBatchLots.offset = offset_batch;
												pos = mLvPricelots.getSelectedItemPosition();
												wrong_pressed = false;
											} else {
												// A page offset of 0 together with a nonzero
												// previous server offset is what Prev at a batch
												// start leaves behind, so the last page of the newly
												// loaded earlier batch is shown.
												if (offset_batch == 0 && offset_batch_last > 0) {
													MLog.d(LOG_TAG, "offset_batch1 =" + offset_batch);

													mPrevBtn.setVisibility(View.VISIBLE);
													// With a batch of 200 this shows rows 175 to 199 and
													// sets the page offset to 175.
													mAdapter.addAll(mBatchLots.m_lots_batch.subList(mBatchLots.m_lots_batch.size() - LIMIT, mBatchLots.m_lots_batch.size()));
													mBatchLots.offset = mBatchLots.m_lots_batch.size() - LIMIT;
												} else {
													MLog.d(LOG_TAG, "offset_batch2 =" + offset_batch);
													// Any other case, including a new order or Next
													// across a batch edge, starts at the first page, cut
													// at the response's count.
													mAdapter.addAll(mBatchLots.m_lots_batch.subList(0, StrictMath.min(LIMIT, count)));
													mBatchLots.offset = 0;
												}
											}
											// Next is always shown in the paging branch.
											mNextBtn.setVisibility(View.VISIBLE);
										} else {
											if (wrong_pressed) {
												pos = mLvPricelots.getSelectedItemPosition();
												wrong_pressed = false;
											}
											// Without paging, the whole batch is one page and
											// mBatchLots.offset stays at the 0 set above.
											mAdapter.addAll(mBatchLots.m_lots_batch);
										}
										mAdapter.notifyDataSetChanged();
										mActivity.hideError();
										// pos is 0 unless a wrong-type reload kept the earlier
										// position.
										mLvPricelots.setSelection(pos);
										MLog.d(LOG_TAG, "total_count="+total_count);

							} else {
								// A failed result that still arrived as status ok uses the
								// response message, or the default text, and retries last_offset.
								String message_no_connection = output.getString("message", getString(R.string.defaultErrorMsg));
								mNextBtn.setEnabled(true);
								mPrevBtn.setEnabled(true);
								mActivity.showError(
								message_no_connection, new MainActivity.OnUpdateData() {
									@Override
									public void onUpdate() {
										getLots(last_offset);
									}
								});
							}							
						}
						// command 16: a lot was reported as the wrong coin type, reload the current batch
						if (current_command == MainAsyncTask.COMMAND_WRONG_TYPE) {
							// Reloads the batch at the current server offset; the flag makes the
							// receiver restore the same page afterwards.
							MLog.d(LOG_TAG, "receive BROADCAST=wrong_typw offset:" + offset);
							wrong_pressed = true;
							getLots(offset);
						}


						// Posted to the list's message queue, so the empty-state and list
						// visibility switch runs after this broadcast handler returns.
						mLvPricelots.post(new Runnable() {
							@Override
							public void run() {
								TextView textNoCoins = (TextView) mRoot.findViewById(R.id.textNoCoins);
								// No lots swaps the list and header for the empty-state text and a
								// Back button.
								if (total_count == 0) {
									mLvPricelots.setVisibility(View.GONE);
									layoutHead.setVisibility(View.GONE);
									layoutNoCointypes.setVisibility(View.VISIBLE);
									mBtnBack.setVisibility(View.VISIBLE);
									textNoCoins.setVisibility(View.VISIBLE);

								} else {
									mLvPricelots.setVisibility(View.VISIBLE);
									layoutHead.setVisibility(View.VISIBLE);
									mBtnBack.setVisibility(View.GONE);
									textNoCoins.setVisibility(View.GONE);
								}

							}
						});
					}
					break;
			}
		}
	}

	/**
	 * Binds lots from the current page to rows; row numbering reads the fragment's offset,
	 * mBatchLots.offset and total_count, so they must describe the page being shown.
	 */
	public class PriceAdapter extends ArrayAdapter<Cointype_price> implements View.OnClickListener {
		Context mContext;

		public PriceAdapter(Context context) {
			super(context, R.layout.list_item_pricelot);
			mContext = context;			
		}
		
		/**
		 * Builds each row from a freshly inflated layout, so nothing from a previous row carries
		 * over. This includes the photo frame width, which is changed below for single-photo lots.
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = layoutInflater.inflate(R.layout.list_item_pricelot, parent, false);
			ViewHolder viewHolder = new ViewHolder(row);
			row.setTag(viewHolder);

			// The currency is read from the application each time, so rows follow a changed
			// currency the next time they are bound.
			String currencyCode = UILApplication.getCurrency_code();
			final Cointype_price price = getItem(position);
			String s, html;
			String symbol;
			switch (currencyCode) {
				case "USD":
					try {
						symbol = Currency.getInstance("usd").getSymbol();
					} catch (IllegalArgumentException e) {
						html = "&#x0024";
						s = "" + android.text.Html.fromHtml(html);
						symbol = s;
					}
					break;
				case "RUR":
					try {
						symbol = Currency.getInstance("rub").getSymbol();
					} catch (IllegalArgumentException e) {
						html = "&#x20bd";
						s = "" + android.text.Html.fromHtml(html);
						symbol = s;
					}
					break;
				case "GBP":
					try {
						symbol = Currency.getInstance("GBP").getSymbol();
					} catch (IllegalArgumentException e) {
						html = "&#x00A3";
						s = "" + android.text.Html.fromHtml(html);
						symbol = s;
					}
					break;
				case "EUR":
					try {
						symbol = Currency.getInstance("eur").getSymbol();
					} catch (IllegalArgumentException e) {
						html = "&#x20AC";
						s = "" + android.text.Html.fromHtml(html);
						symbol = s;
					}
					break;
				case "MXN":
					symbol = "MXN";
					break;
				case "BRL":
					try {
						symbol = Currency.getInstance("BRL").getSymbol();
					} catch (IllegalArgumentException e) {
						html = "R&#x0024";
						s = "" + android.text.Html.fromHtml(html);
						symbol = s;
					}
					break;
				case "UAH":
					try {
						symbol = Currency.getInstance("UAH").getSymbol();
					} catch (IllegalArgumentException e) {
						html = "&#x20b4";
						s = "" + android.text.Html.fromHtml(html);
						symbol = s;
					}
					break;
				default:
					try {
						symbol = Currency.getInstance("usd").getSymbol();
					} catch (IllegalArgumentException e) {
						html = "&#x0024";
						s = "" + android.text.Html.fromHtml(html);
						symbol = s;
					}
			}


			// The lot itself supplies its price in the requested currency, and round then formats
			// it the same way as the header.
			final double price_out = price.getPriceByCode(currencyCode);
			String s3 = round(price_out);

			viewHolder.price.setTypeface(mFont);
			if (currencyCode.equalsIgnoreCase("USD") ) {
				viewHolder.price.setText(symbol+s3);
			} else {
				viewHolder.price.setText(s3+" "+symbol);
			}
			// Converts the position to a number in the whole result; for example position 0 with
			// server offset 200 and page offset 25 gives 226.
			int number= position+1+offset+mBatchLots.offset;
			viewHolder.textNumber.setText(number + " " +getResources().getString(R.string.lbl_from)+ " "+total_count );

			
			viewHolder.date.setVisibility(View.GONE);
			// The date stays hidden when it is empty or does not match the pattern; when it
			// parses, it is shown in the device's date format.
			if (price.date_add_db != null && !price.date_add_db.isEmpty()) {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				try {
					Date date = df.parse(price.date_add_db);
					DateFormat outDF = android.text.format.DateFormat.getDateFormat(mContext);
					viewHolder.date.setText(outDF.format(date));
					viewHolder.date.setVisibility(View.VISIBLE);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}			
					
			viewHolder.photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
			viewHolder.photo1.setScaleType(ImageView.ScaleType.FIT_CENTER);


			ViewGroup.LayoutParams layoutParams;
			// The width is widened from the freshly inflated layout's value, and the second frame
			// is hidden.
			layoutParams =  viewHolder.flPhoto.getLayoutParams();
			// a single photo takes the space of both
			if (price.preview_urls.size() == 1) {
				layoutParams.width = layoutParams.width + layoutParams.width+ viewHolder.flPhoto.getLeft();
				viewHolder.flPhoto.setLayoutParams(layoutParams);
				viewHolder.flPhoto1.setVisibility(View.GONE);
			}


			// Tapping a photo opens ViewImageActivity with every preview URL and the index of the
			// tapped photo.
			if (price.preview_urls.size()>0) {
				viewHolder.photo.setVisibility(View.VISIBLE);
				viewHolder.pbPhoto.setVisibility(View.VISIBLE);
				viewHolder.photo.setOnClickListener (new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity.getBaseContext(), ViewImageActivity.class);
						intent.putStringArrayListExtra("urls_images", price.preview_urls);
						intent.putExtra("url_index", 0);
						intent.putExtra("title_id", R.string.photo_title);
						startActivity(intent);
					}
				});
				MainActivity.displayImageLoader(price.preview_urls.get(0), viewHolder.photo, R.id.pbPhoto, null);
			} else {
				viewHolder.photo.setVisibility(View.GONE);	
				viewHolder.pbPhoto.setVisibility(View.GONE);
			}

			// The second image appears only when there are at least two preview URLs.
			if (price.preview_urls.size()>1) {
				viewHolder.photo1.setVisibility(View.VISIBLE);
				viewHolder.pbPhoto1.setVisibility(View.VISIBLE);

				viewHolder.photo1.setOnClickListener (new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity.getBaseContext(), ViewImageActivity.class);
						intent.putStringArrayListExtra("urls_images", price.preview_urls);
						intent.putExtra("url_index", 1);
						intent.putExtra("title_id", R.string.photo_title);
						startActivity(intent);
					}
				});
				
			MainActivity.displayImageLoader(price.preview_urls.get(1), viewHolder.photo1, R.id.pbPhoto1, null);
			} else {
				viewHolder.photo1.setVisibility(View.GONE);	
				viewHolder.pbPhoto1.setVisibility(View.GONE);
			}			
				
			// Both buttons report the same lot; the first asks for confirmation, and the Old
			// variant sends at once.
			viewHolder.btnWrongType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MLog.d(LOG_TAG, "wrong_type onclick =" + price.id);
					confirmSendWrongCoin(price, false);
				}
			});
			viewHolder.btnWrongTypeOld.setText( mSubjectId ==2 ? R.string.btn_wrong_type_banknote : R.string.btn_wrong_type);
			viewHolder.btnWrongTypeOld.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MLog.d(LOG_TAG, "wrong_type  old onclick =" + price.id);
					confirmSendWrongCoin(price, true);
				}
			});

				return row;
		}		
		
		/**
		 * Holds the row's views, looked up once when the row is created.
		 */
		private class ViewHolder {
			private final TextView price;			
			private final TextView date;
			private final ImageView photo;
			private final ImageView photo1;
			private final View pbPhoto;
			private final View pbPhoto1;
			private final FrameLayout flPhoto;
			private final FrameLayout flPhoto1;
			private final Button btnWrongType;
			private final  Button btnWrongTypeOld;
			private final TextView textNumber;
		
			public ViewHolder(View view) {
				price = (TextView) view.findViewById(R.id.txtPrice);
				date = (TextView) view.findViewById(R.id.txtDate);
				photo = (ImageView) view.findViewById(R.id.ivPhoto);
				photo1 = (ImageView) view.findViewById(R.id.ivPhoto1);
				pbPhoto = view.findViewById(R.id.pbPhoto);
				pbPhoto1 = view.findViewById(R.id.pbPhoto1);
				flPhoto= (FrameLayout) view.findViewById(R.id.flPhoto);
				flPhoto1 = (FrameLayout) view.findViewById(R.id.flPhoto1);
				btnWrongType = (Button) view.findViewById(R.id.btnWrongType);
				btnWrongTypeOld = (Button) view.findViewById(R.id.btnWrongTypeOld);
				textNumber = (TextView) view.findViewById(R.id.textNumber);
			}
		}

		@Override
		public void onClick(View view) {

		}
	}
	/**
	 * Holds at most one server batch and the start of the visible page inside it.
	 */
	class batch_lots {
			public ArrayList<Cointype_price> m_lots_batch=new ArrayList<>();
			public int offset=0;
			/**
			 * Drops the batch and resets the page offset together, so the offset cannot point past
			 * the list.
			 */
			public void clear()
			{
				offset = 0;
				m_lots_batch = new ArrayList<>();
			}
	}
	
	/**
	 * Shows the introductory dialog once per install, then chains to the country-selection dialog
	 * when it is dismissed.
	 */
	public void showForNewUser() {
		MLog.d(LOG_TAG, "showForNewUser");
		// check is first launch
		boolean showedNewUserMsd = PrefUtils.getBoolean("showed.newuser.msd", false);

		// The flag is written before the dialog is shown, so it counts as seen even if the dialog
		// is never closed.
		if (showedNewUserMsd) return;
			
		PrefUtils.putBoolean("showed.newuser.msd", true);
		PrefUtils.putString("whatsnew.version", UILApplication.getVersion());

		// show dialog
		String message = getString(R.string.text_new_pricelot);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AppTheme_Dialog);
		View dlgLayout = getLayoutInflater().inflate(R.layout.dialog_template, null);
		TextView dlgText = (TextView) dlgLayout.findViewById(R.id.tvMessage);
		dlgText.setText(message);
		builder.setView(dlgLayout);
		builder.setPositiveButton(R.string.button_close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MLog.d(LOG_TAG, "close NewUser");
				dialog.dismiss();
			}
		});
		
		// Not cancelable, so only the Close button dismisses it and triggers the dismiss listener.
		builder.setCancelable(false);		
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// show next messages...
				mActivity.showDialogSelectCountry();
			}
		});		
		builder.create().show();
	}
	
	/**
	 * Sends the wrong-type command for a lot; oldType skips the dialog. Both paths send the same
	 * parameters, differ only in the reported event name, and end in a receiver reload of the
	 * current batch.
	 */
	public void confirmSendWrongCoin(final Cointype_price price,  boolean oldType) {
		AlertDialog.Builder builder;
		if (oldType) {
			UILApplication.reportEvent("CoinPriceWrongTypeOld", mSubjectId);

			Bundle param = new Bundle();
			param.putInt("command", MainAsyncTask.COMMAND_WRONG_TYPE);
			param.putLong("id_cointype", mCointypeID);
			param.putLong("subject_id", mSubjectId);
			param.putLong("lot_id", price.id);
			param.putString("parser", price.parser);
			new MainAsyncTask().start(param);
		} else {
			// The dialog is built before the button listeners so they can close it through dlg.
			builder = new AlertDialog.Builder(mActivity, R.style.AppTheme_Dialog_NoActionBar);
			final View dlgLayout = getLayoutInflater().inflate(R.layout.dialog_send_wrong_coin, null);

			Button btnSend = (Button) dlgLayout.findViewById(R.id.btnSendWrong);
			Button btnCancel = (Button) dlgLayout.findViewById(R.id.btnCancel);
			builder.setView(dlgLayout);
			// Back and outside taps are ignored, so only Send or Cancel closes the dialog.
			builder.setCancelable(false);

			final AlertDialog dlg = builder.create();
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});


			// The dialog closes before the request starts; the ok broadcast then sets
			// wrong_pressed and reloads the batch.
			btnSend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View which) {
					dlg.dismiss();
					UILApplication.reportEvent("CoinPriceWrongType", mSubjectId);

					Bundle param = new Bundle();
					param.putInt("command", MainAsyncTask.COMMAND_WRONG_TYPE);
					param.putLong("id_cointype", mCointypeID);
					param.putLong("subject_id", mSubjectId);
					param.putLong("lot_id", price.id);
					param.putString("parser", price.parser);
					new MainAsyncTask().start(param);
				}
			});

			dlg.show();
		}
	}
	
}
