/*
 * Gson request body carrying one value, sent as the JSON field aip_id.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AipIdBody {
    @Expose
    @SerializedName("aip_id")
    public String aipId;

    public AipIdBody(String aipId) {
        this.aipId = aipId;
    }
}
