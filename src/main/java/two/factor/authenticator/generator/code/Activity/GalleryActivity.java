package two.factor.authenticator.generator.code.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.ArrayList;

import two.factor.authenticator.generator.code.Adapter.GalleryAdapter;
import two.factor.authenticator.generator.code.AdmobAds.AdsConstant;
import two.factor.authenticator.generator.code.GoogleImport.GoogleAuthInfo;
import two.factor.authenticator.generator.code.R;

/**
 * Grid of the device's images. A tapped image is decoded as a QR code: an "otpauth:" URI goes
 * back under EXTRA_QR with RESULT_OK, a Google Authenticator export is imported, anything else
 * shows the invalid-QR dialog.
 */
public class GalleryActivity extends AppCompatActivity {

    public static final String EXTRA_QR = "ExtraQr";

    RecyclerView galleryRv;
    RelativeLayout relNoImage;
    ImageView toolbar_back;
    GalleryAdapter galleryAdapter;
    ArrayList<Uri> uriArrayList = new ArrayList<>();
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AdsConstant.setLanguage(this);
        super.onCreate(savedInstanceState);
        AdsConstant.setScreenShotFlag(this);
        setContentView(R.layout.activity_gallery);

        galleryRv = findViewById(R.id.galleryRv);
        relNoImage = findViewById(R.id.relNoImage);
        toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(v -> onBackPressed());

        initDialog();
        loadImages();

        galleryAdapter = new GalleryAdapter(this, uriArrayList);
        galleryAdapter.setClickListener((view, position) -> {
            if (position != RecyclerView.NO_POSITION) {
                onImageSelected(uriArrayList.get(position));
            }
        });
        galleryRv.setLayoutManager(new GridLayoutManager(this, 3));
        galleryRv.setAdapter(galleryAdapter);
        relNoImage.setVisibility(uriArrayList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Newest images first.
     */
    private void loadImages() {
        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = getContentResolver().query(collection, new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor != null) {
                int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                while (cursor.moveToNext()) {
                    uriArrayList.add(ContentUris.withAppendedId(collection, cursor.getLong(idColumn)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onImageSelected(Uri uri) {
        String text = null;
        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            if (bitmap != null) {
                text = decodeBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (text != null && text.startsWith("otpauth-")) {
            TokenGenerateActivity.isGoogleExport = true;
            try {
                GoogleAuthInfo.parseExportUri(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        } else if (text != null && text.startsWith("otpauth:")) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_QR, text);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            dialog.show();
        }
    }

    private String decodeBitmap(Bitmap scanBitmap) {
        int[] intArray = new int[scanBitmap.getWidth() * scanBitmap.getHeight()];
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

    private void initDialog() {
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_invalid_qr);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        RelativeLayout btn_ok = dialog.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(v -> dialog.dismiss());
    }
}
