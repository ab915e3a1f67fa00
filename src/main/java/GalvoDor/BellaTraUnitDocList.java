/*
 * Fetches the unit table once, in the constructor, into a TreeMap keyed by lower-case name;
 * findDoc lowercases its argument too, so lookup ignores case. When the request fails the answer
 * stays empty, the parser throws DataFormatException for the missing tag, and both exceptions are
 * swallowed, so the map stays empty and findDoc returns null.
 */
package GalvoDor;

import BellaTra.Connector;
import BellaTra.BellaTraGlobalStatics;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.zip.DataFormatException;

/**
 * The units fetched from the server's "get_units.aspx" page, looked up by name ignoring case.
 */
public class BellaTraUnitDocList
{
	private TreeMap<String, BellaTraUnitDoc> m_tmUnitList = new TreeMap<String, BellaTraUnitDoc>();

	public BellaTraUnitDocList()
	{
		String requestAnswer = "";
		try
		{
			requestAnswer = retrieveUnitData();
		}
		catch (IOException e)
		{
		}
		try
		{
			parseUnitData(requestAnswer);
		}
		catch (DataFormatException e)
		{
		}
	}

	public BellaTraUnitDoc findDoc(String Name)
	{
		return m_tmUnitList.get(Name.toLowerCase());
	}

	private int parseUnitData(String rawString) throws DataFormatException
	{
		int startpos = rawString.indexOf("[datastart]");
		if (startpos < 0)
			throw new DataFormatException("Missing [datastart] tag in raw string");
		startpos += "[datastart]".length();
		String dataString = rawString.substring(startpos);

		int endpos = dataString.indexOf("[/datastart]");
		if (endpos < 0)
			throw new DataFormatException("Missing [/datastart] tag in raw string");

		dataString = dataString.substring(0, endpos);
		// Rows are separated by a single backslash.
		StringTokenizer lineTok = new StringTokenizer(dataString, "\\");
		int rowCounter = 0;

		while (lineTok.hasMoreTokens())
		{
			String line = lineTok.nextToken();

			// A space before every ';' keeps empty fields in position.
			StringBuffer sb = new StringBuffer();
			for (int p = 0; p < line.length(); p++)
			{
				char c = line.charAt(p);
				if (c == ';')
					sb.append(' ');
				sb.append(c);
			}
			line = sb.toString();

			// The added spaces matter because StringTokenizer drops empty tokens: 'Pump;1;;x'
			// becomes 'Pump ;1 ; ;x', whose trimmed fields are Pump, 1, an empty text and x.
			StringTokenizer fieldTok = new StringTokenizer(line, ";");
			String Name = "";
			int Count = 0;
			ArrayList<String> Text = new ArrayList<String>();
			int fieldCounter = 0;
			while (fieldTok.hasMoreTokens())
			{
				String field = fieldTok.nextToken().trim();
				switch (fieldCounter)
				{
					case 0:		Name = field;
								break;
					// Integer.parseInt throws NumberFormatException on a count that is not a whole
					// number; only DataFormatException is caught around the parse.
					case 1:		Count = Integer.parseInt(field);
								break;
					default:	String s = "";
								try
								{
									// Text fields are URL-encoded; if the platform lacks the
									// encoding an empty text takes the slot, so later texts keep
									// their index.
									s = URLDecoder.decode(field, "CP1252");
								}
								catch (UnsupportedEncodingException e) { }
								Text.add(s);
								break;
				}
				fieldCounter++;
			}
			// Rows with only a name are skipped, and a repeated name replaces the earlier row.
			if (fieldCounter >= 2)
				m_tmUnitList.put(Name.toLowerCase(), new BellaTraUnitDoc(Count, Text));
			rowCounter++;
		}
		return rowCounter;
	}

	private String retrieveUnitData() throws IOException
	{
		return (new Connector(BellaTraGlobalStatics.getServer())).getIscRequest("get_units.aspx", null);
	}
}
