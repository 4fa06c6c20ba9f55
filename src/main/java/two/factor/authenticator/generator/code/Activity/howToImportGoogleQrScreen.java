/*
 * Shows a static help layout whose toolbar back icon does the same as the system Back.
 */
package two.factor.authenticator.generator.code.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import two.factor.authenticator.generator.code.AdmobAds.AdsConstant;
import two.factor.authenticator.generator.code.R;

/**
 * Shows the steps to export accounts from Google Authenticator and scan the export QR here.
 */
public class howToImportGoogleQrScreen extends AppCompatActivity {

    ImageView toolbar_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Same setup order as the app's other screens: setLanguage before super.onCreate,
        // setScreenShotFlag after it.
        AdsConstant.setLanguage(this);
        super.onCreate(savedInstanceState);
        AdsConstant.setScreenShotFlag(this);
        setContentView(R.layout.activity_howto_import_googleqr);

        toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
