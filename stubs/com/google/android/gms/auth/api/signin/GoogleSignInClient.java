// Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth is not served from Maven
// Central): opens the stand-in sign-in screen and signs out by forgetting the stored account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    /** Starts SignInStandInActivity; read its result with GoogleSignIn.getSignedInAccountFromIntent. */
    public Intent getSignInIntent() {
        return new Intent(activity, SignInStandInActivity.class);
    }

    public Task<Void> signOut() {
        GoogleSignIn.prefs(activity).edit().remove(GoogleSignIn.KEY_EMAIL).commit();
        return Tasks.forResult(null);
    }
}
