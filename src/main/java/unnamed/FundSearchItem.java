package unnamed;

/**
 * rate stays a raw string here, unlike FundItem, whose rates are parsed.
 */
public class FundSearchItem {


    @yn
    @yp(a = "detail_url")
    public String detailUrl;

    @yn
    @yp(a = "rate")
    public String rate;
    @yn
    @yp(a = "fundname")
    public String fundName;
    @yn
    @yp(a = "fundcode")
    public String fundCode;

}
