/*
 * Keeps text records keyed by an integer ID in a SQLite table whose database file is chosen by
 * Prefix. Callers hand the open SQLiteDatabase to insert, select and delete_all. The class keeps
 * no state beyond its table name.
 */
package Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PartsDB extends SQLiteOpenHelper {

    /**
     * Set by the constructor from its Prefix; each instance keeps its own.
     */
    private String TABLE_NAME = "PartsDB";
    private static final int DATABASE_VERSION = 1;
    private static final String SHORT_TABLE_NAME = "PartsDB";

    /**
     * Prefix "B" makes both the database file and the table "_B_PartsDB". Tables for different
     * prefixes stay separate.
     */
    public PartsDB(Context context, String Prefix) {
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
                "Unparsed VARCHAR, " +
                "PRIMARY KEY (ID)" +
                ")"
            );
    }

    public void delete_all(SQLiteDatabase db) {
        // Empties the table but keeps it and its schema, so inserts can follow at once.
        db.execSQL ("delete from " + TABLE_NAME);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change loses all rows, because the table is recreated from scratch.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public void insert(
            SQLiteDatabase db,
            String ID,
            String Unparsed
    ) {
        // Both values are bound as parameters. A repeated ID violates the primary key and makes
        // execSQL throw SQLException.
        db.execSQL(
            "INSERT INTO " + TABLE_NAME +
                " (" +
                    "ID, " +
                    "Unparsed" +
                ") " +
                "VALUES ( " +
                "?," +
                "?" +
                ")",
            new Object[] { ID, Unparsed }
        );
    }

    public Cursor select(
            SQLiteDatabase db,
            String ID
    ) {
        // A non-null ID matches at most one row, since ID is the key. Null lists all rows by ID.
        // Only the Unparsed column is returned, and the caller closes the Cursor.
        if(ID != null)
            return db.rawQuery("SELECT Unparsed FROM " + TABLE_NAME + " WHERE (ID = ?) ORDER BY ID", new String[] { ID });
        else
            return db.rawQuery("SELECT Unparsed FROM " + TABLE_NAME + " ORDER BY ID", null);
    }
}
