/*
 * These tests cover FundSearchCache: the timed fund download after the main screen opens, a
 * refresh that refills the table and survives failed downloads, and a blank search. Row counts are
 * read straight from the SearchResult table. refresh waits on the cache's private refreshing flag,
 * so each download has finished before the next step runs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.solnotor.gezi.AppTest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Job 30: the fund data is downloaded into the local database two seconds after the main screen opens. */
public class FundSearchCacheTest extends AppTest {

    @Test
    public void fundDataArrivesTwoSecondsAfterTheMainScreenOpens() throws SQLException {
        AppPrefs.setGuideVersion(AppConfig.VERSION_CODE);
        launch();
        // The same steps HomeFragmentTest's main() takes to reach the main screen, which next()
        // returns.
        advance(800);
        next();
        // Counting from the main screen: after 1900 ms nothing has been downloaded yet, and the
        // 100 ms that follow reach the 2000 ms mark that starts the download.
        advance(1900);
        assertEquals(0, rows());
        advance(100);
        await("the fund data", () -> rows() == 40);
        // A completed download also stores a data version under local_fund_data_version.
        assertNotNull(AppPrefs.getPrefs().getString("local_fund_data_version", null));
    }

    @Test
    public void aNewDownloadRefillsTheTableAndAFailedOneKeepsIt() throws SQLException {
        refresh();
        DeleteBuilder<SearchResult, ?> stale = DatabaseHelper.getInstance(app).getDao(SearchResult.class).deleteBuilder();
        // Deleting every row except fund 160000 leaves one row, so only a full refill brings the
        // count back to 40.
        stale.where().ne("fund_code", "160000");
        stale.delete();
        refresh();
        assertEquals(40, rows());
        // Neither the 404 answer nor the refused connection below may empty the table; the 40 rows
        // from the last good download stay.
        AppPrefs.setGlobalHost(SERVER + "/gone"); // the server answers 404
        refresh();
        AppPrefs.setGlobalHost("http://127.0.0.1:1"); // nothing listens
        refresh();
        assertEquals(40, rows());
    }

    @Test
    public void aBlankSearchIsOnlyReported() throws SQLException {
        List<String> calls = new ArrayList<>();
        // Whitespace only: the callback must get onError exactly once, never onResult, and no
        // history row is saved.
        FundSearchCache.getInstance(app).searchFund("  ", 0, new FundSearchCache.SearchCallback() {
            @Override
            public void onResult(List<SearchResult> results) {
                calls.add("result");
            }

            @Override
            public void onError(int code, String message) {
                calls.add("error");
            }
        });
        assertEquals(Arrays.asList("error"), calls);
        assertEquals("no blank history", 0, DatabaseHelper.getInstance(app).getDao(SearchHistory.class).countOf());
    }

    private void refresh() {
        FundSearchCache cache = FundSearchCache.getInstance(app);
        cache.refreshFundData();
        // The private field refreshing is read by name, so renaming it breaks this wait.
        await("the download", () -> !ReflectionHelpers.<Boolean>getField(cache, "refreshing"));
    }

    /**
     * SQLException is wrapped in AssertionError so rows() can be called inside await's condition
     * lambdas.
     */
    private long rows() {
        try {
            return DatabaseHelper.getInstance(app).getDao(SearchResult.class).countOf();
        } catch (SQLException e) {
            throw new AssertionError(e);
        }
    }
}
