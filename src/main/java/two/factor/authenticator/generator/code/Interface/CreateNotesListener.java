package two.factor.authenticator.generator.code.Interface;

/**
 * Switches NotesMainActivity between its create, edit and details fragments.
 */
public interface CreateNotesListener {

    void onCreateNote();

    void onEditNote();

    void onDetails();
}
