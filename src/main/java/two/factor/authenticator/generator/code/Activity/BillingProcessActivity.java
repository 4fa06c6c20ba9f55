/*
 * Shows a paywall that offers a yearly subscription or a one-time lifetime purchase, and runs the
 * purchase through the anjlab BillingProcessor. onCreate binds the views, sets up billing and then
 * wires the buttons. Prices and trial length come from product detail lists held statically in
 * MainApplication, and the payment terms text gets two clickable links. A purchase can start only
 * after onBillingInitialized sets readyToPurchase. onProductPurchased writes a restore flag for
 * each product through SpUtil, and the restore button reads that flag back to set the matching
 * entitlement flag.
 */
package two.factor.authenticator.generator.code.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.ProductDetails;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.google.android.material.snackbar.Snackbar;

import org.threeten.bp.Period;

import two.factor.authenticator.generator.code.AdmobAds.AdsConstant;
import two.factor.authenticator.generator.code.MitUtils.MainApplication;
import two.factor.authenticator.generator.code.MitUtils.PlayStoreLinkGo;
import two.factor.authenticator.generator.code.MitUtils.SpUtil;
import two.factor.authenticator.generator.code.R;

public class BillingProcessActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    LinearLayout btn_start_plan, btn_no_thank;
    ImageView img_close;
    TextView txtRestore,txtPrice,txtYearlyPrice,tv_privacy, txtStartPlan, txt3DaysFreeTrial;
    BillingProcessor bp;
    RadioGroup radio_group;
    /**
     * Stays false until the billing callback onBillingInitialized fires, and the start button will
     * not call subscribe or purchase while it is false.
     */
    public boolean readyToPurchase = false;
    RelativeLayout purchaseMainBg;
    boolean isOneTimePurchaseSupported;
    /**
     * getFreeTrial holds the trial length in days as text, for example "3", and "0" when there is
     * no trial or the lookup fails. YearPrice and LifeTimePrice hold the formatted prices shown on
     * screen, or "Unknown Price" when the lookup fails.
     */
    String getFreeTrial, YearPrice, LifeTimePrice;
    RadioButton yearlyRadioButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the language is set before any layout
        // or string is loaded.
        AdsConstant.setLanguage(this);
        super.onCreate(savedInstanceState);
        AdsConstant.setScreenShotFlag(this);
        setContentView(R.layout.activity_billing_process);
        MainApplication.getInstance().LogFirebaseEvent("9",getClass().getSimpleName());
        initFindViewById();
        // Must run after initFindViewById because it writes prices and listeners into the bound
        // views, and initData in turn relies on bp existing.
        initBillingProcess();
        initData();
    }

    private void initFindViewById() {
        btn_start_plan = findViewById(R.id.btn_start_plan);
        txtRestore = findViewById(R.id.txtRestore);
        img_close = findViewById(R.id.img_close);
        radio_group = findViewById(R.id.radio_group);
        purchaseMainBg = findViewById(R.id.purchaseMainBg);
        txtPrice = findViewById(R.id.txtPrice);
        txtYearlyPrice = findViewById(R.id.txtYearlyPrice);
        txtStartPlan = findViewById(R.id.txtStartPlan);
        btn_no_thank = findViewById(R.id.btn_no_thank);
        tv_privacy = findViewById(R.id.tv_privacy);
        yearlyRadioButton = findViewById(R.id.yearlyRadioButton);
        txt3DaysFreeTrial = findViewById(R.id.txt3DaysFreeTrial);
    }

    private void initBillingProcess() {
        // A null license key is passed. Setup completes asynchronously through this activity's
        // IBillingHandler callbacks, which is why readyToPurchase starts out false.
        bp = BillingProcessor.newBillingProcessor(this, null, this);
        bp.initialize();
        isOneTimePurchaseSupported = bp.isPurchased(getString(R.string.PURCHASE_ID));

        try {
            // Any missing list entry or null offer throws into the catch, so an empty or unloaded
            // product list shows "Unknown Price" instead of crashing.
            LifeTimePrice = MainApplication.productLifeTimeDetailsList.get(0)
                    .getOneTimePurchaseOfferDetails().getFormattedPrice();
        } catch (Exception e) {
            LifeTimePrice = "Unknown Price";
        }

        try {
            // Reads the billing period of the first pricing phase of the first yearly offer as an
            // ISO-8601 period. For example, "P3D" gives "3".
            getFreeTrial = getFreeTrialDays(
                    MainApplication.productYearlyDetailsList.get(0).getSubscriptionOfferDetails().get(0)
                            .getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod());
        } catch (Exception e) {
            getFreeTrial = "0";
        }
        // matches("0") is an exact whole-string match, so only a zero-day result takes this
        // branch. For example, "P1Y" parses to 0 days, and the price is then read from the first
        // offer.
        if (getFreeTrial.matches("0")) {
            try {
                YearPrice = MainApplication.productYearlyDetailsList.get(0).getSubscriptionOfferDetails().get(0)
                        .getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
            } catch (Exception e) {
                YearPrice = "Unknown Price";
            }
        } else {
            // With a free trial, the first offer is the trial and the second carries the yearly price
            try {
                YearPrice = MainApplication.productYearlyDetailsList.get(0).getSubscriptionOfferDetails().get(1)
                        .getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
            } catch (Exception e) {
                YearPrice = "Unknown Price";
            }
        }

        try {
            // Repeats the trial lookup in a local variable that shadows the field, so the label
            // can show its own fallback text, "Trial Period", when the lookup fails, where the
            // field falls back to "0".
            String getFreeTrial = getFreeTrialDays(
                    MainApplication.productYearlyDetailsList.get(0).getSubscriptionOfferDetails().get(0)
                            .getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod());
            txt3DaysFreeTrial.setText(getFreeTrial + " Day Free Trial");
        } catch (Exception e) {
            txt3DaysFreeTrial.setText("Trial Period");
        }

        txtPrice.setText(LifeTimePrice);
        txtYearlyPrice.setText(YearPrice);
        txtStartPlan.setText(R.string.start_trial_plan);

        // Keeps the button caption in step with the selected plan: the trial wording for yearly
        // and the plain wording for lifetime.
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group.getCheckedRadioButtonId() == R.id.yearlyRadioButton) {
                    txtStartPlan.setText(R.string.start_trial_plan);
                } else if (radio_group.getCheckedRadioButtonId() == R.id.lifeTimeRadioButton) {
                    txtStartPlan.setText(R.string.start_plan);
                }
            }
        });

        // Create a SpannableString for the payment terms text
        String text = "Payment will be charged to your Google Play account when your trial ends or upon purchase confirmation if you choose not to start a trial. The subscription will auto-renew unless you cancel it at least 24 hours before your trial or current period ends. You can manage and cancel your subscription in settings in the Google Play store." +
                "For further details, please check our Terms of Use and Privacy Policy.";

        SpannableString spannableText = new SpannableString(text);

        // Clicking here opens the terms page through PlayStoreLinkGo. Overriding updateDrawState
        // keeps the link drawn with an underline.
        ClickableSpan clickableSpanTerms = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PlayStoreLinkGo.onClickTermOfUse(BillingProcessActivity.this);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true); // Apply underline
            }
        };

        ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PlayStoreLinkGo.onClickPrivacy(BillingProcessActivity.this);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true); // Apply underline
            }
        };

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLUE);

        // Apply ClickableSpan to specific parts of the text
        int start1 = 372; // Starting index of "Terms of Use"
        // start1 and end1 are fixed character offsets into text, so any change to the wording
        // before the links must recompute them or the spans will cover the wrong words.
        int end1 = 384; // Ending index of "Terms of Use"
        spannableText.setSpan(foregroundColorSpan, start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Set text color to blue for "Terms of Use"

        int start2 = 389; // Starting index of "Privacy Policy"
        // The privacy span runs to the end of the string, so it covers everything from offset 389
        // onward, including the final period.
        int end2 = spannableText.length(); // Ending index of "Privacy Policy"
        spannableText.setSpan(new ForegroundColorSpan(Color.BLUE), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Set text color to blue for "Privacy Policy"

        // Apply clickable spans
        spannableText.setSpan(clickableSpanTerms, start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The colour spans and the click spans are set over the same ranges. The ClickableSpan
        // draws the underline, and the ForegroundColorSpan forces the colour to blue.
        spannableText.setSpan(clickableSpanPrivacy, start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_privacy.setText(spannableText);
        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpans. The
        // transparent highlight hides the tint that is otherwise drawn on the pressed link.
        tv_privacy.setMovementMethod(LinkMovementMethod.getInstance());
        tv_privacy.setHighlightColor(Color.TRANSPARENT);
    }

    private void initData() {
        // The close icon and the no-thanks button both go through onBackPressed, so every exit
        // uses the same fade transition.
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btn_no_thank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Restore does not ask the billing library. It checks a local flag that onProductPurchased
        // wrote earlier, so it succeeds only on the install where that purchase callback ran.
        txtRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(radio_group.getCheckedRadioButtonId() == R.id.yearlyRadioButton) {
                    // Yearly restore checks "Yearly_Restore_Purchase", which onProductPurchased
                    // sets for the yearly product, and on success sets "is_subscribe" and closes
                    // the screen.
                    if (SpUtil.getInstance().getBoolean("Yearly_Restore_Purchase")) {
                        Snackbar.make(purchaseMainBg, "Success fully Yearly Restore Payment", Snackbar.LENGTH_LONG).show();
                        SpUtil.getInstance().putBoolean("is_subscribe", true);
                        finish();
                    } else {
                        Snackbar.make(purchaseMainBg, "Restore Subscription Fail", Snackbar.LENGTH_LONG).show();
                        SpUtil.getInstance().putBoolean("is_subscribe", false);
                    }
                } else if(radio_group.getCheckedRadioButtonId() == R.id.lifeTimeRadioButton){
                    // Lifetime restore checks "Year_Restore_Purchase", which onProductPurchased
                    // sets for the lifetime product, and mirrors the result into
                    // "is_life_time_purchased".
                    if (SpUtil.getInstance().getBoolean("Year_Restore_Purchase")) {
                        Snackbar.make(purchaseMainBg, "Success fully life time Restore Payment", Snackbar.LENGTH_LONG).show();
                        SpUtil.getInstance().putBoolean("is_life_time_purchased", true);
                        finish();
                    } else {
                        Snackbar.make(purchaseMainBg, "Restore Purchase Fail", Snackbar.LENGTH_LONG).show();
                        SpUtil.getInstance().putBoolean("is_life_time_purchased", false);
                    }
                }
            }
        });

        btn_start_plan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The yearly plan goes through subscribe with YEARLY_PURCHASE_ID, and the lifetime
                // plan goes through purchase with PURCHASE_ID. If no radio button is checked,
                // nothing happens.
                if (radio_group.getCheckedRadioButtonId() == R.id.yearlyRadioButton) {
                    txtStartPlan.setText(R.string.start_trial_plan);
                    // Until billing has initialized, the button only shows a Snackbar and starts
                    // no purchase flow.
                    if (readyToPurchase) {
                        MainApplication.getInstance().clickLogFirebaseEvent("Click_1",getClass().getSimpleName(),"yearly_subscribe_click");
                        bp.subscribe(BillingProcessActivity.this, getString(R.string.YEARLY_PURCHASE_ID)); // Start a subscription
                    } else {
                        Snackbar.make(purchaseMainBg, "Unable to initiate purchase", Snackbar.LENGTH_LONG).show();
                    }
                } else if (radio_group.getCheckedRadioButtonId() == R.id.lifeTimeRadioButton) {
                    txtStartPlan.setText(R.string.start_plan);
                    if (readyToPurchase) {
                        MainApplication.getInstance().clickLogFirebaseEvent("Click_2",getClass().getSimpleName(),"lifeTime_purchase_click");
                        bp.purchase(BillingProcessActivity.this, getString(R.string.PURCHASE_ID)); // Purchase a product
                    } else {
                        Snackbar.make(purchaseMainBg, "Unable to initiate purchase", Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Does not call super. It finishes the activity and then swaps in the fade animations for the
     * exit transition.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.purchase_fade_in, R.anim.purchase_fade_out);
    }

    // BillingProcessor.IBillingHandler callbacks
    @Override
    public void onPurchaseHistoryRestored() {
        // Restored bought products from the users Account.
    }

    @Override
    public void onProductPurchased(String productId, PurchaseInfo details) {
        // The product id decides which entitlement and restore flags are written. An id that
        // matches neither string resource is ignored.
        if (productId.equals(getString(R.string.YEARLY_PURCHASE_ID))) {
            MainApplication.getInstance().clickLogFirebaseEvent("Click_3",getClass().getSimpleName(),"yearly_subscribe_success");
            Snackbar.make(purchaseMainBg, "Thanks for Yearly Purchased!", Snackbar.LENGTH_LONG).show();
            // finish() only schedules the activity to close, so the SpUtil writes after it still
            // run in this call.
            finish();
            SpUtil.getInstance().putBoolean("is_subscribe", true);
            SpUtil.getInstance().putBoolean("Yearly_Restore_Purchase", true);
        } else if (productId.equals(getString(R.string.PURCHASE_ID))) {
            MainApplication.getInstance().clickLogFirebaseEvent("Click_4",getClass().getSimpleName(),"lifeTime_purchase_success");
            Snackbar.make(purchaseMainBg, "Thanks for Life Time Purchased!", Snackbar.LENGTH_LONG).show();
            finish();
            SpUtil.getInstance().putBoolean("is_life_time_purchased", true);
            SpUtil.getInstance().putBoolean("Year_Restore_Purchase", true);
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Every billing error gets the same short toast, and neither errorCode nor error is looked
        // at.
        Toast.makeText(this, "Unable to process billing", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBillingInitialized() {
        MainApplication.getInstance().clickLogFirebaseEvent("Click5",getClass().getSimpleName(),"on_billing_initialized");
        // This is the only place readyToPurchase is set to true, which enables the start button's
        // purchase calls.
        readyToPurchase = true;
    }

    @Override
    public void onDestroy() {
        MainApplication.getInstance().clickLogFirebaseEvent("Click6",getClass().getSimpleName(),"billing_on_destroy");
        // Releases the billing connection that initBillingProcess opened. The null check covers
        // the case where the activity is destroyed before bp was created.
        if(bp != null) {
            bp.release();
        }
        super.onDestroy();
    }

    /**
     * Takes an ISO-8601 period from the billing library and returns only its days field as text.
     * "P3D" gives "3" and "P1W" gives "7", because weeks are turned into days. "P1M" gives "0",
     * because months are kept apart from days. Text that cannot be parsed throws, and the callers
     * catch it.
     */
    public static String getFreeTrialDays(String billingPeriod) {
        Period period = Period.parse(billingPeriod);
        return String.valueOf(period.getDays());
    }
}
