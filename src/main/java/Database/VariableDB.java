/*
 * Stores text records in a per-prefix SQLite table, each with an integer ID plus a UID and a Name
 * that also serve as lookup keys. insert upper-cases UID and Name before storing them, and
 * selectUID and selectName upper-case their argument the same way, so lookups by those columns
 * ignore letter case. onCreate adds an index on UID and one on Name to serve those lookups. The
 * DefaultLocale suppression covers toUpperCase() using the device's default locale.
 */
package Database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

@SuppressLint("DefaultLocale")
public class VariableDB extends SQLiteOpenHelper {

    /**
     * Set by the constructor from its Prefix; each instance keeps its own.
     */
    private String TABLE_NAME = "VariableDB";
    private static final int DATABASE_VERSION = 1;
    private static final String SHORT_TABLE_NAME = "VariableDB";

    public VariableDB(Context context, String Prefix) {
        // Prefix "E" makes both the database file and the table "_E_VariableDB".
        super(context, '_' + Prefix + '_' + SHORT_TABLE_NAME, null, DATABASE_VERSION);
        TABLE_NAME = '_' + Prefix + '_' + SHORT_TABLE_NAME;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL
                (
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                        " (" +
                        "ID INTEGER, " +
                        "UID VARCHAR, " +
                        "Name VARCHAR, " +
                        "Unparsed VARCHAR, " +
                        "PRIMARY KEY (ID)" +
                        ")"
                );
        // Neither index is unique, so several rows can share a UID or a Name. Lookups by those
        // columns can therefore return many rows.
        db.execSQL("Create Index " + TABLE_NAME + "UID_idx ON " + TABLE_NAME + "(UID);");
        db.execSQL("Create Index " + TABLE_NAME + "Name_idx ON " + TABLE_NAME + "(Name);");
    }

    public void delete_all(SQLiteDatabase db) {
        db.execSQL ("delete from " + TABLE_NAME);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Recreating the table after the drop also rebuilds both indexes, which the drop removed.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public void insert(
            SQLiteDatabase db,
            String ID,
            String UID,
            String Name,
            String Unparsed
    ) {
        // UID and Name must be non-null, because toUpperCase() on null throws NullPointerException
        // before anything is written. For example, UID "ab12" and Name "Speed" are stored as
        // "AB12" and "SPEED". A duplicate ID makes execSQL throw SQLException.
        db.execSQL(
                "INSERT INTO " + TABLE_NAME +
                        " (" +
                        "ID, " +
                        "UID, " +
                        "Name, " +
                        "Unparsed" +
                        ") " +
                        "VALUES ( " +
                        "?," +
                        "?," +
                        "?," +
                        "?" +
                        ")",
                new Object[] { ID, UID.toUpperCase(), Name.toUpperCase(), Unparsed }
        );
    }

    /**
     * Matches on the primary key, so a non-null ID yields at most one row. Null lists all rows by
     * ID.
     */
    public Cursor selectID(SQLiteDatabase db, String ID) {
        if(ID != null)
            return db.rawQuery("SELECT Unparsed FROM " + TABLE_NAME + " WHERE (ID = ?) ORDER BY ID", new String[] { ID });
        else
            return db.rawQuery("SELECT Unparsed FROM " + TABLE_NAME + " ORDER BY ID", null);
    }

    public Cursor selectUID(SQLiteDatabase db, String UID) {
        // The argument is upper-cased to match the stored form, so "ab12" finds a row inserted
        // with "Ab12". Null skips the filter and lists every row sorted by UID.
        if(UID != null)
            return db.rawQuery("SELECT Unparsed FROM " + TABLE_NAME + " WHERE (UID = ?) ORDER BY UID", new String[] { UID.toUpperCase() });
        else
            return db.rawQuery("SELECT Unparsed FROM " + TABLE_NAME + " ORDER BY UID", null);
    }

    public Cursor selectName(SQLiteDatabase db, String Name) {
        // Applies the same case folding as selectUID. A Name shared by several rows returns all of
        // them, and their order among equal names is not fixed. Null lists every row by Name.
        if(Name != null)
            return db.rawQuery("SELECT Unparsed FROM " + TABLE_NAME + " WHERE (Name = ?) ORDER BY Name", new String[] { Name.toUpperCase() });
        else
            return db.rawQuery("SELECT Unparsed FROM " + TABLE_NAME + " ORDER BY Name", null);
    }
}
