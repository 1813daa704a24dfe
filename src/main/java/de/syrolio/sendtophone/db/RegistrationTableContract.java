/*
 * Holds the names and SQL statements for the local SQLite table of registrations pairing a phone
 * with a computer. Public column names serve queries, and the protected create, drop and truncate
 * statements serve the db package.
 */
package de.syrolio.sendtophone.db;

import android.provider.BaseColumns;

/**
 * Class for a local database.
 * RegistrationTable class implements the base interface for SQL Table columns.
 * It contains constants for all the needed columns
 */

public class RegistrationTableContract {

    private static final String TEXT_TYPE = " TEXT";
    private static final String DATE_TYPE = " DEFAULT CURRENT_TIMESTAMP";
    private static final String INT_TYPE = " INTEGER";
    private static final String BOOLEAN_TYPE = "BOOLEAN";
    private static final String COMMA_SEP = ",";

    /*  Inner class that defines the table contents  */
    public static abstract class RegistrationTable implements BaseColumns {
        public static final String TABLE_NAME = "registration_entries";
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_COMPUTER_ID = "computer_id";
        public static final String COLUMN_NAME_PHONE_ID = "phone_id";
        public static final String COLUMN_NAME_REGISTRATION_DATE = "registration_date";
        public static final String COLUMN_NAME_COMPUTER_NAME = "computer_name";
        public static final String COLUMN_NAME_PHONE_NAME = "phone_name";
        public static final String COLUMN_NAME_PREMIUM = "premium";

        /**
         * _ID is declared INTEGER PRIMARY KEY without AUTOINCREMENT, so in SQLite it aliases the
         * rowid and ids of deleted rows may be reused. The registration date is stored as an
         * INTEGER rather than text.
         */
        protected static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + RegistrationTable.TABLE_NAME + " (" +
                        RegistrationTable._ID + " INTEGER PRIMARY KEY," +
                        RegistrationTable.COLUMN_NAME_ID + TEXT_TYPE + COMMA_SEP +
                        RegistrationTable.COLUMN_NAME_COMPUTER_ID + TEXT_TYPE + COMMA_SEP +
                        RegistrationTable.COLUMN_NAME_PHONE_ID + TEXT_TYPE + COMMA_SEP +
                        RegistrationTable.COLUMN_NAME_COMPUTER_NAME + TEXT_TYPE + COMMA_SEP +
                        RegistrationTable.COLUMN_NAME_PHONE_NAME + TEXT_TYPE + COMMA_SEP +
                        RegistrationTable.COLUMN_NAME_REGISTRATION_DATE + " INTEGER" +
                        " )";

        /**
         * Drops the table and its schema, and does not fail when the table is missing.
         */
        protected static final String SQL_DELETE_TABLE =
                "DROP TABLE IF EXISTS " + TABLE_NAME;

        /**
         * Empties the table while keeping its schema, so it is ready for new registrations.
         */
        protected static final String SQL_TRUNCATE_TABLE =
                "DELETE FROM " + TABLE_NAME;
    }

}
