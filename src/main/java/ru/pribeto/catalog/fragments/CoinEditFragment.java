/*
 * Shows a full-screen edit dialog for one catalog item (coin or banknote), loaded from the
 * fragment arguments and the host MainActivity's database. It lets the user change the flag, the
 * numeric fields, the quality and currency, personal collections, photos and crops. Each change
 * that writes to the database first passes the activity's set_master confirmation callback, and
 * marks isChanged. The listener passed to newInstance is told on dismissal, and only when
 * something changed. Taking a photo and cropping it go through two activity-result launchers. The
 * static showLimitImages applies the image quota before a new photo is stored.
 */
package ru.pribeto.catalog.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.pribeto.catalog.Config;
import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.activities.TakePhotoActivity;
import ru.pribeto.catalog.models.Coin;
import ru.pribeto.catalog.models.Cointype;
import ru.pribeto.catalog.models.Collection;
import ru.pribeto.catalog.models.Flag;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;

/**
 * Hosted only by MainActivity, since onAttach casts the context to it; mActivity is null again
 * after onDetach.
 */
public class CoinEditFragment extends DialogFragment {
    public final static String LOG_TAG = "Catalog:CoinEditFrg:";
    /**
     * Values for the "mode" argument; only MODE_EDIT enables the flag change button, and any other
     * value hides it.
     */
    public static int MODE_ADD = 0;
    public static int MODE_EDIT = 1;
    MainActivity mActivity;
    /**
     * Set only by newInstance and not restored when the system recreates the fragment, so after
     * recreation onDismiss reports nothing.
     */
    private OnCoinEditListener callback;
    private Coin mCoin;
    private LinearLayout layoutCoinPhoto;
    Button btnDeletePhoto;
    Button btnPhoto;
    ConstraintLayout layoutCollections;
    TextView labelSelectCollection;
    /**
     * Which side is being cropped: 1 or 2 while the cropper is open, 0 otherwise; callImageCropper
     * treats any value but 2 as side one.
     */
    private int cropSide = 0;
    /**
     * Set by every saving action; onDismiss only calls the listener when this is true.
     */
    private boolean isChanged = false;
    /**
     * Setting the adapter and the first selection fires one listener call, and these flags let
     * that first call pass without moving focus.
     */
    boolean firstSetQuality = true;
    boolean firstSetValuta = true;
    Uri mEditedUri = null;
    int editMode = MODE_ADD;
    /**
     * Passed to OnCoinEditListener.onClose so the host knows the dialog closed to open a purchase
     * screen.
     */
    boolean isShowPaywall = false;

    public static CoinEditFragment newInstance(Coin _coin, int _mode, OnCoinEditListener _callback) {
        CoinEditFragment frg = new CoinEditFragment();
        frg.callback = _callback;
        // The coin and mode are kept in the arguments, so a dialog recreated by the system
        // through the empty constructor gets them back in onCreate. The callback is not kept.
        Bundle args = new Bundle();
        args.putParcelable("coin", _coin);
        args.putInt("mode", _mode);
        frg.setArguments(args);
        return frg;
    }

    public interface OnCoinEditListener {
        void onClose(boolean isShowPaywall);
    }

    public interface OnAccessSaveImagesListener {
        void onSaveImages(boolean isAccess, boolean isShowPaywall);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog_NoActionBar);
        // The coin arrives as a Parcelable, so edits are made to this fragment's own instance and
        // written through Coin.save.
        mCoin = requireArguments().getParcelable("coin");
        editMode = requireArguments().getInt("mode");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Outside touches are ignored so unsaved field edits are not lost by a stray tap.
        getDialog().setCanceledOnTouchOutside(false);

        View v = inflater.inflate(R.layout.fragment_coin_edit, container, false);

        final TextView titleDialog = v.findViewById(R.id.titleDialog);
        // The title shows the localized name of the coin's flag and is updated in place if the
        // flag changes.
        titleDialog.setText(Flag.getFlagById(mActivity.getDB(), mCoin.flag_id).localizedTitle());

        ImageButton btnChangeFlag = v.findViewById(R.id.btnChangeFlag);
        if (editMode == MODE_EDIT) {
            btnChangeFlag.setOnClickListener(nvView -> {
                ChangeFlagDialog.newInstance(mCoin, new ChangeFlagDialog.OnChangeFlag() {
                    @Override
                    public void change(Flag new_flag) {
                        // Picking the same flag again is ignored before any confirmation is asked.
                        if (mCoin.flag_id == new_flag.id) {
                            MLog.d(LOG_TAG, "mCoin.flag_id == new_flag.id");
                            return;
                        }
                        // The new flag is stored on the coin and saved right away, independent of
                        // the Save button.
                        mActivity.set_master(new MainActivity.ConfirmDialogCallback() {
                            @Override
                            public void answerYes() {
                                mCoin.flag_id = new_flag.id;
                                mCoin.save(mActivity.getDB());
                                titleDialog.setText(new_flag.localizedTitle());
                                isChanged = true;
                            }

                            @Override
                            public void answerNo() {
                            }
                        });
                    }
                }).show(mActivity.getSupportFragmentManager(), "dialogChangeFlag");
            });
        } else {
            btnChangeFlag.setVisibility(View.GONE);
        }

        layoutCoinPhoto = v.findViewById(R.id.layoutCoinPhoto);

        final ImageButton btnRePhoto = v.findViewById(R.id.btnRePhoto);
        final ImageButton btnImageChange = v.findViewById(R.id.btnImageChange);
        layoutCollections = v.findViewById(R.id.layoutCollections);
        labelSelectCollection = v.findViewById(R.id.labelSelectCollection);
        ImageButton btnSelectCollection = v.findViewById(R.id.btnSelectCollection);
        layoutCollections.setOnClickListener(collectionClickListener);
        btnSelectCollection.setOnClickListener(collectionClickListener);

        refreshCollections();

        final Button btnSaveCoin = v.findViewById(R.id.btnSaveCoin);
        final Button btnDeleteCoin = v.findViewById(R.id.btnDeleteCoin);

        TextView labelMint = v.findViewById(R.id.labelMint);
        TextView labelWeight = v.findViewById(R.id.labelWeight);
        TextView labelDiameter = v.findViewById(R.id.labelDiameter);

        // Subject 2 switches the three parameter labels and, below, the delete confirmation
        // messages; any other subject uses the coin wording.
        if (mCoin.subject_id == 2) {
            // banknote
            labelMint.setText(R.string.banknote_param_paper);
            labelWeight.setText(R.string.banknote_param_length);
            labelDiameter.setText(R.string.banknote_param_width);
        } else {
            // coin
            labelMint.setText(R.string.coin_param_mint);
            labelWeight.setText(R.string.coin_param_weight);
            labelDiameter.setText(R.string.coin_param_diameter);
        }


        final EditText edtCoinYear = v.findViewById(R.id.edtCoinYear);
        final EditText edtCoinMint = v.findViewById(R.id.edtCoinMint);
        final Spinner spinCoinQuality = v.findViewById(R.id.spinCoinQuality);
        final EditText edtCoinPrice = v.findViewById(R.id.edtCoinPrice);
        final Spinner spinCoinValuta = v.findViewById(R.id.spinCoinValuta);
        final EditText edtCoinWeight = v.findViewById(R.id.edtCoinWeight);
        final EditText edtCoinDiameter = v.findViewById(R.id.edtCoinDiameter);
        final EditText edtCoinAmount = v.findViewById(R.id.edtCoinAmount);

        spinCoinQuality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first call comes from setting the saved value below; later calls are real
                // user picks and move focus to the price field.
                if (firstSetQuality) {
                    firstSetQuality = false;
                } else {
                    edtCoinPrice.requestFocus();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Consumes the first-call flag the same way, so the two callbacks share one flag.
                if (firstSetQuality) {
                    firstSetQuality = false;
                } else {
                    edtCoinPrice.requestFocus();
                }
            }
        });

        spinCoinValuta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (firstSetValuta) {
                    // Same pattern as quality: after the initial selection, a new currency moves
                    // focus on to weight.
                    firstSetValuta = false;
                } else {
                    edtCoinWeight.requestFocus();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (firstSetValuta) {
                    firstSetValuta = false;
                } else {
                    edtCoinWeight.requestFocus();
                }
            }
        });

        edtCoinMint.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                MLog.d(LOG_TAG, "onEditorAction");
                // Pressing the keyboard action in mint opens the quality drop-down, chaining input
                // mint → quality → price → currency → weight.
                spinCoinQuality.performClick();
                // Returning false lets the default editor action run as well.
                return false;
            }
        });

        edtCoinPrice.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                MLog.d(LOG_TAG, "onEditorAction");
                spinCoinValuta.performClick();
                return false;
            }
        });

        edtCoinAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                MLog.d(LOG_TAG, "onEditorAction");
                // The last field just drops focus instead of chaining onward.
                edtCoinAmount.clearFocus();
                return false;
            }
        });

        btnDeletePhoto = v.findViewById(R.id.btnDeletePhoto);
        btnPhoto = v.findViewById(R.id.btnPhoto);

        ArrayAdapter<CharSequence> adapterQuality = new ArrayAdapter<>(mActivity,
                R.layout.spinner_dropdown_item, Coin.QUALITY);
        spinCoinQuality.setAdapter(adapterQuality);

        ArrayAdapter<CharSequence> adapterValuta = new ArrayAdapter<>(mActivity,
                R.layout.spinner_dropdown_item, Coin.VALUTA);
        spinCoinValuta.setAdapter(adapterValuta);

        // The photo strip, the delete-photo button and the take-photo button are all driven by
        // isImages; delete and the strip show together, take-photo shows when they are hidden.
        layoutCoinPhoto.setVisibility(mCoin.isImages() ? View.VISIBLE : View.GONE);

        mActivity.showPersonalPhoto(layoutCoinPhoto, mCoin, null, clickPhotoListener);


        //загрузка данных

        edtCoinYear.setText(mCoin.year > 0 ? String.valueOf(mCoin.year) : "");
        edtCoinMint.setText(mCoin.mint);
        edtCoinPrice.setText(mCoin.price > 0 ? Config.round(mCoin.price, 2) : "");
        edtCoinWeight.setText(mCoin.weight > 0 ? Config.round(mCoin.weight, 2) : "");
        edtCoinDiameter.setText(mCoin.diameter > 0 ? Config.round(mCoin.diameter, 2) : "");
        edtCoinAmount.setText(mCoin.amount > 0 ? String.valueOf(mCoin.amount) : "");

        // установить в спиннер правильное значение
        spinCoinQuality.setSelection( Math.max(adapterQuality.getPosition(mCoin.quality),0) );
        spinCoinValuta.setSelection( Math.max(adapterValuta.getPosition(mCoin.valuta),0) );

        btnSaveCoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is read from the form until the confirmation answers yes, so cancelling
                // leaves the coin untouched.
                mActivity.set_master(new MainActivity.ConfirmDialogCallback() {
                    @Override
                    public void answerYes() {
                        try {
                            // Any text that does not parse, including an empty field, stores 0,
                            // e.g. "abc" → 0.
                            mCoin.year = Integer.parseInt(edtCoinYear.getText().toString());
                        } catch (NumberFormatException e) {
                            mCoin.year = 0;
                        }
                        mCoin.mint = edtCoinMint.getText().toString();
                        mCoin.quality = spinCoinQuality.getSelectedItem().toString();
                        try {
                            // Parses the text, rounds it to two places with Config.round, which
                            // returns a string, then parses that string back to a double; empty or
                            // invalid text stores 0.0.
                            mCoin.price = Double.parseDouble(Config.round(Double.parseDouble(edtCoinPrice.getText().toString()), 2));
                        } catch (NumberFormatException e) {
                            mCoin.price = 0.0;
                        }
                        mCoin.valuta = spinCoinValuta.getSelectedItem().toString();
                        try {
                            mCoin.weight = Double.parseDouble(Config.round(Double.parseDouble(edtCoinWeight.getText().toString()), 2));
                        } catch (NumberFormatException e) {
                            mCoin.weight = 0.0;
                        }
                        try {
                            mCoin.diameter = Double.parseDouble(Config.round(Double.parseDouble(edtCoinDiameter.getText().toString()), 2));
                        } catch (NumberFormatException e) {
                            mCoin.diameter = 0.0;
                        }
                        try {
                            // Amount is at least 1: "0" and "-3" become 1, and empty or invalid
                            // text also stores 1.
                            mCoin.amount = Integer.parseInt(edtCoinAmount.getText().toString());
                            if (mCoin.amount <= 0) {
                                mCoin.amount = 1;
                            }
                        } catch (NumberFormatException e) {
                            mCoin.amount = 1;
                        }

                        mCoin.save(mActivity.getDB());
                        isChanged = true;
                        // Dismissing after isChanged is set makes onDismiss notify the listener.
                        dismiss();
                    }

                    @Override
                    public void answerNo() {

                    }
                });
            }
        });

        btnDeleteCoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int msg = (mCoin.subject_id == 2) ? R.string.confirm_delete_banknote : R.string.confirm_delete_coin;
                // Deletion takes two confirmations: the delete message first, then set_master.
                mActivity.confirmDialog(msg, new MainActivity.ConfirmDialogCallback() {
                    @Override
                    public void answerYes() {
                        // The answer can arrive after the fragment is detached, when mActivity is
                        // null, so the second step is skipped then.
                        if (mActivity == null)
                            return;

                        mActivity.set_master(new MainActivity.ConfirmDialogCallback() {
                            @Override
                            public void answerYes() {
                                // After deleting, the dialog closes so the deleted coin cannot be
                                // saved again.
                                mCoin.delete(mActivity.getDB());
                                isChanged = true;
                                CoinEditFragment.this.dismiss();
                            }

                            @Override
                            public void answerNo() {

                            }
                        });
                    }

                    @Override
                    public void answerNo() {

                    }
                });
            }
        });

        btnDeletePhoto.setVisibility(mCoin.isImages() ? View.VISIBLE : View.GONE);
        btnDeletePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int msg = (mCoin.subject_id == 2) ? R.string.confirm_delete_photo_on_banknote : R.string.confirm_delete_photo_on_coin;
                mActivity.confirmDialog(msg, new MainActivity.ConfirmDialogCallback() {
                    @Override
                    public void answerYes() {
                        mActivity.set_master(new MainActivity.ConfirmDialogCallback() {
                            @Override
                            public void answerYes() {
                                // Removes the images through the coin, then switches the three
                                // photo controls to the no-photo state without reloading the view.
                                mCoin.deleteImages(mActivity.getDB());
                                isChanged = true;

                                btnPhoto.setVisibility(View.VISIBLE);
                                btnDeletePhoto.setVisibility(View.GONE);
                                layoutCoinPhoto.setVisibility(View.GONE);
                            }

                            @Override
                            public void answerNo() {

                            }
                        });
                    }

                    @Override
                    public void answerNo() {

                    }
                });
            }
        });

        btnRePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.set_master(new MainActivity.ConfirmDialogCallback() {
                    @Override
                    public void answerYes() {
                        // Both photo buttons open TakePhotoActivity through the same launcher; its
                        // result is handled by takePhotoLauncher.
                        Intent i = new Intent(mActivity, TakePhotoActivity.class);
                        takePhotoLauncher.launch(i);
                    }

                    @Override
                    public void answerNo() {

                    }
                });
            }
        });

        btnPhoto.setVisibility(mCoin.isImages() ? View.GONE : View.VISIBLE);
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.set_master(new MainActivity.ConfirmDialogCallback() {
                    @Override
                    public void answerYes() {
                        Intent i = new Intent(mActivity, TakePhotoActivity.class);
                        takePhotoLauncher.launch(i);
                    }

                    @Override
                    public void answerNo() {

                    }
                });
            }
        });


        btnImageChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.set_master(new MainActivity.ConfirmDialogCallback() {
                    @Override
                    public void answerYes() {
                        // Swaps both the uri and the src of the two sides together, so each side
                        // keeps its own pair, then saves and redraws the strip.
                        String s = mCoin.side1_uri;
                        mCoin.side1_uri = mCoin.side2_uri;
                        mCoin.side2_uri = s;
                        s = mCoin.side1_src;
                        mCoin.side1_src = mCoin.side2_src;
                        mCoin.side2_src = s;
                        mCoin.save(mActivity.getDB());
                        mActivity.showPersonalPhoto(layoutCoinPhoto, mCoin, null, clickPhotoListener);
                        isChanged = true;
                    }

                    @Override
                    public void answerNo() {

                    }
                });
            }
        });

        return v;
    }

    /**
     * Reads mCoin and mActivity at click time, not at field setup, so the null fields of a new
     * instance are not a problem.
     */
    private final View.OnClickListener collectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // вызвать диалог для включения монеты в коллекции.
            // при сохранении, перечитать список коллекций в монете и обновить
            // список коллекций на форме

            if (mActivity.isSubscription()) {
                UILApplication.reportEvent("PersonalCollectionPopupShowEdit", mCoin.subject_id);

                // The selection dialog takes a list, so the single coin is wrapped in one.
                ArrayList<Coin> coins = new ArrayList<>(List.of(mCoin));
                SelectCollectionDialog dialog = SelectCollectionDialog.newInstance(coins);
                // When the dialog reports an update, the chips are rebuilt from the database
                // through refreshCollections.
                dialog.setOnUpdateCoinCollections(() -> {
                    isChanged = true;
                    refreshCollections();
                });
                dialog.show(mActivity.getSupportFragmentManager(), "dialogSelectCollection");
            } else {
                // show paywall
                mActivity.showCollectionsPaywall(() -> {
                    isChanged = true;
                    isShowPaywall = true;
                    CoinEditFragment.this.dismiss();
                    mActivity.showPurchase(true);
                });
            }
        }
    };

    /**
     * Passed to showPersonalPhoto each time the strip is redrawn; the side it gets decides which
     * image file is cropped.
     */
    private MainActivity.OnClickPhotoListener clickPhotoListener = new MainActivity.OnClickPhotoListener() {
        @Override
        public void onClick(int side) {
            // проверяем, если в источнике нет, нужно сначала создать их
            mCoin.saveImagesFromSrc(mActivity.getDB());

            cropSide = side;
            callImageCropper();
        }
    };


    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener hears nothing when it is missing or when no action marked a change.
        if (callback != null && isChanged) {
            callback.onClose(isShowPaywall);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        MLog.d(LOG_TAG, " onAttach");
        // A host that is not MainActivity throws ClassCastException here.
        mActivity = ((MainActivity) context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MLog.d(LOG_TAG, " onDetach");
        mActivity = null;
    }


    /**
     * Registered as a field initializer so it exists before the fragment is created, which
     * AndroidX requires of registerForActivityResult.
     */
    ActivityResultLauncher<Intent> takePhotoLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {

                @Override
                public void onActivityResult(ActivityResult result) {
                    MLog.d(LOG_TAG,"onActivityResult");
                    // Only RESULT_OK results are used; the new image paths come back as the string
                    // extras "side1" and "side2".
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent res = result.getData();
                        final String side1_uri = res.getStringExtra("side1");
                        final String side2_uri = res.getStringExtra("side2");
                        // если есть результат, то предложить сохранить

                        mActivity.set_master(new MainActivity.ConfirmDialogCallback() {
                            @Override
                            public void answerYes() {
                                MLog.d(LOG_TAG, "side1=" + side1_uri);

                                // Copies example_rotated from the coin type when the coin has one
                                // and the type is found; a cointype_id of 0 skips the lookup.
                                if (mCoin.cointype_id > 0) {
                                    Cointype ct = Cointype.getById(mActivity.getDB(), mCoin.subject_id, mCoin.cointype_id);
                                    if (ct != null) {
                                        mCoin.example_rotated = ct.example_rotated;
                                    }
                                }

                                // The paths are stored only if the quota check grants access. The
                                // lambda's isShowPaywall shadows the field, hence
                                // CoinEditFragment.this when setting it.
                                showLimitImages(mActivity, (isAccess, isShowPaywall) -> {
                                    if (isAccess) {
                                        // вставить новые пути
                                        mCoin.setLocalImages(side1_uri, side2_uri);
                                        mCoin.save(mActivity.getDB());
                                        isChanged = true;
                                        btnPhoto.setVisibility(View.GONE);
                                        btnDeletePhoto.setVisibility(View.VISIBLE);
                                        layoutCoinPhoto.setVisibility(View.VISIBLE);
                                        mActivity.showPersonalPhoto(layoutCoinPhoto, mCoin, null, clickPhotoListener);
                                    }
                                    // A paywall request closes this dialog after any save above,
                                    // e.g. near-limit with "change tariff" both saves the photo
                                    // and closes.
                                    if (isShowPaywall) {
                                        isChanged = true;
                                        CoinEditFragment.this.isShowPaywall = true;
                                        dismiss();
                                    }
                                });
                            }

                            @Override
                            public void answerNo() {

                            }
                        });
                    }
                }
            });

    /**
     * The cropper writes to customOutputUri, the same file it reads, so a success means the side's
     * file was replaced.
     */
    ActivityResultLauncher<CropImageContractOptions> cropImageLauncher =
            registerForActivityResult(new CropImageContract(), result -> {
                if (result.isSuccessful()) {
                    MLog.d(LOG_TAG, "uri=" + result.getUriContent());
                    MLog.d(LOG_TAG, "path=" + result.getUriFilePath(getContext(),true));
                    // response containing cropped image uri
                    // удаляем образ из кеша и из источника
                    DiskCache cache = ImageLoader.getInstance().getDiskCache();
                    MemoryCache memCache = ImageLoader.getInstance().getMemoryCache();
                    // The side's src is cleared and saved, and its disk and memory cache entries
                    // are removed, so the redraw loads the cropped file rather than a cached
                    // image.
                    if (cropSide == 1) {
                        // удаляем src и кеш и свойство коина
                        mCoin.side1_src = null;
                        mCoin.save(mActivity.getDB());
                        DiskCacheUtils.removeFromCache(mCoin.side1_as_uri(), cache);
                        MemoryCacheUtils.removeFromCache(mCoin.side1_as_uri(), memCache);
                    } else if (cropSide == 2) {
                        mCoin.side2_src = null;
                        mCoin.save(mActivity.getDB());
                        DiskCacheUtils.removeFromCache(mCoin.side2_as_uri(), cache);
                        MemoryCacheUtils.removeFromCache(mCoin.side2_as_uri(), memCache);
                    }
                    // обновляем превью
                    mActivity.showPersonalPhoto(layoutCoinPhoto, mCoin, null, clickPhotoListener);
                    isChanged = true;
                    // Reset only on success; a failed crop is just logged.
                    cropSide = 0;
                } else {
                    MLog.d(LOG_TAG, "error=" + result.getError());
                }
            });


    public void callImageCropper() {
        // The file path comes from the coin for the chosen side; exists is only logged, not
        // checked.
        File f = new File( cropSide==2 ? mCoin.side2_path() : mCoin.side1_path() );
        MLog.d(LOG_TAG, "file " + f.getAbsolutePath() + " exists=" + f.exists());
        // FileProvider turns the file into a content uri under this authority, which must match a
        // provider the app declares, or getUriForFile throws.
        mEditedUri = FileProvider.getUriForFile(mActivity, "ru.pribeto.catalog.provider", f);
        MLog.d(LOG_TAG, "mEditedUri " + mEditedUri.toString());

        CropImageOptions options = new CropImageOptions();
        options.guidelines = CropImageView.Guidelines.ON;
        options.activityBackgroundColor = ContextCompat.getColor(mActivity, R.color.colorPrimaryDark);
        options.borderLineThickness = 9;
        options.borderCornerThickness = 9;
        options.borderLineColor = ContextCompat.getColor(mActivity, R.color.colorButtonPrimary);
        options.allowFlipping = false;
        options.customOutputUri = mEditedUri;
        // The same uri is used as input and output, so the crop overwrites the side's image file.
        cropImageLauncher.launch(new CropImageContractOptions(mEditedUri, options));
    }

    /**
     * Rebuilds the collection chips from the database; it needs mActivity, layoutCollections and
     * labelSelectCollection set, which onCreateView does before calling it.
     */
    public void refreshCollections() {
        LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Flow flow = layoutCollections.findViewById(R.id.flowCollections);

        // Walks backwards so removing a child does not shift the indices still to visit; only the
        // Flow helper is kept.
        for (int i = layoutCollections.getChildCount()-1; i >= 0 ; i--) {
            MLog.d(LOG_TAG,"refreshCollections subview: " + layoutCollections.getChildAt(i));
            if (!(layoutCollections.getChildAt(i) instanceof Flow)) {
                layoutCollections.removeViewAt(i);
                MLog.d(LOG_TAG,"refreshCollections remove view at: " + i);
            }
        }
        // создаем элемент коллекции

        ArrayList<Collection> cols = mCoin.getCollections(mActivity.getDB());
        MLog.d(LOG_TAG,"refreshCollections size=" + cols.size());

        // The ids array has one slot per collection; for an empty list it stays empty, which
        // clears the Flow's references.
        int[] ids = new int[cols.size()];
        if (cols.isEmpty()) {
            labelSelectCollection.setText(R.string.no_selected_personal_collections);
        } else {
            labelSelectCollection.setText(R.string.menu_personal_collections);

            for (int i = 0; i < cols.size(); i++) {
                Collection col = cols.get(i);
                TextView viewOnce = (TextView)inflater.inflate(R.layout.item_personal_collection_accent, null);

                // Each chip needs a view id, since the Flow arranges views by id.
                int id = View.generateViewId();
                viewOnce.setId(id);
                viewOnce.setText(col.title);
                ids[i] = id;
                layoutCollections.addView(viewOnce);
                MLog.d(LOG_TAG,"refreshCollections add view: " + col.title);
            }
        }

        // The Flow is pointed at the new chips and its wrap mode is set to WRAP_NONE and then
        // WRAP_CHAIN, so the chips chain and wrap across lines.
        flow.setReferencedIds(ids);
        flow.setWrapMode(Flow.WRAP_NONE);
        flow.setWrapMode(Flow.WRAP_CHAIN);
    }

    /**
     * Static so other callers with a MainActivity can use it; it reports through the listener as
     * (may save, paywall requested).
     */
    public static void showLimitImages(MainActivity mActivity, OnAccessSaveImagesListener listener) {
        // проверить подписку
        if (mActivity.isSubscription()) {
            MLog.d(LOG_TAG,"showLimitImages isSubscription");
            listener.onSaveImages(true,false);
            return;
        }
        // проверить список images

        int limit = PrefUtils.getInt("images_limit", 0);
        int images = PrefUtils.getInt("images_counter", 0);

        MLog.d(LOG_TAG,"showLimitImages limit=" + limit + " images=" + images);

        // The dialog appears from ten below the limit: with limit 100, 95 gives the "soon" title
        // and access, while 100 gives the limit title and no access; 80 skips the dialog.
        if (limit != 0 && images >= (limit - 10)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AppTheme_Dialog);
            LayoutInflater inflater = mActivity.getLayoutInflater();
            @SuppressLint("InflateParams")
            final View dialogPurchaseView = inflater.inflate(R.layout.dialog_limit_images, null);

            if (images < limit) {
                builder.setTitle(R.string.alert_soon_limit_images_title);
            } else {
                builder.setTitle(R.string.alert_limit_images_title);
            }

            TextView tv = dialogPurchaseView.findViewById(R.id.tvMessage);
            // The plan name and the limit fill the format placeholders of the message string.
            String sPlan = "Standard";

            String msg = String.format(mActivity.getString(R.string.alert_limit_images_message),
                    sPlan, limit);

            tv.setText(msg);
            // The dialog can be cancelled by back or an outside tap; then neither button runs and
            // the listener is never called.
            builder.setCancelable(true);
            builder.setView(dialogPurchaseView);
            Dialog dialog = builder.create();

            dialogPurchaseView.findViewById(R.id.btnChangeTariff).setOnClickListener(v -> {
                dialog.dismiss();
                // Access depends on being below the limit, and true here asks the caller to close
                // its screen before the purchase screen opens.
                listener.onSaveImages(images < limit, true);
                // переходим в покупку
                mActivity.showPurchase(true);
            });

            dialogPurchaseView.findViewById(R.id.btnCancel).setOnClickListener(v -> {
                dialog.dismiss();
                // отказываемся от покупки
                listener.onSaveImages(images < limit, false);
            });

            dialog.show();


        } else {
            MLog.d(LOG_TAG,"showLimitImages counter < limit-10");
            // отдаём событие, что можно сохранить
            listener.onSaveImages(true,false);
        }
    }
}
