/*
 * Shows a just-taken photo of one side, scaled to fit its frame, and asks whether to retake it or
 * go on. The file path, side number, subject_id and no_recognize flag come from the launching
 * intent, and all setup runs in onResume, including the ImageLoader load. A progress view stands
 * in for the image while it loads. Both buttons stay hidden until loading ends, whether it
 * completes, fails or is cancelled. Each button finishes with RESULT_OK and a side extra: the same
 * side to retake, the next side to continue. On side 1 a counter under count_photo_only_first_side
 * is also kept through PrefUtils.
 */
package ru.pribeto.catalog.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;

public class PhotoDialogActivity extends AppCompatActivity {
    public static final String LOG_TAG = "Catalog:PhotoDialog:";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d(LOG_TAG, "onCreate ");
        // Passes the language.code value, empty by default, to MainActivity.set_Language before
        // the layout is inflated.
        MainActivity.set_Language(PhotoDialogActivity.this, PrefUtils.getString("language.code", ""));
        setContentView(R.layout.activity_photo_dialog);
        setTitle(R.string.take_photo);
    }

    /**
     * All setup happens here and runs again on every resume. That includes the image load. For
     * side 1, the counter increment happens only once per shown photo.
     */
    @Override
    public void onResume() {
        super.onResume();
        MLog.d(LOG_TAG,"onResume init");
        Intent intent = getIntent();
        // Side defaults to 1 when the extra is absent. Only sides 1 and 2 get texts and click
        // handlers below, and doFinished shows the buttons only for those two, so any other value
        // keeps both buttons hidden.
        final int photoSide = intent.getIntExtra("side", 1);
        String fileUrl = intent.getStringExtra("file");
        // With no extra, subject_id is 1, which picks the coin recognition text on side 2.
        long subject_id = intent.getLongExtra("subject_id", 1);
        MLog.d(LOG_TAG, "onCreate :" + fileUrl);
        boolean noRecognize = intent.getBooleanExtra("no_recognize", false);
        String imageUri = Uri.decode(Uri.fromFile(new File(fileUrl)).toString());

        final Button btnRePhoto = findViewById(R.id.btnRePhoto);
        final Button btnPhoto = findViewById(R.id.btnPhoto);
        // Hidden here so no choice can be made before doFinished runs at the end of loading.
        btnRePhoto.setVisibility(View.GONE);
        btnPhoto.setVisibility(View.GONE);

        ImageView ivCrop = findViewById(R.id.ivCrop);
        ImageLoader.getInstance().displayImage(imageUri, ivCrop, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // The image view and the pbCrop progress view share a FrameLayout parent. The
                // image is hidden and the spinner shown while the bitmap loads.
                if (view != null) {
                    view.setVisibility(View.GONE);
                    FrameLayout parent = (FrameLayout) view.getParent();
                    if (parent!=null) {
                        View pb = parent.findViewById(R.id.pbCrop);
                        if (pb!=null) {
                            pb.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                MLog.d(LOG_TAG,"=jeni= imageUri=" + imageUri);

                // correcting aspect ratio of image view container
                if(loadedImage != null) {
                    int imageWidth = loadedImage.getWidth();
                    int imageHeight = loadedImage.getHeight();
                    float aspectWidthHeight = (float) imageWidth / imageHeight;

                    MLog.d(LOG_TAG,"=jeni= image width=" + imageWidth + ", height=" + imageHeight + ", aspect=" + aspectWidthHeight);

                    FrameLayout parent = (FrameLayout)view.getParent();
                    MLog.d(LOG_TAG,"=jeni= parent=" + parent);
                    // Before the parent's first layout its width and height are 0, so the frame
                    // ratio below would be NaN. The listener waits for that layout, removes itself
                    // so it fires once, and re-runs this method with the same arguments. The early
                    // return means doFinished runs only on that second pass.
                    if (!ViewCompat.isLaidOut(parent)) {
                        parent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                v.removeOnLayoutChangeListener(this);
                                onLoadingComplete(imageUri, view, loadedImage);
                            }
                        });
                        return;
                    }
                    int layoutWidth = parent.getWidth();
                    int layoutHeight = parent.getHeight();
                    float aspectWidthHeight2 = (float) layoutWidth / layoutHeight;

                    MLog.d(LOG_TAG,"=jeni= view width=" + layoutWidth + ", height=" + layoutHeight + ", aspect=" + aspectWidthHeight2);

                    int calculateWidth = layoutWidth;
                    int calculateHeight = layoutHeight;
                    // Fits the image inside the frame while keeping its ratio. A 4000x3000 image
                    // (1.333) in a 1080x1200 frame (0.9) is wider, so it gets width 1080 and
                    // height round(1080/1.333)=810. A 3000x4000 image (0.75) is narrower, so it
                    // gets height 1200 and width round(1200*0.75)=900.
                    if (aspectWidthHeight > aspectWidthHeight2) {
                        calculateHeight = Math.round((float) layoutWidth / aspectWidthHeight);
                    } else {
                        calculateWidth = Math.round((float) layoutHeight * aspectWidthHeight);
                    }
                    MLog.d(LOG_TAG,"=jeni= calc width=" + calculateWidth + ", height=" + calculateHeight);
                    // Writes the size into the view's existing layout params; requestLayout is
                    // needed for the new size to take effect.
                    view.getLayoutParams().width = calculateWidth;
                    view.getLayoutParams().height = calculateHeight;
                    view.requestLayout();

                }
                // Also reached when the bitmap is null, so the spinner is cleared and the buttons
                // appear even without a resize.
                doFinished(view);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                doFinished(view);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                MLog.d(LOG_TAG,"s=" + s +"  Fail Reason=" + failReason.toString());
                doFinished(view);
            }

            private void doFinished(View view) {
                if (view != null) {
                    FrameLayout parent = (FrameLayout) view.getParent();
                    if (parent!=null) {
                        View pb = parent.findViewById(R.id.pbCrop);
                        if (pb!=null)
                            pb.setVisibility(View.GONE);
                    }
                    view.setVisibility(View.VISIBLE);
                }
                // Both branches do the same thing, so any side other than 1 or 2 leaves the
                // buttons hidden.
                if(photoSide == 1) {
                    btnRePhoto.setVisibility(View.VISIBLE);
                    btnPhoto.setVisibility(View.VISIBLE);
                } else if (photoSide == 2) {
                    btnRePhoto.setVisibility(View.VISIBLE);
                    btnPhoto.setVisibility(View.VISIBLE);
                }
            }
        });

        TextView tvMessage = findViewById(R.id.tvMessage);

        if (photoSide == 1) {
            btnRePhoto.setText(R.string.btnRePhoto1);
            btnPhoto.setText(R.string.btnPhoto2);
            // The counter is read on every resume but raised only once per launch. The
            // first_side_counted flag is written into the object getIntent() returns, which is the
            // same object on each later onResume, so coming back to this screen does not count the
            // photo twice.
            int count_photo_only_first_side = PrefUtils.getInt("count_photo_only_first_side", 0);
            if (!intent.getBooleanExtra("first_side_counted", false)) {
                intent.putExtra("first_side_counted", true);
                count_photo_only_first_side++;
                PrefUtils.putInt("count_photo_only_first_side", count_photo_only_first_side);
            }
            MLog.d(LOG_TAG, "only_first count: " + count_photo_only_first_side);

            btnRePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count_photo_only_first_side = PrefUtils.getInt("count_photo_only_first_side", 0);
                    // Retaking side 1 undoes this launch's increment but never takes the counter
                    // below 0.
                    if (count_photo_only_first_side>0) {
                        PrefUtils.putInt("count_photo_only_first_side", count_photo_only_first_side - 1);
                    }
                    MLog.d(LOG_TAG, "only_first rephoto: " + (count_photo_only_first_side - 1));
                    // The result carries the same side number, so the caller shoots side 1 again.
                    final Intent intent = new Intent();
                    intent.setPackage(PhotoDialogActivity.this.getPackageName());
                    intent.putExtra("side", photoSide);
                    PhotoDialogActivity.this.setResult(RESULT_OK, intent);
                    // Set on every exit path before finish, for MainActivity to read.
                    MainActivity.mReturnFromActivity = true;
                    PhotoDialogActivity.this.finish();
                }
            });

            btnPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Going on to side 2 clears the counter entirely, not just this launch's
                    // increment.
                    PrefUtils.putInt("count_photo_only_first_side", 0);
                    MLog.d(LOG_TAG, "only_first set 0: ");
                    final Intent intent = new Intent();
                    intent.setPackage(PhotoDialogActivity.this.getPackageName());
                    // The caller receives side 2 as the next side to shoot.
                    intent.putExtra("side", photoSide+1);
                    PhotoDialogActivity.this.setResult(RESULT_OK, intent);
                    MainActivity.mReturnFromActivity = true;
                    PhotoDialogActivity.this.finish();
                    // Called right after finish so the slide animation replaces the default one;
                    // the side 2 exit passes 0, 0 and so has no animation.
                    PhotoDialogActivity.this.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);

                }
            });
        } else if (photoSide == 2) {
            tvMessage.setText(R.string.question_take_second_photo_coin);
            btnRePhoto.setText(R.string.btnRePhoto2);

            // no_recognize wins over subject_id. Without it, subject_id 1 gives the coin text and
            // 2 the banknote text; any other id keeps the text from the layout.
            if (noRecognize) {
                btnPhoto.setText(R.string.btn_save);
            } else {
                if (subject_id == 1) {
                    btnPhoto.setText(R.string.btnRecognitionCoin);
                } else if (subject_id == 2) {
                    btnPhoto.setText(R.string.btnRecognitionBanknote);
                }
            }

            btnRePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent();
                    intent.setPackage(PhotoDialogActivity.this.getPackageName());
                    intent.putExtra("side", photoSide);
                    PhotoDialogActivity.this.setResult(RESULT_OK, intent);
                    MainActivity.mReturnFromActivity = true;
                    PhotoDialogActivity.this.finish();
                }
            });

            btnPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent();
                    intent.setPackage(PhotoDialogActivity.this.getPackageName());
                    // Side 3 is returned, meaning both sides are done.
                    intent.putExtra("side", photoSide+1);
                    PhotoDialogActivity.this.setResult(RESULT_OK, intent);
                    MainActivity.mReturnFromActivity = true;
                    PhotoDialogActivity.this.finish();
                    PhotoDialogActivity.this.overridePendingTransition(0, 0);

                }
            });
        }

    }


}
