/*
 * Stores text pieces in a per-prefix SQLite table, where one ID owns many rows told apart by Seq.
 * The key is the pair (ID, Seq). select returns the Unparsed pieces for an ID in Seq order, so a
 * reader of the cursor gets them back in their numbered order whatever order they were inserted
 * in.
 */
package Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PixelDB extends SQLiteOpenHelper {

    /**
     * Set by the constructor from its Prefix; each instance keeps its own.
     */
    private String TABLE_NAME = "PixelDB";
    private static final int DATABASE_VERSION = 1;
    private static final String SHORT_TABLE_NAME = "PixelDB";

    public PixelDB(Context context, String Prefix) {
        // Prefix "D" names both the database file and the table "_D_PixelDB".
        super(context, '_' + Prefix + '_' + SHORT_TABLE_NAME, null, DATABASE_VERSION);
        TABLE_NAME = '_' + Prefix + '_' + SHORT_TABLE_NAME;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // With the composite key, rows (7, 0) and (7, 1) can coexist, but inserting (7, 0) a
        // second time fails.
        db.execSQL
            (
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                " (" +
                "ID INTEGER, " +
                "Seq INTEGER, " +
                "Unparsed VARCHAR, " +
                "PRIMARY KEY (ID, Seq)" +
                ")"
            );
    }

    public void delete_all(SQLiteDatabase db) {
        db.execSQL ("delete from "+ TABLE_NAME);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // Dropping the table loses every stored piece for every ID.
        onCreate(db);
    }

    public void insert(
            SQLiteDatabase db,
            String ID,
            int Seq,
            String Unparsed
    ) {
        // Seq is boxed into an Integer for binding. A repeated (ID, Seq) pair breaks the key, and
        // execSQL throws SQLException.
        db.execSQL(
            "INSERT INTO " + TABLE_NAME +
                " (" +
                    "ID, " +
                    "Seq, " +
                    "Unparsed" +
                ") " +
                "VALUES ( " +
                "?," +
                "?," +
                "?" +
                ")",
            new Object[] { ID, Seq, Unparsed }
        );
    }

    public Cursor select(
            SQLiteDatabase db,
            String ID
    ) {
        // For example, rows (7, 1, "b") then (7, 0, "a") come back as "a", "b". Without an ID,
        // rows are grouped by ID, each group in Seq order. Only Unparsed is returned, so that
        // cursor does not show where one ID ends.
        if(ID != null)
            return db.rawQuery("SELECT Unparsed FROM " + TABLE_NAME + " WHERE (ID = ?) ORDER BY Seq", new String[] { ID });
        else
            return db.rawQuery("SELECT Unparsed FROM " + TABLE_NAME + " ORDER BY ID, Seq", null);
    }
}
