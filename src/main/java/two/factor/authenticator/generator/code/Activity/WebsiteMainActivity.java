/*
 * Hosts the screens for one website record, swapping a create, display or edit fragment into
 * frame_website based on the intent's "type" extra and later menu actions. The current mode is
 * kept in StringType, which also sets which toolbar items are visible and is carried across
 * recreation through saved state. The record is identified by the intent's "id" extra, read again
 * each time it is needed. The fragments report back through WebsiteCreateListener, and delete
 * removes the record through NoteWebsiteDatabaseService and closes the screen.
 */
package two.factor.authenticator.generator.code.Activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import two.factor.authenticator.generator.code.AdmobAds.AdsConstant;
import two.factor.authenticator.generator.code.Databse.NoteWebsiteDatabaseService;
import two.factor.authenticator.generator.code.Fragment.WebsiteCreateFragment;
import two.factor.authenticator.generator.code.Fragment.WebsiteDisplayFragment;
import two.factor.authenticator.generator.code.Fragment.WebsiteEditFragment;
import two.factor.authenticator.generator.code.Interface.WebsiteCreateListener;
import two.factor.authenticator.generator.code.MitUtils.MainApplication;
import two.factor.authenticator.generator.code.ModelClass.ModelWebsite;
import two.factor.authenticator.generator.code.R;

public class WebsiteMainActivity extends AppCompatActivity implements WebsiteCreateListener {

    /**
     * New instances are built in initFragments on every onCreate, so after recreation these can
     * differ from the instances the fragment manager restored.
     */
    WebsiteCreateFragment createFragment;
    WebsiteDisplayFragment websiteDisplayFragment;
    WebsiteEditFragment editFragment;
    private Toolbar toolbar;
    private TextView tvTitle;
    NoteWebsiteDatabaseService noteWebsiteDatabaseService;
    /**
     * Mode string, compared against "create", "edit" and "details". It stays null until set from
     * the intent or saved state.
     */
    String StringType;
    FrameLayout ad_frame_layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AdsConstant.setLanguage(this);
        super.onCreate(savedInstanceState);
        AdsConstant.setScreenShotFlag(this);
        setContentView(R.layout.activity_website_main);

        MainApplication.getInstance().LogFirebaseEvent("13", this.getClass().getSimpleName());

        // Keeps the soft keyboard closed when the screen first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        noteWebsiteDatabaseService = new NoteWebsiteDatabaseService(this);
        initFindViewById();
        setUpToolbar();
        initData(savedInstanceState);

        // Any exception from loading the banner is swallowed, so the screen still opens without an
        // ad.
        try {
            TokenGenerateActivity.admobAdsClass.loadBanner(WebsiteMainActivity.this, ad_frame_layout);
        } catch (Exception e) {
        }
    }

    private void initData(Bundle savedInstanceState) {
        initFragments();
        // On recreation the fragment manager restores the shown fragment; the type comes back from
        // the saved state, and a restored edit form reports to this screen again.
        if (savedInstanceState == null) {
            openCorrectWebsiteFragment();
        } else {
            StringType = savedInstanceState.getString("type");
            Fragment shown = getFragmentManager().findFragmentById(R.id.frame_website);
            if (shown instanceof WebsiteEditFragment) {
                ((WebsiteEditFragment) shown).setListener(this);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("type", StringType);
    }

    private void initFindViewById() {
        ad_frame_layout = findViewById(R.id.ad_frame_layout);
        toolbar = findViewById(R.id.toolbar);
    }

    private void initFragments() {
        createFragment = new WebsiteCreateFragment();
        websiteDisplayFragment = new WebsiteDisplayFragment();
        editFragment = new WebsiteEditFragment();

        createFragment.setListener(this);
        websiteDisplayFragment.setListener(this);
        editFragment.setListener(this);
    }

    private void setUpToolbar() {
        tvTitle = toolbar.findViewById(R.id.tv_toolbar_title);

        tvTitle.setText(getResources().getString(R.string.app_name));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void openCorrectWebsiteFragment() {
        // Picks the first fragment from the type extra. "create" and "edit" map to their own
        // fragments, and any other value, including "details", falls to the display fragment. With
        // no type extra, no fragment is added.
        if (getIntent().getExtras().getString("type") != null) {
            StringType = getIntent().getStringExtra("type");
            if (StringType != null) {
                // Rebuilds the menu so item visibility matches the newly read mode.
                invalidateOptionsMenu();
                switch (StringType) {
                    case "create":
                        onCreateWebsite();
                        break;
                    case "edit":
                        onEditWebsite();
                        break;
                    default:
                        onDetails();
                        break;
                }
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create_edit, menu);
        MenuItem edit = menu.findItem(R.id.action_edit);
        MenuItem delete = menu.findItem(R.id.action_delete);
        MenuItem password = menu.findItem(R.id.action_password);

        // Visibility per mode: create hides all three items, edit shows only delete, and details
        // shows delete and edit. The password item is hidden in every case. With StringType null,
        // the items keep their menu resource defaults.
        if (StringType != null) {
            switch (StringType) {
                case "create":
                    delete.setVisible(false);
                    password.setVisible(false);
                    edit.setVisible(false);
                    break;
                case "edit":
                    delete.setVisible(true);
                    password.setVisible(false);
                    edit.setVisible(false);
                    break;
                case "details":
                    delete.setVisible(true);
                    edit.setVisible(true);
                    password.setVisible(false);
                    break;
                default:
                    delete.setVisible(false);
                    edit.setVisible(false);
                    password.setVisible(false);
                    break;
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the menu on return, so it reflects any mode change made while the screen was
        // away.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            onBackPressed();
        } else if (itemId == R.id.action_delete) {
            deleteWebsiteFormDatabase();
        } else if (itemId == R.id.action_edit) {
            // The mode is switched first, so the menu rebuilt inside onEditWebsite shows delete
            // and hides edit.
            StringType = "edit";
            onEditWebsite();
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Looks up the record by the intent's id, using 0 when the extra is absent, and deletes it.
     * The screen then closes whether or not the service was set.
     */
    private void deleteWebsiteFormDatabase() {

        int id = getIntent().getIntExtra("id", 0);

        if (noteWebsiteDatabaseService != null) {
            noteWebsiteDatabaseService.deleteWebsite(noteWebsiteDatabaseService.getWebsite(id));
        }
        finish();
    }

    @Override
    public void onEditWebsite() {
        setBundleEdit();
        invalidateOptionsMenu();
        // replace removes whichever fragment is shown, so only one of the three sits in
        // frame_website at a time.
        getFragmentManager().beginTransaction().replace(R.id.frame_website, editFragment).commit();

    }


    @Override
    public void onDetails() {
        setBundleDetails();
        getFragmentManager().beginTransaction().replace(R.id.frame_website, websiteDisplayFragment).commit();
    }

    /**
     * Passes the record id to the display fragment and titles the toolbar with the record's name.
     * getWebsite must return a record for this id, because its name is read with no null check.
     */
    private void setBundleDetails() {
        int id = getIntent().getIntExtra("id", 0);

        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        websiteDisplayFragment.setArguments(bundle);

        ModelWebsite modelWebsite = noteWebsiteDatabaseService.getWebsite(id);
        tvTitle.setText(modelWebsite.getName());
    }

    /**
     * Mirrors setBundleDetails for the edit fragment, with the same requirement that the id
     * resolves to a record.
     */
    private void setBundleEdit() {
        int id = getIntent().getIntExtra("id", 0);

        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        editFragment.setArguments(bundle);
        ModelWebsite modelWebsite = noteWebsiteDatabaseService.getWebsite(id);
        tvTitle.setText(modelWebsite.getName());
    }

    @Override
    public void onCreateWebsite() {
        BundleCreate();
        tvTitle.setText(getString(R.string.create));
        invalidateOptionsMenu();
        getFragmentManager().beginTransaction().replace(R.id.frame_website, createFragment).commit();
    }

    /**
     * Hands the current mode string to the create fragment under "type".
     */
    private void BundleCreate() {
        Bundle bundle = new Bundle();
        bundle.putString("type", StringType);

        createFragment.setArguments(bundle);
    }

    /**
     * Back always closes the activity rather than stepping through fragments, since none of the
     * transactions here are added to the back stack.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
