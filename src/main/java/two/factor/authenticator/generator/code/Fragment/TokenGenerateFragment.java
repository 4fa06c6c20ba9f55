/*
 * Lists the stored authenticator tokens in a RecyclerView fed by a CursorLoader over
 * TokenProvider's URI. The query drops hidden rows unless hidden mode is on and narrows rows by
 * the search text. New tokens arrive as TokenCodeEvent posts on the application bus, including the
 * one a scan result re-posts. Each is stored through cupboard with a sort order drawn from the
 * "next_token_orders" preference and may start a backup. Adapter callbacks for save, delete,
 * share, reorder and swipe write back to the same provider, while an adapter observer picks the
 * empty, no-match or list layout and reports the state to the host. The host must implement
 * tokenGenerateEventListener and be a TokenGenerateActivity, since several methods cast to it.
 */
package two.factor.authenticator.generator.code.Fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import two.factor.authenticator.generator.code.Activity.AddManualTokenActivity;
import two.factor.authenticator.generator.code.Activity.BarcodeScanNewActivity;
import two.factor.authenticator.generator.code.Activity.DisplayTokenQrCodeActivity;
import two.factor.authenticator.generator.code.Activity.TokenGenerateActivity;
import two.factor.authenticator.generator.code.Adapter.ManuallyTokenCreateAdapter;
import two.factor.authenticator.generator.code.AdmobAds.AdsDetailSaved;
import two.factor.authenticator.generator.code.BackupRestore.GoogleBackupActivity;
import two.factor.authenticator.generator.code.BackupRestore.google.GoogleDriveActivity;
import two.factor.authenticator.generator.code.Databse.TokenProvider;
import two.factor.authenticator.generator.code.Interface.TokenChangeListener;
import two.factor.authenticator.generator.code.Interface.TokenHideOperationHandler;
import two.factor.authenticator.generator.code.Interface.tokenGenerateEventListener;
import two.factor.authenticator.generator.code.MitUtils.MainApplication;
import two.factor.authenticator.generator.code.MitUtils.SpUtil;
import two.factor.authenticator.generator.code.R;
import two.factor.authenticator.generator.code.Utils.DragDropItemTouchCallback;
import two.factor.authenticator.generator.code.Utils.MalformedTokenException;
import two.factor.authenticator.generator.code.Utils.RatingDialog;
import two.factor.authenticator.generator.code.Utils.Token;
import two.factor.authenticator.generator.code.Utils.TokenCodeEvent;
import two.factor.authenticator.generator.code.guideAuthenticator.Activity.TwoFactorAuthSocialActivity;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

/**
 * Acts as loader callback, adapter listener, drag/drop reorder target and hidden-toggle handler at
 * once, so the adapter, the touch helper and the host activity all call back into this one
 * instance.
 */
public class TokenGenerateFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, TokenChangeListener, DragDropItemTouchCallback.ReorderListener, TokenHideOperationHandler {
    private static final int RATE_DIALOG_AFTER_DAYS = 1;
    ImageView btn_show_hidden_item, btn_hide_hidden_item;
    LinearLayout layout_display_token_list, layout_no_token_item, synBackupLayout;
    RecyclerView recycler_token_item;
    CardView btn_generate_new_key;
    /**
     * Set only by a RESULT_OK for request code 284 or 285 and cleared in onActivityCreated; while
     * true, tokenShare skips the lock-screen check.
     */
    boolean TokenUserAuthorized;
    /**
     * Null means no value has been read yet; listRestoreState fills it only while null, so a value
     * set by toggleHidden is not overwritten.
     */
    Boolean showHidden;
    ManuallyTokenCreateAdapter manuallyTokenCreateAdapter;
    /**
     * Set by the search listener whenever the query is non-empty; the adapter observer reads it to
     * tell an empty search result from an empty database.
     */
    public static boolean isSearch;
    public static boolean isAllItemHidden;
    /**
     * Carried across recreation under "perm_for" and restored only while still 0.
     */
    int Permission;
    SearchView search_text;
    AdsDetailSaved adsDetailSaved;
    RelativeLayout rel_unProtected, rel_no_data;
    TextView guideReadHereTxt, SyncReadHereTxt;
    /**
     * Full token list, hidden ones included, handed to the adapter when it is first built.
     */
    List<Token> allTokens = new ArrayList<>();
    tokenGenerateEventListener tokenGenerateEventListener;
    /**
     * Token waiting for lock-screen confirmation; onActivityResult shows its QR code once request
     * 285 succeeds.
     */
    Token token;
    ViewGroup mRootView;
    /**
     * Rebuilt by each initData call; only the instance current at the first onLoadFinished gets
     * registered with the adapter.
     */
    RecyclerView.AdapterDataObserver adapterDataObserver;
    Cursor cursor;
    ItemTouchHelper itemTouchHelper;
    RatingDialog ratingDialog;
    Dialog doYouLikedialog;
    /**
     * Last value from the star bar in show_rating_dialog; 0 means no stars picked, and the send
     * button then only shows a toast.
     */
    float ratingSelect = 0;
    /**
     * Time in milliseconds of the last "cancel" on the like dialog, read from
     * "date_first_launch_rate" (0 before any cancel); showRatingDialog waits 48 hours past it.
     */
    public static Long date_firstLaunch_rate;

    /**
     * Puts the flag under "arg_hidden", the same key onSaveInstanceState uses, so listRestoreState
     * reads either source with one key.
     */
    public static TokenGenerateFragment createInstance(boolean showHidden) {
        TokenGenerateFragment fragment = new TokenGenerateFragment();
        Bundle args = new Bundle();
        args.putBoolean("arg_hidden", showHidden);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Runs on each return to the screen because a backup or a new token may have been made in
     * another activity; initData then restarts the loader with the current loader id and query.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (SpUtil.getInstance().getBoolean("isBackupDone")) {
            rel_unProtected.setVisibility(View.GONE);
        } else {
            rel_unProtected.setVisibility(View.VISIBLE);
        }
        initData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onTokenUriReceived get TokenCodeEvent posts; onDestroy undoes it.
        MainApplication.getBus().register(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casting here makes a host that lacks the listener fail at attach time, not later
            // inside the adapter observer.
            tokenGenerateEventListener = (tokenGenerateEventListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement tokenGenerateEventListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order of these steps matters: views are found before listeners and the layout
        // manager use them, showHidden is restored before initData asks for the loader id, and
        // allTokens is filled before onLoadFinished builds the adapter with it.
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_token_generate, container, false);
        adsDetailSaved = new AdsDetailSaved(getContext());
        allTokens = getAllTokensFromDb();
        initFindViewById(mRootView);
        initClickListener();
        listRestoreState(savedInstanceState);
        setRecyclerLayoutManager();
        initData();
        return mRootView;
    }

    /**
     * Shows the like dialog only inside a 15-day window that starts at the first call, and only 48
     * hours after the last cancel. Example: first call at T stores T; at T+3 days with no cancel,
     * now < T+15d and now > 0+48h, so it shows. After a cancel at T+3d, a call at T+4d is only 24
     * hours on and shows nothing; after T+5d it shows again.
     */
    private void showRatingDialog() {
        date_firstLaunch_rate = SpUtil.getInstance().getLong("date_first_launch_rate", 0);
        // A stored 0 is taken as "not yet recorded", so the window start is written once and kept.
        if (SpUtil.getInstance().getLong("current_date") == 0) {
            SpUtil.getInstance().putLong("current_date", System.currentTimeMillis());
        }

        Log.e("TAG", "showRatingDialog: " + date_firstLaunch_rate);


        if ((System.currentTimeMillis() < (SpUtil.getInstance().getLong("current_date") + (1000L * 60 * 60 * 24 * 15))) && System.currentTimeMillis() > date_firstLaunch_rate + (1000L * 60 * 60 * 48)) {
            showDoYouLikeAppDialog();
        }
    }

    /**
     * Keeps the dialog in a field so onPause can dismiss it. "Cancel" records the time, which
     * restarts the 48-hour wait in showRatingDialog; "yes" opens RatingDialog. Both write
     * "isRateDialogShowKey" as true.
     */
    public void showDoYouLikeAppDialog() {
        doYouLikedialog = new Dialog(requireContext());
        doYouLikedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        doYouLikedialog.setContentView(R.layout.dialog_app_like);
        doYouLikedialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        doYouLikedialog.setCancelable(true);
        LinearLayout cancelLayout = doYouLikedialog.findViewById(R.id.lin_cancel);
        LinearLayout yesLayout = doYouLikedialog.findViewById(R.id.lin_yes);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doYouLikedialog.dismiss();
                SpUtil.getInstance().putBoolean("isRateDialogShowKey", true);
                date_firstLaunch_rate = System.currentTimeMillis();
                SpUtil.getInstance().putLong("date_first_launch_rate", date_firstLaunch_rate);
            }
        });
        yesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                doYouLikedialog.dismiss();
                ratingDialog = new RatingDialog(requireActivity());
                ratingDialog.show();

                SpUtil.getInstance().putBoolean("isRateDialogShowKey", true);
            }
        });

        doYouLikedialog.show();
    }

    /**
     * Wires the hidden-items toggle, the guide link and the add-key dialog; called once from
     * onCreateView after initFindViewById has found the views.
     */
    private void initClickListener() {

        btn_show_hidden_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the activity's static handler, not toggleHidden directly; the two
                // buttons swap visibility so only one is visible at a time.
                TokenGenerateActivity.operationHandler.onToggleHiddenItems(true);
                btn_show_hidden_item.setVisibility(View.INVISIBLE);
                btn_hide_hidden_item.setVisibility(View.VISIBLE);
                TokenGenerateActivity.showHiddenItem = false;
                isAllItemHidden = true;
                // Persisted so that the adapter observer, on an empty result, shows the no-data
                // layout and not the first-run screen.
                SpUtil.getInstance().putBoolean("AllItemHidden", isAllItemHidden);
            }
        });

        btn_hide_hidden_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button does not reset isAllItemHidden or the "AllItemHidden" preference;
                // they keep the value the other button wrote.
                TokenGenerateActivity.operationHandler.onToggleHiddenItems(false);
                btn_hide_hidden_item.setVisibility(View.INVISIBLE);
                btn_show_hidden_item.setVisibility(View.VISIBLE);
                TokenGenerateActivity.showHiddenItem = true;
            }
        });
        guideReadHereTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_6", getClass().getSimpleName(), "guide_read_here_click");

                Intent i = new Intent(getContext(), TwoFactorAuthSocialActivity.class);
                startActivity(i);

            }
        });
        // Builds a fresh dialog on each tap with three options: scan a QR code, add a key by hand,
        // or open the guide.
        btn_generate_new_key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainApplication.getInstance().clickLogFirebaseEvent("Click_1", getClass().getSimpleName(), "generate_new_key_click");
                Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_add_key);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(true);

                RelativeLayout btn_dailog_scan_qr = dialog.findViewById(R.id.btn_dailog_scan_qr);
                btn_dailog_scan_qr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainApplication.getInstance().clickLogFirebaseEvent("Click_2", getClass().getSimpleName(), "dialog_scan_qr_click");

                        // Without camera permission the scanner is not started; the request uses
                        // code 1, and onRequestPermissionsResult starts the scanner once it is
                        // granted.
                        if (checkCameraPermission()) {
                            Intent intent = new Intent(getContext(), BarcodeScanNewActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Request code 283 is the one onActivityResult treats as a scan result
                            // and turns into a TokenCodeEvent.
                            startActivityForResult(intent, 283);

                            // The static flag flips on each tap and is shared with the manual-add
                            // button, so an interstitial shows on every second tap over both.
                            // Example: flag true, show ad, set false; next tap false, set true, no
                            // ad. Ad errors are swallowed because the scanner has already been
                            // started.
                            if (TokenGenerateActivity.adManualButtonInterShow) {
                                try {
                                    TokenGenerateActivity.admobAdsClass.Show_Inter(getActivity());
                                } catch (Exception e) {
                                }
                                TokenGenerateActivity.adManualButtonInterShow = false;
                            } else {
                                TokenGenerateActivity.adManualButtonInterShow = true;
                            }

                        } else {
                            requestCameraPermission();
                            Toast.makeText(getContext(), "Allow camara permission", Toast.LENGTH_LONG).show();
                        }


                        dialog.dismiss();
                    }
                });
                RelativeLayout btn_dailog_add_manual = dialog.findViewById(R.id.btn_dailog_add_manual);
                btn_dailog_add_manual.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainApplication.getInstance().clickLogFirebaseEvent("Click_3", getClass().getSimpleName(), "dialog_add_manual_click");

                        Intent i = new Intent(getContext(), AddManualTokenActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);

                        // Same alternating interstitial flag as the scan option, so taps on either
                        // option count toward the same turn.
                        if (TokenGenerateActivity.adManualButtonInterShow) {
                            try {
                                TokenGenerateActivity.admobAdsClass.Show_Inter(getActivity());
                            } catch (Exception e) {
                            }
                            TokenGenerateActivity.adManualButtonInterShow = false;
                        } else {
                            TokenGenerateActivity.adManualButtonInterShow = true;
                        }
                        dialog.dismiss();

                    }
                });

                LinearLayout GuideLayout = dialog.findViewById(R.id.GuideLayout);
                GuideLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainApplication.getInstance().clickLogFirebaseEvent("Click_3", getClass().getSimpleName(), "dialog_guide_click");

                        Intent i = new Intent(getContext(), TwoFactorAuthSocialActivity.class);
                        startActivity(i);

                        dialog.dismiss();
                    }
                });


                dialog.show();
            }
        });
    }

    /**
     * Re-run from onCreateView and on each onResume: it reattaches the drag helper, builds a new
     * observer, may show the rating prompt and restarts the loader.
     */
    private void initData() {
        // Drag/drop reordering: one helper, as this runs again on every resume
        if (itemTouchHelper == null) {
            itemTouchHelper = new ItemTouchHelper(new DragDropItemTouchCallback(this));
        }
        // Reattaching to the same RecyclerView returns early inside ItemTouchHelper, so repeated
        // resumes do not stack touch handlers.
        itemTouchHelper.attachToRecyclerView(recycler_token_item);

        // Picks the layout from the adapter's item count each time the data changes and tells the
        // host through tokenListGenerate; the first argument is 0 only in the first-run empty
        // case, and the second is true only when items exist.
        adapterDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                Log.e("TAG", "onChanged: " + SpUtil.getInstance().getBoolean("isRateDialogShowKey"));
                // With no items there are three cases: all items hidden shows the no-data panel;
                // an active search keeps the list layout with an empty list; otherwise the
                // first-run layout shows and the backup bar is hidden.
                if (manuallyTokenCreateAdapter.getItemCount() == 0) {
                    adsDetailSaved.savedBooleanSharedPreferences("Token", false);
                    if (SpUtil.getInstance().getBoolean("AllItemHidden")) {
                        layout_display_token_list.setVisibility(View.VISIBLE);
                        layout_no_token_item.setVisibility(View.GONE);
                        recycler_token_item.setVisibility(View.GONE);
                        rel_no_data.setVisibility(View.VISIBLE);
                        tokenGenerateEventListener.tokenListGenerate(1, false);
                    } else if (isSearch) {
                        layout_no_token_item.setVisibility(View.GONE);
                        layout_display_token_list.setVisibility(View.VISIBLE);
                        recycler_token_item.setVisibility(View.VISIBLE);
                        rel_no_data.setVisibility(View.GONE);
                        synBackupLayout.setVisibility(View.VISIBLE);
                        tokenGenerateEventListener.tokenListGenerate(1, false);
                    } else {
                        layout_no_token_item.setVisibility(View.VISIBLE);
                        layout_display_token_list.setVisibility(View.GONE);
                        recycler_token_item.setVisibility(View.VISIBLE);
                        rel_no_data.setVisibility(View.GONE);
                        synBackupLayout.setVisibility(View.GONE);

                        tokenGenerateEventListener.tokenListGenerate(0, false);
                    }


                } else {
                    // Saves "Token" as true so other screens reading AdsDetailSaved can tell that
                    // tokens exist.
                    adsDetailSaved.savedBooleanSharedPreferences("Token", true);
                    layout_no_token_item.setVisibility(View.GONE);
                    layout_display_token_list.setVisibility(View.VISIBLE);
                    recycler_token_item.setVisibility(View.VISIBLE);
                    rel_no_data.setVisibility(View.GONE);
                    synBackupLayout.setVisibility(View.VISIBLE);
                    tokenGenerateEventListener.tokenListGenerate(1, true);
                    Log.e("TAG", "onChanged: ========");
                }
            }
        };
        // One-shot flag set elsewhere; it is cleared right after use so the prompt is tried once
        // per set.
        if (TokenGenerateActivity.isGoogleExport) {
            showRatingDialog();
            TokenGenerateActivity.isGoogleExport = false;
        }

        // restartLoader, not initLoader, so each call runs a fresh query with the current loader
        // id and search text.
        getLoaderManager().restartLoader(getLoaderId(), null, this);

        search_text.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to SearchView's default; filtering
                // already happens on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change in the search text re-runs the query with the current text. While
                // text is entered, the flag makes an empty result keep the list layout and not the
                // first-run screen.
                isSearch = newText.length() > 0;
                getLoaderManager().restartLoader(getLoaderId(), null, TokenGenerateFragment.this);
                return false;
            }
        });

    }

    /**
     * Beyond finding views, wires both backup entry points, the sync link and the "unprotected"
     * banner, to GoogleBackupActivity.
     */
    private void initFindViewById(ViewGroup mRootView) {

        recycler_token_item = mRootView.findViewById(R.id.recycler_token_item);
        layout_display_token_list = mRootView.findViewById(R.id.layout_display_token_list);
        layout_no_token_item = mRootView.findViewById(R.id.layout_no_token_item);
        btn_show_hidden_item = mRootView.findViewById(R.id.btn_show_hidden_item);
        btn_hide_hidden_item = mRootView.findViewById(R.id.btn_hide_hidden_item);
        rel_no_data = mRootView.findViewById(R.id.rel_no_data);
        guideReadHereTxt = mRootView.findViewById(R.id.guideReadHereTxt);
        btn_generate_new_key = mRootView.findViewById(R.id.btn_generate_new_key);
        SyncReadHereTxt = mRootView.findViewById(R.id.SyncReadHereTxt);
        search_text = mRootView.findViewById(R.id.search_text);
        synBackupLayout = mRootView.findViewById(R.id.synBackupLayout);
        rel_unProtected = mRootView.findViewById(R.id.rel_unProtected);

        // Same banner rule as onResume: hidden once "isBackupDone" is set, shown otherwise.
        if (SpUtil.getInstance().getBoolean("isBackupDone")) {
            rel_unProtected.setVisibility(View.GONE);
        } else {
            rel_unProtected.setVisibility(View.VISIBLE);
        }
        SyncReadHereTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_4", getClass().getSimpleName(), "SyncRead_hereTxt_click");

                Intent i = new Intent(getContext(), GoogleBackupActivity.class);
                startActivity(i);
            }
        });

        rel_unProtected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_5", getClass().getSimpleName(),"unProtected_click");

                Intent i = new Intent(getContext(), GoogleBackupActivity.class);
                startActivity(i);
            }
        });
    }

    /**
     * Throws NullPointerException when detached, so callers such as the loader and cupboard
     * queries are never handed a null context.
     */
    @NonNull
    private Activity getNonNullActivity() {
        return Objects.requireNonNull(getActivity());
    }

    /**
     * Saved state wins over the arguments, and each field is filled only while unset, so the call
     * is harmless when repeated from onActivityCreated. Example: createInstance(true) with no
     * saved state gives showHidden true, so getLoaderId returns 1.
     */
    private void listRestoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (showHidden == null)
                showHidden = savedInstanceState.getBoolean("arg_hidden");
            if (Permission == 0)
                Permission = savedInstanceState.getInt("perm_for", 0);
        }
        if (showHidden == null && getArguments() != null)
            showHidden = getArguments().getBoolean("arg_hidden");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The cast assumes the host is a TokenGenerateActivity; registering as its token handler
        // and clearing authorization means a new host starts with shares requiring confirmation.
        super.onActivityCreated(savedInstanceState);
        listRestoreState(savedInstanceState);
        TokenGenerateActivity activity = (TokenGenerateActivity) getActivity();
        if (activity != null) {
            activity.setTokenHandler(this);
        }
        TokenUserAuthorized = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sets the layout manager again after a configuration change.
        setRecyclerLayoutManager();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // A still-null showHidden is saved as false.
        outState.putBoolean("arg_hidden", showHidden != null && showHidden);
        outState.putInt("perm_for", Permission);
    }

    private void setRecyclerLayoutManager() {
        // A span count of 1 makes the grid a single-column list.
        recycler_token_item.setLayoutManager(new GridLayoutManager(getActivity(), 1));
    }

    public boolean isShowingHiddenTokens() {
        return (showHidden != null && showHidden);
    }

    @Override
    public void onToggleHiddenItems(Boolean showHiddenItem) {
        toggleHidden(showHiddenItem);
    }

    /**
     * Queries the provider with no selection, so hidden tokens are included; used for duplicate
     * checks and as the adapter's full list.
     */
    private List<Token> getAllTokensFromDb() {
        return cupboard().withCursor(cupboard().withContext(getNonNullActivity()).query(TokenProvider.GENERATE_TOKEN_URI, Token.class).getCursor()).list(Token.class);
    }

    /**
     * Called by the Otto bus for each TokenCodeEvent, including the one onActivityResult posts
     * after a scan.
     */
    @Subscribe
    public void onTokenUriReceived(TokenCodeEvent event) {
        Log.e("===123==", "===" + event);
        // The bus can deliver while the fragment is detached; without a host there is no context
        // for cupboard or the casts below.
        if (getActivity() == null || !isAdded()) {
            return;
        }


        try {
            // The Token constructor parses the URI and throws MalformedTokenException for bad
            // input, which the catch below turns into an "invalid token" toast.
            final Token token = new Token(event.Turi);
            // Reloaded here so the duplicate check sees tokens added since the view was created.
            allTokens = getAllTokensFromDb();

            // contains relies on Token's equals; a token already stored is scrolled to and never
            // inserted twice.
            if (allTokens.contains(token)) {
                // switch to all tokens view, scroll to that token
                scrollToToken(token, allTokens);
                return;
            }

            // The counter holds the next free sort order. Example: stored 5, the new token gets 5
            // and the preference becomes 6.
            int nextOrder = getPrefs().getInt("next_token_orders", 0);
            // A non-negative Tid keeps the database id the event carries; this branch neither
            // assigns a sort order nor moves the counter.
            if (event.Tid > -1) {
                // Restore the id from token backup
                token.setDatabaseId(event.Tid);

                cupboard().withContext(getActivity()).put(TokenProvider.GENERATE_TOKEN_URI, token);
            } else {
                token.setSortOrder(nextOrder);
                getPrefs().edit().putInt("next_token_orders", ++nextOrder).apply();

                cupboard().withContext(getActivity()).put(TokenProvider.GENERATE_TOKEN_URI, token);
            }
            // notifyDataSetChanged also fires the registered observer, so the layouts are reworked
            // here.
            if (manuallyTokenCreateAdapter != null) {
                manuallyTokenCreateAdapter.notifyDataSetChanged();
                // The count is the adapter's current data; with no items and no pending export
                // flag, the rating prompt is tried, and showRatingDialog still applies its own
                // time window.
                if (manuallyTokenCreateAdapter.getItemCount() < 1 && !TokenGenerateActivity.isGoogleExport) {
                    showRatingDialog();
                }
            }

            // The auto-backup setting defaults to the activity's static value when not stored. The
            // path casts the host to both GoogleDriveActivity and TokenGenerateActivity and hands
            // it the last Google account.
            if (SpUtil.getInstance().getBoolean("isSwitchAutoBackupKey", TokenGenerateActivity.isSwitchAutoBackup)) {

                GoogleSignInAccount mAccount = GoogleSignIn.getLastSignedInAccount(getActivity());
                ((GoogleDriveActivity) getActivity()).onGoogleSignedInSuccess(mAccount);
                new GoogleBackupActivity().BackupProcessMethod(getActivity(), ((TokenGenerateActivity) getActivity()).repository, ((TokenGenerateActivity) getActivity()).adMobDataGet);
            }

            // Show an appropriate message.
            Toast toast = Toast.makeText(getContext(), R.string.token_added, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (MalformedTokenException e) {
            e.printStackTrace();
            Toast toast = Toast.makeText(getContext(), R.string.invalid_token, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Picks a target from the current view mode: in hidden mode the index in the full list is
     * used; a hidden token seen from the normal view switches to hidden mode with no scroll;
     * otherwise the index inside the adapter's filtered cursor is used.
     */
    private void scrollToToken(Token token, List<Token> allTokens) {
        int allTokenIdx = allTokens.indexOf(token);
        boolean tokenIsHidden = allTokens.get(allTokenIdx).isHidden();
        if (showHidden != null && showHidden) {
            recycler_token_item.scrollToPosition(allTokenIdx);
        } else {
            if (tokenIsHidden) {
                // switch to the hidden tokens view
                toggleHidden(true);
            } else {
                // Find token index
                Cursor cursor = manuallyTokenCreateAdapter.getTokenCursor();
                cursor.moveToFirst();
                // The adapter's cursor reflects the hidden filter and search text, so the index
                // can differ from the full list; -1 means the token is filtered out and nothing
                // scrolls.
                int filteredIdx = cupboard().withCursor(cursor).list(Token.class).indexOf(token);
                if (filteredIdx >= 0) {
                    recycler_token_item.scrollToPosition(filteredIdx);
                }
            }
        }
    }

    /**
     * Reads the host activity's preferences, which hold "next_token_orders" for both inserts and
     * reorders.
     */
    private SharedPreferences getPrefs() {
        return ((TokenGenerateActivity) getNonNullActivity()).getPrefs();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering matches the registration in onCreate, so no further events reach a
        // destroyed fragment.
        MainApplication.getBus().unregister(this);
        // Any error while detaching the observer is printed and ignored so onDestroy always
        // completes.
        try {
            if (manuallyTokenCreateAdapter != null)
                manuallyTokenCreateAdapter.unregisterAdapterDataObserver(adapterDataObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The field is written before the restart because getLoaderId and onCreateLoader both read it.
     */
    private void toggleHidden(boolean showHidden) {
        this.showHidden = showHidden;
        getLoaderManager().restartLoader(getLoaderId(), null, this);
    }

    /**
     * Builds the SQL filter from the loader id and the search text. Example: id 0 with query "git"
     * gives "hidden=0 AND (label LIKE ? OR issuer_int LIKE ? OR issuer_ext LIKE ?)" with "%git%"
     * three times; id 1 with an empty query has no selection. Rows always come by ascending
     * sortOrder.
     */
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int i, @Nullable Bundle bundle) {
        String query = search_text.getQuery().toString();
        String selection = null;
        String[] selectionArgs = null;

        switch (i) {
            case 1:
                // hidden
                break;
            default:
                selection = "hidden=0";
                break;
        }

        if (!query.isEmpty()) {
            selection = (selection == null ? "" : selection + " AND ") + "(label LIKE ? OR " +
                    "issuer_int LIKE ? OR issuer_ext LIKE ?)";
            // The text is bound as arguments, not spliced into SQL, though % and _ typed by the
            // user still act as LIKE wildcards.
            selectionArgs = new String[]{"%" + query + "%", "%" + query + "%", "%" + query + "%"};
        }

        return new CursorLoader(getNonNullActivity(), TokenProvider.GENERATE_TOKEN_URI, null, selection, selectionArgs, "sortOrder ASC");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {

        // On the first load the adapter is built and the observer is run once by hand, since
        // registering it fires nothing; later loads swap the cursor and notify, which fires the
        // observer.
        this.cursor = cursor;
        if (manuallyTokenCreateAdapter == null) {
            manuallyTokenCreateAdapter = new ManuallyTokenCreateAdapter(getActivity(), this, cursor, allTokens);
            recycler_token_item.setAdapter(manuallyTokenCreateAdapter);
            manuallyTokenCreateAdapter.registerAdapterDataObserver(adapterDataObserver);
            adapterDataObserver.onChanged();
        } else {
            manuallyTokenCreateAdapter.CursorSwap(cursor);
            manuallyTokenCreateAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Returns early when there is no adapter or host to update.
        if (manuallyTokenCreateAdapter == null || getActivity() == null || !isAdded()) {
            return;
        }
        // A reset loader closes its cursor, so the adapter must drop its reference before it is
        // read again.
        manuallyTokenCreateAdapter.CursorSwap(null);
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void tokenSaved(Token token) {
        if (getActivity()!=null) {
            cupboard().withContext(getActivity()).put(TokenProvider.GENERATE_TOKEN_URI, token);
        }
    }

    @Override
    public void tokenDelete(Token token) {
        if (getActivity()!=null) {
            cupboard().withContext(getActivity()).delete(TokenProvider.GENERATE_TOKEN_URI, token);
        }
    }

    @Override
    public void tokenShare(Token token) {
        this.token = token;
        if (!TokenUserAuthorized && getActivity() != null && isAdded()) {
            KeyguardManager km = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
            if (km != null) {
                // createConfirmDeviceCredentialIntent returns null when no secure lock screen is
                // set; then, as when the user is already authorized, the QR code shows at once.
                final Intent i = km.createConfirmDeviceCredentialIntent(getString(R.string.app_name),
                        getString(R.string.dialog_keyguard_share));
                if (i != null) {
                    startActivityForResult(i, 285);
                    return;
                }
            }
        }

        showQRCode(token);
    }

    @Override
    public void onItemMoveStarted(int pos) {
    }

    @Override
    public void onItemMove(int curPos, int newPos) {
        if (curPos != newPos) {
            manuallyTokenCreateAdapter.tokenReorderItem(curPos, newPos);
        }
    }

    @Override
    public void onItemMoveComplete(int curPos, int newPos) {
        if (curPos != newPos) {
            int lastUsedNumber = manuallyTokenCreateAdapter.saveNewTokenSortOrder();
            getPrefs().edit().putInt("next_token_orders", ++lastUsedNumber).apply();
        }
    }

    @Override
    public void onItemDismiss(int position) {
        Token entry = manuallyTokenCreateAdapter.getToken(position);
        if (entry != null) {
            manuallyTokenCreateAdapter.setHiddenState(entry, position, true);
        }
    }

    /**
     * Loader id 1 means hidden mode and 0 the normal view; onCreateLoader switches on this value,
     * and a null showHidden counts as 0.
     */
    public int getLoaderId() {
        boolean showingHidden = (showHidden != null && showHidden);
        if (showingHidden) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Skips when detached; the token goes as a Parcelable extra under "qr_token", so Token must
     * implement Parcelable for the cast to work.
     */
    private void showQRCode(Token token) {
        if (getActivity() != null && isAdded()) {
            Intent intent = new Intent(getContext(), DisplayTokenQrCodeActivity.class);
            intent.putExtra("qr_token", (Parcelable) token);

            getContext().startActivity(intent);
        }
    }

    /**
     * Only RESULT_OK is handled: 284 or 285 marks the user authorized, 285 also shows the pending
     * token's QR code, and 283 turns the scanned text into a TokenCodeEvent.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        Log.e("TAG", "onActivityResult  : =====");
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == 284) {
                    TokenUserAuthorized = true;
                } else if (requestCode == 285) {
                    TokenUserAuthorized = true;

                    showQRCode(token);
                }
                switch (resultCode) {
                    case Activity.RESULT_CANCELED:
                        break;
                    default:
                        if (requestCode == 283) {
                            if (resultCode == Activity.RESULT_OK) {
                                // Posted through a Handler so the bus event is handled on a later
                                // turn of this thread's loop, after result delivery has finished.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.e("================", "run ==: =====");

                                        // Reads "ExtraQr" from the scanner's result intent;
                                        // onTokenUriReceived then parses and stores it.
                                        MainApplication.getBus().post(new TokenCodeEvent(intent.getStringExtra("ExtraQr")));
                                    }
                                });
                            } else if (resultCode == Activity.RESULT_FIRST_USER) {
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });
                            }
                        }
                        break;

                }
        }
    }

    private boolean checkCameraPermission() {
        // True only if CAMERA is already granted.
        return ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestCameraPermission() {
        // Request code 1 is the one onRequestPermissionsResult checks before starting the scanner.
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grant array means the request was interrupted; only an explicit grant for code
        // 1 opens the scanner with scan code 283.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(getContext(), BarcodeScanNewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 283);
        }
    }

    /**
     * Star dialog that cannot be cancelled by back or outside tap: four or more stars opens the
     * store page, one to three and a half opens an email, and zero only shows a toast. Example:
     * 3.5 stars sets ratingSelect to 3.5, so send opens the feedback email.
     */
    public void show_rating_dialog(final Activity activity) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_star_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);

        RatingBar bar = dialog.findViewById(R.id.bt_ratingBar);
        final TextView bt_ratingSend = dialog.findViewById(R.id.bt_ratingSend);
        ImageView closeImage = dialog.findViewById(R.id.img_close);
        LinearLayout ratingSend = dialog.findViewById(R.id.bt_ratingSend_btn);
        ratingSend.setOnClickListener(view -> {
            if (ratingSelect >= 4) {
                open_play_store_for_rating(activity);
                dialog.dismiss();
            } else if (ratingSelect > 0) {
                send_email_feedback();
                dialog.dismiss();
            } else {
                Toast.makeText(activity, R.string.select_5_star_rating, Toast.LENGTH_SHORT).show();
            }
        });

        bt_ratingSend.setText("Rate Us");
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // Each branch records the rating and relabels the send button so it matches the
                // action the send click will take.
                try {
                    if (v >= 4.0f) {
                        ratingSelect = v;
                        bt_ratingSend.setText("Rate us on Google Play");
                    } else if (v > 0.0f) {
                        ratingSelect = v;
                        bt_ratingSend.setText("Give Us Feedback");
                    } else if (v == 0.0f) {
                        ratingSelect = v;
                        bt_ratingSend.setText("Rate Us");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    private void open_play_store_for_rating(Activity activity) {
        try {
            // Tries the store app first and falls back to the web page when no app handles that
            // scheme; other errors are printed and dropped.
            final String appPackageName = activity.getPackageName();
            final Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            try {
                startActivity(myAppLinkToMarket);
            } catch (ActivityNotFoundException exception) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void send_email_feedback() {
        try {
            String subject = String.format(getResources().getString(R.string.subject_email), getResources().getString(R.string.app_name));
            // The mailto selector limits the chooser to email apps while the SEND intent carries
            // the recipient and the subject, which is formatted with the app name.
            Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
            selectorIntent.setData(Uri.parse("mailto:"));

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.setSelector(selectorIntent);

            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.send_mail)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dialogs tied to this screen are dismissed when it pauses so they do not outlive its window;
     * a null field means that dialog was never built.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (ratingDialog != null) {
            ratingDialog.dismiss();
        }
        if (doYouLikedialog != null) {
            doYouLikedialog.dismiss();
        }
    }
}
