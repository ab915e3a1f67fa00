/*
 * Fetches events for an optional time window from the server and parses them into EventEntry
 * objects held in the public list eel. getEvents builds the query from BeginDate and EndDate in
 * Unix seconds, sends it through a Connector, and passes the answer to parseEventData. I/O and
 * format failures are swallowed, leaving whatever rows were added before the failure. The other
 * methods read and edit eel directly.
 */
package BellaTra;

import Interface.Events;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.zip.DataFormatException;

public class EventEntryList
{
	public ArrayList<EventEntry> eel = new ArrayList<EventEntry>();
	Events el;
	Date BeginDate;

	Date EndDate;
	public EventEntryList(Events el, Date BeginDate, Date EndDate)
	{	this.el = el;
		this.BeginDate = BeginDate;
		this.EndDate = EndDate;
	}

	public void getEvents()
	{	try
		{	retrieveEvents();
		}
		catch (IOException e)
		{	}
	}
	public void add(EventEntry ee)
	{	if(ee!=null) eel.add(ee);
	}
	public EventEntry get(int i)
	{	return eel.size()>i ? eel.get(i) : null;
	}
	public EventEntry set(int i, EventEntry ee)
	{	return eel.set(i, ee); 
	}
	public int size()
	{	return eel.size();
	}
	/**
	 * Returns the first entry whose VariableID equals guid; entries without an ID are skipped, and
	 * a null guid gives null.
	 */
	public EventEntry find(UUID guid)
	{	if(guid!=null)
		{	for(int i=0;i<eel.size();i++)
				if(eel.get(i).VariableID!=null && eel.get(i).VariableID.compareTo(guid)==0) return eel.get(i);
			return null;
		}
		return null;
	}

	private int parseEventData(String rawString) throws DataFormatException
	{
		UUID guid = null;
		int Level = 0;
		long ts = 0;
		EventEntry ee = null;
		int startpos = rawString.indexOf("[datastart]");
		if(startpos<0) throw new DataFormatException("Missing [datastart] tag in raw string");
		startpos += "[datastart]".length();
		String dataString = rawString.substring(startpos);
		int endpos = dataString.indexOf("[/datastart]");
		if(endpos<0) throw new DataFormatException("Missing [/datastart] tag in raw string");
		dataString = dataString.substring(0,endpos);
		// The payload between the tags holds rows split on backslashes, each with
		// semicolon-separated fields: time, level, bracketed guid, URL-encoded text.
		StringTokenizer lineTok = new StringTokenizer(dataString,"\\");
		
		int rowCounter = 0;
		while(lineTok.hasMoreTokens())
		{	String line = lineTok.nextToken();
			// for "empty" fields in; sequences which would be absorbed otherwise
			StringBuffer sb = new StringBuffer();
			for(int p=0;p<line.length();p++)
			{	char c = line.charAt(p);
				// StringTokenizer drops empty tokens, so a space goes before each ';'. For
				// example, "1;;x" becomes "1 ; ;x " and splits into "1 ", " " and "x ", three
				// fields.
				if(c==';') sb.append(' ');
				sb.append(c);
			}
			// end pad, so an empty last field stays a blank token too
			sb.append(' ');
			line = sb.toString();
			StringTokenizer fieldTok = new StringTokenizer(line,";");
			int fieldCounter;
			// A field that does not parse, e.g. an empty time or level, counts as 0 (or no guid).
			guid = null;
			ts = 0;
			Level = 0;
			// Reads at most four fields, and extra fields are ignored.
			for(fieldCounter=0;fieldTok.hasMoreTokens() && fieldCounter<4;fieldCounter++)
			{	String field = fieldTok.nextToken().trim();
				try
				{	switch(fieldCounter)
				{	case 0:
						ts = Long.parseLong(field);
						break;
					case 1:
						Level = Integer.parseInt(field);
						break;
					case 2:
						// Strips one character from each end, such as braces, before parsing; two
						// characters or fewer leave no guid.
						if(field.length()>2)
						{	guid = UUID.fromString(field.substring(1,field.length()-1));	
						}
						else guid = null;
						break;
					case 3:
						String Text = "";
						try
						{	Text = URLDecoder.decode(field,"CP1252");
						}
						catch(UnsupportedEncodingException uee)
						{	
						}
						ee = new EventEntry(guid, Level, ts, Text);
				}
				}
				catch(NumberFormatException nfe)
				{	}
			}
			// Rows with fewer than four fields add nothing.
			if(fieldCounter==4 && ee!=null) eel.add(ee);
			rowCounter++;
			if(rowCounter%21==20)
			{
			}
		}
		// Counts every row seen, including rows that added no entry.
		return rowCounter;
	}

	private void retrieveEvents() throws IOException
	{	String arg = "";
		Connector req = new Connector(BellaTraGlobalStatics.getServer());
		// Milliseconds become whole seconds, for example 1500 ms gives 1. arg starts with '&', so
		// the query reads "?&eventbegin=…".
		if(BeginDate!=null)	arg += "&eventbegin="+BeginDate.getTime()/1000;
		if(EndDate!=null)	arg += "&eventend="+EndDate.getTime()/1000;
		String answer = req.getIscRequest("get_events.aspx?"+arg, null);
		try
		{	parseEventData(answer);
		}
		catch(@SuppressWarnings("unused") DataFormatException dce)
		{	
		};
	}

}
