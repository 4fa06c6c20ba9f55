package two.factor.authenticator.generator.code.ModelClass;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * One row of the website table. Serializable so ObjectSerializer can snapshot a list of them.
 */
public class ModelWebsite implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String login;
    private String password;
    private String url;
    private String description;
    private Date date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Same entry when name and password match, as addWebsiteDB matches rows; id and date differ
     * between a snapshot and the restored table.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ModelWebsite)) return false;
        ModelWebsite that = (ModelWebsite) o;
        return Objects.equals(name, that.name) && Objects.equals(password, that.password);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, password);
    }
}
