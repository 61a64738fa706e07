/*
 * Shows a sign-up dialog that collects a name, email and password, checks locally that the two
 * passwords match and that the terms flag is set, and then hands a register command to
 * MainAsyncTask. Replies come back as broadcasts on a single action and are caught by an inner
 * receiver that exists only between onResume and onPause, so replies are handled only while the
 * dialog is resumed. On a successful reply the returned token and user fields are written to
 * preferences and the host activity rechecks authentication. The host must be a MainActivity that
 * also implements the listener interface.
 */
package ru.pribeto.catalog.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.models.Phone_status;
import ru.pribeto.catalog.services.MainAsyncTask;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;

/**
 * One instance serves as the focus listener for all four edit fields, so onFocusChange tells them
 * apart by comparing the view against the stored fields.
 */
public class RegisterFragment extends DialogFragment implements View.OnFocusChangeListener {
    public static final String LOG_TAG = "Catalog:RegFragment:";
    private OnRegisterFragmentInteractionListener mListener;
    private MainActivity mActivity;
    private EditText edtName;
    private EditText edtEmail;
    private EditText edtPassword;
    private EditText edtPasswordVerify;
    private Button btnSignUp;
    private Button btnCancel;
    private CheckBox mCbxAgree;
    private RegisterBroadcastReceiver mRegisterBroadcastReceiver;
    /**
     * Set only through newInstance; it stays null when the fragment is built any other way, which
     * both cancel handlers check before calling it.
     */
    private AuthFragment.OnChangeStat mOnChangeListener;
    private TextView textMessage;
    /**
     * Holds the text of whichever field last gained focus; one shared value is enough because only
     * one field can hold focus at a time.
     */
    private String mTextBeforeEdit;

    public static RegisterFragment newInstance(AuthFragment.OnChangeStat listener) {
        RegisterFragment fragment = new RegisterFragment();
        fragment.mOnChangeListener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d(LOG_TAG, " onCreate");
        // Runs in onCreate so the style is in place before the dialog window is built for
        // onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_Fragment);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MLog.d(LOG_TAG, " onAttach");
        // The instanceof test checks only the interface, while the next cast assumes the same
        // context is also a MainActivity.
        if (context instanceof OnRegisterFragmentInteractionListener) {
            mListener = (OnRegisterFragmentInteractionListener) context;
            mActivity = (MainActivity) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MLog.d(LOG_TAG, " onDetach");
        // Both references are dropped after detach, so any callback running later would find them
        // null.
        mListener = null;
        mActivity = null;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Snapshot taken on focus gain, so that the loss branch can tell whether the user
            // changed anything.
            mTextBeforeEdit = ((EditText) v).getText().toString();

        } else {
            // Example: a field holding "ann" when focused and still "ann" on leaving reports
            // nothing, while changing it to "anna" reports the event named for that field.
            if (((EditText) v).getText().toString().equals(mTextBeforeEdit))
                return;

            if (v == edtEmail)
                UILApplication.reportEvent("RegMail");
            else if (v == edtName)
                UILApplication.reportEvent("RegName");
            else if (v == edtPassword)
                UILApplication.reportEvent("RegPassword");
            else if (v == edtPasswordVerify)
                UILApplication.reportEvent("RegPasswordVerify");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(LOG_TAG, " onCreateView");

        // Touches outside the dialog do not dismiss it, so typed data is kept until a button
        // closes it.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setTitle(R.string.dialog_register_title);

        View view = inflater.inflate(R.layout.fragment_register, container, false);
        edtName = (EditText) view.findViewById(R.id.edtName);
        edtName.setOnFocusChangeListener(this);
        edtEmail = (EditText) view.findViewById(R.id.edtEmail);
        edtEmail.setOnFocusChangeListener(this);
        edtPassword = (EditText) view.findViewById(R.id.edtPassword);
        edtPassword.setOnFocusChangeListener(this);
        edtPasswordVerify = (EditText) view.findViewById(R.id.edtPasswordVerify);
        edtPasswordVerify.setOnFocusChangeListener(this);
        textMessage = (TextView) view.findViewById(R.id.textMessage);

        (btnCancel = (Button) view.findViewById(R.id.btnCancel)).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving focus to the button makes the edit field that had it lose focus first, so
                // its onFocusChange event is reported before the button acts.
                v.requestFocusFromTouch();
                UILApplication.reportEvent("RegCancel");
                if (mOnChangeListener != null)
                    mOnChangeListener.onChangeAuth();
                RegisterFragment.this.dismiss();
            }
        } );

        // Replaces the cancel listener set above
        ((Button) view.findViewById(R.id.btnCancel)).setOnClickListener( new View.OnClickListener() {
            // This is the cancel handler in effect; unlike the earlier one it sends no analytics
            // event.
            @Override
            public void onClick(View v) {
                v.requestFocusFromTouch();
                if (mOnChangeListener != null)
                    mOnChangeListener.onChangeAuth();
                RegisterFragment.this.dismiss();
            }
        } );

        (btnSignUp = (Button) view.findViewById(R.id.btnSignUp)).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.requestFocusFromTouch();
                UILApplication.reportEvent("RegSend");
                // Plain string comparison: "abc" against "abd" shows the error and sends nothing,
                // and two empty fields count as a match.
                if (!edtPassword.getText().toString().equals(edtPasswordVerify.getText().toString())) {
                    textMessage.setText(mActivity.getString(R.string.lbl_retry_password_wrong));
                    textMessage.setTextColor(ContextCompat.getColor(mActivity, R.color.colorError));
                    textMessage.setVisibility(View.VISIBLE);
                } else if (!PrefUtils.getBoolean("terms.agree", false)) {
                    textMessage.setText(mActivity.getString(R.string.lbl_need_terms_checked));
                    textMessage.setTextColor(ContextCompat.getColor(mActivity, R.color.colorError));
                    textMessage.setVisibility(View.VISIBLE);
                } else {
                    // The sign-up button stays disabled until the receiver gets an error or ok
                    // status, which prevents a second request while one is pending.
                    buttons_enabled(false);
                    start_register();
                }
            }
        } );

        mCbxAgree = (CheckBox) view.findViewById(R.id.cbxAgree);
        // The checkbox starts from the saved flag, so agreement given earlier is kept across
        // dialog openings.
        mCbxAgree.setChecked(PrefUtils.getBoolean("terms.agree",false));
        mCbxAgree.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtils.putBoolean("terms.agree", isChecked);
            }
        } );
        TextView tvAgree = (TextView) view.findViewById(R.id.tvAgree);
        // The underline flag is ORed in, so the paint flags already set on the text view are kept.
        tvAgree.setPaintFlags(tvAgree.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvAgree.setClickable(true);
        tvAgree.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.show_dialog_terms();
            }
        } );

        return view;
    }

    //region *** Interract with server ***********************************************************
    public void start_register() {
        // The command value tells MainAsyncTask what to run; the receiver later matches replies by
        // the command found in the reply's output bundle. Fields are sent exactly as typed, with
        // no trimming.
        Bundle params = new Bundle();
        params.putInt("command", MainAsyncTask.COMMAND_REGISTER);
        params.putString("name", edtName.getText().toString());
        params.putString("email", edtEmail.getText().toString());
        params.putString("password", edtPassword.getText().toString());

        new MainAsyncTask().start(params);
    }

    //endregion

    //region *** OnResume, OnPause ***************************************************************
    @Override
    public void onResume() {
        super.onResume();
        MLog.d(LOG_TAG, "onResume");

        // A fresh receiver is registered on each resume and paired with the unregister in onPause;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        mRegisterBroadcastReceiver = new RegisterBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter( "ru.pribeto.catalog.action.broadcast.updated" );
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(mActivity, mRegisterBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Clears any message left from before the pause, and the following lines reset the button,
        // progress bar and error view to their idle state.
        if (textMessage != null) textMessage.setVisibility(View.GONE);
        buttons_enabled(true);
        mActivity.hideProgressBar();
        mActivity.hideError();
    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.d(LOG_TAG, "onPause");
        // With the receiver gone while paused, a reply that arrives during that time is not seen
        // by this dialog.
        mActivity.unregisterReceiver( mRegisterBroadcastReceiver );
    }
    //endregion

    //region *** BroadcastReceiver for receiving messages from server *******************
    public class RegisterBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            // A missing status reads as 0 and takes the ignore branch.
            int status = intent.getIntExtra("status", 0);
            MLog.d(LOG_TAG, "receive BROADCAST=" + status);
            String message = intent.getStringExtra("message");
            Bundle output = intent.getBundleExtra("output");
            // Without an output bundle the command is 0, so the register-specific handling in the
            // error and ok branches is skipped.
            int command = (output == null) ? 0 : output.getInt("command", 0);
            MLog.d(LOG_TAG, "command=" + command);
            switch (status) {
                // Only the progress bar is hidden here; the button state is left unchanged.
                case 0:
                    MLog.d(LOG_TAG, "receive BROADCAST ignore");
                    mActivity.hideProgressBar();
                    break;
                // A started request shows progress and disables sign-up, whichever screen started
                // it.
                case 3:
                    MLog.d(LOG_TAG, "receive BROADCAST start");
                    mActivity.showProgressBar();
                    mActivity.hideError();
                    buttons_enabled(false);
                    break;
                case 2:
                    MLog.e(LOG_TAG, "receive BROADCAST error:" + message);
                    // The error text is shown only for a register reply, but sign-up is re-enabled
                    // for an error on any command.
                    if (command == MainAsyncTask.COMMAND_REGISTER) {
                        mActivity.hideProgressBar();
                        textMessage.setText(message);
                        textMessage.setTextColor(ContextCompat.getColor(mActivity, R.color.colorError));
                        textMessage.setVisibility(View.VISIBLE);
                    }
                    buttons_enabled(true);
                    break;
                case 1:
                    MLog.d(LOG_TAG, "receive BROADCAST ok");
                    mActivity.hideProgressBar();
                    if (command == MainAsyncTask.COMMAND_REGISTER) {
                        // An ok status can still carry a failed result; its message is shown, or
                        // the error string resource when the bundle has none.
                        if (!output.getBoolean("success", false)) {
                            textMessage.setText(output.getString("message",
                                    getResources().getString(R.string.dialog_register_message_error)));
                            textMessage.setTextColor(ContextCompat.getColor(mActivity, R.color.colorError));
                            textMessage.setVisibility(View.VISIBLE);
                        } else {
                            textMessage.setText(R.string.dialog_register_message_ok);
                            textMessage.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
                            textMessage.setVisibility(View.VISIBLE);
                            // After success the sign-up button is hidden and cancel is relabelled,
                            // leaving closing the dialog as the only action.
                            btnSignUp.setVisibility(View.GONE);
                            btnCancel.setText(R.string.dialog_register_button_close);
                            // Missing keys fall back to an empty string or 0, and those defaults
                            // are saved to preferences as they are.
                            String token = output.getString("token", "");
                            String name = output.getString("name", "");
                            String auth_type = output.getString("auth_type", "");
                            String email = output.getString("email", "");
                            int user_id = output.getInt("user_id", 0);
                            PrefUtils.putString("api.token", token);
                            PrefUtils.putString("user_name", name);
                            PrefUtils.putString("auth.type", auth_type);
                            PrefUtils.putString("user.email", email);
                            PrefUtils.putInt("user.id", user_id);
                            // The phone status from the reply is kept on the activity and also
                            // persisted before check_auth runs, so both hold the same object.
                            mActivity.ServerPhoneStatus = (Phone_status) output.getParcelable("phone_status");
                            PrefUtils.putObject("server.phone_status", mActivity.ServerPhoneStatus);
                            mActivity.check_auth();
                            MLog.d(LOG_TAG, "register :" + name + ":" + auth_type);
                        }
                    }
                    // Runs on every ok reply; on success the re-enabled button is already hidden.
                    buttons_enabled(true);
                    break;
            }
        }
    }
    //endregion

    private void buttons_enabled( boolean enabled) {
        // Only sign-up is toggled; cancel stays usable so the dialog can always be closed.
        btnSignUp.setEnabled(enabled);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnRegisterFragmentInteractionListener {
        /**
         * Hosts must implement this interface, because onAttach throws for any context that does
         * not.
         */
        void onRegisterFragmentInteraction(Uri uri);
    }
}
