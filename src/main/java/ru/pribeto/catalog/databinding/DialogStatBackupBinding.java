/*
 * Wraps the stat-backup dialog layout with references to a cancel button, a start-backup button
 * and a message text view. Both inflate overloads hand the inflated root to bind, the only route
 * to an instance. bind checks the three views in a fixed order and throws a NullPointerException
 * naming the first absent one. A built instance therefore has all three fields non-null and rooted
 * under getRoot.
 */
package ru.pribeto.catalog.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pribeto.catalog.R;

public final class DialogStatBackupBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button btnCancel;

    @NonNull
    public final Button btnStartBackup;

    @NonNull
    public final TextView tvMessage;

    /**
     * Private; bind passes all three views only after confirming each one is non-null.
     */
    private DialogStatBackupBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
                                    @NonNull Button btnStartBackup, @NonNull TextView tvMessage) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnStartBackup = btnStartBackup;
        this.tvMessage = tvMessage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogStatBackupBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflate(inflater, null, false): the root is left unattached and has no parent to
        // take layout params from.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogStatBackupBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false, so parent only supplies layout params. A true
        // attachToParent requires a non-null parent for the addView that follows.
        View root = inflater.inflate(R.layout.dialog_stat_backup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogStatBackupBinding bind(@NonNull View rootView) {
        // Leaves the block with id set to the first required view that is missing.
        int id;
        missingId: {
            id = R.id.btnCancel;
            Button btnCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }

            // Checked only after btnCancel is found, so if both buttons are missing the message
            // names btnCancel.
            id = R.id.btnStartBackup;
            Button btnStartBackup = ViewBindings.findChildViewById(rootView, id);
            if (btnStartBackup == null) {
                break missingId;
            }

            id = R.id.tvMessage;
            TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
            if (tvMessage == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws ClassCastException.
            return new DialogStatBackupBinding((LinearLayout) rootView, btnCancel, btnStartBackup,
                    tvMessage);
        }
        // Turns the id of the failed lookup into its full package:id/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
