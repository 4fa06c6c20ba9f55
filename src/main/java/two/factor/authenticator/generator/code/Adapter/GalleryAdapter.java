/*
 * Shows a list of image URIs in a RecyclerView, one ImageView per row loaded by Glide, and reports
 * row taps to an optional ItemClickListener along with the tapped position. The adapter reads the
 * caller's uriArrayList directly, so changes to that list appear only after the adapter is
 * notified.
 */
package two.factor.authenticator.generator.code.Adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import two.factor.authenticator.generator.code.R;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.LanguageViewHolder> {
    Activity activity;
    ItemClickListener clickListener;
    ArrayList<Uri> uriArrayList;

    public GalleryAdapter(Activity activity, ArrayList<Uri> uriArrayList) {
        this.activity = activity;
        this.uriArrayList = uriArrayList;
    }

    @Override
    public GalleryAdapter.LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.gallery_item, parent, false);
        return new LanguageViewHolder(view);
    }


    public void onBindViewHolder(GalleryAdapter.LanguageViewHolder holder, final int position) {
        // Glide gets the application context, so the load follows the application's lifecycle and
        // not this activity's.
        Glide.with(activity.getApplicationContext()).load(uriArrayList.get(position)).into(holder.imgGallery);
    }

    @Override
    public int getItemCount() {
        return uriArrayList.size();
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imgGallery;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            imgGallery = itemView.findViewById(R.id.imgGallery);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored until setClickListener is called. The position is read at tap time
            // and is NO_POSITION (-1) when the holder is no longer bound.
            if (clickListener != null) {
                clickListener.onClick(v, getAdapterPosition());
            }
        }
    }

    public void setClickListener(GalleryAdapter.ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }
}
