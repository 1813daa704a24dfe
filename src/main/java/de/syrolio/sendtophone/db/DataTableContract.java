/*
 * Holds the names and SQL statements for the local SQLite table of message entries. Column names
 * are public for queries, while the create, drop and truncate statements are protected for the db
 * package. The statements are assembled by concatenating the names with type suffixes.
 */
package de.syrolio.sendtophone.db;

import android.provider.BaseColumns;

/**
 * Class for a local database.
 * DataTable class implements the base interface for SQL Table columns.
 * It contains constants for all the needed columns
 */

public class DataTableContract {

    /**
     * Each type suffix starts with a space so it can be appended right after a column name.
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INTEGER";
    private static final String DATE_TYPE = " DEFAULT CURRENT_TIMESTAMP";
    private static final String COMMA_SEP = ",";


    /*  Inner class that defines the table contents  */
    public static abstract class DataTable implements BaseColumns {
        public static final String TABLE_NAME = "text_entries";
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_SENDER_ID = "sender_name";
        public static final String COLUMN_NAME_PATH = "data_path";
        public static final String COLUMN_NAME_URL = "data_url";
        public static final String COLUMN_NAME_TEXT = "text";
        public static final String COLUMN_NAME_PROGRESS = "progress";
        public static final String COLUMN_NAME_TYPE = "type";
        /**
         * Stored as an INTEGER, unlike the other data columns, which are TEXT.
         */
        public static final String COLUMN_OWN_MESSAGE = "own_data";
        public static final String COLUMN_NAME_TEXT_DATE = "text_date";

        /**
         * _ID uses AUTOINCREMENT, so SQLite does not reuse row ids of deleted entries; the
         * separate id column holds a text id. Progress and text_date are stored as TEXT, and
         * text_date has no default value.
         */
        protected static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + DataTable.TABLE_NAME + " (" +
                        DataTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        DataTable.COLUMN_NAME_ID + TEXT_TYPE + COMMA_SEP +
                        DataTable.COLUMN_NAME_SENDER_ID + TEXT_TYPE + COMMA_SEP +
                        DataTable.COLUMN_NAME_TEXT + TEXT_TYPE + COMMA_SEP +
                        DataTable.COLUMN_NAME_URL + TEXT_TYPE + COMMA_SEP +
                        DataTable.COLUMN_NAME_PATH + TEXT_TYPE + COMMA_SEP +
                        DataTable.COLUMN_NAME_TYPE + TEXT_TYPE + COMMA_SEP +
                        DataTable.COLUMN_NAME_PROGRESS + TEXT_TYPE + COMMA_SEP +
                        DataTable.COLUMN_OWN_MESSAGE + INT_TYPE + COMMA_SEP +
                        DataTable.COLUMN_NAME_TEXT_DATE + TEXT_TYPE +
                        " )";

        /**
         * Removes the table with its schema; IF EXISTS keeps it from failing when the table is
         * absent.
         */
        protected static final String SQL_DELETE_TABLE =
                "DROP TABLE IF EXISTS " + TABLE_NAME;

        /**
         * Deletes every row but keeps the table and its schema.
         */
        protected static final String SQL_TRUNCATE_TABLE =
                "DELETE FROM " + TABLE_NAME;
    }

}
