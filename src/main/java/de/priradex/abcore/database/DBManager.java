package de.priradex.abcore.database;

import android.content.Context;

import de.priradex.abcore.logging.LogIt;

/**
 * A subclass builds its DAOs in initDAOs; the constructor then runs the schema checks.
 */
public abstract class DBManager
{
    protected Context context;
    private static volatile DBManager mDbManager;

    protected DBManager(Context context)
    {
        this.context = context;

        // Add all DAOs to allDAO List
        this.initDAOs();

        // Update all Databases which have autoUpdate Enabled
        DBHelper helper = DBHelper.getHelper(context);
        for (DBDAO dao : helper.allDAOs)
        {
            // Only DAOs whose flag was already set during initDAOs get missing columns added.
            if (dao.autoUpdateDatabase)
            {
                dao.checkForUpdate();
            }
        }
        helper.close();

        System.setProperty("com.j256.ormlite.logger.level", "ERROR");
        LogIt.d(this, "init DB");
    }

    /**
     * This method will be called in constructor
     * of DBManager to initialize all DAOs
     */
    public abstract void initDAOs();

}
