/*
 * Holds one item of guide content that Gson reads from or writes to JSON. It has a title, a step
 * title, a subtitle and an images value, each tied to its JSON key by @SerializedName.
 */
package two.factor.authenticator.generator.code.guideAuthenticator.ModelClass.GuideModel;

import com.google.gson.annotations.SerializedName;

public class DataItemModel {
    @SerializedName("title")
    public String title;

    @SerializedName("step_title")
    public String step_title;

    @SerializedName("sub_title")
    public String sub_title;

    /**
     * A single String, so Gson fills it from a JSON string value under the key "images".
     */
    @SerializedName("images")
    public String images;

    /**
     * Stores all four arguments as given, with no checks, so null values are kept as they are.
     */
    public DataItemModel(String title, String step_title, String sub_title, String images) {
        this.title = title;
        this.step_title = step_title;
        this.sub_title = sub_title;
        this.images = images;
    }

    @Override
    public String toString() {
        // Wraps each value in single quotes, so a null field prints as 'null'.
        return "DataItemModel{" +
                "title='" + title + '\'' +
                ", step_title='" + step_title + '\'' +
                ", sub_title='" + sub_title + '\'' +
                ", images='" + images + '\'' +
                '}';
    }

    public String getImages() {
        return images;
    }

    public String getStep_title() {
        return step_title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public String getTitle() {
        return title;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setStep_title(String step_title) {
        this.step_title = step_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
