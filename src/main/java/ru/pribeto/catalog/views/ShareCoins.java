/*
 * Runs the sharing flows for coins, each ending in a MainActivity share call whose Done and Error
 * callbacks both close out through the caller's OnDialogCloseListener when one is given. The first
 * show loads the coins for a coin type or an unrecognized item and counts those with a flag. With
 * none it shares the coin type itself, with exactly one it shares that coin, and with more it
 * opens a checkbox dialog to pick which coins to share. The second show shares a filtered
 * collection through up to two chained yes/no/cancel dialogs before calling shareCollection. The
 * event prefix and upload URLs are read when show runs, so their setters must be called first.
 */
package ru.pribeto.catalog.views;

import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Iterator;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.models.Coin;
import ru.pribeto.catalog.models.Cointype;
import ru.pribeto.catalog.models.Collection;
import ru.pribeto.catalog.models.Country;
import ru.pribeto.catalog.models.Flag;
import ru.pribeto.catalog.models.Nominal;
import ru.pribeto.catalog.models.Unrecognized;
import ru.pribeto.catalog.utils.MLog;

/**
 * Holds no per-dialog state in fields; each show call keeps its selection and counters in locals
 * captured by its listeners.
 */
public class ShareCoins {
    public static final String LOG_TAG = "Catalog:ShareCoins:";
    private final MainActivity mActivity;

    /**
     * Prepended to every event name passed to MainActivity; empty by default, so the bare event
     * name is used.
     */
    private String eventPrefix = "";
    private String upload_url_side1 = "";
    private String upload_url_side2 = "";

    public interface OnDialogCloseListener {
        void dialogClose();
    }

    public interface OnRequestCloseListener {
        void requestClose(Boolean value);
    }

    public ShareCoins(MainActivity mActivity) {
        this.mActivity = mActivity;
    }

    public void setEventPrefix(String event) { this.eventPrefix = event; }
    /**
     * Either URL may be empty; the first show treats the pair as present when at least one is
     * non-empty.
     */
    public void setUploadImages(String url1, String url2) {
        this.upload_url_side1 = url1;
        this.upload_url_side2 = url2;
    }


    /**
     * Starts at the checkbox's parent and climbs until a view tagged with a Coin is found, which
     * is the block tagged in the first show, so the listener can recover its coin without
     * capturing the loop variable.
     */
    private View findParentViewWithTagCoin(View view) {
        View parent = (View) view.getParent();
        do {
            if (parent.getTag() instanceof Coin) break;
            parent = (View) parent.getParent();
        } while(true);
        return parent;
    }

    /**
     * Exactly one of cointype and unrecognized is used: a non-null cointype wins, otherwise
     * unrecognized must be non-null because its id is read.
     */
    public void show(Cointype cointype, Unrecognized unrecognized, OnDialogCloseListener callback) {

        View view = mActivity.getLayoutInflater().inflate(R.layout.dialog_share_coins, null);
        ArrayList<Coin> coins;
        SparseArray<Coin> selectedCoins;
        int cnt = 0;
        Coin coin = null;
        // With url1 "a" and url2 "", this is true and both strings, the empty one included, are
        // later passed on.
        boolean with_upload = !upload_url_side1.isEmpty() || !upload_url_side2.isEmpty();
        // Reassigned below, so it is not effectively final; the dialog's listeners use the fevent
        // copy instead.
        String event = "";

        selectedCoins = new SparseArray<>();
        if (cointype != null) {
            coins = Coin.getCoinsByFlag(mActivity.getDB(), -1L, cointype);
            MLog.d(LOG_TAG, "coins.size=" + coins.size() + ", cointype=" + cointype.id);
            event = "Share";
        } else {
            coins = Coin.getCoinsByFlag(mActivity.getDB(), -1L, unrecognized);
            MLog.d(LOG_TAG, "coins.size=" + coins.size() + ", unrecognized=" + unrecognized.id);
            event = "ShareUnRecognised";
        }

        LinearLayout llCheckboxes = view.findViewById(R.id.llCheckboxes);
        for (Coin c : coins) {
            // Coins whose flag_id is 0 get no block and are not counted, so cnt and coin reflect
            // only flagged coins.
            if (c.flag_id == 0) continue;
            cnt++;
            coin = c;
            // The block is tagged with its coin so that findParentViewWithTagCoin can map a
            // checkbox back to the coin.
            final View block = mActivity.getLayoutInflater().inflate(R.layout.item_share_coin_block, null);
            block.setTag(c);
            llCheckboxes.addView(block);
            CheckBox checkBox = block.findViewById(R.id.cbFlag);
            TextView lblTitle = block.findViewById(R.id.lblTitle);
            checkBox.setChecked(false);
            checkBox.setText(Flag.getFlagById(mActivity.getDB(), c.flag_id).localizedTitle());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only taps by the user on a visible box change the selection; changes made in
                    // code are ignored.
                    if (!buttonView.isShown()) return;
                    if (!buttonView.isPressed()) return;
                    View block = findParentViewWithTagCoin(buttonView);
                    Coin coin = (Coin) block.getTag();
                    // The selection is keyed by the coin id cast to int, so unchecking removes the
                    // same entry that checking added.
                    if (isChecked)
                        selectedCoins.append((int) coin.id, coin);
                    else
                        selectedCoins.delete((int) coin.id);
                }
            });
            lblTitle.setText(c.combined_title());
        }
        // With no flagged coins, the coin type itself is shared. When only an unrecognized item
        // was given, the method returns without sharing and without calling the callback.
        if (cnt == 0) {
            if (cointype != null) {
                ArrayList<String> upload_urls = new ArrayList<>();
                if (with_upload) {
                    upload_urls.add(upload_url_side1);
                    upload_urls.add(upload_url_side2);
                }
                mActivity.shareCoin(cointype, upload_urls, eventPrefix + event, new MainActivity.CreateLinkCallback() {
                    @Override
                    public void Done() {
                        if (callback != null) callback.dialogClose();
                    }
                    @Override
                    public void Error(String message) {
                        if (callback != null) callback.dialogClose();
                    }
                });
            }
            return;
        }
        // A single flagged coin is shared at once, with no selection dialog.
        if (cnt == 1) {
            ArrayList<Coin> tempCoins = new ArrayList<>();
            tempCoins.add(coin);
            mActivity.shareCoins(tempCoins, eventPrefix + event, new MainActivity.CreateLinkCallback() {
                @Override
                public void Done() {
                    if (callback != null) callback.dialogClose();
                }
                @Override
                public void Error(String message) {
                    if (callback != null) callback.dialogClose();
                }
            });
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AppTheme_Dialog);
        builder.setTitle(R.string.dialog_share_coins_title);
        builder.setView(view);
        // Passing no listener here and setting one in onShow keeps the dialog open when Share is
        // tapped with nothing selected; the button is only reachable through getButton once the
        // dialog is shown.
        builder.setPositiveButton(R.string.button_share, null);
        // Back press or an outside tap cancels the dialog and still notifies the caller.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (callback != null) callback.dialogClose();
            }
        });
        builder.setCancelable(true);
        final AlertDialog dialogShare = builder.create();
        String fevent = eventPrefix + event;
        dialogShare.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button btnShare = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                btnShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Disabled while the share request runs so repeated taps cannot start a
                        // second one; it is re-enabled on Done, Error, or an empty selection.
                        btnShare.setEnabled(false);
                        ArrayList<Coin> coins = new ArrayList<>();
                        // SparseArray keeps its keys sorted, so the coins are passed in ascending
                        // id order rather than the order they were ticked.
                        for (int i = 0; i < selectedCoins.size(); i++) {
                            coins.add(selectedCoins.valueAt(i));
                        }
                        if (coins.size() > 0) {
                            mActivity.shareCoins(coins, fevent, new MainActivity.CreateLinkCallback() {
                                @Override
                                public void Done() {
                                    dialogShare.dismiss();
                                    btnShare.setEnabled(true);
                                    if (callback != null) callback.dialogClose();
                                }

                                @Override
                                public void Error(String message) {
                                    dialogShare.dismiss();
                                    btnShare.setEnabled(true);
                                    if (callback != null) callback.dialogClose();
                                }
                            });
                        } else {
                            Toast.makeText(mActivity, R.string.dialog_share_coins_no_selected, Toast.LENGTH_SHORT).show();
                            btnShare.setEnabled(true);
                        }
                    }
                });
            }
        });
        dialogShare.show();

    }

    /**
     * Shares a filtered collection. flag_id selects the event name and, together with the other
     * filters, the coins queried. A null callback is allowed.
     */
    public void show(long flag_id, long subject_id, Collection collection, Country country, Nominal nominal, OnDialogCloseListener callback) {

        // True when no country is given or the country id is 0, so coins with unknown countries
        // are included in the query.
        boolean include_unknown_countries = country == null || country.id == 0;
        ArrayList<Coin> coins = Coin.getCoinsForShare(mActivity.getDB(), flag_id, subject_id, collection,
                country, nominal, true, include_unknown_countries);

        // With flag_id 3, a country with id 0 and a non-null nominal, the event becomes
        // "ShareCollection/Sell/Unknowns/Nominal"; any flag_id not listed maps to MyCollection.
        final String event = switch ((int)flag_id) {
            case 2 -> "ShareCollection/Want";
            case 3 -> "ShareCollection/Sell";
            case 4 -> "ShareCollection/Exchange";
            case 5 -> "ShareCollection/Neednot";
            case 103 -> "ShareCollection/Personal";
            default -> "ShareCollection/MyCollection";
        } + ((country != null) ? ((country.id == 0) ? "/Unknowns" : "/Country") : "") + ((nominal == null) ? "" : "/Nominal");

        int cnt = coins.size();
        // An empty result returns silently, without calling the callback.
        if (cnt == 0) return;
        // counts the unrecognized coins at the head of the list
        int cnt_unrecognized = 0;
        for (Coin coin : coins) {
            if (coin.unrecognized_id > 0) cnt_unrecognized++;
            else break;
        }
        MLog.d(LOG_TAG, "cnt=" + cnt + ", cnt_unrecognized=" + cnt_unrecognized);
        // Asks about unrecognized coins only when the list mixes them with recognized ones. If
        // every coin is unrecognized, the else branch shares them without asking.
        if (cnt_unrecognized > 0 && cnt > cnt_unrecognized) {
            // cnt_unrecognized is changed in the loop, so an effectively final copy is needed for
            // the listener; cnt is never reassigned and can be used directly.
            final int fcnt_unrecognized = cnt_unrecognized;
            requestShareUnrecognized(subject_id, new OnRequestCloseListener() {
                @Override
                public void requestClose(Boolean ok) {
                    // A null answer means the user cancelled, which ends the flow with the close
                    // callback and no share.
                    if (ok == null) {
                        if (callback != null) callback.dialogClose();
                        return;
                    }
                    // With cnt 10 and 3 unrecognized coins, answering no gives 7 for the count
                    // shown in the photo dialog, and yes gives 10.
                    int fcnt = (ok) ? cnt : cnt - fcnt_unrecognized;
                    final boolean fshare_unrecognized = ok;
                    requestShareMyPhoto(subject_id, fcnt, new OnRequestCloseListener() {
                        @Override
                        public void requestClose(Boolean share_my_image_ok) {
                            if (share_my_image_ok == null) {
                                if (callback != null) callback.dialogClose();
                                return;
                            }
                            mActivity.shareCollection(flag_id, subject_id, collection, country, nominal,
                                    share_my_image_ok, fshare_unrecognized, event, new MainActivity.CreateLinkCallback() {
                                @Override
                                public void Done() {
                                    if (callback != null) callback.dialogClose();
                                }
                                @Override
                                public void Error(String message) {
                                    if (callback != null) callback.dialogClose();
                                }
                            });
                        }
                    });
                }
            });
        } else {
            // In this branch the unrecognized coins are either absent (false) or the whole list
            // (true).
            final boolean fshare_unrecognized = cnt_unrecognized > 0;
            requestShareMyPhoto(subject_id, cnt, new OnRequestCloseListener() {
                @Override
                public void requestClose(Boolean share_my_image_ok) {
                    if (share_my_image_ok == null) {
                        if (callback != null) callback.dialogClose();
                        return;
                    }
                    mActivity.shareCollection(flag_id, subject_id, collection, country, nominal,
                            share_my_image_ok, fshare_unrecognized, event, new MainActivity.CreateLinkCallback() {
                        @Override
                        public void Done() {
                            if (callback != null) callback.dialogClose();
                        }
                        @Override
                        public void Error(String message) {
                            if (callback != null) callback.dialogClose();
                        }
                    });
                }
            });
        }
    }

    /**
     * Reports true for Yes, false for No and null for Cancel. The dialog is not cancelable, so
     * only these three buttons close it, and each calls the callback once.
     */
    private void requestShareUnrecognized(long subject_id, OnRequestCloseListener callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AppTheme_Dialog);
        View dialogMessage = mActivity.getLayoutInflater().inflate(R.layout.dialog_template, null);
        MLog.d(LOG_TAG, "requestShareUnrecognized");

        builder.setTitle(R.string.button_share);
        ((TextView) dialogMessage.findViewById(R.id.tvMessage)).setText((subject_id == 2L) ?
                R.string.dialog_share_collection_unrecognized_banknote :
                R.string.dialog_share_collection_unrecognized
        );
        builder.setView(dialogMessage);

        builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (callback != null) callback.requestClose(true);
            }
        });
        builder.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (callback != null) callback.requestClose(false);
            }
        });
        builder.setNeutralButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (callback != null) callback.requestClose(null);
            }
        });
        builder.setCancelable(false);
        AlertDialog alert = builder.create();

        alert.show();
    }
    /**
     * Reports true to share the user's own photos, false for standard photos, and null for cancel.
     * The three buttons come from the inflated layout, so each one dismisses the dialog itself.
     */
    private void requestShareMyPhoto(long subject_id, int cnt, OnRequestCloseListener callback) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AppTheme_Dialog);
        View dialogMessage = mActivity.getLayoutInflater().inflate(R.layout.dialog_share_collection, null);

        builder.setTitle(R.string.button_share);
        ((TextView) dialogMessage.findViewById(R.id.tvMessage)).setText(
                String.format(mActivity.getResources().getString((subject_id == 2) ?
                        R.string.dialog_share_collection_message_banknote :
                        R.string.dialog_share_collection_message), cnt)
        );
        builder.setView(dialogMessage);
        builder.setCancelable(true);
        // Covers back press and outside taps. The buttons call dismiss, which does not fire this
        // listener, so the callback runs once per close.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (callback != null) callback.requestClose(null);
            }
        });

        Button btnShareMyPhoto = dialogMessage.findViewById(R.id.btnShareMyPhoto);
        Button btnShareStandardPhoto = dialogMessage.findViewById(R.id.btnShareStandardPhoto);
        Button btnCancel = dialogMessage.findViewById(R.id.btnCancel);
        final AlertDialog dialogShare = builder.create();

        btnShareMyPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogShare.dismiss();
                if (callback != null) callback.requestClose(true);
            }
        });

        btnShareStandardPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogShare.dismiss();
                if (callback != null) callback.requestClose(false);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogShare.dismiss();
                if (callback != null) callback.requestClose(null);
            }
        });

        dialogShare.show();
    }

}
