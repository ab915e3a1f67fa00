/*
 * Checks the phonebook dialog the activity opens on start. Entries written straight into the
 * PhonebookDB table must appear sorted by name, and entries created, edited and added through the
 * harness's dialogs must show as rows of name and DNS address. rows() reads each list row through
 * the adapter, and text() reads an edit field of the entry dialog. A fresh harness is made before
 * and closed after each test.
 */
package dk.quarevan.scadaclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Database.PhonebookDB;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1 start and J2 phonebook entries, through the activity's phonebook dialog. */
@RunWith(RobolectricTestRunner.class)
public class PhonebookJobsTest
{
	private PlantHarness h;

	@Before
	public void setUp() throws Exception
	{
		h = new PlantHarness();
	}

	@After
	public void tearDown() throws Exception
	{
		h.close();
	}

	/**
	 * Each row becomes the entry name, one space and the DNS address, for example "Alpha
	 * alpha.plant".
	 */
	private List<String> rows()
	{
		ListView lv = h.phonebookList();
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
		{
			View row = lv.getAdapter().getView(i, null, lv);
			l.add(((TextView) row.findViewById(R.id.phonebookentryname)).getText() + " " + ((TextView) row.findViewById(R.id.phonebookdns)).getText());
		}
		return l;
	}

	private static String text(AlertDialog ad, int id)
	{
		return ((EditText) ad.findViewById(id)).getText().toString();
	}

	@Test
	public void startListsTheStoredEntriesByName()
	{
		// The rows are inserted before start so the activity reads them when it opens. Zeta goes
		// in first, so an Alpha-first list shows sorting by name rather than insert order.
		SQLiteDatabase db = new PhonebookDB(RuntimeEnvironment.getApplication()).getWritableDatabase();
		for (String name : new String[] { "Zeta", "Alpha" })
		{
			ContentValues v = new ContentValues();
			v.put("EntryName", name);
			v.put("DNSaddress", name.toLowerCase() + ".plant");
			v.put("SavePassword", 1);
			db.insert("Phonebook", null, v);
		}
		db.close();
		assertTrue(h.start().isShowing());
		assertEquals("SCADA Client Phonebook", shadowOf(h.phonebook()).getTitle().toString());
		assertEquals(Arrays.asList("Alpha alpha.plant", "Zeta zeta.plant"), rows());
	}

	@Test
	public void createStoresAnEntryAndEditChangesIt()
	{
		h.start();
		assertEquals(0, rows().size());
		h.createEntry("Plant", "operator", "plant1", "PLANT", false);
		assertEquals(Arrays.asList("Plant " + h.host()), rows());
		// Item 2 of entry 0's long-press menu opens the entry dialog filled with the stored
		// values, including the password, with the save box unchecked.
		h.longPressEntry(0, 2);
		AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("Plant", h.host(), "PLANT", "operator", "plant1"), Arrays.asList(text(ad, R.id.EntryName),
				text(ad, R.id.DNSaddress), text(ad, R.id.Domain), text(ad, R.id.Username), text(ad, R.id.Password)));
		assertEquals(false, ((CheckBox) ad.findViewById(R.id.UseStoredPassword)).isChecked());
		// Filling the open dialog changes the one entry in place, so a single renamed row remains.
		h.fillEntry("Boiler house", "guest", "guest1", "PLANT", true);
		assertEquals(Arrays.asList("Boiler house " + h.host()), rows());
		// Annex sorts before Boiler house, so the new entry takes the first row.
		h.createEntry("Annex", "guest", "", "PLANT", false);
		assertEquals(Arrays.asList("Annex " + h.host(), "Boiler house " + h.host()), rows());
	}
}
