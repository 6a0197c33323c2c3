/*
 * Captures a single photo or video through the system camera app and hands it back to the caller
 * as a result list. After camera permission is granted, the configured type selects takePicture or
 * recordVideo. Each reserves an output file, stores its path in photoPath and launches the capture
 * intent with request code 99. When that returns OK, onCaptureComplete either opens the crop
 * screen (request 100), runs a background compression task or returns at once; each of these ends
 * in returnResult, which puts the list under "result" and finishes. photoPath is saved across
 * recreation so a pending capture result can still find its file.
 */
package com.alvevo.international.component.picture.ui;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.alvevo.international.App;
import com.alvevo.international.BaseFileProvider;
import com.alvevo.international.R;
import com.alvevo.international.component.picture.compress.PictureCompressTask;
import com.alvevo.international.component.picture.compress.PictureCropImageActivity;
import com.alvevo.international.component.picture.model.PictureMedia;
import com.alvevo.international.data.account.CacheManager;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.task.core.TaskCallback;
import com.alvevo.international.util.task.core.TaskManager;
import com.alvevo.international.widget.toast.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureCameraActivity extends PictureBaseActivity {
  /**
   * Absolute path of the file the camera app was told to write; it is set before launching capture
   * and read by onCaptureComplete after the result arrives.
   */
  private String photoPath;

  @Override protected int getLayoutId() {
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // -1 is passed back in place of a layout resource id; the window is switched to full screen
    // before that.
    return -1;
  }

  @Override protected void initViews(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      photoPath = savedInstanceState.getString("photoPath");
    }
    // A restored path means the camera was already started and its result is still to come.
    if (photoPath == null) {
      requestCameraPermission();
    }
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Without this, a recreated activity would have a null photoPath, request permission and
    // launch a second capture, and a late capture result would reach new File(null), which throws
    // NullPointerException.
    outState.putString("photoPath", photoPath);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any cancelled or failed result, and any unknown request code, backs out through
    // onBackPressed.
    if (resultCode == RESULT_OK) {
      // 99 is the code both capture launchers use; 100 is the code startCrop uses.
      if (requestCode == 99) {
        onCaptureComplete();
      } else if (requestCode == 100) {
        handleCropResult(data);
      } else {
        onBackPressed();
      }
    } else {
      onBackPressed();
    }
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
    noTransition();
  }

  @Override protected void onCameraPermissionDenied() {
    ViewUtils.showPermissionDialogWithFinish(this,
        App.getResString(R.string.permission_take_photo_always_denied), true);
  }

  @Override protected void onCameraPermissionAlwaysDenied() {
    super.onCameraPermissionAlwaysDenied();
    finish();
    noTransition();
  }

  @Override public void onCameraPermissionGranted() {
    // Type 1 takes a photo and type 2 records a video; any other value launches nothing.
    switch (pictureConfig.getType()) {
      case 1:
        takePicture();
        break;

      case 2:
        recordVideo();
        break;

      default:
        break;
    }
  }

  public void takePicture() {
    Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // If no installed app handles the capture intent, nothing is launched and photoPath stays
    // unset.
    if (captureIntent.resolveActivity(getPackageManager()) == null) return;
    File photoFile;
    // Select mode 4 gets its file from createMediaFile, other modes from createRootMediaFile; the
    // same split decides the media-scanner broadcast in onCaptureComplete.
    if (pictureConfig.getSelectMode() == 4) {
      photoFile =
          CacheManager.createMediaFile(this, "", pictureConfig.getType());
    } else {
      photoFile =
          CacheManager.createRootMediaFile(this, "", pictureConfig.getType());
    }
    // Recorded before launching so onCaptureComplete knows which file the camera filled.
    photoPath = photoFile.getAbsolutePath();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
    // 请求使用前置摄像头
    if (pictureConfig.getSelectMode() == 4 &&
        findFrontCameraId() >= 0) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
        captureIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        captureIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
        captureIntent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
      } else {
        captureIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
      }
    }
    // The file goes out as a provider URI; the read and write grant flags, added only on API 23
    // and above, let the camera app write to it.
    Uri photoUri = BaseFileProvider.getFileUri(activity, photoFile);
    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
    startActivityForResult(captureIntent, 99);
  }

  public void recordVideo() {
    Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    if (captureIntent.resolveActivity(getPackageManager()) == null) return;
    File vFile;
    if (pictureConfig.getSelectMode() == 4) {
      vFile =
          CacheManager.createMediaFile(this, "", pictureConfig.getType());
    } else {
      vFile =
          CacheManager.createRootMediaFile(this, "", pictureConfig.getType());
    }
    photoPath = vFile.getAbsolutePath();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
    // 请求使用前置摄像头
    if (pictureConfig.getSelectMode() == 4 &&
        findFrontCameraId() >= 0) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
        captureIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        captureIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
        captureIntent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
      } else {
        captureIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
      }
    }
    Uri photoUri = BaseFileProvider.getFileUri(activity, vFile);
    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
    // Duration limit and quality come straight from the config.
    captureIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT,
        pictureConfig.getRecordVideoSecond());
    captureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, pictureConfig.getRecordVideoQuality());
    startActivityForResult(captureIntent, 99);
  }

  //region 图片裁剪

  private void handleCropResult(Intent data) {
    if (data != null) {
      // Reads back the same "path" and "resultPath" keys that startCrop put on its intent; if
      // either is missing an error toast is shown instead of returning media.
      String cropPath = data.getStringExtra("path");
      String resultPath = data.getStringExtra("resultPath");
      if (cropPath != null && resultPath != null) {
        PictureMedia media = new PictureMedia(cropPath, pictureConfig.getType());
        media.setCutPath(resultPath);
        returnMedia(media);
      } else {
        ToastHelper.showError(R.string.toast_crop_error);
      }
    }
  }

  protected void startCrop(PictureMedia media) {
    // Media that already has a cut path skips the crop screen and is returned as is.
    if (media.getCutPath() != null) {
      returnMedia(media);
      return;
    }

    Intent intent = new Intent(App.appContext, PictureCropImageActivity.class);
    intent.putExtra("path", media.getPath());
    int size = pictureConfig.getCropSize();
    // The name embeds the crop size, e.g. size 300 gives "_camera_crop_300.jpg", and getHashedPath
    // combines it with the source path, so the name differs per size.
    String cacheName = "_camera_crop_" + size + ".jpg";
    String cachePath = CacheManager.getHashedPath(this, media.getPath(), cacheName);
    intent.putExtra("resultPath", cachePath);
    intent.putExtra("targetSize", size);
    startActivityForResult(intent, 100);
    fadeRightTransition();
  }
  //endregion

  //region 图片压缩

  private void compressMedia(List<PictureMedia> selectedMedias) {
    // A null or empty list returns without a dialog or a result.
    if (selectedMedias == null || selectedMedias.size() == 0) {
      return;
    }
    // The dialog stays up until the task succeeds or is cancelled; onSuccess returns the result
    // before dismissing it.
    showProgressDialog(false);
    PictureCompressTask task = new PictureCompressTask("图片选择结果压缩",
        new PictureCompressTask.CompressParams(selectedMedias,
            pictureConfig.getCompressH(), pictureConfig.getCompressW(),
            pictureConfig.getCompressFlag()));
    task.setCallback(new TaskCallback<List<PictureMedia>>() {
      @Override public void onCancelled() {
        super.onCancelled();
        PictureCameraActivity.this.dismissProgressDialog();
      }

      @Override public void onSuccess(List<PictureMedia> result) {
        super.onSuccess(result);
        PictureCameraActivity.this.returnResult(result);
        PictureCameraActivity.this.dismissProgressDialog();
      }
    });
    // The callbacks reach the activity through its outer reference once the task runs.
    TaskManager.getInstance().executeWithPriority(task);
  }

  //endregion

  /**
   * 查找前置摄像头，返回其编号，没有则返回 -1
   */
  private int findFrontCameraId() {
    int cameraId = -1;
    // Search for the front facing camera
    int numberOfCameras = Camera.getNumberOfCameras();
    // Uses the deprecated android.hardware.Camera API; the loop stops at the first front-facing
    // camera, so the lowest such index wins.
    for (int i = 0; i < numberOfCameras; i++) {
      Camera.CameraInfo info = new Camera.CameraInfo();
      Camera.getCameraInfo(i, info);
      if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        cameraId = i;
        break;
      }
    }
    return cameraId;
  }

  private void onCaptureComplete() {
    File capturedFile = new File(photoPath);
    // Modes other than 4 broadcast a media scan so the new file is indexed; mode 4 skips it.
    if (pictureConfig.getSelectMode() != 4) {
      sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(capturedFile)));
    }
    PictureMedia capturedMedia = new PictureMedia(photoPath, pictureConfig.getType());
    // Crop and compression apply only to type 1; crop is checked first, so with both enabled the
    // photo is cropped and not compressed here.
    if (pictureConfig.isEnableCrop() &&
        pictureConfig.getType() == 1) {
      startCrop(capturedMedia);
    } else if (pictureConfig.isCompress() &&
        pictureConfig.getType() == 1) {
      List<PictureMedia> medias = new ArrayList<>();
      medias.add(capturedMedia);
      compressMedia(medias);
    } else {
      List<PictureMedia> medias = new ArrayList<>();
      medias.add(capturedMedia);
      returnResult(medias);
    }
  }

  public void returnResult(List<PictureMedia> selectedMedias) {
    // Copied into an ArrayList because putParcelableArrayListExtra takes that type; the result is
    // put on the launching intent itself.
    ArrayList<PictureMedia> medias = new ArrayList<>();
    medias.addAll(selectedMedias);
    Intent data = getIntent();
    data.putParcelableArrayListExtra("result", medias);
    setResult(RESULT_OK, data);
    finish();
    fadeDownOutTransition();
  }

  public void returnMedia(PictureMedia media) {
    List<PictureMedia> medias = new ArrayList<>();
    // A null media still returns RESULT_OK, with an empty list.
    if (media != null) {
      medias.add(media);
    }
    returnResult(medias);
  }
}
