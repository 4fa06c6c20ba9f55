/*
 * Shows eight fixed service icons in a four-column grid inside a bottom sheet. The names in
 * ICON_NAMES become ImageModel rows, and each row resolves its drawable by name at bind time. A
 * tap hands the model to the caller's listener and then dismisses the sheet. The caller must
 * register that listener with ClickIt before any icon is tapped.
 */
package two.factor.authenticator.generator.code.BottomSheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import two.factor.authenticator.generator.code.ModelClass.ImageModel;
import two.factor.authenticator.generator.code.R;

/**
 * Bottom sheet listing the service icons. A tap reports the icon through the listener set by
 * ClickIt and closes the sheet.
 */
public class ImageIconBottomSheetDialog extends BottomSheetDialogFragment {

    /**
     * Drawable names of the icons offered.
     */
    private static final String[] ICON_NAMES = {"icon_google", "icon_facebook", "icon_amazon", "icon_github",
            "icon_microsoft", "icon_dropbox", "icon_twitter", "icon_instagram"};

    RecyclerView rv_image_icon;
    TextView close;
    RecyclerOnclick recyclerOnclick;
    /**
     * Rebuilt from ICON_NAMES in every onCreateView; the adapter reads it by position.
     */
    ArrayList<ImageModel> imageModelArrayList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottomsheet_icon_layout, container, false);
        rv_image_icon = view.findViewById(R.id.rv_image_icon);
        close = view.findViewById(R.id.close);

        // Cleared first so that a second onCreateView on the same fragment instance does not
        // append another set of eight.
        imageModelArrayList.clear();
        for (String name : ICON_NAMES) {
            imageModelArrayList.add(new ImageModel(name));
        }
        // Four columns, so the eight icons fill two rows.
        rv_image_icon.setLayoutManager(new GridLayoutManager(getContext(), 4));
        rv_image_icon.setAdapter(new ImageIconAdapter());
        close.setOnClickListener(v -> dismiss());
        return view;
    }

    public void ClickIt(RecyclerOnclick recyclerOnclick) {
        this.recyclerOnclick = recyclerOnclick;
    }

    public interface RecyclerOnclick {
        void ClickGuide(ImageModel imageModel);
    }

    class ImageIconAdapter extends RecyclerView.Adapter<ImageIconAdapter.ImageIconViewHolder> {

        @NonNull
        @Override
        public ImageIconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_icon_recycler_view, parent, false);
            return new ImageIconViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ImageIconViewHolder holder, int position) {
            ImageModel imageModel = imageModelArrayList.get(position);
            // Looks the drawable up by name in this app's package. getIdentifier returns 0 when no
            // drawable of that name exists, so each entry in ICON_NAMES needs a matching drawable.
            int res = holder.itemView.getResources().getIdentifier(imageModel.getImageName(), "drawable", holder.itemView.getContext().getPackageName());
            holder.img_icon.setImageResource(res);
            // The label is the name without its prefix, so icon_github shows as github; replace
            // removes every occurrence of the prefix, not only the leading one.
            holder.tv_image.setText(imageModel.getImageName().replace("icon_", ""));
            holder.itemView.setOnClickListener(v -> {
                // The listener is called before dismiss, while the sheet is still attached.
                recyclerOnclick.ClickGuide(imageModel);
                dismiss();
            });
        }

        @Override
        public int getItemCount() {
            return imageModelArrayList.size();
        }

        class ImageIconViewHolder extends RecyclerView.ViewHolder {
            ImageView img_icon;
            TextView tv_image;

            ImageIconViewHolder(View itemView) {
                super(itemView);
                img_icon = itemView.findViewById(R.id.img_icon);
                tv_image = itemView.findViewById(R.id.tv_image);
            }
        }
    }
}
