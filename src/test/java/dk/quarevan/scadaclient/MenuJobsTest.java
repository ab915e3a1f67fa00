/*
 * Exercises the logged-on activity's options menu, the comment figure and the back key through a
 * PlantHarness and Robolectric shadows. A menu item is chosen by letting the activity fill a fresh
 * RoboMenu and passing the item found by id to onOptionsItemSelected. List dialogs are read row by
 * row through their adapters, and times shown as text are compared with assertApart at minute
 * precision. A new harness is made before and closed after each test. One test also calls the
 * private parse methods of AlarmEntryList and EventEntryList by reflection with hand-written
 * replies.
 */
package dk.quarevan.scadaclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import BellaTra.AlarmEntryList;
import BellaTra.BellaTraGlobalStatics;
import BellaTra.BellaTraVariable;
import BellaTra.EventEntryList;

import Stubs.ISCServer;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** J14 options menu, J15 comment figure, J17 back key. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest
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
	 * A new RoboMenu is built on every call, so the activity fills the menu again each time. The
	 * idle afterwards lets work posted by the item run before the caller looks.
	 */
	private void select(int id)
	{
		Menu m = new RoboMenu(h.activity);
		h.activity.onCreateOptionsMenu(m);
		h.activity.onOptionsItemSelected(m.findItem(id));
		PlantHarness.idle();
	}

	/** The rows of a list dialog's ListView, each as "first line|second|third", once count rows stay. */
	private List<String> rows(int listId, int count) throws Exception
	{
		ListView lv = (ListView) PlantHarness.latestDialog().findViewById(listId);
		// At the moment count rows exist the list may still be filling. The sleep and idle let it
		// settle, and all rows are then read, possibly more than count.
		PlantHarness.waitFor(() -> lv.getAdapter().getCount() >= count);
		Thread.sleep(300);
		PlantHarness.idle();
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
		{
			View v = lv.getAdapter().getView(i, null, lv);
			String s = "";
			// The column ids depend on the list. Each row joins its index, variable and text with
			// "|" and ends like " [1]|BoilerTemp|Boiler too hot".
			for (int id : listId == R.id.alarm_list ? new int[] { R.id.alarmlist_index, R.id.alarmlist_variable, R.id.alarmlist_text }
					: new int[] { R.id.eventlist_index, R.id.eventlist_variable, R.id.eventlist_text })
				s += (s.isEmpty() ? "" : "|") + ((TextView) v.findViewById(id)).getText();
			l.add(s);
		}
		return l;
	}

	/** Asserts that the times "yyyy/MM/dd HH:mm" the two texts start with lie seconds apart (to a minute). */
	static void assertApart(String later, String earlier, long seconds) throws Exception
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		// Only the first 16 characters are parsed, so both times are cut to the minute. The 60000
		// ms delta absorbs that loss. For example, seconds 3000 expects 3,000,000 ms ± 60,000 ms,
		// with both parsed in the same default time zone.
		assertEquals(later + " / " + earlier, seconds * 1000, f.parse(later.substring(0, 16)).getTime() - f.parse(earlier.substring(0, 16)).getTime(), 60000);
	}

	// J14: Select picture lists the pictures, switches to the chosen one and refuses Service (level 3)
	@Test
	public void selectPicture() throws Exception
	{
		h.logOn();
		select(R.id.optionmenu_picture);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < d.getListView().getAdapter().getCount(); i++)
			names.add(d.getListView().getAdapter().getItem(i).toString());
		assertEquals(Arrays.asList("Overview", "Boiler", "Ventilation", "Service"), names);
		// Item 1 is Boiler in the order just asserted.
		shadowOf(d).clickOnItem(1);
		PlantHarness.waitFor(() -> h.activity.getTitle().toString().equals("SCADA Client [Boiler]"));
		select(R.id.optionmenu_picture);
		// Item 3 is Service. The title must stay on Boiler, and a frame must still draw Boiler
		// room.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		PlantHarness.idle();
		assertEquals("SCADA Client [Boiler]", h.activity.getTitle().toString());
		h.frame();
		assertTrue(h.texts().contains("Boiler room@"));
	}

	// J14: Alarms lists get_alarms.aspx rows; Events lists the last 14 days of get_events.aspx
	@Test
	public void alarmsAndEvents() throws Exception
	{
		h.logOn();
		select(R.id.optionmenu_alarms);
		List<String> a = rows(R.id.alarm_list, 2);
		assertEquals(2, a.size());
		assertTrue(a.get(0), a.get(0).endsWith(" [1]|BoilerTemp|Boiler too hot"));
		assertTrue(a.get(1), a.get(1).endsWith(" [2]|ReturnTemp|Return sensor fault"));
		// The first alarm row must be 3000 s later than the second.
		assertApart(a.get(0), a.get(1), 3000);
		select(R.id.optionmenu_events);
		List<String> e = rows(R.id.event_list, 4);
		assertEquals(4, e.size());
		assertTrue(e.get(0), e.get(0).endsWith(" [1]|BoilerTemp|Boiler too hot"));
		assertTrue(e.get(1), e.get(1).endsWith(" [0]|PumpCmd|Circulation pump started"));
		assertTrue(e.get(2), e.get(2).endsWith("|Setpoint|Setpoint changed to 21.5"));
		assertTrue(e.get(3), e.get(3).endsWith(" [2]|ReturnTemp|Return sensor fault"));
		// The first and last events must be 5 × 86400 − 1800 = 430200 s apart.
		assertApart(e.get(0), e.get(3), 5 * 86400 - 1800);

		// empty numbers in a row count as 0; find passes over an event without a variable
		AlarmEntryList al = new AlarmEntryList();
		// Rows lie between [datastart] and [/datastart], split by a backslash, with fields split
		// by ';'. The second row leaves three number fields empty, and Level and ts must both come
		// out as 0.
		ReflectionHelpers.callInstanceMethod(al, "parseAlarmListData", ClassParameter.from(String.class, "[datastart]{20000000-0000-0000-0000-000000000002};1;0;1;600;85.3;Boiler+too+hot"
				+ "\\{20000000-0000-0000-0000-000000000015};0;1;;;;Return+sensor+fault[/datastart]"));
		assertEquals(2, al.size());
		assertEquals(0, al.get(1).Level);
		assertEquals(0, al.get(1).ts);
		EventEntryList el = new EventEntryList(null, null, null);
		// The first event row has an empty variable field. find must pass over it and return the
		// second row, whose level field is empty and gives 0.
		ReflectionHelpers.callInstanceMethod(el, "parseEventData", ClassParameter.from(String.class, "[datastart]1800;0;;Plant+started"
				+ "\\;;{20000000-0000-0000-0000-000000000002};Boiler+too+hot[/datastart]"));
		assertEquals(0, el.find(UUID.fromString("20000000-0000-0000-0000-000000000002")).Level);
	}

	// J14: Acknowledge resets the alarm locally and on the server; About shows app, version, device id, Company
	@Test
	public void acknowledgeAndAbout() throws Exception
	{
		h.logOn();
		BellaTraVariable v = BellaTraGlobalStatics.findVar("BoilerTemp");
		// Acknowledging waits until the polled state of BoilerTemp reaches 2, so the ack has
		// something to reset.
		PlantHarness.waitFor(() -> v.getVarState() == 2);
		select(R.id.optionmenu_acknowledge);
		assertEquals(1, h.server.count("ack_alarms"));
		// After one ack_alarms request, the server-side flags of BoilerTemp must have both bits of
		// 0x48 clear.
		assertEquals(0, h.server.flags("BoilerTemp") & 0x48);
		// The local ISC state and variable state reach 0 only after a later poll, hence the wait.
		PlantHarness.waitFor(() -> v.getISCstate() == 0 && v.getVarState() == 0);
		select(R.id.optionmenu_about);
		String t = ShadowToast.getTextOfLatestToast();
		assertTrue(t, t.startsWith("SCADA Client\r\n00.01.0022\r\n"));
		assertTrue(t, t.contains("Device ID: " + BellaTraGlobalStatics.m_DeviceUID));
		assertTrue(t, t.endsWith(ISCServer.COMPANY));
	}

	// J15: the comment figure on Overview shows its comments, newest first, each after its time
	@Test
	public void comments() throws Exception
	{
		h.logOn();
		PlantHarness.waitFor(() -> { h.frame(); return h.texts().contains("Burner serviced@"); });
		List<String> t = new ArrayList<String>(Arrays.asList(h.texts().split("\n")));
		int pump = -1, burner = -1;
		for (int i = 0; i < t.size(); i++)
		{
			if (t.get(i).startsWith("Pump noise checked@")) pump = i;
			if (t.get(i).startsWith("Burner serviced@")) burner = i;
		}
		assertTrue(t.get(pump + 1).startsWith("Bearing ok@"));
		// The lines are pump time, "Pump noise checked", "Bearing ok", burner time, "Burner
		// serviced". So burner sits pump + 3 lines down, and each time line comes just before its
		// text. The pump comment must be 47 hours newer.
		assertTrue(pump > 0 && burner == pump + 3);
		assertApart(t.get(pump - 1), t.get(burner - 1), 47 * 3600);
	}

	// J17: back asks "really quit"; No keeps the activity, Yes finishes it
	@Test
	public void backKey() throws Exception
	{
		h.start();
		// No comes first because Yes finishes the activity. onKeyDown must return true, meaning
		// the key was handled.
		for (int button : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE })
		{
			assertTrue(h.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			PlantHarness.idle();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Do you really want to quit?", shadowOf(d).getMessage().toString());
			d.getButton(button).performClick();
			PlantHarness.idle();
			assertEquals(button == AlertDialog.BUTTON_POSITIVE, h.activity.isFinishing());
		}
	}
}
