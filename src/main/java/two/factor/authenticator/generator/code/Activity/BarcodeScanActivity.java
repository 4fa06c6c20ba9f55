/*
 * Shows a camera preview screen. Once the preview surface is created, it runs a camera permission
 * check and shows an error text if that check throws. The root view is revealed through the base
 * class helper with the saved state, and the camera view is made visible in that helper's
 * callback. Views are found before initData because initData registers the surface callback on the
 * camera view.
 */
package two.factor.authenticator.generator.code.Activity;

import android.Manifest;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import two.factor.authenticator.generator.code.AdmobAds.AdsConstant;
import two.factor.authenticator.generator.code.MitUtils.MainApplication;
import two.factor.authenticator.generator.code.R;
import two.factor.authenticator.generator.code.Utils.CameraView;

public class BarcodeScanActivity extends CommonActivity {
    public static final String EXTRA_QR = "ExtraQr";

    protected CameraView camera_view;
    protected TextView qr_txt_error;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AdsConstant.setLanguage(this);
        super.onCreate(savedInstanceState);

        AdsConstant.setScreenShotFlag(this);
        setContentView(R.layout.activity_barcode_scan);
        MainApplication.getInstance().LogFirebaseEvent("8", getClass().getSimpleName());
        initFindViewById();
        initData(savedInstanceState);
    }

    private void initFindViewById() {
        camera_view = findViewById(R.id.camera_view);
        qr_txt_error = findViewById(R.id.qr_txt_error);
    }

    private void initData(Bundle savedInstanceState) {
        camera_view.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // Any exception here is shown as the camera-open error instead of leaving the
                    // activity.
                    ContextCompat.checkSelfPermission(BarcodeScanActivity.this, Manifest.permission.CAMERA);
                } catch (Exception e) {
                    qr_txt_error.setText(R.string.error_camera_open);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
        // The camera view stays hidden until the helper runs this callback.
        revealThisActivity(R.id.root_camera, savedInstanceState, () -> camera_view.setVisibility(View.VISIBLE));
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

}
