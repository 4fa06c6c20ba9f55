/*
 * Resolves "tokenappicon:" URIs for Picasso into bitmaps drawn from the app's own drawables, which
 * are looked up by name at run time. A missing drawable or one with no size throws IOException,
 * which Picasso treats as a failed load.
 */
package two.factor.authenticator.generator.code.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.util.Locale;

/**
 * Picasso handler for "tokenappicon:<issuer>" URIs: loads the app's bundled icon for an issuer
 * (drawable icon_<issuer in lower case, letters and digits only>, e.g. "Amazon Web Services" ->
 * icon_amazonwebservices) and fails when there is none, so the row shows its coloured letter.
 */
public class TokenAppIconRequestHandler extends RequestHandler {
    private static final String SCHEME = "tokenappicon";
    private final Context context;

    public TokenAppIconRequestHandler(Context context) {
        // The application context is kept, so the handler holds no activity.
        this.context = context.getApplicationContext();
    }

    public static String createUriString(String issuer) {
        // Encoding keeps spaces and other characters of the issuer intact; getSchemeSpecificPart
        // decodes them again in load.
        return SCHEME + ":" + Uri.encode(issuer);
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return data.uri != null && SCHEME.equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        String issuer = request.uri.getSchemeSpecificPart();
        // Example: issuer "My-Bank 2" becomes icon_mybank2; an empty issuer gives plain icon_.
        String name = "icon_" + (issuer == null ? "" : issuer.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", ""));
        // getIdentifier returns 0 when no drawable of that name exists.
        int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        Drawable drawable = resId == 0 ? null : ContextCompat.getDrawable(context, resId);
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            throw new IOException("No icon for " + issuer);
        }
        // The drawable is drawn at its intrinsic size onto a new ARGB bitmap.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }
}
