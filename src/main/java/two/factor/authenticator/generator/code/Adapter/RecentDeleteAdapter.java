/*
 * Binds Token objects into list rows that show the issuer, the label and an SVG icon loaded from
 * the app assets. A tap on a row's restore icon and a long press on its root both send that row's
 * Token to listeners that the host activity supplies. filter() swaps in a copy of a filtered list
 * and redraws every row.
 */
package two.factor.authenticator.generator.code.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caverock.androidsvg.SVG;

import java.util.ArrayList;
import java.util.List;

import two.factor.authenticator.generator.code.Interface.RestoreEventListener;
import two.factor.authenticator.generator.code.Interface.RestoreLongItemEvent;
import two.factor.authenticator.generator.code.R;
import two.factor.authenticator.generator.code.Utils.Token;

public class RecentDeleteAdapter extends RecyclerView.Adapter<RecentDeleteAdapter.TokenViewHolder> {

    Activity activity;
    List<Token> tokenList;
    RestoreEventListener eventListener;
    RestoreLongItemEvent longItemEvent;

    /**
     * The list is kept by reference until filter() is first called, and after that the adapter
     * works on its own copy.
     */
    public RecentDeleteAdapter(Activity activity, List<Token> tokenList, RestoreEventListener eventListener, RestoreLongItemEvent longItemEvent) {
        this.tokenList = tokenList;
        this.eventListener = eventListener;
        this.longItemEvent = longItemEvent;
        this.activity = activity;
    }

    @NonNull
    @Override
    public TokenViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TokenViewHolder(activity.getLayoutInflater().inflate(R.layout.list_item_delete_token, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TokenViewHolder holder, int position) {

        Token token = tokenList.get(position);
        // mIssuerInt takes priority when it is set. The issuer string is used only when it is
        // null.
        if (token.mIssuerInt != null) {
            holder.tv_username.setText(token.mIssuerInt);
        } else {
            holder.tv_username.setText(token.getIssuer());
        }

        // An empty label is shown as an empty string, so a recycled row never keeps a label from
        // an earlier token.
        if (token.mLabel.isEmpty()) {
            holder.tv_label.setText("");
        } else {
            holder.tv_label.setText(token.mLabel);
        }


        Log.e("TAG", "onBindViewHolder: " + token.getIssuer());

        setSvgImage(holder.img_icon, token.getStrIcon(), activity);

        // The listeners are set again on every bind and capture this position's token, so a
        // recycled view never reports a stale token.
        holder.img_restoreToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventListener.onRestoreEvent(token);
            }
        });

        holder.mainRoot.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                longItemEvent.onLongItemClick(token);
                // Returning true consumes the long press, so no normal click fires after it.
                return true;
            }
        });
    }

    @SuppressLint("NotifyDataSetChanged")
    public void filter(List<Token> filterlist) {
        // Copies the list so that later changes to the caller's list cannot alter what the adapter
        // shows.
        tokenList = new ArrayList<>();
        tokenList.addAll(filterlist);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tokenList.size();
    }

    public static class TokenViewHolder extends RecyclerView.ViewHolder {

        ImageView img_icon, img_restoreToken;
        TextView tv_label, tv_username;
        LinearLayout mainRoot;

        public TokenViewHolder(@NonNull View itemView) {
            super(itemView);
            img_icon = itemView.findViewById(R.id.img_icon);
            tv_label = itemView.findViewById(R.id.tv_label);
            tv_username = itemView.findViewById(R.id.tv_username);
            img_restoreToken = itemView.findViewById(R.id.img_restoreToken);
            mainRoot = itemView.findViewById(R.id.mainRoot);
        }
    }

    /**
     * The asset is parsed as SVG and rendered to a Picture, which is wrapped in a PictureDrawable
     * for the ImageView.
     */
    public void setSvgImage(ImageView imageView, String assetFileName, Context context) {
        try {
            SVG svg = SVG.getFromInputStream(context.getAssets().open(assetFileName));
            Drawable drawable = new PictureDrawable(svg.renderToPicture());
            imageView.setImageDrawable(drawable);
        } catch (Exception e) {
            // Any failure falls back to default_img, for example a missing asset, a null name or
            // bad SVG.
            imageView.setImageResource(R.drawable.default_img);
            e.printStackTrace();
        }
    }

}
