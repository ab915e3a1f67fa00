/*
 * Stores text records keyed by an integer ID in a SQLite table, with each Prefix getting its own
 * database file. Every data method takes the SQLiteDatabase as a parameter, and the helper itself
 * holds only the table name. The framework calls onCreate and onUpgrade on the same prefixed file.
 */
package Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MenuDB extends SQLiteOpenHelper {

    /**
     * Set by the constructor from its Prefix; each instance keeps its own.
     */
    private String TABLE_NAME = "MenuDB";
    private static final int DATABASE_VERSION = 1;
    private static final String SHORT_TABLE_NAME = "MenuDB";

    /**
     * The same string names the database file and the table. For example, Prefix "A" gives
     * "_A_MenuDB" for both, so helpers with different prefixes never share rows.
     */
    public MenuDB(Context context, String Prefix) {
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
        db.execSQL ("delete from " + TABLE_NAME);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version bump throws away every stored row: the table is dropped and rebuilt empty, not
        // migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public void insert(
            SQLiteDatabase db,
            String ID,
            String Unparsed
    ) {
        // ID is bound into an INTEGER column, so numeric text such as "12" is stored as 12.
        // Inserting an ID that already exists breaks the primary key, and execSQL throws
        // SQLException.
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
        // Because ID is the key, a non-null ID yields at most one row. Null returns every row in
        // ID order. The caller must close the returned Cursor.
        if(ID != null)
            return db.rawQuery("SELECT Unparsed FROM " + TABLE_NAME + " WHERE (ID = ?) ORDER BY ID", new String[] { ID });
        else
            return db.rawQuery("SELECT Unparsed FROM " + TABLE_NAME + " ORDER BY ID", null);
    }
}
