/*
 * Shows the coins of one channel as a stack of swipeable cards and sends channel commands through
 * MainAsyncTask: fetch coins, mark a coin shown, subscribe, unsubscribe, mute. Each command is
 * started with a Bundle holding a "command" code. Its outcome comes back as an "updated"
 * broadcast, which the inner receiver (registered in onResume, unregistered in onPause) handles by
 * status and then by command. A successful fetch fills the parallel lists mCoins and mCointypes,
 * and startMoveCards builds one card per coin. Card callbacks record the swipe direction in
 * mSlide, and the shown replies save the choice and advance mIndex. When mIndex reaches mMax the
 * fragment pops itself and opens the coin-type screen for the channel.
 */
package ru.pribeto.catalog.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mindorks.placeholderview.SwipeDecor;
import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.mindorks.placeholderview.Utils;

import java.util.ArrayList;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.models.Channel;
import ru.pribeto.catalog.models.ChannelCoin;
import ru.pribeto.catalog.models.Coin;
import ru.pribeto.catalog.models.Cointype;
import ru.pribeto.catalog.services.MainAsyncTask;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.views.ChannelCoinCard;

/**
 * @see ChannelCoinCard
 * Show channel coins in swipe view.
 */
public class ChannelCoinFragment extends Fragment {

    /**
     * Compared with the slide value that ChannelCoinCard reports through swiped and stores in
     * mSlide. A third value, 0, means no swipe has been recorded since the last showed callback.
     */
    public static final int SLIDE_LEFT = -1;
    public static final int SLIDE_RIGHT = +1;
    public static final String LOG_TAG = "Catalog:ChannelCoinFrg:";
    
    /**
     * A new instance is made on each onResume, and onPause unregisters the instance current at
     * that moment, so every register has a matching unregister.
     */
    ChannelCoinBroadcastReceiver mBroadcastReceiver;
    /**
     * Set in onAttach by a cast, so attaching to any context that is not a MainActivity throws
     * ClassCastException. Cleared in onDetach.
     */
    MainActivity mActivity;

    //Input paramters
    Channel mChannel;

    //Work cointypes
    ArrayList<ChannelCoin> mCoins;
    /**
     * Index i of this list and index i of mCoins describe the same card, and both come from the
     * same fetch reply. startMoveCards reads mCointypes.get(i) for every index of mCoins, so this
     * list must be at least as long as mCoins.
     */
    ArrayList<Cointype> mCointypes;

    /**
     * Position of the current card in mCoins. It is advanced in two places: in swiped for a card
     * already marked shown, or in the COIN_SHOWED reply after a left or right swipe.
     */
    int mIndex = 0;
    /**
     * Size of mCoins after the last successful fetch. Once mIndex reaches this value the fragment
     * closes and moves to the coin types.
     */
    int mMax = 0;
    /**
     * Latest swipe direction. The COIN_SHOWED reply reads it to choose which Coin to save. showed
     * resets it to 0, so a reply for a coin that was only displayed saves nothing.
     */
    int mSlide = 0;
    /**
     * Constant passed as the subject id to showCoinTypes in both exit paths.
     */
    private final long mSubjectId = 1L;
    /**
     * Card most recently reported by showed, or by swiped for a card not yet shown. The
     * COIN_SHOWED reply marks this card as shown.
     */
    ChannelCoinCard mTopChannelCoinCard;
    /**
     * Makes the fetch run only on the first onResume of this instance, so resuming after a pause
     * keeps mIndex and the cards already built.
     */
    boolean mAlreadyGetCoins = false;

    /**
     * Swipe container from the layout. Its measured width and height set the card size in
     * startMoveCards.
     */
    SwipePlaceHolderView switcherCoin;

    /**
     * The channel must not be null: onResume, the menu and every command read it. It is kept in
     * the arguments, so a fragment recreated by the system gets it back in onCreate.
     */
    public static ChannelCoinFragment newInstance(Channel channel) {
        ChannelCoinFragment f = new ChannelCoinFragment();
        Bundle args = new Bundle();
        // The key "channel" must match the one read in onCreate.
        args.putParcelable("channel", channel);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws IllegalStateException if the fragment was created without
        // arguments, that is, not through newInstance.
        mChannel = requireArguments().getParcelable("channel");
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (MainActivity)context;
    }

    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_channel_coins, container, false);

        // Needed so that the fragment's onPrepareOptionsMenu and onOptionsItemSelected get called.
        setHasOptionsMenu(true);

        // Get swipe container
        switcherCoin = (SwipePlaceHolderView)rootView.findViewById(R.id.switcherCoin);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Register coins receiver
        mBroadcastReceiver = new ChannelCoinBroadcastReceiver();
        // Only broadcasts with this action and the default category reach the receiver, and every
        // command this fragment starts is answered this way.
        IntentFilter intentFilter = new IntentFilter("ru.pribeto.catalog.action.broadcast.updated");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(mActivity, mBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Work with progress bar
        mActivity.hideProgressBar();
        mActivity.hideError();

        // Restore navigation bar
        mActivity.setTitle(mChannel.title);
        // The plural form is chosen by the subscriber count, and the same count is also passed as
        // the format argument inserted into the text.
        mActivity.actionBar.setSubtitle(getResources().getQuantityString(
                R.plurals.count_subscribers, mChannel.count_subscribers, mChannel.count_subscribers));
        if (mAlreadyGetCoins == false) {
            mAlreadyGetCoins = true;

            // Start get channel coins on resume
            mIndex = 0;
            // The list always starts from the first coin. Cards are built only later, when the
            // reply arrives in the receiver.
            getChannelCoins();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters through the activity, the same context the receiver was registered with in
        // onResume.
        mActivity.unregisterReceiver(mBroadcastReceiver);

        // Clear navigation bar
        mActivity.actionBar.setSubtitle(null);
    }

    /**
     * Asynchronous: the coins arrive later as a COMMAND_GET_CHANNEL_COINS broadcast. Also called
     * by the retry actions of the error view.
     */
    public void getChannelCoins() {

        // Command UIL Service
        Bundle params = new Bundle();
        params.putInt("command", MainAsyncTask.COMMAND_GET_CHANNEL_COINS);
        params.putLong("channel_id", mChannel.id);
        // Every fetch from this fragment sends new_only as true.
        params.putBoolean("new_only", true);

        MLog.d(LOG_TAG, "send COMMAND_GET_CHANNEL_COINS");

        // Execute UIL Service
        MainAsyncTask mainAsync = new MainAsyncTask();
        mainAsync.start(params);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Only makes items visible and never hides any. A subscribed channel shows unsubscribe
        // plus one of mute or unmute; an unsubscribed one shows subscribe only. After subscribe
        // and mute replies, invalidateOptionsMenu makes this run again.
        if (mChannel.subscribed){
            MenuItem unsubscribe = menu.findItem(R.id.action_channel_unsubscribe);
            unsubscribe.setVisible(true);

            //Change logo for unsubscribe
            unsubscribe.setIcon(R.drawable.ic_menu_unsubscribe);

            if (mChannel.muted) {
                MenuItem m = menu.findItem(R.id.action_channel_unmute);
                m.setVisible(true);
            } else {
                MenuItem m = menu.findItem(R.id.action_channel_mute);
                m.setVisible(true);
            }
        } else {
            menu.findItem(R.id.action_channel_subscribe).setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MLog.d(LOG_TAG, "onOptionsItemSelected");

        int id = item.getItemId();
        // Handled items return true; any other id falls through to the superclass.
        if (id == R.id.action_channel_mute) {
            startChannelMute(true);
            return true;
        } else if (id == R.id.action_channel_unmute) {
            startChannelMute(false);
            return true;
        } else if (id == R.id.action_channel_subscribe) {
            startChannelSubscribe();
            return true;
        } else if (id == R.id.action_channel_unsubscribe) {
            startChannelUnsubscribe();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void startChannelMute(boolean mute) {
        if (mute) {
            // The event payload is a JSON object whose only key is the channel id, with an empty
            // string value; for id 42 that is {"42":""}.
            UILApplication.reportEvent("ChannelMuteOn", "{\"" + mChannel.id + "\":\"\"}");
        } else {
            UILApplication.reportEvent("ChannelMuteOff", "{\"" + mChannel.id + "\":\"\"}");
        }
        Bundle params = new Bundle();
        // The reply flips mChannel.muted rather than setting it from the mute argument sent here.
        params.putInt("command", MainAsyncTask.COMMAND_CHANNEL_MUTE);

        // Activity parameters
        params.putLong("channel_id", mChannel.id);
        params.putBoolean("mute", mute);

        // Execute UIL Service
        MainAsyncTask mainAsync = new MainAsyncTask();
        mainAsync.start(params);
    }

    private void startChannelSubscribe() {
        UILApplication.reportEvent("ChannelSubscribe", "{\"" + mChannel.id + "\":\"\"}");
        Bundle params = new Bundle();
        // Subscribing sends the channel url, while unsubscribing and muting send the channel id.
        params.putInt("command", MainAsyncTask.COMMAND_CHANNEL_SUBSCRIBE);

        // Activity parameters
        params.putString("link", mChannel.url);

        // Execute UIL Service
        MainAsyncTask mainAsync = new MainAsyncTask();
        mainAsync.start(params);
    }

    private void startChannelUnsubscribe() {
        UILApplication.reportEvent("ChannelUnSubscribe", "{\"" + mChannel.id + "\":\"\"}");
        Bundle params = new Bundle();
        params.putInt("command", MainAsyncTask.COMMAND_CHANNEL_UNSUBSCRIBE);

        // Activity parameters
        params.putLong("channel_id", mChannel.id);

        // Execute UIL Service
        MainAsyncTask mainAsync = new MainAsyncTask();
        mainAsync.start(params);
    }

    private void startChannelCoinShowed(ChannelCoin channelCoin) {
        MLog.d(LOG_TAG, "startChannelCoinShowed");
        Bundle params = new Bundle();
        // The receiver handles the reply using the coin and cointype at mIndex, not the coin
        // passed here.
        params.putInt("command", MainAsyncTask.COMMAND_CHANNEL_COIN_SHOWED);

        // Activity parameters
        params.putLong("coin_id", channelCoin.id);

        // Execute UIL Service
        MainAsyncTask mainAsync = new MainAsyncTask();
        mainAsync.start(params);
    }

    private void startMoveCards() {
        Point screen = new Point();
        mActivity.getWindowManager().getDefaultDisplay().getSize(screen);
        // Uses the swipe container's measured size, so this must run after layout; it is called
        // from the fetch reply. For a 1080x2000 container the ratio is about 1.85.
        float screenAspectRatio = (float)switcherCoin.getHeight()/switcherCoin.getWidth();
        MLog.d(LOG_TAG, "switcherCoin=" + switcherCoin.getWidth() + "x" + switcherCoin.getHeight());
        MLog.d(LOG_TAG, "aspect=" + screenAspectRatio);

        int marginLeft = Utils.dpToPx(16);
        int marginTop = Utils.dpToPx(16);
        int marginRight = Utils.dpToPx(16);
        // A ratio above 1.78 (such as 1.85) gives a 36dp bottom margin. A 1080x1700 container,
        // ratio about 1.57, gets 16dp.
        int marginBottom = Utils.dpToPx(screenAspectRatio > 1.78 ? 36 : 16);

        // Settings
        switcherCoin.getBuilder()
                .setDisplayViewCount(3)
                .setSwipeDecor(new SwipeDecor()
                                .setMarginTop(marginTop)
                                .setViewGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL)
                                .setRelativeScale(0.01f)
                                .setViewWidth(switcherCoin.getWidth() - marginLeft - marginRight)
                                .setViewHeight(switcherCoin.getHeight() - marginTop - marginBottom)
                                .setSwipeInMsgLayoutId(R.layout.channel_swipe_want)
                                .setSwipeInMsgGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL)
                                .setSwipeOutMsgLayoutId(R.layout.channel_swipe_neednot)
                                .setSwipeOutMsgGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL)
                );

        // Add cards
        for (int i = 0; i < mCoins.size(); i++) {
            // Each card gets its index and mMax, plus its own callback object. All these callbacks
            // share this fragment's mIndex, mSlide and mTopChannelCoinCard.
            ChannelCoin coin = mCoins.get(i);
            Cointype cointype = mCointypes.get(i);

            switcherCoin.addView(new ChannelCoinCard(mActivity, switcherCoin, coin, cointype,
                i, mMax, new ChannelCoinCard.OnSwipeChannelCoinCard() {
                    @Override
                    public void showed(ChannelCoinCard channelCoinCard) {

                        //clear before set from start
                        mSlide = 0;
                        // mSlide is cleared first so that the reply to this request, with no swipe
                        // recorded, only counts the coin as shown and does not advance mIndex.
                        mTopChannelCoinCard = channelCoinCard;

                        // Set channel coin as showed
                        startChannelCoinShowed(mTopChannelCoinCard.mChannelCoin);
                    }

                    @Override
                    public void swiped(ChannelCoinCard channelCoinCard, int slide) {
                        MLog.d(LOG_TAG, "swiped=" + slide);

                        //save slide before showed
                        mSlide = slide;

                        // Register for already showed channel coin
                        if (channelCoinCard.mIsShowed == true) {
                            MLog.d(LOG_TAG, "channelCoinCard aleady showed");
                            // An already-shown card has no request pending, so the choice is saved
                            // and mIndex advanced right here, without any server command.
                            if (mSlide == SLIDE_RIGHT) {
                                UILApplication.reportEvent("ChannelCoinWant", "{\"" + channelCoinCard.mCointype.id + "\":\"\"}");

                                // Save I-want-coin
                                Coin iWantCoin = new Coin(2L, channelCoinCard.mCointype);
                                // Saves the same Coin kind as the swipe-right branch of the
                                // COIN_SHOWED reply; the swipe-left branch below matches that
                                // reply's left branch the same way.
                                iWantCoin.save(mActivity.getDB());
                            } else if (mSlide == SLIDE_LEFT) {
                                UILApplication.reportEvent("ChannelCoinNeedNot", "{\"" + channelCoinCard.mCointype.id + "\":\"\"}");

                                // Save I-need-not-coin
                                Coin iNeedNotCoin = new Coin(5L, channelCoinCard.mCointype);
                                iNeedNotCoin.save(mActivity.getDB());
                            }

                            // New card
                            mIndex = mIndex + 1;
                            // Swiping the last card (mIndex reaching mMax) closes the fragment and
                            // opens the channel's coin types.
                            if (mIndex >= mMax) {
                                mActivity.getSupportFragmentManager().popBackStack();
                                mActivity.showCoinTypes(0, mSubjectId, null, null, null, null, null, null, null, mChannel);
                            }
                        } else {
                            MLog.d(LOG_TAG, "channelCoinCard not showed");
                            // For a card not yet shown, mSlide keeps the swipe just made. The
                            // shown request sent here therefore leads the reply to save the
                            // matching Coin and advance mIndex.
                            mTopChannelCoinCard = channelCoinCard;
                            startChannelCoinShowed(mTopChannelCoinCard.mChannelCoin);
                        }
                    }
                })
            );
        }
    }

    // BroadcastReceiver for coins
    public class ChannelCoinBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            /* Get data from the bundle */
            int status = intent.getIntExtra("status", 0);
            // The status codes handled below are 0 (ignored), 3 (started), 1 (finished) and 2
            // (error). Any other value does nothing.
            String message = intent.getStringExtra("message");
            // Every broadcast must carry an output bundle, because its command code is read right
            // away and picks the branch below.
            Bundle coinsPacket = intent.getBundleExtra("output");
            int command = coinsPacket.getInt("command", 0);
            MLog.d(LOG_TAG, "command=" + command);
            MLog.d(LOG_TAG, "receive BROADCAST=" + status);

            // Only the start status shows the progress bar; the finished and error statuses hide
            // it.
            switch (status) {
                case 0:
                    MLog.d(LOG_TAG, "receive BROADCAST ignore");
                    break;
                case 3:
                    MLog.d(LOG_TAG, "receive BROADCAST start");

                    // On start
                    mActivity.showProgressBar();
                    mActivity.hideError();
                    break;
                case 1:
                    MLog.d(LOG_TAG, "receive BROADCAST ok");
                    mActivity.hideProgressBar();

                    // The coin fetch is checked in its own if statement. The COIN_SHOWED check
                    // below starts a separate if-else chain covering the other commands.
                    if (command == MainAsyncTask.COMMAND_GET_CHANNEL_COINS) {
                        MLog.d(LOG_TAG, "receive COMMAND_GET_CHANNEL_COINS="+command);
                        boolean success = coinsPacket.getBoolean("success", false);
                        if (success) {
                            // Get data from bundle
                            mCoins = coinsPacket.getParcelableArrayList("coins");
                            mCointypes = coinsPacket.getParcelableArrayList("cointypes");
                            // mMax is fixed here, so a later fetch replaces both lists and the
                            // limit together.
                            mMax = mCoins.size();

                            //reset error
                            mActivity.hideError();

                            // Go
                            startMoveCards();
                        } else {
                            // Show error
                            message = coinsPacket.getString("message", getString(R.string.defaultErrorMsg));
                            // The error view's retry callback sends the failed command again.
                            mActivity.showError(message, new MainActivity.OnUpdateData() {
                                @Override
                                public void onUpdate() {
                                    getChannelCoins();
                                }
                            });
                        }
                    }

                    if (command == MainAsyncTask.COMMAND_CHANNEL_COIN_SHOWED) {
                        MLog.d(LOG_TAG, "receive COMMAND_CHANNEL_COIN_SHOWED="+command);

                        // Save new coin
                        ChannelCoin channelCoin = null;
                        Cointype cointype = null;
                        // If mIndex is past the end of a list, the matching value stays null. Then
                        // nothing is saved or counted, but the exit check below still runs.
                        if (mCoins.size() > mIndex) {
                            channelCoin = mCoins.get(mIndex);
                        }
                        if (mCointypes.size() > mIndex) {
                            cointype = mCointypes.get(mIndex);
                        }

                        boolean success = coinsPacket.getBoolean("success", false);
                        if (success) {
                            // Counting happens only when cointype.save returns true. Otherwise
                            // mIndex, the counters and the card flag stay unchanged.
                            if (channelCoin != null && cointype != null) {
                                // Try to save new channel coin
                                if (cointype.save(mActivity.getDB()) == true) {

                                    // Three cases follow. With SLIDE_RIGHT or SLIDE_LEFT the
                                    // matching Coin is saved, one new coin is counted and mIndex
                                    // moves on. With mSlide 0 only the count changes and mIndex
                                    // stays, because the card is still on top. Its later swipe
                                    // then goes through the local branch of swiped.
                                    if (mSlide == SLIDE_RIGHT) {
                                        UILApplication.reportEvent("ChannelCoinWant", "{\"" + cointype.id + "\":\"\"}");

                                        // Save I-want-coin
                                        Coin iWantCoin = new Coin(2L, cointype);
                                        iWantCoin.save(mActivity.getDB());

                                        // Chanel settings
                                        mChannel.count_new_coins--;

                                        // Coins Tab
                                        int newChannelCoins = mActivity.mChannelsBadge.decrement(1);
                                        // decrement returns the remaining badge count, and the
                                        // badge is hidden once that count is 0 or below.
                                        if (newChannelCoins <= 0) {
                                            mActivity.mChannelsBadge.hide();
                                        }
                                        // Advancing here, and not in swiped, keeps the index on
                                        // the current coin until its reply is handled.
                                        mIndex++;
                                    } else if (mSlide == SLIDE_LEFT) {
                                        UILApplication.reportEvent("ChannelCoinNeedNot", "{\"" + cointype.id + "\":\"\"}");

                                        // Save I-need-not-coin
                                        Coin iNeedNotCoin = new Coin(5L, cointype);
                                        iNeedNotCoin.save(mActivity.getDB());

                                        // Chanel settings
                                        mChannel.count_new_coins--;

                                        // Coins Tab
                                        int newChannelCoins = mActivity.mChannelsBadge.decrement(1);
                                        if (newChannelCoins <= 0) {
                                            mActivity.mChannelsBadge.hide();
                                        }
                                        mIndex++;
                                    } else {
                                        UILApplication.reportEvent("ChannelCoinShowed", "{\"" + cointype.id + "\":\"\"}");

                                        // Chanel settings
                                        mChannel.count_new_coins--;

                                        // Coins Tab
                                        int newChannelCoins = mActivity.mChannelsBadge.decrement(1);
                                        if (newChannelCoins <= 0) {
                                            mActivity.mChannelsBadge.hide();
                                        }
                                    }

                                    // And change flag
                                    if (mTopChannelCoinCard.mIsShowed == false) {
                                        // Marks the top card as shown, so its next swipe takes the
                                        // local branch in swiped and sends no new request.
                                        mTopChannelCoinCard.mIsShowed = true;
                                        MLog.d(LOG_TAG, "mTopChannelCoinCard.mIsShowed=true");
                                    }
                                }
                            }

                            // Also runs when nothing was saved, so a reply that arrives with
                            // mIndex already at mMax still closes the fragment.
                            if (mIndex >= mMax) {
                                mActivity.getSupportFragmentManager().popBackStack();
                                mActivity.showCoinTypes(0, mSubjectId, null, null, null, null, null, null, null, mChannel);
                            }
                        } else {
                            // Show error
                            message = coinsPacket.getString("message", getString(R.string.defaultErrorMsg));
                            // Captures the coin from mIndex at the time of failure, so the retry
                            // resends that coin even if mIndex changes later.
                            final ChannelCoin finalChannelCoin = channelCoin;
                            mActivity.showError(message, new MainActivity.OnUpdateData() {
                                @Override
                                public void onUpdate() {
                                    startChannelCoinShowed(finalChannelCoin);
                                }
                            });
                        }
                    } else
                    if (command == MainAsyncTask.COMMAND_CHANNEL_SUBSCRIBE) {
                        MLog.d(LOG_TAG, "receive COMMAND_CHANNEL_SUBSCRIBE="+command);
                        boolean success = coinsPacket.getBoolean("success", false);
                        // A successful subscribe updates the flag, refreshes the menu so
                        // unsubscribe and mute appear, and shows a toast.
                        if (success) {
                            // Update flag
                            mChannel.subscribed = true;

                            // Update menu
                            mActivity.invalidateOptionsMenu();

                            Toast.makeText(mActivity, R.string.message_subscribed, Toast.LENGTH_SHORT).show();
                        } else {
                            // Show error
                            message = coinsPacket.getString("message", getString(R.string.defaultErrorMsg));
                            mActivity.showError(message, new MainActivity.OnUpdateData() {
                                @Override
                                public void onUpdate() {
                                    startChannelSubscribe();
                                }
                            });
                        }
                    } else
                    if (command == MainAsyncTask.COMMAND_CHANNEL_UNSUBSCRIBE) {
                        MLog.d(LOG_TAG, "receive COMMAND_CHANNEL_UNSUBSCRIBE=" + command);
                        boolean success = coinsPacket.getBoolean("success", false);
                        if (success) {
                            Toast.makeText(mActivity, R.string.message_unsubscribed, Toast.LENGTH_SHORT).show();

                            // Update flag
                            mChannel.subscribed = false;

                            // After unsubscribing, the fragment pops itself off the back stack
                            // instead of refreshing its menu.
                            mActivity.getSupportFragmentManager().popBackStack();

                        } else {
                            // Show error
                            message = coinsPacket.getString("message", getString(R.string.defaultErrorMsg));
                            mActivity.showError(message, new MainActivity.OnUpdateData() {
                                @Override
                                public void onUpdate() {
                                    startChannelUnsubscribe();
                                }
                            });
                        }
                    } else
                    if (command == MainAsyncTask.COMMAND_CHANNEL_MUTE) {
                        MLog.d(LOG_TAG, "receive COMMAND_CHANNEL_MUTE=" + command);
                        boolean success = coinsPacket.getBoolean("success", false);
                        // The flag is toggled. Because mute and unmute are never visible together,
                        // the toggle matches the command that was sent.
                        if (success) {
                            // Update flag
                            mChannel.muted = !mChannel.muted;

                            // Update menu
                            mActivity.invalidateOptionsMenu();

                            // The toast reads the flag after the toggle, so it reports the new
                            // state.
                            Toast.makeText(mActivity, mChannel.muted ? R.string.message_muted : R.string.message_unmuted, Toast.LENGTH_SHORT).show();
                        } else {
                            // Show error
                            message = coinsPacket.getString("message", getString(R.string.defaultErrorMsg));
                            mActivity.showError(message, new MainActivity.OnUpdateData() {
                                @Override
                                public void onUpdate() {
                                    // muted was not changed on failure, so its negation repeats
                                    // the request that failed.
                                    startChannelMute(!mChannel.muted);
                                }
                            });
                        }
                    }
                    break;
                case 2:
                    // The error text comes from the intent's message extra, not from the output
                    // bundle as in the finished branches.
                    MLog.e(LOG_TAG, "receive BROADCAST error:" + message);
                    mActivity.hideProgressBar();

                    // Handle other commands
                    if (command == MainAsyncTask.COMMAND_GET_CHANNEL_COINS) {
                        // The retry starts a full fetch again, just like a failed fetch reported
                        // with status 1.
                        mActivity.showError(message, new MainActivity.OnUpdateData() {
                            @Override
                            public void onUpdate() {
                                getChannelCoins();
                            }
                        });
                    }

                    // The fetch check above stands alone, and this check starts a separate chain
                    // handling the remaining commands.
                    if (command == MainAsyncTask.COMMAND_CHANNEL_COIN_SHOWED) {
                        mActivity.showError(message, new MainActivity.OnUpdateData() {
                            @Override
                            public void onUpdate() {
                                // Reads mCoins at mIndex when the retry is tapped, not when the
                                // error arrived.
                                ChannelCoin coin = mCoins.get(mIndex);
                                startChannelCoinShowed(coin);
                            }
                        });
                    } else
                    if (command == MainAsyncTask.COMMAND_CHANNEL_SUBSCRIBE) {
                        mActivity.showError(message, new MainActivity.OnUpdateData() {
                            @Override
                            public void onUpdate() {
                                startChannelSubscribe();
                            }
                        });
                    } else
                    if (command == MainAsyncTask.COMMAND_CHANNEL_UNSUBSCRIBE) {
                        mActivity.showError(message, new MainActivity.OnUpdateData() {
                            @Override
                            public void onUpdate() {
                                startChannelUnsubscribe();
                            }
                        });
                    } else
                    if (command == MainAsyncTask.COMMAND_CHANNEL_MUTE) {
                        mActivity.showError(message, new MainActivity.OnUpdateData() {
                            @Override
                            public void onUpdate() {
                                startChannelMute(!mChannel.muted);
                            }
                        });
                    }
            }
        }
    }
}
