/*
 * Provides two notification channels. One is a per-DAO list of typed listeners, told about each
 * object that is created, updated or deleted. The other is a static, app-wide list of
 * LocalDataUpdateListener that only learns that something changed. Both lists are
 * CopyOnWriteArrayList, so a listener can register or unregister while a notification loop runs,
 * because the loop walks a snapshot. Listeners run synchronously on the notifying thread; DBDAO
 * calls them while holding its lock.
 */
package de.priradex.abcore.database;

import java.util.concurrent.CopyOnWriteArrayList;

public class DBDAOBroadcast<T>
{
    /**
     * This list is public and static with no register method, so callers add to it directly, and
     * it is shared by every instance.
     */
    public static CopyOnWriteArrayList<LocalDataUpdateListener> listeners =
        new CopyOnWriteArrayList<LocalDataUpdateListener>();
    private CopyOnWriteArrayList<DBDAOListener<T>> dbdaoListeners =
        new CopyOnWriteArrayList<DBDAOBroadcast.DBDAOListener<T>>();

    public void registerDBDAOListener(DBDAOListener<T> dbdaoListener)
    {
        // Removing before adding prevents duplicates, and a listener that registers again moves to
        // the end of the call order.
        dbdaoListeners.remove(dbdaoListener);
        dbdaoListeners.add(dbdaoListener);
    }

    public void unregisterDBDAOListener(DBDAOListener<T> dbdaoListener)
    {
        dbdaoListeners.remove(dbdaoListener);
    }

    public void notifyCreate(T obj)
    {
        for (DBDAOListener<T> listener : dbdaoListeners)
        {
            listener.localCreate(obj);
        }
    }

    public void notifyUpdate(T obj)
    {
        for (DBDAOListener<T> listener : dbdaoListeners)
        {
            listener.localUpdate(obj);
        }
    }

    public void notifyDelete(T obj)
    {
        for (DBDAOListener<T> listener : dbdaoListeners)
        {
            listener.localDelete(obj);
        }
    }

    public static interface DBDAOListener<T>
    {
        public void localCreate(T obj);

        public void localUpdate(T obj);

        public void localDelete(T obj);
    }

    /**
     * Notify all registered Listeners that the Database ist changed and they
     * should reload their content
     */
    public static void notifyAllListeners()
    {
        for (LocalDataUpdateListener item : listeners)
        {
            item.localDataWasUpdated();
        }
    }

    /**
     * Listener that is notified when the local data was updated.
     */
    public static interface LocalDataUpdateListener
    {
        public void localDataWasUpdated();
    }
}
