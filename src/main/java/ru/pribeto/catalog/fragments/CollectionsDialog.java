/*
 * Builds the modal dialogs for personal collections: an add/edit form, a tariff limit notice and a
 * delete prompt. addCollection and editCollection both lead into dialogCollection, whose mode
 * depends only on whether a collection is bound. Saving and deleting each pass through
 * activity.set_master. Only answerYes writes to the database, reports an analytics event and calls
 * the listener: with the new collection after an add, and with null after an edit or delete. The
 * form keeps names to 30 characters and comments to 200, both in text watchers as the user types
 * and again on save, and rejects a name that Collection.isExists reports for the same subject.
 */
package ru.pribeto.catalog.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.models.Collection;

class CollectionsDialog {
    /**
     * Receives the new collection after an add and null after an edit or delete.
     */
    interface DialogCollectionListener{
        void update(Collection newCollection);
    }

    public static void addCollection(@NotNull MainActivity activity,
                                     long subject_id, DialogCollectionListener listener) {
        // Passing no bound collection selects add mode.
        dialogCollection(activity, subject_id, null, listener);
    }

    public static void editCollection(@NotNull MainActivity activity,
                                      @NotNull Collection editedCollection, DialogCollectionListener listener
    ) {
        // In edit mode the subject comes from the edited collection itself.
        dialogCollection(activity, editedCollection.subject_id, editedCollection, listener);
    }

    /**
     * For plain PRO, the label shows 80 and Close is hidden, leaving the upgrade and cancel
     * buttons. For PRO+, the label shows 100 and only Close stays. Any other tariff keeps the
     * layout's label text with all three buttons.
     */
    public static void showLimitCollection(@NotNull MainActivity activity,
                                           int user_tariff, boolean tariff_pro12) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_limit_collections, null);

        builder.setTitle(R.string.alert_limit_collection_title);
        TextView tvLabel = dialogView.findViewById(R.id.tvMessage);

        builder.setCancelable(true);

        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        Button btnUpTariff = dialogView.findViewById(R.id.btnUpTariff);
        // The dialog is dismissed before the purchase screen opens.
        btnUpTariff.setOnClickListener(v -> {
            dialog.dismiss();
            activity.showPurchase(true);
        });

        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(v -> dialog.dismiss());

        Button btnClose = dialogView.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(v -> dialog.dismiss());

        // tariff 2 = PRO (limit 80), tariff 3 or PRO12 = PRO+ (limit 100)
        if (user_tariff == 2 && !tariff_pro12) {
            tvLabel.setText(String.format(activity.getResources().getString(R.string.alert_limit_collection_label_pro), 80));
            btnClose.setVisibility(View.GONE);
        } else if (user_tariff == 3 || (user_tariff == 2 && tariff_pro12)) {
            tvLabel.setText(String.format(activity.getResources().getString(R.string.alert_limit_collection_label_proplus), 100));
            btnUpTariff.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
        }

        dialog.show();
    }

    public static void dialogCollection(@NotNull MainActivity activity, long subject_id,
        @Nullable Collection bindedCollection, DialogCollectionListener callback) {
        boolean isEdit = bindedCollection != null;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
        if (isEdit)
            builder.setTitle(R.string.dialog_edit_collection_title);
        else
            builder.setTitle(R.string.dialog_add_collection_title);
        // Not cancelable, so the form closes only through its buttons.
        builder.setCancelable(false);

        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_edit_collection, null);
        TextView tvLabel = dialogView.findViewById(R.id.tvLabel);
        EditText editName = dialogView.findViewById(R.id.editName);
        EditText editComment = dialogView.findViewById(R.id.editComment);
        TextView errorName = dialogView.findViewById(R.id.errorName);
        TextView existsName = dialogView.findViewById(R.id.existsName);
        TextView errorComment = dialogView.findViewById(R.id.errorComment);
        Button btnSaveCollection = dialogView.findViewById(R.id.btnSaveCollection);
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);

        // A one-element array lets the anonymous listener store the text captured when a field
        // gains focus. When focus leaves, an event is reported only if the text changed, e.g.
        // "Coins" to "Coins 2" in the name field reports EnterPersonalCollectionName.
        final String [] mTextBeforeEdit = new String[1];
		View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mTextBeforeEdit[0] = ((EditText)v).getText().toString();
				} else if (!((EditText)v).getText().toString().equals(mTextBeforeEdit[0])) {
                    if (v == editName) {
                        UILApplication.reportEvent(
                            "EnterPersonalCollectionName",
                            subject_id
                        );
                    }
                    else if (v == editComment) {
                        UILApplication.reportEvent(
                            "EnterPersonalCollectionDescription",
                            subject_id
                        );
                    }
                }
            }
        };

        editName.setOnFocusChangeListener(onFocusChangeListener);
        editComment.setOnFocusChangeListener(onFocusChangeListener);

		// One flag per field: index 0 is the name, index 1 the comment. A watcher clears its flag
		// before truncating with setText, which fires onTextChanged again. That nested call sees
		// the flag false, keeps the error label visible and resets the flag, so only the user's
		// next edit under the limit hides the error.
		final boolean [] isUserInput = new boolean[] {true, true};
        editName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: pasting 35 characters keeps the first 30 and moves the caret to the
                // end.
                if (s.length() > 30) {
                    errorName.setVisibility(View.VISIBLE);
					isUserInput[0] = false;
                    editName.setText(s.subSequence(0, 30));
                    editName.setSelection(editName.getText().length());
                }
                else {
                    if (isUserInput[0])
                        errorName.setVisibility(View.GONE);
                    isUserInput[0] = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same truncation for the comment at 200 characters, using flag index 1.
                if (s.length() > 200) {
                    errorComment.setVisibility(View.VISIBLE);
					isUserInput[1] = false;
                    editComment.setText(s.subSequence(0, 200));
                    editComment.setSelection(editComment.getText().length());
                }
                else {
                    if (isUserInput[1])
                        errorComment.setVisibility(View.GONE);
                    isUserInput[1] = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        errorName.setVisibility(View.GONE);
        existsName.setVisibility(View.GONE);
        errorComment.setVisibility(View.GONE);
        editName.setBackgroundResource(R.drawable.edit_text_background);
        editComment.setBackgroundResource(R.drawable.edit_text_background);

        if (isEdit) {
            // Prefilling through setText runs the watchers attached above.
            editName.setText(bindedCollection.title);
            editComment.setText(bindedCollection.description);
            tvLabel.setText(R.string.dialog_edit_collection_label);
            btnSaveCollection.setText(R.string.btn_save);

        }
        else
        {
            // In add mode, the label shows the tariff's collection limit; for other tariffs it
            // keeps the layout's text.
            int user_tariff = activity.ServerPhoneStatus.tariff_id;
            boolean tariff_pro12 = activity.ServerPhoneStatus.tariff_pro12;
            if (user_tariff == 2 && !tariff_pro12) {
                tvLabel.setText(String.format(activity.getResources().getString(R.string.dialog_add_collection_label),
                        80));
            } else if (user_tariff == 3 || (user_tariff == 2 && tariff_pro12)) {
                tvLabel.setText(String.format(activity.getResources().getString(R.string.dialog_add_collection_label),
                        100));
            }

            btnSaveCollection.setText(R.string.dialog_add_collection_button);
        }
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        // Each click first clears the previous error state. The checks then run in order:
        // unchanged edit, length and blank rules, duplicate name, and finally confirmation.
        btnSaveCollection.setOnClickListener(v -> {
            errorName.setVisibility(View.GONE);
            existsName.setVisibility(View.GONE);
            errorComment.setVisibility(View.GONE);
            editName.setBackgroundResource(R.drawable.edit_text_background);
            editComment.setBackgroundResource(R.drawable.edit_text_background);

            String name = editName.getText().toString();
            String comment = editComment.getText().toString();

            if (isEdit) {
                // An edit with both fields unchanged closes without saving, reporting or calling
                // back.
                if (name.equals(bindedCollection.title) && comment.equals(bindedCollection.description)) {
                    dialog.dismiss();
                    return;
                }
            }

            // The name must be 1 to 30 characters and not only whitespace, so "   " fails; the
            // comment may be empty, up to 200.
            boolean isName = name.length() >= 1 && name.length() <= 30 && !name.isBlank();
            boolean isComment = !(comment.length() > 200);

            if (!isName || !isComment) {
                if (!isName) {
                    errorName.setVisibility(View.VISIBLE);
                    editName.setBackgroundResource(R.drawable.edit_text_error_background);
                }
                if (!isComment) {
                    errorComment.setVisibility(View.VISIBLE);
                    editComment.setBackgroundResource(R.drawable.edit_text_error_background);
                }
                return;
            }

            // The duplicate check is scoped to subject_id and is given the bound collection, or
            // null when adding.
            if (Collection.isExists(activity.getDB(), subject_id, name, bindedCollection)) {
                existsName.setVisibility(View.VISIBLE);
                editName.setBackgroundResource(R.drawable.edit_text_error_background);
            }
            else {
                // answerNo does nothing, so the form stays open for further changes.
                activity.set_master(new MainActivity.ConfirmDialogCallback() {
                    @Override
                    public void answerYes() {
                        if (isEdit) {
                            // The edit path reads the fields again at confirmation time, while the
                            // add path uses the name and comment captured at the click.
                            bindedCollection.title = editName.getText().toString();
                            bindedCollection.description = editComment.getText().toString();
                            bindedCollection.save(activity.getDB());

                            UILApplication.reportEvent(
                                "PersonalCollectionEdited",
                                subject_id
                            );

                            callback.update(null);
                        } else {
                            Collection collection = new Collection(
                                    subject_id,
                                    name,
                                    comment
                            );
                            collection.save(activity.getDB());

                            UILApplication.reportEvent(
                                "PersonalCollectionAdded",
                                subject_id
                            );
                            callback.update(collection);
                        }
                        // The dialog closes only after a confirmed save.
                        dialog.dismiss();
                    }

                    @Override
                    public void answerNo() {

                    }
                });
            }

        });

        btnCancel.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    public static void deleteCollection(@NotNull MainActivity activity,
        @NotNull Collection deleteCollection, DialogCollectionListener callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
        builder.setTitle(R.string.dialog_delete_collection_title);
        builder.setCancelable(false);

        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_delete_collection, null);
        TextView tvLabel = dialogView.findViewById(R.id.tvLabel);
        // The prompt names the collection by its title.
        tvLabel.setText(String.format(activity.getString(R.string.dialog_delete_collection_label),
                deleteCollection.title));

        Button btnDeleteCollection = dialogView.findViewById(R.id.btnDeleteCollection);
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);

        btnDeleteCollection.setText(R.string.button_delete);

        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        btnDeleteCollection.setOnClickListener(v -> {
            // The deletion waits for confirmation; answerNo leaves this dialog open, and answerYes
            // deletes the collection, reports the event, calls update with null and dismisses.
            activity.set_master(new MainActivity.ConfirmDialogCallback() {
                @Override
                public void answerYes() {
                    deleteCollection.delete(activity.getDB());
                    UILApplication.reportEvent(
                            "PersonalCollectionDeleted",
                            deleteCollection.subject_id
                    );

                    callback.update(null);
                    dialog.dismiss();
                }

                @Override
                public void answerNo() {

                }
            });
        });

        btnCancel.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }
}
