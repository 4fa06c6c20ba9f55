/*
 * Shows a searchable list of tokens from NoteWebsiteDatabaseService.recoveryDeleteAllTokenData()
 * and lets the user either clear a token's delete flag or remove its row entirely. The activity is
 * the listener for all three callbacks: RecentDeleteAdapter reports row taps and long presses, and
 * the two dialogs report the user's confirmation. After each database write, the list is reloaded,
 * the empty and data panels are switched, and a fresh adapter is set. Typing in the search box
 * narrows the rows on screen without changing tokenList.
 */
package two.factor.authenticator.generator.code.Activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;

import two.factor.authenticator.generator.code.Adapter.RecentDeleteAdapter;
import two.factor.authenticator.generator.code.AdmobAds.AdsConstant;
import two.factor.authenticator.generator.code.Databse.NoteWebsiteDatabaseService;
import two.factor.authenticator.generator.code.Databse.TokenProvider;
import two.factor.authenticator.generator.code.Interface.RestoreEventListener;
import two.factor.authenticator.generator.code.Interface.RestoreLongItemEvent;
import two.factor.authenticator.generator.code.Interface.TokenRecoveryListener;
import two.factor.authenticator.generator.code.MitUtils.MainApplication;
import two.factor.authenticator.generator.code.R;
import two.factor.authenticator.generator.code.Utils.Token;
import two.factor.authenticator.generator.code.dialog.DialogDeleteToken;
import two.factor.authenticator.generator.code.dialog.DialogRecoveryDeleteToken;

/**
 * Implements its own listener interfaces, so the three listener fields below all end up pointing
 * at this instance.
 */
public class RecentDeleteActivity extends AppCompatActivity implements RestoreEventListener, TokenRecoveryListener, RestoreLongItemEvent {

    // Main Variables
    RestoreEventListener restoreClickListener;
    NoteWebsiteDatabaseService databaseService;
    ImageView toolbar_back;
    List<Token> tokenList;
    RecentDeleteAdapter adapter;
    EditText edtSearch;
    LinearLayout ll_data, ll_no_data, ll_no_search;

    // Restore Variables
    TokenRecoveryListener restoreTokenListener;
    DialogRecoveryDeleteToken dialogRecoveryDeleteToken;
    RecyclerView rvRestoreDelete;
    RestoreLongItemEvent longClickListener;
    DialogDeleteToken dialogDeleteToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The language is applied before super.onCreate; the RTL and screenshot settings come
        // after it but before the layout is inflated.
        AdsConstant.setLanguage(this);
        super.onCreate(savedInstanceState);
        AdsConstant.setRTLanguage(this);
        AdsConstant.setScreenShotFlag(this);
        setContentView(R.layout.activity_recent_delete);
        MainApplication.getInstance().LogFirebaseEvent("3", getClass().getSimpleName());
        databaseService = new NoteWebsiteDatabaseService(this);
        tokenList = new ArrayList<>();
        restoreClickListener = this;
        restoreTokenListener = this;
        longClickListener = this;
        // This replaces the empty list from the line above. The same query runs again after every
        // restore or permanent delete.
        tokenList = databaseService.recoveryDeleteAllTokenData();
        // The views must be found before initData runs, because initData reads and changes every
        // one of them.
        initFindByViewID();
        initData();
    }

    private void initFindByViewID() {
        rvRestoreDelete = findViewById(R.id.rvRestoreDelete);
        edtSearch = findViewById(R.id.edtSearch);
        toolbar_back = findViewById(R.id.toolbar_back);
        ll_no_search = findViewById(R.id.ll_no_search);
        ll_no_data = findViewById(R.id.ll_no_data);
        ll_data = findViewById(R.id.ll_data);
    }

    private void initData() {

        // An empty result shows the no-data panel instead of the list. The same check is repeated
        // after each database change.
        if (tokenList.isEmpty()) {

            ll_no_data.setVisibility(View.VISIBLE);
            ll_data.setVisibility(View.GONE);
        } else {

            ll_no_data.setVisibility(View.GONE);
            ll_data.setVisibility(View.VISIBLE);

        }

        // The no-search panel starts hidden and is shown only when a search finds nothing.
        ll_no_search.setVisibility(View.GONE);

        rvRestoreDelete.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives tokenList itself, but filter() later swaps in its own copy, so
        // searching never changes this list.
        adapter = new RecentDeleteAdapter(this, tokenList, restoreClickListener, longClickListener);
        rvRestoreDelete.setAdapter(adapter);

        edtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                List<Token> filteredList = new ArrayList<>();

                for (int i = 0; i < tokenList.size(); i++) {
                    // This is a case-insensitive substring match on issuer or label, and empty
                    // text matches every token. For example, "goo" matches an issuer of "Google".
                    if (tokenList.get(i).getIssuer().toLowerCase().contains(s.toString().toLowerCase()) ||
                            tokenList.get(i).getLabel().toLowerCase().contains(s.toString().toLowerCase())) {
                        filteredList.add(tokenList.get(i));
                    }
                }
                // The adapter is read from the RecyclerView, so the filter also reaches the
                // replacement adapters set after a restore or delete.
                if (rvRestoreDelete.getAdapter() != null) {

                    ((RecentDeleteAdapter) rvRestoreDelete.getAdapter()).filter(filteredList);

                    if (filteredList.isEmpty()) {
                        ll_no_search.setVisibility(View.VISIBLE);
                    } else {
                        ll_no_search.setVisibility(View.GONE);
                    }
                }
            }
        });

        toolbar_back.setOnClickListener(view -> {
            onBackPressed();
        });

    }

    @Override
    public void onRestoreEvent(Token token) {
        // A tap on a row's restore icon opens the confirm dialog, which later calls back into
        // onTokenRecovery.
        dialogRecoveryDeleteToken = new DialogRecoveryDeleteToken(this, token, restoreTokenListener);
        dialogRecoveryDeleteToken.show();
    }

    @Override
    public void onLongItemClick(Token token) {
        // A long press opens the permanent-delete dialog. It gets the same listener, and its
        // confirmation arrives in onDeleteTokenRecovery.
        dialogDeleteToken = new DialogDeleteToken(this, token, restoreTokenListener);
        dialogDeleteToken.show();
    }

    // ReStore Token From Database

    @Override
    public void onTokenRecovery(Token token) {
        // Sets delete_token to "0" only on the row whose _id matches the token, and leaves every
        // other column unchanged.
        ContentValues values = new ContentValues();
        values.put("delete_token", "0");
        CupboardFactory.cupboard()
                .withContext(this)
                .update(TokenProvider.GENERATE_TOKEN_URI, values, "_id = ?",
                        String.valueOf(token.getId()));
        // This needs the dialog field set in onRestoreEvent, so the callback is only valid after
        // that dialog has been shown.
        dialogRecoveryDeleteToken.dismiss();

        // The list is reloaded from the database, not edited in memory, so the restored token
        // drops out if the query no longer returns it.
        tokenList = databaseService.recoveryDeleteAllTokenData();

        if (tokenList.isEmpty()) {

            ll_no_data.setVisibility(View.VISIBLE);
            ll_data.setVisibility(View.GONE);
        } else {

            ll_no_data.setVisibility(View.GONE);
            ll_data.setVisibility(View.VISIBLE);

        }
        // A new adapter replaces the old one, which resets any filter the search box was applying.
        rvRestoreDelete.setAdapter(new RecentDeleteAdapter(this, tokenList, restoreClickListener, longClickListener));

    }

    // Permanently Delete Token From Database

    @Override
    public void onDeleteTokenRecovery(Token token) {
        // Cupboard removes the row for this Token entity, and there is no flag left to undo it.
        CupboardFactory.cupboard()
                .withContext(this)
                .delete(TokenProvider.GENERATE_TOKEN_URI, token);
        dialogDeleteToken.dismiss();

        // The refresh here matches the restore path: reload the list, switch the panels, and set a
        // new adapter.
        tokenList = databaseService.recoveryDeleteAllTokenData();

        if (tokenList.isEmpty()) {

            ll_no_data.setVisibility(View.VISIBLE);
            ll_data.setVisibility(View.GONE);
        } else {

            ll_no_data.setVisibility(View.GONE);
            ll_data.setVisibility(View.VISIBLE);

        }
        rvRestoreDelete.setAdapter(new RecentDeleteAdapter(this, tokenList, restoreClickListener, longClickListener));
    }
}
