/*
 * Shows a dialog offering to restore one token. The constructor keeps the token and callback, and
 * onCreate inflates the recovery layout. No dismisses the dialog, while Restore passes the stored
 * token to the callback's onTokenRecovery.
 */
package two.factor.authenticator.generator.code.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.LinearLayout;

import two.factor.authenticator.generator.code.Interface.TokenRecoveryListener;
import two.factor.authenticator.generator.code.R;
import two.factor.authenticator.generator.code.Utils.Token;

public class DialogRecoveryDeleteToken extends Dialog {


    Context context;
    Token token;
    /**
     * This may be null; the Restore handler checks for that before calling it.
     */
    private final TokenRecoveryListener tokenRecoveryListener;

    public DialogRecoveryDeleteToken(Context context,Token token,TokenRecoveryListener listener) {
        super(context);
        this.tokenRecoveryListener= listener;
        this.context = context;
        this.token = token;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recovery_token);
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

      LinearLayout linNo = findViewById(R.id.linNo);
        LinearLayout linRestore = findViewById(R.id.linRestore);


        linNo.setOnClickListener((view) -> {
            dismiss();
        });

       linRestore.setOnClickListener(view -> {

            // A null listener makes Restore a no-op. The dialog is not dismissed here either way.
            if(tokenRecoveryListener!=null){
                tokenRecoveryListener.onTokenRecovery(token);
            }


        });


    }


}
