package unnamed;

import java.util.List;

/**
 * Wraps the search_result list; the field stays null if it is never set.
 */
public class SearchResultBody {

    @yn
    @yp(a = "search_result")
    public List<SearchResult> searchResult;
}
