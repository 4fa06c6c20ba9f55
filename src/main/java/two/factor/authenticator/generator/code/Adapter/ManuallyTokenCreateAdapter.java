/*
 * Holds a List of Token read from the loader's cursor with Cupboard. Each row goes to
 * CreateTokenViewHolder.showBindData, along with this adapter as its action listener, one Picasso
 * instance and one shared set of ids. Hiding, counting, deleting and sharing change or hand over
 * the Token through the listener, while copying goes straight to the clipboard. A cursor swap
 * replaces the in-memory list, so a dragged order is lost unless saveNewTokenSortOrder runs first.
 */
package two.factor.authenticator.generator.code.Adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import two.factor.authenticator.generator.code.Interface.TokenChangeListener;
import two.factor.authenticator.generator.code.Interface.TokenCreateActionListener;
import two.factor.authenticator.generator.code.R;
import two.factor.authenticator.generator.code.Utils.Token;
import two.factor.authenticator.generator.code.Utils.TokenAppIconRequestHandler;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

/**
 * Rows of the token list, read from the loader's cursor. Drags reorder the rows here until
 * saveNewTokenSortOrder stores the new order; every other change is stored through the
 * TokenChangeListener, and the loader then delivers the new cursor.
 */
public class ManuallyTokenCreateAdapter extends RecyclerView.Adapter<CreateTokenViewHolder> implements TokenCreateActionListener {
    private final Activity activity;
    private final TokenChangeListener tokenChangeListener;
    private final Picasso picasso;
    /**
     * The same set instance goes to every bind, so its contents are kept across rows and rebinds
     * for the adapter's life.
     */
    private final TreeSet<Long> tokenAppIconFails = new TreeSet<>();
    private Cursor cursor;
    private List<Token> tokens;

    public ManuallyTokenCreateAdapter(Activity activity, TokenChangeListener tokenChangeListener, Cursor cursor, List<Token> allTokens) {
        this.activity = activity;
        this.tokenChangeListener = tokenChangeListener;
        // Built once with the token icon request handler added, so every row loads icons through
        // this one Picasso instance.
        this.picasso = new Picasso.Builder(activity).addRequestHandler(new TokenAppIconRequestHandler(activity)).build();
        // Called in the constructor because getItemCount and onBindViewHolder read tokens, which
        // it sets.
        CursorSwap(cursor);
    }

    @NonNull
    @Override
    public CreateTokenViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CreateTokenViewHolder(activity.getLayoutInflater().inflate(R.layout.list_item_token_generate, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CreateTokenViewHolder holder, int position) {
        holder.showBindData(tokens.get(position), this, picasso, tokenAppIconFails);
    }

    @Override
    public int getItemCount() {
        return tokens.size();
    }

    /**
     * Takes the loader's new cursor (null when it is reset) and rereads the rows from it.
     */
    public void CursorSwap(Cursor newCursor) {
        cursor = newCursor;
        if (cursor == null) {
            tokens = new ArrayList<>();
        } else {
            // Rewinds to before the first row so Cupboard lists every row, even if the cursor was
            // moved earlier.
            cursor.moveToPosition(-1);
            tokens = cupboard().withCursor(cursor).list(Token.class);
        }
        // A whole-list refresh, since the new rows may differ at any position.
        notifyDataSetChanged();
    }

    public Cursor getTokenCursor() {
        return cursor;
    }

    /**
     * The token shown at a row position, or null when there is no such row.
     */
    public Token getToken(int position) {
        if (position < 0 || position >= tokens.size()) {
            return null;
        }
        return tokens.get(position);
    }

    public void tokenReorderItem(int fromPosition, int toPosition) {
        // Remove, then insert: moving 0 to 2 in [A, B, C] gives [B, C, A]. No sort order is saved
        // here.
        Token token = tokens.remove(fromPosition);
        tokens.add(toPosition, token);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Gives the rows, in their new order, the sort orders they held before the drag (lowest
     * first; a repeated value is raised so each row gets its own), saves them, and returns the
     * last one used.
     */
    public int saveNewTokenSortOrder() {
        List<Integer> orders = new ArrayList<>();
        for (Token token : tokens) {
            orders.add(token.getSortOrder());
        }
        Collections.sort(orders);
        // With no rows the loop is skipped and -1 is returned.
        int last = -1;
        for (int i = 0; i < tokens.size(); i++) {
            // Example: rows now hold sort orders 5, 2, 2, which sort to 2, 2, 5. Row 0 gets max(2,
            // 0) = 2, row 1 gets max(2, 3) = 3, row 2 gets max(5, 4) = 5, and 5 is returned.
            last = Math.max(orders.get(i), last + 1);
            tokens.get(i).setSortOrder(last);
            // Each row is saved on its own, so n rows mean n tokenSaved calls.
            tokenChangeListener.tokenSaved(tokens.get(i));
        }
        return last;
    }

    @Override
    public void setHiddenState(Token token, int position, boolean hidden) {
        // position is not used. The saved change reaches the list through the listener.
        token.setHidden(hidden);
        tokenChangeListener.tokenSaved(token);
    }

    @Override
    public void onNewHOTPRequested(Token token) {
        // The counter moves one step and is stored at once.
        token.increaseCounter();
        tokenChangeListener.tokenSaved(token);
    }

    @Override
    public void copyToClipboard(Token token, int position) {
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is labelled "text", and only the current code is copied.
        clipboardManager.setPrimaryClip(ClipData.newPlainText("text", token.getCode()));
        Toast.makeText(activity, "Code Copied", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void confirmDelete(Context context, Token token, int position) {
        // mIssuerInt, when non-null, is shown in place of the issuer. Issuer "Mail" with label
        // "me" gives the message "Mail (me)".
        String name = token.mIssuerInt != null ? token.mIssuerInt : token.getIssuer();
        new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                .setTitle(R.string.delete)
                .setMessage(name + " (" + token.getLabel() + ")")
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion happens only on this button. Cancel has no listener and just
                        // closes the dialog.
                        tokenChangeListener.tokenDelete(token);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void share(Context context, Token token, int position) {
        // context and position are not used; sharing is left entirely to the listener.
        tokenChangeListener.tokenShare(token);
    }
}
