package BellaTra;

import java.util.Calendar;
import java.util.UUID;

/**
 * Base of the clock and calendar figures: holds the time they show.
 */
public class JPixTimeBase extends JPixTextBase
{
	protected Calendar gCal = Calendar.getInstance();

	public JPixTimeBase(BellaTraCanvas comp, BellaTraVariable jev, int Type, UUID ElementID)
	{
		super(comp, jev, Type, ElementID);
	}

	protected void setTime()
	{
		gCal = Calendar.getInstance();
	}
}
