/*
 * Keeps the JTimerDoc entries of one timer of a variable in step with the server, or of the
 * logged-in user's schedule when the type is TIMER_SCHEDULE. The constructor fetches at once
 * through getTimerEx, and parseTimerEx turns each row between the [datastart] tags into an entry.
 * setTimerEx writes back in batches built by FillTimerString. Those values pass through
 * getTimerasString so the time-zone shift added while parsing is removed. Errors are only printed.
 */
package JalroDex;

import BellaTra.Connector;
import BellaTra.BellaTraGlobalStatics;
import BellaTra.BellaTraVariable;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.zip.DataFormatException;

public class JTimerDocList implements JISCconstants {
	private BellaTraVariable m_jev;
	private String m_arg;
	private ArrayList<JTimerDoc> m_List = new ArrayList<JTimerDoc>();
	private int m_TimerType;
	private int m_TimerID;

	public JTimerDocList(BellaTraVariable jev, int TimerType, int TimerID) {
		m_TimerType = TimerType;
		m_TimerID = TimerID;
		m_jev = jev;
		// The answer is parsed before the constructor returns; if the request fails, the list is
		// left empty.
		getTimerEx();
	}

	public int getType() {
		return m_TimerType;
	}

	public int getID() {
		return m_TimerID;
	}

	public JTimerDoc getDoc(int i) {

		return ((i >= 0) && (i < m_List.size())) ? m_List.get(i) : null;
	}

	public int getDocCount() {
		return m_List.size();
	}

	public void addDoc(long tbegin, long tend, UUID guid, String Comment) {
		m_List.add(new JTimerDoc(m_TimerType, tbegin, tend, guid, Comment));
	}

	private void showError(Exception e) {
		System.out.println(e.getMessage());
	}


	private int parseTimerEx(String rawString) throws DataFormatException {

		// data starts after datastart tag

		UUID guid = null;
		String Comment = "";

		Calendar cal = Calendar.getInstance();

		// This is the local offset from UTC in seconds, negated. At UTC+1 with daylight saving it
		// is -(3600000 + 3600000) / 1000 = -7200.
		long gmt_offset = -(cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / 1000;
		int startpos = rawString.indexOf("[datastart]");

		if (startpos < 0) {
			throw new DataFormatException("Missing [datastart] tag in raw string");
		}

		startpos += "[datastart]".length();
		String dataString = rawString.substring(startpos);
		int endpos = dataString.indexOf("[/datastart]");
		if (endpos < 0) {
			throw new DataFormatException("Missing [/datastart] tag in raw string");
		}

		dataString = dataString.substring(0, endpos);

		StringTokenizer lineTok = new StringTokenizer(dataString, "\\");
		int rowCounter = 0;
		while (lineTok.hasMoreTokens()) {
			String line = lineTok.nextToken();
			// A space goes in front of every semicolon, so fields left empty between two
			// semicolons still come out as separate tokens and field positions stay aligned.
			StringBuffer sb = new StringBuffer();
			for (int p = 0; p < line.length(); p++) {
				char c = line.charAt(p);
				if (c == ';') {
					sb.append(' ');
				}
				sb.append(c);
			}
			line = sb.toString();

			StringTokenizer fieldTok = new StringTokenizer(line, ";");
			int fieldCounter = 0;
			long tstart;
			long tend;

			if (m_TimerType != TIMER_SCHEDULE) {
				tstart = -1;
				tend = -1;


				while (fieldTok.hasMoreTokens() && (fieldCounter < 2)) {
					String field = fieldTok.nextToken().trim();
					switch (fieldCounter) {
						case 0:
							tstart = Long.parseLong(field);
							// Only special-day and holiday values are shifted, and -1 is kept as
							// the unset marker; getTimerasString subtracts the same offset when
							// saving.
							if ((m_TimerType == TIMER_SPCDAY) || (m_TimerType == TIMER_HOLIDAY)) {
								if (tstart != -1) {
									tstart += gmt_offset;
								}
							}
							break;
						case 1:
							tend = Long.parseLong(field);
							if ((m_TimerType == TIMER_SPCDAY) || (m_TimerType == TIMER_HOLIDAY)) {
								if (tend != -1) {
									tend += gmt_offset;
								}
							}
							break;
					}
					fieldCounter++;
				}
			} else {
				tstart = -1;
				tend = -1;

				while (fieldTok.hasMoreTokens() && (fieldCounter < 4)) {
					String field = fieldTok.nextToken().trim();

					switch (fieldCounter) {
						case 0:
							// The GUID field carries one wrapping character on each side, which is
							// stripped before parsing; two characters or fewer mean no GUID.
							if (field.length() > 2) {
								guid = UUID.fromString(field.substring(1, field.length() - 1));
							} else {
								guid = null;
							}
							break;
						case 1:
							tstart = Long.parseLong(field);
							break;
						case 2:
							tend = Long.parseLong(field);
							break;
						case 3:
							Comment = "";
							try {
								// Comments travel URL-encoded in CP1252, matching FillTimerString;
								// if that charset is unavailable the comment stays empty.
								Comment = java.net.URLDecoder.decode(field, "CP1252");
							} catch (java.io.UnsupportedEncodingException e) {
							}

							break;
					}
					fieldCounter++;
				}
			}

			// For non-schedule types the first row is skipped and never becomes an entry, while in
			// schedule data every row is an entry. guid and Comment are declared outside the loop,
			// so non-schedule entries always get null and an empty string.
			if ((rowCounter > 0) || (m_TimerType == TIMER_SCHEDULE)) {
				addDoc(tstart, tend, guid, Comment);
			}

			rowCounter++;
		}
		return rowCounter;
	}

	public void getTimerEx() {
		final String URL_GET_TIMEREX = "get_timerex.aspx?";

		// Both branches replace m_List before asking, so a failed request or a malformed answer
		// leaves the list empty.
		if (m_TimerType != TIMER_SCHEDULE) {
			m_arg = "VARIABLE={" + m_jev.getUUID().toString() + "}&TIMEREX=" + m_TimerID + "&TIMERTYPE=" + m_TimerType;
			if (m_arg.length() > 0) {
				Connector req = new Connector(BellaTraGlobalStatics.getServer());
				m_List = new ArrayList<JTimerDoc>(); // clear list

				try {
					String answer = req.getIscRequest(URL_GET_TIMEREX + m_arg, null);
					parseTimerEx(answer);
				} catch (IOException e) {
					showError(e);
				} catch (DataFormatException e) {
					showError(e);
				}
			}
		} else {
			m_arg = "m_UserID={" + BellaTraGlobalStatics.globalUserUID.toString() + "}";
			if (m_arg.length() > 0) {
				Connector req = new Connector(BellaTraGlobalStatics.getServer());
				m_List = new ArrayList<JTimerDoc>(); // clear list

				try {
					String answer = req.getIscRequest("get_usersched.aspx?" + m_arg, null);
					parseTimerEx(answer);
				} catch (IOException e) {
					showError(e);
				} catch (DataFormatException e) {
					showError(e);
				}
			}
		}
	}

	public String getTimerasString(long timer) {
		// -1 passes through unchanged as the unset marker.
		if (timer == -1) {
			return "-1";
		} else { // change UTC-millis to local-millis
			if (((m_TimerType == TIMER_SPCDAY) || (m_TimerType == TIMER_SCHEDULE) || (m_TimerType == TIMER_HOLIDAY)) && (timer != -1)) {
				Calendar cal = Calendar.getInstance();
				long gmt_offset = -(cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / 1000;

				// Schedule values were not shifted while parsing, so they go out as they are.
				// Special-day and holiday values get the parse offset taken off again, so 1000
				// with an offset of -7200 becomes 8200.
				if (m_TimerType != TIMER_SCHEDULE) {
					timer -= gmt_offset;
				}
			}
			return Long.toString(timer);
		}
	}

	/**
	 * Appends parameters from index i onward until the 50-entry cap, the end of the list, or a
	 * string of at least 2048 characters, and returns the first index not handled. Length is
	 * checked before appending, so a batch can run one entry past 2048.
	 */
	private int FillTimerString(int i) {
		m_arg = "";

		while ((i < ISCF_MAXTIMEREXENTRY) && (i < getDocCount()) && (m_arg.length() < 2048)) {
			if (m_TimerType != TIMER_SCHEDULE) {
				// Only entries flagged by userChanged are sent, numbered by their 1-based list
				// position, so skipped entries leave gaps in the START/STOP numbering.
				if (getDoc(i).Changed()) {
					m_arg += "START" + (i + 1) + "=" + getTimerasString(getDoc(i).getBegin()) + "&STOP" + (i + 1) + "=" + getTimerasString(getDoc(i).getEnd()) + "&";
				}
			} else {
				// Every schedule entry is sent with unnumbered, repeated keys; a missing GUID is
				// written as NULL.
				String guidString = "NULL";
				if (getDoc(i).guid != null) guidString = getDoc(i).guid.toString();
				String Encoded = "";
				try {
					Encoded = java.net.URLEncoder.encode(getDoc(i).Comment, "CP1252");
				} catch (UnsupportedEncodingException e) {
				}

				m_arg += "GUID={" + guidString + "}&START=" + getTimerasString(getDoc(i).getBegin()) + "&STOP=" + getTimerasString(getDoc(i).getEnd()) + "&COMMENT=" + Encoded + "&";
			}
			i++;
		}

		return i;
	}

	/**
	 * Sends the entries in as many requests as FillTimerString's length limit needs; false when a
	 * request got no answer.
	 */
	public boolean setTimerEx() {
		final String URL_SET_TIMEREX = "set_timerex.aspx?";

		int i = 0;
		String header;
		boolean saved = true;

		if (getDocCount() >= 1) {
			if (m_TimerType != TIMER_SCHEDULE) {
				header = "VARIABLE={" + m_jev.getUUID().toString() + "}&TIMEREX="+ m_TimerID + "&TIMERTYPE=" + m_TimerType + "&";
			} else {
				header = "USERID={" + BellaTraGlobalStatics.globalUserUID.toString() + "}&";
			}

			// Each pass resumes at the index FillTimerString returned, so entries past
			// ISCF_MAXTIMEREXENTRY are never sent.
			while ((i < ISCF_MAXTIMEREXENTRY) && (i < getDocCount())) {
				i = FillTimerString(i);

				if (m_arg.endsWith("&")) m_arg = m_arg.substring(0,m_arg.length() - 1);

				// A batch with no changed entries yields an empty string and sends no request.
				if (m_arg.length() > 0) {
					Connector req = new Connector(BellaTraGlobalStatics.getServer());
					try {
						if (m_TimerType != TIMER_SCHEDULE) {
							// One empty answer keeps saved false for the rest of the call, while
							// later batches are still sent.
							saved &= req.getIscRequest(URL_SET_TIMEREX + header + m_arg, null).length() > 0;
						} else {
							saved &= req.getIscRequest("set_usersched.aspx?" + header + m_arg, null).length() > 0;
						}
					} catch (IOException e) {
						showError(e);
						saved = false;
					}
				}
			}
		}
		return saved;
	}

}
