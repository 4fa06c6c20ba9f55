/*
 * Reads the guide JSON from assets with Gson into one flat list of steps, then builds a second
 * list that holds the first step of each distinct title. The layout holds two RecyclerViews, and
 * the activity switches between them. SocialAdapter fills the service list and calls showSteps on
 * a tap; showSteps filters the flat list by that title and hands the result to StepAdapter.
 * onBackPressed reverses that switch before it lets the activity close. Both adapters load images
 * through setGuideImage.
 */
package two.factor.authenticator.generator.code.guideAuthenticator.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import two.factor.authenticator.generator.code.AdmobAds.AdsConstant;
import two.factor.authenticator.generator.code.R;
import two.factor.authenticator.generator.code.guideAuthenticator.ModelClass.GuideModel.DataItemModel;
import two.factor.authenticator.generator.code.guideAuthenticator.ModelClass.GuideModel.RootGuideModel;

/**
 * 2FA guide. The guide file in assets holds one entry per step, each naming its service in
 * "title". The list shows every service once; a tap shows that service's steps, and Back returns
 * to the list.
 */
public class TwoFactorAuthSocialActivity extends AppCompatActivity {

    private static final String GUIDE_FILE = "two_factor_guide.json";

    ImageView toolbar_back;
    TextView toolbar_title;
    RecyclerView recyclerSocialList, recyclerViewGuideList;
    /**
     * Every step of every service, in file order; the list stays empty if the file cannot be read.
     */
    ArrayList<DataItemModel> guideList = new ArrayList<>();
    ArrayList<DataItemModel> serviceList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AdsConstant.setLanguage(this);
        super.onCreate(savedInstanceState);
        AdsConstant.setScreenShotFlag(this);
        setContentView(R.layout.activity_two_factor_auth_social);

        toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_title = findViewById(R.id.toolbar_title);
        recyclerSocialList = findViewById(R.id.recyclerSocialList);
        recyclerViewGuideList = findViewById(R.id.recyclerViewGuideList);
        recyclerSocialList.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewGuideList.setLayoutManager(new LinearLayoutManager(this));

        // The reader is closed by try-with-resources even when parsing fails.
        try (InputStreamReader reader = new InputStreamReader(getAssets().open(GUIDE_FILE), "UTF-8")) {
            RootGuideModel rootGuideModel = new Gson().fromJson(reader, RootGuideModel.class);
            if (rootGuideModel != null && rootGuideModel.getData() != null) {
                guideList = rootGuideModel.getData();
            }
        } catch (Exception e) {
            Log.e("TAG", "guide file: " + e.getMessage());
        }

        // The first step of each service stands for it in the list.
        ArrayList<String> titles = new ArrayList<>();
        // Example: titles A, A, B, A in the file give the list A, B, and A stands for its first
        // entry.
        for (DataItemModel item : guideList) {
            if (!titles.contains(item.getTitle())) {
                titles.add(item.getTitle());
                serviceList.add(item);
            }
        }
        recyclerSocialList.setAdapter(new SocialAdapter(this, serviceList));

        // The toolbar arrow goes through onBackPressed, so it leaves the steps first before it
        // leaves the screen.
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void showSteps(String title) {
        // Steps keep their file order, so in the example above A shows its three entries as steps
        // 1 to 3.
        ArrayList<DataItemModel> steps = new ArrayList<>();
        for (DataItemModel item : guideList) {
            if (title.equals(item.getTitle())) {
                steps.add(item);
            }
        }
        toolbar_title.setText(title);
        recyclerViewGuideList.setAdapter(new StepAdapter(this, steps));
        // Swapping visibility stands for a change of screen; onBackPressed checks
        // recyclerViewGuideList's visibility to know which list is showing.
        recyclerSocialList.setVisibility(View.GONE);
        recyclerViewGuideList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // With steps showing, Back restores the service list and the toolbar title instead of
        // closing.
        if (recyclerViewGuideList.getVisibility() == View.VISIBLE) {
            recyclerViewGuideList.setVisibility(View.GONE);
            recyclerSocialList.setVisibility(View.VISIBLE);
            toolbar_title.setText(R.string._2fa_guide);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The guide's "images" value names a drawable; an unknown name shows img_placeholder.
     */
    static void setGuideImage(ImageView imageView, String name) {
        // getIdentifier returns 0 for a name with no drawable; a null name skips the lookup.
        int res = name == null ? 0 : imageView.getResources().getIdentifier(name, "drawable", imageView.getContext().getPackageName());
        imageView.setImageResource(res != 0 ? res : R.drawable.img_placeholder);
    }

    static class SocialAdapter extends RecyclerView.Adapter<SocialAdapter.SocialViewHolder> {
        /**
         * Typed as the concrete activity so that a tap can call showSteps.
         */
        TwoFactorAuthSocialActivity activity;
        List<DataItemModel> serviceList;

        SocialAdapter(TwoFactorAuthSocialActivity activity, List<DataItemModel> serviceList) {
            this.activity = activity;
            this.serviceList = serviceList;
        }

        @NonNull
        @Override
        public SocialViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SocialViewHolder(activity.getLayoutInflater().inflate(R.layout.list_item_social_list, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SocialViewHolder holder, int position) {
            DataItemModel item = serviceList.get(position);
            holder.tv_title.setText(item.getTitle());
            setGuideImage(holder.service_image, item.getImages());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the tapped item's title, so the steps shown are all entries that
                    // share that title.
                    activity.showSteps(item.getTitle());
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts distinct titles, not steps.
            return serviceList.size();
        }

        static class SocialViewHolder extends RecyclerView.ViewHolder {
            ImageView service_image;
            TextView tv_title;

            /**
             * Views are found once per holder and then reused on every bind.
             */
            SocialViewHolder(@NonNull View itemView) {
                super(itemView);
                service_image = itemView.findViewById(R.id.service_image);
                tv_title = itemView.findViewById(R.id.tv_title);
            }
        }
    }

    /**
     * Lists one service's steps, numbered from 1 by their place in the list.
     */
    static class StepAdapter extends RecyclerView.Adapter<StepAdapter.StepViewHolder> {
        Activity activity;
        List<DataItemModel> steps;

        StepAdapter(Activity activity, List<DataItemModel> steps) {
            this.activity = activity;
            this.steps = steps;
        }

        @NonNull
        @Override
        public StepViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new StepViewHolder(activity.getLayoutInflater().inflate(R.layout.list_guide_sub_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull StepViewHolder holder, int position) {
            DataItemModel step = steps.get(position);
            // Numbers come from the position, not from the data: the first step shows "1".
            holder.txtPosition.setText(String.valueOf(position + 1));
            holder.txtStepTitle.setText(step.getStep_title());
            holder.txtSubTitle.setText(step.getSub_title());
            setGuideImage(holder.guideImg, step.getImages());
        }

        @Override
        public int getItemCount() {
            return steps.size();
        }

        static class StepViewHolder extends RecyclerView.ViewHolder {
            TextView txtPosition, txtStepTitle, txtSubTitle;
            ImageView guideImg;

            /**
             * Views are found once per holder and then reused on every bind.
             */
            StepViewHolder(@NonNull View itemView) {
                super(itemView);
                txtPosition = itemView.findViewById(R.id.txtPosition);
                txtStepTitle = itemView.findViewById(R.id.txtStepTitle);
                txtSubTitle = itemView.findViewById(R.id.txtSubTitle);
                guideImg = itemView.findViewById(R.id.guideImg);
            }
        }
    }
}
