/*
 * Tests the ways a token enters the app from the main screen's scanner card: a decoded camera
 * result, an image picked in GalleryActivity, and an otpauth-migration export. It also tests the
 * gallery permission prompt and the screen that shows a stored token as a QR code. The camera
 * decoder is bypassed by calling the barcode view's private callback through reflection. Gallery
 * images come from a MediaStore provider defined here and a registered input stream. Results go
 * back by hand: a finished activity's result code and intent are delivered to the caller's shadow,
 * then Launch.settle runs the follow-up work.
 */
package two.factor.authenticator.generator.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import two.factor.authenticator.generator.code.Activity.BarcodeScanActivity;
import two.factor.authenticator.generator.code.Activity.BarcodeScanLatestActivity;
import two.factor.authenticator.generator.code.Activity.BarcodeScanNewActivity;
import two.factor.authenticator.generator.code.Activity.DisplayTokenQrCodeActivity;
import two.factor.authenticator.generator.code.Activity.GalleryActivity;
import two.factor.authenticator.generator.code.Activity.TokenGenerateActivity;
import two.factor.authenticator.generator.code.Databse.NoteWebsiteDatabaseService;
import two.factor.authenticator.generator.code.Utils.SharedPreferencesHelper;
import two.factor.authenticator.generator.code.Utils.Token;

/** Jobs 6-10: the scanner card's camera and gallery paths, the Google export import and the token QR screen. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * A single TOTP account with issuer Mail. The camera, gallery and QR tests all scan it, so
     * each of them expects exactly this token in storage.
     */
    private static final String URI = "otpauth://totp/Mail:alice?secret=JBFHX9CSUMMI2IFV&issuer=Mail";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * main is opened fresh before each test. scanIntent is set by openScanner and must be the
     * intent passed back in returnResult, so that the main screen matches the result to its
     * request.
     */
    private Activity main;
    private Intent scanIntent;

    @Before
    public void openMainScreen() throws Exception {
        SharedPreferencesHelper.setFirstTime(app, false);
        // Both permissions are granted up front, so opening the scanner and the gallery asks for
        // nothing. Only the permission test denies them again.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        main = Launch.start(new Intent(app, TokenGenerateActivity.class));
    }

    @After
    public void endExport() {
        // A static flag a scanned export sets; only the main screen's next resume clears it.
        TokenGenerateActivity.isGoogleExport = false;
    }

    /** Taps the main screen's scanner card and opens the scan screen it starts for request 283. */
    private Activity openScanner() throws Exception {
        main.findViewById(R.id.scannerCard).performClick();
        // This call yields both the intent and its request code. The main screen handles the
        // scanner's result only for request 283.
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(283, next.requestCode);
        assertEquals(BarcodeScanNewActivity.class.getName(), next.intent.getComponent().getClassName());
        scanIntent = next.intent;
        return Launch.start(scanIntent);
    }

    /** Hands a decoded text to the callback the screen gave its barcode view, as the camera's decoder does. */
    private static void scan(Activity scanner, String text) throws Exception {
        // BarcodeView keeps the callback in a private field named callback, which reflection
        // reads. If the field is renamed, getDeclaredField throws NoSuchFieldException.
        BarcodeView view = ((DecoratedBarcodeView) scanner.findViewById(R.id.camera_preview)).getBarcodeView();
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(view)).barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        Launch.settle();
    }

    private static void returnResult(Activity caller, Intent started, Activity finished) throws Exception {
        // The assertion requires the finished activity to have called finish. Its stored result
        // code and intent are then delivered as the answer to started.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        Launch.settle();
    }

    private List<Token> tokens() {
        return new NoteWebsiteDatabaseService(app).receiveAllTokensFromDb();
    }

    /**
     * Reads a bound row of the main list without laying it out again, so it works only once
     * Launch.settle has bound that position.
     */
    private View row(int position) {
        RecyclerView list = main.findViewById(R.id.recycler_token_item);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void scannedOtpauthTextAddsTheTokenToTheList() throws Exception {
        Activity scanner = openScanner();
        scan(scanner, URI);
        // The code is computed before and after the main screen shows it, so a TOTP period
        // boundary crossed in between still passes.
        String before = new Token(URI).getCode();
        returnResult(main, scanIntent, scanner);
        assertEquals(1, tokens().size());
        assertEquals("Mail", ((TextView) row(0).findViewById(R.id.txt_issuer_txt)).getText().toString());
        String shown = ((TextView) row(0).findViewById(R.id.txt_token_code)).getText().toString();
        assertTrue(shown.equals(before) || shown.equals(new Token(URI).getCode()));
    }

    @Test
    public void scannedUrlShowsTheInvalidDialogAndAddsNothing() throws Exception {
        Activity scanner = openScanner();
        // Text that is not an otpauth URI opens the invalid dialog, with relIssueReport shown. The
        // scanner stays open and nothing is stored.
        scan(scanner, "https://example.com/login");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.relIssueReport).isShown());
        assertFalse(scanner.isFinishing());
        assertEquals(0, tokens().size());
    }

    @Test
    public void googleExportAddsEveryAccountWithItsCode() throws Exception {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        // otp_parameters: secret, name, issuer, algorithm SHA1, digits (1 six, 2 eight), type (1 HOTP, 2 TOTP), counter
        field(payload, 1, account("abcdefghij0123456789".getBytes(), "alice", "Mail", 1, 2));
        // The Bank account is HOTP (type 1) with eight digits (value 2) and counter 0, so its
        // expected code is a fixed number.
        field(payload, 1, account("12345678901234567890".getBytes(), "bob", "Bank", 2, 1));
        // Standard Base64 can contain '+', '/' and '='. URL-encoding keeps them intact inside the
        // query parameter.
        String data = Base64.getEncoder().encodeToString(payload.toByteArray());

        Activity scanner = openScanner();
        scan(scanner, "otpauth-migration://offline?data=" + URLEncoder.encode(data, "UTF-8"));
        // The export is stored without a returnResult call, so the tokens are read right after the
        // scanner finishes.
        assertTrue(scanner.isFinishing());
        List<Token> stored = tokens();
        assertEquals(2, stored.size());
        // Storage order is not relied on: the Mail token is picked by issuer and Bank is the other
        // one.
        Token mail = stored.get(0).getIssuer().equals("Mail") ? stored.get(0) : stored.get(1);
        Token bank = stored.get(0) == mail ? stored.get(1) : stored.get(0);
        assertEquals("alice", mail.getLabel());
        assertEquals(new Token("otpauth://totp/a?secret=MFRGGZDFMZTWQ2LKGAYTEMZUGU3DOOBZ").getCode(), mail.getCode()); // its key in base32
        assertEquals("84755224", bank.getCode()); // RFC 4226 test key, counter 0, eight digits
    }

    private static byte[] account(byte[] secret, String name, String issuer, int digits, int type) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        field(out, 1, secret);
        field(out, 2, name.getBytes());
        field(out, 3, issuer.getBytes());
        // Fields 4 to 7 are varints, each written as a tag byte (field << 3 with wire type 0)
        // followed by a one-byte value. For example, field 5 has tag 40, and digits 1 gives six
        // digits.
        out.write(new byte[]{4 << 3, 1, 5 << 3, (byte) digits, 6 << 3, (byte) type, 7 << 3, 0});
        return out.toByteArray();
    }

    private static void field(ByteArrayOutputStream out, int number, byte[] value) throws Exception {
        // Writes a length-delimited field: the tag number << 3 | 2, then the length as one byte,
        // then the bytes. For example, field 1 starts with byte 10. Lengths must stay below 128 to
        // fit that single varint byte, and every value here does.
        out.write(number << 3 | 2);
        out.write(value.length);
        out.write(value);
    }

    /** MediaStore's image list on the device: one image, id 1. */
    public static class Images extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
            cursor.addRow(new Object[]{1L});
            return cursor;
        }

        /**
         * onCreate returns true so the provider can be used. The write methods change nothing and
         * report no rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Puts the image on the device, taps the scanner's gallery button and the image in the gallery. */
    private Activity pickFromGallery(Activity scanner, Bitmap picture) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the QR modules survive compression exactly. The quality value 100
        // has no effect on PNG.
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Robolectric.buildContentProvider(Images.class).create(MediaStore.AUTHORITY);
        // Answers openInputStream for the content URI of image 1. Each call builds a new stream,
        // so every read starts at the first byte.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), () -> new ByteArrayInputStream(png.toByteArray()));

        scanner.findViewById(R.id.btnGallery).performClick();
        Intent galleryIntent = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(GalleryActivity.class.getName(), galleryIntent.getComponent().getClassName());
        Activity gallery = Launch.start(galleryIntent);
        RecyclerView grid = gallery.findViewById(R.id.galleryRv);
        // The grid binds its first cell only after a fixed measure and layout, and that cell is
        // then clicked like a picked image.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Launch.settle();
        // Only an image that decodes finishes the gallery, and then its result goes back to the
        // scanner. A blank image leaves the gallery open for the caller to inspect.
        if (gallery.isFinishing()) returnResult(scanner, galleryIntent, gallery);
        return gallery;
    }

    private static Bitmap qr(String text) throws Exception {
        // Encodes text as a 400 by 400 QR matrix, then paints each module black or white, pixel by
        // pixel, onto an ARGB bitmap.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 400; y++)
            for (int x = 0; x < 400; x++) bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        return bitmap;
    }

    @Test
    public void galleryImageWithAQrAddsItsToken() throws Exception {
        Activity scanner = openScanner();
        pickFromGallery(scanner, qr(URI));
        returnResult(main, scanIntent, scanner);
        assertEquals(1, tokens().size());
        // The stored token must equal one parsed from URI by Token's own equality, not just match
        // in count.
        assertEquals(new Token(URI), tokens().get(0));
    }

    @Test
    public void galleryImageWithoutAQrSaysInvalid() throws Exception {
        Activity scanner = openScanner();
        Bitmap blank = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // A plain white image holds no QR code, so decoding finds nothing.
        blank.eraseColor(Color.WHITE);
        Activity gallery = pickFromGallery(scanner, blank);
        assertFalse(gallery.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.btn_ok).isShown());
        assertEquals(0, tokens().size());
    }

    /** Answers the screen's latest permission prompt as the user does. */
    private static void answerPrompt(Activity activity, int result) {
        // Answers with a single result for the last request, so it fits a prompt for one
        // permission. Idling lets the screen act on the answer.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the screen started the gallery since last asked; its permission prompts are started activities too. */
    private static boolean galleryStarted(Activity activity) {
        boolean started = false;
        // Drains every recorded intent. Intents without a component are skipped, and any intent
        // that targets GalleryActivity sets the flag.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; )
            started |= next.getComponent() != null && GalleryActivity.class.getName().equals(next.getComponent().getClassName());
        return started;
    }

    @Test
    public void onlyAGrantedMediaPermissionOpensTheGallery() throws Exception {
        // Both permissions are denied first so that each screen has to prompt. The loop runs the
        // same sequence of answers on both scanner classes.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        for (Class<? extends Activity> type : Arrays.asList(BarcodeScanNewActivity.class, BarcodeScanLatestActivity.class)) {
            Activity scanner = Launch.start(new Intent(app, type));
            answerPrompt(scanner, PackageManager.PERMISSION_GRANTED); // the camera prompt on opening
            // Granting the camera prompt on opening must not start the gallery.
            assertFalse(galleryStarted(scanner));
            scanner.findViewById(R.id.btnGallery).performClick();
            // A denied media prompt keeps the gallery closed. Only the third step, a granted
            // prompt, opens it.
            answerPrompt(scanner, PackageManager.PERMISSION_DENIED);
            assertFalse(galleryStarted(scanner));
            scanner.findViewById(R.id.btnGallery).performClick();
            answerPrompt(scanner, PackageManager.PERMISSION_GRANTED);
            assertTrue(galleryStarted(scanner));
        }
    }

    @Test
    public void qrScreenShowsTheTokensUriAsTextAndQrAndCopiesIt() throws Exception {
        Activity scanner = openScanner();
        scan(scanner, URI);
        returnResult(main, scanIntent, scanner);
        // The row's QR menu action starts DisplayTokenQrCodeActivity, which is found through the
        // main screen's recorded intent.
        Launch.rowMenu(row(0), R.id.token_qr_code);
        Launch.settle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DisplayTokenQrCodeActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = Launch.start(next);

        // The expected text is the stored token's URI from toUri(false). The test checks only its
        // scheme prefix and secret, not every parameter.
        String uri = tokens().get(0).toUri(false).toString();
        assertTrue(uri.startsWith("otpauth://totp/") && uri.contains("secret=JBFHX9CSUMMI2IFV"));
        assertEquals(uri, ((TextView) screen.findViewById(R.id.txtView_barcode_uri)).getText().toString());
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.img_qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The shown bitmap is decoded back with ZXing, so the check covers the content the QR
        // encodes rather than its exact pixels.
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        assertEquals(uri, new MultiFormatReader().decode(binary).getText());

        // Copying puts the exact URI text into the clipboard's primary clip.
        screen.findViewById(R.id.img_copy_barcode).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(uri, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void oldScanScreensOpen() throws Exception {
        // The older scan screens are only started: the camera views must be visible and the
        // gallery button must be shown.
        Activity camera = Launch.start(new Intent(app, BarcodeScanActivity.class));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.root_camera).getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.camera_view).getVisibility());
        Activity latest = Launch.start(new Intent(app, BarcodeScanLatestActivity.class));
        assertTrue(latest.findViewById(R.id.btnGallery).isShown());
    }
}
