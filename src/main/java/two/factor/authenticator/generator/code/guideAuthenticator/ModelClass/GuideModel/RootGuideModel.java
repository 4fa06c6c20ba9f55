/*
 * Wraps a guide response for Gson. It holds an int under "success" and, under "data", a list of
 * DataItemModel entries that Gson fills one by one from a JSON array.
 */
package two.factor.authenticator.generator.code.guideAuthenticator.ModelClass.GuideModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RootGuideModel {

    @SerializedName("success")
    public int success;

    @SerializedName("data")
    public ArrayList<DataItemModel> data;

    public RootGuideModel(int success, ArrayList<DataItemModel> data) {
        this.success = success;
        this.data = data;
    }

    @Override
    public String toString() {
        // The data part comes from ArrayList.toString, which calls DataItemModel.toString on each
        // entry; a null list prints as null.
        return "RootGuideModel{" +
                "success=" + success +
                ", data=" + data +
                '}';
    }

    public ArrayList<DataItemModel> getData() {
        return data;
    }

    public int getSuccess() {
        return success;
    }

    public void setData(ArrayList<DataItemModel> data) {
        this.data = data;
    }

    public void setSuccess(int success) {
        this.success = success;
    }
}
