package dk.quarevan.scadaclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import BellaTra.BellaTraGlobalStatics;

import Interface.CBEntry;
import Interface.DatePickerDialog;
import Interface.DoubleEntry;
import Interface.FlatMenu;
import Interface.JTDLEntry;
import Interface.TimePickerDialog;
import Interface.Timers;
import Interface.WeekTimePickerDialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScriptMenuJobsTest
{
	/**
	 * A new harness for each test, because its constructor resets the client's shared statics and
	 * starts a fresh server.
	 */
	private PlantHarness h;

	/**
	 * A scratch folder for the plant copy that a test edits; JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder m_plant = new TemporaryFolder();

	@Before
	public void setUp() throws Exception
	{
		h = new PlantHarness();
	}

	@After
	public void tearDown() throws Exception
	{
		// Stops the client's threads and the server even when a test fails, so the next test
		// starts without them.
		h.close();
	}

	/** J12: a single tap on the push button runs ResetCmd=1; double taps run MENU and PICTURE Boiler. */
	@Test
	public void scriptsRunOnTaps() throws Exception
	{
		h.logOn();
		// A single tap at the push button; the set_var query is checked as sent and the server's
		// variable as changed.
		h.tap(270, 220, false);
		assertTrue(h.server.queries("set_var.aspx").contains("ResetCmd=1.0"));
		assertEquals(1.0, h.server.value("ResetCmd"), 0);
		h.tap(310, 275, true);
		FlatMenu fm = shown(FlatMenu.class);
		assertEquals("Heating", shadowOf(fm).getTitle());
		// The menu is dismissed before the next double tap so that shown() and latestDialog()
		// cannot pick it up again.
		fm.dismiss();
		h.tap(110, 275, true);
		PlantHarness.waitFor(() -> h.activity.getTitle().toString().endsWith("[Boiler]"));
	}

	/** J13: the Heating rows with their values; number, choice, HH:MM and DD/MM rows write back through set_var. */
	@Test
	public void menuEditorsWriteBack() throws Exception
	{
		h.logOn();
		h.tap(310, 275, true);
		ListView lv = (ListView) shown(FlatMenu.class).findViewById(R.id.list);
		// The rows show values fetched after the menu opens, so the test waits for all three
		// before comparing the row text.
		PlantHarness.waitFor(() -> value("HeatingPeriod") == 600.22 && value("SummerPeriod") == 501.093 && value("WeekTimer") == 1);
		assertEquals("Room setpoint=21.5 °C|Circulation pump=On|Heating hours=06:00 til 22:00|Summer stop=01/05 til 30/09"
				+ "|Week timer=Tændt|Boiler temperature=85.3 °C|Supply temperature=55.2 °C", rows(lv));

		choose(lv, 0);
		DoubleEntry de = shown(DoubleEntry.class);
		((EditText) de.findViewById(R.id.Value)).setText("22,5 °C");
		de.findViewById(R.id.button_ok).performClick();

		choose(lv, 1);
		CBEntry cb = shown(CBEntry.class);
		Spinner sp = (Spinner) cb.findViewById(R.id.spinner_value);
		// The spinner opens on the variable's current choice, On at index 1, and Off at index 0 is
		// then picked.
		assertEquals(1, sp.getSelectedItemPosition());
		assertEquals("Off", sp.getAdapter().getItem(0));
		sp.setSelection(0);
		cb.findViewById(R.id.button_ok).performClick();

		choose(lv, 2);
		JTDLEntry je = shown(JTDLEntry.class);
		assertEquals("06:00-22:00", text(je, R.id.button_begin) + "-" + text(je, R.id.button_end));
		je.findViewById(R.id.button_begin).performClick();
		TimePickerDialog tp = shown(TimePickerDialog.class);
		TimePicker t = (TimePicker) tp.findViewById(R.id.TimePicker);
		t.setHour(7);
		t.setMinute(30);
		tp.findViewById(R.id.button_ok).performClick();
		assertEquals("07:30", text(je, R.id.button_begin));
		// OK in the entry writes the period back.
		je.findViewById(R.id.button_ok).performClick();

		choose(lv, 3);
		je = shown(JTDLEntry.class);
		assertEquals("01/05-30/09", text(je, R.id.button_begin) + "-" + text(je, R.id.button_end));
		je.findViewById(R.id.button_begin).performClick();
		DatePickerDialog dp = shown(DatePickerDialog.class);
		DatePicker d = (DatePicker) dp.findViewById(R.id.DatePicker);
		d.updateDate(d.getYear(), Calendar.APRIL, 15);
		// As after a turn of the device: a new picker is given the saved state; OK takes the date it shows.
		Bundle saved = dp.onSaveInstanceState();
		// The first picker is cancelled, so only the reopened picker, given the saved state, can
		// supply 15/04.
		dp.findViewById(R.id.button_cancel).performClick();
		je.findViewById(R.id.button_begin).performClick();
		dp = shown(DatePickerDialog.class);
		dp.onRestoreInstanceState(saved);
		dp.findViewById(R.id.button_ok).performClick();
		assertEquals("15/04", text(je, R.id.button_begin));
		je.findViewById(R.id.button_ok).performClick();

		// The period values look like begin and end packed into one number. HeatingPeriod goes
		// from 600.22 to 730.22 when the begin moves from 06:00 to 07:30 and the 22:00 end stays
		// as .22. SummerPeriod goes from 501.093 to 415.093 when 01/05 becomes 15/04. The
		// fractions do not sum exactly in floating point, so these two are compared within 1e-9.
		PlantHarness.waitFor(() -> h.server.value("Setpoint") == 22.5 && h.server.value("PumpCmd") == 0
				&& Math.abs(h.server.value("HeatingPeriod") - 730.22) < 1e-9 && Math.abs(h.server.value("SummerPeriod") - 415.093) < 1e-9);
		// The menu's row text follows the new value after the write.
		assertTrue(rows(lv).contains("Heating hours=07:30 til 22:00"));
	}

	/** J13: the week timer lists get_timerex rows; Cancel in JTDLEntry puts the times back, OK in Timers sends the changed row. */
	@Test
	public void weekTimerWritesChangedRows() throws Exception
	{
		h.logOn();
		h.tap(310, 275, true);
		choose((ListView) shown(FlatMenu.class).findViewById(R.id.list), 4);
		Timers tm = shown(Timers.class);
		ListView lv = (ListView) tm.findViewById(R.id.timerentry_list);
		// The list has seven rows; the last is unset and shows dashes for both times.
		assertEquals(7, lv.getAdapter().getCount());
		assertTrue(h.server.queries("get_timerex.aspx").get(0).endsWith("}&TIMEREX=1&TIMERTYPE=17"));
		String row0 = timerRow(lv, 0);
		assertEquals("----/----", timerRow(lv, 6));

		choose(lv, 0);
		JTDLEntry je = shown(JTDLEntry.class);
		je.findViewById(R.id.button_begin).performClick();
		WeekTimePickerDialog wp = shown(WeekTimePickerDialog.class);
		((TimePicker) wp.findViewById(R.id.TimePicker)).setHour(9);
		wp.findViewById(R.id.button_ok).performClick();
		// The picked hour shows in the entry at once, so the begin no longer matches the row.
		assertFalse(row0.startsWith(text(je, R.id.button_begin)));
		je.findViewById(R.id.button_cancel).performClick();
		// Cancel must leave the list row as it was before the entry opened.
		assertEquals(row0, timerRow(lv, 0));

		choose(lv, 1);
		je = shown(JTDLEntry.class);
		je.findViewById(R.id.button_end).performClick();
		wp = shown(WeekTimePickerDialog.class);
		((TimePicker) wp.findViewById(R.id.TimePicker)).setHour(20);
		wp.findViewById(R.id.button_ok).performClick();
		je.findViewById(R.id.button_ok).performClick();
		assertTrue(timerRow(lv, 1).endsWith("20:00"));

		tm.findViewById(R.id.button_ok).performClick();
		// Exactly one set_timerex call is awaited.
		PlantHarness.waitFor(() -> h.server.count("set_timerex") == 1);
		// The expected stop is built in the default time zone: the given stamp with its clock set
		// to 20:00, in seconds as the query carries it.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(511200000L);
		c.set(Calendar.HOUR_OF_DAY, 20);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// The query must end right after the second row's START2 and STOP2, so no other row is
		// sent.
		assertTrue(h.server.queries("set_timerex.aspx").get(0).endsWith("}&TIMEREX=1&TIMERTYPE=17&START2=453600&STOP2=" + c.getTimeInMillis() / 1000));
	}

	/** J13: OK in Timers while the server cannot be reached says so and keeps the dialog with the change. */
	@Test
	public void weekTimerSaveFailureKeepsDialog() throws Exception
	{
		h.logOn();
		h.tap(310, 275, true);
		choose((ListView) shown(FlatMenu.class).findViewById(R.id.list), 4);
		Timers tm = shown(Timers.class);
		ListView lv = (ListView) tm.findViewById(R.id.timerentry_list);
		choose(lv, 1);
		JTDLEntry je = shown(JTDLEntry.class);
		je.findViewById(R.id.button_end).performClick();
		WeekTimePickerDialog wp = shown(WeekTimePickerDialog.class);
		((TimePicker) wp.findViewById(R.id.TimePicker)).setHour(20);
		wp.findViewById(R.id.button_ok).performClick();
		je.findViewById(R.id.button_ok).performClick();

		// The server is stopped before OK, so the save cannot reach it.
		h.server.stop();
		tm.findViewById(R.id.button_ok).performClick();
		// The dialog shown right after OK is the save's progress dialog; its closing marks the end
		// of the attempt.
		Dialog progress = PlantHarness.latestDialog();
		PlantHarness.waitFor(() -> !progress.isShowing());
		assertTrue(tm.isShowing());
		assertTrue(timerRow(lv, 1).endsWith("20:00"));
		assertEquals("Saving the timers failed, please try again", ShadowToast.getTextOfLatestToast());
	}

	/** J13: a week timer's end moved from Wednesday to Saturday over the summer-time change keeps its hour. */
	@Test
	public void weekdayKeepsTheHourOverSummerTime() throws Exception
	{
		TimeZone tz = TimeZone.getDefault();
		// The JVM default zone changes how every test formats local times, so it is restored in
		// finally.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jerusalem"));	// summer time from Friday 27 March 2026, 02:00
		try
		{
			PlantHarness.copyPlant(m_plant.getRoot());
			Path timers = new File(m_plant.getRoot(), "timers").toPath();
			// Wednesday 25 March 2026, 06:00-22:00 (UTC+2)
			Files.write(timers, new String(Files.readAllBytes(timers), StandardCharsets.ISO_8859_1)
					.replace(";367200;424800", ";1774411200;1774468800").getBytes(StandardCharsets.ISO_8859_1));
			h.serve(m_plant.getRoot());
			h.logOn();
			h.tap(310, 275, true);
			choose((ListView) shown(FlatMenu.class).findViewById(R.id.list), 4);
			Timers tm = shown(Timers.class);
			choose((ListView) tm.findViewById(R.id.timerentry_list), 0);
			JTDLEntry je = shown(JTDLEntry.class);
			je.findViewById(R.id.button_end).performClick();
			WeekTimePickerDialog wp = shown(WeekTimePickerDialog.class);
			((Spinner) wp.findViewById(R.id.spinner_value)).setSelection(Calendar.SATURDAY - 1);
			// The spinner delivers its selection through the main looper, so idling lets the
			// picker see Saturday before OK is pressed.
			PlantHarness.idle();
			wp.findViewById(R.id.button_ok).performClick();
			je.findViewById(R.id.button_ok).performClick();
			tm.findViewById(R.id.button_ok).performClick();
			PlantHarness.waitFor(() -> h.server.count("set_timerex") == 1);
			// Saturday 28 March 2026, 22:00 (UTC+3)
			assertTrue(h.server.queries("set_timerex.aspx").get(0), h.server.queries("set_timerex.aspx").get(0).endsWith("&STOP1=1774724400"));
		}
		finally
		{
			TimeZone.setDefault(tz);
		}
	}

	/** J13: with no HEADER above the variable's row the menu opens, titled with the row, its rows from the menu's first. */
	@Test
	public void menuWithoutHeaderOpens() throws Exception
	{
		PlantHarness.copyPlant(m_plant.getRoot());
		Path menu = new File(m_plant.getRoot(), "menu").toPath();
		List<String> rows = Files.readAllLines(menu, StandardCharsets.ISO_8859_1);
		// indexOf answers -1 if the row is absent, and then the swap throws. Otherwise the HEADER
		// row moves below the Room setpoint row that followed it.
		int header = rows.indexOf(";Heating;HEADER;1;0;0");
		Collections.swap(rows, header, header + 1);
		Files.write(menu, rows, StandardCharsets.ISO_8859_1);
		h.serve(m_plant.getRoot());
		h.logOn();

		h.tap(310, 275, true);
		FlatMenu fm = shown(FlatMenu.class);
		// With no header above, the menu takes its title from the variable's own row.
		assertEquals("Room setpoint", shadowOf(fm).getTitle());
		PlantHarness.waitFor(() -> value("Setpoint") == 21.5);
		// Only one row is listed, the one the menu's rows start from.
		assertEquals("Room setpoint=21.5 °C", rows((ListView) fm.findViewById(R.id.list)));
	}

	private static <T extends Dialog> T shown(Class<T> type) throws Exception
	{
		// Waits until the newest dialog of the type is showing, because dialogs are opened by
		// posted work on the looper.
		PlantHarness.waitFor(() -> last(type) != null && last(type).isShowing());
		return last(type);
	}

	private static <T extends Dialog> T last(Class<T> type)
	{
		// The list is scanned from its end, so the most recently shown dialog of the type wins
		// even if older ones remain.
		List<Dialog> l = ShadowDialog.getShownDialogs();
		for (int i = l.size() - 1; i >= 0; i--)
			if (type.isInstance(l.get(i))) return type.cast(l.get(i));
		return null;
	}

	private static void choose(ListView lv, int i)
	{
		// The position is passed as the item id too, without asking the adapter.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		PlantHarness.idle();
	}

	private static double value(String name)
	{
		return BellaTraGlobalStatics.findVar(name).getVarValue();
	}

	private static String text(Dialog d, int id)
	{
		return ((Button) d.findViewById(id)).getText().toString();
	}

	private static String rows(ListView lv)
	{
		// Builds "header=value" pairs joined by "|". Values are trimmed, so padding in the row's
		// view does not count.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
		{
			View v = lv.getAdapter().getView(i, null, lv);
			sb.append(i > 0 ? "|" : "").append(((TextView) v.findViewById(R.id.flatmenu_header)).getText())
					.append('=').append(((TextView) v.findViewById(R.id.flatmenu_var)).getText().toString().trim());
		}
		return sb.toString();
	}

	private static String timerRow(ListView lv, int i)
	{
		// Gives "begin/end" from the row's two text views, which are "----/----" for an unset row.
		View v = lv.getAdapter().getView(i, null, lv);
		return ((TextView) v.findViewById(R.id.timerentrylist_begin)).getText() + "/" + ((TextView) v.findViewById(R.id.timerentrylist_end)).getText();
	}
}
