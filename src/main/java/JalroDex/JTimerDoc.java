/*
 * Holds one timer entry as a begin/end pair of JTimerEntryDoc objects. The pair is built either
 * from raw values with a GUID and comment, as JTimerDocList does while parsing, or from a packed
 * double whose integer part encodes the begin and whose four fraction digits encode the end.
 * getDouble packs the pair back the same way. The changed flag starts false and is raised only by
 * userChanged, and JTimerDocList sends only flagged entries for non-schedule types.
 */
package JalroDex;

import java.util.Calendar;
import java.util.UUID;

public class JTimerDoc implements JISCconstants
{
private JTimerEntryDoc m_tbegin;
private JTimerEntryDoc m_tend;

private int entryType;
private boolean isChanged;

public UUID guid;
public String Comment;

public JTimerDoc(int entryType, long tbegin, long tend, UUID guid, String Comment)
{
this.entryType = entryType;
this.guid    = guid;
this.Comment = Comment;

m_tbegin = new JTimerEntryDoc(entryType, tbegin);
m_tend = new JTimerEntryDoc(entryType, tend);
isChanged = false;
}

public void userChanged()
{
isChanged = true;
}

public boolean Changed()
{
return isChanged;
}

public void setPassive()
{
// Uses the same -1 value that the double constructor creates both entries with when t is not
// positive.
m_tbegin.setEntry(-1);
m_tend.setEntry(-1);
}

public boolean isPassive()
{
return (m_tbegin.isPassive() && m_tend.isPassive());
}

public JTimerDoc(int entryType, double t)
{
java.util.Calendar b,e;

this.entryType = entryType;

switch (entryType)
{
// Example: t = 1200.1245 gives a begin of 12:00:00 and an end of 12:45:59. The begin hour comes
// from t/100 and its minute from the last two integer digits; the end hour and minute come from
// the first and second pairs of fraction digits.
case TIMER_HHMM_HHMM:
b = java.util.Calendar.getInstance();
b.set(java.util.Calendar.HOUR_OF_DAY,(int)Math.floor(t / 100.0));
b.set(java.util.Calendar.MINUTE,(int)Math.floor(t) % 100);
b.set(java.util.Calendar.SECOND,0);
	m_tbegin = new JTimerEntryDoc(entryType,-1);
if (t > 0) m_tbegin.setEntry(b.getTimeInMillis());

e = java.util.Calendar.getInstance();
// The factors sit slightly above 100 and 10000, so a fraction such as .1245, which a double cannot
// hold exactly, does not floor one unit too low.
e.set(java.util.Calendar.HOUR_OF_DAY,(int)Math.floor(t * 100.000001d) % 100);
e.set(java.util.Calendar.MINUTE,(int)Math.floor(t * 10000.000001d) % 100);
e.set(java.util.Calendar.SECOND,59);
	m_tend  = new JTimerEntryDoc(entryType,-1);
if (t > 0) m_tend.setEntry(e.getTimeInMillis());
break;

case TIMER_DDMM_DDMM:
case TIMER_DDMM_DDMM_THISYEAR:
b = java.util.Calendar.getInstance();
b.set(java.util.Calendar.HOUR_OF_DAY,0);
b.set(java.util.Calendar.MINUTE,0);
b.set(java.util.Calendar.SECOND,0);
// Calendar months are zero-based, hence the minus one; t = 201.0415 reads as month 2 day 1 through
// month 4 day 15.
b.set(java.util.Calendar.MONTH, (int)Math.floor(t/100.0)-1);
b.set(java.util.Calendar.DAY_OF_MONTH,(int)Math.floor(t) % 100);
m_tbegin = new JTimerEntryDoc(entryType,-1);
if (t > 0) m_tbegin.setEntry(b.getTimeInMillis());

e = java.util.Calendar.getInstance();
e.set(java.util.Calendar.HOUR_OF_DAY, 23);
e.set(java.util.Calendar.MINUTE, 59);
e.set(java.util.Calendar.SECOND, 59);
e.set(java.util.Calendar.MONTH, (int)Math.floor(t * 100.000001d) % 100 - 1);
e.set(java.util.Calendar.DAY_OF_MONTH,(int)Math.floor(t * 10000.000001d) % 100);

// An end that falls before the begin moves into the next year, so 1201.0115 runs from December 1
// to January 15.
if ((t > 0) && e.before(b))
	e.set(java.util.Calendar.YEAR, e.get(java.util.Calendar.YEAR) + 1);

m_tend = new JTimerEntryDoc(entryType,-1);
if (t > 0) m_tend.setEntry(e.getTimeInMillis());
break;
default:
break;
}
}

public double getDouble()
{
double d = 0.0;
switch (entryType)
{
case TIMER_HHMM_HHMM:
// The begin value forms the integer part and the end value, divided by 10000, forms the fraction,
// which is the layout the double constructor decodes.
d = m_tbegin.getEntryasDouble() + m_tend.getEntryasDouble() / 10000.0;                 // 1200 1245
break;
case TIMER_DDMM_DDMM:
case TIMER_DDMM_DDMM_THISYEAR:
d = m_tbegin.getEntryasDouble() + m_tend.getEntryasDouble() / 10000.0;                 // 0201 0415
break;

default:
d = 0.0;
break;
}
return d;
}

public int getEntryType()
{
return entryType;
}

public Calendar getBeginCalendar()
{
return m_tbegin.getCalendar();
}

public Calendar getEndCalendar()
{
return m_tend.getCalendar();
}


public JTimerEntryDoc getBeginObject()
{
return m_tbegin;
}

public JTimerEntryDoc getEndObject()
{
return m_tend;
}

public long getBegin()
{
return m_tbegin.getEntry();
}

public long getEnd()
{
return m_tend.getEntry();
}

public void restoreBegin(long timestamp)
{
m_tbegin.restoreEntry(timestamp);
}

public void restoreEnd(long timestamp)
{
m_tend.restoreEntry(timestamp);
}

public String getBeginFormatted()
{
return ((getBegin() == -1) || (getEnd() == -1)) ? "----" : m_tbegin.toString();
}

public String getEndFormatted()
{
return ((getBegin() == -1) || (getEnd() == -1)) ? "----" : m_tend.toString();
}

@Override
public String toString()
{
return ((getBegin() == -1) || (getEnd() == -1)) ? "    ----" : (m_tbegin.toString() + " " + m_tend.toString());
}
}
