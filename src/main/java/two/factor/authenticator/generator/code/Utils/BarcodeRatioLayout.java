/*
 * Sizes a frame to a width-to-height ratio and caps both sides at the `max_viewfinder` dimension
 * resource. Children are always measured with exact specs, and `setRatio` triggers a fresh layout
 * pass.
 */
package two.factor.authenticator.generator.code.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import two.factor.authenticator.generator.code.R;

public class BarcodeRatioLayout extends FrameLayout {
    /**
     * A ratio of 1 gives a square until `setRatio` changes it.
     */
    private float ratio = 1f;

    public BarcodeRatioLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BarcodeRatioLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarcodeRatioLayout(Context context) {
        this(context, null);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        // Without `requestLayout` the new ratio would only apply on the next layout that something
        // else triggers.
        requestLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Resources res = getContext().getResources();
        int max = res.getDimensionPixelSize(R.dimen.max_viewfinder);
        int width = Math.min(max, MeasureSpec.getSize(widthMeasureSpec));
        // Height is derived from the already-capped width. For example, with a max of 300px,
        // 1080px available and a ratio of 1.5, the width is 300 and the height is 200. A ratio of
        // 0 gives an infinite quotient, which casts to `Integer.MAX_VALUE` and is then capped to
        // max.
        int height = Math.min(max, (int) (width / ratio));
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
