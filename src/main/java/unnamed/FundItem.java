package unnamed;

public class FundItem {

    @yn
    @yp(a = "fund_code")
    public String fundCode;
    @yn
    @yp(a = "fund_name")
    public String fundName;
    @yn
    @yp(a = "created")
    public long created;
    @yn
    @yp(a = "nav")
    public float nav;
    /**
     * The three rate strings are private; read them through the get...Rate methods, which parse
     * them.
     */
    @yn
    @yp(a = "inc_month")
    private String incMonth;
    @yn
    @yp(a = "inc_week")
    private String incWeek;
    @yn
    @yp(a = "inc_day")
    private String incDay;
    @yn
    @yp(a = "top_index")
    public int topIndex;
    @yn
    @yp(a = "index")
    public int index;
    @yn
    @yp(a = "date")
    public String date;
    @yn
    @yp(a = "detail_url")
    public String detailUrl;
    @yn
    @yp(a = "is_monetary")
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

    /**
     * Any string containing "--" gives Float.MIN_VALUE, the smallest positive float; other text
     * must parse, e.g. "1.25" gives 1.25f, or NumberFormatException is thrown.
     */
    private float parseRate(String rate) {
        return rate.contains("--") ? Float.MIN_VALUE : Float.parseFloat(rate);
    }

}
