/*
 * Shows a dialog where the user picks a correction type and writes a message about one cointype,
 * then hands the request to MainAsyncTask and waits for its outcome by broadcast. The send button
 * enforces a daily quota kept in PrefUtils and requires a chosen type. send_correction packs the
 * ids from the arguments with the type and text. CorrectionBroadcastReceiver is live only between
 * onResume and onPause; a successful reply runs send_completed, which bumps the quota counters and
 * closes the dialog. mActivity, set in onAttach and cleared in onDetach, carries alerts, the
 * progress bar and receiver registration.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.models.Cointype;
import ru.pribeto.catalog.services.MainAsyncTask;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;

public class CorrectionsFragment extends DialogFragment {

    public static final String LOG_TAG = "Catalog:CorrectionsFrg:";

    /**
     * The cointype supplies subject_id and id for the request. They are kept in the arguments, so
     * a fragment recreated by the system still sends them.
     */
    public static CorrectionsFragment newInstance(Cointype cointype) {
        CorrectionsFragment fragment = new CorrectionsFragment();
        if (cointype != null) {
            Bundle state = new Bundle();
            state.putLong("subject_id", cointype.subject_id);
            state.putLong("cointype_id", cointype.id);
            fragment.setArguments(state);
        }
        return fragment;
    }

    /**
     * Bound in onCreateView; send_correction reads the checked radio id and the typed text from
     * them.
     */
    RadioGroup mGroupType;
    EditText mMessage;

    /**
     * Created and registered in onResume, then unregistered and set to null in onPause, so a
     * non-null value means it is currently registered.
     */
    private CorrectionBroadcastReceiver mBroadcastReceiver;

    private MainActivity mActivity;

    public CorrectionsFragment() {
    }

    // ----------------------------------
    // LIFE CYCLE
    // ----------------------------------

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d(LOG_TAG, " onCreate");
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_NoActionBar);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MLog.d(LOG_TAG, " onAttach");
        // The cast means this dialog can only be hosted by a MainActivity; any other host throws
        // ClassCastException here.
        mActivity = (MainActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MLog.d(LOG_TAG, " onDetach");
        mActivity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(LOG_TAG, " onCreateView");
        View view = inflater.inflate(R.layout.fragment_corrections, container, false);
        // The type warning starts hidden and appears only when send is pressed with no radio
        // button checked; checking any type hides it again.
        final TextView typeError = view.findViewById(R.id.tvTypeError);
        typeError.setVisibility(View.GONE);
        mMessage = view.findViewById(R.id.editCorrection);
        mGroupType = view.findViewById(R.id.groupType);
        mGroupType.setOnCheckedChangeListener((group, checkedId) -> {
            typeError.setVisibility(View.GONE);
        });

        Button mBtnSend = view.findViewById(R.id.btnSend);
        mBtnSend.setOnClickListener(view1 -> {
            // The quota is checked before the type; over quota nothing is sent, and dismiss is
            // passed as the alert's callback.
            if (enable_send_limit()) {
                // тип исправления должен быть выбран
                if (mGroupType.getCheckedRadioButtonId() == -1) {
                    typeError.setVisibility(View.VISIBLE);
                } else {
                    send_correction();
                }
            } else
                mActivity.showAlert(getString(R.string.alert_limit_send_corrections), this::dismiss);
        });

        return view;
    }

    // ----------------------------------
    // UI
    // ----------------------------------

    private boolean enable_send_limit() {
        // Allows sending while fewer than 50 corrections are counted, or once more than 24 hours
        // (86,400,000 ms) have passed since the stored window start. Example: count 50 with the
        // window started 23 hours ago gives false; at 25 hours it gives true, and send_completed
        // then restarts the window at count 1.
        long tm = PrefUtils.getLong("send_correction.time", 0);
        long cnt = PrefUtils.getLong("send_correction.count", 0);
        // количество сообщений в день ограничено, Если count<50 или прошло 24 часа
        return cnt < 50 || (System.currentTimeMillis() - tm) > 24 * 60 * 60 * 1000;
    }

    /**
     * Copies subject_id and cointype_id from the arguments written by newInstance, adds the type
     * and raw message text, and starts MainAsyncTask; the result arrives through the receiver, not
     * as a return value.
     */
    private void send_correction() {
        Bundle args = new Bundle();
        // The command must match the one checked in CorrectionBroadcastReceiver, or the result is
        // ignored.
        args.putInt("command", MainAsyncTask.COMMAND_SUGGEST_CORRECTION);
        Bundle state = getArguments();
        args.putLong("subject_id", state.getLong("subject_id"));
        args.putLong("cointype_id", state.getLong("cointype_id"));

        String type = "";
        // Maps the checked radio button to the type string the request carries; an id outside
        // these three leaves the type empty.
        switch (mGroupType.getCheckedRadioButtonId()) {
            case R.id.rbData:
                type = "data";
                break;
            case R.id.rbError:
                type = "error";
                break;
            case R.id.rbPhoto:
                type = "photo";
                break;
        }

        args.putString("type", type);
        args.putString("message", mMessage.getText().toString());

        new MainAsyncTask().start(args);
    }

    /**
     * Runs only after a reply with success true. With no stored time or a window older than 24
     * hours it starts a new window at now with count 1; otherwise it adds one and keeps the window
     * start. Example: window opened at 10:00 with count 3, a send at 15:00 stores count 4 and
     * leaves the time at 10:00.
     */
    private void send_completed() {
        long tm = PrefUtils.getLong("send_correction.time", 0);
        long cnt = PrefUtils.getLong("send_correction.count", 0);
        if (tm == 0 || (System.currentTimeMillis() - tm) > 24 * 60 * 60 * 1000) {
            PrefUtils.putLong("send_correction.time", System.currentTimeMillis());
            PrefUtils.putLong("send_correction.count", 1);
            MLog.d(LOG_TAG, "set time tm=" + tm);
        } else {
            PrefUtils.putLong("send_correction.count", cnt + 1);
            MLog.d(LOG_TAG, "set count cnt=" + cnt);
        }

        dismiss();
        mActivity.showAlert(getString(R.string.thanks_your_corrections), null);
    }

    // ----------------------------------
    // CORRECTION BROADCAST RECEIVER
    // ----------------------------------

    @Override
    public void onResume() {
        super.onResume();
        MLog.d(LOG_TAG, "onResume");
        mBroadcastReceiver = new CorrectionBroadcastReceiver();
        // Every MainAsyncTask broadcast on this action arrives here, whatever its command, which
        // is why onReceive filters on command; not exported, so other apps cannot deliver to it.
        IntentFilter statusIntentFilter = new IntentFilter("ru.pribeto.catalog.action.broadcast.updated");
        statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // Регистрируем BroadcastReceiver
        ContextCompat.registerReceiver(mActivity, mBroadcastReceiver,
                statusIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.d(LOG_TAG, "onPause");
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this guard keeps it to one call per registration.
        if (mBroadcastReceiver != null) {
            // Снимаем регистрацию BroadcastReceiver
            mActivity.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    public class CorrectionBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra("status", 0);
            String message = intent.getStringExtra("message");
            Bundle output = intent.getBundleExtra("output");

            int command = output.getInt("command", 0);

            MLog.d(LOG_TAG, "receive BROADCAST" + "=" + status);
            // Status 0 is ignored, 3 marks the start, 1 a finished reply whose success flag picks
            // send_completed or an alert, and 2 a failure whose intent message is shown. The UI
            // changes only when the command is the correction command.
            switch (status) {
                case 0:
                    MLog.d(LOG_TAG, "receive BROADCAST ignore");
                    break;
                case 1:
                    MLog.d(LOG_TAG, "receive BROADCAST ok");
                    MLog.d(LOG_TAG, "command=" + command);
                    if (command == MainAsyncTask.COMMAND_SUGGEST_CORRECTION) {
                        mActivity.hideProgressBar();
                        boolean success = output.getBoolean("success", false);
                        if (success) {
                            send_completed();
                        } else {
                            String resMessage = output.getString("message", getString(R.string.defaultErrorMsg));
                            mActivity.showAlert(resMessage, null);
                        }
                    }
                    break;
                case 2:
                    MLog.e(LOG_TAG, "receive BROADCAST error:" + message);
                    MLog.d(LOG_TAG, "command=" + command);
                    if (command == MainAsyncTask.COMMAND_SUGGEST_CORRECTION) {
                        mActivity.hideProgressBar();
                        mActivity.showAlert(message, null);
                    }
                    break;
                case 3:
                    MLog.d(LOG_TAG, "receive BROADCAST start");
                    if (command == MainAsyncTask.COMMAND_SUGGEST_CORRECTION) {
                        mActivity.showProgressBar();
                        mActivity.hideError();
                    }
                    break;
            }
        }
    }
}
