/*
 * Gson request body wrapping one JsonUtil.ObjectMap, sent under the JSON key chopt_dict.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChooptDictBody {
    @Expose
    @SerializedName("chopt_dict")
    public JsonUtil.ObjectMap chooptDict;

    public ChooptDictBody(JsonUtil.ObjectMap chooptDict) {
        this.chooptDict = chooptDict;
    }
}
