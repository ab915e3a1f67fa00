package BellaTra;

/**
 * Bit flags: combine them with | and test them with &.
 */
public interface ISCVAREVENTSTATES
{
	public static final int EVENT_LOGGEDDATA				 = 0x00000001;
	public static final int EVENT_EVENTDATA				 = 0x00000002;
	public static final int EVENT_ALARMPOSSIBLE			 = 0x00000004;
	public static final int EVENT_ALARM					 = 0x00000008;
	public static final int EVENT_LOGGEDDATAPOSSIBLE	 = 0x00000010;
	public static final int EVENT_HPC_ATTACHED			 = 0x00000020;	/* High pass count attached / regular pass count attached */
	public static final int EVENT_SENSOR_ALARM			 = 0x00000040;	/* The logged data should be cut anyway */

	public static final int EVENT_USER_ALARM				 = 0x10000000;	/* the User changed the alarm properties */
	public static final int EVENT_USER_CHANGED				 = 0x20000000;	/* the asio client changed the variable value directly */
	public static final int EVENT_COMM_LOST				 = 0x40000000;	/* the server has not received a value for this var */
	/**
	 * This is the sign bit, so the int is negative; test it with (state & EVENT_ALARM_SUPPRESSED)
	 * != 0, never with > 0.
	 */
	public static final int EVENT_ALARM_SUPPRESSED			 = 0x80000000;
}
