// Stand-in for androidmads' QRGenerator QRGEncoder (not served from Maven Central): encodes the
// given text as a real QR code with zxing-android-embedded's BarcodeEncoder, black on white in a
// square bitmap of the given dimension.
package androidmads.library.qrgenearator;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public class QRGEncoder {

    private final String contents;
    private final int dimension;

    /** type "TEXT_TYPE" (the only one used) encodes data as it is; bundle is not used for text. */
    public QRGEncoder(String data, Bundle bundle, String type, int dimension) {
        this.contents = data;
        this.dimension = dimension;
    }

    public Bitmap encodeAsBitmap() throws WriterException {
        return new BarcodeEncoder().encodeBitmap(contents, BarcodeFormat.QR_CODE, dimension, dimension);
    }
}
