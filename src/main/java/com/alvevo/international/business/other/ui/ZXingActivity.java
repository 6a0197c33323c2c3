/*
 * Decodes QR codes from the camera preview or from a picture chosen in the picture selector, and
 * sends both through handleResult. The KEY_TYPE extra picks the outcome. Type 1 returns the text
 * and format to the caller, while any other type opens a network URL in WebActivity or shows an
 * error. The camera runs between onResume and onPause, and the flash toggle view's selected state
 * mirrors the flash.
 */
package com.alvevo.international.business.other.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;

import com.alvevo.international.R;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.component.audio.SoundPoolPlayer;
import com.alvevo.international.component.picture.PictureSelector;
import com.alvevo.international.component.picture.model.PictureConfig;
import com.alvevo.international.component.picture.model.PictureMedia;
import com.alvevo.international.data.account.CacheManager;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.FileUtils;
import com.alvevo.international.util.QrCodeDecoder;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.toast.ToastHelper;
import com.alvevo.international.widget.zxing.ZXingView;
import com.google.zxing.Result;

import java.io.File;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ZXingActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    private ZXingView zxingView;
    private View flashToggle;
    /**
     * Defaults to 2 when the KEY_TYPE extra is absent, and only 1 changes handleResult's
     * behaviour.
     */
    private int scanType = 2;//扫一扫

    @Override
    protected boolean shouldFinishOnCreate(Bundle savedInstanceState) {
        // super's verdict is ignored, so this activity never finishes during creation.
        super.shouldFinishOnCreate(savedInstanceState);
        scanType = getIntent().getIntExtra("KEY_TYPE", 2);
        return false;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        zxingView = findViewById(R.id.zxing_view);
        zxingView.setAutoFocus(true);
        flashToggle = findViewById(R.id.toggle_flash);
        View view = findViewById(R.id.scanf_photo);
        // For example, with a 1920 px screen height and 50 dp = 150 px, the view moves down 1200 +
        // 150 = 1350 px.
        float max = (float) (ViewUtils.getAppScreenHeight() * 0.625 + DensityUtils.dpToPx(50.0F));
        view.setTranslationY(max);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zxing;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 1 matches the one passed to PictureSelector in scanfPhoto.
                case 1:
                    handlePickedPicture(data);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handlePickedPicture(Intent data) {
        List<PictureMedia> list = PictureSelector.obtainResult(data);
        if (list.size() > 0) {
            // Only the first picked item is used, and its compressed path is read because the
            // selector config enables compression.
            String path = list.get(0).getCompressPath();
            if (!FileUtils.isEmptyPath(path)) {
                decodeQrFromPath(path);
            } else {
                ToastHelper.showErrorDelayed(R.string.file_use_failed, 500L);
            }
        } else {
            ToastHelper.showErrorDelayed(R.string.image_processing_failed, 500L);
        }
    }

    private void decodeQrFromPath(String path) {
        Result result = QrCodeDecoder.decode(path);
        if (result == null) {
            ToastHelper.showErrorDelayed(R.string.scan_qr_code_error, 500L);
        } else {
            handleResult(result);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        fadeZoomOutTransition();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        zxingView.setFlash(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        zxingView.stopCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is set again on every resume before the camera starts. The flash is forced
        // off and the toggle deselected so the button matches the hardware state.
        zxingView.setResultHandler(this);
        zxingView.startCamera();
        zxingView.setFlash(false);
        flashToggle.setSelected(false);
    }

    public void scanfPhoto(View view) {
        // Temporarily disabling the view prevents a double tap from opening the picker twice.
        ViewUtils.disableClickTemporarily(view);
        File dir = CacheManager.getFilesFolder(activity);
        File tempFile = new File(dir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg");

        PictureConfig pictureStyle = new PictureConfig.Builder()
                .setShowCamera(true).setLoadGif(true).setCompress(true)
                .setSelectMode(2).build();
        PictureSelector.startForResult(this, pictureStyle, 1);
    }

    public void toggleFlash(View view) {
        // The view's selected flag is the only record of the flash state.
        boolean selected = !view.isSelected();
        view.setSelected(selected);
        zxingView.setFlash(selected);
    }

    @Override
    public void handleResult(Result result) {
        SoundPoolPlayer.getInstance(this).play(SoundPoolPlayer.UiSound.QC_FOUND, 0.9f);
        // Stopping the camera keeps further frames from delivering more results while this one is
        // handled.
        zxingView.stopCamera();
        if(scanType == 1){
            // The launching intent itself is reused to carry "result" and "format" back to the
            // caller.
            Intent intent = getIntent();
            intent.putExtra("result",result.getText());
            intent.putExtra("format",result.getBarcodeFormat());
            setResult(RESULT_OK,intent);
            ZXingActivity.this.finish();
            fadeZoomOutTransition();
        }else {
            String text = result.getText();
            // Only http and https text opens a page, and the activity finishes in either case.
            if (URLUtil.isNetworkUrl(text)) {
                WebActivity.start(this, text, "");
            } else {
                ToastHelper.showErrorDelayed(R.string.scan_qr_code_error, 500L);
            }
            finish();
        }
    }
}
