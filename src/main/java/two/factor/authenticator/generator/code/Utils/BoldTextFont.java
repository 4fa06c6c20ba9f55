/*
 * Text view that switches to the bundled SemiBold Poppins font from the app's assets. The font is
 * applied only when the view is built with XML attributes, so instances created from code keep the
 * default typeface.
 */
package two.factor.authenticator.generator.code.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import two.factor.authenticator.generator.code.R;

public class BoldTextFont extends AppCompatTextView {

    public BoldTextFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public BoldTextFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public BoldTextFont(Context context) {
        super(context);
        init(null);
    }

    /**
     * The typeface is loaded from assets again for each inflated view. The styled attributes are
     * obtained and then recycled, and no value is read from them.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MyTextView);
            String fontName = "Poppins-SemiBold.ttf";
            Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), fontName);
            setTypeface(myTypeface);
            a.recycle();
        }
    }

}
