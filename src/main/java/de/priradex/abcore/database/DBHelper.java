/*
 * A single shared SQLite open helper for the database file, handed out by getHelper along with a
 * usage count. DBDAO instances add themselves to allDAOs. The helper uses that list to create
 * every registered entity table when the database is first created, and to drop and recreate them
 * all on a version change, which discards stored rows. close only closes the underlying helper
 * once the number of close calls catches up with the number of getHelper calls.
 */
package de.priradex.abcore.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import de.priradex.abcore.logging.LogIt;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class DBHelper extends OrmLiteSqliteOpenHelper
{
    public static final String dbName = "glassistantorm.db";
    /**
     * Raising this makes onUpgrade run on existing databases, which drops and recreates every
     * registered table.
     */
    private static final int DATABASE_VERSION = 1;
    private static final AtomicInteger usageCounter = new AtomicInteger(0);
    private Context mContext;

    ArrayList<DBDAO> allDAOs = new ArrayList<DBDAO>();
    private static DBHelper helper = null;

    /**
     * Constructor
     *
     * @param context context
     */
    private DBHelper(Context context)
    {
        super(context, dbName, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Getting the static instance of DBHelper
     *
     * @param context context
     * @return helper DBHelper
     */
    public static synchronized DBHelper getHelper(Context context)
    {
        // Only the first caller's context is used to build the helper; later contexts are ignored.
        if (helper == null)
        {
            helper = new DBHelper(context);
        }
        // Every call counts, including repeat calls on an existing helper, so each one needs a
        // matching close.
        usageCounter.incrementAndGet();
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
    {
        try
        {
            LogIt.e(this, " Creating Tables");

            // Only DAOs constructed before the database is first opened are in this list.
            // DBDAO.checkForUpdate creates its own table if it is missing.
            for (DBDAO dao : allDAOs)
            {
                TableUtils.createTableIfNotExists(connectionSource, dao.mObj.getClass());
            }
        }
        catch (SQLException e)
        {
            LogIt.e(this, " Could not create DataBase");
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion)
    {
        try
        {
            LogIt.d(this, " on Upgrade");
            for (DBDAO dao : allDAOs)
            {
                // The true flag ignores errors, so a table that does not exist does not abort the
                // upgrade.
                TableUtils.dropTable(connectionSource, dao.mObj.getClass(), true);
            }
            onCreate(database, connectionSource);
        }
        catch (SQLException e)
        {
            LogIt.e(this, "Cant update DataBase");
            throw new RuntimeException(e);
        }
    }

    @Override
    public void close()
    {
        // The counter only reaches zero on the last matching close. For example, after three
        // getHelper calls, the third close is the one that actually closes the database.
        if (usageCounter.decrementAndGet() == 0)
        {
            super.close();
        }
    }
}
