/*
 * Tests a DBManager subclass whose single DBDAO is built for whichever table class start is given.
 * The first test stores a row with an old class and reopens the table with a class that has two
 * more fields. It then runs creates, grouped queries, counts, updates and deletes, and records
 * every listener callback. The second test checks each condition type and the group-skipping rules
 * on four rows. The third maps field types to ORMLite persisters.
 */
package de.priradex.abcore;

import android.content.Context;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.types.DateType;
import com.j256.ormlite.field.types.IntType;
import com.j256.ormlite.field.types.IntegerObjectType;
import com.j256.ormlite.field.types.LongStringType;
import com.j256.ormlite.field.types.StringType;
import com.j256.ormlite.table.DatabaseTable;

import de.priradex.abcore.database.DBCondition;
import de.priradex.abcore.database.DBConditionType;
import de.priradex.abcore.database.DBDAO;
import de.priradex.abcore.database.DBDAOBroadcast;
import de.priradex.abcore.database.DBManager;
import de.priradex.abcore.database.DataTypes;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static de.priradex.abcore.database.DBConditionType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** A caller's DBManager with a DBDAO for its @DatabaseTable classes. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /** The notes table as the app's first version stores it. */
    @DatabaseTable(tableName = "notes")
    public static class OldNote {
        /**
         * OldNote and Note name the same table "notes", so both describe one set of rows.
         */
        @DatabaseField(generatedId = true) public int id;
        @DatabaseField public String title;
    }

    /** The same table in a later version: two fields added, and the fields private. */
    @DatabaseTable(tableName = "notes")
    public static class Note {
        @DatabaseField(generatedId = true) private int id;
        @DatabaseField private String title;
        @DatabaseField private int prio;
        @DatabaseField private String tag;

        public Note() {
        }

        Note(String title, int prio, String tag) {
            this.title = title;
            this.prio = prio;
            this.tag = tag;
        }

        @Override
        public String toString() {
            return title + prio;
        }
    }

    /** No table name given: ORMLite names the table after the class. */
    @DatabaseTable
    public static class Item {
        @DatabaseField(generatedId = true) public int id;
        @DatabaseField public int n;
        @DatabaseField public String name;
    }

    /** The app's database; initDAOs runs in DBManager's constructor, so the class comes statically. */
    static class Db<T> extends DBManager {
        /**
         * start sets this before each construction; a Db built without start reuses whichever
         * class was set last.
         */
        static Class<?> table;
        DBDAO<T> dao;

        Db(Context context) {
            super(context);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void initDAOs() {
            // The cast is unchecked; it holds only if table was set to the T of this Db.
            dao = new DBDAO<T>(context, (Class<T>) table);
            dao.autoUpdateDatabase = true;
        }
    }

    static <T> DBDAO<T> start(Class<T> table) {
        Db.table = table;
        // Every start opens the same application's database, so rows written through one DAO are
        // read back through the next.
        return new Db<T>(RuntimeEnvironment.getApplication()).dao;
    }

    static DBCondition cond(String column, Object value, DBConditionType type) {
        return new DBCondition(column, value, type);
    }

    @Test
    public void daoStoresQueriesUpdatesDeletesAndTellsItsListener() {
        OldNote old = new OldNote();
        old.title = "old";
        assertTrue(start(OldNote.class).createEntry(old));
        // The next start with the later class: checkForUpdate adds the two columns.
        DBDAO<Note> dao = start(Note.class);
        List<String> heard = new ArrayList<>();
        // A listener that wants only the first change unregisters itself in its callback.
        dao.dbdaoBroadcast.registerDBDAOListener(new DBDAOBroadcast.DBDAOListener<Note>() {
            // This listener removes itself inside its first callback. The other listener still
            // hears a1, giving "once a1, create a1" and no further "once".
            public void localCreate(Note n) { dao.dbdaoBroadcast.unregisterDBDAOListener(this); heard.add("once " + n); }
            public void localUpdate(Note n) { }
            public void localDelete(Note n) { }
        });
        dao.dbdaoBroadcast.registerDBDAOListener(new DBDAOBroadcast.DBDAOListener<Note>() {
            public void localCreate(Note n) { heard.add("create " + n); }
            public void localUpdate(Note n) { heard.add("update " + n); }
            public void localDelete(Note n) { heard.add("delete " + n); }
        });
        // One call stores four notes, and each one fires localCreate in turn.
        assertTrue(dao.createEntries(new Note("a", 1, "x"), new Note("b", 2, "x"), new Note("c", 3, "y"), new Note("d", 4, "y")));
        // The first version's row reads with the new columns.
        assertEquals("old0", dao.getEntryWithCondition(cond("title", "old", EQUALS)).toString());
        // (tag x AND prio >= 2) OR (tag y AND prio < 4)
        assertEquals("[b2, c3]", dao.getAllEntriesWithConditions(
                new DBCondition[] {cond("tag", "x", EQUALS), cond("prio", 2, GREATER_OR_EQUALS)},
                new DBCondition[] {cond("tag", "y", EQUALS), cond("prio", 4, LOWER)}).toString());
        // "%" matches any non-null tag, so the old row with a null tag drops out. false sorts by
        // prio descending: d4, c3, b2, a1.
        assertEquals("[d4, c3, b2, a1]", dao.getAllEntriesWithConditions("prio", false, cond("tag", "%", LIKE)).toString());
        // The count is five: the old row plus the four new ones.
        assertEquals(5, dao.getCount());
        // Grouped, the count is the first group's: the old row, whose tag is null.
        assertEquals(1, dao.getCount("tag"));
        assertEquals("d4", dao.getLastEntry("").toString());

        Note c = dao.getEntryWithConditions(cond("title", "c", EQUALS), cond("tag", "y", EQUALS));
        c.prio = 30;
        // Saving the fetched row fires localUpdate with its new value, heard as "update c30".
        dao.updateEntry(c);
        Note b = dao.getEntryWithConditions(cond("title", "b", EQUALS));
        b.prio = 20;
        // The row matched by the condition is written with b's values and heard as "update b20".
        dao.updateEntryWithConditions(b, cond("title", "b", EQUALS));
        Note e = new Note("e", 5, "z");
        // The first call inserts e, heard as "create e5". The second call updates it, heard as
        // "update e50", because the insert assigned e's generated id.
        dao.createOrUpdateEntry(e);
        e.prio = 50;
        dao.createOrUpdateEntry(e);
        // Ordered by prio, the last entry is e50, above c30.
        assertEquals("e50", dao.getLastEntry("prio").toString());
        // deleteEntry needs e's assigned id, which the first createOrUpdateEntry set.
        assertTrue(dao.deleteEntry(e));
        // This removes a1 and b20, the two rows tagged x, and heard ends with their deletes.
        assertTrue(dao.deleteEntriesWithConditions(cond("tag", "x", EQUALS)));

        // What remains is old0, c30 and d4, in insertion order.
        assertEquals("[old0, c30, d4]", dao.getAllEntries().toString());
        assertEquals("[once a1, create a1, create b2, create c3, create d4, update c30, update b20, create e5, update e50,"
                + " delete e50, delete a1, delete b20]", heard.toString());
    }

    @Test
    public void eachConditionTypeAndGroupRule() {
        DBDAO<Item> dao = start(Item.class);
        // Four rows, with n from 1 to 4 and names item1 to item4.
        for (int n = 1; n <= 4; n++) {
            Item item = new Item();
            item.n = n;
            item.name = "item" + n;
            dao.createEntry(item);
        }
        assertEquals(1, dao.getCountWithCondition(cond("n", 2, EQUALS)));
        assertEquals(3, dao.getCountWithCondition(cond("n", 2, NOT_EQUALS)));
        assertEquals(3, dao.getCountWithCondition(cond("n", 2, GREATER_OR_EQUALS)));
        assertEquals(2, dao.getCountWithCondition(cond("n", 2, GREATER)));
        assertEquals(1, dao.getCountWithCondition(cond("n", 2, LOWER)));
        assertEquals(2, dao.getCountWithCondition(cond("n", 2, LOWER_OR_EQUALS)));
        // "%3" matches only names ending in 3, which is item3.
        assertEquals(1, dao.getCountWithCondition(cond("name", "%3", LIKE)));
        // Values are bound, not spliced into the SQL.
        assertEquals(0, dao.getCountWithCondition(cond("name", "x' OR '1'='1", EQUALS)));
        // Groups are ORed; a null group or one whose first condition is null is skipped.
        assertEquals(3, dao.getCountWithConditions(new DBCondition[] {cond("n", 1, EQUALS)}, null,
                new DBCondition[] {null, cond("n", 2, EQUALS)}, new DBCondition[] {cond("n", 3, EQUALS)},
                new DBCondition[] {cond("n", 4, EQUALS)}));
        // A null condition is no WHERE at all.
        assertEquals(4, dao.getAllEntriesWithCondition(null).size());
    }

    /**
     * Not a table; the test reads these fields only through reflection.
     */
    static class Fields {
        @DatabaseField int i;
        @DatabaseField Integer boxed;
        @DatabaseField String s;
        @DatabaseField Date date;
        @DatabaseField(dataType = DataType.LONG_STRING) String text;
        @DatabaseField DataType unknown;
    }

    @Test
    public void dataTypesMapFieldTypesToPersisters() throws Exception {
        assertSame(IntType.getSingleton(), DataTypes.getDataPersister(Fields.class.getDeclaredField("i")));
        assertSame(IntegerObjectType.getSingleton(), DataTypes.getDataPersister(Fields.class.getDeclaredField("boxed")));
        assertSame(StringType.getSingleton(), DataTypes.getDataPersister(Fields.class.getDeclaredField("s")));
        assertSame(DateType.getSingleton(), DataTypes.getDataPersister(Fields.class.getDeclaredField("date")));
        // The annotation's own data type wins over the field's type.
        assertSame(LongStringType.getSingleton(), DataTypes.getDataPersister(Fields.class.getDeclaredField("text")));
        // A DataType field has no persister, so the lookup gives null.
        assertNull(DataTypes.getDataPersister(Fields.class.getDeclaredField("unknown")));
    }
}
