package dk.quarevan.scadaclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import BellaTra.BellaTraDocList;
import BellaTra.BellaTraDocument;
import BellaTra.BellaTraGlobalStatics;
import BellaTra.BellaTraVariable;
import BellaTra.JPixBMP;
import BellaTra.JPixelEntry;
import BellaTra.JVarIODoc;
import BellaTra.JVarRequest;

import GLText.GLText_2;

import Miscellaneous.Rectangle;
import Miscellaneous.glExt;

import Stubs.GLStandIn;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J5..J8: drawing the pictures, live values, pan and zoom, picture links. */
@RunWith(RobolectricTestRunner.class)
public class PictureJobsTest
{
	private PlantHarness h;
	private long m_t;

	@Before
	public void logOn() throws Exception
	{
		h = new PlantHarness();
		h.logOn();
		m_t = SystemClock.uptimeMillis();
	}

	@After
	public void close() throws Exception
	{
		h.close();
	}

	private static BellaTraDocument doc()
	{
		return BellaTraGlobalStatics.getEngine().getDocList().getActiveDocument();
	}

	/** Plays frames until the texts drawn hold all of the given ones. */
	private String frameUntil(String... texts) throws Exception
	{
		PlantHarness.waitFor(() ->
		{
			h.frame();
			for (String t : texts)
				if (!h.texts().contains(t)) return false;
			return true;
		});
		return h.texts();
	}

	/** The GL draw with exactly these vertices. */
	private GLStandIn.Drawn drawn(int mode, float... v)
	{
		for (GLStandIn.Drawn d : h.gl.m_drawn)
			if (d.m_mode == mode && Arrays.equals(d.m_vertices, v)) return d;
		throw new AssertionError("not drawn: " + Arrays.toString(v));
	}

	/** The colour of the text drawn in the frame, which must be there. */
	private static String colour(String texts, String text)
	{
		for (String line : texts.split("\n"))
			if (line.startsWith(text + "@")) return line.substring(line.indexOf('#') + 1);
		throw new AssertionError("not drawn: " + text);
	}

	/** Sends the events to the activity, 20 ms apart, each set of pointers one event. */
	private void touch(int[] actions, float[]... pointers)
	{
		for (int i = 0; i < actions.length; i++)
			h.activity.dispatchTouchEvent(PlantHarness.ev(m_t += 20, m_t, actions[i], pointers[i]));
		m_t += 1000;
	}

	private void drag(float x0, float y0, float x1, float y1)
	{
		touch(new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP },
				new float[] { x0, y0 }, new float[] { x1, y1 }, new float[] { x1, y1 });
	}

	/** Two fingers on a line through 400,300, apart by the given spans in turn. */
	private void pinch(float... spans)
	{
		int n = spans.length;
		int[] a = new int[n + 2];
		float[][] p = new float[n + 2][];
		a[0] = MotionEvent.ACTION_DOWN;
		p[0] = new float[] { 400 - spans[0] / 2, 300 };
		for (int i = 0; i < n; i++)
		{
			a[i + 1] = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			p[i + 1] = new float[] { 400 - spans[i] / 2, 300, 400 + spans[i] / 2, 300 };
		}
		a[n + 1] = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		p[n + 1] = p[n];
		touch(a, p);
		touch(new int[] { MotionEvent.ACTION_UP }, new float[] { p[n][0], 300 });
	}

	/** J5: every figure draws (the bitmap nothing), texts and colours follow the variables; an empty picture shows the error. */
	@Test
	public void j5PicturesDraw() throws Exception
	{
		String t = frameUntil("4.5 °C", "85.3 °C");
		assertEquals("FFFF0000", colour(t, "85.3 °C"));
		assertEquals("FF000000", colour(t, "4.5 °C"));
		for (String s : new String[] { "Plant overview", "21.5 °C", "On", "Reset", "Boiler", "Ventilation", "Service" })
			colour(t, s);
		// Centred in its 20,10..400,50 rectangle, measured in its font: 14 letters are wider than 100.
		String[] xy = t.split("Plant overview@")[1].split("[,#]");
		float x = Float.parseFloat(xy[0]), y = Float.parseFloat(xy[1]);
		assertTrue(xy[0] + "," + xy[1], x > 20 && x < 160 && y > 10 && y < 50);

		BellaTraDocList dl = BellaTraGlobalStatics.getEngine().getDocList();
		glExt g = new glExt(h.gl.m_gl, BellaTraGlobalStatics.getCanvas(), h.activity);
		Set<Class<?>> kinds = new HashSet<Class<?>>();
		for (int d = 0; d < 3; d++)
		{
			assertTrue(BellaTraGlobalStatics.changeDocument(d));
			for (JPixelEntry pe : dl.getDoc(d).getPixList())
			{
				int before = h.gl.m_drawn.size() + GLText_2.m_drawn.size();
				assertTrue(pe.draw(g));
				// Nothing from the bitmap, as written.
				boolean none = pe instanceof JPixBMP;
				assertEquals(pe.toString(), none, h.gl.m_drawn.size() + GLText_2.m_drawn.size() == before);
				if (none) assertEquals(64, ((JPixBMP) pe).getHighLightRectangle(g).height);
				kinds.add(pe.getClass());
			}
		}
		assertEquals(18, kinds.size());
		// Bottom-aligned text at 100% sits lower in its box than centred text, by more than a quarter.
		JPixelEntry te = dl.getDoc(0).getPixList().get(0);
		GLText_2.m_drawn.clear();
		te.DrawFont(g, 100, new Rectangle(0, 0, 200, 100), false, false, 5, 0, null, "mid");
		te.DrawFont(g, 100, new Rectangle(0, 0, 200, 100), false, false, 9, 0, null, "low");
		float mid = Float.parseFloat(h.texts().split("mid@")[1].split("[,#]")[1]), low = Float.parseFloat(h.texts().split("low@")[1].split("[,#]")[1]);
		assertTrue(mid + " " + low, low - mid > 25);

		BellaTraGlobalStatics.changeDocument("Boiler");
		t = frameUntil("No Data", "55.2 °C");
		colour(t, "Boiler room");
		colour(t, "Overview");
		assertEquals("FF000000", colour(t, "55.2 °C"));
		assertEquals("FF808080", colour(t, "No Data"));
		assertEquals(0xFFFF0000, drawn(GL10.GL_TRIANGLE_FAN, 310, 130, 410, 130, 410, 350, 310, 350).m_color);

		h.server.setVar("BoilerTemp", "65", 0);
		frameUntil("65.0 °C");
		BellaTraGlobalStatics.getEngine().getVarList().resetAlarms();
		h.frame();
		assertEquals(0xFFFF8000, drawn(GL10.GL_TRIANGLE_FAN, 310, 130, 410, 130, 410, 350, 310, 350).m_color);
		h.server.setVar("BoilerTemp", "30", 0);
		frameUntil("30.0 °C");
		assertEquals(0xFF0000FF, drawn(GL10.GL_TRIANGLE_FAN, 310, 130, 410, 130, 410, 350, 310, 350).m_color);

		dl.AddPicture(new BellaTraDocument(4, "Empty", UUID.randomUUID(), 800, 480, 0, 0));
		assertTrue(BellaTraGlobalStatics.changeDocument("Empty"));
		h.frame();
		assertTrue(h.texts().startsWith("Database, Licensing or Firewall/proxy error@"));
		assertTrue(h.gl.m_drawn.isEmpty());
	}

	/** J6: the shown variables are polled, a server change shows in a later frame, a user value goes out with set_var. */
	@Test
	public void j6LiveValues() throws Exception
	{
		frameUntil("4.5 °C");
		String polled = String.join("", h.server.queries("get_var.aspx"));
		for (String nn : new String[] { "01", "02", "03", "04", "05", "06", "14" })
			assertTrue(nn, polled.contains("{20000000-0000-0000-0000-0000000000" + nn + "}="));
		assertFalse(polled.contains("-000000000015}"));
		BellaTraGlobalStatics.changeDocument("Boiler");
		frameUntil("No Data");
		assertTrue(String.join("", h.server.queries("get_var.aspx")).contains("{20000000-0000-0000-0000-000000000015}="));
		BellaTraGlobalStatics.changeDocument("Overview");
		h.server.setVar("OutdoorTemp", "7.8", 16);
		frameUntil("7.8 °C");

		BellaTraVariable outdoor = BellaTraGlobalStatics.findVar("OutdoorTemp"), sp = BellaTraGlobalStatics.findVar("Setpoint");
		outdoor.userset(3);
		sp.userset(19.5);
		PlantHarness.waitFor(() -> h.server.value("Setpoint") == 19.5);
		assertTrue(h.server.queries("set_var.aspx").contains("{20000000-0000-0000-0000-000000000003}=19.5&"));
		assertFalse(String.join("", h.server.queries("set_var.aspx")).contains("-000000000001}"));
		assertEquals(7.8, h.server.value("OutdoorTemp"), 0);

		// A script's write reports that it went out; a read keeps the sign of an infinite value.
		ArrayList<JVarIODoc> io = new ArrayList<JVarIODoc>(Arrays.asList(new JVarIODoc("Setpoint", 21.5)));
		new JVarRequest(io, false);
		assertTrue(io.get(0).Success);
		h.server.setVar("OutdoorTemp", "-Infinity", 0);
		io.set(0, new JVarIODoc("OutdoorTemp", 0));
		new JVarRequest(io, true);
		assertEquals(Double.NEGATIVE_INFINITY, io.get(0).VarValue, 0);
	}

	/** J7: a drag moves the viewpoint, held to 70% of the extent times the scale; a pinch scales within 0.5..5. */
	@Test
	public void j7PanAndZoom() throws Exception
	{
		BellaTraDocument d = doc();
		drag(400, 300, 450, 320);
		assertEquals(50, d.getViewpoint().x, 0);
		assertEquals(20, d.getViewpoint().y, 0);
		float xLim = d.getxMax() * 0.7f, yLim = d.getyMax() * 0.7f;
		drag(400, 300, -3000, 3000);
		assertEquals(-xLim * d.getScale(), d.getViewpoint().x, 0.01);
		assertEquals(yLim * d.getScale(), d.getViewpoint().y, 0.01);

		float s = d.getScale();
		pinch(200, 250, 500);
		assertEquals(2 * s, d.getScale(), 0.01);
		assertEquals(yLim * s, d.getViewpoint().y, 0.01);
		pinch(200, 250, 2500);
		assertEquals(5, d.getScale(), 0);
		drag(400, 300, 9000, -9000);
		assertEquals(xLim * 5, d.getViewpoint().x, 0.01);
		assertEquals(-yLim * 5, d.getViewpoint().y, 0.01);
		for (int i = 0; i < 3; i++)
			pinch(1000, 900, 200);
		assertEquals(0.5, d.getScale(), 0);
	}

	/** J8: a double tap on a link shows the linked picture and its title; the Service link (level 3) changes nothing. */
	@Test
	public void j8PictureLink() throws Exception
	{
		h.tap(460, 325, true);
		assertTrue(h.activity.getTitle().toString().endsWith("[Overview]"));
		assertEquals("Overview", doc().getName());
		h.tap(100, 325, true);
		assertEquals("Boiler", doc().getName());
		assertTrue(h.activity.getTitle().toString().endsWith("[Boiler]"));
		h.frame();
		assertTrue(h.texts().contains("Boiler room@"));
	}
}
