/*
 * Gson model of one fund entry; the day, week and month changes arrive as strings and are read as
 * floats through parseRate.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FundItem {

    @Expose
    @SerializedName("fund_code")
    public String fundCode;
    @Expose
    @SerializedName("fund_name")
    public String fundName;
    @Expose
    @SerializedName("created")
    public long created;
    @Expose
    @SerializedName("nav")
    public float nav;
    /**
     * Private, so callers reach the three change strings only through the rate getters.
     */
    @Expose
    @SerializedName("inc_month")
    private String incMonth;
    @Expose
    @SerializedName("inc_week")
    private String incWeek;
    @Expose
    @SerializedName("inc_day")
    private String incDay;
    @Expose
    @SerializedName("top_index")
    public int topIndex;
    @Expose
    @SerializedName("index")
    public int index;
    @Expose
    @SerializedName("date")
    public String date;
    @Expose
    @SerializedName("detail_url")
    public String detailUrl;
    @Expose
    @SerializedName("is_monetary")
    public boolean isMonetary;

    public float getIncDayRate() {
        return parseRate(incDay);
    }

    public float getIncMonthRate() {
        return parseRate(incMonth);
    }

    public float getIncWeekRate() {
        return parseRate(incWeek);
    }

    private float parseRate(String rate) {
        // A value containing "--" yields Float.MIN_VALUE, the smallest positive float, instead of
        // a parse; otherwise "1.25" gives 1.25f, and a non-numeric string throws
        // NumberFormatException.
        return rate.contains("--") ? Float.MIN_VALUE : Float.parseFloat(rate);
    }

}
