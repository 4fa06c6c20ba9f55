/*
 * Shows a star-rating dialog and, after the user chooses stars, sends them either to the Play
 * Store page or to an email feedback chooser. The rating bar's listener stores the rating in
 * ratingSelect and changes the send label. The send row then reads ratingSelect to pick the route.
 * The close icon and both send routes write the current time to
 * TokenGenerateFragment.date_firstLaunch_rate and store it through SpUtil under
 * "date_first_launch_rate".
 */
package two.factor.authenticator.generator.code.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import two.factor.authenticator.generator.code.Fragment.TokenGenerateFragment;
import two.factor.authenticator.generator.code.MitUtils.SpUtil;
import two.factor.authenticator.generator.code.R;

public class RatingDialog extends Dialog {

    private long launchFirstDateDialog;
    /**
     * Last rating the bar reported. It stays 0 until the user picks stars, and the send row
     * chooses its action from it.
     */
    float ratingSelect = 0;
    public RatingDialog(Activity bActivity) {
        super(bActivity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rate_star_dialog);

        // Back and outside taps cannot close the dialog, so the only ways out are the close icon
        // and a send with a rating, and each of them records the timestamp.
        setCancelable(false);

        RatingBar bar = (RatingBar) findViewById(R.id.bt_ratingBar);
        TextView bt_ratingSend= (TextView)findViewById(R.id.bt_ratingSend);
        ImageView imgClose= (ImageView)findViewById(R.id.img_close);
        LinearLayout bt_ratingLinear= (LinearLayout)findViewById(R.id.bt_ratingSend_btn);

        // For example, a rating of 4.5 is above 4.0 and opens the Play Store. A rating of exactly
        // 4.0 fails that test and goes to feedback. A rating of 0 only shows a toast and leaves
        // the dialog open.
        bt_ratingLinear.setOnClickListener(view -> {
            if (ratingSelect>4.0){
                open_play_store_for_rating(bActivity);
                dismiss();
                // The static field and the stored preference get the same value, so the in-memory
                // copy and the saved copy match.
                TokenGenerateFragment.date_firstLaunch_rate= System.currentTimeMillis();
                SpUtil.getInstance().putLong("date_first_launch_rate", TokenGenerateFragment.date_firstLaunch_rate);
            } else if(ratingSelect>0){
                send_email_feedback(bActivity);
                dismiss();
                TokenGenerateFragment.date_firstLaunch_rate= System.currentTimeMillis();
                SpUtil.getInstance().putLong("date_first_launch_rate", TokenGenerateFragment.date_firstLaunch_rate);
            }else {
                Toast.makeText(bActivity, R.string.select_5_star_rating, Toast.LENGTH_SHORT).show();
            }
        });

        // Starts with the same label the listener sets for a zero rating.
        bt_ratingSend.setText("Rate Us");
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                TokenGenerateFragment.date_firstLaunch_rate= System.currentTimeMillis();
                SpUtil.getInstance().putLong("date_first_launch_rate", TokenGenerateFragment.date_firstLaunch_rate);
            }
        });

        bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                //v = rating of "ratingBar"
                try {
                    if (v > 4.0) {
                        ratingSelect=v; bt_ratingSend.setText("Rate us on Google Play");
                    } else if(v>0){
                        ratingSelect=v; bt_ratingSend.setText("Give Us Feedback");
                    }else if (v==0.0){
                        ratingSelect=v; bt_ratingSend.setText("Rate Us");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Tries the market: URI first. If no activity can handle it, it falls back to the https Play
     * Store page. Any other failure is printed and the dialog stays dismissed.
     */
    private void open_play_store_for_rating(Activity mActivity) {
        try {
            String packageName = mActivity.getPackageName();
            Intent rateAppIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName));
            try {
                mActivity.startActivity(rateAppIntent);
            } catch (ActivityNotFoundException e) {
                Intent getPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                mActivity.startActivity(getPlayStore);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void send_email_feedback(Activity mActivity) {
        try {
            // The subject string resource is used as a format pattern, and the app name is filled
            // into it.
            String subject = String.format(mActivity.getResources().getString(R.string.subject_email),
                    mActivity.getResources().getString(R.string.app_name));
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));
            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"feedback@app.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
            // The mailto selector limits the chooser to email apps, while the ACTION_SEND intent
            // carries the recipient and subject extras.
            i.setSelector( emailIntent );
            mActivity.startActivity(Intent.createChooser(i, mActivity.getResources().getString(R.string.send_mail)));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }



}
