/*
 * Shows the auction screen. A button asks MainAsyncTask to create an auction token, and a
 * countdown label is refreshed once a second from the Auction object the host MainActivity
 * supplied on attach. A Timer started in onResume and cancelled in onPause drives the countdown
 * and posts each update to the UI thread. The timer also stops itself once there is no auction or
 * the auction can no longer be shown.
 */
package ru.pribeto.catalog.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Timer;
import java.util.TimerTask;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.models.Auction;
import ru.pribeto.catalog.services.MainAsyncTask;
import ru.pribeto.catalog.utils.MLog;

public class AuctionFragment extends Fragment {
    public static final String LOG_TAG = "Catalog:AuctionFrg:";
    private MainActivity mActivity;
    /**
     * Fetched once in onAttach, so an auction the activity obtains later is not seen until the
     * fragment is attached again.
     */
    private Auction mAuction;
    private TextView m_tvTimer;
    private Timer   mTimer;
    public static final boolean DEBUG = true;

    public static AuctionFragment newInstance() {
        return new AuctionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(LOG_TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_auction, container, false);

        m_tvTimer = view.findViewById(R.id.textRestDate);
        Button btnAuction = view.findViewById(R.id.btnAuction);
        btnAuction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UILApplication.reportEvent("AuctionPageWant");
                Bundle args = new Bundle();
                // The command key selects which job MainAsyncTask runs; no result is handled here.
                args.putInt("command", MainAsyncTask.COMMAND_CREATE_AUCTION_TOKEN);
                new MainAsyncTask().start(args);
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (MainActivity) context;
        mAuction = mActivity.getAuction();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.d(LOG_TAG, "onResume");
        mActivity.setTitle(R.string.lbl_auction);

        // A fresh Timer is created on each resume, since a cancelled Timer cannot be scheduled
        // again after onPause.
        mTimer = new Timer();

        mActivity.hideProgressBar();
        mActivity.hideError();

        if (mTimer != null) {
            // Fires at once and then every 1000 ms on the Timer's background thread; the label is
            // changed only inside runOnUiThread because views must be updated on the UI thread.
            mTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Skips ticks that arrive after onDetach has cleared the activity.
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Hides the label and cancels the timer, so ticks stop until the
                                // next onResume creates a new one.
                                if (mAuction == null || !mAuction.canShow()) {
                                    m_tvTimer.setVisibility(View.GONE);
                                    if (mTimer != null) {
                                        mTimer.cancel();
                                    }
                                } else {
                                    m_tvTimer.setVisibility(View.VISIBLE);
                                    m_tvTimer.setText(mAuction.getRestEndTime());
                                }
                            }
                        });
                    }
                }
            }, 0, 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.d(LOG_TAG, "onPause");
        // Cancels and drops the timer so no ticks run while paused; onResume builds a new one.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
