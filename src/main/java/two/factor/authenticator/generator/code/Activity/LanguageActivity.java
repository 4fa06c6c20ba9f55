/*
 * Lets the user pick the app's display language from a fixed list and applies it to the running
 * process. onCreate first reapplies the code saved under "lang". It then finds the views, wires
 * the adapter and fills the list the adapter was given. A tap reaches onClick, which stores the
 * row position in the static LanguageSelectPos and the "pos" preference; ChangeLanguage then
 * switches the default Locale and resource configuration and saves the code. Going back recreates
 * the DisplaySettingActivity instance captured at start, so that screen is rebuilt under the new
 * configuration.
 */
package two.factor.authenticator.generator.code.Activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import two.factor.authenticator.generator.code.Adapter.LanguageAdapter;
import two.factor.authenticator.generator.code.AdmobAds.AdsConstant;
import two.factor.authenticator.generator.code.MitUtils.MainApplication;
import two.factor.authenticator.generator.code.MitUtils.SpUtil;
import two.factor.authenticator.generator.code.ModelClass.LanguageModel;
import two.factor.authenticator.generator.code.R;

public class LanguageActivity extends AppCompatActivity implements LanguageAdapter.ItemClickListener {

    /**
     * Set to true by ChangeLanguage once a non-null code has been applied; being static, it stays
     * set for the rest of the process and other classes can read it.
     */
    public static boolean isLanguageSelected = false;

    RecyclerView languageRecyclerView;
    LanguageAdapter languageAdapter;
    ImageView toolbar_back;

    ArrayList<LanguageModel> languageArrayList = new ArrayList<>();
    /**
     * Static index of the last tapped row, shared across instances; it starts at 0, which is the
     * English row in initList.
     */
    public static int LanguageSelectPos = 0;
    Locale locale;
    /**
     * Assigned in setLanguage and written again by ChangeLanguage, so setLanguage has to run
     * before any language is tapped.
     */
    Configuration config;
    DisplaySettingActivity displaySettingActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdsConstant.setScreenShotFlag(this);
        setContentView(R.layout.activity_language);
        MainApplication.getInstance().LogFirebaseEvent("17", getClass().getSimpleName());
        // Captured before any language change so onBackPressed can recreate that screen; it may be
        // null, which onBackPressed checks.
        displaySettingActivity = DisplaySettingActivity.getInstance();
        // Runs before any tap can reach ChangeLanguage, because it is what assigns config.
        setLanguage();
        initFindViewById();
        // Must follow initFindViewById, since it uses languageRecyclerView and toolbar_back found
        // there.
        initData();
        initList();
    }

    private void initData() {
        languageAdapter = new LanguageAdapter(this, languageArrayList);
        languageRecyclerView.setAdapter(languageAdapter);
        languageAdapter.setClickListener(this);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_0", getClass().getSimpleName(), "lang_back_click");
                onBackPressed();
            }
        });
    }

    private void initFindViewById() {
        languageRecyclerView = findViewById(R.id.languageRecyclerView);
        languageRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        toolbar_back = findViewById(R.id.toolbar_back);
    }

    /**
     * The insertion order fixes each language's position: index 0 is English and index 14 is
     * Catalan, and that index is what onClick stores under "pos".
     */
    private void initList() {
        LanguageModel model1 = new LanguageModel(R.drawable.flag_eng, "English (US)", "en");
        languageArrayList.add(model1);
        LanguageModel model2 = new LanguageModel(R.drawable.flag_french, "française (French)", "fr");
        languageArrayList.add(model2);
        LanguageModel model3 = new LanguageModel(R.drawable.flag_spanish, "Español (Spanish)", "es");
        languageArrayList.add(model3);
        LanguageModel model4 = new LanguageModel(R.drawable.flag_portuese, "Português (Portuguese)", "pt");
        languageArrayList.add(model4);
        LanguageModel model5 = new LanguageModel(R.drawable.flag_russian, "Русский (Russian)", "ru");
        languageArrayList.add(model5);
        LanguageModel model6 = new LanguageModel(R.drawable.flag_japanese, "日本 (Japanese)", "ja");
        languageArrayList.add(model6);
        LanguageModel model7 = new LanguageModel(R.drawable.flag_chinese, "中国人 (Chinese)", "zh");
        languageArrayList.add(model7);
        LanguageModel model8 = new LanguageModel(R.drawable.flag_german, "Deutsch (German)", "de");
        languageArrayList.add(model8);
        LanguageModel model9 = new LanguageModel(R.drawable.flag_italian, "Italiana (Italian)", "it");
        languageArrayList.add(model9);
        LanguageModel model10 = new LanguageModel(R.drawable.flag_korean, "한국인 (Korean)", "ko");
        languageArrayList.add(model10);
        LanguageModel model11 = new LanguageModel(R.drawable.flag_sinhala, "සංහල (Sinhala)", "si");
        languageArrayList.add(model11);
        LanguageModel model12 = new LanguageModel(R.drawable.flag_hindi, "हिंदी (Hindi)", "hi");
        languageArrayList.add(model12);
        LanguageModel model13 = new LanguageModel(R.drawable.flag_bahasa, "Bahasa (Bahasa)", "in");
        languageArrayList.add(model13);
        LanguageModel model14 = new LanguageModel(R.drawable.flag_bengali, "বাংলা (Bengali)", "bn");
        languageArrayList.add(model14);
        LanguageModel model15 = new LanguageModel(R.drawable.flag_catalan, "català (Catalan)", "ca");
        languageArrayList.add(model15);
    }

    @Override
    public void onClick(View view, int position, ImageView ivCheck, TextView tvLanguageCode, ImageView ivImg) {

        // Writes the static field through this; the adapter is refreshed right after so its rows
        // are rebound.
        this.LanguageSelectPos = position;
        languageAdapter.notifyDataSetChanged();

        long id = languageAdapter.getItemId(position);
        // When nothing is stored under "pos" yet, the default passed is the position just set, so
        // the lookup returns that position.
        if (id == SpUtil.getInstance().getInt("pos", LanguageSelectPos)) {
            ivCheck.setVisibility(View.VISIBLE);
        } else {
            ivCheck.setVisibility(View.INVISIBLE);
        }
        // position indexes languageArrayList directly, e.g. tapping the fourth row (position 3)
        // applies "pt".
        ChangeLanguage(languageArrayList.get(position).getLanguageCode());
        // Saved after the comparison above, so that comparison sees the value from the previous
        // tap.
        SpUtil.getInstance().putInt("pos", LanguageSelectPos);

        MainApplication.getInstance().clickLogFirebaseEvent("Click_1"+ "", getClass().getSimpleName(), languageArrayList.get(position).getLanguageCode() +"_lang_click");

    }

    @Override
    public void onBackPressed() {
        // Recreating the earlier screen makes it inflate its views again under the changed
        // configuration.
        if (displaySettingActivity != null) {
            displaySettingActivity.recreate();
        }
        super.onBackPressed();
    }

    public void ChangeLanguage(String languageCode) {
        // A null code leaves the locale, the preferences and isLanguageSelected unchanged.
        if (languageCode != null) {
            Locale locale = new Locale(languageCode);
            Locale.setDefault(locale);
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            // Saved under "lang" so setLanguage applies it the next time this screen starts.
            SpUtil.getInstance().putString("lang", languageCode);
            isLanguageSelected = true;
        }
    }

    // apply the language saved in preferences
    private void setLanguage() {
        config = getResources().getConfiguration();
        // Falls back to "en" when nothing was saved, matching the first list entry.
        String lang = SpUtil.getInstance().getString("lang", "en");
        locale = new Locale(lang);
        Locale.setDefault(locale);
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

}
