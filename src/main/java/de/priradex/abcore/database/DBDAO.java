/*
 * Generic data access for one ORMLite entity class T: it creates, reads, counts, updates and
 * deletes rows, filtered by DBCondition arrays, and writes are reported to listeners through
 * dbdaoBroadcast. The constructor adds the instance to the shared DBHelper's allDAOs list, builds
 * a template instance of T by reflection and records the entity's id field. The ORMLite DAO itself
 * is created on first use and then cached. Each single-condition and varargs overload wraps its
 * input into a DBCondition[][] and calls the two-dimensional variant, which builds the query. Many
 * methods catch exceptions, log them and return false, null or -1 instead of throwing.
 */
package de.priradex.abcore.database;

import android.content.Context;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DataPersister;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;

import de.priradex.abcore.logging.LogIt;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;

public class DBDAO<T> implements IDBDAO<T>
{

    /**
     * When true, the DBManager constructor calls checkForUpdate on this DAO so that missing
     * columns get added to the table.
     */
    public volatile boolean autoUpdateDatabase = false;
    /**
     * This is a template instance used only for its runtime class, which drives table creation,
     * DAO lookup and log messages; DBHelper reads it as well.
     */
    protected T mObj;
    /**
     * This is a per-instance lock, so each write and the notification that follows it run as one
     * step for this DAO.
     */
    private Object mySynchronizer = new Object();
    /**
     * haveID and idField are set by findIDField. Without an id, deleteEntry never touches the
     * database, and getLastEntryWithConditions has no default column to order by.
     */
    private boolean haveID = false;
    private String idField = "";
    /**
     * This is filled in lazily by getRunExDataDao and reused by every later call.
     */
    private RuntimeExceptionDao<T, Integer> runExDataDao = null;
    public DBDAOBroadcast<T> dbdaoBroadcast = new DBDAOBroadcast<T>();
    Context context;

    /**
     * Any exception here is logged and swallowed. If T cannot be instantiated, the DAO stays
     * registered with DBHelper, but mObj is null and haveID stays false.
     */
    public DBDAO(Context context, Class<T> classT)
    {
        try
        {
            this.context = context;
            // Registering here lets DBHelper.onCreate and onUpgrade create or drop the table for
            // this entity class. Each getHelper call also raises the helper's usage count.
            DBHelper.getHelper(context).allDAOs.add(this);

            mObj = classT.newInstance();

            findIDField();
        }
        catch (Exception e)
        {
            LogIt.e(this, e.getLocalizedMessage());
        }
    }

    /**
     * Scans the annotated fields, starting with the class's own and then moving to its
     * superclasses, and stops at the first one marked id or generatedId. If a subclass and its
     * superclass both declare such a field, the subclass field wins.
     */
    private void findIDField()
    {
        ArrayList<Field> allFields = getFields(mObj.getClass());

        for (Field field : allFields)
        {
            if (field.isAnnotationPresent(DatabaseField.class))
            {
                DatabaseField databaseField = field.getAnnotation(DatabaseField.class);
                if (databaseField.id() || databaseField.generatedId())
                {
                    haveID = true;
                    idField = field.getName();
                    break;
                }
            }
        }

    }

    private ArrayList<Field> getFields(Class<?> clazz)
    {
        ArrayList<Field> fieldList = new ArrayList<Field>();
        for (Field field : clazz.getDeclaredFields())
        {
            if (field.isAnnotationPresent(DatabaseField.class))
            {
                fieldList.add(field);
            }
        }
        if (clazz.getSuperclass() != Object.class)
        {
            fieldList.addAll(getFields(clazz.getSuperclass()));
        }
        return fieldList;
    }

    /**
     * Brings the table in line with the entity class. It creates the table if it is missing, then
     * adds a column for each non-foreign annotated field whose name is not yet among the table's
     * columns, using the SQL type from DataTypes.getDataPersister. Columns are only ever added,
     * never dropped or changed.
     */
    @SuppressWarnings("unchecked")
    void checkForUpdate()
    {
        try
        {
            TableUtils.createTableIfNotExists(getRunExDataDao().getConnectionSource(),
                mObj.getClass());
        }
        catch (SQLException e1)
        {
            e1.printStackTrace();
        }

        // The entity class must carry @DatabaseTable. An empty tableName falls back to the
        // lower-cased simple class name, as ORMLite names the table, e.g. a.b.Item becomes item.
        String tableName = mObj.getClass().getAnnotation(DatabaseTable.class)
            .tableName();
        if (tableName.contentEquals(""))
        {
            tableName = mObj.getClass().getSimpleName().toLowerCase();
        }

        ArrayList<Field> fields = getFields(mObj.getClass());
        // LIMIT 0 returns no rows, but the result still reports the table's column names.
        GenericRawResults<String[]> result = getRunExDataDao().queryRaw(
            "SELECT * FROM " + tableName + " LIMIT 0");

        ArrayList<String> colums = new ArrayList<String>();
        for (String s : result.getColumnNames())
        {
            colums.add(s);
            LogIt.d(this, s);
        }
        try
        {
            result.close();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

        for (Field field : fields)
        {
            if (field.getAnnotation(DatabaseField.class) != null)
            {
                DataPersister dataPersisterType = DataTypes.getDataPersister(field);
                if (field.getAnnotation(DatabaseField.class).foreign())
                {
                    continue;
                }
                if (dataPersisterType != null)
                {
                    // Columns are matched by the Java field name, using exact, case-sensitive
                    // string equality.
                    if (colums.indexOf(field.getName()) < 0)
                    {
                        // The square brackets quote the column name for SQLite, so names that
                        // clash with SQL keywords still work.
                        getRunExDataDao().executeRawNoArgs(
                            "ALTER TABLE " + tableName + " ADD [" + field.getName() + "] "
                                + dataPersisterType.getSqlType());
                        LogIt.d(this,
                            "ALTER TABLE " + tableName + " ADD [" + field.getName() + "] "
                                + dataPersisterType.getSqlType());
                    }
                    else
                    {
                        LogIt.d(this, "field.getName:" + field.getName() + " fieldtype: "
                            + dataPersisterType.getSqlType());
                        colums.remove(field.getName());
                    }
                }
                else
                {
                    LogIt.e(this, "no default DataType for '" + field.getType().getName()
                        + "' exist");
                    // A field type with no persister stops the whole check. The exception is not
                    // caught here, so it reaches the caller, such as the DBManager constructor.
                    throw new RuntimeException("no default DataType for '" + field.getType().getName()
                        + "' exist");
                }
            }
        }
    }

    /**
     * Returns true only when ORMLite reports exactly one row created. Listeners are told about the
     * entry whenever create returns without throwing, even if that count is not 1.
     */
    @Override
    public boolean createEntry(T entry)
    {
        boolean isCreated = false;
        try
        {
            synchronized (mySynchronizer)
            {
                isCreated = getRunExDataDao().create(entry) == 1;
                dbdaoBroadcast.notifyCreate(entry);
            }
        }
        catch (Exception e)
        {
            LogIt.e(this, " \"createEntry\" throw Exception: ", e);
        }

        return isCreated;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean createEntries(T... entries)
    {
        // Keeps inserting after a failure. The result is false if any entry failed, and true for
        // an empty argument list.
        boolean isCreated = true;

        for (T object : entries)
        {
            if (!createEntry(object))
            {
                isCreated = false;
            }
        }

        return isCreated;
    }

    @Override
    public T getEntryWithCondition(DBCondition dbCondition)
    {
        return getEntryWithConditions(dbCondition);
    }

    @Override
    public T getEntryWithConditions(DBCondition... dbConditions)
    {
        return getEntryWithConditions(new DBCondition[][] { dbConditions });
    }

    @SuppressWarnings("unchecked")
    @Override
    public T getEntryWithConditions(DBCondition[]... dbConditionsAnd)
    {
        try
        {
            QueryBuilder<T, Integer> queryBuilder = getRunExDataDao()
                .queryBuilder();
            addConditions(queryBuilder, dbConditionsAnd);
            LogIt.w(this, queryBuilder.prepare().toString());
            // The limit is set after the statement is logged, so the logged SQL does not show it.
            // queryForFirst returns null when no row matches.
            queryBuilder.limit((long) 1);
            return getRunExDataDao().queryForFirst(queryBuilder.prepare());
        }
        catch (SQLException e)
        {
            LogIt.e(
                this,
                mObj.getClass().getSimpleName() + ".getLastEntryWhithConditions(): ",
                e);
        }
        return null;
    }

    @Override
    public ArrayList<T> getAllEntries()
    {
        // A null condition becomes the group {null}. addConditions skips a group whose first
        // element is null, so the query has no WHERE and returns every row.
        return getAllEntriesWithCondition(null);
    }

    @Override
    public ArrayList<T> getAllEntriesWithCondition(DBCondition dbCondition)
    {
        return getAllEntriesWithConditions(dbCondition);
    }

    @Override
    public ArrayList<T> getAllEntriesWithConditions(DBCondition... dbConditions)
    {
        return getAllEntriesWithConditions(new DBCondition[][] { dbConditions });
    }

    @SuppressWarnings("unchecked")
    @Override
    public ArrayList<T> getAllEntriesWithConditions(DBCondition[]... dbConditionsAnd)
    {
        // On failure, the list holds the rows read before the error, or is empty if the query
        // never ran.
        ArrayList<T> elements = null;
        try
        {
            elements = new ArrayList<T>();
            QueryBuilder<T, Integer> queryBuilder = getRunExDataDao()
                .queryBuilder();
            if (dbConditionsAnd != null && dbConditionsAnd.length > 0)
            {
                addConditions(queryBuilder, dbConditionsAnd);
            }

            CloseableIterator<T> iterator = getRunExDataDao().iterator(queryBuilder.prepare());
            // The finally block closes the iterator, which releases the underlying cursor even if
            // reading a row throws.
            try
            {
                while (iterator.hasNext())
                {
                    elements.add(iterator.next());
                }
            }
            finally
            {
                iterator.close();
            }

        }
        catch (Exception e)
        {
            LogIt.e(
                this,
                mObj.getClass().getSimpleName() + ".getAllEntries(): ",
                e);
        }

        return elements;
    }

    public ArrayList<T> getAllEntriesWithCondition(String orderByColumnName, boolean ascending,
                                                   DBCondition dbCondition)
    {
        return getAllEntriesWithConditions(orderByColumnName, ascending, dbCondition);
    }

    public ArrayList<T> getAllEntriesWithConditions(String orderByColumnName, boolean ascending,
                                                    DBCondition... dbConditions)
    {
        return getAllEntriesWithConditions(orderByColumnName, ascending,
            new DBCondition[][] { dbConditions });
    }

    @SuppressWarnings("unchecked")
    public ArrayList<T> getAllEntriesWithConditions(String orderByColumnName, boolean ascending,
                                                    DBCondition[]... dbConditionsAnd)
    {
        ArrayList<T> elements = null;
        try
        {
            elements = new ArrayList<T>();
            QueryBuilder<T, Integer> queryBuilder = getRunExDataDao()
                .queryBuilder();
            if (dbConditionsAnd != null && dbConditionsAnd.length > 0)
            {
                addConditions(queryBuilder, dbConditionsAnd);
            }

            // orderByColumnName must not be null; an empty string means the results are not
            // ordered.
            if (!orderByColumnName.contentEquals(""))
            {
                queryBuilder.orderBy(orderByColumnName, ascending);
            }

            CloseableIterator<T> iterator = getRunExDataDao().iterator(queryBuilder.prepare());
            try
            {
                while (iterator.hasNext())
                {
                    elements.add(iterator.next());
                }
            }
            finally
            {
                iterator.close();
            }

        }
        catch (SQLException e)
        {
            LogIt.e(
                this,
                mObj.getClass().getSimpleName() + ".getAllEntries(): ",
                e);
        }

        return elements;
    }

    @Override
    public T getLastEntry(String orderByColumnName)
    {
        return getLastEntryWithCondition(orderByColumnName, null);
    }

    @Override
    public T getLastEntryWithCondition(String orderByColumnName, DBCondition dbCondition)
    {
        return getLastEntryWithConditions(orderByColumnName, dbCondition);
    }

    @Override
    public T getLastEntryWithConditions(String orderByColumnName, DBCondition... dbConditions)
    {
        return getLastEntryWithConditions(orderByColumnName, new DBCondition[][] { dbConditions });
    }

    /**
     * "Last" means the row with the highest value in the order column, since the sort is
     * descending with LIMIT 1. An empty column name falls back to the id field; for example, with
     * a generatedId field named id, the query becomes ORDER BY id DESC LIMIT 1. With no id and an
     * empty name, no ORDER BY is added, and the first row the database returns is used.
     */
    @SuppressWarnings("unchecked")
    @Override
    public T getLastEntryWithConditions(String orderByColumnName, DBCondition[]... dbConditionsAnd)
    {
        try
        {
            QueryBuilder<T, Integer> queryBuilder = getRunExDataDao()
                .queryBuilder();
            addConditions(queryBuilder, dbConditionsAnd);
            queryBuilder.limit((long) 1);
            if (orderByColumnName.contentEquals("") && this.haveID)
            {
                orderByColumnName = idField;
            }

            if (!orderByColumnName.contentEquals(""))
            {
                queryBuilder.orderBy(orderByColumnName, false);
            }

            return getRunExDataDao().queryForFirst(queryBuilder.prepare());
        }
        catch (SQLException e)
        {
            LogIt.e(
                this,
                mObj.getClass().getSimpleName() + ".getLastEntryWhithConditions(): ",
                e);
        }
        return null;
    }

    @Override
    public long getCount()
    {
        // An empty group column means no GROUP BY, and a null condition means no WHERE, so this
        // counts every row.
        return getCountWithCondition("", null);
    }

    @Override
    public long getCount(String groupByColumn)
    {
        return getCountWithCondition(groupByColumn, null);
    }

    @Override
    public long getCountWithCondition(DBCondition dbCondition)
    {
        // The empty string selects the String-first overload, so this is a count without grouping.
        return getCountWithConditions("", dbCondition);
    }

    @Override
    public long getCountWithConditions(DBCondition... dbConditions)
    {
        return getCountWithConditions("", dbConditions);
    }

    @Override
    public long getCountWithConditions(DBCondition[]... dbConditionsAnd)
    {
        return getCountWithConditions("", dbConditionsAnd);
    }

    @Override
    public long getCountWithCondition(String groupByColumn, DBCondition dbCondition)
    {
        return getCountWithConditions(groupByColumn, dbCondition);
    }

    @Override
    public long getCountWithConditions(String groupByColumn, DBCondition... dbConditions)
    {
        return getCountWithConditions(groupByColumn, new DBCondition[][] { dbConditions });
    }

    @SuppressWarnings("unchecked")
    @Override
    public long getCountWithConditions(String groupByColumn, DBCondition[]... dbConditionsAnd)
    {
        try
        {
            QueryBuilder<T, Integer> queryBuilder = getRunExDataDao()
                .queryBuilder();
            addConditions(queryBuilder, dbConditionsAnd);
            if (!groupByColumn.equals(""))
            {
                queryBuilder.groupBy(groupByColumn);
            }
            // countOf runs a COUNT query built from the same WHERE and GROUP BY.
            return queryBuilder.countOf();
        }
        catch (SQLException e)
        {
            LogIt.e(
                this,
                mObj.getClass().getSimpleName() + ".getCountWhithCondition(): ",
                e);
        }
        // -1 tells the caller the count failed, since a real count is never negative.
        return -1;
    }

    @Override
    public boolean deleteEntry(T entry)
    {
        // ORMLite deletes by the entity's id, so entities without an id field always get false.
        // Listeners are only told when at least one row was removed.
        if (this.haveID)
        {
            boolean isDeleted = false;
            synchronized (mySynchronizer)
            {
                isDeleted = getRunExDataDao().delete(entry) > 0;

                if (isDeleted)
                {
                    dbdaoBroadcast.notifyDelete(entry);
                }
            }
            return isDeleted;
        }
        return false;
    }

    @Override
    public boolean deleteAllEntries()
    {
        // With null conditions, the WHERE clause is empty, so every row is deleted and listeners
        // get one delete notice per row.
        return deleteEntriesWithCondition(null);
    }

    @Override
    public boolean deleteEntriesWithCondition(DBCondition dbCondition)
    {
        return deleteEntriesWithConditions(dbCondition);
    }

    @Override
    public boolean deleteEntriesWithConditions(DBCondition... dbConditions)
    {
        return deleteEntriesWithConditions(new DBCondition[][] { dbConditions });
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean deleteEntriesWithConditions(DBCondition[]... dbConditionsAnd)
    {
        boolean isDeleted = false;
        try
        {
            DeleteBuilder<T, Integer> deleteBuilder = getRunExDataDao()
                .deleteBuilder();
            addConditions(deleteBuilder, dbConditionsAnd);

            synchronized (mySynchronizer)
            {
                // The matching rows are read before the DELETE and inside the lock, so listeners
                // receive the objects that were actually removed. The read uses the same
                // conditions as the delete builder.
                ArrayList<T> elements = getAllEntriesWithConditions(dbConditionsAnd);
                isDeleted = getRunExDataDao().delete(deleteBuilder.prepare()) > 0;

                if (isDeleted)
                {
                    for (T t : elements)
                    {
                        dbdaoBroadcast.notifyDelete(t);
                    }
                }
            }
        }
        catch (Exception e)
        {
            LogIt.e(
                this,
                mObj.getClass().getSimpleName() + ".deleteEntryWhithCondition(): ",
                e);
        }
        return isDeleted;
    }

    @Override
    public void updateEntries(ArrayList<T> entries)
    {
        // Each entry is updated on its own, so one failure is logged and the rest are still
        // written.
        for (T entry : entries)
        {
            updateEntry(entry);
        }
    }

    @Override
    public void updateEntries(T... entries)
    {
        for (T entry : entries)
        {
            updateEntry(entry);
        }
    }

    @Override
    public void updateEntry(T entry)
    {
        try
        {
            synchronized (mySynchronizer)
            {
                // ORMLite updates by id. Listeners are notified whenever the call does not throw,
                // whatever row count it returns.
                getRunExDataDao().update(entry);

                dbdaoBroadcast.notifyUpdate(entry);
            }
        }
        catch (Exception e)
        {
            LogIt.e(
                this,
                mObj.getClass().getSimpleName() + ".updateEntry(): ",
                e);
        }
    }

    /**
     * Holds the lock for the whole call, then reports a create or an update depending on what
     * ORMLite did. Exceptions are logged here and are not rethrown.
     */
    @Override
    public void createOrUpdateEntry(T entry) throws RuntimeException
    {
        synchronized (mySynchronizer)
        {
            try
            {
                Dao.CreateOrUpdateStatus status = getRunExDataDao().createOrUpdate(entry);

                if (status.isCreated())
                {
                    dbdaoBroadcast.notifyCreate(entry);
                }
                else if (status.isUpdated())
                {
                    dbdaoBroadcast.notifyUpdate(entry);
                }
            }
            catch (Exception e)
            {
                LogIt.e(this, mObj.getClass().getSimpleName()
                    + ".createOrUpdateEntry(): ", e);
            }
        }
    }

    @Override
    public void updateEntryWithCondition(T entry, DBCondition dbCondition)
    {
        updateEntryWithConditions(entry, dbCondition);
    }

    @Override
    public void updateEntryWithConditions(T entry, DBCondition... dbConditions)
    {
        updateEntryWithConditions(entry, new DBCondition[][] { dbConditions });
    }

    /**
     * Every annotated field of entry, including superclass fields and the id field, becomes a SET
     * column for all rows that match the conditions. Only if at least one row changed are the
     * matching rows read again and each one reported as updated. The re-read applies the
     * conditions after the update, so rows whose conditioned columns were changed by it are not
     * found again.
     */
    @SuppressWarnings({ "unchecked" })
    @Override
    public void updateEntryWithConditions(T entry, DBCondition[]... dbConditionsAnd)
    {
        try
        {
            UpdateBuilder<T, Integer> ub = getRunExDataDao()
                .updateBuilder();
            addConditions(ub, dbConditionsAnd);
            for (Field field : getFields(entry.getClass()))
            {
                // setAccessible is needed to read private entity fields by reflection.
                field.setAccessible(true);
                if (!field.isAnnotationPresent(DatabaseField.class))
                {
                    continue;
                }
                // The Java field name is used as the column name.
                ub.updateColumnValue(field.getName(), field.get(entry));
            }
            synchronized (mySynchronizer)
            {
                if (getRunExDataDao().update(ub.prepare()) > 0)
                {
                    ArrayList<T> elements = getAllEntriesWithConditions(dbConditionsAnd);
                    for (T t : elements)
                    {
                        dbdaoBroadcast.notifyUpdate(t);
                    }
                }
            }
        }
        catch (Exception e)
        {
            LogIt.e(
                this,
                mObj.getClass().getSimpleName() + ".updateEntry(): ",
                e);
        }
    }

    /**
     * A null condition leaves where unchanged. The first condition is appended directly, and every
     * later one goes after and(); for example, [a EQUALS 1, b GREATER 2] gives a = ? AND b > ?.
     */
    private Where addCondition(Where where, DBCondition dbCondition, boolean isFirst)
        throws SQLException
    {
        if (dbCondition != null)
        {
            if (isFirst)
            {
                return dbCondition.conditionType.addWhere(where, dbCondition);
            }

            where = dbCondition.conditionType.addWhere(where.and(), dbCondition);
        }
        return where;
    }

    /**
     * Chains one group of conditions with AND and returns the resulting Where, or null when the
     * array itself is null.
     */
    private Where addConditions(Where where, DBCondition... dbConditions) throws SQLException
    {
        if (dbConditions != null)
        {
            for (int x = 0; x < dbConditions.length; x++)
            {
                where = addCondition(where, dbConditions[x], x == 0);
            }

            return where;
        }
        else
        {
            return null;
        }
    }

    /**
     * Starts builder.where() with the first group, then combines each later group through
     * where.or. A group that is null, empty or starts with a null condition is skipped. With no
     * usable group, the builder gets no WHERE at all.
     */
    private void addConditions(StatementBuilder builder, DBCondition[]... dbConditionsAnd)
        throws SQLException
    {
        if (dbConditionsAnd != null)
        {
            Where where = null;
            for (int x = 0; x < dbConditionsAnd.length; x++)
            {
                if (x == 0 && dbConditionsAnd[x] != null && dbConditionsAnd[x].length > 0
                    && dbConditionsAnd[x][0] != null)
                {
                    where = addConditions(builder.where(), dbConditionsAnd[x]);
                }
                else if (dbConditionsAnd[x] != null && dbConditionsAnd[x].length > 0
                    && dbConditionsAnd[x][0] != null)
                {
                    where.or(where, addConditions(where, dbConditionsAnd[x]));
                }
            }
        }
    }

    /**
     * Asks DaoManager for a DAO for mObj's class on the shared helper's connection source. Because
     * of caching in getRunExDataDao, this runs once per DBDAO.
     */
    @SuppressWarnings("unchecked")
    private <D extends Dao<?, ?>, T> D getDao() throws SQLException
    {
        return (D) DaoManager.createDao(DBHelper.getHelper(context).getConnectionSource(),
            mObj.getClass());
    }

    /**
     * The DAO is created on the first call and reused after that, so the template class must
     * already be set by then.
     */
    private RuntimeExceptionDao<T, Integer> getRunExDataDao()
    {
        if (runExDataDao == null)
        {
            runExDataDao = getRuntimeExceptionDao();
        }
        return runExDataDao;
    }

    /**
     * Wraps the DAO so that its methods throw unchecked exceptions. If the DAO cannot be created
     * at all, the SQLException is rethrown as a RuntimeException naming the entity class.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private <D extends RuntimeExceptionDao<?, ?>, T> D getRuntimeExceptionDao()
    {
        try
        {
            Dao dao = getDao();
            return (D) new RuntimeExceptionDao(dao);
        }
        catch (SQLException e)
        {
            throw new RuntimeException("Could not create RuntimeExcepitionDao for class "
                + mObj.getClass().getSimpleName(), e);
        }
    }
}
