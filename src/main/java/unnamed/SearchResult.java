/*
 * Fund row for the search_result table. Gson also fills it from JSON under the same snake_case
 * names.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "search_result")
public class SearchResult {
    @DatabaseField(columnName = "fund_name")
    @Column
    @Expose
    @SerializedName("fund_name")
    public String fundName;

    /**
     * The unique constraint makes a second insert with an existing fund_code fail, which ends a
     * bulk import at that item.
     */
    @DatabaseField(columnName = "fund_code", unique = true)
    @Column(unique = true)
    @Expose
    @SerializedName("fund_code")
    public String fundCode;

    @DatabaseField(columnName = "detail_url")
    @Column
    @Expose
    @SerializedName("detail_url")
    public String detailUrl;
}
