/*
 * Shows a confirmation dialog asking whether to permanently delete one token. The constructor
 * stores the token and callback, and onCreate inflates the layout and fills its title and
 * description. It then wires No to dismiss the dialog and Yes to pass the token to the callback's
 * onDeleteTokenRecovery.
 */
package two.factor.authenticator.generator.code.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import two.factor.authenticator.generator.code.Interface.TokenRecoveryListener;
import two.factor.authenticator.generator.code.R;
import two.factor.authenticator.generator.code.Utils.Token;

public class DialogDeleteToken extends Dialog {


    Context context;
    Token token;
    private final TokenRecoveryListener listener;

    public DialogDeleteToken(Context context,Token token,TokenRecoveryListener listener) {
        super(context);
        this.listener= listener;
        this.context = context;
        this.token = token;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete_token);
        // The window background is made transparent so that only the layout's own background is
        // drawn, not the platform's default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout linNo = findViewById(R.id.linNo);
        LinearLayout linYes = findViewById(R.id.linYes);

        TextView txtTitle = findViewById(R.id.txtTitle);
        // The text comes from string resources through the stored context, so the shared title and
        // description views are filled in code rather than fixed in the layout.
        txtTitle.setText(context.getString(R.string.permanent_delete_token));
        TextView txtdes = findViewById(R.id.txtdes);
        txtdes.setText(context.getString(R.string.permanently_delete_des));


        linNo.setOnClickListener((view) -> {
            dismiss();
        });

        linYes.setOnClickListener(view -> {

            // With a null listener, Yes does nothing. This handler never calls dismiss, so the
            // dialog stays open unless the callback closes it.
            if(listener!=null){
                listener.onDeleteTokenRecovery(token);
            }


        });


    }


}
