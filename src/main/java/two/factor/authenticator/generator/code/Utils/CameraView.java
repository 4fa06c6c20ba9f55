package two.factor.authenticator.generator.code.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Surface that BarcodeScanActivity shows as its camera preview area.
 */
public class CameraView extends SurfaceView {

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
