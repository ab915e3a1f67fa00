package Language;

import BellaTra.Connector;
import BellaTra.BellaTraGlobalStatics;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.zip.DataFormatException;

public class JISCLanguage 
{
	/**
	 * These defaults stay in place when Lookup is false or when the server data cannot be used.
	 */
	int 	langId 			= 0;
	String	langShortName 	= "en";
	
	public JISCLanguage(boolean Lookup)
	{
		// The information about the language in use are loaded by retrieving it from the server,
		// then parsing the string recieved from the server
		
		if ( Lookup ) {
			String requestAnswer = "";
			// On an IOException the empty answer makes parseLangData throw DataFormatException,
			// which is swallowed, so the defaults remain; a non-numeric id is swallowed alike.
			try {
				requestAnswer = retrieveLangData();
			} catch (IOException e) { }
			
			try {
				parseLangData(requestAnswer);
			} catch (DataFormatException | NumberFormatException e) { }
		}
	}
	
	public String getShortName()
	{
		return langShortName;
	}
	public int getID() {
		return langId;
	}
	private int parseLangData(String rawString) throws DataFormatException 
	{
		int			Id		 	= 0;
		String		Name		= "";
		
		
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
		int 				rowCounter	= 0;
		
		while (lineTok.hasMoreTokens()) 	// Cycle lines
		{
			String line = lineTok.nextToken();
			
			// This uses the same space-before-';' step as the menu parser, so an empty first field
			// stays in position.
			StringBuffer sb = new StringBuffer();
			for (int p=0; p<line.length(); p++) {
				char c = line.charAt(p);
				if ( c == ';')
					sb.append(' ');
				sb.append(c);
			}
			line = sb.toString();
			
			StringTokenizer fieldTok = new StringTokenizer(line, ";"); 
			int fieldCounter = 0;
			while (fieldTok.hasMoreTokens() && fieldCounter < 2) 
			{
				String field = fieldTok.nextToken();
				field = field.trim();

				switch ( fieldCounter )  
				{
					// A non-numeric id throws NumberFormatException, which ends the parse;
					// the constructor swallows it.
					case 0:		Id = Integer.parseInt(field);
								break;
					// Unlike the menu fields, the name is not URL-decoded.
					case 1:		Name = field;
								break;
				}
				fieldCounter++;
			}
			// Every complete row overwrites the values, so the last complete row wins.
			if ( fieldCounter >= 2 ) 
			{
				langId 		= Id;
				langShortName = Name;
			}
			rowCounter++;
		}
		return rowCounter;
	}
	private String retrieveLangData() throws IOException 
	{
		return (new Connector(BellaTraGlobalStatics.getServer())).getIscRequest("get_language.aspx", null);	
	}
}
