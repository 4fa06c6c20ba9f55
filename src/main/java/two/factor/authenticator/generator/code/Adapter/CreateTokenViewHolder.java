/*
 * Binds one token row of a RecyclerView: it fills in the code, issuer, label and icon, wires the
 * copy, edit, hide, show, refresh and popup actions to a TokenCreateActionListener, and keeps the
 * code and countdown current. showBindData has to run first, since it stores the bound token and
 * starts a per-holder tokenTicker. That Handler calls updateProgress every 100 ms, and
 * updateProgress rereads the stored token, so a rebound holder follows its new token. App icons
 * load through Picasso, and a shared set of token ids whose icon load failed sends later binds
 * straight to a coloured text icon.
 */
package two.factor.authenticator.generator.code.Adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.TreeSet;

import two.factor.authenticator.generator.code.Activity.AddManualTokenActivity;
import two.factor.authenticator.generator.code.Fragment.TokenGenerateFragment;
import two.factor.authenticator.generator.code.Interface.MainTokenType;
import two.factor.authenticator.generator.code.Interface.TokenCreateActionListener;
import two.factor.authenticator.generator.code.MitUtils.SpUtil;
import two.factor.authenticator.generator.code.R;
import two.factor.authenticator.generator.code.Utils.EditTokenPopupView;
import two.factor.authenticator.generator.code.Utils.Token;
import two.factor.authenticator.generator.code.Utils.TokenAppIconRequestHandler;
import two.factor.authenticator.generator.code.Utils.TokenColorIcon;

public class CreateTokenViewHolder extends RecyclerView.ViewHolder {

    /**
     * Row views, looked up once in the constructor; txt_token_code and the progress views are
     * rewritten again on every tick.
     */
    TextView
            txt_token_code,
            txt_label,
            txt_user_name,
            username_txt,
            txt_issuer_txt,
            txt_issuerExt,
            progress_text;

    ImageView
            img_token_copy,
            img_token_more,
            img_token_edit,
            img_token_refresh,
            img_hide_item,
            img_show_item,
            img_icon,
            imgTokenIcon;

    CircleProgressBar circularProgress;
    LinearLayout token_layout;
    /**
     * The token last passed to showBindData, read by updateProgress on every tick; it stays null
     * until the first bind.
     */
    Token token;
    ViewGroup viewGroup;
    /**
     * Created on the first bind and reused afterwards, so rebinding never starts a second tick
     * chain.
     */
    private tokenTicker ticker;


    public CreateTokenViewHolder(View view) {
        super(view);
        viewGroup = (ViewGroup) view;

        txt_token_code = view.findViewById(R.id.txt_token_code);
        circularProgress = view.findViewById(R.id.circularProgress);
        // Sets the ring's scale to 1000, the scale that the 950 threshold in updateProgress is
        // measured against.
        circularProgress.setMax(1000);
        txt_label = view.findViewById(R.id.txt_label);
        txt_user_name = view.findViewById(R.id.txt_user_name);
        img_token_refresh = view.findViewById(R.id.img_token_refresh);
        img_token_copy = view.findViewById(R.id.img_token_copy);
        img_token_more = view.findViewById(R.id.img_token_more);
        img_icon = view.findViewById(R.id.img_icon);
        username_txt = view.findViewById(R.id.username_txt);
        token_layout = view.findViewById(R.id.token_layout);
        img_token_edit = view.findViewById(R.id.img_token_edit);
        img_hide_item = view.findViewById(R.id.img_hide_item);
        img_show_item = view.findViewById(R.id.img_show_item);
        txt_issuer_txt = view.findViewById(R.id.txt_issuer_txt);
        txt_issuerExt = view.findViewById(R.id.txt_issuerExt);
        progress_text = view.findViewById(R.id.progress_text);
        imgTokenIcon = view.findViewById(R.id.imgTokenIcon);

    }


    public void showBindData(Token rowToken, TokenCreateActionListener mTokenCreateActionListener, Picasso picasso, TreeSet<Long> tokenAppIconFails) {

        // Context of the row; the popup casts it to Activity, so the row must be inflated with an
        // Activity context.
        Context moreContext = img_token_more.getContext();

        token = rowToken;

//        a hidden token is shown dimmed
        if (rowToken.isHidden()) {
            this.viewGroup.setAlpha(0.5f);
        } else {
            this.viewGroup.setAlpha(1f);
        }

        if (token.getCode() != null) {
            txt_token_code.setText(rowToken.getCode());
        } else {
            txt_token_code.setText(" ");
        }

        // mIssuerInt, when set, takes the place of the issuer text, and the text icon is later
        // drawn from whatever ends up in this view.
        if (token.mIssuerInt != null) {
            txt_issuer_txt.setText(rowToken.mIssuerInt);
        } else {
            txt_issuer_txt.setText(rowToken.getIssuer());
        }

        // Looks up a drawable in this app's package by the name getStrIcon returns; getIdentifier
        // returns 0 when no drawable has that name.
        int resId = this.viewGroup.getContext().getResources().getIdentifier(token.getStrIcon(), "drawable", this.viewGroup.getContext().getPackageName());
        imgTokenIcon.setImageResource(resId);
        if (!TextUtils.isEmpty(rowToken.getLabel())) {
            txt_label.setText(" - " + rowToken.getLabel());
        } else {
            txt_label.setText("");
        }

        try {
            circularProgress.setProgress(rowToken.getProgress());
        } catch (Exception e) {
        }

        String mIssuer;

        // The bracketed line uses the issuer, or the label when the issuer is empty.
        if (TextUtils.isEmpty(rowToken.getIssuer())) {
            mIssuer = rowToken.getLabel();
            txt_label.setVisibility(View.GONE);
        } else {
            mIssuer = rowToken.getIssuer();
            txt_label.setVisibility(View.GONE);
        }

        // Only one of the show and hide toggles is visible at a time, matching the token's hidden
        // flag.
        if (rowToken.isHidden()) {
            img_show_item.setVisibility(View.VISIBLE);
            img_hide_item.setVisibility(View.INVISIBLE);
        } else {
            img_show_item.setVisibility(View.INVISIBLE);
            img_hide_item.setVisibility(View.VISIBLE);
        }


        // For issuer "Mail" and label "user1" the two views read "(Mail:" and "user1)".
        txt_issuerExt.setText("(" + mIssuer + ":");
        txt_user_name.setText(rowToken.mLabel + ")");

        // Ids in tokenAppIconFails already had a failed app-icon load, so they get the text icon
        // at once; all other tokens try the app icon first.
        if (tokenAppIconFails.contains(rowToken.getId())) {
            bindTextIcon(txt_issuer_txt.getText() + "");
        } else {
            bindAppIcon(picasso, rowToken, txt_issuer_txt.getText() + "", tokenAppIconFails);
        }

        // Only HOTP rows get a refresh action, and the listener is cleared otherwise so a recycled
        // holder does not keep one from an earlier HOTP token.
        if (rowToken.getType() == MainTokenType.HOTP) {
            img_token_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is called before showNewHOTP reads getCode, so any change it
                    // makes to the token is shown; the icon then rotates from 360 to 0 degrees
                    // over 500 ms.
                    mTokenCreateActionListener.onNewHOTPRequested(rowToken);
                    showNewHOTP(rowToken);
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "rotation", 360f, 0f).setDuration(500L);
                    objectAnimator.start();
                }
            });
        } else {
            img_token_refresh.setOnClickListener(null);
        }


        img_token_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a new popup on each tap and routes the chosen menu item to
                // performPopupDialog with the token from this bind.
                EditTokenPopupView mEditTokenPopupView = new EditTokenPopupView((Activity) moreContext, R.layout.view_popup_menu, new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        return performPopupDialog(mTokenCreateActionListener, rowToken, item);
                    }
                });
                mEditTokenPopupView.show(img_token_more);
            }
        });

        img_hide_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding records the state through the listener, swaps the toggles, and sets
                // TokenGenerateFragment's shared isAllItemHidden flag, also saving it under
                // "AllItemHidden".
                mTokenCreateActionListener.setHiddenState(rowToken, CreateTokenViewHolder.this.getAdapterPosition(), true);
                img_show_item.setVisibility(View.VISIBLE);
                img_hide_item.setVisibility(View.INVISIBLE);
                TokenGenerateFragment.isAllItemHidden = true;
                SpUtil.getInstance().putBoolean("AllItemHidden", TokenGenerateFragment.isAllItemHidden);
            }
        });

        img_show_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing updates only the listener and the toggles; the shared isAllItemHidden
                // flag keeps its value.
                mTokenCreateActionListener.setHiddenState(rowToken, CreateTokenViewHolder.this.getAdapterPosition(), false);
                img_hide_item.setVisibility(View.VISIBLE);
                img_show_item.setVisibility(View.INVISIBLE);
            }
        });

        img_token_copy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The copy icon and a tap on the whole row both copy. The position is read at tap
                // time, and RecyclerView reports NO_POSITION (-1) when the holder is no longer
                // bound to an item.
                mTokenCreateActionListener.copyToClipboard(rowToken, CreateTokenViewHolder.this.getAdapterPosition());
            }
        });

        this.token_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mTokenCreateActionListener.copyToClipboard(rowToken, CreateTokenViewHolder.this.getAdapterPosition());
            }
        });

        // TOTP rows show the countdown ring instead of the refresh icon; every other type shows
        // the refresh icon.
        if (rowToken.getType() == MainTokenType.TOTP) {
            img_token_refresh.setVisibility(View.GONE);
            circularProgress.setVisibility(View.VISIBLE);
        } else {
            img_token_refresh.setVisibility(View.VISIBLE);
            circularProgress.setVisibility(View.GONE);
        }


        img_token_edit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(moreContext, AddManualTokenActivity.class);
                // The token goes to the editor as a Parcelable under "EditToken", the same extra
                // that the popup's edit item builds.
                intent.putExtra("EditToken", (Parcelable) rowToken);
                moreContext.startActivity(intent);
            }
        });
        // Starts this holder's one ticker, which calls updateProgress() every 100 ms while the row
        // view is still reachable.
        if (ticker == null) {
            ticker = new tokenTicker(this, this.viewGroup);
        }
        // go first cancels any tick still pending from an earlier bind, so only one chain runs per
        // holder.
        ticker.go();
    }

    /**
     * Handles a popup choice. Delete asks the listener to confirm and clears the fragment's
     * isAllItemHidden (saved as well) and isSearch flags; QR code asks the listener to share; edit
     * opens AddManualTokenActivity. Only delete returns true, and every other item, known or not,
     * returns false, which tells the navigation listener not to show the item as selected.
     */
    public boolean performPopupDialog(TokenCreateActionListener mTokenCreateActionListener, Token rowToken, MenuItem item) {
        if (item.getItemId() == R.id.token_delete) {
            mTokenCreateActionListener.confirmDelete(viewGroup.getContext(), rowToken, getAdapterPosition());

            TokenGenerateFragment.isAllItemHidden = false;
            SpUtil.getInstance().putBoolean("AllItemHidden", TokenGenerateFragment.isAllItemHidden);
            TokenGenerateFragment.isSearch = false;
            return true;
        } else if (item.getItemId() == R.id.token_qr_code) {
            mTokenCreateActionListener.share(this.viewGroup.getContext(), rowToken, getAdapterPosition());
        } else if (item.getItemId() == R.id.token_edit) {
            Intent intent = new Intent(viewGroup.getContext(), AddManualTokenActivity.class);
            intent.putExtra("EditToken", (Parcelable) rowToken);
            viewGroup.getContext().startActivity(intent);
        }
        return false;
    }

    /**
     * Draws a coloured text icon from str into username_txt and makes that view visible;
     * bindAppIcon hides the same view again.
     */
    public void bindTextIcon(String str) {
        new TokenColorIcon(str).apply(this.username_txt);
        this.username_txt.setVisibility(View.VISIBLE);
    }

    public void showNewHOTP(Token rowToken) {
        this.txt_token_code.setText(rowToken.getCode());
    }


    /**
     * Runs on each tick: rewrites the code, sets the ring's progress, and enables the row when
     * progress is strictly between 0 and 950 on the 1000 scale.
     */
    public void updateProgress() {
        if (this.token != null) {
            this.txt_token_code.setText(this.token.getCode());

            int mProgress = this.token.getProgress();
            this.circularProgress.setProgress(mProgress);
            if (mProgress > 0 && mProgress < 950) {
                this.viewGroup.setEnabled(true);
            }
            // Visibility is applied again on every tick according to type; HOTP also hides the
            // seconds text, and TOTP shows it.
            if (this.token.getType() == MainTokenType.HOTP) {
                img_token_refresh.setVisibility(View.VISIBLE);
                circularProgress.setVisibility(View.GONE);
                progress_text.setVisibility(View.GONE);
            }

            if (this.token.getType() == MainTokenType.TOTP) {
                img_token_refresh.setVisibility(View.GONE);
                circularProgress.setVisibility(View.VISIBLE);
                progress_text.setVisibility(View.VISIBLE);

                // Seconds left in the current period. For a 30-second interval at 1000 s since the
                // epoch, 1000 % 30 = 10, so 30 - 10 = 20 is shown; the value counts down from the
                // full interval to 1 and never shows 0.
                long TimeInSec = (System.currentTimeMillis() / 1000);
                long itervalsec = this.token.getIntervalSec();
                long timeRemaining = ((itervalsec - TimeInSec % itervalsec) * 1000) / 1000;
                progress_text.setText(timeRemaining + "");
            }

        }

    }


    /**
     * Loads an icon from a URI built out of the issuer, or out of the label when the issuer is
     * empty, and hides the text icon first. On success the id leaves the failure set; on error it
     * is added and the text icon is drawn from issuer, so later binds of that token skip Picasso.
     */
    private void bindAppIcon(Picasso picasso, Token mToken, String issuer, TreeSet<Long> set) {
        String createUriString = TokenAppIconRequestHandler.createUriString(TextUtils.isEmpty(mToken.getIssuer()) ? mToken.getLabel() : mToken.getIssuer());
        this.username_txt.setVisibility(View.GONE);

        picasso.load(createUriString).into(this.img_icon, new Callback() {
            public void onSuccess() {
                set.remove(mToken.getId());
            }

            public void onError() {
                set.add(mToken.getId());
                bindTextIcon(issuer);

            }
        });
    }

    /**
     * Handler built with the no-argument constructor, so it runs on the Looper of the thread that
     * creates it. The view and its holder are held weakly, and ticking stops once they are
     * collected.
     */
    private static class tokenTicker extends Handler {
        /**
         * The Handler class is static and holds the row and holder only through these weak
         * references, so queued messages do not keep either of them reachable.
         */
        private final WeakReference<View> weakReference;
        private final WeakReference<CreateTokenViewHolder> createTokenViewHolder;

        public tokenTicker(CreateTokenViewHolder createTokenViewHolder, View view) {
            this.weakReference = new WeakReference<>(view);
            this.createTokenViewHolder = new WeakReference<>(createTokenViewHolder);
        }

        public void handleMessage(Message message) {
            CreateTokenViewHolder createTokenViewHolder = this.createTokenViewHolder.get();
            if (this.weakReference.get() != null && createTokenViewHolder != null) {
                createTokenViewHolder.updateProgress();
                go();
            }
        }

        /**
         * Removes any pending what=0 message before posting one 100 ms ahead, so repeated calls,
         * whether from a bind or from handleMessage, leave at most one tick queued.
         */
        public void go() {
            stop();
            sendEmptyMessageDelayed(0, 100);
        }

        /**
         * In this class only go calls this, to cancel a tick before a new one is posted.
         */
        public void stop() {
            removeMessages(0);
        }
    }

}
