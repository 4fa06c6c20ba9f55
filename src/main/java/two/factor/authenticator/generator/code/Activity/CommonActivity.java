package two.factor.authenticator.generator.code.Activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the scan and QR screens.
 */
public class CommonActivity extends AppCompatActivity {

    /**
     * Shows the view rootId, hidden by its layout, and then runs onRevealed.
     */
    public void revealThisActivity(int rootId, Bundle savedInstanceState, Runnable onRevealed) {
        View root = findViewById(rootId);
        root.setVisibility(View.VISIBLE);
        onRevealed.run();
    }
}
