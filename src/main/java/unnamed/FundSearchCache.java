/*
 * Singleton that serves fund search from a remote service and from a local copy of the fund list
 * in the search_result table. searchFund records the keyword in history and then queries the
 * server, while searchFundLocal runs a substring query on the local table. refreshFundData
 * downloads the full list in an AsyncTask, empties search_result and streams the JSON into it row
 * by row. Search history keeps at most five unique keywords, newest first when read.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.JsonReader;

import com.fenmero.lib_core.GSLog;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solnotor.gezi.api.service.FundService;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * FundSearchCache用于处理软件运行过程中的全部搜索，能为其他业务提供数据支持。
 *
 */
public class FundSearchCache {
    private static FundSearchCache instance;
    private boolean refreshing = false;
    private Context context;
    private final String cacheDir;
    /**
     * Both DAOs stay null if getDao throws in the constructor, and every later query and insert
     * depends on them.
     */
    private Dao<SearchHistory, Integer> historyDao;
    private Dao<SearchResult, Integer> resultDao;

    private FundSearchCache(Context ctx) {
        context = ctx.getApplicationContext();
        cacheDir = context.getCacheDir().getAbsolutePath();
        DatabaseHelper helper = DatabaseHelper.getInstance(ctx);
        try {
            historyDao = helper.getDao(SearchHistory.class);
            resultDao = helper.getDao(SearchResult.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The class lock ensures concurrent first calls build a single instance. Only the context from
     * the first call is ever used.
     */
    public static FundSearchCache getInstance(Context ctx) {
        synchronized (FundSearchCache.class) {
            if (instance == null) {
                instance = new FundSearchCache(ctx);
            }
        }
        return instance;
    }

    public interface SearchCallback {
        public void onResult(List<SearchResult> results);

        public void onError(int code, String message);
    }

    /**
     * 从服务器搜索基金，也会保留搜索记录
     */
    public void searchFund(String keyword, int searchLimit, final SearchCallback callback) {
        // A null or blank keyword fails at once with code -1, before any history write or network
        // call.
        if ((keyword == null || keyword.trim().length() == 0)) {
            if (callback != null) {
                callback.onError(-1, "");
            }
            return;
        }
        //先保存搜索历史记录
        saveSearchHistory(keyword);
        if (callback != null) {
            RetrofitClient.createServiceWithResult(FundService.class).rxSearchFund(new SearchBody(keyword, searchLimit)).subscribe(new ResponseSubscriber<ApiResponse<SearchResultBody>>() {
                @Override
                public void onNext(ApiResponse<SearchResultBody> response) {
                    handleResponse(response);
                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    callback.onError(-1, e.getMessage());
                }

                public void handleResponse(ApiResponse<SearchResultBody> response) {
                    // The server's list is passed straight to the callback and is not written into
                    // the local table.
                    List<SearchResult> result = response.data.searchResult;
                    callback.onResult(result);
                }
            });
        }
    }

    public void searchFundLocal(String keyword, int searchLimit, final SearchCallback callback) {
        // Unlike searchFund, a null callback or a blank keyword returns silently, with no error
        // reported.
        if (callback == null || keyword == null || keyword.trim().length() <= 0) {
            return;
        }
        try {
            QueryBuilder<SearchResult, Integer> builder = resultDao.queryBuilder();
            // Matches the keyword as a substring of either name or code. For example, "12" matches
            // code "001234". A "%" or "_" inside the keyword acts as a LIKE wildcard.
            builder.where().like("fund_name", "%" + keyword + "%").or().like("fund_code", "%" + keyword + "%");
            PreparedQuery<SearchResult> query = builder.prepare();
            List<SearchResult> result = resultDao.query(query);
            // An empty match reports onError(-1, ""), while a SQLException reaches neither
            // callback.
            if (result != null && result.size() > 0) {
                callback.onResult(result);
            } else {
                callback.onError(-1, "");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 在后台下载全部基金数据并导入本地数据库
     */
    public void refreshFundData() {
        // The flag is set in onPreExecute, which runs inside execute() on the calling thread, so a
        // second call made before onPostExecute returns here.
        if (refreshing) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            public void onPreExecute() {
                refreshing = true;
            }

            @Override
            public Void doInBackground(Void... params) {
                //首先下载文件，然后清空数据，导入新数据。
                Response<ResponseBody> result = null;
                InputStream stream = null;
                try {
                    Call<ResponseBody> call = RetrofitClient.createService(FundService.class).downloadAllFundData();
                    // The call runs synchronously because doInBackground is already on a worker
                    // thread.
                    result = call.execute();
                    if (result != null && result.isSuccessful()) {
                        stream = result.body().byteStream();
                        // The table is emptied only after a successful response and before the
                        // import. Rows already inserted stay if the import stops partway.
                        DatabaseHelper.getInstance(context).clearTable(SearchResult.class);
                        importFundData(stream);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (SQLException e) {
                    e.printStackTrace();
                }finally {
                    // The finally block closes the body stream whether the import succeeded,
                    // failed or never started.
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                refreshing = false;
            }
        }.execute();
    }

    /**
     * 导入全部基金数据
     */
    private void importFundData(InputStream stream) {
        if (stream == null) {
            return;
        }
        // Expects a top-level object with a "version" string and a "result" array. Other keys are
        // skipped, and the stream is decoded with the default charset.
        JsonReader reader = new JsonReader(new InputStreamReader(stream));

        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("version")) {
                    String version = reader.nextString();
                    if (version != null) {
                        // The version is stored as soon as its key is read, so it is saved even if
                        // reading the list later fails.
                        AppPrefs.setLocalFundDataVersion(version);
                        GSLog.debug("version", version + ":");
                    }
                } else if (name.equals("result")) {
                    readFundList(reader);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void readFundList(final JsonReader reader) throws IOException, SQLException {
        GSLog.debug("processingStart", ":" + System.currentTimeMillis());
        reader.beginArray();
        while (reader.hasNext()) {
            SearchResult result = readFundItem(reader);
            if (result != null) {
                // fund_code is unique, so a repeated code makes create throw. The SQLException
                // leaves readFundList and ends the import at that item, and importFundData catches
                // it.
                resultDao.create(result);
            }
        }
        reader.endArray();
        GSLog.debug("progressingEnd", ":" + System.currentTimeMillis());
    }

    /**
     * Only the three known keys are read. A missing key leaves its field null, and any other
     * value, nested or not, is skipped.
     */
    private SearchResult readFundItem(final JsonReader reader) throws IOException {
        SearchResult result = new SearchResult();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("fund_name")) {
                result.fundName = reader.nextString();
            } else if (name.equals("fund_code")) {
                result.fundCode = reader.nextString();
            } else if (name.equals("detail_url")) {
                result.detailUrl = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return result;
    }

    public List<String> getSearchHistory() {
        try {
            QueryBuilder<SearchHistory, Integer> builder = historyDao.queryBuilder();
            // Generated ids grow with each insert, so descending id order lists the newest keyword
            // first. The method returns null only on a SQL error.
            builder.orderBy("id", false);
            List<SearchHistory> list = historyDao.query(builder.prepare());
            if (list != null) {
                int len = list.size();
                List<String> newList = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    newList.add(list.get(i).getKeyword());
                }
                return newList;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void saveSearchHistory(String keyword) {
        try {
            SearchHistory history = new SearchHistory(keyword);
            historyDao.create(history);
            // For example, inserting a sixth keyword makes countOf return 6. The row with the
            // lowest id, which is the oldest, is then found and deleted, leaving five. A keyword
            // already stored violates the unique constraint, and create throws before this point.
            if (historyDao.countOf() > 5) {
                historyDao.deleteBuilder();
                QueryBuilder<SearchHistory, Integer> builder = historyDao.queryBuilder();
                builder.orderBy("id", true).limit(1l);
                // get(0) always finds a row here because the count is above five.
                historyDao.deleteById(historyDao.query(builder.prepare()).get(0).getId());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void clearSearchHistory() {
        try {
            DatabaseHelper.getInstance(context).clearTable(SearchHistory.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
