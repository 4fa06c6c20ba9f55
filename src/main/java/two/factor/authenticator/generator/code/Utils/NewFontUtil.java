/*
 * Sets the Poppins-Regular.ttf asset on the titles of a menu's items by wrapping each title in a
 * span that puts that typeface on the paint. The typeface is loaded from the assets again on every
 * call.
 */
package two.factor.authenticator.generator.code.Utils;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.Menu;
import android.view.MenuItem;

import two.factor.authenticator.generator.code.MitUtils.MainApplication;

/**
 * Gives menu item titles the app font (Poppins-Regular.ttf from the assets, as TextFont uses).
 */
public class NewFontUtil {

    public static void setTypefaceOnMenu(Menu menu) {
        Typeface typeface = Typeface.createFromAsset(MainApplication.getInstance().getAssets(), "Poppins-Regular.ttf");
        // Only this menu's own items are visited; the items of a submenu keep their font.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Items without a title are left as they are.
            if (item.getTitle() != null) {
                SpannableString title = new SpannableString(item.getTitle());
                title.setSpan(new TypefaceSpan(typeface), 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                item.setTitle(title);
            }
        }
    }

    /**
     * android.text.style.TypefaceSpan takes a Typeface only from API 28; this works on older ones.
     */
    static class TypefaceSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        TypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setTypeface(typeface);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(typeface);
        }
    }
}
