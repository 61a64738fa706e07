/*
 * Shows the details of one catalog coin or banknote type: example photos, main fields, extended
 * info, the user's personal copies, and share, price and correction actions. onCreate reads the
 * construction arguments, onCreateView hides every section, and updateViews fills and reveals the
 * sections from mCointype. Each onResume registers InfoBroadcastReceiver and starts a
 * MainAsyncTask for COMMAND_COINTYPE_INFO. The reply broadcast stores mInfo, may refresh
 * mCointype, and redraws the views; onPause unregisters the receiver. Translation requests and
 * ratings go through MainAsyncTask with a callback instead of the broadcast, and those callbacks
 * check mActivity, which onAttach sets and onDetach clears.
 */
package ru.pribeto.catalog.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.activities.ViewImageActivity;
import ru.pribeto.catalog.models.Coin;
import ru.pribeto.catalog.models.Cointype;
import ru.pribeto.catalog.models.Cointype_info;
import ru.pribeto.catalog.models.History_viewed;
import ru.pribeto.catalog.models.Search_result;
import ru.pribeto.catalog.models.Theme;
import ru.pribeto.catalog.services.MainAsyncTask;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.views.PersonalInfo;
import ru.pribeto.catalog.views.ShareCoins;

/**
 * The host must be a MainActivity, because onAttach casts the context to it. The lifecycle order
 * matters: onAttach creates the helpers, onCreate reads the arguments, onCreateView builds and
 * fills the views, and onResume requests fresh data.
 */
public class CoinFragment extends Fragment
{
    public static final String LOG_TAG = "Catalog:CoinFragment:";

    /**
     * Set in onAttach and set to null in onDetach. The async callbacks in requestTranslate and
     * mRateClickListener return early when it is null.
     */
    MainActivity mActivity;

    ScrollView scrollView;
    FrameLayout layoutCatalogPhoto;
    FrameLayout layoutCatalogPhotoHorizontal;
    FrameLayout layoutCointypeMain;
    FrameLayout layoutCointypeInfo;
    FrameLayout layoutReceivedInfo;
    FrameLayout layoutPersonalInfo;
    FrameLayout layoutButtons;
    FrameLayout layoutCorrection;

    /**
     * A new instance is created and registered in each onResume and unregistered in onPause, so
     * broadcasts reach it only between those two calls.
     */
    InfoBroadcastReceiver mInfoBroadcastReceiver;
    /**
     * onResume saves the action bar title here before replacing it with the catalog title, and
     * onPause puts it back.
     */
    String mLastTitle;

    /**
     * A subject_id of 2 selects the banknote info layout and banknote texts; any other value
     * selects the coin ones. The field is read from the arguments and may be updated or replaced
     * by the info broadcast.
     */
    private Cointype mCointype = null;
    /**
     * A copy of the id taken in onCreate. onResume sends it in place of mCointype.id when
     * mCointype is null.
     */
    private long mCointypeID = 0;
    /**
     * When not null, its tokens are highlighted in the main fields, the description, the
     * composition, the series and the themes.
     */
    private Search_result mSearchResult;
    /**
     * Stays null until a COMMAND_COINTYPE_INFO reply brings it, so updateViews skips the info
     * section until then.
     */
    private Cointype_info mInfo;
    /**
     * Upload image URLs handed to PersonalInfo. They are replaced by the recognition results when
     * the screen comes from a catalog search.
     */
    String mSide1_url;
    String mSide2_url;
    /**
     * True when the screen is opened from the history list; updateViews then does not call
     * History_viewed.add.
     */
    boolean mIsHistory = false;
    /**
     * When true, updateViews scrolls the page to the bottom after layout.
     */
    boolean mScrollDown = false;
    private PersonalInfo mPersonalInfo;
    private ShareCoins mShareCoins;

    boolean mIsEdited = false;
    /**
     * Aspect values that the image loader reports for the first and second example photo. If both
     * are at least 1.5, the horizontal photo layout is shown.
     */
    float mAspect1 = (float) 0.0;
    float mAspect2 = (float) 0;
    /**
     * Counts the image-load callbacks. Each updateCatalogPhoto call starts four loads: two photos
     * in each of the two layouts.
     */
    int mCountLoadImageCallback = 0;
    /**
     * The last rating sent successfully: "like", "dislike" or empty. A click on the button
     * matching it sends nothing.
     */
    String currentTranslateRate = "";

    public CoinFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param cointype    Parameter cointype object.
     * @param isHistory True if the fragment is called from the history list, false otherwise.
     * @param scrollDown True to scroll the view to the bottom.
     * @return A new instance of fragment CoinFragment.
     */
    public static CoinFragment newInstance(Cointype cointype, String side1_url, String side2_url, boolean isHistory, Search_result search_result, boolean scrollDown) {
        // All values go into the arguments, so a fragment recreated by the system through the
        // empty constructor gets them back in onCreate. cointype must not be null because its id
        // is read there.
        CoinFragment fragment = new CoinFragment();

        Bundle args = new Bundle();
        args.putParcelable("cointype", cointype);
        args.putBoolean("is_history", isHistory);
        args.putParcelable("search_result", search_result);
        args.putBoolean("scroll_down", scrollDown);
        args.putString("side1_url", side1_url);
        args.putString("side2_url", side2_url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MLog.d(LOG_TAG, " onCreate");
        super.onCreate(savedInstanceState);
        // requireArguments throws IllegalStateException if the fragment was built without
        // arguments, so it must be created through newInstance.
        Bundle args = requireArguments();
        mCointype = args.getParcelable("cointype");
        // Kept separately so that onResume still has an id if mCointype is null.
        mCointypeID = mCointype.id;
        mIsHistory = args.getBoolean("is_history");
        mSearchResult = args.getParcelable("search_result");
        mScrollDown = args.getBoolean("scroll_down");
        mSide1_url = args.getString("side1_url");
        mSide2_url = args.getString("side2_url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        MLog.d(LOG_TAG, " onCreateView");

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_coin, container, false);

        scrollView = view.findViewById(R.id.layoutScrollView);
        layoutCatalogPhoto = view.findViewById(R.id.layoutCatalogPhoto);
        layoutCatalogPhotoHorizontal = view.findViewById(R.id.layoutCatalogPhotoHorizontal);
        layoutCointypeMain = view.findViewById(R.id.layoutCointypeMain);
        // Banknotes (subject_id 2) use their own info layout and the coin one is hidden; otherwise
        // the reverse. layoutCointypeInfo holds whichever layout is in use, so every later lookup
        // of info views searches only that layout.
        if (mCointype.subject_id == 2) {
            layoutCointypeInfo = view.findViewById(R.id.layoutCointypeInfoBanknote);
            View boofer = view.findViewById(R.id.layoutCointypeInfo);
            boofer.setVisibility(View.GONE);
        } else {
            layoutCointypeInfo = view.findViewById(R.id.layoutCointypeInfo);
            View boofer = view.findViewById(R.id.layoutCointypeInfoBanknote);
            boofer.setVisibility(View.GONE);
        }
        layoutReceivedInfo = view.findViewById(R.id.layoutReceivedInfo);
        layoutPersonalInfo = view.findViewById(R.id.layoutPersonalInfo);
        layoutButtons = view.findViewById(R.id.layoutButtons);
        layoutCorrection = view.findViewById(R.id.layoutCorrection);

        // Every section starts hidden. Each update method shows its own section once it is filled,
        // and the photo section appears only after the image callbacks have counted to four.
        layoutCatalogPhoto.setVisibility(View.GONE);
        layoutCatalogPhotoHorizontal.setVisibility(View.GONE);
        layoutReceivedInfo.setVisibility(View.GONE);
        layoutCointypeMain.setVisibility(View.GONE);
        layoutCointypeInfo.setVisibility(View.GONE);
        layoutPersonalInfo.setVisibility(View.GONE);
        layoutButtons.setVisibility(View.GONE);
        layoutCorrection.setVisibility(View.GONE);

        // On first creation mInfo is still null, so the info section stays hidden until the
        // broadcast delivers it.
        updateViews();

        return view;
    }

    // Обновить все View. **********************************************************************************************
    private void updateViews() {

        // Does nothing while mCointype is null. The info broadcast can set it and call this method
        // again.
        if (mCointype != null) {
            MLog.d(LOG_TAG, "updateViews ID:" + mCointype.id);

            updateCatalogPhoto();
            updateCointypeMain();
            if (mInfo != null) {
                updateCointypeInfo();
            }
            // Runs on every call, including the calls made from the broadcast receiver when the
            // type changes.
            if (!mIsHistory) {
                History_viewed.add(mActivity.getDB(), mCointype.id, mCointype.subject_id);
            }
            updatePersonalInfo();
            updateShareCoin();
            updateCorrection();

            if (mScrollDown) {
                // Posting delays the scroll until the view has been laid out, so fullScroll works
                // with the final content height.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        }
    }

    // Обновить Catalog Photo. ************************************************************************************************
    private void updateCatalogPhoto() {

        // The list passed to ViewImageActivity. A photo view's tag, 0 or 1, is its index in this
        // list.
        final ArrayList<String> urls = new ArrayList<>();
        urls.add(mCointype.example1_url);
        urls.add(mCointype.example2_url);

        // One callback serves all four loads. Each finished load makes its view open the
        // full-screen viewer, records the aspect by view id, and increments the counter. From the
        // fourth callback on, a layout is chosen. For example, aspects 1.6 and 1.8 are both at
        // least 1.5, so the horizontal layout is shown; aspects 1.6 and 1.2 show the vertical one.
        final MainActivity.LoadImageCallback loadImageCallback = new MainActivity.LoadImageCallback() {
            @Override
            public void OnFinished(View iv, float aspect) {
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the tag set before loading: 0 for the first example and 1 for the
                        // second.
                        int index = (int) view.getTag();
                        Intent intent = new Intent(mActivity.getBaseContext(), ViewImageActivity.class);
                        intent.putStringArrayListExtra("urls_images", urls );
                        intent.putExtra("url_index", index );
                        intent.putExtra("title_id", R.string.show_catalog_photo );
                        startActivity(intent);
                    }
                });

                // Both layouts reuse the ids ivCatalogPhoto1 and ivCatalogPhoto2, so each aspect
                // field is written by two loads of the same URL.
                if (iv.getId() == R.id.ivCatalogPhoto1) {
                    mAspect1 = aspect;
                } else if (iv.getId() == R.id.ivCatalogPhoto2) {
                    mAspect2 = aspect;
                }
                mCountLoadImageCallback++;
                MLog.d(LOG_TAG, "loadImageCallback cnt=" + mCountLoadImageCallback);
                // The counter is a field that is not reset here. After updateViews runs again,
                // every further callback repeats this choice.
                if (mCountLoadImageCallback >= 4) {
                    if ((mAspect1 >= 1.5) && (mAspect2 >= 1.5)) {
                        layoutCatalogPhotoHorizontal.setVisibility(View.VISIBLE);
                    } else {
                        layoutCatalogPhoto.setVisibility(View.VISIBLE);
                    }
                 }
            }
        };

        ImageView ivCatalogPhoto;

        // Loads both examples into the vertical layout and tags each view with its index into
        // urls.
        ivCatalogPhoto = layoutCatalogPhoto.findViewById(R.id.ivCatalogPhoto1);
        ivCatalogPhoto.setTag(0);
        MainActivity.displayImageLoader(
                mCointype.example1_url, ivCatalogPhoto, R.id.pbCatalogPhoto1,
                loadImageCallback);
        ivCatalogPhoto = layoutCatalogPhoto.findViewById(R.id.ivCatalogPhoto2);
        ivCatalogPhoto.setTag(1);
        MainActivity.displayImageLoader(
                mCointype.example2_url, ivCatalogPhoto, R.id.pbCatalogPhoto2,
                loadImageCallback);

        // Loads the same two images into the horizontal layout, so whichever layout is chosen
        // already holds its pictures.
        ivCatalogPhoto = layoutCatalogPhotoHorizontal.findViewById(R.id.ivCatalogPhoto1);
        ivCatalogPhoto.setTag(0);
        MainActivity.displayImageLoader(
                mCointype.example1_url, ivCatalogPhoto, R.id.pbCatalogPhoto1,
                loadImageCallback);
        ivCatalogPhoto = layoutCatalogPhotoHorizontal.findViewById(R.id.ivCatalogPhoto2);
        ivCatalogPhoto.setTag(1);
        MainActivity.displayImageLoader(
                mCointype.example2_url, ivCatalogPhoto, R.id.pbCatalogPhoto2,
                loadImageCallback);
    }

    // Обновить Cointype Main информацию. ************************************************************************************************
    private void updateCointypeMain() {
        TextView tvKmCode = layoutCointypeMain.findViewById(R.id.tvKmCode);
        TextView tvTitle = layoutCointypeMain.findViewById(R.id.tvTitle);
        TextView tvCountry = layoutCointypeMain.findViewById(R.id.tvCountry);
        TextView tvStartYear = layoutCointypeMain.findViewById(R.id.tvStartYear);
        TextView tvEndYear = layoutCointypeMain.findViewById(R.id.tvEndYear);
        TextView tvNominal = layoutCointypeMain.findViewById(R.id.tvNominal);
        TextView tvCurrency = layoutCointypeMain.findViewById(R.id.tvCurrency);

        // With a search result, each field goes through highlightTokens with the result's tokens;
        // otherwise plain text is set. country and currency are dereferenced in both branches.
        if (mSearchResult != null) {
            tvKmCode.setText(mActivity.highlightTokens(mCointype.km_code, mSearchResult.tokens));
            tvTitle.setText(mActivity.highlightTokens(mCointype.title, mSearchResult.tokens));
            tvCountry.setText(mActivity.highlightTokens(mCointype.country.title, mSearchResult.tokens));
            // A year of 0 shows as empty text. For example, start_year 1997 and end_year 0 show
            // "1997" and nothing.
            CharSequence year = mCointype.start_year == 0 ? "" : mActivity.highlightTokens(String.valueOf(mCointype.start_year), mSearchResult.tokens);
            tvStartYear.setText(year);
            year = mCointype.end_year == 0 ? "" : mActivity.highlightTokens(String.valueOf(mCointype.end_year), mSearchResult.tokens);
            tvEndYear.setText(year);
            tvNominal.setText(mActivity.highlightTokens(mCointype.nominal, mSearchResult.tokens));
            tvCurrency.setText(mActivity.highlightTokens(mCointype.currency.title, mSearchResult.tokens));
        } else {
            tvKmCode.setText(mCointype.km_code);
            tvTitle.setText(mCointype.title);
            tvCountry.setText(mCointype.country.title);
            String year = mCointype.start_year == 0 ? "" : String.valueOf(mCointype.start_year);
            tvStartYear.setText(year);
            year = mCointype.end_year == 0 ? "" : String.valueOf(mCointype.end_year);
            tvEndYear.setText(year);
            tvNominal.setText(mCointype.nominal);
            tvCurrency.setText(mCointype.currency.title);
        }

        layoutCointypeMain.setVisibility(View.VISIBLE);
    }

    // Обновить Cointype Info информацию. ************************************************************************************************
    private void updateCointypeInfo() {
        // findViewById returns null for any view the chosen info layout lacks, so most of these
        // views are null-checked below. tvSeries, tvTheme, tvColnect and the translation controls
        // are used without a check, so both layouts must contain them.
        TextView tvSeries = layoutCointypeInfo.findViewById(R.id.tvSeries);
        TextView tvDistribution = layoutCointypeInfo.findViewById(R.id.tvDistribution);
        TextView tvMint = layoutCointypeInfo.findViewById(R.id.tvMint);
        TextView tvDescription = layoutCointypeInfo.findViewById(R.id.tvDescription);
        TextView tvComposition = layoutCointypeInfo.findViewById(R.id.tvComposition);
        TextView tvCompositionDetails = layoutCointypeInfo.findViewById(R.id.tvCompositionDetails);
        TextView tvEdge = layoutCointypeInfo.findViewById(R.id.tvEdge);
        TextView tvOrientation = layoutCointypeInfo.findViewById(R.id.tvOrientation);
        TextView tvShape = layoutCointypeInfo.findViewById(R.id.tvShape);
        TextView tvRim = layoutCointypeInfo.findViewById(R.id.tvRim);
        TextView tvWeight = layoutCointypeInfo.findViewById(R.id.tvWeight);
        TextView tvDiameter = layoutCointypeInfo.findViewById(R.id.tvDiameter);
        TextView tvThickness = layoutCointypeInfo.findViewById(R.id.tvThickness);
        TextView tvMintage = layoutCointypeInfo.findViewById(R.id.tvMintage);
        TextView tvTheme = layoutCointypeInfo.findViewById(R.id.tvTheme);
        TextView tvPrinter = layoutCointypeInfo.findViewById(R.id.tvPrinter);
        TextView tvSize = layoutCointypeInfo.findViewById(R.id.tvSize);

        TextView tvColnect = layoutCointypeInfo.findViewById(R.id.tvColnect);
        TextView btnRequestTranslate = layoutCointypeInfo.findViewById(R.id.btnRequestTranslate);
        TextView tvShowOriginal = layoutCointypeInfo.findViewById(R.id.btnShowOriginal);
        LinearLayout layoutRateTranslate = layoutCointypeInfo.findViewById(R.id.layoutRateTranslate);

        // All translation controls are hidden on each call, and the branch below shows the one
        // that applies.
        btnRequestTranslate.setVisibility(View.GONE);
        tvShowOriginal.setVisibility(View.GONE);
        layoutRateTranslate.setVisibility(View.GONE);

        MLog.d(LOG_TAG, "update mInfo=" + mInfo);
        MLog.d(LOG_TAG, "update mInfo.series=" + mInfo.series);

        // Распределяем информацию после обновления.
        if (tvDistribution != null) {
            tvDistribution.setText(mInfo.distribution);
        }
        if (tvMint != null) {
            tvMint.setText(mInfo.mint);
        }
        if (tvCompositionDetails != null) {
            tvCompositionDetails.setText(mInfo.composition_details);
        }
        if (tvEdge != null) {
            tvEdge.setText(mInfo.edge);
        }
        if (tvOrientation != null) {
            tvOrientation.setText(mInfo.orientation);
        }
        if (tvShape != null) {
            tvShape.setText(mInfo.shape);
        }
        if (tvRim != null) {
            tvRim.setText(mInfo.rim);
        }
        if (tvWeight != null) {
            tvWeight.setText(mInfo.weight);
        }
        if (tvDiameter != null) {
            tvDiameter.setText(mInfo.diameter);
        }
        if (tvThickness != null) {
            tvThickness.setText(mInfo.thickness);
        }
        if (tvMintage != null) {
            tvMintage.setText(mInfo.mintage);
        }
        if (tvPrinter != null) {
            tvPrinter.setText(mInfo.printer);
        }
        if (tvSize != null) {
            tvSize.setText(mInfo.size);
        }

        String description;
        // A non-empty translation is shown in preference to the original, with an underlined link
        // that opens the original in a dialog. Otherwise the original is shown, and the request
        // link appears only when there is an original text to translate.
        if (mInfo.translated_description != null && !mInfo.translated_description.isEmpty()) {
            // Перевод есть.
            description = mInfo.translated_description;
            tvShowOriginal.setPaintFlags(tvShowOriginal.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            tvShowOriginal.setOnClickListener(v -> showOriginalDescription());
            tvShowOriginal.setVisibility(View.VISIBLE);
        } else {
            // Нет перевода.
            description = mInfo.description;
            if (description != null && !description.isEmpty()) {
                btnRequestTranslate.setVisibility(View.VISIBLE);
                btnRequestTranslate.setPaintFlags(btnRequestTranslate.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                btnRequestTranslate.setOnClickListener(v -> requestTranslate());
                btnRequestTranslate.setVisibility(View.VISIBLE);
            }
        }

        // The chosen description is highlighted when a search result exists, so the search tokens
        // are marked in the translated text whenever a translation is shown.
        if (mSearchResult != null) {
            if(tvDescription != null) {
                tvDescription.setText(mActivity.highlightTokens(description, mSearchResult.tokens));
            }
            if (tvComposition != null) {
                tvComposition.setText(mActivity.highlightTokens(mInfo.composition, mSearchResult.tokens));
            }
        } else {
            if(tvDescription != null) {
                tvDescription.setText(description);
            }
            if (tvComposition != null) {
                tvComposition.setText(mInfo.composition);
            }
        }

        SpannableStringBuilder stringBuilder;
        // When there is a search, the highlighted builder replaces the plain one. The click and
        // italic spans then cover the whole series title. The click spans (here and on the themes)
        // have a higher priority, so they draw first and the highlight's text colour stays on top
        // of the link colour.
        if (mInfo.series != null) {
            stringBuilder = new SpannableStringBuilder(mInfo.series.title);
            if (mSearchResult != null) {
                stringBuilder = mActivity.highlightTokens(mInfo.series.title, mSearchResult.tokens);
            }
            stringBuilder.setSpan(new ClickableSpan() {
                /**
                 * Performs the click action associated with this span.
                 *
                 * @param widget
                 */
                @Override
                public void onClick(View widget) {
                    // The click opens the country list filtered by this series for the current
                    // subject.
                    mActivity.showCountries(mCointype.subject_id, mInfo.series, null);
                }
            }, 0, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE | 1 << Spannable.SPAN_PRIORITY_SHIFT);
            // The italic style covers the same full range as the click span.
            stringBuilder.setSpan(new StyleSpan(Typeface.ITALIC), 0, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvSeries.setText(stringBuilder);
            tvSeries.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // Clears any series left from an earlier call.
            tvSeries.setText("");
        }
        if (mInfo.themes != null && !mInfo.themes.isEmpty()) {
            // Themes are joined with ", ". With "Space" and "Sport": the first span covers 0..5
            // and the builder becomes "Space, " (length 7); the second span covers 7..12 and the
            // builder becomes "Space, Sport, " (length 14); finally the last two characters are
            // deleted, leaving "Space, Sport".
            stringBuilder = new SpannableStringBuilder("");
            int start;
            int finish;
            for (final Theme theme : mInfo.themes) {
                start = stringBuilder.length();
                // finish is computed from theme.title's length before the append, so the span
                // covers the title but not the separator. This assumes the appended text has the
                // same length as the title.
                finish = stringBuilder.length() + theme.title.length();
                if (mSearchResult != null) {
                    stringBuilder.append(mActivity.highlightTokens(theme.title, mSearchResult.tokens)).append(", ");
                } else {
                    stringBuilder.append(theme.title).append(", ");
                }
                // Each click span captures its own theme from the loop, so clicking one opens the
                // country list for that theme only.
                stringBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        mActivity.showCountries(mCointype.subject_id, null, theme);
                    }
                }, start, finish, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE | 1 << Spannable.SPAN_PRIORITY_SHIFT);
                stringBuilder.setSpan(new StyleSpan(Typeface.ITALIC), start, finish, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Removes the trailing ", ". The list is non-empty in this branch, so at least two
            // characters are present.
            stringBuilder.delete(stringBuilder.length() - 2, stringBuilder.length());
            tvTheme.setText(stringBuilder);
            tvTheme.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            tvTheme.setText("");
        }

        // The text_colnect resource must contain "Colnect": indexOf returns -1 otherwise, and
        // setSpan rejects a negative start. Only that word becomes clickable and opens the Colnect
        // site.
        int start = getString(R.string.text_colnect).indexOf("Colnect");
        int finish = start + "Colnect".length();
        stringBuilder =
                new SpannableStringBuilder(getString(R.string.text_colnect));
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://colnect.com/"));
                mActivity.startActivity(intent);
            }
        }, start, finish, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new StyleSpan(Typeface.ITALIC), start, finish, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvColnect.setText(stringBuilder);
        tvColnect.setMovementMethod(LinkMovementMethod.getInstance());

        layoutCointypeInfo.setVisibility(View.VISIBLE);
    }

    // Обновить Personal Info. **************************************************************************************************************************
    private void updatePersonalInfo() {

        // Called again from the refresh listener, the dialog-close listener and the collection
        // update below. Each call therefore resets PersonalInfo and sets every listener anew.
        Button btnPersonalInfo = layoutButtons.findViewById(R.id.btnPersonalInfo);

        mPersonalInfo.setForceRefresh();
        // The default images are the side URLs from the arguments; a catalog search with
        // recognition results replaces them below.
        mPersonalInfo.setUploadImages(mSide1_url, mSide2_url);
        MainActivity.FindInCatalog findInCatalog = mActivity.getFindInCatalog();
        // When the screen comes from a catalog search, the add button text is chosen per
        // subject_id: banknote for 2, coin otherwise.
        if (findInCatalog.isFind) {
            mPersonalInfo.setAddButtonResourceId((mCointype.subject_id == 2) ? R.string.btn_this_banknote : R.string.btn_this_coin);
            if (findInCatalog.recogn != null) {
                // Requires at least two classify entries: the first supplies side one and the
                // second supplies side two.
                mPersonalInfo.setUploadImages(findInCatalog.recogn.classify.get(0).upload_url, findInCatalog.recogn.classify.get(1).upload_url);
            }
        }
        mPersonalInfo.show(mCointype, null,
                scrollView,
                new PersonalInfo.OnNeedRefreshListener() {
                    @Override
                    public void onRefresh(int personal_info_id) {
                        updatePersonalInfo();
                    }
                });

        btnPersonalInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPersonalInfo.add(mCointype, null, "",
                        new PersonalInfo.OnDialogCloseListener() {
                            @Override
                            public void dialogClose() {
                                updatePersonalInfo();
                            }
                        });
            }
        });

        Button btnSelectCollection = layoutButtons.findViewById(R.id.btnSelectCollection);
        btnSelectCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Personal collections require a subscription. Without one, the paywall is shown,
                // and its action opens the purchase screen.
                if (mActivity.isSubscription()) {
                    UILApplication.reportEvent("PersonalCollectionTypeShowEdit", mCointype.subject_id);
                    SelectCollectionDialog fragment =
                            SelectCollectionDialog.newInstance(
                                    Coin.getCoinsByFlag(mActivity.getDB(), -1, mCointype)
                            );
                    fragment.setOnUpdateCoinCollections(() -> CoinFragment.this.updatePersonalInfo());
                    fragment.show(mActivity.getSupportFragmentManager(), "dialogSelectCollection");
                } else {
                    mActivity.showCollectionsPaywall(() -> {
                        mActivity.showPurchase(true);
                    });
                }
            }
        });

        layoutPersonalInfo.setVisibility(View.VISIBLE);
        layoutButtons.setVisibility(View.VISIBLE);

    }

    // Обновить кнопки Share Coin. *******************************************************************************************************************
    private void updateShareCoin() {
        MLog.d(LOG_TAG, "updateShareCoin");
        Button btnCoinShare = layoutButtons.findViewById(R.id.btnCoinShare);

        btnCoinShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled while the share dialog is open and enabled again in dialogClose, so a
                // second tap cannot open another dialog.
                btnCoinShare.setEnabled(false);
                mShareCoins.show(mCointype, null,
                        new ShareCoins.OnDialogCloseListener() {
                            @Override
                            public void dialogClose() {
                                btnCoinShare.setEnabled(true);
                            }
                        });
            }
        });

        Button btnCoinPrice = layoutButtons.findViewById(R.id.btnCoinPrice);

        btnCoinPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the price lots for this type id and subject, with "CoinPrice" as the third
                // argument.
                mActivity.showPricelots(mCointype.id, mCointype.subject_id, "CoinPrice");
            }
        });

    }

    // Обновить панель Correction. *********************************************************************************************************************************
    private void updateCorrection() {
        TextView btnCorrection = layoutCorrection.findViewById(R.id.btnCorrection);
        // Underlined like the other text links. A tap opens the correction dialog for this type.
        btnCorrection.setPaintFlags(btnCorrection.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        btnCorrection.setOnClickListener(v -> mActivity.show_dialog_corrections(mCointype));
        layoutCorrection.setVisibility(View.VISIBLE);
    }

    // Класс специального обработчика broadcast. *******************************************************************************************************************
    public class InfoBroadcastReceiver extends BroadcastReceiver {
        public InfoBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra("status", 0);
            String message = intent.getStringExtra("message");
            MLog.d(LOG_TAG, "receive BROADCAST=" + status);
            switch (status) {
                case 3:
                    MLog.d(LOG_TAG, "receive BROADCAST start");
                    mActivity.showProgressBar();
                    break;
                case 1:
                    MLog.d(LOG_TAG, "receive BROADCAST ok");
                    mActivity.hideProgressBar();

                    Bundle output = intent.getBundleExtra("output");
                    // Status 1 requires the output bundle. Only COMMAND_COINTYPE_INFO is acted on;
                    // every other command is ignored.
                    int command = output.getInt("command", 0);
                    MLog.d(LOG_TAG, "command=" + command);
                    switch (command) {
                        case MainAsyncTask.COMMAND_COINTYPE_INFO:
                            if (output.getBoolean("success")) {
                                MLog.d(LOG_TAG, "mInfo success=1");

                                // A returned type redraws the views only when update against the
                                // stored type, using the database, returns true. With no stored
                                // type, the returned one is adopted and drawn.
                                Cointype cointype = output.getParcelable("cointype");
                                if (cointype != null) {
                                    if (mCointype != null) {
                                        if (mCointype.update(mActivity.getDB(), cointype)) {
                                            updateViews();
                                        }
                                    } else {
                                        mCointype = cointype;
                                        updateViews();
                                    }
                                }

                                // mInfo takes the reply's value even when that value is null; a
                                // null leaves the info section as it was drawn.
                                mInfo = output.getParcelable("cointype_info");
                                if (mInfo != null) {
                                    MLog.d(LOG_TAG, "mInfo.series=" + mInfo.series);
                                    updateCointypeInfo();
                                }
                            } else {
                                MLog.e(LOG_TAG, "error=" + output.getString("error"));
                                // On failure the user sees the not-found message, while the
                                // server's error text goes only to the log.
                                mActivity.showError(getResources().getString(R.string.cointype_not_found));
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 0:
                    MLog.d(LOG_TAG, "receive BROADCAST ignore");
                    mActivity.hideProgressBar();
                    break;
                case 2:
                    MLog.e(LOG_TAG, "receive BROADCAST error:" + message);
                    mActivity.hideProgressBar();
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.d(LOG_TAG, " onResume");

        // The current title is saved before setTitle replaces it with the coin or banknote catalog
        // title; onPause restores it.
        mLastTitle = mActivity.actionBar.getTitle().toString();
        mActivity.setTitle((mCointype.subject_id == 2) ? R.string.banknote_catalog : R.string.coin_catalog);
        mInfoBroadcastReceiver = new InfoBroadcastReceiver();
        IntentFilter gotIt = new IntentFilter();
        gotIt.addAction("ru.pribeto.catalog.action.broadcast.updated");
        gotIt.addCategory(Intent.CATEGORY_DEFAULT);
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering broadcasts to this receiver.
        ContextCompat.registerReceiver(mActivity, mInfoBroadcastReceiver, gotIt, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Clears the progress bar and error left by the previous screen; the new request's start
        // broadcast shows the progress bar again.
        mActivity.hideProgressBar();
        mActivity.hideError();
        mIsEdited = false;

        // Получаем информацию.
        Bundle bundle = new Bundle();
        // Runs on every resume, so the info is fetched again after returning from another screen.
        // The reply arrives through the receiver registered above.
        bundle.putInt("command", MainAsyncTask.COMMAND_COINTYPE_INFO);
        bundle.putLong("subject_id", mCointype.subject_id);
        if (mCointype != null) {
            bundle.putLong("cointype_id", mCointype.id);
            String km_code = mCointype.km_code;
        } else {
            bundle.putLong("cointype_id", mCointypeID);
        }
        (new MainAsyncTask()).start(bundle);
    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.d(LOG_TAG, " onPause");
        // Pairs with the registration in onResume and uses the same instance, so no receiver stays
        // registered while the fragment is paused.
        mActivity.unregisterReceiver(mInfoBroadcastReceiver);
        mActivity.setTitle(mLastTitle);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        MLog.d(LOG_TAG, " onAttach");

        // Throws ClassCastException unless the host is a MainActivity.
        mActivity = (MainActivity) context;

        // The PersonalInfo and ShareCoins helpers are created for this activity on each attach and
        // released in onDetach. PersonalInfo is kept always expanded on this screen.
        mPersonalInfo = new PersonalInfo(mActivity);
        mPersonalInfo.setEventPrefix("Coin");
        mPersonalInfo.setAlwaysExpanded();

        mShareCoins = new ShareCoins(mActivity);
        mShareCoins.setEventPrefix("Coin");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MLog.d(LOG_TAG, " onDetach");
        // Drops the references to the activity and its helpers. The pending async callbacks check
        // mActivity and stop.
        mShareCoins = null;
        mPersonalInfo = null;
        mActivity = null;
    }

    public interface OnCoinFragmentInteractionListener {
        void onCoinFragmentInteraction(Uri uri);
    }

    /**
     * Shows the untranslated mInfo.description in a cancelable dialog with a close button. It is
     * reached only from the link that is set up when a translation is displayed.
     */
    private void showOriginalDescription() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AppTheme_Dialog_NoActionBar);
        final View layoutDialog = this.getLayoutInflater().inflate(R.layout.dialog_original_description, null);

        final TextView tvMessage = layoutDialog.findViewById(R.id.tvMessage);
        tvMessage.setText(mInfo.description);

        builder.setView(layoutDialog);
        builder.setPositiveButton(R.string.button_close, (dialogInterface, i) -> dialogInterface.dismiss());
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * Sends COMMAND_REQUEST_TRANSLATE for this type and handles the reply in a callback instead of
     * the broadcast. The request link is hidden while waiting and comes back for any failure
     * except "translate later".
     */
    private void requestTranslate() {
        final Bundle bundle = new Bundle();
        bundle.putInt("command", MainAsyncTask.COMMAND_REQUEST_TRANSLATE);
        bundle.putLong("subject_id", mCointype.subject_id);
        bundle.putLong("cointype_id", mCointype.id);

        final MainAsyncTask mainAsyncTask = new MainAsyncTask();
        // The views are looked up before the request, so the callback updates these same
        // instances.
        final TextView tvDescription = layoutCointypeInfo.findViewById(R.id.tvDescription);
        final TextView btnRequestTranslate = layoutCointypeInfo.findViewById(R.id.btnRequestTranslate);
        final LinearLayout layoutRateTranslate = layoutCointypeInfo.findViewById(R.id.layoutRateTranslate);

        final ImageButton btnLike = layoutCointypeInfo.findViewById(R.id.btnLike);
        final ImageButton btnDislike = layoutCointypeInfo.findViewById(R.id.btnDislike);

        btnRequestTranslate.setVisibility(View.GONE);

        mActivity.showProgressBar();

        mainAsyncTask.start(bundle, data -> {
            MLog.d(LOG_TAG, "callback: called");
            // The reply can arrive after the user has left and onDetach has cleared mActivity.
            if (mActivity == null) return;
            mActivity.hideProgressBar();
            // A broadcast_status of 1 means the task completed; any other value, including a
            // missing one, shows the general error and brings the request link back.
            if (data.getInt("broadcast_status", 0) == 1) {
                boolean success = data.getBoolean("success", false);
                if (success) {
                    // Defaults to 1 when the key is missing. A reply for a different subject is
                    // dropped.
                    long subject_id = data.getLong("subject_id", 1);
                    if (subject_id != mCointype.subject_id) {
                        return;
                    }
                    // The translation replaces the description text directly and mInfo is not
                    // changed. The rating row appears, with both buttons sharing
                    // mRateClickListener.
                    tvDescription.setText(data.getString("translated_description", ""));
                    layoutRateTranslate.setVisibility(View.VISIBLE);
                    btnLike.setOnClickListener(mRateClickListener);
                    btnDislike.setOnClickListener(mRateClickListener);
                } else {
                    String error = data.getString("error");
                    // This error shows its own alert and keeps the request link hidden. Any other
                    // failure shows the general alert and restores the link for a retry.
                    if ("translate later".equals(error)) {
                        mActivity.showAlert(getResources().getString(R.string.alert_translate_later), null);
                    } else {
                        mActivity.showAlert(getResources().getString(R.string.defaultErrorMsg), null);
                        btnRequestTranslate.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                mActivity.showAlert(getResources().getString(R.string.defaultErrorMsg), null);
                btnRequestTranslate.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shared by the like and dislike buttons. It identifies the pressed button by comparing it
     * with the views found in layoutCointypeInfo. For example, with currentTranslateRate "like",
     * another tap on like sends nothing, while a tap on dislike sends "dislike".
     */
    View.OnClickListener mRateClickListener = v -> {
        final ImageButton btnLike = layoutCointypeInfo.findViewById(R.id.btnLike);
        final ImageButton btnDislike = layoutCointypeInfo.findViewById(R.id.btnDislike);
        final String rate;
        if (v == btnLike) {
            rate = "like";
        } else if (v == btnDislike) {
            rate = "dislike";
        } else {
            rate = null;
        }
        // Некорретный вариант.
        if (rate == null) return;
        // Режим не меняеться.
        if (rate.equals(currentTranslateRate)) return;

        final Bundle bundle = new Bundle();
        bundle.putInt("command", MainAsyncTask.COMMAND_RATE_TRANSLATE);
        bundle.putLong("subject_id", mCointype.subject_id);
        bundle.putLong("cointype_id", mCointype.id);
        bundle.putString("rate", rate);

        final MainAsyncTask mainAsyncTask = new MainAsyncTask();

        // Both buttons are disabled while the request runs, so two ratings cannot overlap. They
        // are enabled again at the end of the callback.
        btnLike.setEnabled(false);
        btnDislike.setEnabled(false);

        mActivity.showProgressBar();

        mainAsyncTask.start(bundle, data -> {
            MLog.d(LOG_TAG, "callback: called");
            // The reply can arrive after the user has left and onDetach has cleared mActivity.
            if (mActivity == null) return;
            mActivity.hideProgressBar();
            if (data.getInt("broadcast_status", 0) == 1) {
                boolean success = data.getBoolean("success", false);
                if (success) {
                    long subject_id = data.getLong("subject_id", 1);
                    if (subject_id != mCointype.subject_id) {
                        return;
                    }
                    // On success, the pressed button gets its liked or disliked image and the
                    // other button gets its plain image. currentTranslateRate records the rate, so
                    // a repeat tap is skipped.
                    if (v == btnLike) {
                        btnLike.setImageResource(R.drawable.ic_liked);
                        btnDislike.setImageResource(R.drawable.ic_dislike);
                        currentTranslateRate = "like";
                    } else {
                        btnLike.setImageResource(R.drawable.ic_like);
                        btnDislike.setImageResource(R.drawable.ic_disliked);
                        currentTranslateRate = "dislike";
                    }
                } else {
                    mActivity.showAlert(getResources().getString(R.string.defaultErrorMsg), null);
                    // After a failure the stored rate is cleared, so either button can send again.
                    currentTranslateRate = "";
                }
            } else {
                mActivity.showAlert(getResources().getString(R.string.defaultErrorMsg), null);
                currentTranslateRate = "";
            }
            btnLike.setEnabled(true);
            btnDislike.setEnabled(true);
        });
    };
}
