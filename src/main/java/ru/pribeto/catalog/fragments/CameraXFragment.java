/*
 * Takes photos of one or two sides of an item with CameraX, cuts each to the on-screen frame and
 * passes the files on through PhotoDialogActivity. onCreate asks for the camera permission and
 * onCreateView builds the views, with a ViewfinderView over the preview. onResume, or a granted
 * permission, binds the camera asynchronously, and controls that need mCamera do nothing until
 * that bind sets it. A shot or a gallery pick writes file paths into mRequest under side-numbered
 * keys. The dialog's result then retakes, moves to side 2 by rebuilding the view, or hands
 * mRequest to the host. The subject (2 means banknotes) picks which preference keys hold the frame
 * size and zoom.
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
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.common.util.concurrent.ListenableFuture;
import com.yandex.metrica.YandexMetrica;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.activities.PhotoDialogActivity;
import ru.pribeto.catalog.activities.TakePhotoActivity;
import ru.pribeto.catalog.databinding.FragmentCameraXBinding;
import ru.pribeto.catalog.utils.FileUtils;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;
import ru.pribeto.catalog.views.OnSwipeTouchListener;
import ru.pribeto.catalog.views.ViewfinderView;

/**
 * PhotoFragment's screen on CameraX: the same viewfinder frame, crops, bundle keys and flow through
 * PhotoDialogActivity. Volume keys change the camera zoom instead of the preview size.
 */
public class CameraXFragment extends Fragment implements ViewfinderView.OnTouchedListener,
		ViewfinderView.OnResizeListener, UILApplication.canLeaveCurrentFragment {

	public static final String LOG_TAG = "Catalog:CameraXFrg:";
	// Not an ImageCapture mode: the torch stays on and the capture flash is off.
	private static final int FLASH_MODE_TORCH = 10;

	private FragmentCameraXBinding binding;
	private ViewfinderView vfw;
	/**
	 * Set in onAttach when the host is MainActivity or TakePhotoActivity, and null after onDetach.
	 * setSubject and the dialog result cast it to one of those two.
	 */
	private Context mActivity;
	/**
	 * Collects file paths and flags for both sides. It is created on side 1 and added to on side
	 * 2, so side 2 relies on the side-1 bundle still being held.
	 */
	private Bundle mRequest;
	/**
	 * 0 before the first view, then 1 for the first side and 2 for the second. It is part of temp
	 * file names and bundle keys.
	 */
	private int mPhotoSide;
	/**
	 * Camera zoom ratio. The volume keys keep it between 1 and 3 in steps of 0.5, and setSubject
	 * reloads it for each subject.
	 */
	private float mScale = 2.0f;
	/**
	 * Holds one of ImageCapture's flash modes or FLASH_MODE_TORCH. It is stored under XFLASH_MODE.
	 */
	private int flashMode;
	/**
	 * Stops a second takePicture while one is in flight. It is cleared on capture success, on
	 * capture error and after each bind attempt.
	 */
	private boolean mIsTakingPhoto;
	/**
	 * True after the last bind attempt failed. Only setSubject reads it, to choose the hint text.
	 */
	private boolean mNoCamera;
	/**
	 * Null until initCamera's listener binds successfully, and null again after a failed bind.
	 * Flash, zoom, focus and the shot button check it first.
	 */
	private Camera mCamera;
	/**
	 * Rebuilt on each bind. It is used only after mCamera has been checked as not null.
	 */
	private ImageCapture mImageCapture;

	/**
	 * Returns false only while the second side is being shot. Sides 0 and 1 allow leaving.
	 */
	public boolean catLeave() {
		MLog.d(LOG_TAG, "catLeave " + (mPhotoSide != 2));
		return mPhotoSide != 2;
	}

	public static CameraXFragment newInstance() {
		final CameraXFragment f = new CameraXFragment();
		// Side 0 marks a fragment that has not built a view yet.
		f.mPhotoSide = 0;
		return f;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		MLog.d(LOG_TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// onAttach runs before onCreate, so mActivity is set here. Without the permission the
		// request goes out now and cameraPermissionLauncher binds the camera once it is granted.
		// Otherwise onResume binds it.
		if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			UILApplication.reportEvent("NoPermissionCamera");
			// Launching from onCreate works because the launcher was registered during field
			// initialization, before the fragment was created.
			cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
		} else {
			UILApplication.reportEvent("HasPermissionCamera");
		}
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MLog.d(LOG_TAG, "onCreateView");
		binding = FragmentCameraXBinding.inflate(inflater, container, false);
		// Only a brand-new fragment moves from 0 to 1. A view rebuilt by detach and attach for the
		// second side keeps 2.
		if (mPhotoSide == 0) {
			mPhotoSide = 1;
		}
		initViews();
		return binding.getRoot();
	}

	@Override public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		if (context instanceof MainActivity) {
			mActivity = (MainActivity) context;
		} else if (context instanceof TakePhotoActivity) {
			mActivity = (TakePhotoActivity) context;
		}
	}

	@Override public void onDetach() {
		MLog.d(LOG_TAG, "onDetach");
		mActivity = null;
		super.onDetach();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initViews() {
		MLog.d(LOG_TAG, "initViews");
		mIsTakingPhoto = false;
		// Frame size is kept per subject. Banknotes (subject 2) use the .bn key with a default of
		// 16; coins use the default of 10.
		int frameSize = (UILApplication.mSubjectId == 2) ? PrefUtils.getInt("frame.size_rect.bn", 16) :
				PrefUtils.getInt("frame.size_rect", 10);
		vfw = new ViewfinderView(mActivity, frameSize);
		vfw.setBackgroundColor(Color.TRANSPARENT);
		vfw.setOnTouchListener(vfw);
		vfw.setOnTouchedListener(this);
		vfw.setOnResizeListener(this);
		// Adding it at previewView's index + 1 draws the frame over the preview but under the
		// views that follow in the layout.
		binding.mainFrameLayout.addView(vfw, binding.mainFrameLayout.indexOfChild(binding.previewView) + 1);

		// Stays disabled until initCamera's listener knows whether a camera was bound.
		binding.shotBtn.setEnabled(false);
		binding.shotBtn.setOnClickListener(v -> {
			MLog.d(LOG_TAG, "shotBtn onClick mIsTakingPhoto=" + mIsTakingPhoto + ", camera=" + mCamera);
			// Counted on every tap, before the guard below. onResume offers the switch-camera
			// dialog at 5 or more, and result case 3 resets the count to 0.
			int countPhotoWithoutRecogn = PrefUtils.getInt("count_photo_without_recognition", 0);
			PrefUtils.putInt("count_photo_without_recognition", countPhotoWithoutRecogn + 1);
			if (!mIsTakingPhoto && mCamera != null) {
				mIsTakingPhoto = true;
				binding.shotBtn.setEnabled(false);
				// The main executor runs imageCapturedCallback on the UI thread, so it can touch
				// views directly.
				mImageCapture.takePicture(ContextCompat.getMainExecutor(mActivity), imageCapturedCallback);
			}
		});

		// Restores the last chosen mode, or AUTO when none is stored.
		flashMode = PrefUtils.getInt(PrefUtils.XFLASH_MODE, ImageCapture.FLASH_MODE_AUTO);
		setFlashIcon();
		binding.flashBtn.setOnClickListener(v -> {
			// Cycles AUTO, OFF, ON, TORCH and back to AUTO, as PhotoFragment does.
			switch (flashMode) {
				case ImageCapture.FLASH_MODE_AUTO:
					flashMode = ImageCapture.FLASH_MODE_OFF;
					break;
				case ImageCapture.FLASH_MODE_OFF:
					flashMode = ImageCapture.FLASH_MODE_ON;
					UILApplication.reportEvent("RecognitionFlash", UILApplication.mSubjectId);
					break;
				case ImageCapture.FLASH_MODE_ON:
					flashMode = FLASH_MODE_TORCH;
					UILApplication.reportEvent("RecognitionFlashlight", UILApplication.mSubjectId);
					break;
				default:
					flashMode = ImageCapture.FLASH_MODE_AUTO;
					break;
			}
			PrefUtils.putInt(PrefUtils.XFLASH_MODE, flashMode);
			setFlashIcon();
			// Takes effect on a bound camera at once. Before the bind, applyFlash returns early
			// and initCamera applies the mode after binding.
			applyFlash();
		});

		if (mPhotoSide == 1) {
			binding.txtVersion.setVisibility(View.GONE);
			binding.txtMessage.setVisibility(View.VISIBLE);
		}
		if (mPhotoSide == 2) {
			binding.txtVersion.setVisibility(View.VISIBLE);
			binding.txtMessage.setVisibility(View.GONE);
		}

		binding.btnGallery.setOnClickListener(v -> {
			String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
			// From Android 13 (TIRAMISU), reading images needs READ_MEDIA_IMAGES instead of
			// READ_EXTERNAL_STORAGE. When the permission is missing, galleryPermissionLauncher
			// opens the picker once it is granted.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				permission = Manifest.permission.READ_MEDIA_IMAGES;
			}
			if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
				MLog.d(LOG_TAG, "Request permission " + permission);
				galleryPermissionLauncher.launch(permission);
			} else {
				selectFromGalleryLauncher.launch("image/*");
			}
		});

		// Switching subjects is offered only in MainActivity.
		if (mActivity instanceof TakePhotoActivity) {
			binding.layoutSwitch.setVisibility(View.GONE);
		} else {
			binding.layoutSwitch.setVisibility(View.VISIBLE);
			binding.btnSwitchCoin.setOnClickListener(v -> switchSubject(1));
			binding.btnSwitchBanknote.setOnClickListener(v -> switchSubject(2));
			// A right swipe on the coin button picks banknotes, and a left swipe on the banknote
			// button picks coins, the same as tapping the other button.
			binding.btnSwitchCoin.setOnTouchListener(new OnSwipeTouchListener(mActivity) {
				@Override
				public void onSwipeRight() {
					super.onSwipeRight();
					MLog.d(LOG_TAG, "onSwipeRight");
					switchSubject(2);
				}
			});
			binding.btnSwitchBanknote.setOnTouchListener(new OnSwipeTouchListener(mActivity) {
				@Override
				public void onSwipeLeft() {
					super.onSwipeLeft();
					MLog.d(LOG_TAG, "onSwipeLeft");
					switchSubject(1);
				}
			});
		}
		// Applies the subject as soon as the views exist. initCamera calls setSubject again after
		// binding, so the zoom also reaches the camera.
		setSubject();
	}

	private void switchSubject(long subjectId) {
		// Choosing the current subject again reports nothing and redraws nothing.
		if (UILApplication.mSubjectId != subjectId) {
			UILApplication.mSubjectId = subjectId;
			UILApplication.reportEvent(subjectId == 2 ? "ChangeModeCoinToBon" : "ChangeModeBonToCoin");
			setSubject();
		}
	}

	/**
	 * Title, hint, switch buttons, frame and zoom of the current subject (2 is banknotes). Where no
	 * camera could be bound the hint says so.
	 */
	private void setSubject() {
		boolean banknote = UILApplication.mSubjectId == 2;
		if (mActivity instanceof MainActivity) {
			((MainActivity) mActivity).setTitle(banknote ? R.string.menu_recognition_banknote : R.string.menu_recognition_coin);
		} else {
			((TakePhotoActivity) mActivity).setTitle(R.string.take_photo);
		}
		binding.txtMessage.setText(mNoCamera ? R.string.camerax_no_camera :
				banknote ? R.string.message_take_photo_banknote : R.string.message_take_photo_coin);
		// The zoom defaults are 1.0 for banknotes and 2.0 for coins. The value read here replaces
		// any zoom left from the other subject.
		mScale = banknote ? PrefUtils.getFloat("frame.scale.bn", 1.0f) : PrefUtils.getFloat("frame.scale", 2.0f);
		binding.btnSwitchCoin.setBackgroundResource(banknote ? R.drawable.button_switch : R.drawable.button_switch_accent);
		binding.btnSwitchCoin.setTextColor(ContextCompat.getColor(mActivity, banknote ? R.color.colorSecondary : R.color.colorButtonText));
		binding.btnSwitchBanknote.setBackgroundResource(banknote ? R.drawable.button_switch_accent : R.drawable.button_switch);
		binding.btnSwitchBanknote.setTextColor(ContextCompat.getColor(mActivity, banknote ? R.color.colorButtonText : R.color.colorSecondary));
		vfw.calcFramingRect(banknote ? PrefUtils.getInt("frame.size_rect.bn", 16) : PrefUtils.getInt("frame.size_rect", 10),
				banknote ? 1 : 0);
		// With no bound camera the value only waits in mScale. The setSubject call after a
		// successful bind sends it.
		applyZoom();
	}

	private void setFlashIcon() {
		switch (flashMode) {
			case ImageCapture.FLASH_MODE_ON:
				binding.flashBtn.setImageResource(R.drawable.ic_flash_on);
				break;
			case ImageCapture.FLASH_MODE_OFF:
				binding.flashBtn.setImageResource(R.drawable.ic_flash_off);
				break;
			case FLASH_MODE_TORCH:
				binding.flashBtn.setImageResource(R.drawable.ic_flash_torch);
				break;
			default:
				binding.flashBtn.setImageResource(R.drawable.ic_flash_auto);
				break;
		}
	}

	private void applyFlash() {
		if (mCamera == null) return;
		// In torch mode the capture flash is off and the torch stays lit. Every other mode turns
		// the torch off, so going from TORCH to AUTO puts the light out.
		mImageCapture.setFlashMode(flashMode == FLASH_MODE_TORCH ? ImageCapture.FLASH_MODE_OFF : flashMode);
		mCamera.getCameraControl().enableTorch(flashMode == FLASH_MODE_TORCH);
	}

	private void applyZoom() {
		if (mCamera != null) {
			mCamera.getCameraControl().setZoomRatio(mScale);
		}
	}

	/**
	 * Binds preview and capture of the back camera to this fragment, cropped to what the preview
	 * shows. Where that fails (no camera), txtMessage says so and only the gallery is left.
	 */
	private void initCamera() {
		MLog.d(LOG_TAG, "initCamera");
		// The provider arrives asynchronously. Its listener runs on the main executor, so it may
		// use binding and views.
		ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(mActivity);
		future.addListener(() -> {
			// If the view is gone by the time the provider is ready, nothing is bound.
			if (getView() == null) return;
			try {
				ProcessCameraProvider provider = future.get();
				// Clears any earlier binding, because initCamera runs on every onResume and again
				// after the permission is granted.
				provider.unbindAll();
				Preview preview = new Preview.Builder().build();
				preview.setSurfaceProvider(binding.previewView.getSurfaceProvider());
				mImageCapture = new ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY).build();
				UseCaseGroup.Builder group = new UseCaseGroup.Builder().addUseCase(preview).addUseCase(mImageCapture);
				// With the preview's viewport set, capture is cropped to the field the preview
				// shows. onCaptureSuccess relies on this to map the frame onto the photo by scale
				// alone.
				if (binding.previewView.getViewPort() != null) {
					group.setViewPort(binding.previewView.getViewPort());
				}
				// Binding to this fragment's lifecycle lets CameraX stop and restart the camera
				// along with it.
				mCamera = provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, group.build());
				mNoCamera = false;
				applyFlash();
			} catch (Exception ex) {
				MLog.e(LOG_TAG, "initCamera", ex);
				YandexMetrica.reportError("Error initCamera", ex);
				mCamera = null;
				mNoCamera = true;
			}
			// Runs after success and failure alike. The shot button is enabled only when a camera
			// is bound, and setSubject refreshes the hint and applies the zoom.
			mIsTakingPhoto = false;
			binding.shotBtn.setEnabled(mCamera != null);
			setSubject();
		}, ContextCompat.getMainExecutor(mActivity));
	}

	@Override public void onResume() {
		super.onResume();
		MLog.d(LOG_TAG, "onResume");
		// Binds on each resume while the permission is held. Without it, binding waits for
		// cameraPermissionLauncher.
		if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			initCamera();
		}
		if (mActivity instanceof MainActivity) {
			((MainActivity) mActivity).hideProgressBar();
			((MainActivity) mActivity).hideError();
			// After 5 or more shutter taps without a finished recognition, MainActivity's
			// switch-camera dialog is offered, unless the showed.dialog_switch_camera flag is set.
			if (PrefUtils.getInt("count_photo_without_recognition", 0) >= 5 &&
					!PrefUtils.getBoolean("showed.dialog_switch_camera", false)) {
				((MainActivity) mActivity).showDialogSwitchCamera();
			}
		}
	}

	public void keyValueUp() {
		// Example: from 2.0, one press gives 2.5 and the next 3.0; later presses change nothing.
		// keyValueDown stops at 1.0 the same way. Each change is stored for the current subject.
		if (mScale < 3) {
			mScale += 0.5;
			applyZoom();
			PrefUtils.putFloat(UILApplication.mSubjectId == 2 ? "frame.scale.bn" : "frame.scale", mScale);
		}
		MLog.d(LOG_TAG, "UP mScale = " + mScale);
	}

	public void keyValueDown() {
		if (mScale > 1) {
			mScale -= 0.5;
			applyZoom();
			PrefUtils.putFloat(UILApplication.mSubjectId == 2 ? "frame.scale.bn" : "frame.scale", mScale);
		}
		MLog.d(LOG_TAG, "DOWN mScale = " + mScale);
	}

	@Override public void OnResized(int size) {
		MLog.d(LOG_TAG, "OnResized frameSize=" + size);
		// Stores the size under the current subject's key, which initViews and setSubject read
		// back.
		PrefUtils.putInt(UILApplication.mSubjectId == 2 ? "frame.size_rect.bn" : "frame.size_rect", size);
	}

	/**
	 * State 1 focuses on the frame centre: a green frame and sound on success, red on failure.
	 */
	@Override public void OnTouched(int state) {
		MLog.d(LOG_TAG, "OnTouched mode=" + state);
		if (mCamera == null) return;
		// Any state other than FOCUS_START only resets the frame to white.
		if (state != ViewfinderView.FOCUS_START) {
			vfw.setFrameColor(Color.WHITE);
			return;
		}
		Rect r = vfw.getFramingRect();
		// previewView's factory takes view coordinates, so the frame centre is passed as is, with
		// no conversion to sensor coordinates.
		ListenableFuture<FocusMeteringResult> future = mCamera.getCameraControl().startFocusAndMetering(
				new FocusMeteringAction.Builder(binding.previewView.getMeteringPointFactory()
						.createPoint(r.exactCenterX(), r.exactCenterY())).build());
		future.addListener(() -> {
			boolean focused;
			try {
				focused = future.get().isFocusSuccessful();
			} catch (Exception ex) {
				focused = false;
			}
			MLog.d(LOG_TAG, "auto focus " + focused);
			// The focus result can arrive after the fragment has detached. With no activity,
			// neither the colour nor the sound is applied.
			if (mActivity == null) return;
			vfw.setFrameColor(focused ? Color.GREEN : Color.RED);
			cameraSound(focused ? R.raw.autofocus_ok : R.raw.autofocus_error);
		}, ContextCompat.getMainExecutor(mActivity));
	}

	/**
	 * The photo is turned upright and cut to what the preview showed, so the frame maps onto it by
	 * scale alone. Then the same three files as PhotoFragment's: full, frame crop and diagonal crop.
	 */
	private final ImageCapture.OnImageCapturedCallback imageCapturedCallback = new ImageCapture.OnImageCapturedCallback() {
		@Override public void onCaptureStarted() {
			cameraSound(R.raw.camera_click);
		}

		@Override public void onCaptureSuccess(@NonNull ImageProxy image) {
			MLog.d(LOG_TAG, "onCaptureSuccess side=" + mPhotoSide);
			// Cleared first so that another capture is possible whatever happens below. The shot
			// button itself stays disabled until an error or the dialog result enables it again.
			mIsTakingPhoto = false;
			try {
				Matrix matrix = new Matrix();
				// createBitmap cuts the crop rect from the unrotated image first, then applies
				// this rotation in the same call.
				matrix.postRotate(image.getImageInfo().getRotationDegrees());
				Rect crop = image.getCropRect();
				Bitmap full = Bitmap.createBitmap(image.toBitmap(), crop.left, crop.top, crop.width(), crop.height(), matrix, true);

				String tempDir = FileUtils.getTempDir();
				String baseFile = tempDir + "/" + mPhotoSide + "tmp.jpg"; // полное фото
				// The two crop names carry the current time, so earlier shots are not overwritten.
				// The full photo reuses <side>tmp.jpg for each shot of that side.
				String fileName = tempDir + "/" + mPhotoSide + System.currentTimeMillis() + ".jpg"; // обрезанное фото
				String fileName2 = tempDir + "/d" + mPhotoSide + System.currentTimeMillis() + ".jpg"; // по диагонали
				Rect frame = vfw.getFramingRect();
				// Scale from preview pixels to photo pixels, one factor per axis. Example: a
				// 1080-wide preview and a 3024-wide photo give wzoom 2.8, so a frame left of 100
				// becomes 280.
				float wzoom = (float) full.getWidth() / binding.previewView.getWidth();
				float hzoom = (float) full.getHeight() / binding.previewView.getHeight();
				Rect r = new Rect(Math.round(frame.left * wzoom), Math.round(frame.top * hzoom),
						Math.round(frame.right * wzoom), Math.round(frame.bottom * hzoom));
				saveBitmap(full, new Rect(0, 0, full.getWidth(), full.getHeight()), baseFile);
				// A factor of 1.4142, about the square root of 2, makes the square's side equal to
				// the diagonal of a square frame. The frame then fits inside it at any rotation.
				saveBitmap(full, square(r, 1f, full), fileName);
				saveBitmap(full, square(r, 1.4142f, full), fileName2);

				// Side 1 starts a new request. Side 2 adds its keys to the bundle from side 1.
				if (mPhotoSide == 1) {
					mRequest = new Bundle();
				}
				mRequest.putString("side" + mPhotoSide, fileName2);
				mRequest.putString("side" + mPhotoSide + "_crop", fileName);
				mRequest.putString("side" + mPhotoSide + "_full", baseFile);
				// Camera shots are marked as cropped and not whole images. Gallery picks set the
				// opposite values.
				mRequest.putBoolean("big_crop" + mPhotoSide, true);
				mRequest.putBoolean("full_image" + mPhotoSide, false);
				if (mPhotoSide == 2) {
					putCustomInfo("camera=" + full.getWidth() + "x" + full.getHeight() + ";");
				}
				UILApplication.reportEvent("RecognitionPhoto" + mPhotoSide, UILApplication.mSubjectId);
				// The dialog shows the frame crop, not the diagonal crop or the full file.
				showPhotoDialog(fileName);
			} catch (Exception | OutOfMemoryError ex) {
				MLog.e(LOG_TAG, "onCaptureSuccess", ex);
				YandexMetrica.reportError("Error onCaptureSuccess", ex);
				binding.shotBtn.setEnabled(true);
			} finally {
				// Closing the ImageProxy gives its buffer back to CameraX. An unclosed image can
				// hold up later captures.
				image.close();
			}
		}

		@Override public void onError(@NonNull ImageCaptureException ex) {
			MLog.e(LOG_TAG, "takePicture", ex);
			YandexMetrica.reportError("Error takePicture", ex);
			mIsTakingPhoto = false;
			// After a failed capture the button is enabled at once so the user can retry.
			binding.shotBtn.setEnabled(true);
		}
	};

	/**
	 * A square of k times the longer side of r around its centre, kept inside the bitmap.
	 */
	private static Rect square(Rect r, float k, Bitmap bitmap) {
		// Example: r of 200x150 centred at (500,400) with k 1.4142 gives side 283 and the rect
		// 359,259 to 642,542. A negative left or top is raised to 0, which shifts the square
		// inward. Right and bottom are cut at the bitmap size, which can leave the result
		// non-square.
		int side = Math.round(Math.max(r.width(), r.height()) * k);
		int left = Math.max(0, r.centerX() - side / 2);
		int top = Math.max(0, r.centerY() - side / 2);
		return new Rect(left, top, Math.min(left + side, bitmap.getWidth()), Math.min(top + side, bitmap.getHeight()));
	}

	private static void saveBitmap(Bitmap bitmap, Rect r, String file) throws IOException {
		try (FileOutputStream stream = new FileOutputStream(file)) {
			// JPEG at quality 75. Try-with-resources closes the stream even when the crop or
			// compress throws.
			Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height()).compress(Bitmap.CompressFormat.JPEG, 75, stream);
		}
	}

	/**
	 * Device and camera details that go with the second side.
	 */
	private void putCustomInfo(String camera) {
		Rect r = vfw.getFramingRect();
		// Semicolon-separated key=value pairs: device fields, the camera part passed in (empty for
		// gallery picks), preview size, frame size and corners, and app version.
		String custom = "BRAND=" + Build.BRAND + ";MANUFACTURER=" + Build.MANUFACTURER + ";MODEL=" + Build.MODEL +
				";DEVICE=" + Build.DEVICE + ";PRODUCT=" + Build.PRODUCT + ";" + camera +
				"surface=" + binding.previewView.getWidth() + "x" + binding.previewView.getHeight() + ";" +
				"frame=" + r.width() + "x" + r.height() + " (" + r.left + "," + r.top + "-" + r.right + "," + r.bottom + ");" +
				"app_ver=" + UILApplication.getVersion() + ";";
		mRequest.putString("custom_info", custom);
		// flash carries the raw flashMode number, which is 10 for torch.
		mRequest.putString("camera_settings", "camerax;zoom=" + mScale + ";flash=" + flashMode + ";");
	}

	private void showPhotoDialog(String file) {
		Intent newActivity = new Intent(mActivity, PhotoDialogActivity.class);
		newActivity.putExtra("side", mPhotoSide);
		newActivity.putExtra("file", file);
		newActivity.putExtra("subject_id", UILApplication.mSubjectId);
		if (mActivity instanceof TakePhotoActivity) {
			// no_recognize is set only when the host is TakePhotoActivity.
			newActivity.putExtra("no_recognize", true);
		}
		photoDialogLauncher.launch(newActivity);
	}

	/**
	 * When the notification stream is silent the system stream, which plays these sounds, is muted
	 * and CameraSoundTask unmutes it a second later.
	 */
	private void cameraSound(int soundFile) {
		AudioManager ama = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
		// Example: notification volume 0 with system volume 5 mutes the system stream. If the
		// system volume is already 0, nothing is muted or scheduled.
		if (ama.getStreamVolume(AudioManager.STREAM_NOTIFICATION) == 0 && ama.getStreamVolume(AudioManager.STREAM_SYSTEM) != 0) {
			ama.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_MUTE, 0);
			new Timer().schedule(new CameraSoundTask(new Handler(), this), 1000);
		}
		MediaPlayer mp = MediaPlayer.create(mActivity, soundFile, new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build(), ama.generateAudioSessionId());
		if (mp != null) {
			// The player releases itself when playback ends, so nothing here keeps a reference.
			mp.setOnCompletionListener(MediaPlayer::release);
			mp.start();
		}
	}

	/**
	 * PhotoDialogActivity returns side 1 (retake), 2 (next side) or 3 (done: hand the request to
	 * the host).
	 */
	private final ActivityResultLauncher<Intent> photoDialogLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(), result -> {
				// Only RESULT_OK results are acted on; other results leave side and button as they
				// are.
				if (result.getResultCode() != Activity.RESULT_OK) return;
				switch (result.getData().getIntExtra("side", 0)) {
					case 1:
						mPhotoSide = 1;
						binding.shotBtn.setEnabled(mCamera != null);
						break;
					// Example: coming from side 1 with rotate.coin.count at 2, the prompt shows
					// and the count becomes 3. After five prompts, the view is rebuilt without
					// asking. A result that arrives while already on side 2 rebuilds nothing.
					case 2: {
						int previousSide = mPhotoSide;
						mPhotoSide = 2;
						View view = getLayoutInflater().inflate(R.layout.dialog_template, null);
						((TextView) view.findViewById(R.id.tvMessage)).setText((UILApplication.mSubjectId == 2) ?
								R.string.confirm_rotate_banknote : R.string.confirm_rotate_coin);
						AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AppTheme_Dialog_NoActionBar);
						builder.setView(view);
						builder.setCancelable(false);
						builder.setPositiveButton(R.string.btn_rotate_coin, (DialogInterface dialog, int which) -> {
							dialog.dismiss();
							// Rebuilds the view for side 2.
							getParentFragmentManager().beginTransaction()
									.detach(CameraXFragment.this)
									.attach(CameraXFragment.this)
									.commit();
							UILApplication.reportEvent("RecognitionMoveToPhoto2", UILApplication.mSubjectId);
						});
						int count = PrefUtils.getInt("rotate.coin.count", 0);
						if (previousSide != 2 && count < 5) {
							builder.create().show();
							PrefUtils.putInt("rotate.coin.count", count + 1);
						} else if (previousSide != 2) {
							// Detach then attach recreates the view, so onCreateView runs with
							// mPhotoSide 2 and initViews shows txtVersion instead of txtMessage.
							getParentFragmentManager().beginTransaction()
									.detach(CameraXFragment.this)
									.attach(CameraXFragment.this)
									.commit();
						}
						break;
					}
					case 3:
						// The side is reset before the hand-off, so the next shot starts a new
						// request. Only the request sent to MainActivity also gets the subject id.
						mPhotoSide = 1;
						if (mActivity instanceof TakePhotoActivity) {
							((TakePhotoActivity) mActivity).showResult(mRequest);
						} else {
							mRequest.putLong("subject_id", UILApplication.mSubjectId);
							((MainActivity) mActivity).showResult(mRequest);
						}
						// The finished recognition resets the tap counter that onResume compares
						// with 5.
						PrefUtils.putInt("count_photo_without_recognition", 0);
						UILApplication.reportEvent("RecognitionTapOnSearch", UILApplication.mSubjectId);
						break;
					default:
						binding.shotBtn.setEnabled(mCamera != null);
						break;
				}
			});

	/**
	 * A gallery image is not cropped: side, crop and full_image all name the whole file.
	 */
	private final ActivityResultLauncher<String> selectFromGalleryLauncher = registerForActivityResult(
			new ActivityResultContracts.GetContent(), selectedImageURI -> {
				// mReturnFromActivity is set on every result, including a cancelled pick.
				MainActivity.mReturnFromActivity = true;
				MLog.d(LOG_TAG, "selectedImageURI=" + selectedImageURI);
				// A null URI means the picker was closed without a choice.
				if (selectedImageURI == null) return;
				String selectedImagePath;
				try {
					InputStream is = mActivity.getContentResolver().openInputStream(selectedImageURI);
					// The picked image is copied to a temp file for the current side. On
					// IOException a toast shows and the request is left unchanged.
					selectedImagePath = FileUtils.saveStreamToTempFile(is, mPhotoSide);
				} catch (IOException e) {
					MLog.e(LOG_TAG, "selectFromGallery", e);
					Toast.makeText(mActivity, "Failed!", Toast.LENGTH_SHORT).show();
					YandexMetrica.reportError("Error ", e);
					return;
				}
				MLog.d(LOG_TAG, "selectedImagePath=" + selectedImagePath);
				if (mPhotoSide == 1) {
					mRequest = new Bundle();
				}
				// The whole file stands for both side and crop. Unlike a camera shot, no _full key
				// is written.
				mRequest.putString("side" + mPhotoSide, selectedImagePath);
				mRequest.putString("side" + mPhotoSide + "_crop", selectedImagePath);
				mRequest.putBoolean("big_crop" + mPhotoSide, false);
				mRequest.putBoolean("full_image" + mPhotoSide, true);
				if (mPhotoSide == 2) {
					putCustomInfo("");
				}
				UILApplication.reportEvent("RecognitionChooseFromGallery" + mPhotoSide, UILApplication.mSubjectId);
				showPhotoDialog(selectedImagePath);
			});

	private final ActivityResultLauncher<String> cameraPermissionLauncher = registerForActivityResult(
			new ActivityResultContracts.RequestPermission(), isGranted -> {
				MainActivity.mReturnFromActivity = true;
				MLog.d(LOG_TAG, "onRequestPermissionsResult CAMERA " + isGranted);
				UILApplication.reportEvent(isGranted ? "OnRequestPermissionResultCamera_GRANTED" :
						"OnRequestPermissionResultCamera_NOTGRANTED");
				// If no view exists yet, binding waits for onResume, which finds the permission
				// granted.
				if (isGranted && getView() != null) {
					initCamera();
				}
			});

	private final ActivityResultLauncher<String> galleryPermissionLauncher = registerForActivityResult(
			new ActivityResultContracts.RequestPermission(), isGranted -> {
				MainActivity.mReturnFromActivity = true;
				MLog.d(LOG_TAG, "onRequestPermissionsResult STORAGE " + isGranted);
				// A refusal does nothing more; the next tap on the gallery button asks again.
				if (isGranted) {
					selectFromGalleryLauncher.launch("image/*");
				}
			});
}
