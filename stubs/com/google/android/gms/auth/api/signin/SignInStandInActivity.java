// Stand-in sign-in screen for the Google Sign-In stand-in (play-services-auth is not served from
// Maven Central), built in code without app resources: the user types an e-mail address and the
// screen returns that account (extra "email", RESULT_OK) and remembers it for
// GoogleSignIn.getLastSignedInAccount. Cancel returns RESULT_CANCELED.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SignInStandInActivity extends Activity {

    private EditText emailText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("Sign in with Google (stand-in)\nType the e-mail address of the account.");
        root.addView(title);

        emailText = new EditText(this);
        emailText.setHint("E-mail");
        emailText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        root.addView(emailText);

        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> signIn());
        root.addView(signIn);

        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        root.addView(cancel);

        setContentView(root);
    }

    private void signIn() {
        String email = emailText.getText().toString().trim();
        if (email.isEmpty()) {
            emailText.setError("Type an e-mail address");
            return;
        }
        GoogleSignIn.prefs(this).edit().putString(GoogleSignIn.KEY_EMAIL, email).commit();
        setResult(RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, email));
        finish();
    }
}
