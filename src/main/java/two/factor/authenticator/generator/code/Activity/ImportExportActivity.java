/*
 * Both buttons launch a system document picker through one shared activityLauncher. Each acts only
 * when the picker returns RESULT_OK with a document URI, so a cancel does nothing. Export reads
 * all tokens from NoteWebsiteDatabaseService and writes them in one UTF-8 write. Import first
 * collects every matching line and only then posts them, so a read error posts none. Outcomes are
 * reported by short centered toasts.
 */
package two.factor.authenticator.generator.code.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import two.factor.authenticator.generator.code.AdmobAds.AdsConstant;
import two.factor.authenticator.generator.code.Databse.NoteWebsiteDatabaseService;
import two.factor.authenticator.generator.code.MitUtils.MainApplication;
import two.factor.authenticator.generator.code.R;
import two.factor.authenticator.generator.code.Utils.Token;
import two.factor.authenticator.generator.code.Utils.TokenCodeEvent;

/**
 * Exports every token's otpauth URI, one a line, to a document the user picks, and imports such a
 * document by posting each URI on the bus, where the token list stores the ones it lacks.
 */
public class ImportExportActivity extends AppCompatActivity {

    ImageView toolbar_back;
    View btnExportFile, btnImportFile;
    TextView txtImportGoogle;
    /**
     * Created with the activity rather than in a click handler, so registration happens before the
     * screen starts. Each launch passes its own result callback.
     */
    public final BetterActivityResult<Intent, ActivityResult> activityLauncher = BetterActivityResult.registerActivityForResult(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AdsConstant.setLanguage(this);
        super.onCreate(savedInstanceState);
        AdsConstant.setScreenShotFlag(this);
        setContentView(R.layout.activity_emport_export);

        toolbar_back = findViewById(R.id.toolbar_back);
        btnExportFile = findViewById(R.id.btnExportFile);
        btnImportFile = findViewById(R.id.btnImportFile);
        txtImportGoogle = findViewById(R.id.txtImportGoogle);

        toolbar_back.setOnClickListener(v -> onBackPressed());

        btnExportFile.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("text/plain");
            // Only a suggested file name; the user can change it in the picker.
            intent.putExtra(Intent.EXTRA_TITLE, "tokens.txt");
            activityLauncher.launch(intent, result -> {
                // A cancelled picker, or one that returns no URI, leaves nothing written.
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null && result.getData().getData() != null) {
                    exportTokens(result.getData().getData());
                }
            });
        });

        btnImportFile.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("text/*");
            activityLauncher.launch(intent, result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null && result.getData().getData() != null) {
                    importTokens(result.getData().getData());
                }
            });
        });

        txtImportGoogle.setOnClickListener(v -> startActivity(new Intent(ImportExportActivity.this, howToImportGoogleQrScreen.class)));
    }

    private void exportTokens(Uri uri) {
        List<Token> tokens = new NoteWebsiteDatabaseService(this).receiveAllTokensFromDb();
        StringBuilder sb = new StringBuilder();
        for (Token token : tokens) {
            // One URI per line, each with a trailing newline. Three tokens give three lines, and
            // an empty database gives an empty file and the toast "0 tokens exported".
            sb.append(token.toUri(false).toString()).append('\n');
        }
        // Any failure to open or write, including a null stream, ends in the "Export failed"
        // toast.
        try (OutputStream outputStream = getContentResolver().openOutputStream(uri)) {
            outputStream.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            showToast(tokens.size() + " tokens exported");
        } catch (Exception e) {
            e.printStackTrace();
            showToast("Export failed");
        }
    }

    private void importTokens(Uri uri) {
        List<String> uris = new ArrayList<>();
        try (InputStream inputStream = getContentResolver().openInputStream(uri);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Trimming first lets indented lines count. Blank lines and any other lines are
                // skipped without notice.
                line = line.trim();
                if (line.startsWith("otpauth://")) {
                    uris.add(line);
                }
            }
        } catch (Exception e) {
            // A read error discards the lines already collected, since nothing is posted until the
            // whole file has been read.
            e.printStackTrace();
            showToast("Import failed");
            return;
        }
        if (uris.isEmpty()) {
            showToast("No token found in this file");
            return;
        }
        for (String tokenUri : uris) {
            // Each URI is posted as it stands, duplicates included. Whether a URI gets stored is
            // decided by the bus subscriber.
            MainApplication.getBus().post(new TokenCodeEvent(tokenUri));
        }
        // Counts the lines posted, not the tokens stored: a file with two lines, one of them
        // already in the list, still reports 2.
        showToast(uris.size() + " tokens read");
    }

    private void showToast(String message) {
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        // Centered rather than at the default bottom position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
