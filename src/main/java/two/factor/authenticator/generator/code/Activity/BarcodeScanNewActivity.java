/*
 * Scans QR codes live from the camera through a DecoratedBarcodeView, and also offers the same
 * gallery path and result hand-off as the gallery-only variant. barcodeCallback passes each
 * decoded barcode to handleResult. handleResult either finishes with EXTRA_QR text, sets the
 * shared isGoogleExport flag for export data, or shows the invalid dialog. Decoding is armed for a
 * single result per initializeScanner call. onResume and dismissal of the invalid dialog both call
 * initializeScanner to re-arm it, while onPause, onStop and onDestroy pause the camera.
 */
package two.factor.authenticator.generator.code.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import two.factor.authenticator.generator.code.AdmobAds.AdsConstant;
import two.factor.authenticator.generator.code.GoogleImport.GoogleAuthInfo;
import two.factor.authenticator.generator.code.MitUtils.MainApplication;
import two.factor.authenticator.generator.code.R;
import two.factor.authenticator.generator.code.guideAuthenticator.Activity.TwoFactorAuthSocialActivity;

public class BarcodeScanNewActivity extends CommonActivity
{

    /**
     * The key is used both to read GalleryActivity's reply and to return the scanned text to the
     * caller.
     */
    public static final String EXTRA_QR = "ExtraQr";
    Dialog dialog;
    Dialog inValidDialog;

    /**
     * Bound in initFindViewById. Every lifecycle method below assumes it is non-null.
     */
    private DecoratedBarcodeView barcodeView;

    /**
     * Read in initData and used only as the scan analytics label. It stays null if the lookup
     * throws.
     */
    private String android_id;

    RelativeLayout btnGallery;
    TextView guideReadHereTxt;
    ImageView toolbar_back;
    /**
     * Registered during construction, before onCreate, and shared by both gallery launch paths.
     */
    public final BetterActivityResult<Intent, ActivityResult> activityLauncher = BetterActivityResult.registerActivityForResult(this);
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        AdsConstant.setLanguage(this);
        super.onCreate(savedInstanceState);
        AdsConstant.setScreenShotFlag(this);
        setContentView(R.layout.activity_barcode_new_scan);

        MainApplication.getInstance().LogFirebaseEvent("8", getClass().getSimpleName());
        // Must run before initData, which can call initializeScanner and needs barcodeView to be
        // bound.
        initFindViewById();
        initData();
        initDialog();
        // Creates inValidDialog, which handleResult shows once live scanning delivers a bad code.
        initInValidScan();
    }

    private void initInValidScan()
    {
        inValidDialog = new Dialog(this);
        inValidDialog.setContentView(R.layout.dailog_scan_invalid);
        inValidDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RelativeLayout relReadGuideScanning = inValidDialog.findViewById(R.id.relReadGuideScanning);
        RelativeLayout relIssueReport = inValidDialog.findViewById(R.id.relIssueReport);

        relReadGuideScanning.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(BarcodeScanNewActivity.this, TwoFactorAuthSocialActivity.class);
                startActivity(i);
                inValidDialog.dismiss();
            }
        });

        relIssueReport.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendIssueEmail();
                inValidDialog.dismiss();
            }
        });

        // The scanner stops after one result, so dismissing the invalid dialog calls
        // initializeScanner to accept the next code.
        inValidDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                initializeScanner();
            }
        });
    }

    private void initData()
    {
        try
        {
            // A failure is only printed, so camera setup below still runs.
            android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // onResume runs right after onCreate, so with permission already granted initializeScanner
        // runs twice at startup.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED)
        {
            initializeScanner();
        }
        else
        {
            // Request code 1; requestMediaPermission uses 2.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);

        }

        btnGallery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_1", getClass().getSimpleName(), "gallery_click");

                if (!checkMediaPermission()) {
                    requestMediaPermission();
                } else {
                    // The static isGoogleExport flag wins over returned data, so after any export
                    // scan this screen closes without a result.
                    activityLauncher.launch(new Intent(BarcodeScanNewActivity.this, GalleryActivity.class), result -> {
                        if (TokenGenerateActivity.isGoogleExport) {
                            finish();
                        } else if (result.getData() != null) {
                            Intent intent = new Intent();
                            intent.putExtra(EXTRA_QR, result.getData().getStringExtra(EXTRA_QR));
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    });
                }
            }
        });

        guideReadHereTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_1", getClass().getSimpleName(), "scan_guide_read_here_click");
                Intent i = new Intent(BarcodeScanNewActivity.this, TwoFactorAuthSocialActivity.class);
                startActivity(i);
            }
        });

        toolbar_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void initFindViewById() {
        barcodeView = findViewById(R.id.camera_preview);
        btnGallery = findViewById(R.id.btnGallery);
        guideReadHereTxt=findViewById(R.id.guideReadHereTxt);
        toolbar_back=findViewById(R.id.toolbar_back);
    }

    /**
     * Shows the status text, loads the scan settings from the launching intent and resumes the
     * camera preview. The later decodeSingle call replaces the continuous mode set first, so only
     * one barcode is delivered before decoding stops. setOnFocusChangeListener keeps one listener,
     * so repeated calls replace it rather than stacking listeners.
     */
    private void initializeScanner(){
        barcodeView.setStatusText("Place a QR code inside the viewfinder");
        barcodeView.decodeContinuous(barcodeCallback);

        barcodeView.initializeFromIntent(getIntent());
        barcodeView.resume();

        barcodeView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus resumes the preview and losing it pauses the preview, tying the
                // camera to the window's focus.
                if (hasFocus) {
                    barcodeView.resume();
                } else {
                    barcodeView.pause();
                }
            }
        });

        barcodeView.decodeSingle(barcodeCallback);

    }

    @Override
    public void onResume()
    {
        // Calling initializeScanner here restarts the preview that onPause stopped, and re-arms
        // single decoding on every return to the screen.
        super.onResume();
        initializeScanner();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Pausing releases the camera while another activity is in front.
        barcodeView.pause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pausing again after onStop is still called after super.onDestroy, as the last step on
        // teardown.
        barcodeView.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        barcodeView.pause();
    }

    public void handleResult(BarcodeResult result) {

        String text = result.toString();
        if (text.length() >= 8) {
            String result_string = text.substring(0, 8);

            if (result_string.equals("otpauth-")) {
                // Set before parsing, so the flag stays true even if parseExportUri throws. The
                // screen still finishes, with the default cancelled result.
                TokenGenerateActivity.isGoogleExport = true;
                try {
                    GoogleAuthInfo.parseExportUri(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            } else if (result_string.equals("otpauth:")) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_QR, text);
                setResult(Activity.RESULT_OK, intent);
                // setResult precedes finish so the intent reaches the caller. Code after finish
                // still executes because finish only schedules the close.
                finish();

                try {
                    // The scanned URL carries the OTP secret, so it is not sent to analytics
                    MainApplication.getInstance().clickLogFirebaseEvent("scan_code", getClass().getSimpleName(), "Device Id ==> " + android_id);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                inValidDialog.show();
            }
        } else {
            inValidDialog.show();
        }
    }

    /**
     * Picks an image through a chooser with request code 99. Its reply goes to onActivityResult,
     * separate from activityLauncher.
     */
    void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.putExtra(Intent.CATEGORY_OPENABLE, true);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select the image with the QR Code"), 99);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }


    /**
     * This method is static and uses no activity state. It fills an int array of width × height
     * pixels (for example, 640×480 gives 307200), binarizes it with HybridBinarizer and lets
     * MultiFormatReader try every format. It returns the text, or null when decoding throws.
     */
    static String decodeBitmap(Bitmap scanBitmap) {
        int[] intArray = new int[scanBitmap.getWidth() * scanBitmap.getHeight()];
        //copy pixel data from the Bitmap into the 'intArray' array
        scanBitmap.getPixels(intArray, 0, scanBitmap.getWidth(), 0, 0, scanBitmap.getWidth(), scanBitmap.getHeight());

        LuminanceSource source = new RGBLuminanceSource(scanBitmap.getWidth(), scanBitmap.getHeight(), intArray);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

        Reader reader = new MultiFormatReader();

        try {
            Result result = reader.decode(bitmap);
            return result.getText();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Field initializers run in order during construction, before onCreate, so this callback is
     * already set whenever initializeScanner passes it to barcodeView.
     */
    BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            handleResult(result);
        }
    };


    private boolean checkMediaPermission() {
        // API 33 and above needs READ_MEDIA_IMAGES. Earlier versions require both storage
        // permissions to be granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }

    private void requestMediaPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Uses request code 2, the one onRequestPermissionsResult listens for.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 2);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is read, which on older versions is READ_EXTERNAL_STORAGE. A
        // denial leaves the screen as it was.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Same launch and result handling as the gallery button, so both copies must
                // change together.
                activityLauncher.launch(new Intent(BarcodeScanNewActivity.this, GalleryActivity.class), result -> {
                    if (TokenGenerateActivity.isGoogleExport) {
                        finish();
                    } else if (result.getData() != null) {
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_QR, result.getData().getStringExtra(EXTRA_QR));
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
            }
        }
    }

    private void initDialog()
    {
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_invalid_qr);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back or an outside tap closes it, as well as the OK button.
        dialog.setCancelable(true);
        RelativeLayout btn_ok = dialog.findViewById(R.id.btn_ok);

        btn_ok.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
    }


    /**
     * Builds an ACTION_SEND intent with a recipient, the app name as subject, and a body holding
     * the OS release and device model. It is restricted to one package through setPackage. Any
     * exception is logged rather than surfaced to the user.
     */
    private void sendIssueEmail() {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            i.putExtra(Intent.EXTRA_TEXT, "\nWrite your issue here.....\n\nPlease do not remove this portion because this will help to identify technical issues.\n\nProduct Name:  " + getString(R.string.app_name) + "\n\nApplication Version:  31\nOperating System Version  : Android " + android.os.Build.VERSION.RELEASE
                    + "\nPhone Model : " + Build.MODEL);
            i.setType("text/html");
            i.setPackage("com.google.android.gm");
            startActivity(Intent.createChooser(i, "Send mail"));
        } catch (Exception e) {
            Log.e("TAG", "sendIssueEmail: " + e.getMessage());
        }

    }

}
