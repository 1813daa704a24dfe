/*
 * Stores chat messages and device registrations in two SQLite tables and rebuilds them into
 * Registration objects that carry their Entry lists sorted by timestamp. Each method that opens
 * the database first increments the shared queries counter and ends with closeIfNotQueryLeft,
 * which decrements it and closes the database only at zero. readRegisteredDevices calls
 * readStoredDataFromDB for every row, which goes through readEntriesForRegistry, so the counter is
 * what keeps the database open across that nesting. Messages are tied to a registration by holding
 * its computer id in text_entries.sender_name, and the join and the deletes by computer id or
 * sender name all rely on that.
 */
package de.syrolio.sendtophone.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import de.syrolio.sendtophone.model.Entry;
import de.syrolio.sendtophone.model.Registration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SQLLiteHelper extends SQLiteOpenHelper{


    public static final String DATABASE_NAME = "pushdata.db";


    /**
     * Changing this number runs onUpgrade or onDowngrade, which drop both tables, so every stored
     * message and registration is lost; only version 14 is upgraded in place.
     */
    public static final int DATABASE_VERSION = 15;


    /**
     * Number of calls that have taken the database and not yet released it; it starts at 0. While
     * readRegisteredDevices iterates it is 1, and each nested readEntriesForRegistry raises it to
     * 2 and back to 1, so the database under the outer cursor is not closed mid-loop.
     */
    private int queries = 0;



    public SQLLiteHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The public id column is separate from the autoincrement _id key, and every update and
        // delete matches on id, never on _id.
        sqLiteDatabase.execSQL(
                "CREATE TABLE text_entries ("+
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                        "id TEXT,"+
                        "sender_name TEXT,"+
                        "text TEXT,"+
                        "data_url TEXT,"+
                        "data_path TEXT,"+
                        "type TEXT,"+
                        "progress TEXT,"+
                        "own_data INTEGER,"+
                        "text_date TEXT"+
                        " )"
        );

        // registration_entries stores the premium flag as an integer and the date as text;
        // readRegisteredDevices reads premium back as true only when it equals 1.
        sqLiteDatabase.execSQL(
                "CREATE TABLE registration_entries ("+
                "_id INTEGER PRIMARY KEY,"+
                "id TEXT,"+
                "computer_id TEXT,"+
                "phone_id TEXT,"+
                "computer_name TEXT,"+
                "phone_name TEXT,"+
                "registration_date TEXT,"+
                "premium INTEGER"+
                " )"
        );



    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Version 14 kept the premium flag in registration_date; it gets its own column.
        if (oldVersion == 14) {
            db.execSQL("ALTER TABLE registration_entries ADD COLUMN premium INTEGER");
            db.execSQL("UPDATE registration_entries SET premium = registration_date");
            return;
        }
        // Other versions have no migration: both tables are dropped, then recreated empty by
        // onCreate.
        db.execSQL("DROP TABLE IF EXISTS text_entries");
        db.execSQL("DROP TABLE IF EXISTS registration_entries");

        onCreate(db);
    }

    /**
     * A downgrade has no migration either, so both tables are dropped and recreated empty, losing
     * all stored data.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS text_entries");
        db.execSQL("DROP TABLE IF EXISTS registration_entries");

        onCreate(db);
    }

    public void insertMessageIntoDb(Entry entry)
    {
        queries++;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put("id",entry.getId());
        contentValues.put("sender_name",entry.getSenderId());
        contentValues.put("text",entry.getMessage());
        contentValues.put("data_url",entry.getUrl());
        // A missing file Uri is stored as SQL NULL, and readStoredDataFromDB turns a NULL path
        // back into a null Uri.
        contentValues.put("data_path",entry.getFileUri() !=null ? entry.getFileUri().toString() : null);
        // The boolean goes in as 1 or 0, which is why readers compare own_data with 1.
        contentValues.put("own_data",entry.isOwnMessage());
        contentValues.put("type",entry.getType());
        contentValues.put("text_date",entry.getTimestamp());
        contentValues.put("progress",entry.getProgress());
        db.insert("text_entries", null, contentValues);

        closeIfNotQueryLeft(db);

    }

    /**
     * Builds one Registration per stored row, each loaded with its messages; an empty table skips
     * the loop and returns an empty list.
     */
    public ArrayList<Registration> readRegisteredDevices(){
        queries++;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.query("registration_entries",
                new String[]{
                        "id",
                        "computer_id",
                        "phone_id",
                        "computer_name",
                        "phone_name",
                        "registration_date",
                        "premium",
                },
                null,
                null,
                null,
                null,
                null);

        c.moveToFirst();

        ArrayList<Registration> registrations = new ArrayList<Registration>();
        // The count check is needed because the do-while body would otherwise read from a cursor
        // with no row.
        if (c.getCount() > 0)do {

            String id = c.getString(c.getColumnIndexOrThrow("id"));
            String computerId = c.getString(c.getColumnIndexOrThrow("computer_id"));
            String phoneId = c.getString(c.getColumnIndexOrThrow("phone_id"));
            String computerName = c.getString(c.getColumnIndexOrThrow("computer_name"));
            String phoneName = c.getString(c.getColumnIndexOrThrow("phone_name"));
            String date = c.getString(c.getColumnIndexOrThrow("registration_date"));
            boolean isPremium = c.getInt(c.getColumnIndexOrThrow("premium")) == 1;

            Registration r = new Registration(id,computerName,phoneName,computerId,phoneId,date,new ArrayList<Entry>(),isPremium);
            // The Registration starts with an empty entry list, so readStoredDataFromDB fills it
            // with only this device's messages.
            r = readStoredDataFromDB(r);
            // Each row is inserted at index 0, so the list ends in the reverse of the order the
            // cursor returned; with rows A, B, C it becomes C, B, A.
            registrations.add(0,r);

        }while (c.moveToNext());

        c.close();
        closeIfNotQueryLeft(db);
        return registrations;

    }


    /**
     * Removes every message but leaves all registrations in place.
     */
    public void clearContents(){
        queries++;
        SQLiteDatabase db = this.getWritableDatabase();

        String clearDBQuery = "DELETE FROM text_entries";

        db.execSQL(clearDBQuery);
        closeIfNotQueryLeft(db);

    }

    public void deleteRegistration(Registration registration){
        queries++;
        SQLiteDatabase db = this.getWritableDatabase();

        // The same computer id argument is bound to both deletes: messages whose sender_name
        // equals it, then registrations whose computer_id equals it.
        String[] selectionArgs = {registration.getComputer_id()};
        String condition = " WHERE sender_name = ?";

        String clearDBQuery = "DELETE FROM text_entries"+condition;
        db.execSQL(clearDBQuery, selectionArgs);

        clearDBQuery = "DELETE FROM registration_entries WHERE computer_id = ?";
        db.execSQL(clearDBQuery, selectionArgs);
        closeIfNotQueryLeft(db);

    }

    public void addRegistration(Registration registration){
        queries++;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put("id",registration.getId());
        contentValues.put("phone_id",registration.getPhone_id());
        contentValues.put("computer_id",registration.getComputer_id());
        contentValues.put("phone_name",registration.getPhoneName());
        contentValues.put("computer_name",registration.getComputerName());
        contentValues.put("registration_date",registration.getDate());
        // The premium boolean is stored as 1 or 0, matching the == 1 check in
        // readRegisteredDevices.
        contentValues.put("premium",registration.isPremium());

        db.insert("registration_entries", null, contentValues);
        closeIfNotQueryLeft(db);
    }

    public void updateRegistration(Registration registration){
        queries++;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues args = new ContentValues();
        args.put("id",registration.getId());
        args.put("phone_name",registration.getPhoneName());
        args.put("computer_name",registration.getComputerName());
        args.put("registration_date",registration.getDate());

        args.put("premium",registration.isPremium());
        // The row is found by the triple id, computer_id and phone_id, so those three cannot be
        // changed here; if no row matches, nothing is written.
        db.update("registration_entries", args, "id=? AND computer_id=? AND phone_id=?",
                new String[]{registration.getId(), registration.getComputer_id(), registration.getPhone_id()});


        closeIfNotQueryLeft(db);
    }

    public void clearRegistrationContents(){
        queries++;
        SQLiteDatabase db = this.getWritableDatabase();

        String clearDBQuery = "DELETE FROM registration_entries";

        db.execSQL(clearDBQuery);
        closeIfNotQueryLeft(db);

    }

    public void removeRegistrationContents(String id){
        queries++;
        String condition = " WHERE id = ?";

        SQLiteDatabase db = this.getWritableDatabase();

        String clearDBQuery = "DELETE FROM registration_entries"+condition;

        // The same id value is bound to both deletes: registration rows with that id, then message
        // rows whose id column holds it.
        db.execSQL(clearDBQuery, new Object[]{id});
        clearDBQuery = "DELETE FROM text_entries"+condition;
        db.execSQL(clearDBQuery, new Object[]{id});

        closeIfNotQueryLeft(db);

    }
    /**
     * Removes all messages whose sender_name equals the argument, which for stored messages is a
     * computer id; registrations are kept.
     */
    public void deleteChatContents(String senderName) {
        queries++;
        String condition = " WHERE sender_name = ?";

        SQLiteDatabase db = this.getWritableDatabase();


        String clearDBQuery = "DELETE FROM text_entries"+condition;
        db.execSQL(clearDBQuery, new Object[]{senderName});

        closeIfNotQueryLeft(db);

    }


    /**
     * Joins each message to its registration on computer_id = sender_name, so computerId must be a
     * computer id. The returned cursor is already on its first row, and the caller has to close
     * it.
     */
    public Cursor readEntriesForRegistry(String computerId){
        queries++;
        SQLiteDatabase db = this.getReadableDatabase();

        String all = "SELECT * FROM registration_entries INNER JOIN text_entries ON registration_entries.computer_id=text_entries.sender_name"
                +" WHERE text_entries.sender_name = ?";
        Cursor c = db.rawQuery(all,new String[]{String.valueOf(computerId)});
        c.moveToFirst();
        closeIfNotQueryLeft(db);
        return  c;
    }

    /**
     * Appends to the entry list already held by reg, so entries present before the call are kept
     * and then sorted together with the new ones.
     */
    public Registration readStoredDataFromDB(Registration reg ){


        Cursor c = readEntriesForRegistry(reg.getComputer_id());

        // An empty result skips the loop; the cursor is still closed and the list still sorted.
        if (c.getCount() > 0)do {

            String id = c.getString(c.getColumnIndex("id"));
            String senderId = c.getString(c.getColumnIndex("sender_name"));
            String message = c.getString(c.getColumnIndexOrThrow("text"));
            String url = c.getString(c.getColumnIndexOrThrow("data_url"));
            String time = c.getString(c.getColumnIndexOrThrow("text_date"));
            String uri = c.getString(c.getColumnIndexOrThrow("data_path"));
            Uri fileUri = uri != null ? Uri.parse(uri) : null;
            // own_data was written as 1 or 0, so 1 maps to true and any other value to false.
            boolean isOwnMessage = c.getInt(c.getColumnIndexOrThrow("own_data")) == 1;
            String type = c.getString(c.getColumnIndexOrThrow("type"));
            String progress = c.getString(c.getColumnIndexOrThrow("progress"));
            Entry newEntry = new Entry(id,senderId,message,url,fileUri,time,isOwnMessage,type,progress);
            reg.getEntries().add(newEntry);
        }while (c.moveToNext());
        c.close();


        // Sorts ascending by the timestamp strings using String.compareTo on their characters.
        Collections.sort(reg.getEntries(), new Comparator<Entry>() {
            @Override
            public int compare(Entry lhs, Entry rhs) {
                return lhs.getTimestamp().compareTo(rhs.getTimestamp());
            }
        });

        return reg;

    }


    /**
     * Deletes every message row whose id equals msgId, so duplicates with the same id all go.
     */
    public void removeSingleMsg(String msgId) {
        String condition = " WHERE id = ?";
        queries++;
        SQLiteDatabase db = this.getWritableDatabase();


        String clearDBQuery = "DELETE FROM text_entries"+condition;
        db.execSQL(clearDBQuery, new Object[]{msgId});

        closeIfNotQueryLeft(db);
    }

    public void updateMessageIntoDb(Entry entry) {
        queries++;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues args = new ContentValues();
        args.put("text",entry.getMessage());
        args.put("data_path",entry.getFileUri() !=null ? entry.getFileUri().toString() : null);
        args.put("progress",entry.getProgress());
        args.put("text_date",entry.getTimestamp());

        // Only text, data_path, progress and text_date change; sender, type and own_data stay as
        // first inserted, and an id with no row updates nothing.
        db.update("text_entries", args, "id=?", new String[]{entry.getId()});

        closeIfNotQueryLeft(db);
    }


    // Closes the database once no pending query is left.
    private void closeIfNotQueryLeft(SQLiteDatabase db){
        this.queries--;
        if (queries==0){
            db.close();
        }
    }
}
