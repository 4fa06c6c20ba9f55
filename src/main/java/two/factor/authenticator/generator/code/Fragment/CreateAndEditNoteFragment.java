/*
 * Collects a title and free text, stores them as a new note through NoteWebsiteDatabaseService,
 * then finishes the host activity. It is built on the platform android.app.Fragment, so it must be
 * hosted through the platform fragment manager rather than the AndroidX one.
 */
package two.factor.authenticator.generator.code.Fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import two.factor.authenticator.generator.code.Databse.NoteWebsiteDatabaseService;
import two.factor.authenticator.generator.code.Interface.CreateNotesListener;
import two.factor.authenticator.generator.code.ModelClass.ModelNote;
import two.factor.authenticator.generator.code.R;

/**
 * Form for a new note. Saving stores it and closes NotesMainActivity, so the list underneath
 * shows it.
 */
public class CreateAndEditNoteFragment extends Fragment {

    CreateNotesListener listener;
    EditText notes_title;
    EditText notes_description;
    Button btn_create_note;

    public void setListener(CreateNotesListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notes_create_edit, container, false);
        notes_title = view.findViewById(R.id.notes_title);
        notes_description = view.findViewById(R.id.notes_description);
        btn_create_note = view.findViewById(R.id.btn_create_note);

        btn_create_note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNote();
            }
        });
        return view;
    }

    private void createNote() {
        // The title is trimmed before the check and before storing, so a title of only spaces
        // counts as empty. The description is stored exactly as typed.
        String title = notes_title.getText().toString().trim();
        // A title is required; nothing is stored without one.
        if (TextUtils.isEmpty(title)) {
            notes_title.setError(getString(R.string.title_err));
            return;
        }
        ModelNote modelNote = new ModelNote();
        modelNote.setTitle(title);
        modelNote.setText(notes_description.getText().toString());
        // The note is added before the host activity is finished. The error path above returns
        // first, so a missing title stores nothing and keeps the activity open.
        new NoteWebsiteDatabaseService(getActivity()).addNote(modelNote);
        getActivity().finish();
    }
}
