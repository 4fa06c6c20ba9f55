/*
 * Callbacks a token row raises; all but onNewHOTPRequested also pass the row's position.
 */
package two.factor.authenticator.generator.code.Interface;

import android.content.Context;

import two.factor.authenticator.generator.code.Utils.Token;

/**
 * Actions a token row asks for.
 */
public interface TokenCreateActionListener {
    void onNewHOTPRequested(Token token);

    /**
     * hidden carries the requested state for that token and row.
     */
    void setHiddenState(Token token, int position, boolean hidden);

    void copyToClipboard(Token token, int position);

    void confirmDelete(Context context, Token token, int position);

    void share(Context context, Token token, int position);
}
