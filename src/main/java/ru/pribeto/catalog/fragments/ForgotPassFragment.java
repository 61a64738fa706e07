/*
 * Shows a password-reset dialog. The user enters an email, and the send button starts
 * MainAsyncTask with the forgot-password command and disables itself. FPBroadcastReceiver,
 * registered in onResume and unregistered in onPause, turns each status into progress bar calls, a
 * coloured message and the button's enabled state. On success the send button disappears and
 * cancel is relabelled as close. onResume also hides any earlier message and re-enables sending.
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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.services.MainAsyncTask;
import ru.pribeto.catalog.utils.MLog;

public class ForgotPassFragment extends DialogFragment {

    public static final String LOG_TAG = "Catalog:ForgotFragment:";

    public static final int RC_SIGN_IN = 123;

    public static ForgotPassFragment newInstance() {
        ForgotPassFragment fragment = new ForgotPassFragment();
        return fragment;
    }

    private EditText edtEmail;
    private TextView textMessage;
    private Button btnSendEmail;
    private Button btnCancel;

    /**
     * Set in onAttach from the host, which must be a MainActivity, and cleared in onDetach;
     * onResume, onPause and the receiver all go through it.
     */
    private MainActivity mActivity;
    private FPBroadcastReceiver mFPBroadcastReceiver;

    public ForgotPassFragment() {
    }

    // ----------------------------------
    // LIFE CYCLE
    // ----------------------------------

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d(LOG_TAG, " onCreate");
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_Fragment);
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
        MLog.d(LOG_TAG, " onDetach");
        mActivity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(LOG_TAG, " onCreateView");
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setTitle(R.string.dialog_forgot_password_title);

        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        edtEmail = view.findViewById(R.id.edtEmail);
        textMessage = view.findViewById(R.id.textMessage);
        btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        btnSendEmail = view.findViewById(R.id.btnSendEmail);
        btnSendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The email is sent exactly as typed, with no check here; sending is disabled
                // right after the task starts, so another request needs a broadcast to re-enable
                // the button.
                MLog.d(LOG_TAG, " send email:" + edtEmail.getText().toString());
                Bundle args = new Bundle();
                args.putInt("command", MainAsyncTask.COMMAND_FORGOT_PASSWORD);
                args.putString("email", edtEmail.getText().toString());
                new MainAsyncTask().start(args);
                buttons_enabled(false);
            }
        });

        return view;
    }

    // ----------------------------------
    // UI
    // ----------------------------------

    private void buttons_enabled(boolean enabled) {
        btnSendEmail.setEnabled(enabled);
    }

    // ----------------------------------
    // FORGOT PASSWORD BROADCAST RECEIVER
    // ----------------------------------

    @Override
    public void onResume() {
        super.onResume();
        MLog.d(LOG_TAG, "onResume");
        mFPBroadcastReceiver = new FPBroadcastReceiver();
        IntentFilter statusIntentFilter = new IntentFilter("ru.pribeto.catalog.action.broadcast.updated");
        statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // Регистрируем BroadcastReceiver
        ContextCompat.registerReceiver(mActivity, mFPBroadcastReceiver,
                statusIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // textMessage is null until onCreateView has run, hence the check.
        if (textMessage != null)
            textMessage.setVisibility(View.GONE);
        buttons_enabled(true);

        mActivity.hideProgressBar();
        mActivity.hideError();
    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.d(LOG_TAG, "onPause");
        // Снимаем регистрацию BroadcastReceiver
        mActivity.unregisterReceiver(mFPBroadcastReceiver);
    }

    /**
     * Status drives the UI; the command in the output bundle tells whether a reply belongs to the
     * forgot-password request.
     */
    public class FPBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra("status", 0);
            MLog.d(LOG_TAG, "receive BROADCAST" + "=" + status);
            String message = intent.getStringExtra("message");
            Bundle output = intent.getBundleExtra("output");

            // Command stays 0 when the broadcast carries no output bundle.
            int command = 0;
            if(output != null) {
                command = output.getInt("command", 0);
            }
            MLog.d(LOG_TAG, "command=" + command);

            // Status 0 is ignored. Status 1 hides progress and re-enables sending for any command,
            // but only a forgot-password reply shows a message: red with the server text or a
            // default error on failure, white instructions on success. Status 2 shows the default
            // error for this command, and status 3 shows progress and disables sending without
            // checking the command.
            switch (status) {
                case 0:
                    MLog.d(LOG_TAG, "receive BROADCAST ignore");
                    break;
                case 1:
                    MLog.d(LOG_TAG, "receive BROADCAST ok");
                    mActivity.hideProgressBar();
                    if (command == MainAsyncTask.COMMAND_FORGOT_PASSWORD) {
                        boolean success = output.getBoolean("success", false);
                        if (!success) {
                            String resMessage = output.getString("message", getResources().getString(R.string.dialog_forgot_password_error));
                            textMessage.setText(resMessage);
                            textMessage.setTextColor(ContextCompat.getColor(mActivity, R.color.colorError));
                            textMessage.setVisibility(View.VISIBLE);
                        } else {
                            textMessage.setText(R.string.dialog_forgot_password_message_send_instructions);
                            textMessage.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
                            textMessage.setVisibility(View.VISIBLE);
                            // After success only the relabelled cancel button remains, so the
                            // dialog can only be closed.
                            btnSendEmail.setVisibility(View.GONE);
                            btnCancel.setText(R.string.button_close);
                        }
                    }
                    buttons_enabled(true);
                    break;
                case 2:
                    // Forgot password
                    MLog.e(LOG_TAG, "receive BROADCAST error:" + message);
                    if (command == MainAsyncTask.COMMAND_FORGOT_PASSWORD) {
                        mActivity.hideProgressBar();
                        textMessage.setText(R.string.dialog_forgot_password_error);
                        textMessage.setTextColor(ContextCompat.getColor(mActivity, R.color.colorError));
                        textMessage.setVisibility(View.VISIBLE);
                    }
                    buttons_enabled(true);
                    break;
                case 3:
                    MLog.d(LOG_TAG, "receive BROADCAST start");
                    mActivity.showProgressBar();
                    mActivity.hideError();
                    buttons_enabled(false);
                    break;
            }
        }
    }
}
