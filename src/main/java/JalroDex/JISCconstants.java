/*
 * Integer codes shared by the timer classes: the entry kinds that choose how timer values are
 * encoded and read, plus the cap on entries per list.
 */
package JalroDex;

public interface JISCconstants {
  		public final static int TIMER_HHMM_HHMM = 1;
		public final static int TIMER_DDMM_DDMM = 2;
		public final static int TIMER_DDMM_DDMM_THISYEAR = 3;
		public final static int TIMER_LIST_OLDSTYLE = 4;

		public final static int TIMER_WEEK = 17;
		public final static int TIMER_SPCDAY = 18;
		public final static int TIMER_HOLIDAY = 19;

		public final static int TIMER_SCHEDULE = 30;

		public final static int ISCF_MAXTIMEREXENTRY = 50;
}
