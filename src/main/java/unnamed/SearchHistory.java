/*
 * ORMLite entity for the search_history table, with a generated integer id and a unique keyword.
 * ORMLite needs the private no-argument constructor, and callers use the keyword constructor.
 */
package unnamed;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "search_history")
public class SearchHistory {
    /**
     * Generated ids grow with each insert, and FundSearchCache orders history by this column.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    @Column(nullable = true)
    private int id;

    @DatabaseField(unique = true)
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
