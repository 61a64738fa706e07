/*
 * Runs a two-sided camera capture screen. A legacy Camera preview sits in a FrameLayout under a
 * ViewfinderView frame, the user focuses and shoots or picks a gallery image, and each image goes
 * to PhotoDialogActivity after a shot is cropped to the frame. The lifecycle drives the camera:
 * onResume opens it through initCamera, surfaceCreated sets sizes, focus and flash and starts the
 * preview, and onPause releases it through UnInitCamera. mPhotoSide moves from 1 to 2 through the
 * dialog results, while mRequest gathers file paths and diagnostics for both sides before the
 * host's showResult receives it. The flags mIsInitCamera, mIsRunningAutoFocus, mIsFocused and
 * mIsTakingPhoto are shared by the buttons, the autofocus callback and the accelerometer listener
 * to guard against starting a second focus run or shot while one is running.
 */
package ru.pribeto.catalog.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.yandex.metrica.YandexMetrica;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.activities.PhotoDialogActivity;
import ru.pribeto.catalog.activities.TakePhotoActivity;
import ru.pribeto.catalog.utils.FileUtils;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;
import ru.pribeto.catalog.views.OnSwipeTouchListener;
import ru.pribeto.catalog.views.ViewfinderView;

/**
 * Serves as its own surface, picture, shutter, viewfinder and sensor listener, so every camera and
 * UI callback reads and writes the same fields below; catLeave implements the application's leave
 * check.
 */
public class PhotoFragment extends Fragment implements SurfaceHolder.Callback, Camera.PictureCallback,
        Camera.ShutterCallback, ViewfinderView.OnTouchedListener, ViewfinderView.OnResizeListener, SensorEventListener,
        UILApplication.canLeaveCurrentFragment {

	public static final String LOG_TAG = "Catalog:PhotoFragment:";

	/**
	 * Pairs a Camera focus-mode string with the drawable shown on focusBtn; configFocusMode builds
	 * the list of these and the focus button cycles through it.
	 */
	public static class FocusHolder {
		public String mode;
		private final int button_image_id;

		private FocusHolder(String mode, int button_image_id) {
			this.mode = mode;
			this.button_image_id = button_image_id;
		}
	}

	/**
	 * Null until initCamera opens a back camera, and null again after UnInitCamera; most camera
	 * calls test it together with mIsInitCamera.
	 */
	private Camera mCamera;
	private ViewfinderView vfw;
	private ImageButton mShotBtn;
	private ImageButton focusBtn;
	/**
	 * Released and nulled in onDetach.
	 */
	private MediaPlayer shootMP, focusOkMP, fokusErrorMP;

	private SurfaceHolder surfaceHolder;
	private SurfaceView preview;
	private FrameLayout mFL;

	/**
	 * 0 from the no-argument newInstance means no side chosen yet, and onCreateView turns it into
	 * 1. 1 is the first side and 2 the second; the value picks the temp file names, the mRequest
	 * keys and which hint text is visible.
	 */
	private int mPhotoSide;

	private Context mActivity;
	/**
	 * Created on a side-1 result from the camera or the gallery and extended on side 2, then
	 * handed whole to the host's showResult.
	 */
	private Bundle mRequest;
	/**
	 * Set right after takePicture and cleared at the start of onPictureTaken, so shot triggers in
	 * between do nothing.
	 */
	private boolean mIsTakingPhoto;
	/**
	 * Preview zoom factor used by correct_preview; keyValueUp and keyValueDown keep it between 1
	 * and 3 in 0.5 steps and store it per subject.
	 */
	private float mScale = 2.0f;
	/**
	 * Camera preview width divided by height, set in surfaceCreated from the size the camera
	 * accepted; 1.0 until then.
	 */
	private float mAspect = 1.0f;
	/**
	 * True between ACTION_DOWN and ACTION_UP on the shot button; the delayed long-press runnable
	 * checks it.
	 */
	private boolean mLongClick;

	/**
	 * customInfo collects diagnostic text from surfaceCreated, cropFile and onPictureTaken and is
	 * reset on each surfaceCreated; flashMode is the current flash choice, loaded from and saved
	 * to preferences.
	 */
	private String customInfo = "", flashMode;
	private List<FocusHolder> focusModes;
	/**
	 * Index into focusModes of the mode the camera is set to.
	 */
	private int idxFocusMode;
	/**
	 * True after a successful autofocus until motion, a flash or focus change, a touch release,
	 * the 4-second timeout or a new focus run clears it; the shot button skips focusing when it is
	 * true.
	 */
	private boolean mIsFocused = false;

	private Button btnSwitchCoin;
	private Button btnSwitchBanknote;

	/**
	 * True from the autoFocus call until its callback runs, which blocks a second focus run in
	 * between.
	 */
	private boolean mIsRunningAutoFocus = false;
	/**
	 * True from initCamera until UnInitCamera.
	 */
	private boolean mIsInitCamera = false;

	/**
	 * Refuses to leave the screen while the second side is pending (mPhotoSide 2), and allows it
	 * otherwise.
	 */
	public boolean catLeave (){  //определяет можем ли покинуть данный фрагмент
		if (mPhotoSide == 2){
			MLog.d(LOG_TAG, "catLeave false");
			return false;

		}else{
			MLog.d(LOG_TAG, "catLeave true");
			return true;
		}

	}


	/**
	 * Sets the side directly, while the overload below leaves 0 so onCreateView starts at side 1.
	 */
	public static PhotoFragment newInstance(int photoSide) {
		final PhotoFragment f = new PhotoFragment();
		f.mPhotoSide = photoSide;
		return f;
	}

	public static PhotoFragment newInstance() {
		final PhotoFragment f = new PhotoFragment();
		f.mPhotoSide = 0;
		return f;
	}

	@Override public void onCreate(Bundle savedInstanceState) {

		// onAttach runs before onCreate, so mActivity already holds the host here.
		MLog.d(LOG_TAG, "onCreate");
		super.onCreate(savedInstanceState);

		// проверить разрешение на камеру
		int result = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA);
		if (result != PackageManager.PERMISSION_GRANTED) {
			// Нет разрешения на камеру
			UILApplication.reportEvent("NoPermissionCamera");
			// Both branches launch the same permission request and differ only in the reported
			// event name; the answer arrives in cameraPermissionLauncher, which calls initCamera
			// on grant.
			boolean requestPermission = ActivityCompat.shouldShowRequestPermissionRationale(
					(mActivity instanceof  MainActivity) ? (MainActivity) mActivity : (TakePhotoActivity) mActivity,
					Manifest.permission.CAMERA);

			if (requestPermission) {
				MLog.d(LOG_TAG, "shouldShowRequestPermissionRationale");
				UILApplication.reportEvent("RequestPermissionCamera2");
				cameraPermissionLauncher.launch(Manifest.permission.CAMERA);

			} else {
				MLog.d(LOG_TAG, "Request permission CAMERA");
				UILApplication.reportEvent("RequestPermissionCamera1");
				cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
			}

		} else {
			UILApplication.reportEvent("HasPermissionCamera");
			MLog.d(LOG_TAG, "Has permission CAMERA");
		}

	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MLog.d(LOG_TAG, "onCreateView");
		final View view = inflater.inflate(R.layout.fragment_photo, container, false);

		// A fragment built with side 0 starts on the first side; side 2 stays when detach/attach
		// rebuilds the view.
		if(mPhotoSide == 0){
			mPhotoSide = 1;
		}

		initViews(view);
		return view;
	}

	@Override public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// Only the two known host types are stored, and the casts elsewhere in the class rely on
		// mActivity being one of them.
		if(context instanceof MainActivity) {
			mActivity = (MainActivity) context;
		} else if(context instanceof TakePhotoActivity) {
			mActivity = (TakePhotoActivity) context;
		}
	}

	@Override public void onDetach() {
		MLog.d(LOG_TAG, "onDetach");

		// Frees the three media players so none outlive the host.
		mActivity = null;
		if(shootMP != null) {
			shootMP.release();
			shootMP = null;
		}
		if(focusOkMP != null) {
			focusOkMP.release();
			focusOkMP = null;
		}
		if(fokusErrorMP != null) {
			fokusErrorMP.release();
			fokusErrorMP = null;
		}
		super.onDetach();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initViews(View view) {

		MLog.d(LOG_TAG, "initViews");
		mIsTakingPhoto = false;
		preview = view.findViewById(R.id.surfaceView);
		surfaceHolder = preview.getHolder();
		// UnInitCamera removes this callback and initCamera adds it again, so surface events reach
		// the camera code only while it is set up.
		surfaceHolder.addCallback(this);

		mFL = view.findViewById(R.id.mainFrameLayout);

		// Frame size comes from a separate preference per subject, 16 by default for subject 2 and
		// 10 otherwise.
		int frameSize = (UILApplication.mSubjectId == 2) ? PrefUtils.getInt("frame.size_rect.bn", 16) :
				PrefUtils.getInt("frame.size_rect", 10);

		vfw = new ViewfinderView(mActivity, frameSize);
		vfw.setBackgroundColor(Color.TRANSPARENT);
		vfw.setOnTouchListener(vfw);
		vfw.setOnTouchedListener(this);
		vfw.setOnResizeListener(this);
		// Inserted right after the preview so the viewfinder draws on top of the camera image and
		// under the views that follow it in the layout.
		mFL.addView(vfw, mFL.indexOfChild(preview) + 1);

		mShotBtn = view.findViewById(R.id.shotBtn);
		mShotBtn.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				MLog.d(LOG_TAG, "mShotBtn onClick mIsTakingPhoto=" + mIsTakingPhoto + ",  camera" + mCamera);

				//увеличиваем счетчик фоток без распознавания
				int countPhotoWithoutRecogn = PrefUtils.getInt("count_photo_without_recognition", 0);
				PrefUtils.putInt("count_photo_without_recognition", countPhotoWithoutRecogn + 1);

				// A shot needs an idle, opened and initialised camera; presses that fail these
				// checks are ignored.
				if (!mIsTakingPhoto && mCamera != null && mIsInitCamera) {
					MLog.d(LOG_TAG, "onClick mIsFocused=" + mIsFocused);
					// Already in focus, so it shoots at once; otherwise it focuses first with
					// takePicture set, and the autofocus callback fires the shot.
					if (mIsFocused) {   // фокус поймали
						MLog.d(LOG_TAG, "alreadyFocused takePicture");
						try {
							mCamera.takePicture(PhotoFragment.this, null, null, PhotoFragment.this);
						} catch (Exception ex) {
							YandexMetrica.reportError("Error LongClick takePicture", ex);
						}
						// Flags are set after takePicture, so further presses are ignored until
						// onPictureTaken clears mIsTakingPhoto.
						mIsTakingPhoto = true;
						mShotBtn.setEnabled(false);
					} else {  // фокура нет
						MLog.d(LOG_TAG, "start AutoFocus and Take Picture");
						startAutoFocusAndTakePicture(true);
					}
				}
			}
		});

		// A press held for 4000 ms shoots without autofocus if mLongClick is still true; returning
		// false lets the click listener above still get the touch.
		mShotBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mLongClick = true;
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							MLog.d(LOG_TAG, "2 second estimated.");
							if (mLongClick) {
								MLog.d(LOG_TAG, "LongClick takePicture");
								if (!mIsTakingPhoto && mCamera != null && mIsInitCamera) {
									try {
										mCamera.takePicture(PhotoFragment.this, null, null, PhotoFragment.this);
									} catch (Exception ex) {
										YandexMetrica.reportError("Error LongClick takePicture", ex);
									}

									mIsTakingPhoto = true;
									mShotBtn.setEnabled(false);
								}
							}
						}
					}, 4000);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mLongClick = false;
				}
				return false;
			}
		});

		ImageButton flashBtn = view.findViewById(R.id.flashBtn);
		// The flash icon follows the saved mode, auto by default; any other string leaves the
		// layout's icon unchanged.
		flashMode = PrefUtils.getString("flash.mode", Camera.Parameters.FLASH_MODE_AUTO);
		switch (flashMode) {
			case Camera.Parameters.FLASH_MODE_ON:
				flashBtn.setImageResource(R.drawable.ic_flash_on);
				break;
			case Camera.Parameters.FLASH_MODE_OFF:
				flashBtn.setImageResource(R.drawable.ic_flash_off);
				break;
			case Camera.Parameters.FLASH_MODE_AUTO:
				flashBtn.setImageResource(R.drawable.ic_flash_auto);
				break;
			case Camera.Parameters.FLASH_MODE_TORCH:
				flashBtn.setImageResource(R.drawable.ic_flash_torch);
				break;
		}

		flashBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Any flash press drops the focus state and whitens the frame before changing the
				// mode.
				mIsFocused = false;
				vfw.setFrameColor(Color.WHITE);
				if (!mIsInitCamera || mCamera == null) return;

				Camera.Parameters parameters = mCamera.getParameters();
				List<String> flashModes = parameters.getSupportedFlashModes();

				if (flashModes == null) return;

				// Cycles auto, off, on, torch, and back to auto.
				switch (flashMode) {
					case Camera.Parameters.FLASH_MODE_AUTO:
						((ImageButton) view).setImageResource(R.drawable.ic_flash_off);
						flashMode = Camera.Parameters.FLASH_MODE_OFF;
						break;
					case Camera.Parameters.FLASH_MODE_OFF:
						((ImageButton) view).setImageResource(R.drawable.ic_flash_on);
						flashMode = Camera.Parameters.FLASH_MODE_ON;
						UILApplication.reportEvent("RecognitionFlash", UILApplication.mSubjectId);
						break;
					case Camera.Parameters.FLASH_MODE_ON:
						((ImageButton) view).setImageResource(R.drawable.ic_flash_torch);
						flashMode = Camera.Parameters.FLASH_MODE_TORCH;
						UILApplication.reportEvent("RecognitionFlashlight", UILApplication.mSubjectId);
						break;
					case Camera.Parameters.FLASH_MODE_TORCH:
						((ImageButton) view).setImageResource(R.drawable.ic_flash_auto);
						flashMode = Camera.Parameters.FLASH_MODE_AUTO;
						break;
				}
				// The mode is applied and saved only if the camera lists it; otherwise the icon
				// and flashMode still move on. For example, without torch support a press from on
				// shows the torch icon but changes nothing on the camera, and the next press
				// reaches auto, which is applied.
				if (flashModes.contains(flashMode)) {
					parameters.setFlashMode(flashMode);
					mCamera.setParameters(parameters);
					PrefUtils.putString("flash.mode", flashMode);
					MLog.d(LOG_TAG, "set flashMode=" + flashMode);
				}
			}
		});

		focusBtn = view.findViewById(R.id.focusBtn);

		focusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Drops focus state before switching, because the old focus result no longer
				// applies.
				mIsFocused = false;
				vfw.setFrameColor(Color.WHITE);
				if (!mIsInitCamera || mCamera == null || focusModes == null) return;

				MLog.d(LOG_TAG, "set focusModes=" + focusModes);
				// Wraps around: with [auto, macro] and index 1, the next press goes back to index
				// 0.
				if (idxFocusMode == focusModes.size() - 1) {
					idxFocusMode = 0;
				} else {
					idxFocusMode++;
				}
				MLog.d(LOG_TAG, "afMode=" + focusModes.get(idxFocusMode).mode + ", idx=" + idxFocusMode);
				((ImageButton) view).setImageResource(focusModes.get(idxFocusMode).button_image_id);

				Camera.Parameters parameters = mCamera.getParameters();

				try {
					parameters.setFocusMode(focusModes.get(idxFocusMode).mode);
					mCamera.setParameters(parameters);
					MLog.d(LOG_TAG, "set focusMode=" + focusModes.get(idxFocusMode).mode);
					PrefUtils.putString("focus.mode", focusModes.get(idxFocusMode).mode);
				} catch (Exception ex) {
					MLog.d(LOG_TAG, "set focusMode exception");
					YandexMetrica.reportError("Error ", ex);
				}
				// Clears the running flag so the focus run below is not blocked by one left
				// pending from the old mode, then focuses without shooting.
				mIsRunningAutoFocus = false;
				startAutoFocusAndTakePicture(false);
			}
		});

		String newVersionName = PrefUtils.getString("update.new_version", UILApplication.getVersion());

		TextView txtVersion = view.findViewById(R.id.txtVersion);
		TextView txtMessage = view.findViewById(R.id.txtMessage);

		// Side 1 shows the instruction text and side 2 the version text.
		if(mPhotoSide == 1){
			txtVersion.setVisibility(View.GONE);
			txtMessage.setVisibility(View.VISIBLE);
		}

		if(mPhotoSide == 2){
			txtVersion.setVisibility(View.VISIBLE);
			txtMessage.setVisibility(View.GONE);
		}

		ImageButton btnGallery = view.findViewById(R.id.btnGallery);
		btnGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From Android 13 (TIRAMISU) image access needs READ_MEDIA_IMAGES, and before that
				// READ_EXTERNAL_STORAGE; without it galleryPermissionLauncher asks and opens the
				// picker on grant.
				String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					permission = Manifest.permission.READ_MEDIA_IMAGES;
				}
				int result = ContextCompat.checkSelfPermission(mActivity, permission);
				if (result != PackageManager.PERMISSION_GRANTED) {
					// Нет разрешения на чтение изображений
					MLog.d(LOG_TAG, "Request permission READ_EXTERNAL_STORAGE");
					galleryPermissionLauncher.launch(permission);
				} else {
					MLog.d(LOG_TAG, "Has permission READ_EXTERNAL_STORAGE");
					selectFromGalleryLauncher.launch("image/*");
				}
			}
		});

		LinearLayout layoutSwitch = view.findViewById(R.id.layoutSwitch);

		btnSwitchCoin = view.findViewById(R.id.btnSwitchCoin);
		btnSwitchBanknote = view.findViewById(R.id.btnSwitchBanknote);

		// The coin/banknote switch is hidden when hosted by TakePhotoActivity. In MainActivity a
		// tap or swipe changes the global subject and setSubject reapplies frame, scale, title and
		// button styles.
		if (mActivity instanceof TakePhotoActivity) {
			layoutSwitch.setVisibility(View.GONE);
		} else {
			layoutSwitch.setVisibility(View.VISIBLE);
			btnSwitchCoin.setOnClickListener(v -> {
				if (UILApplication.mSubjectId != 1) {
					UILApplication.mSubjectId = 1;
					UILApplication.reportEvent("ChangeModeBonToCoin");
					setSubject();
				}
			});

			// Swiping right on the coin button switches from coin (1) to banknote (2); the
			// banknote button's left swipe switches back.
			btnSwitchCoin.setOnTouchListener(new OnSwipeTouchListener(mActivity) {
				@Override
				public void onSwipeRight() {
					super.onSwipeRight();
					MLog.d(LOG_TAG, "onSwipeRight");
					if (UILApplication.mSubjectId == 1) {
						UILApplication.mSubjectId = 2;
						UILApplication.reportEvent("ChangeModeCoinToBon");
						setSubject();
					}
				}
			});

			btnSwitchBanknote.setOnClickListener(v -> {
				if (UILApplication.mSubjectId != 2) {
					UILApplication.mSubjectId = 2;
					UILApplication.reportEvent("ChangeModeCoinToBon");
					setSubject();
				}
			});

			btnSwitchBanknote.setOnTouchListener(new OnSwipeTouchListener(mActivity) {
				@Override
				public void onSwipeLeft() {
					super.onSwipeLeft();
					MLog.d(LOG_TAG, "onSwipeLeft");
					if (UILApplication.mSubjectId == 2) {
						UILApplication.mSubjectId = 1;
						UILApplication.reportEvent("ChangeModeBonToCoin");
						setSubject();
					}
				}
			});
		}
		// Registered in onResume and unregistered in onPause, so motion only clears focus while
		// the screen is in front.
		mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

	}

	private void initCamera() {
		MLog.d(LOG_TAG, "initCamera");

		// Opens the first back-facing camera that opens; if one throws, the loop goes on to the
		// next back camera.
		if (mCamera == null) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					try {
						mCamera = Camera.open(i);
						MLog.d(LOG_TAG, "onResume mCamera open");
						break;
					} catch (Exception ex) {
						ex.printStackTrace();
						YandexMetrica.reportError("Error ", ex);
					}
				}
			}
		}

		// The callback is re-added because UnInitCamera removed it. mIsInitCamera is set even when
		// no camera opened, which is why callers test mCamera as well.
		preview.setVisibility(View.INVISIBLE);
		surfaceHolder.addCallback(this);
		mShotBtn.setEnabled(true);
		mIsInitCamera = true;
		preview.setVisibility(View.VISIBLE);
	}

	private void UnInitCamera() {
		MLog.d(LOG_TAG, "UnInitCamera");
		// Runs only when set up, so repeated onPause calls are harmless.
		if (mIsInitCamera) {

			try {
				// The callback goes first, so surface events during teardown skip the camera;
				// restore_preview resets the layout before the camera is stopped and released.
				surfaceHolder.removeCallback(PhotoFragment.this);
				preview.setVisibility(View.INVISIBLE);
				mShotBtn.setEnabled(false);
				restore_preview();
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
				mIsInitCamera = false;
			} catch (Exception ex) {
				ex.printStackTrace();
				YandexMetrica.reportError("Error ", ex);
			}
			// Cleared again outside the try, so a throw during release still leaves the fragment
			// marked as not initialised.
			mIsInitCamera = false;
		}
	}

	@Override public void onResume() {

		super.onResume();

		MLog.d(LOG_TAG, "onResume");
		// Scale is reloaded per subject with a default of 2.0, since keyValueUp/Down or setSubject
		// may have changed it.
		if (UILApplication.mSubjectId == 2) {
			mScale = PrefUtils.getFloat("frame.scale.bn", 2.0f);
		} else {
			mScale = PrefUtils.getFloat("frame.scale", 2.0f);
		}

		// Focus state from before the pause is stale, so both flags start cleared.
		mIsFocused = false;
		mIsRunningAutoFocus = false;

		// Without permission the camera is opened later by cameraPermissionLauncher instead.
		if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			// Уже есть разрешение на камеру
			MLog.d(LOG_TAG, "Has permission CAMERA call initCamera()");
			initCamera();
		}
		mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		MLog.d(LOG_TAG, "onResume end");

		if(mActivity instanceof MainActivity) {
			((MainActivity) mActivity).hideProgressBar();
			((MainActivity) mActivity).hideError();
		}

		int countPhotoWithoutRecogn = PrefUtils.getInt("count_photo_without_recognition", 0);


		// After five shots without a search, MainActivity offers to switch cameras unless the
		// shown flag is already stored.
		if(countPhotoWithoutRecogn >= 5 && !PrefUtils.getBoolean("showed.dialog_switch_camera", false)){
			if(mActivity instanceof MainActivity) {
				((MainActivity) mActivity).showDialogSwitchCamera();
			}

		}

	}

	@Override public void onPause() {
		MLog.d(LOG_TAG, "onPause");
		// The camera is released before super.onPause.
		UnInitCamera();
		mSensorManager.unregisterListener(this);
		super.onPause();
	}

	/**
	 * Builds the focus-mode list, restores the saved choice and applies it. Auto and macro are
	 * listed when supported; only without auto is one fallback added, so the list is never empty.
	 * Example: a camera with auto, macro and continuous-picture gets [auto, macro].
	 */
	private void configFocusMode() {
		if (!mIsInitCamera || mCamera == null) return;
		Camera.Parameters parameters = mCamera.getParameters();
		String defaultFocusMode = parameters.getFocusMode();
		List<String> supportedModes = parameters.getSupportedFocusModes();
		focusModes = new ArrayList<>();
		boolean isAutoFocus = false;
		if (supportedModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			isAutoFocus = true;
			focusModes.add(new FocusHolder(Camera.Parameters.FOCUS_MODE_AUTO, R.drawable.ic_focus_auto));
		}

		if (supportedModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
			focusModes.add(new FocusHolder(Camera.Parameters.FOCUS_MODE_MACRO, R.drawable.ic_focus_macro));
		}

		if (!isAutoFocus) {
			if (supportedModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				focusModes.add(new FocusHolder(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, R.drawable.ic_focus_auto));
			} else if (supportedModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				focusModes.add(new FocusHolder(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, R.drawable.ic_focus_auto));
			} else {
				focusModes.add(new FocusHolder(defaultFocusMode, R.drawable.ic_focus_auto));
			}
		}
		// The saved mode picks the index; a saved mode missing from this camera's list falls back
		// to index 0.
		String newFocus = PrefUtils.getString("focus.mode", focusModes.get(0).mode);
		int idx = 0;
		for (int i = 0; i < focusModes.size(); i++) {
			if (focusModes.get(i).mode.equals(newFocus)) {
				idx = i;
				break;
			}
		}
		idxFocusMode = idx;
		if (focusBtn != null ) {
			focusBtn.setImageResource(focusModes.get(idxFocusMode).button_image_id);
		}
		try {
			parameters.setFocusMode(focusModes.get(idxFocusMode).mode);
			mCamera.setParameters(parameters);
			MLog.d(LOG_TAG, "set focusMode=" + focusModes.get(idxFocusMode).mode);
		} catch (Exception ex) {
			parameters.setFocusMode(defaultFocusMode);
			mCamera.setParameters(parameters);
			MLog.d(LOG_TAG, "set defaultFocusMode=" + defaultFocusMode);
			YandexMetrica.reportError("Error ", ex);
		}
		PrefUtils.putString("focus.mode", focusModes.get(idxFocusMode).mode);
	}

	/**
	 * Only logs; all camera setup happens in surfaceCreated.
	 */
	@Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		MLog.d(LOG_TAG, "surfaceChanged, (" + width + "x" + height + ")");
	}

	/**
	 * Configures and starts the preview once the surface exists, in this order: preview size,
	 * picture size, flash, focus, zoom, orientation, layout, then startPreview.
	 */
	@Override public void surfaceCreated(SurfaceHolder holder) {
		customInfo = "";
		MLog.d(LOG_TAG, "surfaceCreated");
		if (!mIsInitCamera || mCamera == null) return;

		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
			YandexMetrica.reportError("Error ", e);
		}

		Camera.Parameters parameters = mCamera.getParameters();

		// найти наибольший размер превью для получения заданного соотношения сторон
		List<Camera.Size> previewSizes;
		Camera.Size defaultPreviewSize;
		Camera.Size calculatedPreviewSize;
		float calculatedPreviewAspect;
		previewSizes = parameters.getSupportedPreviewSizes();
		// Sorted largest area first, and the loop keeps the first size setParameters accepts.
		// Example: 1920x1080, 1280x720 and 640x480 have areas 2073600, 921600 and 307200, so
		// 1920x1080 is tried first and wins if accepted.
		Collections.sort(previewSizes, new Comparator<Camera.Size>() {
			@Override
			public int compare(Camera.Size size1, Camera.Size size2) {
				return Integer.compare(size2.width * size2.height, size1.width * size1.height);
			}
		});
		defaultPreviewSize = parameters.getPreviewSize();
		calculatedPreviewSize = defaultPreviewSize;
		calculatedPreviewAspect = (float) calculatedPreviewSize.width / (float) calculatedPreviewSize.height;
		for (Camera.Size size : previewSizes) {
			calculatedPreviewSize = size;
			calculatedPreviewAspect = (float) calculatedPreviewSize.width / (float) calculatedPreviewSize.height;
			customInfo += "supported preview_size=" + size.width + "x" + size.height + ", aspectPreview=" + calculatedPreviewAspect + ";";
			MLog.d(LOG_TAG, "supported preview_size=" + size.width + "x" + size.height + ", aspectPreview=" + calculatedPreviewAspect);
			try {
				parameters.setPreviewSize(size.width, size.height);
				mCamera.setParameters(parameters);
				customInfo += "Preview YES;";
				MLog.d(LOG_TAG, "Preview YES");
				break;
			} catch (Exception e) {
				customInfo += "setParameters exception;";
				MLog.d(LOG_TAG, "setParameters exception");
				// On rejection the default size is put back into parameters and the next smaller
				// size is tried; if every size fails, the default stays.
				parameters.setPreviewSize(defaultPreviewSize.width, defaultPreviewSize.height);
				calculatedPreviewSize = defaultPreviewSize;
				calculatedPreviewAspect = (float) calculatedPreviewSize.width / (float) calculatedPreviewSize.height;
				YandexMetrica.reportError("Error ", e);
			}
		}
		// найти наибольший размер изображения для получения заданного соотношения сторон
		List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
		// Picture sizes are also sorted largest first; the first whose aspect is within 0.01 of
		// the preview aspect is used.
		Collections.sort(sizes, new Comparator<Camera.Size>() {
			@Override
			public int compare(Camera.Size size1, Camera.Size size2) {
				return Integer.compare(size2.width * size2.height, size1.width * size1.height);
			}
		});
		Camera.Size defaultPictureSize = parameters.getPictureSize();
		Camera.Size calculatedPictureSize = defaultPictureSize;
		float aspectPicture = (float) calculatedPictureSize.width / (float) calculatedPictureSize.height;
		class AspectDiff {
			final float diff;
			public final Camera.Size size;

			private AspectDiff(float aspect, Camera.Size size) {
				this.diff = aspect;
				this.size = size;
			}
		}
		List<AspectDiff> aspectDiffs = new ArrayList<>();
		boolean pictureSizeFound = false;
		for (Camera.Size size : sizes) {
			calculatedPictureSize = size;
			aspectPicture = (float) calculatedPictureSize.width / (float) calculatedPictureSize.height;
			customInfo += "supported picture_size=" + size.width + "x" + size.height + ", aspectPicture=" + aspectPicture + ";";
			MLog.d(LOG_TAG, "supported picture_size=" + size.width + "x" + size.height + ", aspectPicture=" + aspectPicture);
			// Example: preview 1920x1080 gives 1.778; picture 4000x3000 (1.333) differs by 0.444
			// and goes to aspectDiffs, while 3840x2160 (1.778) matches and is set.
			float curDiff = Math.abs(calculatedPreviewAspect - aspectPicture);
			if (curDiff < 0.01) {
				try {
					parameters.setPictureSize(size.width, size.height);
					mCamera.setParameters(parameters);
					customInfo += "Picture YES;";
					MLog.d(LOG_TAG, "Picture YES");
					pictureSizeFound = true;
					break;
				} catch (Exception e) {
					customInfo += "setParameters exception;";
					MLog.d(LOG_TAG, "setParameters exception");
					parameters.setPictureSize(defaultPictureSize.width, defaultPictureSize.height);
					YandexMetrica.reportError("Error ", e);
				}
			} else {
				aspectDiffs.add(new AspectDiff(curDiff, size));
			}
		}

		// точного совпадения нет - берём размер с ближайшим соотношением сторон
		if (!pictureSizeFound && aspectDiffs.size() > 0) {
			Collections.sort(aspectDiffs, new Comparator<AspectDiff>() {
				@Override
				public int compare(AspectDiff o1, AspectDiff o2) {
					if (Math.abs(o1.diff - o2.diff) > 0.01) {
						return Float.compare(o1.diff, o2.diff);
					} else {
						return Integer.compare(o2.size.width * o2.size.height, o1.size.width * o1.size.height);
					}
				}
			});
			Camera.Size size = aspectDiffs.get(0).size;
			calculatedPictureSize = size;
			aspectPicture = (float) calculatedPictureSize.width / (float) calculatedPictureSize.height;
			customInfo += "nearest picture_size=" + size.width + "x" + size.height + ", aspectPicture=" + aspectPicture + ";";
			MLog.d(LOG_TAG, "nearest picture_size=" + size.width + "x" + size.height + ", aspectPicture=" + aspectPicture);
			try {
				parameters.setPictureSize(size.width, size.height);
				mCamera.setParameters(parameters);
				customInfo += "Picture YES;";
				MLog.d(LOG_TAG, "Picture YES");
			} catch (Exception e) {
				customInfo += "setParameters exception;";
				MLog.d(LOG_TAG, "setParameters exception");
				parameters.setPictureSize(defaultPictureSize.width, defaultPictureSize.height);
				YandexMetrica.reportError("Error ", e);
			}
		} else if (!pictureSizeFound) {
			parameters.setPictureSize(defaultPictureSize.width, defaultPictureSize.height);
		}
		List<String> flashModes = parameters.getSupportedFlashModes();
		// Flash is set only if the camera lists the saved mode.
		if (flashModes != null ) {
			if (flashModes.contains(flashMode)) {
				parameters.setFlashMode(flashMode);
				MLog.d(LOG_TAG, "set flashMode=" + flashMode);
			}
		}

		// configFocusMode writes its own copy of the parameters, so the next line copies the
		// resulting mode into this copy; otherwise setParameters below would undo it.
		configFocusMode();
		parameters.setFocusMode(mCamera.getParameters().getFocusMode());

		// установить коэффициент увеличения
		parameters.setZoom(0);
		mCamera.setParameters(parameters);
		calculatedPreviewSize = parameters.getPreviewSize();
		customInfo += "camera preview_size=" + calculatedPreviewSize.width + "x" + calculatedPreviewSize.height + ";";
		MLog.d(LOG_TAG, "camera preview_size=" + calculatedPreviewSize.width + "x" + calculatedPreviewSize.height);
		// Taken from the size the camera holds after setParameters, which correct_preview and
		// cropFile rely on.
		mAspect = (float) calculatedPreviewSize.width / (float) calculatedPreviewSize.height;
		customInfo += "surface preview_size=" + preview.getWidth() + "x" + preview.getHeight() + ";";
		MLog.d(LOG_TAG, "surface preview_size=" + preview.getWidth() + "x" + preview.getHeight());
		// Rotates the preview by 90 degrees for portrait display; cropFile rotates the JPEG by the
		// same 90 degrees.
		mCamera.setDisplayOrientation(90);

		// setSubject calls correct_preview with the new mAspect, so the preview is sized before it
		// starts.
		setSubject();

		MLog.d(LOG_TAG, "startPreview before");
		mCamera.startPreview();
		MLog.d(LOG_TAG, "startPreview after");
		MLog.d(LOG_TAG, "surfaceCreated AutoFocus call");
		customInfo += "surfaceCreated AutoFocus call;";

		customInfo += "mAspect:" + mAspect + ";";
		MLog.d(LOG_TAG, "customInfo=" + customInfo);
	}

	// Called when the holder is destroyed
	@Override public void surfaceDestroyed(SurfaceHolder holder) {
		MLog.d(LOG_TAG, "surfaceDestroyed");
	}

	/**
	 * Sizes the preview to cover the frame layout at the camera aspect, centred, then enlarges it
	 * by mScale around the centre. Example: frame 1080x1920 and aspect 1.333 give width 1440 and
	 * leftMargin -180; with mScale 2 the size becomes 2880x3840 with margins -900 left and -960
	 * top.
	 */
	private void correct_preview(float aspect) {

		FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(mFL.getWidth(), mFL.getHeight());
		layoutParam.height = mFL.getHeight();
		layoutParam.width = (int) (mFL.getHeight() / aspect);
		MLog.d(LOG_TAG, "correct_preview1: " + layoutParam.width + "x" + layoutParam.height);
		// Height-fit would leave side gaps, so it fits the width instead and shifts up by half the
		// overflow.
		if (layoutParam.width < mFL.getWidth()) {
			layoutParam.width = mFL.getWidth();
			layoutParam.height = (int) (mFL.getWidth() * aspect);
			layoutParam.topMargin = -Math.round((layoutParam.height - mFL.getHeight()) / 2);
			MLog.d(LOG_TAG, "correct_preview2: " + layoutParam.width + "x" + layoutParam.height);
			MLog.d(LOG_TAG, "topMargin=" + layoutParam.topMargin);
		} else {
			layoutParam.leftMargin = -Math.round((layoutParam.width - mFL.getWidth()) / 2);
			MLog.d(LOG_TAG, "leftMargin=" + layoutParam.leftMargin);
		}
		// коэффициент увеличения
		layoutParam.leftMargin += -Math.round((layoutParam.width * mScale - layoutParam.width) / 2);
		layoutParam.topMargin += -Math.round((layoutParam.height * mScale - layoutParam.height) / 2);
		layoutParam.width *= mScale;
		layoutParam.height *= mScale;
		MLog.d(LOG_TAG, "leftMargin=" + layoutParam.leftMargin);
		MLog.d(LOG_TAG, "topMargin=" + layoutParam.topMargin);
		customInfo += "correct_preview layoutParam=" + layoutParam.width + "x" + layoutParam.height + " leftMargin=" + layoutParam.leftMargin + " topMargin=" + layoutParam.topMargin + ";";

		MLog.d(LOG_TAG, "preview layoutParam=" + layoutParam.width + "x" + layoutParam.height);
		preview.setLayoutParams(layoutParam);
	}

	/**
	 * Puts the preview back at the frame's full size with no margins; UnInitCamera calls it.
	 */
	private void restore_preview() {
		FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) preview.getLayoutParams();
		layoutParam.leftMargin = 0;
		layoutParam.topMargin = 0;
		layoutParam.width = mFL.getWidth();
		layoutParam.height = mFL.getHeight();
		preview.setLayoutParams(layoutParam);
	}

	/**
	 * Saves the full JPEG, crops it to the frame, fills mRequest for the current side and opens
	 * PhotoDialogActivity for the result.
	 */
	@Override public void onPictureTaken(byte[] data, Camera camera) {

		MLog.d(LOG_TAG, "onPictureTaken");
		try {
			mIsTakingPhoto = false;
			Camera.Parameters parameters = camera.getParameters();
			String flashMode = parameters.getFlashMode();
			String focusMode = parameters.getFocusMode();
			int zoom = parameters.getZoom();
			customInfo += "flashMode=" + flashMode + ";";
			MLog.d(LOG_TAG, "flashMode=" + flashMode);
			customInfo += "focus_mode=" + focusMode + ";";
			MLog.d(LOG_TAG, "focus_mode=" + focusMode);
			customInfo += "zoom=" + zoom + ";";
			MLog.d(LOG_TAG, "zoom=" + zoom);
			String tempDir = FileUtils.getTempDir();
			// Temp names carry the side, and the crops a timestamp. For side 1 at time T: 1tmp.jpg
			// (full), 1T.jpg (square crop) and d1T.jpg (diagonal crop).
			String baseFile = tempDir + "/" + mPhotoSide + "tmp.jpg"; // полное фото
			FileOutputStream stream = new FileOutputStream(baseFile);

			stream.write(data);
			stream.flush();
			stream.close();
			String fileName = tempDir + "/" + mPhotoSide + System.currentTimeMillis() + ".jpg"; // обрезанное фото
			String fileName2 = tempDir + "/d" + mPhotoSide + System.currentTimeMillis() + ".jpg"; // по диагонали

			File inputFile = new File(baseFile);
			File outputFile = new File(fileName);
			File diagFile = new File(fileName2);

			// Without the crops there is nothing to show or send, so the preview and the shutter
			// are ready again for another shot.
			if (!cropFile(inputFile, outputFile, diagFile, vfw.getFramingRect())) {
				mCamera.startPreview();
				mShotBtn.setEnabled(true);
				return;
			}

			// Side 1 starts a new mRequest; its "side1" key holds the diagonal crop, "side1_crop"
			// the square crop and "side1_full" the full image.
			if (mPhotoSide == 1) {
				MLog.d(LOG_TAG, "onPictureTaken 1");

				mRequest = new Bundle();

				mRequest.putString("side1", fileName2);
				mRequest.putString("side1_crop", fileName);
				mRequest.putString("side1_full", baseFile);

				mRequest.putBoolean("big_crop1", true);
				mRequest.putBoolean("full_image1", false);

				mShotBtn.setEnabled(false);

				// The preview stays stopped while the dialog is open.
				mCamera.stopPreview();

				UILApplication.reportEvent("RecognitionPhoto1", UILApplication.mSubjectId);

				Intent newActivity = new Intent(mActivity, PhotoDialogActivity.class);
				newActivity.putExtra("side", mPhotoSide);
				newActivity.putExtra("file", fileName);
				newActivity.putExtra("subject_id", UILApplication.mSubjectId);

				photoDialogLauncher.launch(newActivity);

			} else if (mPhotoSide == 2) {
				MLog.d(LOG_TAG, "onPictureTaken 2");
				mRequest.putString("side2", fileName2);
				mRequest.putString("side2_crop", fileName);
				mRequest.putString("side2_full", baseFile);

				mRequest.putBoolean("big_crop2", true);
				mRequest.putBoolean("full_image2", false);

				// Side 2 adds the camera parameters and a device, frame and size diagnostic string
				// to the request.
				mRequest.putString("camera_settings", mCamera.getParameters().flatten());

				Camera.Size camera_size = mCamera.getParameters().getPreviewSize();
				String custom = "BRAND=" + Build.BRAND + ";";
				custom += "MANUFACTURER=" + Build.MANUFACTURER + ";";
				custom += "MODEL=" + Build.MODEL + ";";
				custom += "DEVICE=" + Build.DEVICE + ";";
				custom += "PRODUCT=" + Build.PRODUCT + ";";

				custom += "camera=" + camera_size.width + "x" + camera_size.height + ";";
				custom += "surface=" + preview.getWidth() + "x" + preview.getHeight() + ";";
				Rect r = vfw.getFramingRect();
				custom += "frame=" + r.width() + "x" + r.height() + " (" + r.left + "," + r.top + "-" + r.right + "," + r.bottom + ");";
				custom += "app_ver=" + UILApplication.getVersion() + ";";
				custom += customInfo;

				mRequest.putString("custom_info", custom);

				mShotBtn.setEnabled(false);

				mCamera.stopPreview();

				UILApplication.reportEvent("RecognitionPhoto2", UILApplication.mSubjectId);

				Intent newActivity = new Intent(mActivity, PhotoDialogActivity.class);
				newActivity.putExtra("side", mPhotoSide);
				newActivity.putExtra("file", fileName);
				newActivity.putExtra("subject_id", UILApplication.mSubjectId);

				// Marks the dialog to skip recognition when hosted by TakePhotoActivity.
				if (mActivity instanceof TakePhotoActivity) {
					newActivity.putExtra("no_recognize", true);
				}
				photoDialogLauncher.launch(newActivity);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			YandexMetrica.reportError("Error ", ex);
		}
	}

	/**
	 * Runs at the moment of capture, before onPictureTaken.
	 */
	@Override public void onShutter() {
		cameraSound(shootMP, R.raw.camera_click);
	}

	/**
	 * Writes two JPEG crops from the rotated photo: a square around the viewfinder frame, and a
	 * larger square about 1.414 times its side around it. Returns false on any exception or
	 * out-of-memory error.
	 */
	private boolean cropFile(File input, File output, File output2, Rect frame) {

		try {
			FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) preview.getLayoutParams();

			Rect currFrame = new Rect();

			// The frame is in frame-layout coordinates, so removing the preview margins gives its
			// position on the preview view.
			currFrame.left = frame.left - layoutParam.leftMargin;
			currFrame.top = frame.top - layoutParam.topMargin;
			currFrame.right = currFrame.left + frame.width();
			currFrame.bottom = currFrame.top + frame.height();

			customInfo += "crop rect=" + currFrame.width() + "x" + currFrame.height() + " " + currFrame + ";";
			MLog.d(LOG_TAG, "crop rect=" + currFrame.width() + "x" + currFrame.height() + " " + currFrame);

			BitmapFactory.Options options = new BitmapFactory.Options();
			Bitmap bitmap;
			try (FileInputStream inputStream = new FileInputStream(input)) {
				bitmap = BitmapFactory.decodeStream(inputStream, null, options);
			}
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			// Rotated by 90 degrees to match setDisplayOrientation(90).
			Bitmap inb = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			bitmap.recycle();
			bitmap = null;
			MLog.d(LOG_TAG, "source bitmap tb=null");

			customInfo += "crop inb=" + inb.getWidth() + "x" + inb.getHeight() + ";";
			MLog.d(LOG_TAG, "crop inb=" + inb.getWidth() + "x" + inb.getHeight());
			customInfo += "crop preview=" + preview.getWidth() + "x" + preview.getHeight() + ";";
			MLog.d(LOG_TAG, "crop preview=" + preview.getWidth() + "x" + preview.getHeight());

			// Maps preview pixels to photo pixels. Example: a 3000x4000 rotated photo on a
			// 2880x3840 preview gives about 1.042 on both axes.
			float wzoom = (float) inb.getWidth() / preview.getWidth();
			float hzoom = (float) inb.getHeight() / preview.getHeight();

			customInfo += "crop wzoom=" + wzoom + ";crop hzoom=" + hzoom + ";";
			MLog.d(LOG_TAG, "crop wzoom=" + wzoom + " hzoom=" + hzoom);

			currFrame.left = Math.round(currFrame.left * wzoom);
			currFrame.top = Math.round(currFrame.top * hzoom);
			currFrame.right = Math.round(currFrame.right * wzoom);
			currFrame.bottom = (int) Math.round(currFrame.bottom * hzoom);

			MLog.d(LOG_TAG, "crop correct1=" + currFrame.width() + "x" + currFrame.height() + " " + currFrame);
			customInfo += "crop correct1=" + currFrame.width() + "x" + currFrame.height() + " " + currFrame + ";";


			// Makes the crop square by growing the shorter side around the centre, with the start
			// clamped at 0. Example: 1000x800 moves top up by 100 and sets the height to 1000.
			if (currFrame.width() - currFrame.height() > 1) {
				currFrame.top -= Math.round((currFrame.width() - currFrame.height()) / 2);
				if (currFrame.top < 0) {
					currFrame.top = 0;
				}
				currFrame.bottom = currFrame.top + currFrame.width();
			} else if (currFrame.height() - currFrame.width() > 1) {
				currFrame.left -= Math.round((currFrame.height() - currFrame.width()) / 2);
				if (currFrame.left < 0) {
					currFrame.left = 0;
				}
				currFrame.right = currFrame.left + currFrame.height();
			}

			// Keeps the crop inside the bitmap so createBitmap below does not throw.
			if (currFrame.bottom >= inb.getHeight()) {
				currFrame.bottom = inb.getHeight() - 1;
			}

			if (currFrame.right >= inb.getWidth()) {
				currFrame.right = inb.getWidth() - 1;
			}

			customInfo += "crop correct2=" + currFrame.width() + "x" + currFrame.height() + " " + currFrame + ";";
			MLog.d(LOG_TAG, "crop correct2=" + currFrame.width() + "x" + currFrame.height() + " " + currFrame);

			// The rotated photo is kept for the diagonal crop, after inb is replaced by the square
			// crop.
			Bitmap bitmap_for_diagonal= inb;

			inb = Bitmap.createBitmap(inb, currFrame.left, currFrame.top, currFrame.width(), currFrame.height());

			FileOutputStream outStream1 = new FileOutputStream(output);

			//quality может быть от 0 до 100
			inb.compress(Bitmap.CompressFormat.JPEG, 75, outStream1);

			outStream1.flush();
			outStream1.close();

			inb.recycle();
			inb = null;

			Rect diagonalRect = new Rect();

			// 1.4142 is the square root of 2, so the outer square is as wide as the frame's
			// diagonal. Example: width 1000 gives side 1414 and extends 207 pixels on each side,
			// clamped at the edges.
			int side =(int) Math.round(currFrame.width()*1.4142);
			int deltaSide = Math.round((side - currFrame.width()) / 2);

			diagonalRect.top = currFrame.top - deltaSide;
			diagonalRect.left = currFrame.left - deltaSide;

			if (diagonalRect.top < 0) {
				diagonalRect.top = 0;
			}
			if (diagonalRect.left < 0) {
				diagonalRect.left = 0;
			}

			diagonalRect.bottom = diagonalRect.top + side;
			diagonalRect.right = diagonalRect.left + side;

			// Clamped like the square crop, so near the photo edges the diagonal crop may come out
			// smaller than side.
			if (diagonalRect.bottom >= bitmap_for_diagonal.getHeight()) {
				diagonalRect.bottom = bitmap_for_diagonal.getHeight() - 1;
			}
			if (diagonalRect.right >= bitmap_for_diagonal.getWidth()) {
				diagonalRect.right = bitmap_for_diagonal.getWidth() - 1;
			}

			customInfo += "crop diagonal=" + diagonalRect.width() + "x" + diagonalRect.height() + " " + diagonalRect + ";";
			MLog.d(LOG_TAG, "crop diagonal=" + diagonalRect.width() + "x" + diagonalRect.height() + " " + diagonalRect);

			Bitmap diagonalBitmap = Bitmap.createBitmap(bitmap_for_diagonal, diagonalRect.left, diagonalRect.top, diagonalRect.width(), diagonalRect.height());

			FileOutputStream outStream2 = new FileOutputStream(output2);

			//quality может быть от 0 до 100
			diagonalBitmap.compress(Bitmap.CompressFormat.JPEG, 75, outStream2);

			outStream2.flush();
			outStream2.close();

			diagonalBitmap.recycle();
			diagonalBitmap = null;
			bitmap_for_diagonal.recycle();
			bitmap_for_diagonal = null;
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			YandexMetrica.reportError("Error in cropFile", ex);
		} catch (OutOfMemoryError exm) {
			YandexMetrica.reportError("Error in cropFile", exm);
		}
		return false;
	}

	/**
	 * Returns a copy scaled to exactly newWidth by newHeight with no filtering, whatever the
	 * original aspect.
	 */
	public Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
		MLog.d(LOG_TAG, "resizedBitmap=" + resizedBitmap.getWidth() + "x" + resizedBitmap.getHeight());
		return resizedBitmap;
	}

	/**
	 * When the notification volume is 0 and the system stream is audible, it mutes the system
	 * stream and unmutes it about one second later through a Handler.
	 */
	private void cameraSound(MediaPlayer mediaPlayer, int soundFile) {
		AudioManager ama = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
		int sv = ama.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		MLog.d(LOG_TAG, "sount volume:" + sv);

		if(sv == 0) {
			try {
				int sVolume = ama.getStreamVolume(AudioManager.STREAM_SYSTEM);
				MLog.d(LOG_TAG, "sount volume STREAM_SYSTEM:" + sVolume);
				sVolume = ama.getStreamVolume(AudioManager.STREAM_SYSTEM);
				MLog.d(LOG_TAG, "sount volume STREAM_SYSTEM1:" + sVolume);

				if (sVolume != 0) {
					// A Timer fires after 1000 ms, cancels itself and posts the unmute through the
					// Handler made on the calling thread.
					ama.setStreamMute(AudioManager.STREAM_SYSTEM, true);
					final Handler handler = new Handler();
					Timer timer = new Timer();
					TimerTask timerTask = new TimerTask() {
						@Override
						public void run() {
							timer.cancel();
							handler.post(new Runnable() {
								@Override
								public void run() {
									try{
										AudioManager mAudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
										mAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
									}catch (Exception e){
										e.printStackTrace();
										MLog.e(LOG_TAG, e.toString());
									}
								}
							});
						}
					};
					timer.schedule(timerTask, 1000);
				}
			} catch (Exception e){
				e.printStackTrace();
				MLog.e(LOG_TAG, e.toString());
			}
		}
	}


	/**
	 * Logs the focus modes supported by mCamera.
	 */
	private void getSuppourtedFocusedModes(Camera camera) {
		Camera.Parameters parameters = mCamera.getParameters();
		List<String> vals = parameters.getSupportedFocusModes();
		MLog.d(LOG_TAG, "supportedFocusModes " + vals);
		for (String string : vals) {
			MLog.d(LOG_TAG, "supportedFocusModes " + string);
		}
	}

	/**
	 * Logs the device model and the full flattened parameter string.
	 */
	public static void dumpParameters(Camera.Parameters parameters) {
		String flattened = parameters.flatten();
		StringTokenizer tokenizer = new StringTokenizer(flattened, ";");

		MLog.d(LOG_TAG, "Model: " + UILApplication.getModel());
		MLog.d(LOG_TAG, "Dump all camera parameters:\n" + flattened);
	}

	/**
	 * Builds a small focus box at the frame centre in the -1000..1000 range of Camera.Area.
	 * Example: a preview laid out at 2880x3840 with the frame centre at (1440,1920) gives
	 * (-3,-3,2,2), using integer division.
	 */
	private Rect calculateFocusArea(Rect frame) {

		FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) preview.getLayoutParams();
		MLog.d(LOG_TAG, "calculateFocusArea leftMargin=" + layoutParam.leftMargin + ", topMargin=" + layoutParam.topMargin);

		Rect rect = new Rect();
		rect.left = frame.left - layoutParam.leftMargin;
		rect.top = frame.top - layoutParam.topMargin;
		rect.right = rect.left + frame.width();
		rect.bottom = rect.top + frame.height();

		MLog.d(LOG_TAG, "calculateFocusArea rect=" + rect);
		// корректируем rect

		Rect fr = new Rect();
		// A 6x8 pixel box around the frame centre, in preview-view pixels.
		fr.left = rect.left + Math.round(rect.width() / 2) - 3;
		fr.right = fr.left + 6;

		fr.top = rect.top + Math.round(rect.height() / 2) - 4;
		fr.bottom = fr.top + 8;

		MLog.d(LOG_TAG, "fr.frame=" + fr);
		MLog.d(LOG_TAG, "preview=" + layoutParam.width + "x" + layoutParam.height);

		// Fallback box for a preview with no layout size yet.
		int left = -5, right = 5, top = -4, bottom = 4;
		if (layoutParam.width != 0 && layoutParam.height != 0) {
			left = Math.round((fr.left * 2000) / layoutParam.width - 1000);
			top = Math.round((fr.top * 2000) / layoutParam.height - 1000);
			right = Math.round((fr.right * 2000) / layoutParam.width - 1000);
			bottom = Math.round((fr.bottom * 2000) / layoutParam.height - 1000);
		}
		return new Rect(left, top, right, bottom);
	}

	/**
	 * Touch state 1 starts a focus run without a shot; any other state clears focus and whitens
	 * the frame. A diagnostic string is logged either way.
	 */
	@Override public void OnTouched(int state) {
		MLog.d(LOG_TAG, "OnTouched mode=" + state);
		if (mCamera == null) return;

		if (state == 1) {
			startAutoFocusAndTakePicture(false);
		} else {
			mIsFocused = false;
			vfw.setFrameColor(Color.WHITE);
		}
		Camera.Size camera_size = mCamera.getParameters().getPreviewSize();
		String custom = "camera=" + camera_size.width + "x" + camera_size.height + ";";
		custom += "surface=" + preview.getWidth() + "x" + preview.getHeight() + ";";
		Rect r = vfw.getFramingRect();
		custom += "frame=" + r.width() + "x" + r.height() + " (" + r.left + "," + r.top + "-" + r.right + "," + r.bottom + ");";
		custom += "app_ver=" + UILApplication.getVersion() + ";";
		custom += customInfo;

		MLog.d(LOG_TAG, "OnTouched_custom_info:" + custom);
	}

	/**
	 * Focuses on the viewfinder centre and, if takePicture is set, shoots in the callback whatever
	 * the outcome. A run in progress or an uninitialised camera makes it return at once.
	 */
	private void startAutoFocusAndTakePicture(boolean takePicture) {
		MLog.d(LOG_TAG, "startAutoFocus mIsRunningAutoFocus=" + mIsRunningAutoFocus);
		try {
			if (mIsRunningAutoFocus || !mIsInitCamera) return;

			mIsFocused = false;
			vfw.setFrameColor(Color.WHITE);

			// Cancels any earlier focus run and waits 200 ms before the new areas are set.
			mCamera.cancelAutoFocus();
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			try {

				Camera.Parameters parameters = mCamera.getParameters();
				Rect retRect = calculateFocusArea(vfw.getFramingRect());

				MLog.d(LOG_TAG, "focusRect=" + retRect);

				// Weight 1000 is the highest Camera.Area weight; the same area is used for
				// metering when the camera supports metering areas.
				Camera.Area focusArea = new Camera.Area(retRect, 1000);
				List<Camera.Area> list = new ArrayList<>();
				list.add(focusArea);
				parameters.setFocusAreas(list);
				if (parameters.getMaxNumMeteringAreas() > 0) { // check that metering areas are supported
					parameters.setMeteringAreas(list);
				}
				mCamera.setParameters(parameters);
			} catch (Exception e) {
				// If the areas are rejected, focusing still starts with the camera's current
				// areas.
				YandexMetrica.reportError("Error in startAutoFocusAndTakePicture set parameters", e);
			}
			mIsRunningAutoFocus = true;
			// The start time lets the delayed reset below ignore runs that have since been
			// replaced.
			mStartAutoFocus = new Date();
			MLog.d(LOG_TAG, "startAutoFocus start");
			mCamera.autoFocus(new Camera.AutoFocusCallback() {

				@Override public void onAutoFocus(boolean success, Camera camera) {
					// Green frame and mIsFocused on success, red frame on failure;
					// mIsRunningAutoFocus is cleared in both cases.
					if (success) {
						MLog.d(LOG_TAG, "auto focus OK");
						cameraSound(focusOkMP, R.raw.autofocus_ok);
						mIsFocused = true;
						vfw.setFrameColor(Color.GREEN);

					} else {
						MLog.d(LOG_TAG, "auto focus ERROR");
						cameraSound(fokusErrorMP, R.raw.autofocus_error);
						mIsFocused = false;
						vfw.setFrameColor(Color.RED);
					}
					mIsRunningAutoFocus = false;
					if (takePicture) {
						// A shot already in progress is not repeated.
						if (!mIsTakingPhoto) {
							camera.takePicture(PhotoFragment.this, null, null, PhotoFragment.this);
							mIsTakingPhoto = true;
							mShotBtn.setEnabled(false);
						}
					} else {
						// The focus result fades to white after 4 seconds, unless a newer run
						// started since, which makes the elapsed time under 4000.
						final Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								MLog.d(LOG_TAG, "4 second estimated.");
								Date now = new Date();
								long l = now.getTime() - mStartAutoFocus.getTime();
								if (l >= 4000) { // если с начала фокусировки прошло 4 секунды
									mIsFocused = false;
									vfw.setFrameColor(Color.WHITE);
								}
							}
						}, 4000);
					}
				}
			});

		} catch (Exception e) {
			YandexMetrica.reportError("Error in startAutoFocusAndTakePicture", e);
		}
	}

	/**
	 * Accelerometer state for onSensorChanged: the last stored sample and its time.
	 */
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private float mAccLastX, mAccLastY, mAccLastZ;
	private boolean mAccInitialized;
	private long mAccLastUpdate;
	/**
	 * Start of the latest focus run, read by the delayed reset in the autofocus callback.
	 */
	private Date mStartAutoFocus;

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		float x = sensorEvent.values[0];
		float y = sensorEvent.values[1];
		float z = sensorEvent.values[2];

		// The first event only seeds the stored sample, so its deltas are zero.
		if (!mAccInitialized) {
			mAccLastX = x;
			mAccLastY = y;
			mAccLastZ = z;
			mAccInitialized = true;
			mAccLastUpdate = new Date().getTime();
		}
		float deltaX = Math.abs(mAccLastX - x);
		float deltaY = Math.abs(mAccLastY - y);
		float deltaZ = Math.abs(mAccLastZ - z);
		long curTime = new Date().getTime();
		// Samples are compared at most every 100 ms. Any axis changing by more than 0.4 in that
		// time, for example x from 0.1 to 0.6, clears focus and whitens the frame.
		if (curTime - mAccLastUpdate > 100) {
			if (mIsFocused && (deltaX > 0.4 || deltaY > 0.4 || deltaZ > 0.4)) {
				mIsFocused = false;
				vfw.setFrameColor(Color.WHITE);
			}
			mAccLastUpdate = curTime;
			mAccLastX = x;
			mAccLastY = y;
			mAccLastZ = z;

		}
	}


	/**
	 * Accuracy changes are ignored.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int i) {

	}

	/**
	 * Steps the zoom up by 0.5 to at most 3 and saves it per subject: 2.0 gives 2.5, then 3.0,
	 * then no change.
	 */
	public void keyValueUp() {
		if (mScale < 3) {
			mScale += 0.5;
			correct_preview(mAspect);
			if (UILApplication.mSubjectId == 2) {
				PrefUtils.putFloat("frame.scale.bn", mScale);
			} else {
				PrefUtils.putFloat("frame.scale", mScale);
			}
		}
		MLog.d(LOG_TAG, "UP mScale = " + mScale);
	}

	/**
	 * Steps the zoom down by 0.5 to at least 1, relayouts and saves it per subject.
	 */
	public void keyValueDown() {
		if (mScale > 1) {
			mScale -= 0.5;
			correct_preview(mAspect);
			if (UILApplication.mSubjectId == 2) {
				PrefUtils.putFloat("frame.scale.bn", mScale);
			} else {
				PrefUtils.putFloat("frame.scale", mScale);
			}
		}
		MLog.d(LOG_TAG, "DOWN mScale = " + mScale);
	}


	/**
	 * Stores the new viewfinder size under the current subject's preference key.
	 */
	@Override public void OnResized(int size) {
		MLog.d(LOG_TAG, "OnResized frameSize=" + size);
		if (UILApplication.mSubjectId == 2) {
			PrefUtils.putInt("frame.size_rect.bn", size);
		} else {
			PrefUtils.putInt("frame.size_rect", size);
		}
	}

	/**
	 * Registered in a field initializer because result launchers have to be registered before the
	 * fragment is created. The dialog's "side" extra picks the next step: 1 retakes side 1, 2
	 * moves to side 2, 3 sends mRequest to the host, and anything else re-enables the shot button.
	 */
	private final ActivityResultLauncher<Intent> photoDialogLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					if (result.getResultCode() == Activity.RESULT_OK) {
						Intent data = result.getData();
						// A missing extra reads as 0 and takes the default branch.
						int nextSide = data.getIntExtra("side", 0);

						switch (nextSide) {
							case 1: {
								mPhotoSide = 1;
								mShotBtn.setEnabled(true);
								break;
							}
							case 2: {
								// Kept so the hint and the rebuild happen only when coming from
								// side 1.
								int previousSide = mPhotoSide;
								AlertDialog.Builder buider = new AlertDialog.Builder(mActivity, R.style.AppTheme_Dialog_NoActionBar);
								LayoutInflater inflater = getLayoutInflater();
								View view = inflater.inflate(R.layout.dialog_template, null);

								TextView message = view.findViewById(R.id.tvMessage);

								message.setText((UILApplication.mSubjectId == 2) ? R.string.confirm_rotate_banknote :
										R.string.confirm_rotate_coin);

								// Set before the rebuild so the recreated view shows side 2.
								mPhotoSide = 2;
								buider.setView(view);
								buider.setPositiveButton(R.string.btn_rotate_coin, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// Detaching and attaching rebuilds the fragment's view, so
										// onCreateView and initViews run again with side 2.
										getParentFragmentManager().beginTransaction()
												.detach(PhotoFragment.this)
												.attach(PhotoFragment.this)
												.commit();
										mShotBtn.setEnabled(true);

										UILApplication.reportEvent("RecognitionMoveToPhoto2", UILApplication.mSubjectId);
									}
								});
								buider.setCancelable(false);
								// Counts how many times the rotate hint has been shown.
								int count = PrefUtils.getInt("rotate.coin.count", 0);
								// The rotate hint is shown at most five times overall and only
								// when moving from side 1 to side 2. Without the hint the fragment
								// is rebuilt at once.
								if (previousSide != 2 && count < 5) {
									buider.create().show();
									PrefUtils.putInt("rotate.coin.count", count + 1);
								} else if (previousSide != 2) {
									getParentFragmentManager().beginTransaction()
											.detach(PhotoFragment.this)
											.attach(PhotoFragment.this)
											.commit();
								}
								break;
							}
							// The next session starts again at side 1 once the request has been
							// handed over; MainActivity also gets the subject id in the bundle.
							case 3: {
								mPhotoSide = 1;
								if (mActivity instanceof TakePhotoActivity) {
									((TakePhotoActivity) mActivity).showResult(mRequest);
								} else {
									mRequest.putLong("subject_id", UILApplication.mSubjectId);
									((MainActivity) mActivity).showResult(mRequest);
								}

								//сбрасываем счетчик фоток без распознавания
								PrefUtils.putInt("count_photo_without_recognition", 0);

								UILApplication.reportEvent("RecognitionTapOnSearch", UILApplication.mSubjectId);
								break;
							}
							default:
								mShotBtn.setEnabled(true);
								break;
						}
					}

				}
			}
	);

	/**
	 * Applies the current subject (2 or other) to title, hint text, zoom scale, frame size and
	 * switch-button styles, then relayouts the preview. The default scale here is 1.0 for subject
	 * 2 and 2.0 otherwise.
	 */
	private void setSubject() {
		TextView message = mFL.findViewById(R.id.txtMessage);
		int frameSize;
		if (UILApplication.mSubjectId == 2) {
			if (mActivity instanceof MainActivity) {
				((MainActivity) mActivity).setTitle(R.string.menu_recognition_banknote);
			}else{
				((TakePhotoActivity) mActivity).setTitle(R.string.take_photo);
			}
			message.setText(R.string.message_take_photo_banknote);

			mScale = PrefUtils.getFloat("frame.scale.bn", (float) 1.0);
			frameSize = PrefUtils.getInt("frame.size_rect.bn", 16);
			btnSwitchCoin.setBackgroundResource(R.drawable.button_switch);
			btnSwitchCoin.setTextColor(ContextCompat.getColor(mActivity, R.color.colorSecondary));
			btnSwitchBanknote.setBackgroundResource(R.drawable.button_switch_accent);
			btnSwitchBanknote.setTextColor(ContextCompat.getColor(mActivity, R.color.colorButtonText));
			vfw.calcFramingRect(frameSize, 1);
		} else {
			if (mActivity instanceof MainActivity) {
				((MainActivity) mActivity).setTitle(R.string.menu_recognition_coin);
			}else{
				((TakePhotoActivity) mActivity).setTitle(R.string.take_photo);
			}
			message.setText(R.string.message_take_photo_coin);
			mScale = PrefUtils.getFloat("frame.scale", (float) 2.0);
			frameSize = PrefUtils.getInt("frame.size_rect", 10);
			btnSwitchCoin.setBackgroundResource(R.drawable.button_switch_accent);
			btnSwitchCoin.setTextColor(ContextCompat.getColor(mActivity, R.color.colorButtonText));
			btnSwitchBanknote.setBackgroundResource(R.drawable.button_switch);
			btnSwitchBanknote.setTextColor(ContextCompat.getColor(mActivity, R.color.colorSecondary));
			vfw.calcFramingRect(frameSize, 0);
		}
		MLog.d(LOG_TAG, "setSubject frameSize=" + frameSize);
		correct_preview(mAspect);
	}


	/**
	 * Copies the picked image to a temp file and feeds it into mRequest like a camera shot, but
	 * marked as a full image without a big crop.
	 */
	private final ActivityResultLauncher<String> selectFromGalleryLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(),
			new ActivityResultCallback<Uri>() {
				@Override
				public void onActivityResult(Uri selectedImageURI) {
					MainActivity.mReturnFromActivity = true;
					MLog.d(LOG_TAG, "selectedImageURI=" + selectedImageURI);
					// A null URI means nothing was picked, and nothing changes.
					if (selectedImageURI == null) return;

					String selectedImagePath;
					try {
						InputStream is = mActivity.getContentResolver().openInputStream(selectedImageURI);
						// A read failure shows a toast, reports the error and stops.
						selectedImagePath = FileUtils.saveStreamToTempFile(is, mPhotoSide);
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(mActivity, "Failed!", Toast.LENGTH_SHORT).show();
						YandexMetrica.reportError("Error ", e);
						return;
					}
					MLog.d(LOG_TAG, "selectedImagePath=" + selectedImagePath);

					// Side 1 starts a new mRequest; the same path serves as both the side image
					// and its crop.
					if (mPhotoSide == 1) {
						mRequest = new Bundle();
						mRequest.putString("side1", selectedImagePath);
						mRequest.putString("side1_crop", selectedImagePath);
						mRequest.putBoolean("big_crop1", false);
						mRequest.putBoolean("full_image1", true);
						UILApplication.reportEvent("RecognitionChooseFromGallery1", UILApplication.mSubjectId);

					} else if (mPhotoSide == 2) {
						mRequest.putString("side2", selectedImagePath);
						mRequest.putString("side2_crop", selectedImagePath);
						mRequest.putBoolean("big_crop2", false);
						mRequest.putBoolean("full_image2", true);
						UILApplication.reportEvent("RecognitionChooseFromGallery2", UILApplication.mSubjectId);

						String custom = "BRAND=" + Build.BRAND + ";";
						custom += "MANUFACTURER=" + Build.MANUFACTURER + ";";
						custom += "MODEL=" + Build.MODEL + ";";
						custom += "DEVICE=" + Build.DEVICE + ";";
						custom += "PRODUCT=" + Build.PRODUCT + ";";

						if (mCamera != null) {
							mRequest.putString("camera_settings", mCamera.getParameters().flatten());
							Camera.Size camera_size = mCamera.getParameters().getPreviewSize();
							custom += "camera=" + camera_size.width + "x" + camera_size.height + ";";

						}
						custom += "surface=" + preview.getWidth() + "x" + preview.getHeight() + ";";
						Rect r = vfw.getFramingRect();
						custom += "frame=" + r.width() + "x" + r.height() + " (" + r.left + "," + r.top + "-" + r.right + "," + r.bottom + ");";
						custom += "app_ver=" + UILApplication.getVersion() + ";";
						custom += customInfo;

						mRequest.putString("custom_info", custom);
					}
					Intent newActivity = new Intent(mActivity, PhotoDialogActivity.class);
					newActivity.putExtra("side", mPhotoSide);
					newActivity.putExtra("file", selectedImagePath);
					newActivity.putExtra("subject_id", UILApplication.mSubjectId);

					if (mActivity instanceof TakePhotoActivity) {
						newActivity.putExtra("no_recognize", true);
					}
					photoDialogLauncher.launch(newActivity);
				}
			});

	/**
	 * Called with the answer to the camera request from onCreate; a grant opens the camera at
	 * once, and a denial leaves it closed.
	 */
	private final ActivityResultLauncher<String> cameraPermissionLauncher = registerForActivityResult(
			new ActivityResultContracts.RequestPermission(), isGranted -> {
				MainActivity.mReturnFromActivity = true;

				if (isGranted) {
					MLog.d(LOG_TAG, "onRequestPermissionsResult CAMERA PERMISSION_GRANTED");
					UILApplication.reportEvent("OnRequestPermissionResultCamera_GRANTED");
					initCamera();
				} else {
					MLog.d(LOG_TAG, "onRequestPermissionsResult CAMERA PERMISSION_NOTGRANTED");
					UILApplication.reportEvent("OnRequestPermissionResultCamera_NOTGRANTED");
				}
			});

	/**
	 * A grant opens the image picker; a denial does nothing more.
	 */
	private final ActivityResultLauncher<String> galleryPermissionLauncher = registerForActivityResult(
			new ActivityResultContracts.RequestPermission(), isGranted -> {
				MainActivity.mReturnFromActivity = true;

				if (isGranted) {
					MLog.d(LOG_TAG, "onRequestPermissionsResult STORAGE PERMISSION_GRANTED");
					selectFromGalleryLauncher.launch("image/*");

				} else {
					MLog.d(LOG_TAG, "onRequestPermissionsResult STORAGE PERMISSION_NOTGRANTED");
				}
			});
}
