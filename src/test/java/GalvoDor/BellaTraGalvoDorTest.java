/*
 * Tests BellaTraGalvoDor.GetVariableRepresentation, which turns a value into text by its unit
 * string and leaves the case it chose in the static VarType and TextCount. engineWithUnits
 * installs an engine in BellaTraGlobalStatics, with or without a unit list, and is public so other
 * tests reuse it; @After removes the engine so no test sees another's.
 */
package GalvoDor;

import static org.junit.Assert.assertEquals;

import BellaTra.BellaTraEngine;
import BellaTra.BellaTraGlobalStatics;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class BellaTraGalvoDorTest
{
	/**
	 * Sets an engine holding only what GetVariableRepresentation reads: the unit list parsed from
	 * these get_units.aspx rows, or none (server version 1) when rows is null. No server is asked.
	 */
	public static void engineWithUnits(String rows) throws Exception
	{
		Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		// allocateInstance makes an engine without running its constructor, so m_jeudl, set only
		// when rows are given, is its one filled field.
		BellaTraEngine e = (BellaTraEngine) ((sun.misc.Unsafe) f.get(null)).allocateInstance(BellaTraEngine.class);
		if (rows != null)
		{
			BellaTraGlobalStatics.globalIsConnected = false;
			BellaTraUnitDocList u = new BellaTraUnitDocList();
			ReflectionHelpers.callInstanceMethod(u, "parseUnitData", ClassParameter.from(String.class, "[datastart]" + rows + "[/datastart]"));
			ReflectionHelpers.setField(e, "m_jeudl", u);
		}
		BellaTraGlobalStatics.setEngine(e);
	}

	@After
	public void noEngine()
	{
		BellaTraGlobalStatics.setEngine(null);
	}

	private static String rep(String unit, double v, int varType)
	{
		String s = BellaTraGalvoDor.GetVariableRepresentation(unit, v);
		assertEquals(unit + " " + v + " VarType", varType, BellaTraGalvoDor.VarType);
		return s;
	}

	/** A `|` list picks by the rounded value, needs no engine, and gives "" outside the list. */
	@Test
	public void choiceList()
	{
		// 0.95 rounds to 1, the second text, and TextCount is the two texts.
		assertEquals("On", rep("Off|On", 0.95, 2));
		assertEquals(2, BellaTraGalvoDor.TextCount);
		assertEquals("Off", rep("Off|On", 0, 2));
		assertEquals("", rep("Off|On", 2, 2));
		assertEquals("", rep("Off|On", -2, 2));
	}

	/** Units from get_units.aspx, found ignoring case, select the special cases by their count. */
	@Test
	public void unitListCases() throws Exception
	{
		// Each row is name, count, texts, rows split by backslash; '+' stands for a space and %25
		// for '%'. Negative counts pick the special cases, such as -1 for day ranges and -2 for
		// time ranges.
		engineWithUnits("FANMODE;3;Off;Low;High\\DDMM;-1;Passive;til\\DDTY;-7;Passive;til\\HHMM;-2;Passive;Whole+day"
				+ "\\TBLK;-10;Off;Holiday;Special;Extended;Week+%25.0f\\CASC;-11;Closed;Valve+%25.0f");
		assertEquals("Low", rep("fanmode", 1, 3));
		// 315.0112 splits into 0315 and 0112, printed as day/month 15/03 and 12/01 with the row's
		// "til" between them.
		assertEquals("15/03 til 12/01 (DD/MM)", rep("DDMM", 315.0112, -1));
		assertEquals("Passive", rep("DDMM", 0, -1));
		assertEquals("01/12 til 24/12 (DD/MM)", rep("DDTY", 1201.1224, -7));
		assertEquals("09:30 til 17:45", rep("HHMM", 930.1745, -2));
		// 2400.24 is shown passive, and 0.2359, midnight to 23:59, as the whole day.
		assertEquals("Passive", rep("HHMM", 2400.24, -2));
		assertEquals("Whole day", rep("HHMM", 0.2359, -2));
		assertEquals("Special", rep("TBLK", 2, -10));
		assertEquals("Week 3", rep("TBLK", 12, -10));
		assertEquals(6, BellaTraGalvoDor.TextCount);
		assertEquals("Closed", rep("CASC", 0, -11));
		assertEquals("Valve 4", rep("CASC", 4, -11));
		assertEquals(5, BellaTraGalvoDor.TextCount);
		// A unit not in the list is used as a printf format.
		assertEquals("4.5 \u00b0C", rep("%.1f \u00b0C", 4.5, 0));
	}

	/** Without a unit list the built-in names apply and other units are printf formats. */
	@Test
	public void builtInNamesAndFormats() throws Exception
	{
		engineWithUnits(null);
		assertEquals("09:30 til 17:45", rep("HHMM.HHMM", 930.1745, -2));
		assertEquals("Passiv", rep("HHMM.HHMM", 2400.24, -2));
		assertEquals("Hele d\u00f8gnet", rep("HHMM.HHMM", 0.2359, -2));
		assertEquals("15/03 til 12/01", rep("DDMM.DDMM", 315.0112, -1));
		assertEquals("Passiv", rep("ddmm.ddmm.thisyear", 0, -7));
		assertEquals("T\u00e6ndt", rep("TIMER", 1, -3));
		assertEquals("Slukket", rep("TWEEK_01", 0, -4));
		assertEquals("Ugetimer [3]", rep("TBLOCK", 12, -10));
		assertEquals("4.5 \u00b0C", rep("%.1f \u00b0C", 4.5, 0));
		// "%.f" rounds 4.6 to 5, a bare trailing '%' stays, plain text stays as is, and an empty
		// unit prints the value itself.
		assertEquals("5", rep("%.f", 4.6, 0));
		assertEquals("12.5 %", rep("%.1f %", 12.5, 0));
		assertEquals("kW", rep("kW", 3, 0));
		assertEquals("3.0", rep("", 3, 0));
		assertEquals("--------------------------------", rep("HEADER", 3, 0));
	}
}
