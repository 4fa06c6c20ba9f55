/*
 * Shows a help screen with six FAQ rows, a back button and a contact card. Each row logs a click
 * event and opens AuthFAQAnsScreen with a "ShowQueAns" extra naming its question, from "Que1" to
 * "Que6". The contact card opens a mail chooser prefilled with the app name and device details for
 * reporting issues.
 */
package two.factor.authenticator.generator.code.FAQHelp;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import two.factor.authenticator.generator.code.AdmobAds.AdsConstant;
import two.factor.authenticator.generator.code.MitUtils.MainApplication;
import two.factor.authenticator.generator.code.R;

public class AuthHelpCenterScreen extends AppCompatActivity {
    ImageView imgBack;
    CardView cardContactUs;
    RelativeLayout layWhatAuthApp, layHowAddAccApp, layHowManyAccAddApp,
            layWhatIsTwoFAAcc, layBenefitsTwoFAAcc, layHowToEnableTwoFAAcc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and before the layout is inflated, so whatever it sets is
        // in place when the views are created.
        AdsConstant.setLanguage(this);
        super.onCreate(savedInstanceState);
        AdsConstant.setScreenShotFlag(this);
        setContentView(R.layout.activity_help_center_screen);

        // Logs a screen-open event tagged with this activity's simple class name.
        MainApplication.getInstance().LogFirebaseEvent("25", getClass().getSimpleName());

        // Each findViewById result is used at once to attach a listener, so every id must exist in
        // activity_help_center_screen or onCreate fails with a NullPointerException.
        imgBack = findViewById(R.id.imgBack);

        layWhatAuthApp = findViewById(R.id.layWhatAuthApp);
        layHowAddAccApp = findViewById(R.id.layHowAddAccApp);
        layHowManyAccAddApp = findViewById(R.id.layHowManyAccAddApp);
        layWhatIsTwoFAAcc = findViewById(R.id.layWhatIsTwoFAAcc);
        layBenefitsTwoFAAcc = findViewById(R.id.layBenefitsTwoFAAcc);
        layHowToEnableTwoFAAcc = findViewById(R.id.layHowToEnableTwoFAAcc);

        cardContactUs = findViewById(R.id.cardContactUs);

        // The six FAQ listeners differ only in their event names and their "ShowQueAns" value, so
        // the answer screen tells the questions apart by that string alone; a new question needs a
        // new layout row and a new value.
        layWhatAuthApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside the listener, this is the anonymous listener object, so the class name
                // logged is the listener's, not the activity's.
                MainApplication.getInstance().clickLogFirebaseEvent("Click_1", this.getClass().getSimpleName(), "que1_click");
                Intent intent = new Intent(getApplicationContext(), AuthFAQAnsScreen.class);
                intent.putExtra("ShowQueAns", "Que1");
                startActivity(intent);
            }
        });

        layHowAddAccApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_2", this.getClass().getSimpleName(), "que2_click");
                Intent intent = new Intent(getApplicationContext(), AuthFAQAnsScreen.class);
                intent.putExtra("ShowQueAns", "Que2");
                startActivity(intent);
            }
        });

        layHowManyAccAddApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_3", this.getClass().getSimpleName(), "que3_click");
                Intent intent = new Intent(getApplicationContext(), AuthFAQAnsScreen.class);
                intent.putExtra("ShowQueAns", "Que3");
                startActivity(intent);
            }
        });

        layWhatIsTwoFAAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_4", this.getClass().getSimpleName(), "que4_click");
                Intent intent = new Intent(getApplicationContext(), AuthFAQAnsScreen.class);
                intent.putExtra("ShowQueAns", "Que4");
                startActivity(intent);
            }
        });

        layBenefitsTwoFAAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_5", this.getClass().getSimpleName(), "que5_click");
                Intent intent = new Intent(getApplicationContext(), AuthFAQAnsScreen.class);
                intent.putExtra("ShowQueAns", "Que5");
                startActivity(intent);
            }
        });

        layHowToEnableTwoFAAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_6", this.getClass().getSimpleName(), "que6_click");
                Intent intent = new Intent(getApplicationContext(), AuthFAQAnsScreen.class);
                intent.putExtra("ShowQueAns", "Que6");
                startActivity(intent);
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon does the same thing as the system back action.
                onBackPressed();
            }
        });

        // Builds an ACTION_SEND intent. Any exception while building or launching it is caught and
        // logged, so a tap never closes the screen.
        cardContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@contact.example"});
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    // The body records the OS release and device model read from Build, along with
                    // fixed version text, above a space for the user's description.
                    intent.putExtra(Intent.EXTRA_TEXT, "Please do not remove this portion because this will help to identify technical issues.\n\n"
                            + "Product Name:  " + getString(R.string.app_name) + "\n"
                            + "\nApplication Version:  31"
                            + "\nOperating System Version  : Android " + Build.VERSION.RELEASE
                            + "\nPhone Model : " + Build.MODEL + "\n\n"
                            + "Write your issue here.....");
                    intent.setType("text/html");
                    // Limits the send to one mail app package, so other apps that handle
                    // ACTION_SEND are not offered.
                    intent.setPackage("com.google.android.gm");
                    startActivity(Intent.createChooser(intent, "Send mail"));
                } catch (Exception e) {
                    Log.e("TAG", "sendIssueEmail: " + e.getMessage());
                }
            }
        });

    }

    /**
     * Only delegates to the default behaviour, which finishes this activity and returns to the
     * previous screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
