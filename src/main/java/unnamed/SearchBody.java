package unnamed;

/**
 * 搜索请求参数
 */
public class SearchBody {

    @yn
    @yp(a = "keywords")
    public String keywords;
    @yn
    @yp(a = "mode")
    public int mode;

    /**
     * keywords is stored as given; mode is sent as a plain int.
     */
    public SearchBody(String keywords, int mode) {
        this.keywords = keywords;
        this.mode = mode;
    }
}
