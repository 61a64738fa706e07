package ru.pribeto.catalog.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;

/**
 * Chooses CameraX or the classic camera. The choice is stored under "use.camerax" and also set on
 * MainActivity.isCameraX. The camera screen already made (tag "recognition") is reused, so the
 * choice takes effect once that screen is made anew: after another drawer section or a restart.
 */
public class CameraSettingsFragment extends Fragment {
    public static final String LOG_TAG = "Catalog:CameraSetFrg:";
    MainActivity mActivity;

    public static CameraSettingsFragment newInstance() {
        return new CameraSettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(LOG_TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_camera_settings, container, false);

        CheckBox cbUseCameraX = view.findViewById(R.id.cbUseCameraX);
        cbUseCameraX.setChecked(PrefUtils.getBoolean(PrefUtils.USE_CAMERA_X, false));
        cbUseCameraX.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MLog.d(LOG_TAG, "use.camerax=" + isChecked);
            PrefUtils.putBoolean(PrefUtils.USE_CAMERA_X, isChecked);
            mActivity.isCameraX = isChecked;
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (MainActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.d(LOG_TAG, "onResume");
        mActivity.setTitle(R.string.camera_settings_title);
    }
}
