/*
 * Holds entries with EntryName, DNSaddress, DomainName, UserName, Password and a SavePassword flag
 * in one SQLite table. Unlike the prefixed helpers, the table and its database file share the
 * fixed name Phonebook, so every instance reads and writes the same data. onCreate also builds an
 * index on EntryName to serve the name lookups. Entries can be inserted, listed, or fetched by row
 * id or by entry name.
 */
package Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PhonebookDB extends SQLiteOpenHelper {

    private static String TABLE_NAME = "Phonebook";
    private final static int DATABASE_VERSION = 1;
    private static final String SHORT_TABLE_NAME = "Phonebook";

    public PhonebookDB(Context context) {
        super(context, TABLE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL
                (
                        "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                                " (" +
                                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                "EntryName VARCHAR, " +
                                "DNSaddress VARCHAR, DomainName VARCHAR, UserName VARCHAR, Password VARCHAR, SavePassword INTEGER" +
                                ")"
                );
        // No IF NOT EXISTS is needed here. onCreate runs only on a fresh database, and onUpgrade
        // drops the table first, which drops this index with it.
        db.execSQL("Create Index " + TABLE_NAME + "EntryName_idx ON " + TABLE_NAME + "(EntryName);");
    }

    public void delete_all(SQLiteDatabase db) {
        db.execSQL ("delete from "+ TABLE_NAME);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading wipes every entry, including stored passwords, and rebuilds the table and its
        // index empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public void insert(
            SQLiteDatabase db,
            String ID,
            String EntryName,
            String DNSaddress,
            String DomainName,
            String UserName,
            String Password,
            int SavePassword
    ) {
        // _id is AUTOINCREMENT, so a null ID lets SQLite assign a new id that is never reused. A
        // given ID must not exist already, or execSQL throws SQLException. SavePassword is stored
        // as an integer.
        db.execSQL(
            "INSERT INTO " + TABLE_NAME +
                " (" +
                    "_id, " +
                    "EntryName, " +
                    "DNSaddress, " +
                    "DomainName, " +
                    "UserName, " +
                    "Password, " +
                    "SavePassword" +
                ") " +
                "VALUES ( " +
                "?," +
                "?," +
                "?," +
                "?," +
                "?," +
                "?," +
                "?" +
                ")",
            new Object[] { ID, EntryName, DNSaddress, DomainName, UserName, Password, SavePassword }
        );
    }

    /**
     * SELECT * returns every column in table order, beginning with _id. A non-null ID matches at
     * most one entry, and null lists all entries by _id.
     */
    public Cursor selectID(SQLiteDatabase db, String ID) {
        if(ID != null)
            return db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE (_id = ?) ORDER BY _id", new String[] { ID });
        else
            return db.rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY _id", null);
    }

    /**
     * Matching is exact and, under SQLite's default collation, case-sensitive. EntryName has no
     * unique rule, so several entries can come back. Null lists all entries sorted by EntryName.
     */
    public Cursor selectName(SQLiteDatabase db, String EntryName) {
        if(EntryName != null)
            return db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE (EntryName = ?) ORDER BY EntryName", new String[] { EntryName });
        else
            return db.rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY EntryName", null);
    }
}
