/*
 * Text view that sets Poppins-Regular.ttf from the app assets as its typeface when it is inflated
 * from XML. An instance built with only a Context gets null attributes and keeps the default
 * typeface.
 */
package two.factor.authenticator.generator.code.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import two.factor.authenticator.generator.code.R;

public class TextFont extends AppCompatTextView {


    public TextFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }
    public TextFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }


    public TextFont(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {

        if (attrs!=null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MyTextView);
            // A new Typeface is created from the asset file for every inflated instance.
            Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "Poppins-Regular.ttf");
                setTypeface(customFont);
            a.recycle();
        }
    }
}
