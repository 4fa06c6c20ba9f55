package two.factor.authenticator.generator.code.ModelClass;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * One row of the notes table. Serializable so ObjectSerializer can snapshot a list of them.
 */
public class ModelNote implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private String text;
    private Date date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Same note when title and text match, as addNoteDB matches rows; id and date differ between a
     * snapshot and the restored table.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ModelNote)) return false;
        ModelNote that = (ModelNote) o;
        return Objects.equals(title, that.title) && Objects.equals(text, that.text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, text);
    }
}
