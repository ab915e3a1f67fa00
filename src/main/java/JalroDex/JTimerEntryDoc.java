/*
 * Keeps one end of a timer entry as epoch seconds, with -1 for passive, and turns it into a
 * Calendar, a number or a display text chosen by the entry type. setEntry takes milliseconds while
 * restoreEntry takes seconds as they were saved.
 */
package JalroDex;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * One end of a timer entry, held in epoch seconds as the server sends them; -1 means passive.
 */
public class JTimerEntryDoc implements JISCconstants
{
	private int  m_entryType;
	private long m_entry;

	public JTimerEntryDoc(int entryType, long seconds)
	{
		m_entryType = entryType;
		m_entry     = seconds;
	}

	public void setEntry(long millis)
	{
		// Milliseconds are truncated to whole seconds, so 90500 stores 90.
		m_entry = (millis == -1) ? -1 : millis / 1000;
	}

	public void restoreEntry(long seconds)
	{
		m_entry = seconds;
	}

	public long getEntry()
	{
		return m_entry;
	}

	public boolean isPassive()
	{
		return m_entry == -1;
	}

	public Calendar getCalendar()
	{
		Calendar cal = Calendar.getInstance();
		// A passive entry leaves the calendar at the current time.
		if (!isPassive())
			cal.setTimeInMillis(m_entry * 1000);
		return cal;
	}

	public Date getDate()
	{
		return getCalendar().getTime();
	}

	public double getEntryasDouble()
	{
		Calendar cal = getCalendar();
		switch (m_entryType)
		{
			case TIMER_HHMM_HHMM:
				if (isPassive())
					return 2400;
				// 14:05 gives 1405; passive gives 2400.
				return cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE);
			case TIMER_DDMM_DDMM:
			case TIMER_DDMM_DDMM_THISYEAR:
				if (isPassive())
					return 0;
				// 25 December gives 1225, since MONTH counts from 0.
				return (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
			default:
				return m_entry;
		}
	}

	@Override
	public String toString()
	{
		if (isPassive())
			return "----";

		String pattern;
		switch (m_entryType)
		{
			case TIMER_DDMM_DDMM:
			case TIMER_DDMM_DDMM_THISYEAR:
				pattern = "dd/MM";
				break;
			case TIMER_WEEK:
				pattern = "EEE HH:mm";
				break;
			case TIMER_SPCDAY:
			case TIMER_HOLIDAY:
			case TIMER_SCHEDULE:
				pattern = "dd/MM/yyyy HH:mm";
				break;
			default:
				pattern = "HH:mm";
				break;
		}
		// Uses the default locale and time zone, as Calendar.getInstance does.
		return new SimpleDateFormat(pattern).format(getDate());
	}
}
