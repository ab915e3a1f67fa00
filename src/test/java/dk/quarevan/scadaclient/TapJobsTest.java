package dk.quarevan.scadaclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import BellaTra.BellaTraGlobalStatics;
import BellaTra.JPixCheckBox;
import BellaTra.JPixRect;

import Interface.DoubleEntry;
import Interface.Trend;
import Interface.TrendDialog;

import Stubs.ISCServer;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.BufferedWriter;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** J9..J11: double taps on the Overview's switch, check boxes, value and logged figures. */
@RunWith(RobolectricTestRunner.class)
public class TapJobsTest
{
	private PlantHarness h;
	/**
	 * Dismissed in close(), because the harness's close lets listeners of dismissed dialogs run
	 * before the threads stop.
	 */
	private Dialog m_open;

	@Rule
	public TemporaryFolder m_plant = new TemporaryFolder();

	@Before
	public void logOn() throws Exception
	{
		h = new PlantHarness();
		h.logOn();
		// OutdoorTemp must be known as logged before any test taps it, or no trend dialog would
		// open.
		PlantHarness.waitFor(() -> BellaTraGlobalStatics.findVar("OutdoorTemp").isLogged());
	}

	@After
	public void close() throws Exception
	{
		if (m_open != null) m_open.dismiss();
		h.close();
	}

	private boolean sent(String guidEnd)
	{
		// All set_var queries are joined and searched for the id's prefix plus the given last two
		// digits, so a write to that id in any query counts.
		return String.join("", h.server.queries("set_var.aspx")).contains("{20000000-0000-0000-0000-0000000000" + guidEnd);
	}

	/** J9: the switch and the check box toggle their variable through set_var; ServiceLock (SID 3) and an input send nothing. */
	@Test
	public void j9SwitchAndCheckBoxToggle() throws Exception
	{
		PlantHarness.waitFor(() -> BellaTraGlobalStatics.findVar("PumpCmd").getVarValue() == 1);
		// A local value is set on the input. The check below finds 4.5, not 9, and no value entry
		// opened for it.
		BellaTraGlobalStatics.findVar("OutdoorTemp").userset(9);
		h.tap(175, 215, true);
		h.tap(80, 220, true);
		// The switch's write is awaited on the server, then its exact query text is checked.
		PlantHarness.waitFor(() -> h.server.value("PumpCmd") == 0);
		assertTrue(h.server.queries("set_var.aspx").contains("{20000000-0000-0000-0000-000000000004}=0.0&"));
		assertFalse(sent("06") || sent("01"));
		assertEquals(4.5, BellaTraGlobalStatics.findVar("OutdoorTemp").getVarValue(), 0);
		assertFalse(PlantHarness.latestDialog() instanceof DoubleEntry);
		h.tap(280, 325, true);
		// This double tap switches to the Ventilation picture, where the check box is.
		assertTrue(h.activity.getTitle().toString().contains("[Ventilation]"));
		h.tap(35, 95, true);
		PlantHarness.waitFor(() -> h.server.value("FanCmd") == 1);
		h.tap(35, 95, true);
		// Two double taps toggle FanCmd on and back off, while ServiceLock stays 0.
		PlantHarness.waitFor(() -> h.server.value("FanCmd") == 0);
		assertEquals(0, h.server.value("ServiceLock"), 0);
		// A check box without a variable has nothing to toggle.
		JPixCheckBox free = new JPixCheckBox(BellaTraGlobalStatics.getCanvas(), null, 20, UUID.randomUUID());
		// The two points span 600,400 to 630,430, and the tap below hits their centre.
		free.AddPoint(600, 400);
		free.AddPoint(630, 430);
		BellaTraGlobalStatics.getEngine().getDocList().getActiveDocument().getPixList().add(free);
		h.tap(615, 415, true);
		// The title still shows Ventilation, so the tap changed no picture.
		assertTrue(h.activity.getTitle().toString().contains("[Ventilation]"));
	}

	/** J10: DoubleEntry opens with Setpoint's value; bad text keeps it open with a toast, 42,5 writes 42.5. */
	@Test
	public void j10ValueEntry() throws Exception
	{
		PlantHarness.waitFor(() -> BellaTraGlobalStatics.findVar("Setpoint").getVarValue() == 21.5);
		h.tap(100, 165, true);
		assertTrue(PlantHarness.latestDialog() instanceof DoubleEntry);
		DoubleEntry de = (DoubleEntry) PlantHarness.latestDialog();
		m_open = de;
		EditText value = (EditText) de.findViewById(R.id.Value);
		assertTrue(value.getText().toString().startsWith("21.5"));
		for (String bad : new String[] { "kW", "1-2" })
		{
			// Toasts are reset for each try, so the check reads the toast this bad value caused.
			ShadowToast.reset();
			value.setText(bad);
			de.findViewById(R.id.button_ok).performClick();
			assertEquals("Invalid numeric value, please try again", ShadowToast.getTextOfLatestToast());
			assertTrue(de.isShowing());
		}
		// The comma decimal is accepted and sent as 42.5, closing the dialog.
		value.setText("42,5");
		de.findViewById(R.id.button_ok).performClick();
		assertFalse(de.isShowing());
		PlantHarness.waitFor(() -> h.server.value("Setpoint") == 42.5);
		assertTrue(h.server.queries("set_var.aspx").contains("{20000000-0000-0000-0000-000000000003}=42.5&"));
	}

	/** J10, J11: a double tap on Setpoint under a logged figure, handled on the GL thread, opens each dialog with its own variable. */
	@Test
	public void overlappingFiguresKeepTheirVariables() throws Exception
	{
		PlantHarness.waitFor(() -> BellaTraGlobalStatics.findVar("Setpoint").getVarValue() == 21.5);
		// A rectangle bound to OutdoorTemp over 20,150 to 180,180, covering the point of the
		// Setpoint value tapped below.
		JPixRect over = new JPixRect(BellaTraGlobalStatics.getCanvas(), BellaTraGlobalStatics.findVar("OutdoorTemp"), 4, UUID.randomUUID());
		over.AddPoint(20, 150);
		over.AddPoint(180, 180);
		BellaTraGlobalStatics.getEngine().getDocList().getActiveDocument().getPixList().add(over);
		Rect r = new Rect();
		((ViewGroup) h.activity.findViewById(android.R.id.content)).getChildAt(0).getGlobalVisibleRect(r);
		long s = SystemClock.uptimeMillis();
		// Four events as in PlantHarness.tap: downs 150 ms apart, each up 50 ms after its down,
		// with y shifted by the view's top into window coordinates.
		for (int i = 0; i < 4; i++)
			h.activity.dispatchTouchEvent(PlantHarness.ev(s + (i / 2) * 150, s + (i / 2) * 150 + (i % 2) * 50, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 100, 165 + r.top));
		// Waits out the double-tap timeout so the gesture is queued before drawing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// The frame is drawn on another thread and joined, so the queued taps are handled off the
		// main thread; idle() then runs the work they posted.
		Thread gl = new Thread(() -> BellaTraGlobalStatics.getCanvas().onDrawFrame(h.gl.m_gl));
		gl.start();
		gl.join();
		PlantHarness.idle();
		TrendDialog td = (TrendDialog) PlantHarness.latestDialog();
		// The DoubleEntry was shown just before the TrendDialog, so it is second from the end.
		DoubleEntry de = (DoubleEntry) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
		String trend = shadowOf(td).getTitle().toString(), value = ((EditText) de.findViewById(R.id.Value)).getText().toString();
		td.dismiss();
		// Both dialogs are dismissed before the checks, so a failed assert leaves neither open.
		de.dismiss();
		PlantHarness.idle();
		assertEquals("Outdoor temperature", trend);
		assertTrue(value, value.startsWith("21.5"));
	}

	/** J11: TrendDialog fetches OutdoorTemp's history and draws it; pinch narrows, drag moves, a tap sets the cursor. */
	@Test
	public void j11Trend() throws Exception
	{
		h.tap(100, 125, true);
		// The tap at 100,125 must open no trend; the one at 100,85 must.
		assertFalse(PlantHarness.latestDialog() instanceof TrendDialog);
		h.tap(100, 85, true);
		assertTrue(PlantHarness.latestDialog() instanceof TrendDialog);
		TrendDialog td = (TrendDialog) PlantHarness.latestDialog();
		m_open = td;
		assertEquals("Outdoor temperature", shadowOf(td).getTitle().toString());
		Trend t = (Trend) td.findViewById(R.id.trend_view);
		// m_Caption is set once the history has arrived, which is the signal that the fetch is
		// done.
		PlantHarness.waitFor(() -> ReflectionHelpers.getField(t, "m_Caption") != null);
		assertEquals(1, h.server.count("get_trend"));
		assertTrue(h.server.queries("get_trend.aspx").get(0).startsWith("{20000000-0000-0000-0000-000000000001}&trendbegin="));
		long range = t.getVisibleTimeRange_ms();
		// The first visible range lies between 100 and 120 minutes.
		assertTrue(range > 100 * 60000 && range <= 120 * 60000);
		Bitmap b = Bitmap.createBitmap(t.getWidth(), t.getHeight(), Bitmap.Config.ARGB_8888);
		t.draw(new Canvas(b));
		// Counts columns holding at least one pure red pixel; more than half the width must have
		// one for the curve to count as drawn.
		int redColumns = 0;
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++)
				if (b.getPixel(x, y) == Color.RED)
				{
					redColumns++;
					break;
				}
		assertTrue(redColumns > b.getWidth() / 2);
		StringWriter saved = new StringWriter();
		BufferedWriter out = new BufferedWriter(saved);
		int rows = t.SaveTrendAsString(out);
		out.flush();
		// The saved text has two lines more than the rows SaveTrendAsString reports.
		assertEquals(rows + 2, saved.toString().split("\r\n").length);
		// Points the update thread adds after the drawing has sized its array are drawn too.
		Object curve = ((List<?>) ReflectionHelpers.getField(t, "m_TrendCurves")).get(0);
		long first = t.getVisibleBeginTimeStamp_ms();
		t.onDraw(new Canvas(b)
		{
			@Override
			public void translate(float dx, float dy)
			{
				super.translate(dx, dy);
				// The move to the plot area's corner, not one of the rotations for the time labels.
				for (int i = 1; dy == (int) ReflectionHelpers.getField(t, "m_yOffset") && i <= 1000; i++)
					add(curve, first + i);
			}
		});

		long begin = t.getVisibleBeginTimeStamp_ms(), s = SystemClock.uptimeMillis();
		td.dispatchTouchEvent(PlantHarness.ev(s, s, MotionEvent.ACTION_DOWN, 100, 200));
		// A second finger at 300,200 starts a pinch with the first at 100,200; both then spread
		// outwards.
		td.dispatchTouchEvent(PlantHarness.ev(s, s, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 300, 200));
		td.dispatchTouchEvent(PlantHarness.ev(s, s + 20, MotionEvent.ACTION_MOVE, 80, 200, 320, 200));
		td.dispatchTouchEvent(PlantHarness.ev(s, s + 40, MotionEvent.ACTION_MOVE, -40, 200, 440, 200));
		td.dispatchTouchEvent(PlantHarness.ev(s, s + 60, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -40, 200, 440, 200));
		td.dispatchTouchEvent(PlantHarness.ev(s, s + 80, MotionEvent.ACTION_UP, -40, 200));
		assertEquals(range / 2, t.getVisibleTimeRange_ms(), 2);
		// The range halves and the begin moves by a quarter of the old range, so the narrower
		// window stays centred on the old one.
		assertEquals(begin + range / 4, t.getVisibleBeginTimeStamp_ms(), 2);

		long half = t.getVisibleTimeRange_ms();
		begin = t.getVisibleBeginTimeStamp_ms();
		s = SystemClock.uptimeMillis() + 1000;
		td.dispatchTouchEvent(PlantHarness.ev(s, s, MotionEvent.ACTION_DOWN, 100, 200));
		td.dispatchTouchEvent(PlantHarness.ev(s, s + 20, MotionEvent.ACTION_MOVE, 100 + t.getWidth() / 8f, 200));
		// Dragging right by one eighth of the view's width moves the visible begin back by one
		// eighth of the visible range.
		assertEquals(begin - half / 8, t.getVisibleBeginTimeStamp_ms(), 2);
		td.dispatchTouchEvent(PlantHarness.ev(s, s + 40, MotionEvent.ACTION_MOVE, 100 + t.getWidth() * 4f, 200));
		td.dispatchTouchEvent(PlantHarness.ev(s, s + 60, MotionEvent.ACTION_UP, 100 + t.getWidth() * 4f, 200));
		// A drag far past the start stops at the trend's first stamp and keeps the range
		// unchanged.
		assertEquals(t.getBeginTimeStamp_ms(), t.getVisibleBeginTimeStamp_ms());
		assertEquals(half, t.getVisibleTimeRange_ms());

		Rect r = new Rect();
		t.getGlobalVisibleRect(r);
		int cx = t.getWidth() / 2, cy = r.top + t.getHeight() / 2;
		s = SystemClock.uptimeMillis() + 1000;
		td.dispatchTouchEvent(PlantHarness.ev(s, s, MotionEvent.ACTION_DOWN, cx, cy));
		td.dispatchTouchEvent(PlantHarness.ev(s, s + 50, MotionEvent.ACTION_UP, cx, cy));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// The cursor is stored in view coordinates, so the view's top is taken off the tapped y.
		assertEquals(new Point(cx, cy - r.top), ReflectionHelpers.getField(t, "m_pOldCursor"));
		t.draw(new Canvas(b));
		assertTrue(((String) ReflectionHelpers.getField(t, "m_CursorString")).endsWith("°C"));

		// Zoomed out over half a year of history the time grid keeps a spacing of 14 days.
		long old = t.getEndTimeStamp_ms() - 180 * 86400000L;
		// A point 180 days before the end widens the trend's span once forceUpdate has merged it.
		add(curve, old);
		t.forceUpdate();
		PlantHarness.waitFor(() -> t.getBeginTimeStamp_ms() == old);
		t.setVisibleBeginTimeStamp_ms(old);
		t.setVisibleEndTimeStamp_ms(t.getEndTimeStamp_ms());
		t.draw(new Canvas(b));
		assertEquals(14 * 86400000L, (long) ReflectionHelpers.getField(t, "m_yBarSpacing_ms"));
	}

	/** J11 after two quiet hours: the first answers hold only the header row; the time span starts at the first row that follows. */
	@Test
	public void j11TrendAfterQuietHours() throws Exception
	{
		PlantHarness.copyPlant(m_plant.getRoot());
		Path trends = new File(m_plant.getRoot(), "trends").toPath();
		List<String> rows = Files.readAllLines(trends, StandardCharsets.ISO_8859_1);
		// The trends file is cut just before the row "7200;6.0", so the server has no data rows
		// from there on.
		Files.write(trends, rows.subList(0, rows.indexOf("7200;6.0")), StandardCharsets.ISO_8859_1);
		// The first server is kept so finally can stop it; close() only stops the one in h.server.
		ISCServer plant = h.server;
		h.server = new ISCServer(m_plant.getRoot().getPath(), 0);
		h.server.start();
		// The client is pointed at the new server's address.
		BellaTraGlobalStatics.setServer(h.host());
		try
		{
			h.tap(100, 85, true);
			m_open = PlantHarness.latestDialog();
			Trend t = (Trend) m_open.findViewById(R.id.trend_view);
			// At least two fetches come back holding only the header row before a data row is
			// added.
			PlantHarness.waitFor(() -> h.server.count("get_trend") >= 2);
			Files.write(trends, Arrays.asList("0;4.5"), StandardCharsets.ISO_8859_1, StandardOpenOption.APPEND);
			PlantHarness.waitFor(() -> t.getEndTimeStamp_ms() > 0);
			// With the single appended row, the trend begins and ends at the same stamp.
			assertEquals(t.getEndTimeStamp_ms(), t.getBeginTimeStamp_ms());
		}
		finally
		{
			plant.stop();
		}
	}

	private static void add(Object curve, long stamp)
	{
		// Adds a point with value 5.0 through the curve's own method, by reflection.
		ReflectionHelpers.callInstanceMethod(curve, "addTrendData", ClassParameter.from(long.class, stamp), ClassParameter.from(double.class, 5.0));
	}
}
