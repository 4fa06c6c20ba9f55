/*
 * Builds two tabs whose selection toggles which of two layouts is visible; each layout holds a
 * ListView backed by an inner BaseAdapter. The adapters read the websites and notes fields
 * directly on every call. That lets onResume replace those lists with fresh reads from
 * NoteWebsiteDatabaseService and then just notify. onResume also switches each list against its
 * empty-state layout. Click handlers look up the tapped row in the same field lists, so the ids
 * they send come from the data the rows were drawn from.
 */
package two.factor.authenticator.generator.code.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import two.factor.authenticator.generator.code.AdmobAds.AdsConstant;
import two.factor.authenticator.generator.code.Databse.NoteWebsiteDatabaseService;
import two.factor.authenticator.generator.code.ModelClass.ModelNote;
import two.factor.authenticator.generator.code.ModelClass.ModelWebsite;
import two.factor.authenticator.generator.code.R;

/**
 * Lists the saved websites and notes on two tabs. The create buttons open WebsiteMainActivity /
 * NotesMainActivity with "type" "create"; a tap on an entry opens it with "type" "details" and its
 * "id". The lists are read again whenever the screen returns.
 */
public class PasswordManagerActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView tvTitle;
    TabLayout tabLayout;
    View layout_website;
    View layout_notes;
    ListView website_listView;
    ListView notes_list;
    View no_website_layout;
    View no_notes_layout;
    Button btn_create_website;
    Button btn_create_notes;
    FrameLayout ad_frame_layout;
    NoteWebsiteDatabaseService noteWebsiteDatabaseService;
    /**
     * Replaced, not edited, in onResume. The inner adapters and click handlers read the current
     * list through this field.
     */
    List<ModelWebsite> websites = new ArrayList<>();
    List<ModelNote> notes = new ArrayList<>();
    WebsiteAdapter websiteAdapter;
    NoteAdapter noteAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AdsConstant.setLanguage(this);
        super.onCreate(savedInstanceState);
        AdsConstant.setScreenShotFlag(this);
        setContentView(R.layout.activity_password_manager);

        // This one service instance serves every later read in onResume.
        noteWebsiteDatabaseService = new NoteWebsiteDatabaseService(this);
        initFindViewById();
        setUpToolbar();
        // The adapters are attached here with empty lists. The first real load happens in
        // onResume, which follows onCreate.
        initData();

        // A failure while loading the banner is ignored, and the screen then shows no ad.
        try {
            TokenGenerateActivity.admobAdsClass.loadBanner(this, ad_frame_layout);
        } catch (Exception e) {
        }
    }

    private void initFindViewById() {
        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tabLayout);
        layout_website = findViewById(R.id.layout_website);
        layout_notes = findViewById(R.id.layout_notes);
        website_listView = findViewById(R.id.website_listView);
        notes_list = findViewById(R.id.notes_list);
        no_website_layout = findViewById(R.id.no_website_layout);
        no_notes_layout = findViewById(R.id.no_notes_layout);
        btn_create_website = findViewById(R.id.btn_create_website);
        btn_create_notes = findViewById(R.id.btn_create_notes);
        ad_frame_layout = findViewById(R.id.ad_frame_layout);
    }

    private void setUpToolbar() {
        tvTitle = toolbar.findViewById(R.id.tv_toolbar_title);
        tvTitle.setText(getString(R.string.password_manager));
        setSupportActionBar(toolbar);
        // The title is drawn by tvTitle inside the toolbar layout, so the action bar's own title
        // is hidden. The up arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initData() {
        tabLayout.addTab(tabLayout.newTab().setText(R.string.websites));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.notes));
        // Tab 0 shows websites and tab 1 shows notes. Both visibilities are set on each selection,
        // so exactly one layout is shown.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                layout_website.setVisibility(tab.getPosition() == 0 ? View.VISIBLE : View.GONE);
                layout_notes.setVisibility(tab.getPosition() == 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        websiteAdapter = new WebsiteAdapter();
        website_listView.setAdapter(websiteAdapter);
        noteAdapter = new NoteAdapter();
        notes_list.setAdapter(noteAdapter);

        btn_create_website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PasswordManagerActivity.this, WebsiteMainActivity.class);
                // The "type" extra tells WebsiteMainActivity which mode to open in; no id is sent
                // for creation.
                intent.putExtra("type", "create");
                startActivity(intent);
            }
        });
        btn_create_notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PasswordManagerActivity.this, NotesMainActivity.class);
                intent.putExtra("type", "create");
                startActivity(intent);
            }
        });
        website_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PasswordManagerActivity.this, WebsiteMainActivity.class);
                intent.putExtra("type", "details");
                // position indexes the same websites list the adapter drew, so the id belongs to
                // the tapped row.
                intent.putExtra("id", websites.get(position).getId());
                startActivity(intent);
            }
        });
        notes_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PasswordManagerActivity.this, NotesMainActivity.class);
                intent.putExtra("type", "details");
                // Same lookup as for websites, done against the notes list.
                intent.putExtra("id", notes.get(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Entries may have been created, edited or deleted on the screens this one opened.
        websites = noteWebsiteDatabaseService.getAll();
        notes = noteWebsiteDatabaseService.getAllNotes();
        // A notify is enough because the adapters keep no copy; they reread the fields on the next
        // layout pass.
        websiteAdapter.notifyDataSetChanged();
        noteAdapter.notifyDataSetChanged();
        // Each list and its empty layout are set opposite ways, so an empty table shows only the
        // placeholder.
        website_listView.setVisibility(websites.isEmpty() ? View.GONE : View.VISIBLE);
        no_website_layout.setVisibility(websites.isEmpty() ? View.VISIBLE : View.GONE);
        notes_list.setVisibility(notes.isEmpty() ? View.GONE : View.VISIBLE);
        no_notes_layout.setVisibility(notes.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in setUpToolbar.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the outer websites field on each call, so it reflects the list last set in onResume.
     */
    class WebsiteAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return websites.size();
        }

        @Override
        public Object getItem(int position) {
            return websites.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The database id serves as the row id, so row ids stay tied to entries rather than to
            // positions.
            return websites.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is, and only its texts are overwritten. A new row is
            // inflated unattached because ListView adds it itself.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_create_websites, parent, false);
            }
            ModelWebsite modelWebsite = websites.get(position);
            ((TextView) convertView.findViewById(R.id.text_website_name)).setText(modelWebsite.getName());
            ((TextView) convertView.findViewById(R.id.txt_user_name)).setText(modelWebsite.getLogin());
            return convertView;
        }
    }

    /**
     * Same pattern as WebsiteAdapter, applied to the notes field.
     */
    class NoteAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return notes.size();
        }

        @Override
        public Object getItem(int position) {
            return notes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return notes.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_create_notes, parent, false);
            }
            ModelNote modelNote = notes.get(position);
            ((TextView) convertView.findViewById(R.id.text_note_title)).setText(modelNote.getTitle());
            ((TextView) convertView.findViewById(R.id.text_note_description)).setText(modelNote.getText());
            return convertView;
        }
    }
}
