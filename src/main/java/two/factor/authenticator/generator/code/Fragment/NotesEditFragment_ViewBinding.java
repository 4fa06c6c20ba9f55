package two.factor.authenticator.generator.code.Fragment;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import two.factor.authenticator.generator.code.R;

public class NotesEditFragment_ViewBinding implements Unbinder {
    private NotesEditFragment target;

    private View viewBtnEditNote;

    /**
     * target is final because the click listener below captures it.
     */
    public NotesEditFragment_ViewBinding(final NotesEditFragment target, View source) {
        this.target = target;

        View view;
        target.edit_note_txt = Utils.findRequiredViewAsType(source, R.id.edit_note_txt, "field 'edit_note_txt'", EditText.class);
        target.edit_note_title = Utils.findRequiredViewAsType(source, R.id.edit_note_title, "field 'edit_note_title'", EditText.class);
        // The message names editNote, the method that would have no click source if the id were
        // missing.
        view = Utils.findRequiredView(source, R.id.btn_edit_note, "method 'editNote'");
        viewBtnEditNote = view;
        // Debounced: taps that arrive before the main thread re-enables the listener are dropped.
        // A quick double tap calls editNote once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.editNote();
            }
        });
    }

    @Override
    public void unbind() {
        NotesEditFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.edit_note_txt = null;
        target.edit_note_title = null;

        // Clearing the listener drops the view's path to the fragment through the captured target.
        viewBtnEditNote.setOnClickListener(null);
        viewBtnEditNote = null;
    }
}
