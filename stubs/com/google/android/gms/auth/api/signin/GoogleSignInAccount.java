// Stand-in for Google Sign-In's GoogleSignInAccount (play-services-auth is not served from Maven
// Central): the account of the e-mail address typed into the stand-in sign-in screen.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
