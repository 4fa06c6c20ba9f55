/*
 * Holds one selectable language: an `int` icon value, a display name and a language code, all set
 * by the constructor. Public fields and matching getters and setters allow the entries to be read
 * or changed directly.
 */
package two.factor.authenticator.generator.code.ModelClass;

public class LanguageModel {

    public int LanguageIcon;
    public String LanguageName;
    public String LanguageCode;


    public LanguageModel(int languageIcon, String languageName, String languageCode) {
        LanguageIcon = languageIcon;
        LanguageName = languageName;
        LanguageCode = languageCode;
    }

    public String getLanguageCode() {
        return LanguageCode;
    }

    public int getLanguageIcon() {
        return LanguageIcon;
    }

    public String getLanguageName() {
        return LanguageName;
    }

    public void setLanguageCode(String languageCode) {
        LanguageCode = languageCode;
    }

    public void setLanguageIcon(int languageIcon) {
        LanguageIcon = languageIcon;
    }

    public void setLanguageName(String languageName) {
        LanguageName = languageName;
    }
}
