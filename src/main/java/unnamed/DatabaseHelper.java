package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteOpenHelper {
    private static final String DATABASE_NAME = "gezi.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;

    /**
     * Always built on the application context, whatever context the first caller passes.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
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
    public void a(SQLiteDatabase sqLiteDatabase, aen connectionSource) {
        try {
            aew.a(connectionSource, SearchHistory.class);
            aew.a(connectionSource, SearchResult.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * On a version change the per-table calls run first, then the creation path runs again.
     */
    @Override
    public void a(SQLiteDatabase sqLiteDatabase, aen connectionSource, int oldVersion, int newVersion) {
        try {
            aew.a(connectionSource,SearchHistory.class,true);
            aew.a(connectionSource,SearchResult.class,true);
            a(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        super.close();
        aav.a();
    }

    /**
     * Empties one table. Used before importing fund data and when clearing history.
     */
    public void clearTable(Class clazz) throws SQLException {
        aew.b(a(),clazz);
    }
}
