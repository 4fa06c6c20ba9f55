/*
 * Static helpers that start ACTION_VIEW intents for the store page, the terms and privacy URLs
 * from string resources and the more-apps link. They also open a share chooser with the app's
 * store link. Store links try the market: scheme first, and the other links go through openLink,
 * which only prints the stack trace when no app can open them.
 */
package two.factor.authenticator.generator.code.MitUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import two.factor.authenticator.generator.code.AdmobAds.AdsConstant;
import two.factor.authenticator.generator.code.R;

/**
 * Opens the store page, the terms, the privacy policy and the developer's other apps, and shares
 * the app's store link.
 */
public class PlayStoreLinkGo {

    /**
     * The market: scheme needs a store app; without one the web page opens instead.
     */
    public static void onClickToGoPlayStore(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // Same package id, as a web page on the Play store site.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void onClickTermOfUse(Activity activity) {
        openLink(activity, activity.getString(R.string.terms_of_use_url));
    }

    public static void onClickPrivacy(Activity activity) {
        openLink(activity, activity.getString(R.string.privacy_url));
    }

    public static void onClickMoreApps(Activity activity) {
        openLink(activity, AdsConstant.MORE_APP_LINK);
    }

    public static void onClickShare(Activity activity) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        // The text is the app name, a newline and the store URL built from this app's own package
        // name.
        shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name)
                + "\nhttps://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_with_friends)));
    }

    /**
     * With no app for the URL the exception is printed and nothing else happens.
     */
    private static void openLink(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
