/*
 * Calculation types of a variable as integer codes from the server's database; a class that
 * implements the interface uses them without qualification. The 39 codes run without gaps from 13
 * to 51 in the order listed.
 */
package BellaTra;

/**
 * Calculation types of a variable, as the server's database gives them.
 */
public interface CALCCONSTANTS
{
	/**
	 * The values come from the server, so each must stay as it is; a changed value would no longer
	 * match the server's code for that type.
	 */
	public static final int CALC_CONST = 13;
	public static final int CALC_AND = 14;
	public static final int CALC_OR = 15;
	/**
	 * CALC_AND6 and CALC_OR6 are codes of their own, distinct from CALC_AND and CALC_OR.
	 */
	public static final int CALC_AND6 = 16;
	public static final int CALC_OR6 = 17;
	public static final int CALC_NOT = 18;
	public static final int CALC_SEQUENCE = 19;
	public static final int CALC_INPUT = 20;
	public static final int CALC_INOUTPUT = 21;
	public static final int CALC_OUTPUT = 22;
	public static final int CALC_DELAYED_ON = 23;
	public static final int CALC_DELAYED_OFF = 24;
	public static final int CALC_LOG = 25;
	public static final int CALC_COMPARE = 26;
	public static final int CALC_MULTIPLY = 27;
	public static final int CALC_DIVIDE = 28;
	public static final int CALC_ADD = 29;
	public static final int CALC_SUBTRACT = 30;
	public static final int CALC_MEMORY = 31;
	public static final int CALC_SWITCH = 32;
	public static final int CALC_COUNTER = 33;
	public static final int CALC_HYSTERESIS = 34;
	public static final int CALC_DAY = 35;
	public static final int CALC_TIME = 36;
	public static final int CALC_FORTEMP = 37;
	public static final int CALC_ALARM = 38;
	public static final int CALC_ALARMSTATE = 39;
	public static final int CALC_ANALOGPID = 40;
	public static final int CALC_THREEPOINTPID = 41;
	public static final int CALC_TPPID = 42;
	public static final int CALC_EQUAL = 43;
	public static final int CALC_PULSE = 44;
	public static final int CALC_GROUPALARM = 45;
	public static final int CALC_BURGLARALARM = 46;
	public static final int CALC_BASIC = 47;
	public static final int CALC_TIMERWEEK = 48;
	public static final int CALC_TIMERHOLIDAY = 49;
	public static final int CALC_TIMERSPCDAY = 50;
	public static final int CALC_COMMON = 51;
}
