// Stand-in for Google Sign-In's GoogleSignInAccount (play-services-auth is not served from Maven
// Central): the account of the e-mail address typed into the stand-in sign-in screen.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {

    private static final String ACCOUNT_TYPE = "com.google";

    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    /** The part of the e-mail address before '@'. */
    public String getDisplayName() {
        int at = email.indexOf('@');
        return at < 0 ? email : email.substring(0, at);
    }

    public Account getAccount() {
        return new Account(email, ACCOUNT_TYPE);
    }
}
