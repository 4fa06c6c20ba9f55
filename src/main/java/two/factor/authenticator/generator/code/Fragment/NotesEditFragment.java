/*
 * Loads one note by the "id" argument into two fields. On save it writes the edited title and text
 * back into that same note object and updates its row. The note is read in onCreateView and kept
 * in modelNote, so editNote needs the view created first and a listener set through setListener.
 */
package two.factor.authenticator.generator.code.Fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import two.factor.authenticator.generator.code.Databse.NoteWebsiteDatabaseService;
import two.factor.authenticator.generator.code.Interface.CreateNotesListener;
import two.factor.authenticator.generator.code.ModelClass.ModelNote;
import two.factor.authenticator.generator.code.R;

/**
 * Edits the note of the "id" argument; saving updates that row and shows its details. The views
 * and the click are bound by NotesEditFragment_ViewBinding.
 */
public class NotesEditFragment extends Fragment {

    CreateNotesListener listener;
    EditText edit_note_txt;
    EditText edit_note_title;
    Unbinder unbinder;
    /**
     * Kept from onCreateView so the update reuses the loaded note, id included.
     */
    ModelNote modelNote;

    public void setListener(CreateNotesListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notes_edit, container, false);
        unbinder = ButterKnife.bind(this, view);

        // A missing argument reads as id 0.
        int id = getArguments().getInt("id", 0);
        modelNote = new NoteWebsiteDatabaseService(getActivity()).getNote(id);
        edit_note_title.setText(modelNote.getTitle());
        edit_note_txt.setText(modelNote.getText());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    void editNote() {
        String title = edit_note_title.getText().toString().trim();
        // A title is required; nothing is stored without one.
        if (TextUtils.isEmpty(title)) {
            edit_note_title.setError(getString(R.string.title_err));
            return;
        }
        modelNote.setTitle(title);
        // Unlike the title, the text is stored untrimmed and may be empty.
        modelNote.setText(edit_note_txt.getText().toString());
        new NoteWebsiteDatabaseService(getActivity()).updateNote(modelNote);
        // The listener must be set before a save reaches this line.
        listener.onDetails();
    }
}
