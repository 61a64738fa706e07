/*
 * Contacts screen that shows the device id with a copy button, a button that starts a background
 * auction-token command, and support buttons for email and messenger chats. The support buttons
 * are wired by the static initButtonMessengers, which works on any view with the same button ids
 * and can tag the email subject with a request id; this screen passes none. The host must
 * implement OnContactsFragmentInteractionListener and be a MainActivity: onAttach throws if the
 * first is not met, then casts for the second.
 */
package ru.pribeto.catalog.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.yandex.metrica.YandexMetrica;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.services.MainAsyncTask;
import ru.pribeto.catalog.utils.MLog;

public class ContactsFragment extends Fragment {
    private OnContactsFragmentInteractionListener mListener;
    private MainActivity mActivity;

    public ContactsFragment() {
        // Required empty public constructor
    }

    public static ContactsFragment newInstance() {
        ContactsFragment fragment = new ContactsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_contacts, container, false);

        // mActivity serves as the context that launches the intents, and null sms leaves only the
        // device id in the email subject.
        initButtonMessengers(mActivity, mView, null);

        TextView labelPhoneId = mView.findViewById(R.id.labelPhoneId);
        labelPhoneId.setText(UILApplication.getDeviceID());

        Button btnCopyPhoneId = mView.findViewById(R.id.btnCopyPhoneId);
        btnCopyPhoneId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clipboard service may be null, so the copy and the confirmation toast happen
                // only when it exists.
                ClipboardManager clipboard = (ClipboardManager) UILApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Text", UILApplication.getDeviceID());
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getContext(), R.string.popup_phoneid_copied, Toast.LENGTH_SHORT).show();
                }
            }
        });
        Button btnAuction = mView.findViewById(R.id.btnAuction);
        btnAuction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The command code tells MainAsyncTask which job to run, and each tap starts a new
                // task instance.
                bundle.putInt("command", MainAsyncTask.COMMAND_CREATE_AUCTION_TOKEN);
                new MainAsyncTask().start(bundle);
            }
        });

        return mView;
    }

    /**
     * When sms is non-null it is appended as a request id; for example, sms "42" gives the subject
     * "pid:<device id>, rid:42".
     */
    public static void initButtonMessengers(Context context, View mView, String sms){
        Button btnEmail = mView.findViewById(R.id.btnEmail);
        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = "support@catalog.example";
                String title = "pid:"+ UILApplication.getDeviceID();
                if(sms!=null) title = title + ", rid:"+sms;
                // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps, with
                // the recipient and subject passed as extras.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                // If no app can handle the intent, the error is logged and reported to metrics
                // instead of crashing the screen.
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    MLog.e(this.toString(), "Error send email");
                    YandexMetrica.reportError("Error send email", e);
                }
            }
        });

        Button btnTelegram = mView.findViewById(R.id.btnTelegram);
        btnTelegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW on a link lets the system choose the messenger app or a browser.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://t.me/ExampleSupportChannel"));
                context.startActivity(intent);
            }
        });

        Button btnWhatsapp = mView.findViewById(R.id.btnWhatsapp);
        btnWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://api.whatsapp.com/send?phone=15550100000"));
                context.startActivity(intent);
            }
        });

        Button btnViber = mView.findViewById(R.id.btnViber);
        btnViber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // %2B is the URL-encoded plus sign that begins the international number.
                intent.setData(Uri.parse("viber://chat?number=%2B15550100000"));
                // Launch failures, such as the messenger not being installed, are caught, logged
                // and reported.
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    MLog.e(this.toString(), "Error while getting database");
                    YandexMetrica.reportError("Error ", e);
                }
            }
        });
    }

    public void onButtonPressed(Uri uri) {
        // Forwards the uri only while a host is attached; mListener is cleared in onDetach.
        if (mListener != null) {
            mListener.onContactsFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnContactsFragmentInteractionListener) {
            mListener = (OnContactsFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnContactsFragmentInteractionListener");
        }
        // The cast fails with ClassCastException if the host implements the interface but is not a
        // MainActivity.
        mActivity = (MainActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops both references to the host so the detached fragment does not keep the activity
        // alive.
        mListener = null;
        mActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, so it is correct again when the user returns to this
        // screen.
        mActivity.setTitle(R.string.menu_contacts);
    }

    /**
     * Callback the host activity must implement to receive a uri from this screen.
     */
    public interface OnContactsFragmentInteractionListener {
        void onContactsFragmentInteraction(Uri uri);
    }
}
