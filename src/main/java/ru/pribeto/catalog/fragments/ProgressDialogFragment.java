/*
 * Shows a non-cancellable progress dialog whose percent text and bar are driven from outside
 * through setProgress and setFinish. Its Cancel and Close buttons are forwarded to an
 * OnCancelListener. Title and message are stored on the instance through newInstance and
 * setMessage and are read once, in onCreateView. setProgress and setFinish do nothing until the
 * view exists, because both check the bar for null. setFinish fills the bar, shows 100% and swaps
 * Cancel for Close.
 */
package ru.pribeto.catalog.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.utils.MLog;

public class ProgressDialogFragment extends DialogFragment {
    public static final String LOG_TAG = "Catalog:ProgressDialogFragment:";
    /**
     * Kept only in fields, not in arguments, so an instance recreated by the system has them null.
     */
    private String mTitle;
    private String mMessage;
    private MainActivity mActivity;
    /**
     * Receives Cancel and Close taps; if it is unset when onCreate runs, the dialog dismisses
     * itself.
     */
    private OnCancelListener cancelListener;
    private TextView tvMessage;
    private TextView tvCompleted;
    private TextView tvPercent;
    private TextView tvProgress;
    private ProgressBar progressBar;
    private Button btnCancel;
    private Button btnClose;

    /**
     * @return A new instance of fragment ProgressDialogFragment
     */
    public static ProgressDialogFragment newInstance(String title) {
        // The message starts null, which hides the message line unless setMessage is called before
        // the view is created.
        ProgressDialogFragment f = new ProgressDialogFragment();
        f.mTitle = title;
        f.mMessage = null;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d(LOG_TAG, " onCreate");
        int style = DialogFragment.STYLE_NORMAL;
        int theme = R.style.AppTheme_Dialog_Fragment;
        setStyle(style, theme);
        // A dialog recreated by the system has lost its texts and listener, and no one updates
        // it any more, so it closes.
        if (cancelListener == null) dismiss();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        MLog.d(LOG_TAG, " onCreateView");
        // Inflate the layout for this fragment
        setCancelable(false);

        if (mTitle != null && !mTitle.isEmpty()) {
            getDialog().setTitle(mTitle);
        }

        View view = inflater.inflate(R.layout.dialog_progress, container, false);

        tvMessage = (TextView) view.findViewById(R.id.textMessage);
        if (mMessage != null) {
            tvMessage.setText(mMessage);
            tvMessage.setVisibility(View.VISIBLE);
        } else tvMessage.setVisibility(View.GONE);

        tvCompleted = (TextView) view.findViewById(R.id.textCompleted);
        tvCompleted.setVisibility(View.GONE);

        tvPercent = (TextView) view.findViewById(R.id.textPercent);

        tvProgress = (TextView) view.findViewById(R.id.textProgress);
        tvProgress.setVisibility(View.GONE);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // The max stays 0 until the first setProgress call; update_progress_textview guards the
        // division for that case.
        progressBar.setMax(0);
        progressBar.setProgress(0);

        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null)
                    cancelListener.onCancel();
            }
        });

        btnClose = (Button) view.findViewById(R.id.btnClose);
        btnClose.setVisibility(View.GONE);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null)
                    cancelListener.onClose();
            }
        });

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MLog.d(LOG_TAG, "onCreateDialog");
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Only stored: a message set after onCreateView has run is not displayed.
     */
    public void setMessage(String message) {
        mMessage = message;
    }

    public void setOnCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Ignored until the view exists; the bar's max is rewritten only when it changes.
     */
    public void setProgress(int max, int progress) {
        MLog.d(LOG_TAG, "setProgress progressBar=" + progressBar);
        if (progressBar != null) {
            MLog.d(LOG_TAG, "setProgress max=" + max + ", progress=" + progress);
            if (progressBar.getMax() != max)
                progressBar.setMax(max);
            progressBar.setProgress(progress);
            update_progress_textview(false);
        }
    }

    /**
     * Jumps the bar to its max and shows 100% whatever the last progress was. A null or empty
     * message leaves the completed text hidden.
     */
    public void setFinish(String message) {
        MLog.d(LOG_TAG, "setFinish progressBar=" + progressBar);
        if (progressBar != null) {
            MLog.d(LOG_TAG, "setFinish progress stop");
            progressBar.setProgress(progressBar.getMax());
            update_progress_textview(true);
            btnClose.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.GONE);
            if (message != null && !message.isEmpty()) {
                tvCompleted.setText(message);
                tvCompleted.setVisibility(View.VISIBLE);
            }
        }
    }

    private void update_progress_textview(boolean finish) {
        if (progressBar == null) {
            return;
        }

        int max = progressBar.getMax();
        int progress = progressBar.getProgress();
        // avoid division by zero while the maximum is not yet known
        int percent = progress * 100 / (max == 0 ? 1 : max);
        // Percent is capped at 99 until finish, so 100% appears only through setFinish. For
        // example, 57 of 57 gives 100, shown as 99; 3 of 7 gives 300 / 7 = 42; and with max 0,
        // progress 0 gives 0.
        if (finish)
            percent = 100;
        else if (percent > 99)
            percent = 99;
        if (tvPercent != null) {
            tvPercent.setText(String.format("%d%%", percent));
        }
        if (tvProgress != null) {
            // Fills the counter text even though onCreateView hides that view.
            tvProgress.setText(String.format("%d/%d", progress, max));
        }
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

    /**
     * onCancel comes from the Cancel button while work runs, onClose from the Close button shown
     * after setFinish; neither button dismisses the dialog itself.
     */
    public interface OnCancelListener {
        void onCancel();

        void onClose();
    }
}
