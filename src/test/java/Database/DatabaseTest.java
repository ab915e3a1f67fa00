/*
 * Robolectric tests of the SQLite helpers, each built with a context and, except PhonebookDB, a
 * prefix that gives it its own table. ins, sel and clear dispatch on the helper's class so one
 * loop body covers PictureDB and PartsDB, and rows reads one column of every row. Every test
 * empties its table with delete_all first so only its own rows are counted.
 */
package Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest
{
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * The cursor is closed here, so callers must not use it afterwards.
	 */
	private static List<String> rows(Cursor c, int col)
	{
		List<String> l = new ArrayList<String>();
		while (c.moveToNext()) l.add(c.getString(col));
		c.close();
		return l;
	}

	private static void ins(SQLiteOpenHelper h, SQLiteDatabase d, String id, String s)
	{
		// Any helper that is not a PictureDB is cast to PartsDB.
		if (h instanceof PictureDB) ((PictureDB) h).insert(d, id, s); else ((PartsDB) h).insert(d, id, s);
	}

	private static List<String> sel(SQLiteOpenHelper h, SQLiteDatabase d, String id)
	{
		return rows(h instanceof PictureDB ? ((PictureDB) h).select(d, id) : ((PartsDB) h).select(d, id), 0);
	}

	private static void clear(SQLiteOpenHelper h, SQLiteDatabase d)
	{
		if (h instanceof PictureDB) ((PictureDB) h).delete_all(d); else ((PartsDB) h).delete_all(d);
	}

	/** Pictures and parts: numeric ID order, look-up by ID, unique ID, delete_all, each prefix its own database. */
	@Test
	public void picturesAndPartsByIdPerPrefix()
	{
		for (boolean pic : new boolean[] { true, false })
		{
			// Makes a fresh helper of the kind under test for a prefix, so reopening "A" later
			// shows the rows were stored, not held by one object.
			Function<String, SQLiteOpenHelper> make = pfx -> pic ? new PictureDB(ctx, pfx) : new PartsDB(ctx, pfx);
			SQLiteOpenHelper h = make.apply("A");
			SQLiteDatabase a = h.getWritableDatabase();
			clear(h, a);
			ins(h, a, "10", "10;ten");
			ins(h, a, "2", "2;two");
			// Order is numeric: "2" comes before "10", which text order would reverse.
			assertEquals(Arrays.asList("2;two", "10;ten"), sel(h, a, null));
			assertEquals(Arrays.asList("10;ten"), sel(h, a, "10"));
			try
			{
				// A second row with ID 2 must raise SQLException; if insert returns normally, fail
				// is reached.
				ins(h, a, "2", "again");
				fail("duplicate ID accepted");
			}
			catch (SQLException e) { }
			a.close();

			h = make.apply("B");
			SQLiteDatabase b = h.getWritableDatabase();
			// Prefix B sees none of A's rows.
			assertEquals(0, sel(h, b, null).size());
			b.close();

			h = make.apply("A");
			a = h.getWritableDatabase();
			assertEquals(2, sel(h, a, null).size());
			clear(h, a);
			assertEquals(0, sel(h, a, null).size());
			a.close();
		}
	}

	/** Pixels: one ID holds many rows in Seq order; all rows come grouped by ID, then Seq. */
	@Test
	public void pixelsBySeqWithinId()
	{
		PixelDB px = new PixelDB(ctx, "A");
		SQLiteDatabase db = px.getWritableDatabase();
		px.delete_all(db);
		// Inserted out of order; select sorts by Seq within an ID and by ID across IDs, so 3 comes
		// before both rows of 7.
		px.insert(db, "7", 2, "7;c");
		px.insert(db, "3", 1, "3;b");
		px.insert(db, "7", 0, "7;a");
		assertEquals(Arrays.asList("7;a", "7;c"), rows(px.select(db, "7"), 0));
		assertEquals(Arrays.asList("3;b", "7;a", "7;c"), rows(px.select(db, null), 0));
		try
		{
			// The unique key is the pair, so 7 with Seq 0 again is refused although ID 7 alone was
			// repeated without error.
			px.insert(db, "7", 0, "dup");
			fail("duplicate (ID, Seq) accepted");
		}
		catch (SQLException e) { }
		db.close();
	}

	/** Variables: UID and name look-ups ignore case, as the var list's find(name) and find(UUID) use them. */
	@Test
	public void variablesFoundByNameAndUidIgnoringCase()
	{
		VariableDB v = new VariableDB(ctx, "A");
		SQLiteDatabase db = v.getWritableDatabase();
		v.delete_all(db);
		// One UID ends in upper-case A, the other in lower-case b, and each is found with the
		// other case.
		v.insert(db, "0", "20000000-0000-0000-0000-00000000000A", "BoilerTemp", "row0");
		v.insert(db, "1", "20000000-0000-0000-0000-00000000000b", "PumpCmd", "row1");
		assertEquals(Arrays.asList("row0"), rows(v.selectName(db, "boilertemp"), 0));
		assertEquals(Arrays.asList("row1"), rows(v.selectUID(db, "20000000-0000-0000-0000-00000000000b"), 0));
		assertEquals(Arrays.asList("row0"), rows(v.selectUID(db, "20000000-0000-0000-0000-00000000000a"), 0));
		assertEquals(Arrays.asList("row0", "row1"), rows(v.selectID(db, null), 0));
		assertEquals(0, rows(v.selectName(db, "nothing"), 0).size());
		db.close();
	}

	/** Phonebook: the table the dialog writes with ContentValues, listed by name; a name matches exactly. */
	@Test
	public void phonebookListsByEntryName()
	{
		PhonebookDB pb = new PhonebookDB(ctx);
		SQLiteDatabase db = pb.getWritableDatabase();
		pb.delete_all(db);
		for (String n : new String[] { "Plant", "Office" })
		{
			ContentValues cv = new ContentValues();
			cv.put("EntryName", n);
			cv.put("DNSaddress", n + ".host");
			cv.put("DomainName", "D");
			cv.put("UserName", "u");
			cv.put("Password", "p");
			cv.put("SavePassword", 1);
			// Writes straight to the Phonebook table with ContentValues rather than through
			// PhonebookDB.insert.
			db.insert("Phonebook", null, cv);
		}
		Cursor c = pb.selectName(db, null);
		// Listing is by EntryName, so Office comes before Plant though inserted second.
		assertEquals(Arrays.asList("Office", "Plant"), rows(c, c.getColumnIndex("EntryName")));
		c = pb.selectName(db, "Plant");
		assertEquals(Arrays.asList("Plant.host"), rows(c, c.getColumnIndex("DNSaddress")));
		// Name look-up is exact: lower-case "plant" finds nothing.
		assertEquals(0, rows(pb.selectName(db, "plant"), 0).size());
		pb.delete_all(db);
		assertEquals(0, rows(pb.selectName(db, null), 0).size());
		// A null ID lets the database choose _id, which is read back from the first row and then
		// used for selectID.
		pb.insert(db, null, "Home", "Home.host", "HOME", "u", "p", 0);
		c = pb.selectID(db, null);
		c.moveToFirst();
		String id = c.getString(c.getColumnIndex("_id"));
		c.close();
		c = pb.selectID(db, id);
		assertEquals(Arrays.asList("HOME"), rows(c, c.getColumnIndex("DomainName")));
		db.close();
	}

	/** A helper made for one prefix keeps its own table after a helper for another prefix is made. */
	@Test
	public void earlierPrefixKeepsItsTable()
	{
		PictureDB pic = new PictureDB(ctx, "A");
		PartsDB par = new PartsDB(ctx, "A");
		PixelDB pix = new PixelDB(ctx, "A");
		VariableDB var = new VariableDB(ctx, "A");
		MenuDB menu = new MenuDB(ctx, "A");
		SQLiteDatabase[] d = { pic.getWritableDatabase(), par.getWritableDatabase(), pix.getWritableDatabase(), var.getWritableDatabase(), menu.getWritableDatabase() };
		// The B helpers are only constructed, never opened; the A helpers opened before must still
		// write and read their own tables afterwards.
		new PictureDB(ctx, "B");
		new PartsDB(ctx, "B");
		new PixelDB(ctx, "B");
		new VariableDB(ctx, "B");
		new MenuDB(ctx, "B");
		pic.delete_all(d[0]);
		pic.insert(d[0], "1", "1;pic");
		assertEquals(Arrays.asList("1;pic"), rows(pic.select(d[0], null), 0));
		par.delete_all(d[1]);
		par.insert(d[1], "1", "1;par");
		assertEquals(Arrays.asList("1;par"), rows(par.select(d[1], null), 0));
		pix.delete_all(d[2]);
		pix.insert(d[2], "1", 0, "1;pix");
		assertEquals(Arrays.asList("1;pix"), rows(pix.select(d[2], null), 0));
		var.delete_all(d[3]);
		var.insert(d[3], "0", "U", "N", "0;var");
		assertEquals(Arrays.asList("0;var"), rows(var.selectID(d[3], null), 0));
		menu.delete_all(d[4]);
		menu.insert(d[4], "1", "1;menu");
		assertEquals(Arrays.asList("1;menu"), rows(menu.select(d[4], null), 0));
		for (SQLiteDatabase x : d) x.close();
	}
}
