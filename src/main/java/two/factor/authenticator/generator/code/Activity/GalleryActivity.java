/*
 * Fills a list of image content URIs from MediaStore before the adapter is built, so the grid and
 * the empty-state view both see the whole list from the start. A tap passes the URI to
 * onImageSelected. It decodes the picture on the main thread through
 * BarcodeScanNewActivity.decodeBitmap and picks one of three outcomes by the decoded text's
 * prefix. One dialog, built once in initDialog, is reused for every unreadable or non-matching
 * pick.
 */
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

import java.io.InputStream;
import java.util.ArrayList;

import two.factor.authenticator.generator.code.Adapter.GalleryAdapter;
import two.factor.authenticator.generator.code.AdmobAds.AdsConstant;
import two.factor.authenticator.generator.code.GoogleImport.GoogleAuthInfo;
import two.factor.authenticator.generator.code.R;

/**
 * Grid of the device's images. A tapped image is decoded as a QR code: an "otpauth:" URI goes
 * back under BarcodeScanNewActivity.EXTRA_QR with RESULT_OK, a Google Authenticator export is
 * imported, anything else shows the invalid-QR dialog.
 */
public class GalleryActivity extends AppCompatActivity {

    RecyclerView galleryRv;
    RelativeLayout relNoImage;
    ImageView toolbar_back;
    GalleryAdapter galleryAdapter;
    /**
     * Filled only by loadImages. The click handler indexes this same list, so its positions must
     * match the adapter's rows.
     */
    ArrayList<Uri> uriArrayList = new ArrayList<>();
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Same order as the other screens here: setLanguage before super.onCreate,
        // setScreenShotFlag after it.
        AdsConstant.setLanguage(this);
        super.onCreate(savedInstanceState);
        AdsConstant.setScreenShotFlag(this);
        setContentView(R.layout.activity_gallery);

        galleryRv = findViewById(R.id.galleryRv);
        relNoImage = findViewById(R.id.relNoImage);
        toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(v -> onBackPressed());

        initDialog();
        // Must run before the adapter is made and before the empty check below, because both read
        // the list as it stands.
        loadImages();

        galleryAdapter = new GalleryAdapter(this, uriArrayList);
        galleryAdapter.setClickListener((view, position) -> {
            // A click can arrive for a row that is no longer bound, reported as NO_POSITION (-1).
            // Indexing the list with it would throw.
            if (position != RecyclerView.NO_POSITION) {
                onImageSelected(uriArrayList.get(position));
            }
        });
        galleryRv.setLayoutManager(new GridLayoutManager(this, 3));
        galleryRv.setAdapter(galleryAdapter);
        // Shown when the query found nothing or failed before adding a row, since loadImages
        // leaves the list empty in both cases.
        relNoImage.setVisibility(uriArrayList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Newest images first.
     */
    private void loadImages() {
        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Only the _ID column is read, and rows come newest first by DATE_ADDED. An image with id
        // 42 becomes the collection URI with 42 appended as its last path segment.
        try (Cursor cursor = getContentResolver().query(collection, new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor != null) {
                int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                while (cursor.moveToNext()) {
                    uriArrayList.add(ContentUris.withAppendedId(collection, cursor.getLong(idColumn)));
                }
            }
        } catch (Exception e) {
            // Any failure is only logged, and the rows added so far stay in the list.
            e.printStackTrace();
        }
    }

    private void onImageSelected(Uri uri) {
        String text = null;
        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
            // decodeStream returns null when the bytes are not a decodable image. The text then
            // stays null and the invalid dialog shows.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            if (bitmap != null) {
                text = BarcodeScanNewActivity.decodeBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The flag is set before parsing. The screen then closes with no result set, whether or
        // not parseExportUri throws.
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
            // The raw text is handed back unparsed. RESULT_OK with EXTRA_QR is the only result
            // this screen sets.
            intent.putExtra(BarcodeScanNewActivity.EXTRA_QR, text);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            dialog.show();
        }
    }

    private void initDialog() {
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_invalid_qr);
        // A transparent window background lets the dialog layout's own shape show instead of the
        // window's default background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        RelativeLayout btn_ok = dialog.findViewById(R.id.btn_ok);
        // The button only dismisses, so the same dialog can be shown again on the next bad pick.
        btn_ok.setOnClickListener(v -> dialog.dismiss());
    }
}
