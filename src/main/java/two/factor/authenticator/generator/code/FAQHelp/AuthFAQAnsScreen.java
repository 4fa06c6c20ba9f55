/*
 * Shows one answer out of six question blocks held in a single layout and sets the heading to the
 * matching question title.
 */
package two.factor.authenticator.generator.code.FAQHelp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import two.factor.authenticator.generator.code.AdmobAds.AdsConstant;
import two.factor.authenticator.generator.code.R;

/**
 * Answer screen of the help centre. The extra "ShowQueAns" (Que1 to Que6) picks which question
 * block of the layout is shown; the others are hidden.
 */
public class AuthFAQAnsScreen extends AppCompatActivity {

    ImageView imgBack;
    TextView headingTxt;
    /**
     * Indexed in step with queTitles: entry i is the block for Que(i+1) and queTitles[i] is its
     * heading, so both arrays must keep the same order and length.
     */
    LinearLayout[] linQue;
    int[] queTitles = {R.string.faq_que1, R.string.faq_que2, R.string.faq_que3,
            R.string.faq_que4, R.string.faq_que5, R.string.faq_que6};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AdsConstant.setLanguage(this);
        super.onCreate(savedInstanceState);
        AdsConstant.setScreenShotFlag(this);
        setContentView(R.layout.activity_faq_ans_1_screen);

        imgBack = findViewById(R.id.imgBack);
        headingTxt = findViewById(R.id.headingTxt);
        linQue = new LinearLayout[]{findViewById(R.id.linQue1), findViewById(R.id.linQue2), findViewById(R.id.linQue3),
                findViewById(R.id.linQue4), findViewById(R.id.linQue5), findViewById(R.id.linQue6)};

        String showQueAns = getIntent().getStringExtra("ShowQueAns");
        // For example, ShowQueAns "Que3" matches at i = 2, so linQue3 is shown with faq_que3 as
        // its heading. A missing or unmatched extra hides all six blocks and leaves the heading as
        // the layout set it.
        for (int i = 0; i < linQue.length; i++) {
            if (("Que" + (i + 1)).equals(showQueAns)) {
                linQue[i].setVisibility(View.VISIBLE);
                headingTxt.setText(queTitles[i]);
            } else {
                linQue[i].setVisibility(View.GONE);
            }
        }

        // Back closes the screen the same way the system back button does.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
