/*
 * OrmLite open helper for the SQLite database "gezi.db" at version 1, holding the search_history
 * and search_result tables. getInstance hands out one shared helper bound to the application
 * context. onCreate creates both tables, and onUpgrade drops and recreates them, so raising the
 * version erases stored history and fund data. close also clears DaoManager's DAO cache, and
 * clearTable deletes every row of one table.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "gezi.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;

    public static synchronized DatabaseHelper getInstance(Context context) {
        // Keeps the application context rather than the caller's context, so the long-lived
        // singleton does not hold on to an activity.
        context = context.getApplicationContext();
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, SearchHistory.class);
            TableUtils.createTable(connectionSource, SearchResult.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag ignores errors, such as a missing table, so the upgrade proceeds to
            // recreate both tables.
            TableUtils.dropTable(connectionSource,SearchHistory.class,true);
            TableUtils.dropTable(connectionSource,SearchResult.class,true);
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        super.close();
        // Clearing the DAO cache after closing makes later getDao calls build new DAOs instead of
        // reusing ones made for the closed connection.
        DaoManager.clearCache();
    }

    public void clearTable(Class clazz) throws SQLException {
        TableUtils.clearTable(getConnectionSource(),clazz);
    }
}
