/*
 * Reads one note from the database by the id argument and fills a title view and a text view with
 * it. ButterKnife binds the views after inflation and unbinds them when the view is destroyed.
 */
package two.factor.authenticator.generator.code.Fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import two.factor.authenticator.generator.code.Databse.NoteWebsiteDatabaseService;
import two.factor.authenticator.generator.code.Interface.CreateNotesListener;
import two.factor.authenticator.generator.code.ModelClass.ModelNote;
import two.factor.authenticator.generator.code.R;

/**
 * Shows the note of the "id" argument. The views are bound by NotesDetailsFragment_ViewBinding.
 */
public class NotesDetailsFragment extends Fragment {

    CreateNotesListener listener;
    TextView txt_note_desc;
    TextView txt_notes_title;
    Unbinder unbinder;

    public void setListener(CreateNotesListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notes_details, container, false);
        // Binding must come before the setText calls below, because it is what assigns
        // txt_notes_title and txt_note_desc.
        unbinder = ButterKnife.bind(this, view);

        // getArguments must be non-null, so the fragment has to be created with an arguments
        // bundle; a missing "id" key reads as 0.
        int id = getArguments().getInt("id", 0);
        ModelNote modelNote = new NoteWebsiteDatabaseService(getActivity()).getNote(id);
        txt_notes_title.setText(modelNote.getTitle());
        txt_note_desc.setText(modelNote.getText());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound view references so they do not outlive the view.
        unbinder.unbind();
    }
}
