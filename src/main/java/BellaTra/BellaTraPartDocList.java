/*
 * Parses part definitions from CR/LF-separated rows of semicolon-separated integers into a fixed
 * table of 256 slots, each slot indexed by its row's ID. Rows arrive at construction and through
 * addPart, and a later row with the same ID replaces the earlier one; getDoc and size then expose
 * the table.
 */
package BellaTra;

import java.util.StringTokenizer;

public class BellaTraPartDocList implements PIXELCONSTANTS
{
	/**
	 * The slot index is the row ID; slots never filled stay null.
	 */
	BellaTraPartDoc[] jepd = new BellaTraPartDoc[256];

    public BellaTraPartDocList(String parseString)
//  ============================================
    {
        string2Doc(parseString);
    }

    public int addPart(String s)
//  =========================
    {
       return string2Doc(s);
    }
    
	public BellaTraPartDoc getDoc(int i)
//	==================================
	{
		
		// Valid indices run from 0 to length-2, that is 0 to 254; anything else, and any slot
		// never filled, gives null.
		if ((i < 0) || (i >= (jepd.length-1)))
		{
			return null;
		}
	    else return jepd[i];
	}
	
	public int size()
//	=================
	{
	    // Reports 255, the same upper bound getDoc accepts.
	    return jepd.length-1;
	}

    private int string2Doc(String rawString)
//	    =========================================
    {
		int rowCounter   = 0;
		int fieldCounter = 0;

		String  field;
		
		int ID    = 0;
		int Count = 0;
		int[] part = new int[MAXSUBPART];
		
		StringTokenizer lineTok = new StringTokenizer(rawString, "\r\n");
		StringBuffer sb = new StringBuffer();
		String line;

		while (lineTok.hasMoreTokens())
	    {
	    	line = lineTok.nextToken();
	    	
			// To get along with empty fields the string now is 
			// "unpacked" with a space character before every ';'

	    	sb.delete(0,sb.length());

	    	char c;
			for (int p=0 ; p<line.length() ; p++)
			{
				c = line.charAt(p);
				if (c == ';')
				    sb.append(' ');

				sb.append(c);
			}
			
			line = sb.toString();

	    	fieldCounter = 0;
			// A line such as "7;3;1;2;3;0;0;0;0;0;0;0" gives ID 7, Count 3 and the ten part values
			// 1, 2, 3, 0, and so on.
			StringTokenizer fieldTok = new StringTokenizer(line, ";");
			
			
		    // Only the first 12 fields are read; fields 2 to 11 fill part[0] to part[9].
		    while ((fieldTok.hasMoreTokens()) && (fieldCounter < 12))
		    {
		    	field = fieldTok.nextToken();
		    	field = field.trim();
		    	
		    	switch (fieldCounter)
		    	{
		    		case 0:  ID    = Integer.parseInt(field); 
		    		         // For security so no unterminated string will ever exceed internal array
		    		         ID = Math.max(0, Math.min(ID, MAXSUBPICT));
		    		         break;
		    		case 1:  Count = Integer.parseInt(field); break;
		    		
		    		default: part[fieldCounter-2] = Integer.parseInt(field); break;
		    	};
		    	fieldCounter++;
		    }
		    
		    // Rows with fewer than 12 fields are counted but not stored; every row stored by this
		    // call is handed the same part array.
		    if (fieldCounter == 12)
		    {
		    	jepd[ID] = new BellaTraPartDoc(Count, part);
		    }
		    rowCounter++;
	    }
	    
	    // The count covers every line of this call, stored or not.
	    return rowCounter;
    }
}
