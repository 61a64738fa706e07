/*
 * Binds a reusable error block: a LinearLayout root holding a try-again button and an error
 * message text view. The inflate overloads produce the root and pass it to bind. bind confirms
 * both views exist in a fixed order before building the only instance type. If one is missing, a
 * NullPointerException names it instead.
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

public final class ErrorBlockBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Both public fields are final and non-null on any instance, since bind checks them before
     * construction.
     */
    @NonNull
    public final Button btnTryAgain;

    @NonNull
    public final TextView tvErrorMsg;

    /**
     * Private; bind is its only caller.
     */
    private ErrorBlockBinding(@NonNull LinearLayout rootView, @NonNull Button btnTryAgain,
                              @NonNull TextView tvErrorMsg) {
        this.rootView = rootView;
        this.btnTryAgain = btnTryAgain;
        this.tvErrorMsg = tvErrorMsg;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ErrorBlockBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflate(inflater, null, false): the block is not attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ErrorBlockBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false keeps the parent's layout params without adding the
        // view. A true attachToParent needs a non-null parent, since addView is then called on it.
        View root = inflater.inflate(R.layout.error_block, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ErrorBlockBinding bind(@NonNull View rootView) {
        // Leaves the block with id set to the first required view that is missing.
        int id;
        missingId: {
            // btnTryAgain is checked first, so it is the one reported when both views are missing.
            id = R.id.btnTryAgain;
            Button btnTryAgain = ViewBindings.findChildViewById(rootView, id);
            if (btnTryAgain == null) {
                break missingId;
            }

            id = R.id.tvErrorMsg;
            TextView tvErrorMsg = ViewBindings.findChildViewById(rootView, id);
            if (tvErrorMsg == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws ClassCastException.
            return new ErrorBlockBinding((LinearLayout) rootView, btnTryAgain, tvErrorMsg);
        }
        // Resolves the failed id to its full resource name so the message shows which view the
        // layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
