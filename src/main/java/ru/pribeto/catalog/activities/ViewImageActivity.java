/*
 * Full-screen pager over a list of image URLs that opens at a given index and can crop the page
 * shown. State sits in static fields because the static nested ViewImageFragment reads the URL
 * list, pager, display options and crop flag directly. MyAdapter creates one fragment per
 * position. A crop overwrites the image file in place, then the cached copies are evicted and that
 * page reloads. Leaving by Back or Up returns the list of cropped positions, with RESULT_OK if any
 * crop succeeded and RESULT_CANCELED otherwise.
 */
package ru.pribeto.catalog.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;
import ru.pribeto.catalog.views.TouchImageView;

public class ViewImageActivity extends AppCompatActivity {

    public static final String LOG_TAG = "Catalog::ViewImageActivity";
    public final static String TAG_URLS = "urls_images";
    public final static String TAG_INDEX = "url_index";
    public final static String TAG_ENABLE_CROP = "enable_crop";
    public final static String TAG_ID_TITLE = "title_id";
    public final static String TAG_CROPPED = "cropped";

    /**
     * Static so the page fragments can read them. Each onCreate overwrites them.
     */
    static ArrayList<String> mUrls;
    static int mIndex;
    static DisplayImageOptions options;
    static boolean enableCrop;
    /**
     * Becomes true after the first successful crop and picks the result code on exit.
     */
    private boolean isChanged = false;
    // Pages cropped during this visit; both exits hand them on so each cropped side is marked.
    private final ArrayList<Integer> mCropped = new ArrayList<>();
    static ViewPager2 mPager;
    static MyAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        MLog.d("Catalog:", "ViewImageActivity create");
        setSupportActionBar(findViewById(R.id.toolbar));

        MainActivity.set_Language(ViewImageActivity.this, PrefUtils.getString("language.code", ""));
        Intent intent = this.getIntent();
        // The urls extra must be present, since its size is read below.
        mUrls =  intent.getStringArrayListExtra(TAG_URLS);
        mIndex = intent.getIntExtra(TAG_INDEX, 0);
        int titleId = intent.getIntExtra(TAG_ID_TITLE, R.string.show_your_photo);
        enableCrop = intent.getBooleanExtra(TAG_ENABLE_CROP, false);

        // Loading, empty-URI and failure placeholders, a disk cache, and EXIF-based orientation
        // for every page.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_photo_black)
                .showImageForEmptyUri(R.drawable.no_image)
                .showImageOnFail(R.drawable.ic_error).cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(titleId);
        actionBar.setDisplayHomeAsUpEnabled(true);

        mAdapter = new MyAdapter(this, mUrls.size());
        mPager = findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        // Opens on the requested page; mIndex also tracks the current page for the crop action.
        mPager.setCurrentItem(mIndex);
        // Swiping moves mIndex too, so the crop concerns the page shown.
        mPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                mIndex = position;
            }
        });

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // Tabs appear only for more than 10 images. Their labels are 1-based, so position 0 reads
        // "1".
        if (mUrls.size()>10) {
            tabLayout.setVisibility(View.VISIBLE);
            new TabLayoutMediator(tabLayout, mPager,
                    new TabLayoutMediator.TabConfigurationStrategy() {
                        @Override
                        public void onConfigureTab(TabLayout.Tab tab, int position) {
                            tab.setText(String.valueOf(position+1));
                        }
            }).attach();

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Keeps mIndex in step with the tab as well as with swipes, then scrolls the
                    // pager smoothly.
                    mIndex = tab.getPosition();
                    mPager.setCurrentItem(mIndex, true);
                    MLog.d(LOG_TAG, "onTabSelected position="+(mIndex+1));
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        Button cropButton = findViewById(R.id.btnEditPhoto);
        // Without enable_crop the button stays hidden, and pages load the original image instead
        // of the preview.
        if(enableCrop) {
            cropButton.setVisibility(View.VISIBLE);
            cropButton.setOnClickListener(view -> callImageCropper());
        } else {
            cropButton.setVisibility(View.GONE);
        }

        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                MLog.d("Catalog:", "ViewImageActivity handleOnBackPressed");
                MainActivity.mReturnFromActivity = true;
                final Intent intent = new Intent();
                intent.setPackage(ViewImageActivity.this.getPackageName());
                // The cropped positions are sent whether or not anything changed; the list is
                // empty when no crop succeeded.
                intent.putIntegerArrayListExtra(TAG_CROPPED, mCropped);
                ViewImageActivity.this.setResult(isChanged ? RESULT_OK : RESULT_CANCELED, intent);
                ViewImageActivity.this.finish();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Same result as the Back handler, so both exits report the cropped pages the same
                // way.
                MainActivity.mReturnFromActivity = true;
                final Intent intent = new Intent();
                intent.setPackage(ViewImageActivity.this.getPackageName());
                intent.putIntegerArrayListExtra(TAG_CROPPED, mCropped);
                ViewImageActivity.this.setResult(isChanged ? RESULT_OK : RESULT_CANCELED, intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public static class ViewImageFragment extends Fragment {
        TouchImageView mImageView;
        /**
         * Page index into mUrls, taken from the num argument and 0 when there are no arguments.
         */
        int mNum;

        /**
         * Create a new instance of ViewImageFragment, providing "num"
         * as an argument.
         */
        static ViewImageFragment newInstance(int num) {
            ViewImageFragment f = new ViewImageFragment();

            // Supply num input as an argument.
            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);

            return f;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            MLog.d("Catalog:", "ViewImageActivity fragment create num=" + mNum);
        }

        /**
         * When creating, retrieve this instance's number from its arguments.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mNum = getArguments() != null ? getArguments().getInt("num") : 0;
            MLog.d("Catalog:", "ViewImageActivity fragment create num=" + mNum);
        }

        /**
         * Inflates the zoomable image view and shows the photo for this page.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_view_image, container, false);
            mImageView = v.findViewById(R.id.imageView);
            // The zoomable view is given the pager, which is static and assigned in the activity's
            // onCreate before any page is created.
            mImageView.setPagerView(mPager);
            String url = mUrls.get(mNum);

            // Remote pages swap the preview path segment for the original one, e.g.
            // .../preview/a.jpg becomes .../original/a.jpg. When crop is enabled the URL is used
            // unchanged.
            if (url != null && !enableCrop)
                url = url.replace("/preview/", "/original/"); // get original picture  instead  preview

            showPhoto(url);

            return v;
        }

        /**
         * Also called after a crop to reload the same URL once its cache entries have been
         * removed.
         */
        public void showPhoto(String url) {
            ImageLoader.getInstance().displayImage(url, mImageView, options, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                    // Hides the image and shows the imageProgress sibling in the same FrameLayout
                    // until a listener outcome arrives.
                    if (view != null) {
                        view.setVisibility(View.GONE);
                        FrameLayout parent = (FrameLayout) view.getParent();
                        if (parent != null) {
                            View pr = parent.findViewById(R.id.imageProgress);
                            if (pr != null) pr.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    doFinished(view);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    doFinished(view);

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    doFinished(view);
                }

                // Shared by complete, failed and cancelled outcomes. It hides the progress view
                // and shows the image again, so a failure shows the error placeholder from the
                // options.
                private void doFinished(View view) {
                    if (view == null) return;
                    FrameLayout parent = (FrameLayout) view.getParent();
                    if (parent != null) {
                        View pr = parent.findViewById(R.id.imageProgress);
                        if (pr != null) pr.setVisibility(View.GONE);
                    }
                    view.setVisibility(View.VISIBLE);
                }

            });
        }

    }
    public void callImageCropper() {
        String fileName = mUrls.get(mIndex).replace("file:///", "/");
        File file = new File(fileName);
        MLog.d(LOG_TAG, "file " + file.getAbsolutePath() +" exists=" + file.exists());
        // The content URI from the app's FileProvider authority is both the crop input and
        // customOutputUri, so the cropped result replaces the original file.
        Uri editedUri = FileProvider.getUriForFile(this, "ru.pribeto.catalog.provider", file);
        MLog.d(LOG_TAG, "editedUri " + editedUri.toString());

        CropImageOptions options = new CropImageOptions();
        options.guidelines = CropImageView.Guidelines.ON;
        options.activityBackgroundColor = ContextCompat.getColor(this, R.color.colorPrimaryDark);
        options.borderLineThickness  = 9f;
        options.borderCornerThickness = 9f;
        options.borderLineColor = ContextCompat.getColor(this, R.color.colorButtonPrimary);
        // Flipping is turned off; guidelines are on and the border colour and thickness are set
        // for the crop screen.
        options.allowFlipping = false;
        options.customOutputUri  = editedUri;

        imageEditorLauncher.launch(new CropImageContractOptions(editedUri, options));
    }

    /**
     * Registered as a field initializer, before the activity starts, as the activity result API
     * requires.
     */
    ActivityResultLauncher<CropImageContractOptions> imageEditorLauncher =
            registerForActivityResult(new CropImageContract(),result -> {
                if (result.isSuccessful()) {
                    String url = mUrls.get(mIndex);
                    // The file changed but the URL did not, so both ImageLoader caches must drop
                    // that entry or the old picture would be shown again.
                    DiskCacheUtils.removeFromCache(url, ImageLoader.getInstance().getDiskCache());
                    MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
                    ViewImageFragment fragment = mAdapter.getFragment(mIndex);
                    // If the adapter's map has no fragment for this position, looks it up by the f
                    // plus item id tag that ViewPager2's FragmentStateAdapter uses.
                    if (fragment == null)
                        fragment = (ViewImageFragment) getSupportFragmentManager()
                                .findFragmentByTag("f" + mAdapter.getItemId(mIndex));
                    if (fragment != null) fragment.showPhoto(url);
                    isChanged = true;
                    // Each position is recorded once, however many times it is cropped.
                    if (!mCropped.contains(mIndex)) mCropped.add(mIndex);
                } else
                   MLog.d(LOG_TAG, "error=" + result.getError());
            });

    public static class MyAdapter extends FragmentStateAdapter {
        /**
         * Fragments keyed by position as createFragment makes them. An entry is overwritten if the
         * same position is created again.
         */
        SparseArray<ViewImageFragment> fragments = new SparseArray<>();
        /**
         * Fixed at construction from the URL list size.
         */
        int mCount;
        public MyAdapter(AppCompatActivity fragmentActivity, int count) {
            super(fragmentActivity);
            mCount = count;
        }

        @Override
        public int getItemCount() {
            return mCount;
        }

        @Override
        public ViewImageFragment createFragment(int position) {
            ViewImageFragment fragment = ViewImageFragment.newInstance(position);
            fragments.put(position, fragment);
            return fragment;
       }

       /**
        * Returns null for a position that createFragment has not yet made.
        */
       public ViewImageFragment getFragment(int position) {
            return fragments.get(position);
       }
    }
}
