/*
 * Runs the Drive backup screen on top of the sign-in base class. A stored account or a fresh
 * sign-in yields a Drive client, which is wrapped in a repository; whether that field is set or
 * null is what separates the signed-in and signed-out states. Backup uploads the database file and
 * records the time in AdsDetailSaved, and the date label reads it back. Restore snapshots the
 * local rows, downloads the backup and copies it in. Repository callbacks arrive on the main
 * thread, so they update views directly.
 */
package two.factor.authenticator.generator.code.BackupRestore;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import two.factor.authenticator.generator.code.Activity.TokenGenerateActivity;
import two.factor.authenticator.generator.code.AdmobAds.AdsConstant;
import two.factor.authenticator.generator.code.AdmobAds.AdsDetailSaved;
import two.factor.authenticator.generator.code.BackupRestore.google.GoogleDriveActivity;
import two.factor.authenticator.generator.code.BackupRestore.google.GoogleDriveApiDataRepository;
import two.factor.authenticator.generator.code.Databse.NoteWebsiteDatabaseService;
import two.factor.authenticator.generator.code.MitUtils.SpUtil;
import two.factor.authenticator.generator.code.R;

/**
 * Google Drive backup screen: sign in and out, back up tokens.db, restore it, and the auto-backup
 * switch that makes every added token start a backup.
 */
public class GoogleBackupActivity extends GoogleDriveActivity {

    /**
     * Key under which AdsDetailSaved holds the formatted time of the last successful upload;
     * showBackupDate hides the label while it reads "no".
     */
    private static final String KEY_BACKUP_DATE = "backupDate";

    ImageView toolbar_back;
    LinearLayout ll_sign_in, ll_signin_detail;
    TextView txt_sign_id, txtChangeAccount, txtLogOut, txt_backup_date;
    View img_backup, img_restore;
    SwitchCompat switchAutoBackup;
    ProgressBar loader;
    /**
     * Null while signed out. It is set in onGoogleDriveSignedInSuccess and cleared in
     * showSignedOut, and BackupProcessMethod returns without uploading while it is null.
     */
    GoogleDriveApiDataRepository repository;
    AdsDetailSaved adsDetailSaved;
    NoteWebsiteDatabaseService noteWebsiteDatabaseService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AdsConstant.setLanguage(this);
        super.onCreate(savedInstanceState);
        AdsConstant.setScreenShotFlag(this);
        setContentView(R.layout.activity_google_main);
        adsDetailSaved = new AdsDetailSaved(getApplicationContext());
        noteWebsiteDatabaseService = new NoteWebsiteDatabaseService(this);
        initFindViewById();
        initData();

        // A stored account skips the sign-in screen. onGoogleSignedInSuccess builds the Drive
        // client and calls onGoogleDriveSignedInSuccess before returning, so repository is set and
        // the account details are shown by the end of onCreate.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            onGoogleSignedInSuccess(account);
        } else {
            showSignedOut();
        }
    }

    private void initFindViewById() {
        toolbar_back = findViewById(R.id.toolbar_back);
        ll_sign_in = findViewById(R.id.ll_sign_in);
        ll_signin_detail = findViewById(R.id.ll_signin_detail);
        txt_sign_id = findViewById(R.id.txt_sign_id);
        txtChangeAccount = findViewById(R.id.txtChangeAccount);
        txtLogOut = findViewById(R.id.txtLogOut);
        txt_backup_date = findViewById(R.id.txt_backup_date);
        img_backup = findViewById(R.id.img_backup);
        img_restore = findViewById(R.id.img_restore);
        switchAutoBackup = findViewById(R.id.switchAutoBackup);
        loader = findViewById(R.id.loader);
    }

    private void initData() {
        toolbar_back.setOnClickListener(v -> onBackPressed());
        ll_sign_in.setOnClickListener(v -> startGoogleSignIn());
        // signOut is asynchronous, so the signed-out state is shown only once its task completes.
        // Change account likewise starts the new sign-in only after the old account is signed out.
        txtLogOut.setOnClickListener(v -> signOutGoogle().addOnCompleteListener(task -> showSignedOut()));
        txtChangeAccount.setOnClickListener(v -> signOutGoogle().addOnCompleteListener(task -> {
            showSignedOut();
            startGoogleSignIn();
        }));

        img_backup.setOnClickListener(v -> {
            // The upload callbacks hide the loader again; they can reach this screen because it
            // passes itself as activity.
            loader.setVisibility(View.VISIBLE);
            noteWebsiteDatabaseService.countBackupToken();
            BackupProcessMethod(this, repository, adsDetailSaved);
        });

        img_restore.setOnClickListener(v -> restore());

        // Reads the saved switch state, falling back to TokenGenerateActivity.isSwitchAutoBackup
        // while the key has never been written; each toggle saves the new state at once.
        switchAutoBackup.setChecked(SpUtil.getInstance().getBoolean("isSwitchAutoBackupKey", TokenGenerateActivity.isSwitchAutoBackup));
        switchAutoBackup.setOnCheckedChangeListener((buttonView, isChecked) -> SpUtil.getInstance().putBoolean("isSwitchAutoBackupKey", isChecked));

        showBackupDate();
    }

    private void showSignedOut() {
        repository = null;
        ll_sign_in.setVisibility(View.VISIBLE);
        ll_signin_detail.setVisibility(View.GONE);
    }

    private void showBackupDate() {
        String date = adsDetailSaved.getStringSharedPreferences(KEY_BACKUP_DATE);
        if ("no".equals(date)) {
            txt_backup_date.setVisibility(View.GONE);
        } else {
            txt_backup_date.setVisibility(View.VISIBLE);
            txt_backup_date.setText(getString(R.string.last_sync_at) + " " + date);
        }
    }

    private void showToast(String message) {
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Uploads the app's tokens.db as the Drive backup. A null repository (nobody signed in) backs
     * up nothing. When it is done, "isBackupDone" is set and the time is kept in adsDetailSaved;
     * activity is only used as a Context unless it is this screen, which then shows the result.
     */
    public void BackupProcessMethod(Activity activity, GoogleDriveApiDataRepository repository, AdsDetailSaved adsDetailSaved) {
        if (repository == null) {
            return;
        }
        // Uploads the database at getDatabasePath(DBNAME). The repository runs the upload on its
        // worker and posts the result to the main thread, which is why the callbacks below may
        // touch views.
        repository.uploadBackup(activity.getDatabasePath(NoteWebsiteDatabaseService.DBNAME), new GoogleDriveApiDataRepository.DriveCallback<File>() {
            @Override
            public void onSuccess(File result) {
                // The flag and date are saved whichever activity started the backup, so the date
                // shown here also reflects backups started elsewhere.
                SpUtil.getInstance().putBoolean("isBackupDone", true);
                // The pattern gives the day, short month name, year and a 12-hour time with its
                // AM/PM marker, in the device locale.
                adsDetailSaved.savedStringSharedPreferences(KEY_BACKUP_DATE, new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(new Date()));
                if (activity instanceof GoogleBackupActivity) {
                    GoogleBackupActivity screen = (GoogleBackupActivity) activity;
                    screen.loader.setVisibility(View.GONE);
                    screen.showBackupDate();
                    screen.showToast("Backup completed");
                }
            }

            @Override
            public void onFailure(Exception e) {
                // On failure neither the flag nor the saved date changes, so the label keeps the
                // last successful time.
                Log.e("GoogleBackupActivity", "backup failed", e);
                if (activity instanceof GoogleBackupActivity) {
                    GoogleBackupActivity screen = (GoogleBackupActivity) activity;
                    screen.loader.setVisibility(View.GONE);
                    screen.showToast("Backup failed");
                }
            }
        });
    }

    /**
     * Snapshots the current tokens, notes and websites, downloads the backup over
     * getFilesDir()/tokens.db and copies it in; the snapshot rows the backup lacks are added back.
     */
    private void restore() {
        loader.setVisibility(View.VISIBLE);
        // The snapshot is taken before the download starts, while the local data is still
        // unchanged.
        noteWebsiteDatabaseService.oldDataMerge();
        java.io.File target = new java.io.File(getFilesDir(), NoteWebsiteDatabaseService.DBNAME);
        repository.downloadBackup(target, new GoogleDriveApiDataRepository.DriveCallback<File>() {
            @Override
            public void onSuccess(File result) {
                loader.setVisibility(View.GONE);
                // A null result means Drive holds no backup file; downloadBackup then writes
                // nothing to target, so no copy is made.
                if (result == null) {
                    showToast("No backup found");
                    return;
                }
                // Runs only after the download stream has been closed, because the success
                // callback is posted once the whole transfer has returned.
                noteWebsiteDatabaseService.CopyAndCreateDataBase(GoogleBackupActivity.this);
                showToast("Restore completed");
            }

            @Override
            public void onFailure(Exception e) {
                Log.e("GoogleBackupActivity", "restore failed", e);
                loader.setVisibility(View.GONE);
                showToast("Restore failed");
            }
        });
    }

    @Override
    protected void onGoogleDriveSignedInSuccess(Drive driveService) {
        // Each sign-in wraps the new Drive client in a new repository. All repositories share one
        // worker thread, so a backup started before an account switch still finishes before later
        // calls.
        repository = new GoogleDriveApiDataRepository(driveService);
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        // Shows an empty address when no last signed-in account is found.
        txt_sign_id.setText(account == null ? "" : account.getEmail());
        ll_sign_in.setVisibility(View.GONE);
        ll_signin_detail.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onGoogleDriveSignedInFailed(ApiException exception) {
        Log.e("GoogleBackupActivity", "Google sign in failed", exception);
        // A failed sign-in drops any repository and returns to the sign-in prompt.
        showSignedOut();
    }
}
