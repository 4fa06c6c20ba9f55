/*
 * Shows one token as a QR code together with its URI text, and offers copy and share actions for
 * that same URI string. The token arrives as the parcelable extra "qr_token". initFindViewById has
 * to run before initData, because initData writes into the views it looks up. A banner ad is then
 * loaded into the frame through the ad object held statically by TokenGenerateActivity.
 */
package two.factor.authenticator.generator.code.Activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidmads.library.qrgenearator.QRGEncoder;

import com.google.zxing.WriterException;

import two.factor.authenticator.generator.code.AdmobAds.AdsConstant;
import two.factor.authenticator.generator.code.MitUtils.MainApplication;
import two.factor.authenticator.generator.code.R;
import two.factor.authenticator.generator.code.Utils.Token;

public class DisplayTokenQrCodeActivity extends CommonActivity {

    Token token;
    Intent intent;
    ImageView toolbar_back, img_qr_code, img_copy_barcode, img_share_barcode;
    String barcode_uri;
    TextView txtView_barcode_uri;
    FrameLayout ad_frame_layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AdsConstant.setLanguage(this);
        super.onCreate(savedInstanceState);
        AdsConstant.setScreenShotFlag(this);
        setContentView(R.layout.activity_dislpay_token_qrcode);
        MainApplication.getInstance().LogFirebaseEvent("11", getClass().getSimpleName());
        initFindViewById();
        initData();

        try {
            // Any exception thrown while loading the banner is only printed, so the screen still
            // opens without an ad.
            TokenGenerateActivity.admobAdsClass.loadBanner(DisplayTokenQrCodeActivity.this, ad_frame_layout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        intent = getIntent();
        // Rendering happens only when the extra is present and non-null. Otherwise the image and
        // text keep their layout defaults, though the click listeners below are still attached.
        if (intent != null && intent.getParcelableExtra("qr_token") != null && intent.hasExtra("qr_token")) {
            token = intent.getParcelableExtra("qr_token");
            if (token != null) {
                // toUri(false) produces the string that is encoded, displayed, copied and shared;
                // copy and share rebuild it from the token each time.
                barcode_uri = token.toUri(false).toString();
                WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = manager.getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                int width = point.x, height = point.y;
                // The QR side is three quarters of the shorter screen dimension. For example, a
                // 1080x2340 display gives min 1080, times 3 = 3240, divided by 4 = 810 px.
                int smallerDimension = Math.min(width, height) * 3 / 4;
                QRGEncoder qrgEncoder = new QRGEncoder(barcode_uri, null, "TEXT_TYPE", smallerDimension);
                try {
                    // If encoding throws a WriterException, the trace is printed and the image
                    // stays empty, but the URI text is still set below.
                    Bitmap bitmap = qrgEncoder.encodeAsBitmap();
                    img_qr_code.setImageBitmap(bitmap);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                txtView_barcode_uri.setText(barcode_uri);
            }
        }

        img_copy_barcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_1", getClass().getSimpleName(), "copy_barcode_click");
                ClipboardManager clipboardManager = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Places the token URI on the system clipboard as plain text under the label
                // "text", then confirms with a centered toast.
                ClipData clipData = ClipData.newPlainText("text", token.toUri(false).toString());
                clipboardManager.setPrimaryClip(clipData);
                Toast toast = Toast.makeText(getApplicationContext(), "Text Copied", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

        img_share_barcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_2", getClass().getSimpleName(), "share_barcode_click");
                // Sends the URI as plain text through a system chooser titled "Share", so the user
                // picks the target app.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                String shareBody = token.toUri(false).toString();
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Share"));
            }
        });


        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    private void initFindViewById() {

        // Installs a VM policy built with no detections enabled; this replaces any earlier
        // process-wide VM policy.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        ad_frame_layout = findViewById(R.id.ad_frame_layout);
        toolbar_back = findViewById(R.id.toolbar_back);
        img_qr_code = findViewById(R.id.img_qr_code);
        img_copy_barcode = findViewById(R.id.img_copy_barcode);
        txtView_barcode_uri = findViewById(R.id.txtView_barcode_uri);
        img_share_barcode = findViewById(R.id.img_share_barcode);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
