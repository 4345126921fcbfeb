/*
 * Gson response body whose search_result array maps to a list of SearchResult.
 */
package unnamed;

import java.util.List;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SearchResultBody {

    @Expose
    @SerializedName("search_result")
    public List<SearchResult> searchResult;
}
