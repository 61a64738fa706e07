/*
 * Hosts the photo-taking screen in a single fragment container and returns the two cropped side
 * paths to its caller. onCreate chooses between CameraXFragment and PhotoFragment using the
 * use.camerax flag. showResult is called with a Bundle of paths and finishes the activity with
 * RESULT_OK.
 */
package ru.pribeto.catalog.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.pribeto.catalog.Config;
import ru.pribeto.catalog.R;
import ru.pribeto.catalog.fragments.CameraXFragment;
import ru.pribeto.catalog.fragments.PhotoFragment;
import ru.pribeto.catalog.utils.PrefUtils;

public class TakePhotoActivity extends AppCompatActivity {

    public ActionBar actionBar;
    public boolean isCameraX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_take_photo);

        MainActivity.set_Language(TakePhotoActivity.this, PrefUtils.getString("language.code", ""));
        actionBar = getSupportActionBar();

        // The default is written only when no use.camerax value is stored yet, so a value saved
        // earlier, true or false, is kept. On older systems not listed in
        // Config.PHONES_USE_CAMERAX nothing is written, and the flag reads false below.
        if ((Build.VERSION.SDK_INT>=Build.VERSION_CODES.O || Config.PHONES_USE_CAMERAX.containsKey(Build.DEVICE)) &&
                !PrefUtils.isExists("use.camerax")) {
            PrefUtils.putBoolean("use.camerax", true);
        }
        isCameraX = PrefUtils.getBoolean("use.camerax", false);
        // After recreation the fragment manager restores the earlier fragment on its own, so a new
        // one is placed only on first creation.
        if (savedInstanceState == null) {
            showFragment();
        }
    }

    public void showFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment fragment;
        if(isCameraX) {
            fragment = CameraXFragment.newInstance();
        } else {
            fragment = PhotoFragment.newInstance();
        }
        fragmentTransaction.replace(R.id.fragment_container, fragment, "take_photo");
        fragmentTransaction.commit();
    }

    public void showResult(Bundle bundle) {
        final Intent intent = new Intent();
        intent.setPackage(this.getPackageName());

        // Missing keys become empty strings, so the caller always gets both side1 and side2
        // extras.
        String side1 = bundle.getString("side1_crop", "");
        String side2 = bundle.getString("side2_crop", "");
        intent.putExtra("side1", side1);
        intent.putExtra("side2", side2);
        this.setResult(RESULT_OK, intent);
        MainActivity.mReturnFromActivity = true;
        this.finish();
    }

    @Override
    public void setTitle(int titleId) {
        // Relies on actionBar, which onCreate assigns, and calls made earlier would find it unset.
        actionBar.setTitle("");
        actionBar.setTitle(titleId);
    }

}
