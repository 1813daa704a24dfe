package de.priradex.abcore.database;

import java.util.ArrayList;

/**
 * Persistence contract for entities of type T. Rows are selected with DBCondition objects. Each
 * condition query comes in three forms: one condition, varargs of conditions, and varargs of
 * condition arrays.
 */
public interface IDBDAO<T>
{

	/**
	 * Stores the object in the database
	 *
	 * @param pEntry Entry to store
	 * @return true if the storing was successful
	 */
	boolean createEntry(final T pEntry);

	/**
	 * Stores the objects in the database
	 *
	 * @param pEntries Entries to store
	 * @return true if all storings were successful
	 */

	boolean createEntries(final T... pEntries);

	/**
	 * Updates the entries in the database with the corresponding object. The
	 * object is identified by is Id.
	 *
	 * @param pEntries Entries to update
	 */
	void updateEntries(final T... pEntries);

	/**
	 * Updates the entries in the database with the corresponding object. The
	 * object is identified by is Id.
	 *
	 * @param pEntries Entries to update
	 */
	void updateEntries(ArrayList<T> pEntries);


	/**
	 * Updates the entry in the database with the corresponding object. The
	 * object is identified by is Id.
	 *
	 * @param pEntry Entry to update
	 */
	void updateEntry(final T pEntry);

	/**
	 * Updates the entry in the database with the corresponding object. The
	 * object is identified by is Id.
	 *
	 * @param pEntry Entry to update
	 * @param pCondition Condition for updating the entry
	 */
	void updateEntryWithCondition(final T pEntry, final DBCondition pCondition);

	/**
	 * Updates the entry in the database with the corresponding object. The
	 * object is identified by is Id.
	 *
	 * @param pEntry Entry to update
	 * @param pConditions Conditions for updating the entry
	 */
	void updateEntryWithConditions(final T pEntry, final DBCondition... pConditions);

	/**
	 * Updates the entry in the database with the corresponding object. The
	 * object is identified by is Id.
	 *
	 * @param pEntry Entry to update
	 * @param pConditions Conditions for updating the entry
	 */
	void updateEntryWithConditions(final T pEntry, final DBCondition[]... pConditions);

	/**
	 * Creates or updates the corresponding object.
	 *
	 * @param pEntry Entry to update
	 */
	void createOrUpdateEntry(final T pEntry);

	/**
	 * Removes the entry from the database. The object is identified by is Id.
	 *
	 * @param pEntry Entry to delete
	 * @return true if the deletion was successful otherwise false.
	 */
	boolean deleteEntry(final T pEntry);

	/**
	 * Removes all entries from the database
	 *
	 * @return true if the deletion was successful
	 */
	boolean deleteAllEntries();

	/**
	 * Returns the number of entries in the lookup table.
	 *
	 * @return Number of entries
	 */
	long getCount();

	/**
	 * Returns the number of entries in the lookup table.
	 *
	 * @param groupByColumn column to group the count by, "" for none
	 * @return Number of entries
	 */
	long getCount(final String groupByColumn);


	/**
	 * Returns the number of entries that match the given condition
	 *
	 * @param pCondition Condition to match.
	 * @return Number of matching entries
	 */
	long getCountWithCondition(final DBCondition pCondition);

	/**
	 * Varargs form of getCountWithCondition. How the conditions are combined is decided by the
	 * implementation.
	 */
	long getCountWithConditions(final DBCondition... pConditions);

	/**
	 * Takes the conditions as a series of arrays, one array per group. How groups combine is
	 * decided by the implementation.
	 */
	long getCountWithConditions(final DBCondition[]... pConditions);


	/**
	 * Returns the number of entries that match the given condition
	 *
	 * @param groupByColumn column to group the count by, "" for none
	 * @param pCondition Condition to match.
	 * @return Number of matching entries
	 */
	long getCountWithCondition(final String groupByColumn, final DBCondition pCondition);

	/**
	 * Varargs form of getCountWithCondition(String, DBCondition).
	 */
	long getCountWithConditions(final String groupByColumn, final DBCondition... pConditions);

	/**
	 * Grouped-array form of the grouped count. Each array is one group of conditions.
	 */
	long getCountWithConditions(final String groupByColumn, final DBCondition[]... pConditions);


	/**
	 * Removes the entries with the given condition from the database. The
	 * condition is created with the DBCondition class in the form of <code>
	 * key1 OPERATOR [value1] AND/OR key2 OPERATOR [value2]</code>
	 *
	 * @param pCondition Condition for identifying the entries.
	 * @return true if the deletion was successful
	 */
	boolean deleteEntriesWithCondition(final DBCondition pCondition);

	/**
	 * Removes the entries with the given condition from the database. The
	 * condition is created with the DBCondition class in the form of <code>
	 * key1 OPERATOR [value1] AND/OR key2 OPERATOR [value2]</code>
	 *
	 * @param pCondition Condition for identifying the entries.
	 * @return true if the deletion was successful
	 */
	boolean deleteEntriesWithConditions(final DBCondition... pCondition);

	/**
	 * Removes the entries with the given condition from the database. The
	 * condition is created with the DBCondition class in the form of <code>
	 * key1 OPERATOR [value1] AND/OR key2 OPERATOR [value2]</code>
	 *
	 * @param pCondition Condition for identifying the entries.
	 * @return true if the deletion was successful
	 */
	boolean deleteEntriesWithConditions(final DBCondition[]... pCondition);

	/**
	 * Returns the last entry for the given column
	 *
	 * @param pColumn     to get the last entry from
	 * @return the entry
	 */
	T getLastEntry(String pColumn);

	/**
	 * Returns the last entry for the given column and the given condition
	 *
	 * @param pColumn    to get the last entry from
	 * @param pCondition to filter the entry
	 * @return the entry
	 */
	T getLastEntryWithCondition(String pColumn, DBCondition pCondition);

	/**
	 * Varargs form of getLastEntryWithCondition. Returns the last entry by pColumn among rows
	 * matching the conditions.
	 */
	T getLastEntryWithConditions(String pColumn, DBCondition... pConditions);

	/**
	 * Grouped-array form of getLastEntryWithConditions. Each array passed is one group of
	 * conditions.
	 */
	T getLastEntryWithConditions(String pColumn, DBCondition[]... pConditions);

	/**
	 * Returns all entries saved in the lookup table.
	 *
	 * @return List with all entries
	 */
	ArrayList<T> getAllEntries();

	/**
	 * Returns the entries saved in the lookup table that fulfil the given
	 * condition
	 *
	 * @param pCondition Condition to fulfil with the entries.
	 * @return List with all entries
	 */
	ArrayList<T> getAllEntriesWithCondition(final DBCondition pCondition);

	/**
	 * Varargs form of getAllEntriesWithCondition. Returns every entry matching the given
	 * conditions.
	 */
	ArrayList<T> getAllEntriesWithConditions(final DBCondition... pConditions);

	/**
	 * Grouped-array form of getAllEntriesWithConditions. Each array passed is one group of
	 * conditions.
	 */
	ArrayList<T> getAllEntriesWithConditions(final DBCondition[]... pConditions);

	/**
	 * Returns the first entry that fulfills the given condition
	 *
	 * @param pCondition Condition to fulfil with the entries.
	 * @return The first entry
	 * that matches the condition.
	 */
	T getEntryWithCondition(final DBCondition pCondition);

	/**
	 * Varargs form of getEntryWithCondition. Returns only the first matching entry.
	 */
	T getEntryWithConditions(final DBCondition... pConditions);

	/**
	 * Grouped-array form of getEntryWithConditions. Each array passed is one group of conditions.
	 */
	T getEntryWithConditions(final DBCondition[]... pConditions);
}
