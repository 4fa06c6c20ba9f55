/*
 * Lists the selectable languages, each with a name and an icon from LanguageModel, and marks the
 * saved choice with a marker image. The marked row is the one whose position equals the int stored
 * under "pos" in SpUtil, which defaults to LanguageActivity.LanguageSelectPos. Taps go to an
 * optional ItemClickListener together with the row's views, so the listener can change them in
 * place.
 */
package two.factor.authenticator.generator.code.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import two.factor.authenticator.generator.code.Activity.LanguageActivity;
import two.factor.authenticator.generator.code.MitUtils.SpUtil;
import two.factor.authenticator.generator.code.ModelClass.LanguageModel;
import two.factor.authenticator.generator.code.R;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
    Activity activity;
    ItemClickListener clickListener;
    ArrayList<LanguageModel> languageArrayList;

    public LanguageAdapter(Activity activity, ArrayList<LanguageModel> languageArrayList) {
        this.activity = activity;
        this.languageArrayList = languageArrayList;
    }

    @Override
    public LanguageAdapter.LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.language_item, parent, false);
        return new LanguageViewHolder(view);
    }


    public void onBindViewHolder(LanguageAdapter.LanguageViewHolder holder, final int position) {
        holder.textLanguage.setText(languageArrayList.get(position).getLanguageName());
        holder.imgIconLanguage.setImageResource(languageArrayList.get(position).getLanguageIcon());

        // The saved position is read again on every bind, so after it changes the marker moves
        // only when the rows are rebound; if it matches no position, no row is marked.
        if (position == SpUtil.getInstance().getInt("pos", LanguageActivity.LanguageSelectPos))
            holder.imgSelectLang.setVisibility(View.VISIBLE);
        else holder.imgSelectLang.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return languageArrayList.size();
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textLanguage;
        ImageView imgIconLanguage, imgSelectLang;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            textLanguage = itemView.findViewById(R.id.textLanguage);
            imgSelectLang = itemView.findViewById(R.id.imgSelectLang);
            imgIconLanguage = itemView.findViewById(R.id.imgIconLanguage);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // Passes the tapped row's marker, name and icon views to the listener. Nothing
                // happens until setClickListener is called, and the position is NO_POSITION (-1)
                // if the holder is no longer bound.
                clickListener.onClick(v, getAdapterPosition(), imgSelectLang, textLanguage, imgIconLanguage);
            }
        }
    }

    public void setClickListener(LanguageAdapter.ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ItemClickListener {
        void onClick(View view, int position, ImageView imgSelect, TextView textLanguage, ImageView icon);
    }
}
