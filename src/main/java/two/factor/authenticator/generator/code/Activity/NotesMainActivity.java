/*
 * Hosts the note screens in one frame and switches between creating, editing and viewing a note
 * according to the "type" and "id" extras of the launching intent. onCreate applies the saved
 * language before super.onCreate and finds the views. On a fresh start it builds all three
 * fragments with this activity as their listener, then shows the one named by "type". The same
 * type field drives which toolbar items are visible, so each step that changes the shown fragment
 * calls invalidateOptionsMenu. Deleting reads the note id from the intent, removes that note
 * through NoteWebsiteDatabaseService and closes the activity.
 */
package two.factor.authenticator.generator.code.Activity;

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
import two.factor.authenticator.generator.code.Fragment.CreateAndEditNoteFragment;
import two.factor.authenticator.generator.code.Fragment.NotesDetailsFragment;
import two.factor.authenticator.generator.code.Fragment.NotesEditFragment;
import two.factor.authenticator.generator.code.Interface.CreateNotesListener;
import two.factor.authenticator.generator.code.MitUtils.MainApplication;
import two.factor.authenticator.generator.code.R;

public class NotesMainActivity extends AppCompatActivity implements CreateNotesListener {


    FrameLayout ad_frame_layout;
    Toolbar toolbar;
    TextView tvTitle;
    CreateAndEditNoteFragment createAndEditNoteFragment;
    NotesEditFragment notesEditFragment;
    NotesDetailsFragment notesDetailsFragment;
    String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Called before super.onCreate, so the language is in place before setContentView inflates
        // the layout.
        AdsConstant.setLanguage(this);

        super.onCreate(savedInstanceState);
        AdsConstant.setScreenShotFlag(this);
        setContentView(R.layout.activity_notes_main);
        MainApplication.getInstance().LogFirebaseEvent("14", getClass().getSimpleName());
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        initFindViewById();
        initData(savedInstanceState);

        // Banner loading goes through the static ad helper in TokenGenerateActivity; any
        // exception, including one from that field not being set, is swallowed so the notes screen
        // still opens.
        try {
            TokenGenerateActivity.admobAdsClass.loadBanner(this, ad_frame_layout);
        }catch (Exception e){}
    }

    private void initData(Bundle savedInstanceState) {
        // Only a fresh start builds fragments and picks a screen; after recreation these fields
        // are not rebuilt here.
        if (savedInstanceState == null) {
            initFragments();
            seToolbarText();

            if (getIntent().getExtras().getString("type") != null) {
                type = getIntent().getStringExtra("type");
                invalidateOptionsMenu();
                // Any value other than "create" or "edit", including "details", shows the details
                // fragment.
                if (type.equals("create")) {
                    onCreateNote();
                } else if (type.equals("edit")) {
                    onEditNote();
                } else {
                    onDetails();
                }
            }
        }
    }

    /**
     * Each fragment is created once and given this activity as its CreateNotesListener; the
     * switching methods below reuse these instances.
     */
    private void initFragments() {
        createAndEditNoteFragment = new CreateAndEditNoteFragment();
        createAndEditNoteFragment.setListener(this);

        notesEditFragment = new NotesEditFragment();
        notesEditFragment.setListener(this);

        notesDetailsFragment = new NotesDetailsFragment();
        notesDetailsFragment.setListener(this);
    }

    private void initFindViewById() {
        ad_frame_layout = findViewById(R.id.ad_frame_layout);
        toolbar = findViewById(R.id.toolbar);
    }

    private void seToolbarText() {
        tvTitle = toolbar.findViewById(R.id.tv_toolbar_title);
        tvTitle.setText("Note");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public void onEditNote() {
        // The note id comes from the launching intent, 0 when the extra is absent, and is passed
        // to the fragment as its "id" argument.
        int noteId = getIntent().getIntExtra("id", 0);
        Bundle bundle = new Bundle();
        bundle.putInt("id", noteId);
        notesEditFragment.setArguments(bundle);
        invalidateOptionsMenu();
        // The framework fragment manager commits with state loss allowed, so the swap still goes
        // through after state has been saved, though it may not survive a restore.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.create_edit_frame, notesEditFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onDetails() {
        int noteId = getIntent().getIntExtra("id", 0);
        Bundle bundle = new Bundle();
        bundle.putInt("id", noteId);
        notesDetailsFragment.setArguments(bundle);
        invalidateOptionsMenu();
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.create_edit_frame, notesDetailsFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create_edit, menu);
        MenuItem itemEdit = menu.findItem(R.id.action_edit);
        MenuItem itemDelete = menu.findItem(R.id.action_delete);
        MenuItem itemPassword = menu.findItem(R.id.action_password);

        // Details shows edit and delete, edit shows only delete, and create or any other value
        // shows neither.
        if (type.equals("details")) {
            itemDelete.setVisible(true);
            itemEdit.setVisible(true);
            itemPassword.setVisible(false);
        } else if (type.equals("edit")) {
            itemDelete.setVisible(true);
            itemPassword.setVisible(false);
            itemEdit.setVisible(false);
        } else if (type.equals("create")) {
            itemDelete.setVisible(false);
            itemPassword.setVisible(false);
            itemEdit.setVisible(false);
        } else {
            itemDelete.setVisible(false);
            itemEdit.setVisible(false);
            itemPassword.setVisible(false);
        }
        // The password item ends up hidden for every type.
        itemPassword.setVisible(false);

        return true;
    }

    @Override
    public void onCreateNote() {
        Bundle bundle = new Bundle();
        // Only this fragment receives "type" as its argument; the other two receive the note "id".
        bundle.putString("type", type);
        createAndEditNoteFragment.setArguments(bundle);
        tvTitle.setText(getString(R.string.create));
        invalidateOptionsMenu();
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.create_edit_frame, createAndEditNoteFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the menu each time the screen returns so it matches the current type.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_delete) {
            deleteNotes();
        } else if (id == R.id.action_edit) {
            // type is changed before onEditNote so that its invalidateOptionsMenu rebuilds the
            // menu in edit mode, with delete shown and edit hidden.
            type = "edit";
            onEditNote();
        }
        // Every item, handled above or not, is also passed on to super.
        return super.onOptionsItemSelected(item);
    }

    private void deleteNotes() {
        int noteId = getIntent().getIntExtra("id", 0);
        NoteWebsiteDatabaseService databaseService = new NoteWebsiteDatabaseService(this);
        // Looks up the note by the intent's id and deletes that record, after which finish closes
        // the screen.
        databaseService.deleteNote(databaseService.getNote(noteId));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity directly, whatever fragment is showing.
        finish();
    }
}
