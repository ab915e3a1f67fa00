/*
 * Tests timer values: JTimerEntryDoc holds one end as epoch seconds with -1 for passive, JTimerDoc
 * pairs two ends packed in one double, and JTimerDocList saves a schedule to an ISCServer on a
 * local port. All times derive from FRI_0930 in local time, and @After removes any engine that
 * engineWithUnits installed.
 */
package JalroDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import BellaTra.BellaTraGlobalStatics;

import GalvoDor.BellaTraGalvoDor;
import GalvoDor.BellaTraGalvoDorTest;

import Stubs.ISCServer;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JTimerTest implements JISCconstants
{
	/** Friday 15 March 2024 09:30 local time, in epoch seconds. */
	private static final long FRI_0930 = new GregorianCalendar(2024, Calendar.MARCH, 15, 9, 30, 0).getTimeInMillis() / 1000;

	@After
	public void noEngine()
	{
		BellaTraGlobalStatics.setEngine(null);
	}

	/** One end's number and text per timer type, and its passive form. */
	@Test
	public void entryValueAndTextPerType()
	{
		// Time entries read as HHMM, 930, and a passive one as 2400.
		assertEquals(930, new JTimerEntryDoc(TIMER_HHMM_HHMM, FRI_0930).getEntryasDouble(), 0);
		assertEquals(2400, new JTimerEntryDoc(TIMER_HHMM_HHMM, -1).getEntryasDouble(), 0);
		// Dates read as MMDD, 315, a passive one as 0; a week entry keeps its raw seconds.
		assertEquals(315, new JTimerEntryDoc(TIMER_DDMM_DDMM, FRI_0930).getEntryasDouble(), 0);
		assertEquals(315, new JTimerEntryDoc(TIMER_DDMM_DDMM_THISYEAR, FRI_0930).getEntryasDouble(), 0);
		assertEquals(0, new JTimerEntryDoc(TIMER_DDMM_DDMM, -1).getEntryasDouble(), 0);
		assertEquals(FRI_0930, new JTimerEntryDoc(TIMER_WEEK, FRI_0930).getEntryasDouble(), 0);

		assertEquals("09:30", new JTimerEntryDoc(TIMER_HHMM_HHMM, FRI_0930).toString());
		assertEquals("15/03", new JTimerEntryDoc(TIMER_DDMM_DDMM_THISYEAR, FRI_0930).toString());
		assertEquals("Fri 09:30", new JTimerEntryDoc(TIMER_WEEK, FRI_0930).toString());
		// Special day, holiday and schedule entries print full date and time.
		for (int t : new int[] { TIMER_SPCDAY, TIMER_HOLIDAY, TIMER_SCHEDULE })
			assertEquals("15/03/2024 09:30", new JTimerEntryDoc(t, FRI_0930).toString());
		assertEquals("----", new JTimerEntryDoc(TIMER_WEEK, -1).toString());
	}

	/** A picker stores milliseconds as seconds; Cancel puts back what getEntry gave. */
	@Test
	public void setAndRestoreEntry()
	{
		JTimerEntryDoc e = new JTimerEntryDoc(TIMER_HHMM_HHMM, FRI_0930);
		long saved = e.getEntry();
		// setEntry takes milliseconds and drops the extra 999; 17:45:10 is 8 h 15 min 10 s after
		// 09:30, 29710 seconds.
		e.setEntry(new GregorianCalendar(2024, Calendar.MARCH, 15, 17, 45, 10).getTimeInMillis() + 999);
		assertEquals(FRI_0930 + (8 * 60 + 15) * 60 + 10, e.getEntry());
		assertEquals(1745, e.getEntryasDouble(), 0);
		e.setEntry(-1);
		assertTrue(e.isPassive());
		// restoreEntry puts back the saved seconds, undoing the passive state.
		e.restoreEntry(saved);
		assertFalse(e.isPassive());
		assertEquals(930, e.getEntryasDouble(), 0);

		// 930.1745 packs begin 09:30 in the whole part and end 17:45 in the four fractional
		// digits.
		JTimerDoc d = new JTimerDoc(TIMER_HHMM_HHMM, 930.1745);
		long b = d.getBegin();
		// getBeginObject gives the live begin entry; a passive begin also makes the end print
		// "----".
		d.getBeginObject().setEntry(-1);
		assertEquals("----", d.getEndFormatted());
		d.restoreBegin(b);
		assertEquals("09:30", d.getBeginFormatted());
		d.setPassive();
		assertTrue(d.isPassive());
	}

	/** A range value from the variable menu gives the same number and text back, through GalvoDor's formats. */
	@Test
	public void timerDocRoundTripsThroughGalvoDor() throws Exception
	{
		BellaTraGalvoDorTest.engineWithUnits(null);
		JTimerDoc hh = new JTimerDoc(TIMER_HHMM_HHMM, 930.1745);
		assertEquals(930.1745, hh.getDouble(), 1e-9);
		assertEquals("09:30 17:45", hh.toString());
		assertEquals("09:30 til 17:45", BellaTraGalvoDor.GetVariableRepresentation("HHMM.HHMM", hh.getDouble()));

		JTimerDoc dd = new JTimerDoc(TIMER_DDMM_DDMM, 315.0112);
		assertEquals(315.0112, dd.getDouble(), 1e-9);
		assertEquals("15/03 12/01", dd.toString());
		// End 12/01 falls before begin 15/03, so it moves into the next year.
		assertEquals(dd.getBeginCalendar().get(Calendar.YEAR) + 1, dd.getEndCalendar().get(Calendar.YEAR));
		assertEquals("15/03 til 12/01", BellaTraGalvoDor.GetVariableRepresentation("DDMM.DDMM", dd.getDouble()));

		// A zero value makes both passive; they give back 2400.24 and 0, and GalvoDor prints
		// either as Passiv.
		JTimerDoc ph = new JTimerDoc(TIMER_HHMM_HHMM, 0), pd = new JTimerDoc(TIMER_DDMM_DDMM_THISYEAR, 0);
		assertTrue(ph.isPassive() && pd.isPassive());
		assertEquals("    ----", ph.toString());
		assertEquals(2400.24, ph.getDouble(), 1e-9);
		assertEquals(0, pd.getDouble(), 0);
		assertEquals("Passiv", BellaTraGalvoDor.GetVariableRepresentation("HHMM.HHMM", ph.getDouble()));
		assertEquals("Passiv", BellaTraGalvoDor.GetVariableRepresentation("DDMM.DDMM.THISYEAR", pd.getDouble()));
	}

	/** A schedule too long for one request goes out in several, each entry in one of them. */
	@Test
	public void longScheduleSavedInBatches() throws Exception
	{
		// Port 0 lets the ISCServer take a free port, which setServer then points the client at.
		ISCServer server = new ISCServer(0);
		server.start();
		BellaTraGlobalStatics.setServer("127.0.0.1:" + server.getPort());
		BellaTraGlobalStatics.globalIsConnected = true;
		// Login requests are off and a user UID is set before saving; the connected flag is reset
		// in finally.
		BellaTraGlobalStatics.m_request_login = false;
		BellaTraGlobalStatics.globalUserUID = UUID.randomUUID();
		try
		{
			JTimerDocList l = new JTimerDocList(null, TIMER_SCHEDULE, 0);
			for (int i = 0; i < 40; i++)
				l.addDoc(FRI_0930, FRI_0930 + 3600, UUID.randomUUID(), "Service visit " + i);
			assertTrue(l.setTimerEx());
			int sent = 0;
			// Counting "GUID=" across every set_usersched query must add up to 40, the number of
			// entries added.
			for (String q : server.queries("set_usersched"))
				sent += q.split("GUID=").length - 1;
			assertEquals(40, sent);
		}
		finally
		{
			BellaTraGlobalStatics.globalIsConnected = false;
			server.stop();
		}
	}
}
