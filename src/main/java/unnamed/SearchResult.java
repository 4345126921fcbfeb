package unnamed;

/**
 * One row of the local fund table, searched by name and code. fundCode is marked unique.
 */
@aes(a = "search_result")
public class SearchResult {
    @abf(a = "fund_name")
    @Column
    @yn
    @yp(a = "fund_name")
    public String fundName;

    @abf(a = "fund_code", o = true)
    @Column(unique = true)
    @yn
    @yp(a = "fund_code")
    public String fundCode;

    @abf(a = "detail_url")
    @Column
    @yn
    @yp(a = "detail_url")
    public String detailUrl;
}
