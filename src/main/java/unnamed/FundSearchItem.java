/*
 * Gson model of one fund search hit; unlike FundItem, the rate stays a raw string and the keys are
 * fundname and fundcode.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FundSearchItem {


    @Expose
    @SerializedName("detail_url")
    public String detailUrl;

    @Expose
    @SerializedName("rate")
    public String rate;
    @Expose
    @SerializedName("fundname")
    public String fundName;
    @Expose
    @SerializedName("fundcode")
    public String fundCode;

}
