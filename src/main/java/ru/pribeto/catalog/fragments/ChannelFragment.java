/*
 * Shows the user's channels in a list and keeps it in step with results from a background task.
 * updateChannels starts MainAsyncTask with a command bundle and returns nothing; the result comes
 * back later as a broadcast to ChannelsBroadcastReceiver. That receiver is registered in onResume
 * and removed in onPause. When a load succeeds, the receiver totals new coins for the activity's
 * badge, flags the first unsubscribed channel and refills ChannelAdapter, which draws each row.
 * Every UI call goes through mActivity, which is set in onAttach, so these paths rely on the
 * fragment being attached before onCreateView.
 */
package ru.pribeto.catalog.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.models.Channel;
import ru.pribeto.catalog.services.MainAsyncTask;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.views.BadgeView;

public class ChannelFragment extends Fragment {
    public static final String LOG_TAG = "Catalog:ChannelFrg:";
    /**
     * Fixed at 1 and passed as the subject argument to showCoinTypes on every tap of a channel
     * without new coins.
     */
    private final long mSubjectId = 1;
    /**
     * Host activity, assigned in onAttach and cleared in onDetach; the adapter, the click handler
     * and the receiver all reach the UI through it.
     */
    private MainActivity mActivity;
    private ChannelAdapter mAdapter;
    private ListView mLvChannels;
    /**
     * A new instance is created on every resume and unregistered on the next pause, so results
     * arrive only while the fragment is resumed.
     */
    private ChannelsBroadcastReceiver mBroadcastReceiver;

    public static ChannelFragment newInstance() {
        return new ChannelFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_channels, container, false);

        mLvChannels = rootView.findViewById(R.id.lvChannels);
        // The adapter starts empty and is filled only by the receiver's success branch.
        mAdapter = new ChannelAdapter(mActivity);

        mLvChannels.setAdapter(mAdapter);
        mLvChannels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Channel channel = mAdapter.getItem(position);

                // The payload is a JSON object keyed by the channel id with an empty string value,
                // e.g. id 7 gives {"7":""}.
                UILApplication.reportEvent(
                        "ChannelTapOn",
                        "{\"" + channel.id + "\":\"\"}"
                );

                // A channel with new coins opens its new-coin list; otherwise the coin types
                // screen opens filtered by this channel, with 0 as the first argument and the
                // filters in between left null.
                if (channel.count_new_coins > 0) {
                    mActivity.showChannelCoins(channel);
                } else {
                    mActivity.showCoinTypes(
                            0,
                            mSubjectId,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            channel
                    );
                }
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast means only a MainActivity can host this fragment; any other host throws
        // ClassCastException here.
        mActivity = (MainActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        mBroadcastReceiver = new ChannelsBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("ru.pribeto.catalog.action.broadcast.updated");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; only intents with this
        // action and the default category reach the receiver.
        ContextCompat.registerReceiver(
                mActivity,
                mBroadcastReceiver,
                intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
        );

        // Clears any progress or error left from before; the receiver's "started" status shows the
        // progress bar again.
        mActivity.hideProgressBar();
        mActivity.hideError();
        mActivity.setTitle(R.string.menu_channel);

        // The list reloads on every resume, so returning to this screen refreshes it.
        updateChannels();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so each receiver instance is registered exactly
        // once.
        mActivity.unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Also used as the retry action in the receiver's error dialogs. Each call starts a new task;
     * the list changes only when the matching broadcasts arrive.
     */
    public void updateChannels() {
        Bundle data = new Bundle();
        // 24 = COMMAND_GET_CHANNELS
        data.putInt(
                "command",
                24
        );

        MLog.d(LOG_TAG, "send COMMAND_GET_CHANNELS");

        MainAsyncTask task = new MainAsyncTask();
        task.start(data);
    }

    /**
     * Binds each channel to a row showing its background by subscription state, title, avatar and
     * new-coin badge.
     */
    public class ChannelAdapter extends ArrayAdapter<Channel> {
        Context mContext;

        public ChannelAdapter(Context context) {
            super(context, R.layout.list_item_channel);
            mContext = context;
        }

        @NotNull
        @Override
        public View getView(final int position, View view, @NotNull ViewGroup parent) {
            final ViewHolder viewHolder;
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            // Rows are recycled: a new row stores its ViewHolder as the tag and a reused row reads
            // it back. Every state-dependent property below is therefore set on both branches, so
            // a stale value never carries over from another channel.
            if (view == null) {
                view = inflater.inflate(R.layout.list_item_channel, parent, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            final Channel channel = getItem(position);

            // Subscribed rows never show the divider layout. An unsubscribed row shows it only if
            // the receiver flagged that channel as the first unsubscribed one in list order.
            if (channel.subscribed) {
                view.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorSettingsBackground));
                viewHolder.layoutFirstUnsubscribed.setVisibility(View.GONE);
            } else {
                view.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorPrimaryDark));
                viewHolder.layoutFirstUnsubscribed.setVisibility(channel.first_unsubscribed ? View.VISIBLE : View.GONE);
            }

            viewHolder.title.setText(channel.title);
            MainActivity.displayImageLoader(channel.avatar, viewHolder.avatar, R.id.pbAvatarChannel, null);

            // The badge is created once per row container and found again by its "badge" tag on
            // recycled rows, so rebinding never adds a second badge.
            BadgeView bage = viewHolder.badge.findViewWithTag("badge");
            if (bage == null) {
                bage = new BadgeView(mActivity, viewHolder.badge);
                bage.setBadgePosition(5);
                bage.setTag("badge");
            }

            MLog.d(LOG_TAG, "channel.subscribed: " + channel.subscribed + ",  channel.count_new_coins: " + channel.count_new_coins);
            // The highlighted style (button colour, black text) is used only for subscribed,
            // unmuted channels; all others get primary colour with white text. A count of zero or
            // less hides the badge.
            if (channel.count_new_coins > 0) {
                if (channel.subscribed && !channel.muted) {
                    bage.setBadgeBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorButtonPrimary));
                    bage.setTextColor(ContextCompat.getColor(mActivity, android.R.color.black));
                } else {
                    bage.setBadgeBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorPrimary));
                    bage.setTextColor(ContextCompat.getColor(mActivity, android.R.color.white));
                }
                bage.setText(String.format("%d", channel.count_new_coins));
                bage.show();
            } else {
                bage.hide();
            }
            return view;
        }
    }
    /**
     * Caches the four child views, looked up once per inflated row.
     */
    private static class ViewHolder {
        private final TextView title;
        private final ImageView avatar;
        private final FrameLayout badge;
        private final FrameLayout layoutFirstUnsubscribed;

        public ViewHolder(View v) {
            this.title = v.findViewById(R.id.titleChannel);
            this.avatar = v.findViewById(R.id.ivAvatarChannel);
            this.badge = v.findViewById(R.id.badgeChannel);
            this.layoutFirstUnsubscribed = v.findViewById(R.id.layoutFirstUnsubscribed);
        }
    }

    /**
     * Dispatches on the status extra. Only COMMAND_GET_CHANNELS results change the UI; other
     * commands are only logged.
     */
    public class ChannelsBroadcastReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra("status", 0);
            String message = intent.getStringExtra("message");
            Bundle output = intent.getBundleExtra("output");
            int command = output.getInt("command", 0);
            MLog.d(LOG_TAG, "command=" + command);
            MLog.d(LOG_TAG, "receive BROADCAST=" + status);

            // status: 0 = ignore, 1 = finished, 2 = error, 3 = started; command 24 = get channels
            switch (status) {
                case 0:
                    MLog.d(LOG_TAG, "receive BROADCAST ignore");
                    break;
                case 2:
                    MLog.e(LOG_TAG, "receive BROADCAST error:" + message);
                    if (command == MainAsyncTask.COMMAND_GET_CHANNELS) {
                        mActivity.hideProgressBar();
                        mActivity.showError(message, new MainActivity.OnUpdateData() {
                            @Override
                            public void onUpdate() {
                                updateChannels();
                            }
                        });
                    }
                    break;
                case 1:
                    MLog.d(LOG_TAG, "receive BROADCAST ok");
                    if (command == MainAsyncTask.COMMAND_GET_CHANNELS) {
                        mActivity.hideProgressBar();
                        MLog.d(LOG_TAG, "receive COMMAND_GET_CHANNELS=" + command);
                        if (output.getBoolean("success", false)) {
                            ArrayList<Channel> channels = output.getParcelableArrayList("channels");
                            // A null or empty list leaves the adapter and the activity badge as
                            // they were, but the error is still hidden below.
                            if (channels != null && channels.size() > 0) {
                                MLog.d(LOG_TAG, "size: " + channels.size());
                                int total_count_new_coins = 0;
                                boolean first_unsubscribed = false;
                                // Sums new coins only over subscribed, unmuted channels and flags
                                // the first unsubscribed channel. Example: A subscribed 3, B
                                // subscribed muted 5, C unsubscribed 2 gives a total of 3, and C
                                // is flagged.
                                for (Channel channel: channels) {
                                    if (channel.subscribed && !channel.muted)
                                        total_count_new_coins += channel.count_new_coins;

                                    if (!channel.subscribed && !first_unsubscribed)
                                    {
                                        channel.first_unsubscribed = true;
                                        first_unsubscribed = true;
                                    }
                                }
                                // The activity badge is shown only when setValue returns a
                                // positive value, and hidden otherwise.
                                int showed = mActivity.mChannelsBadge.setValue(total_count_new_coins);
                                if (showed > 0) {
                                    mActivity.mChannelsBadge.show();
                                    MLog.d(LOG_TAG, "Badge show total_count_new_coins=" + total_count_new_coins);
                                }
                                else
                                    mActivity.mChannelsBadge.hide();

                                // The list contents are replaced wholesale rather than merged.
                                mAdapter.clear();
                                mAdapter.addAll(channels);
                                mAdapter.notifyDataSetChanged();

                                MLog.d(LOG_TAG, "total_count_new_coins: " + total_count_new_coins);
                            }
                            mActivity.hideError();
                        } else {
                            // Falls back to the defaultErrorMsg string when the output carries no
                            // message; the retry runs updateChannels again.
                            String errMsg = output.getString("message", getString(R.string.defaultErrorMsg));

                            mActivity.showError(errMsg, new MainActivity.OnUpdateData() {
                                @Override
                                public void onUpdate() {
                                    updateChannels();
                                }
                            });
                        }
                    }
                    break;
                case 3:
                    MLog.d(LOG_TAG, "receive BROADCAST start");
                    if (command == MainAsyncTask.COMMAND_GET_CHANNELS) {
                        // On "started", shows progress and hides any earlier error until the
                        // finished or error status arrives.
                        mActivity.showProgressBar();
                        mActivity.hideError();
                    }
                    break;
            }
        }
    }
}
