/*
 * Drives a ViewPager with two buttons. Next steps through the pages and, on the final page, leaves
 * the intro just as Skip does. Leaving always goes through startMainScreen, which records that the
 * intro ran before opening TokenGenerateActivity and closing itself.
 */
package two.factor.authenticator.generator.code.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import two.factor.authenticator.generator.code.Adapter.AdapterViewPager;
import two.factor.authenticator.generator.code.AdmobAds.AdsConstant;
import two.factor.authenticator.generator.code.R;
import two.factor.authenticator.generator.code.Utils.SharedPreferencesHelper;

/**
 * First-run intro: five pages from AdapterViewPager. Next moves one page on, and on the last page
 * (or on skip) the first-run flag is cleared and the token screen opens.
 */
public class IntroActivity extends AppCompatActivity {

    ViewPager viewPager;
    TextView skipBtn, nextBtn;
    AdapterViewPager adapterViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AdsConstant.setLanguage(this);
        super.onCreate(savedInstanceState);
        AdsConstant.setScreenShotFlag(this);
        setContentView(R.layout.activity_intro_screen);

        viewPager = findViewById(R.id.viewPager);
        skipBtn = findViewById(R.id.skipBtn);
        nextBtn = findViewById(R.id.nextBtn);

        adapterViewPager = new AdapterViewPager(getSupportFragmentManager());
        viewPager.setAdapter(adapterViewPager);

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCount() - 1 is the last index. With five pages, indices 0 to 3 advance and
                // index 4 leaves.
                if (viewPager.getCurrentItem() < adapterViewPager.getCount() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                } else {
                    startMainScreen();
                }
            }
        });

        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMainScreen();
            }
        });
    }

    private void startMainScreen() {
        // Cleared before the token screen starts, so the flag is already false whichever button
        // was used to leave.
        SharedPreferencesHelper.setFirstTime(this, false);
        startActivity(new Intent(IntroActivity.this, TokenGenerateActivity.class));
        // Closing the intro keeps Back on the token screen from returning here.
        finish();
    }
}
