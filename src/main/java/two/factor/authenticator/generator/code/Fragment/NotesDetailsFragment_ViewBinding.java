package two.factor.authenticator.generator.code.Fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import two.factor.authenticator.generator.code.R;

/**
 * Binds the note title and description TextViews of NotesDetailsFragment. unbind must be called
 * exactly once, when the fragment's view goes away.
 */
public class NotesDetailsFragment_ViewBinding implements Unbinder {

    private NotesDetailsFragment target;

    public NotesDetailsFragment_ViewBinding(NotesDetailsFragment target, View source) {
        this.target = target;

        // Throws if the layout lacks this id or the view is not a TextView.
        target.txt_note_desc = Utils.findRequiredViewAsType(source, R.id.txt_note_desc, "field 'txt_note_desc'", TextView.class);
        target.txt_notes_title = Utils.findRequiredViewAsType(source, R.id.txt_notes_title, "field 'txt_notes_title'", TextView.class);
    }

    @Override
    public void unbind() {
        NotesDetailsFragment target = this.target;
        // A second unbind fails here because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.txt_note_desc = null;
        target.txt_notes_title = null;
    }
}
