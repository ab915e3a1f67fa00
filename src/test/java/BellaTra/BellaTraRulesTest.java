/*
 * Robolectric tests of the model rules: variable lists are built from csf rows and fed get_var
 * answers through their private parseVarData, then colour choice, SID checks, document and part
 * lists, the clock angle, Connector's retry and tag parsing are checked. The flags in
 * BellaTraGlobalStatics are shared, so a test that changes one puts it back in @After or a finally
 * block.
 */
package BellaTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class BellaTraRulesTest
{
	private boolean m_wasDestroying;

	/** A variable row of EnSys.Var.csf: 24 fields up to NumAlarm, then six empty alarm limits. */
	static String csf(String guid, String name, int sid)
	{
		// All 54 fields start as "0"; the row then sets the braced GUID, the name in fields 1 and
		// 22, a printf format and the SID in field 4.
		String[] f = new String[54];
		Arrays.fill(f, "0");
		f[0] = "{" + guid + "}";
		f[1] = name;
		f[2] = "%25.1f";
		f[4] = "" + sid;
		f[7] = "";
		f[10] = "86400";
		for (int i = 13; i <= 19; i++) f[i] = "";
		f[21] = "";
		f[22] = name;
		// Fields 28, 33, 38, 43, 48 and 53, five apart, are the six alarm limits left empty.
		for (int i = 28; i < 54; i += 5) f[i] = "";
		return String.join(";", f);
	}

	/** Feeds one get_var answer row to the list as its polling thread does. */
	static void getVar(BellaTraVarList l, String row)
	{
		// The row goes inside the markers of a server answer; the parameter type must be
		// StringBuilder for the reflective look-up to find the method.
		ReflectionHelpers.callInstanceMethod(l, "parseVarData",
				ClassParameter.from(StringBuilder.class, new StringBuilder("[datastart]" + row + "[/datastart]")));
	}

	@Before
	public void noPolling()
	{
		// The list's thread ends at once while destroying, so it never polls.
		m_wasDestroying = BellaTraGlobalStatics.isDestroying();
		BellaTraGlobalStatics.enableDestroy();
	}

	@After
	public void restore()
	{
		if (!m_wasDestroying) BellaTraGlobalStatics.disableDestroy();
	}

	private static String pick(JPixelColorList c, BellaTraVariable v)
	{
		c.PreDraw(v);
		return c.Text;
	}

	/** The colour set follows the variable's state and value as get_var rows set them. */
	@Test
	public void colourSetChosenByStateAndValue()
	{
		String g1 = "20000000-0000-0000-0000-000000000001", g2 = "20000000-0000-0000-0000-000000000002",
				g3 = "20000000-0000-0000-0000-000000000003", g4 = "20000000-0000-0000-0000-000000000004", g5 = "20000000-0000-0000-0000-000000000005";
		BellaTraVarList l = new BellaTraVarList(csf(g1, "Level", 0) + "\r\n" + csf(g2, "Alarm", 0) + "\r\n"
				+ csf(g3, "NoPlant", 0) + "\r\n" + csf(g4, "NoData", 0) + "\r\n" + csf(g5, "Silent", 0), new BellaTraSIDDocList());
		BellaTraVariable lv = l.find("LEVEL"), al = l.find(UUID.fromString(g2)), np = l.find("noplant"), nd = l.find("NoData");
		JPixelColorList c = new JPixelColorList();
		c.AddColor(1, 2, 3, 4, "alarm", 0);
		c.AddColor(5, 6, 7, 8, "passive", 0);
		c.AddColor(9, 10, 11, 12, "L0", 0);
		c.AddColor(13, 14, 15, 16, "L10", 10);
		c.AddColor(17, 18, 19, 20, "L50", 50);

		// A get_var row is GUID, value, state; 12.5 lies between the thresholds 10 and 50, so L10
		// is chosen.
		getVar(l, "{" + g1 + "};12.5;0");
		assertEquals("L10", pick(c, lv));
		assertEquals(Arrays.asList(13, 14, 15, 16), Arrays.asList(c.Color0, c.Color1, c.Color2, c.Color3));
		getVar(l, "{" + g1 + "};50;0");
		assertEquals("L50", pick(c, lv));
		// A value below every threshold, or no variable at all, still gets the lowest entry L0.
		getVar(l, "{" + g1 + "};-5;0");
		assertEquals("L0", pick(c, lv));
		assertEquals("L0", pick(c, null));

		// State 8 picks the alarm set, and a later state 0 keeps it until alarmReset, after which
		// value 60 is past the 50 threshold.
		getVar(l, "{" + g2 + "};60;8");
		assertEquals("alarm", pick(c, al));
		getVar(l, "{" + g2 + "};60;0");
		assertEquals("alarm stays latched until reset", "alarm", pick(c, al));
		al.alarmReset();
		assertEquals("L50", pick(c, al));

		getVar(l, "{" + g3 + "};12.5;1073741824");
		assertEquals("passive", pick(c, np));
		// A backslash separates two rows in one answer; a "?" value leaves NoData passive, while
		// NoPlant's state 0 brings back its value set.
		getVar(l, "{" + g3 + "};12.5;0\\{" + g4 + "};?;0");
		assertEquals("L10", pick(c, np));
		assertEquals("passive", pick(c, nd));
		nd.set(12.5, PIXELCONSTANTS.ALARMSTATE_PASSIVE);
		assertEquals("passive", pick(c, nd));
		BellaTraVariable si = l.find(UUID.fromString(g5));
		assertEquals("L0", pick(c, si));
		// Silent never gets an answer row; four requests without one make it passive.
		for (int i = 0; i < 4; i++) si.setLastRequestTime();
		assertEquals("no answer to 4 requests", "passive", pick(c, si));

		JPixelColorList one = new JPixelColorList();
		one.AddColor(1, 2, 3, 4, "only", 0);
		// A single entry is chosen even for a passive variable; a second entry with the same
		// threshold does not replace it when there is no variable.
		assertEquals("only", pick(one, nd));
		one.AddColor(5, 6, 7, 8, "second", 0);
		assertEquals("only", pick(one, null));

		JPixelColorList none = new JPixelColorList();
		none.PreDraw(al);
		assertEquals(Arrays.asList(Color.BLACK, Color.WHITE, Color.GRAY, Color.GRAY), Arrays.asList(none.Color0, none.Color1, none.Color2, none.Color3));
		assertNull(none.Text);
	}

	/** Windows 0x00BBGGRR becomes opaque 0xFFRRGGBB. */
	@Test
	public void windowsColourToAndroid()
	{
		// Windows keeps red in the low byte: 0x0000FF is red, and 0x123456 turns into 0x563412
		// with alpha FF.
		assertEquals(0xFFFF0000, BellaTraColorConvert.convertWindowsRGB(0x0000FF));
		assertEquals(0xFF563412, BellaTraColorConvert.convertWindowsRGB(0x123456));
		assertEquals(Color.WHITE, BellaTraColorConvert.convertWindowsRGB(0xFFFFFF));
	}

	/** With no SID in force only level 0 passes, for levels and for variables; no variable passes. */
	@Test
	public void sidListRefusesAboveLevelZero()
	{
		BellaTraSIDDocList s = new BellaTraSIDDocList();
		// The document has level 7, yet getSIDidx stays -1, so no SID is in force.
		s.add(new BellaTraSIDDoc(UUID.randomUUID(), "u", "u", "p", "", "", null, 7, 0, 0, null, new ArrayList<SIDgroup>()));
		assertTrue(s.isSIDvalid(0));
		assertTrue(s.isSIDvalid(-1));
		assertFalse(s.isSIDvalid(1));
		assertFalse(s.isanySIDvalid());
		assertEquals(-1, s.getSIDidx());
		BellaTraVarList l = new BellaTraVarList(csf("20000000-0000-0000-0000-000000000006", "ServiceLock", 3) + "\r\n"
				+ csf("20000000-0000-0000-0000-000000000007", "Fan", 0), s);
		assertFalse(s.isSIDvalid(l.find("ServiceLock")));
		assertTrue(s.isSIDvalid(l.find("Fan")));
		assertTrue("a figure with no variable asks for no level", s.isSIDvalid((BellaTraVariable) null));
	}

	/** Documents are found at their place in the list whatever their IDs; lines without a GUID are kept. */
	@Test
	public void documentsFoundAtTheirPlace()
	{
		// Yard has no GUID field and Roof an empty one, yet all three rows are kept.
		BellaTraDocList l = new BellaTraDocList("7;Yard;800;480;0\r\n5;Hall;800;480;0;0;{10000000-0000-0000-0000-000000000005}\r\n9;Roof;800;480;0;0;{}");
		assertEquals(3, l.getDocCount());
		assertEquals("Yard", l.getDoc(l.findDocSequenceNo("YARD")).getName());
		assertEquals("Hall", l.getDoc(l.findDocGUID(UUID.fromString("10000000-0000-0000-0000-000000000005"))).getName());
		JPixRect r = new JPixRect(null, null, 4, UUID.randomUUID());
		r.AddPoint(10, 10);
		r.AddPoint(20, 20);
		// ID 9 belongs to Roof, third in the list, so splitPixels puts the figure into the
		// document at index 2.
		r.SetID(9);
		BellaTraPixList p = new BellaTraPixList("", null, null, null, l);
		p.add(r);
		l.splitPixels(p);
		assertEquals(Arrays.asList(r), l.getDoc(2).getPixList());
	}

	/** A clock on __TIME at 14:30 points its hour hand halfway between 2 and 3. */
	@Test
	public void clockHourHandFromTimeVariable()
	{
		String g = "20000000-0000-0000-0000-000000000008";
		BellaTraVarList l = new BellaTraVarList(csf(g, "__TIME", 0), new BellaTraSIDDocList());
		getVar(l, "{" + g + "};143000;0");
		JPixClock c = new JPixClock(null, l.find("__TIME"), 18, UUID.randomUUID());
		double a = ReflectionHelpers.callInstanceMethod(c, "getHourAngle");
		// 14.5 of 12 hours is 1.2083 turns, 7.592 rad, and adding the 3π/2 offset gives about
		// 12.305; the angle is not taken modulo 2π.
		assertEquals(14.5 / 12 * 2 * Math.PI + 3 * Math.PI / 2, a, 1e-9);
	}

	/** Each part row keeps its own codes though the list reuses one array. */
	@Test
	public void partDocsKeepTheirOwnCodes()
	{
		// Each row is doc number, code count, then codes: doc 1 has 8, 10, 6 and doc 2 has 5, 2;
		// doc 1 holds 10 where doc 2 holds 2.
		BellaTraPartDocList l = new BellaTraPartDocList("1;3;8;10;6;0;0;0;0;0;0;0\r\n2;2;5;2;0;0;0;0;0;0;0;0");
		assertEquals(3, l.getDoc(1).getCount());
		assertEquals(Arrays.asList(8, 10, 6), Arrays.asList(l.getDoc(1).getPart(0), l.getDoc(1).getPart(1), l.getDoc(1).getPart(2)));
		assertEquals(2, l.getDoc(2).getPart(1));
	}

	/** An answer that stops midway fails after the read timeout, and the next try is answered. */
	@Test
	public void stalledAnswerIsRetried() throws Exception
	{
		ServerSocket ss = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Socket[] stalled = new Socket[1];
		Thread server = new Thread(() ->
		{
			try
			{
				for (int n = 0; n < 2; n++)
				{
					Socket s = ss.accept();
					InputStream in = s.getInputStream();
					// Reads the request until four CR or LF characters in a row, the blank line
					// that ends its headers.
					for (int c, crlf = 0; crlf < 4 && (c = in.read()) != -1;)
						crlf = (c == '\r' || c == '\n') ? crlf + 1 : 0;
					// Content-Length 25 is the length of "[datastart]ok[/datastart]"; the first
					// answer sends only its first 11 characters and leaves the socket open, so the
					// client waits for the rest until its read timeout.
					String body = n == 0 ? "[datastart]" : "[datastart]ok[/datastart]";
					s.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Length: 25\r\n\r\n" + body).getBytes("ISO-8859-1"));
					if (n == 0) stalled[0] = s; else s.close();
				}
			}
			catch (Exception e)
			{
			}
		});
		server.setDaemon(true);
		server.start();
		String[] answer = new String[1];
		Thread request = new Thread(() ->
		{
			try
			{
				answer[0] = new Connector("127.0.0.1:" + ss.getLocalPort()).getIscRequest("get_var.aspx?", null);
			}
			catch (Exception e)
			{
			}
		});
		BellaTraGlobalStatics.globalIsConnected = true;
		try
		{
			request.start();
			// The join bounds the wait for the stalled try and the retry; any exception in the
			// request thread leaves answer[0] null for the assertion to report.
			request.join(45000);
			assertEquals("[datastart]ok[/datastart]", answer[0]);
		}
		finally
		{
			BellaTraGlobalStatics.globalIsConnected = false;
			BellaTraGlobalStatics.m_request_login = false;
			ss.close();
			if (stalled[0] != null) stalled[0].close();
		}
	}

	/** get_magic pairs, bare or between semicolons, are found by their names. */
	@Test
	public void tagListFindsPairsByName()
	{
		BellaTraTagList t = new BellaTraTagList();
		// Both a pair between semicolons and one after '&' are found by name.
		ReflectionHelpers.callInstanceMethod(t, "parseMagicData", ClassParameter.from(String.class, "[datastart];DEBUG=TRUE;&SITE=DemoPlant[/datastart]"));
		assertEquals("TRUE", t.getStringValue("DEBUG"));
		assertEquals("DemoPlant", t.getStringValue("SITE"));
	}
}
