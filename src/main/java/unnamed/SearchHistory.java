package unnamed;

/**
 * One saved keyword. FundSearchCache treats a higher id as a newer entry.
 */
@aes(a = "search_history")
public class SearchHistory {
    @abf(a = "id", g = true)
    @Column(nullable = true)
    private int id;

    @abf(o = true)
    @Column
    private String keyword;

    private SearchHistory(){};

    public SearchHistory(String keyword){
        this.keyword = keyword;
    }

    public int getId() {
        return id;
    }

    public String getKeyword() {
        return keyword;
    }
}
