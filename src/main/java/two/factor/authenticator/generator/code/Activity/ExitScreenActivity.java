/*
 * Confirmation screen with two buttons. Yes calls finishAffinity, which finishes this activity and
 * every activity below it in the task that shares its affinity. No finishes only this screen, so
 * the one beneath it shows again.
 */
package two.factor.authenticator.generator.code.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import two.factor.authenticator.generator.code.AdmobAds.AdsConstant;
import two.factor.authenticator.generator.code.R;

/**
 * Opened by Back on the token screen. Yes closes every screen of the app, no returns to the list.
 */
public class ExitScreenActivity extends AppCompatActivity {

    TextView btn_yes, btn_no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AdsConstant.setLanguage(this);
        super.onCreate(savedInstanceState);
        AdsConstant.setScreenShotFlag(this);
        setContentView(R.layout.activity_exit_screen);

        btn_yes = findViewById(R.id.btn_yes);
        btn_no = findViewById(R.id.btn_no);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every activity of the task below this one with the same affinity finishes too,
                // not just this screen.
                finishAffinity();
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this screen closes, so whatever opened it comes back into view.
                finish();
            }
        });
    }
}
