/*
 * Fetches the menu from the server, retrying while the answer is empty, and parses it into
 * BellaTraMenuDoc entries. The entries are indexed three ways: by arrival order, by lower-cased
 * menu item text and by GUID. The constructor does all the loading, and afterwards the lookups
 * only read. A failed fetch, or an answer without the data tags, leaves the list empty.
 */
package RenviLia;

import BellaTra.Connector;
import BellaTra.BellaTraGlobalStatics;

import Miscellaneous.JTagList;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.DataFormatException;

@SuppressLint("DefaultLocale")
public class BellaTraMenuDocList 
{
	private int					rowCount		= 0;					// Internal for addMenuDoc
	private ArrayList<BellaTraMenuDoc> m_MenuList		= new ArrayList<BellaTraMenuDoc>();
	/**
	 * Keyed by lower-cased text, so lookups ignore case. A repeated name keeps only the last entry
	 * here, while m_MenuList keeps both.
	 */
	private TreeMap<String, BellaTraMenuDoc> m_tmMenuList	= new TreeMap<String, BellaTraMenuDoc>();
	private TreeMap<UUID, BellaTraMenuDoc> m_tmuMenuList = new TreeMap<UUID, BellaTraMenuDoc>();
	
	public BellaTraMenuDocList(JTagList jtl) 
	{
		
		// A BellaTraMenuDocList is loaded by retrieving the menu data from the server, then parsing the string received from the server

		String requestAnswer = retrieveMenuData(jtl);				
		try {
			parseMenuData(requestAnswer);
		} catch (DataFormatException e) { }
	}
	public BellaTraMenuDoc getDoc(int i)
	{
		return (i >= 0 && i < m_MenuList.size()) ? m_MenuList.get(i) : null;
	}
	public int getDocCount()
	{
		return m_MenuList.size();
	}
	private void addMenuDoc(BellaTraMenuDoc jemd)
	{
		// itemNo equals the entry's index in m_MenuList, so the find methods return positions that
		// work with getDoc.
		jemd.itemNo = rowCount++;
		m_MenuList.add(jemd);
		m_tmMenuList.put(jemd.getMenuItem().toLowerCase(), jemd);
		if (jemd.getGUID() != null)
			m_tmuMenuList.put(jemd.getGUID(), jemd);
	}
	public int findDocSequenceNo(String MenuItem)
	{
		BellaTraMenuDoc jemd = m_tmMenuList.get(MenuItem.toLowerCase());
		return (jemd != null) ? jemd.getItemNo() : -1;
	}
	public int findVarDoc(UUID guid)
	{
		if (guid == null)
			return -1;
		BellaTraMenuDoc jemd = m_tmuMenuList.get(guid);
		return (jemd != null) ? jemd.getItemNo() : -1;
	}
	private int parseMenuData(String rawString) throws DataFormatException 
	{
		UUID		guid		= null;
		String		MenuItem	= "";
		String		GalvoDor	= "";
		int			TopLevel	= -1;
		int			SubLevel	= -1;
		int			Flag		= 0;
		
		int startpos = rawString.indexOf("[datastart]");
		if ( startpos < 0) 
			throw new DataFormatException("Missing [datastart] tag in raw string");
		startpos += "[datastart]".length();
		String dataString = rawString.substring(startpos);
		
		int endpos = dataString.indexOf("[/datastart]");
		if ( endpos < 0) 
			throw new DataFormatException("Missing [/datastart] tag in raw string");
		
		dataString = dataString.substring(0, endpos);
		StringTokenizer 	lineTok 	= new StringTokenizer(dataString, "\\");
		StringBuffer 		sb 			= new StringBuffer(); 
		int 				rowCounter	= 0;
		
		while (lineTok.hasMoreTokens()) 	// Cycle lines
		{
			String line = lineTok.nextToken();
			
			// A space goes before each ';' because StringTokenizer drops empty tokens. For
			// example, "a;;b" becomes "a ; ;b", giving "a", "" and "b" after trim, so empty fields
			// keep their position.
			sb.delete(0, sb.length());
			for (int p=0; p<line.length(); p++) {
				char c = line.charAt(p);
				if ( c == ';')
					sb.append(' ');
				sb.append(c); 
			}
			line = sb.toString();
			
			StringTokenizer fieldTok = new StringTokenizer(line, ";"); 
			int fieldCounter = 0;
			while (fieldTok.hasMoreTokens() && fieldCounter < 6) 
			{
				String field = fieldTok.nextToken();
				field = field.trim();

				switch ( fieldCounter )  
				{
					// Drops the first and last character around the GUID text. A field of two
					// characters or fewer means the entry has no GUID.
					case 0:		if (field.length() > 2)
								     guid = UUID.fromString(field.substring(1, field.length()-1));
								else guid = null;
								break;
					case 1:		// MenuItem
								MenuItem = "";
								try {
									MenuItem = URLDecoder.decode(field, "CP1252");
								} catch (UnsupportedEncodingException e) { }
								break;
					case 2: 	GalvoDor = "";
								try {
									GalvoDor = URLDecoder.decode(field, "CP1252");
								} catch (UnsupportedEncodingException e) { }
								break;
					case 3:		TopLevel	= Integer.parseInt(field);
								break;
					case 4:		SubLevel 	= Integer.parseInt(field);
								break;
					case 5:		Flag 	= Integer.parseInt(field);
								break;
				}
				fieldCounter++;
			}
			// Rows with fewer than six fields are skipped, yet they are still counted in the
			// return value. Fields past the sixth are ignored.
			if ( fieldCounter == 6 ) 
			{
				addMenuDoc(new BellaTraMenuDoc(guid, MenuItem, GalvoDor, TopLevel, SubLevel, Flag));
			}
			rowCounter++;
		}
		return rowCounter;
	}
	private String retrieveMenuData(JTagList jtl) 
	{
		// Allows up to five attempts: the loop repeats while the answer is empty and the
		// predecrement leaves count above zero. An IOException or an empty reply each counts as a
		// failed try.
		int  count = 5;
		String answer;
		do {
			answer = "";
			try {
				answer = (new Connector(BellaTraGlobalStatics.getServer())).getMenuRequest("get_menu.aspx", jtl);
			} catch (IOException e) { }
		} while (answer.isEmpty() && (--count > 0));
		return answer;
	}
}
