package ru.pribeto.catalog.fragments;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.facebook.AccessToken;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.profile.Attribute;
import com.yandex.metrica.profile.UserProfile;

import java.util.Arrays;
import java.util.List;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.models.Phone_status;
import ru.pribeto.catalog.services.MainAsyncTask;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;

/**
 * Login dialog for email/password and for Firebase UI sign-in (Facebook or Google). Both paths
 * send the same "command" 4 request through MainAsyncTask, and both get their result back as a
 * local broadcast.
 */
public class AuthFragment
        extends DialogFragment
        implements View.OnFocusChangeListener {

    public static final String LOG_TAG = "Catalog:AuthFragment:";
    private EditText edtEmail;
    private EditText edtPassword;
    private Button btnCancel;
    private Button btnSignIn;
    private Button btnSignInFirebase;
    private TextView textMessage;

    private String mTextBeforeEdit;
    private OnAuthFragmentInteractionListener mListener;
    private AuthBroadcastReceiver mAuthBroadcastReceiver;
    private MainActivity mActivity;

    private OnChangeStat OnChangeListener;

    /**
     * The OnChangeListener is stored only in this field and is not put into the arguments Bundle.
     * Code that recreates the fragment without this factory gets a null listener, and auth_ok()
     * checks for that.
     */
    public static AuthFragment newInstance(OnChangeStat OnChangeListener) {
        AuthFragment fragment = new AuthFragment();
        fragment.OnChangeListener = OnChangeListener;

        return fragment;
    }

    public AuthFragment() {

    }

    /**
     * Called to do initial creation of a fragment.  This is called after
     * onAttach(android.app.Activity) and before
     * onCreateView(LayoutInflater, ViewGroup, Bundle).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d(LOG_TAG, " onCreate");

        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_Fragment);
    }

    /**
     * Called when a fragment is first attached to its context.
     * onCreate(Bundle) will be called after this.
     *
     * @param context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        MLog.d(LOG_TAG, " onAttach");
        // The host must implement OnAuthFragmentInteractionListener, or attach fails here.
        if (context instanceof OnAuthFragmentInteractionListener) {
            mListener = (OnAuthFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // This cast also requires the host to be a MainActivity. The click handlers and the
        // receiver call its methods directly.
        mActivity = (MainActivity) context;
    }

    /**
     * Called when the fragment is no longer attached to its activity.  This
     * is called after onDestroy().
     */
    @Override
    public void onDetach() {
        super.onDetach();
        MLog.d(LOG_TAG, " onDetach");
        mListener = null;
        mActivity = null;
    }

    // -----------------------------------------------------------------
    // Методы для работы с диалоговым окном
    // -----------------------------------------------------------------
    /**
     * OnFocusChangeListener
     * @param hasFocus
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // An edit is reported only when the text differs between gaining and losing focus.
        // Focusing a field and leaving it unchanged sends nothing.
        if ( hasFocus ) {
            mTextBeforeEdit = ((EditText)v).getText().toString();
        } else {
            String newText = ((EditText)v).getText().toString();
            if (newText.equals(mTextBeforeEdit)) return;
            if (v == edtEmail){
                UILApplication.reportEvent("AuthMail");
            } else if (v == edtPassword) {
                UILApplication.reportEvent("AuthPassword");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(LOG_TAG, " onCreateView");

        // A touch outside the dialog does not dismiss it. The Cancel button is the way out, and it
        // also runs check_auth().
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setTitle(R.string.dialog_auth_title);
        View v = inflater.inflate(R.layout.fragment_auth, container, false);

        edtEmail = v.findViewById(R.id.edtEmail);
        edtEmail.setOnFocusChangeListener(this);
        edtPassword = v.findViewById(R.id.edtPassword);
        edtPassword.setOnFocusChangeListener(this);

        TextView linkSignUp = (TextView) v.findViewById(R.id.linkSignUp);
        linkSignUp.setPaintFlags( linkSignUp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG ); // подчеркнем текст
        linkSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taking focus from touch draws focus off a text field, so onFocusChange can
                // report an edit before the action below runs.
                v.requestFocusFromTouch();
                UILApplication.reportEvent("RegTapOnMenu");
                // The register dialog gets the same OnChangeListener, so a signup completed there
                // notifies the same party.
                mActivity.show_dialog_register(OnChangeListener);
                dismiss();
            }
        });

        TextView linkForgotPassword = (TextView) v.findViewById(R.id.linkForgotPassword);
        linkForgotPassword.setPaintFlags( linkForgotPassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG ); // подчеркнем текст
        linkForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.requestFocusFromTouch();
                UILApplication.reportEvent("AuthPasswordRecovery");

                mActivity.show_dialog_forgot_password();
            }
        });

        textMessage = v.findViewById(R.id.textMessage);

        btnCancel = v.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.requestFocusFromTouch();
                UILApplication.reportEvent("AuthCancel");
                // dismiss() only schedules removal. mActivity is still set when check_auth() runs
                // next.
                dismiss();
                mActivity.check_auth();
            }
        });
        btnSignIn = v.findViewById(R.id.btnSignIn);
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.requestFocusFromTouch();
                UILApplication.reportEvent("AuthGo");

                // The sign-in buttons are disabled until the receiver gets status 1 or 2. This
                // blocks a second request while one is in flight.
                buttons_enabled(false);
                start_auth();
            }
        });

        btnSignInFirebase = v.findViewById(R.id.btnSignInFirebase);
        btnSignInFirebase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.requestFocusFromTouch();
                start_auth_firebase();
            }
        });

        return v;
    }


    // -----------------------------------------------------------------
    // AuthFragment Interface
    // -----------------------------------------------------------------
    public interface OnAuthFragmentInteractionListener {
        void onAuthFragmentInteraction(Uri uri);
    }

    public interface OnChangeStat {
        void onChangeAuth();
    }

    // -----------------------------------------------------------------
    // AuthBroadcastReseiver
    // -----------------------------------------------------------------
    public class AuthBroadcastReceiver extends BroadcastReceiver {
        /**
         * This method is called when the BroadcastReceiver is receiving an Intent
         * broadcast.  During this time you can use the other methods on
         * BroadcastReceiver to view/modify the current result values.  This method
         * is always called within the main thread of its process, unless you
         * explicitly asked for it to be scheduled on a different thread using
         * {@link android.content.Context#registerReceiver(BroadcastReceiver,
         * IntentFilter, String, Handler)}. When it runs on the main
         * thread you should
         * never perform long-running operations in it (there is a timeout of
         * 10 seconds that the system allows before considering the receiver to
         * be blocked and a candidate to be killed). You cannot launch a popup dialog
         * in your implementation of onReceive().
         *
         * <p><b>If this BroadcastReceiver was launched through a &lt;receiver&gt; tag,
         * then the object is no longer alive after returning from this
         * function.</b> This means you should not perform any operations that
         * return a result to you asynchronously -- in particular, for interacting
         * with services, you should use
         * {@link android.content.Context#startService(Intent)} instead of
         * {@link android.content.Context#bindService(Intent, ServiceConnection, int)}.
         * If you wish to interact with a service that is already running, you can use
         * {@link #peekService}.
         *
         * <p>The Intent filters used in {@link android.content.Context#registerReceiver}
         * and in application manifests are <em>not</em> guaranteed to be exclusive. They
         * are hints to the operating system about how to find suitable recipients. It is
         * possible for senders to force delivery to specific recipients, bypassing filter
         * resolution.  For this reason, {@link #onReceive(Context, Intent) onReceive()}
         * implementations should respond only to known actions, ignoring any unexpected
         * Intents that they may receive.
         *
         * @param context The Context in which the receiver is running.
         * @param intent  The Intent being received.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles progress broadcasts from MainAsyncTask. A missing "status" reads as 0, which
            // only hides the progress bar. Missing "output" extras give command 0, so only the
            // visual state is touched.
            int status = intent.getIntExtra("status", 0);
            MLog.d(LOG_TAG, "receive BROADCAST=" + status);
            String message = intent.getStringExtra("message");
            Bundle intentExtras = intent.getBundleExtra("output");
            int command;
            if( intentExtras == null ) {
                command = 0;
            } else {
                command = intentExtras.getInt("command", 0);
            }
            MLog.d(LOG_TAG, "command=" + command);

            switch (status) {
                case 3: // data start
                    MLog.d(LOG_TAG, "receive BROADCAST start");
                    mActivity.showProgressBar();
                    mActivity.hideError();
                    buttons_enabled( false );
                    break;
                case 1: // данные обработаны
                    MLog.d(LOG_TAG, "receive BROADCAST ok");
                    mActivity.hideProgressBar();

                    // Only replies to this fragment's request are processed, matching the 4 that
                    // both start_auth overloads put in "command". command can be 4 only when
                    // intentExtras was non-null above.
                    if(command == MainAsyncTask.COMMAND_AUTH ) {
                        boolean success = intentExtras.getBoolean("success", false);
                        if( !success ) {
                            // The server's "message" is shown when present. Otherwise the generic
                            // auth error string is used.
                            textMessage.setText(intentExtras.getString("message",
                                    getResources().getString(R.string.dialog_auth_message_error)));
                            textMessage.setTextColor(ContextCompat.getColor(mActivity, R.color.colorError));
                            textMessage.setVisibility(View.VISIBLE);
                        } else {
                            // запишем полученные данные
                            String api_token = intentExtras.getString("token", "");
                            // API token в файл конфигурации
                            String user_name = intentExtras.getString("name", "");
                            String auth_type = intentExtras.getString("auth_type", "");
                            String user_email = intentExtras.getString("email", "");
                            int user_id = intentExtras.getInt("user_id", 0);
                            PrefUtils.putString("api.token", api_token);
                            PrefUtils.putString("user_name", user_name);
                            PrefUtils.putString("auth.type", auth_type);
                            PrefUtils.putString("user.email", user_email);
                            PrefUtils.putInt("user.id", user_id);
                            // The activity keeps the phone status in memory, and PrefUtils also
                            // saves it.
                            mActivity.ServerPhoneStatus = (Phone_status) intentExtras.getParcelable("phone_status");
                            PrefUtils.putObject("server.phone_status", mActivity.ServerPhoneStatus);

                            // user profile
                            UserProfile.Builder userProfileBuilder = UserProfile.newBuilder();
                            // The user id is sent to AppMetrica as a custom profile attribute.
                            userProfileBuilder.apply(Attribute.customNumber("user_id").withValue(user_id));
                            YandexMetrica.reportUserProfile(userProfileBuilder.build());

                            auth_ok();
                        }
                    }
                    // On status 1 the buttons come back for every command, and auth_ok() handles
                    // closing the dialog.
                    buttons_enabled( true );
                    break;
                case 2: // error
                    MLog.e(LOG_TAG, "receive BROADCAST error:" + message);
                    // Errors from other commands are only logged. The progress bar and the message
                    // are left as they are.
                    if( command == MainAsyncTask.COMMAND_AUTH ) {
                        mActivity.hideProgressBar();

                        textMessage.setText(message);
                        textMessage.setTextColor(ContextCompat.getColor(mActivity, R.color.colorError));
                        textMessage.setVisibility(View.VISIBLE);
                    }
                    buttons_enabled( true );
                    break;
                case 0:
                    MLog.d(LOG_TAG, "receive BROADCAST ignore");
                    mActivity.hideProgressBar();
                    break;
            }
        }
    }

    // -----------------------------------------------------------------
    // Auth methods
    // -----------------------------------------------------------------
    public void start_auth_firebase() {
        // Choose authentication providers
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.FacebookBuilder()
                        .setPermissions(Arrays.asList("public_profile", "email"))
                        .build(),
                new AuthUI.IdpConfig.GoogleBuilder().build());

        // Create and launch sign-in intent
        AuthUILauncher.launch(AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setAvailableProviders(providers)
                        .setTheme(R.style.AppTheme)
                        .setLogo(R.drawable.logo)
                        .build()
                );

    }

    /**
     * Registered in a field initializer so the launcher exists before the fragment reaches
     * CREATED, which AndroidX requires for registerForActivityResult.
     */
    ActivityResultLauncher<Intent> AuthUILauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // The flag is set for every result, including a cancelled one, before the
                    // result code is checked.
                    MainActivity.mReturnFromActivity = true;
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // Successfully signed in
                        // получаем данные аутентификации
                        IdpResponse response = IdpResponse.fromResultIntent(result.getData());
                        String provider_id = response.getProviderType();
                        MLog.d(LOG_TAG, "auth provider = " + provider_id);

                        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

                        // true forces a fresh ID token from Firebase instead of a cached one. The
                        // token is then sent to the server for the app's own login.
                        user.getIdToken(true)
                                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                    @Override
                                    public void onComplete(@NonNull Task<GetTokenResult> task) {
                                        if (task.isSuccessful()) {
                                            String idToken = task.getResult().getToken();

                                            MLog.d(LOG_TAG, "auth token len = " + idToken.length());
                                            MLog.d(LOG_TAG, "auth name = " + user.getDisplayName());
                                            MLog.d(LOG_TAG, "auth phone = " + user.getPhoneNumber());

                                            // Any provider other than "facebook.com" is counted as
                                            // Google, the only other provider offered in
                                            // start_auth_firebase().
                                            if(provider_id.equals("facebook.com")) {
                                                MLog.d(LOG_TAG, "auth facebook token present = " + (AccessToken.getCurrentAccessToken() != null));
                                                UILApplication.reportEvent("AuthFacebook");

                                            } else {
                                                UILApplication.reportEvent("AuthGoogle");
                                            }

                                            // Passes the token to the server through the same
                                            // command and receiver path as email login. The
                                            // receiver handles the reply.
                                            start_auth(idToken);
                                        } else {
                                            // A failed token fetch is only logged. The dialog
                                            // stays open.
                                            MLog.d(LOG_TAG, "auth error = " + task.getException());
                                        }
                                    }
                                });
                    } else {
                        // Sign in failed or was cancelled
                        MLog.d(LOG_TAG, "auth error = " + result.getResultCode());
                    }
                }
            }
    );


    /**
     * Email/password request. The fields are sent as typed, with no trimming or empty check here.
     */
    public void start_auth() {
        Bundle args = new Bundle();
        args.putInt("command", MainAsyncTask.COMMAND_AUTH);
        args.putString("login", edtEmail.getText().toString());
        args.putString("password", edtPassword.getText().toString());

        (new MainAsyncTask()).start(args);
    }

    /**
     * Firebase request. It carries "firebase_token" instead of login and password.
     */
    public void start_auth(String idToken) {
        Bundle args = new Bundle();
        args.putInt("command", MainAsyncTask.COMMAND_AUTH);
        args.putString("firebase_token", idToken);

        (new MainAsyncTask()).start(args);
    }

    /**
     * The change listener fires only after the user closes the success alert. Then the dialog
     * closes and the activity checks auth again.
     */
    public void auth_ok() {
        mActivity.showAlert(getString(R.string.dialog_auth_message_ok),
                new MainActivity.dialogCallback() {
                    @Override
                    public void dialogClose() {
                        if (OnChangeListener != null) {
                            OnChangeListener.onChangeAuth();
                        }
                        dismiss();
                        mActivity.check_auth();
                    }
                });
    }

    private void buttons_enabled( boolean enabled ) {
        btnSignIn.setEnabled(enabled);
        btnSignInFirebase.setEnabled(enabled);
    }

    /**
     * Called when the Fragment is visible to the user.  This is generally
     * tied to {@link Activity#onStart() Activity.onStart} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onResume() {
        MLog.d(LOG_TAG, "onResume");
        super.onResume();

        // если вошли в систему - закрываем диалоговое окно
        if (mActivity.is_signed()) {
            dismiss();
        }

        // A new receiver is created on each resume and unregistered in onPause, so the two calls
        // stay paired.
        mAuthBroadcastReceiver = new AuthBroadcastReceiver();
        IntentFilter intentFilterGeneral = new IntentFilter("ru.pribeto.catalog.action.broadcast.updated");
        intentFilterGeneral.addCategory(Intent.CATEGORY_DEFAULT);

        // RECEIVER_NOT_EXPORTED means only broadcasts from this app's own package are delivered.
        ContextCompat.registerReceiver(mActivity, mAuthBroadcastReceiver, intentFilterGeneral,
                ContextCompat.RECEIVER_NOT_EXPORTED);

        // A message from an earlier attempt is hidden when the dialog comes back, and the buttons
        // are re-enabled.
        if( textMessage != null ) {
            textMessage.setVisibility(View.GONE);
        }
        buttons_enabled( true );

        mActivity.hideProgressBar();
        mActivity.hideError();
    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.d(LOG_TAG, "onPause");
        mActivity.unregisterReceiver(mAuthBroadcastReceiver);
    }

}
