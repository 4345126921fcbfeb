/*
 * Gson request body with the search text and an integer mode, sent as keywords and mode.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 搜索请求参数
 */
public class SearchBody {

    @Expose
    @SerializedName("keywords")
    public String keywords;
    @Expose
    @SerializedName("mode")
    public int mode;

    public SearchBody(String keywords, int mode) {
        this.keywords = keywords;
        this.mode = mode;
    }
}
