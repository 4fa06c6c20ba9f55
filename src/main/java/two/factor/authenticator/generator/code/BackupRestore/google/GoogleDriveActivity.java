package two.factor.authenticator.generator.code.BackupRestore.google;

import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import two.factor.authenticator.generator.code.R;

/**
 * Base of the screens that use Google Drive: signs in with Google and builds the Drive client
 * for the signed-in account.
 */
public abstract class GoogleDriveActivity extends AppCompatActivity {

    /**
     * System property that points the Drive client at another server (for example a stand-in on
     * this machine); unset, the client targets Google's, which it cannot authorise (the sign-in
     * stand-in gives no credential).
     */
    public static final String DRIVE_ROOT_URL_PROPERTY = "security.drive.root.url";
    private static final int REQUEST_CODE_SIGN_IN = 400;

    protected abstract void onGoogleDriveSignedInSuccess(Drive driveService);

    protected abstract void onGoogleDriveSignedInFailed(ApiException exception);

    private GoogleSignInOptions getSignInOptions() {
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(DriveScopes.DRIVE_APPDATA))
                .build();
    }

    /**
     * Opens the Google sign-in screen; its result arrives in onGoogleSignedInSuccess or
     * onGoogleDriveSignedInFailed.
     */
    protected void startGoogleSignIn() {
        startActivityForResult(GoogleSignIn.getClient(this, getSignInOptions()).getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    protected Task<Void> signOutGoogle() {
        return GoogleSignIn.getClient(this, getSignInOptions()).signOut();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            try {
                onGoogleSignedInSuccess(GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class));
            } catch (ApiException e) {
                onGoogleDriveSignedInFailed(e);
            }
        }
    }

    /**
     * Builds the Drive client for the account and hands it to onGoogleDriveSignedInSuccess before
     * returning; a null account (nobody signed in) goes to onGoogleDriveSignedInFailed.
     */
    public void onGoogleSignedInSuccess(GoogleSignInAccount account) {
        if (account == null) {
            onGoogleDriveSignedInFailed(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
            return;
        }
        // The stand-in sign-in hands out no OAuth token, so the requests carry no credential.
        Drive googleDriveService = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
                .setRootUrl(System.getProperty(DRIVE_ROOT_URL_PROPERTY, Drive.DEFAULT_ROOT_URL))
                .setApplicationName(getString(R.string.app_name))
                .build();
        onGoogleDriveSignedInSuccess(googleDriveService);
    }
}
