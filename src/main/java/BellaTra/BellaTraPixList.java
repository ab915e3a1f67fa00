/*
 * Builds the drawable pixel entries of a document from CR/LF-separated rows of semicolon-separated
 * fields. Each row names a figure type, which createPixel turns into the matching entry, bound to
 * a variable looked up by UUID in the variable list. The remaining fields then set, in order, the
 * style, limits, sub-part contents, picture link, decoded font and script text, point coordinates
 * and colour entries. The variable, part and document lists given at construction serve these
 * lookups. Finished entries collect in an ordered list read through size and get.
 */
package BellaTra;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.UUID;

public class BellaTraPixList implements PIXELCONSTANTS
{
	private ArrayList <JPixelEntry> m_pixList   = null;

	private BellaTraVarList           m_jevl      = null;
	private BellaTraCanvas            m_jec       = null;
	private BellaTraPartDocList       m_jepdl     = null;
	private BellaTraDocList           m_jedl      = null;

	// Counts the parsed rows over all calls of string2Doc
	int                             rowCounter  = 0;
	

    public BellaTraPixList(String parseString, BellaTraVarList jevl, BellaTraCanvas jec, BellaTraPartDocList jepdl, BellaTraDocList jedl)
//  ==========================================================================================================================
    {
    	m_pixList = new ArrayList <JPixelEntry>();
    	
    	m_jevl  = jevl;
    	m_jec   = jec;
    	m_jepdl = jepdl;
    	m_jedl  = jedl;
    	
        string2Doc(parseString);
    }

    public int addPixels(String s)
//  ==========================
    {
       // Returns the running row total, for example 10 rows at construction plus 3 here gives 13.
       return string2Doc(s);
    }
    
    public void add(JPixelEntry pe)
//  ===============================
    {
    	// Null entries are dropped, so every stored entry is non-null.
    	if (pe != null)
    	{
        	m_pixList.add(pe);    		
    	}
    }
    
	public int size()
//	=================
	{
		return m_pixList.size();
	}

	public JPixelEntry get(int i)
//	=============================
	{
		// Out-of-range indices give null rather than an exception.
		if ((i < 0) || (i >= m_pixList.size()))
		{
			return null;
		}
	    else return m_pixList.get(i);
	}

	public BellaTraCanvas getCanvas()
//	===============================
	{
		return m_jec;
	}
	
    private JPixelEntry createPixel(int Type, UUID guid, UUID ElementID)
//  ====================================================================
    {
    	JPixelEntry entry = null;
    	
        // Each case passes the canvas, the variable found for guid, the type and the element ID;
        // empty and filled variants share one class and differ only by Type. An unknown type
        // leaves entry null.
        switch (Type)
        {
            case FIG_LINE:
        	    entry = new JPixLine(m_jec, m_jevl.find(guid), Type, ElementID);
        	    break;

            case FIG_CIRCLE_EMPTY:
            case FIG_CIRCLE_FILLED:
        	    entry = new JPixCircle(m_jec, m_jevl.find(guid), Type, ElementID);
        	    break;

            case FIG_RECTANGLE_EMPTY:
            case FIG_RECTANGLE_FILLED:
        	    entry = new JPixRect(m_jec, m_jevl.find(guid), Type, ElementID);
        	    break;

            case FIG_TEXT:
        	    entry = new JPixTextBase(m_jec, m_jevl.find(guid), Type, ElementID);
        	    break;

            case FIG_NUMBER:
        	    entry = new JPixNumber(m_jec, m_jevl.find(guid), Type, ElementID);
        	    break;

            case FIG_METER:
        	    entry = new JPixMeter(m_jec, m_jevl.find(guid), Type, ElementID);
        	    break;

            case FIG_POLYGON_EMPTY:
            case FIG_POLYGON_FILLED:
        	    entry = new JPixPolygon(m_jec, m_jevl.find(guid), Type, ElementID);
        	    break;

            case FIG_PICTURE_LINK:
        	    entry = new JPixPictureLink(m_jec, m_jevl.find(guid), Type, ElementID);
        	    break;

            case FIG_RECTANGLE_METER:
        	    entry = new JPixRectMeter(m_jec, m_jevl.find(guid), Type, ElementID);
        	    break;

            case FIG_ONOFF_BUTTON:
        	    entry = new JPixSwitch(m_jec, m_jevl.find(guid), Type, ElementID);
        	    break;

            case FIG_BITMAP:
        	    entry = new JPixBMP(m_jec, m_jevl.find(guid), Type, ElementID);
        	    break;

            case FIG_PART:
        	    entry = new JPixPart(m_jec, m_jevl.find(guid), Type, ElementID);
        	    break;

            case FIG_CLOCK:
        	    entry = new JPixClock(m_jec, m_jevl.find(guid), Type, ElementID);
        	    break;

            case FIG_CALENDAR:
        	    entry = new JPixCalendar(m_jec, m_jevl.find(guid), Type, ElementID);
        	    break;

            case FIG_CHECKBOX:
          	    entry = new JPixCheckBox(m_jec, m_jevl.find(guid), Type, ElementID);
        	    break;

            case FIG_PUSHBUTTON:
            	entry = new JPixPushButton(m_jec, m_jevl.find(guid), Type, ElementID);
            	break;
            	
            case FIG_WINDROSE:
            	entry = new JPixWindRose(m_jec, m_jevl.find(guid), Type, ElementID);
            	break;
            	
            case FIG_COMMENT:
            	entry = new JPixComment(m_jec, m_jevl.find(guid), Type, ElementID);
            	break;

        };
    	
		return entry;
    }
    
    private int string2Doc(String rawString)
//	==========================================
	{
		int     ID         = -1;
		UUID    VariableUID   = null;
		UUID    ElementID   = null;
		int     Type       = -1;
	    int     pointCount = 0;
	    int     xP         = 0;
	    double  Limit      = .0;
	    int     c0         = 0;
	    int     c1         = 0;
	    int     c2         = 0;
	    int     c3         = 0;

		// An empty string adds nothing and returns 0 without touching the running row count.
		if (rawString.length() == 0)
		{
			return 0;
		}
		
		String[] lineTok = rawString.split("\r\n");

		int    fieldCounter;
		int    maxfieldCounter;
		String Text;

		JPixelEntry jPix = null;
		
		for (String line : lineTok)
		{
		    // The limit of -1 keeps trailing empty fields, so field positions stay fixed even when
		    // the last values are blank.
		    String[] lineparts = line.split(";{1}", -1);	
		    
		    fieldCounter    = 0;
		    // 26 fixed fields; field 25 and the colour-count field later raise this limit for the
		    // variable-length tail.
		    maxfieldCounter = 26;
		    jPix            = null;
		    for (String field : lineparts)
			{
				if (fieldCounter >= maxfieldCounter) break;
				
				switch (fieldCounter)
				{
					case 0:
					    ID = Integer.parseInt(field); 
						break;

					case 1:
						// UUIDs arrive wrapped in one character on each side, which substring
						// strips; two characters or fewer means no ID.
						if (field.length()>2)
						     ElementID   = UUID.fromString(field.substring(1, field.length()-1));
					    else
					    	 ElementID   = null;
						break;
	
					case 2:
						if (field.length()>2)
						     VariableUID   = UUID.fromString(field.substring(1, field.length()-1));
					    else 
					    	 VariableUID = null;
						break;
						
					case 3:
						Type = Integer.parseInt(field);
						// The entry is built from the ID, element and variable fields already
						// read, so fields 0 to 2 must come first.
						jPix = createPixel(Type, VariableUID, ElementID);

						if (jPix == null)
						{
							// An unknown type ends the row: 1000 becomes 1001 after the increment,
							// past any limit, so the next field breaks the loop and nothing is
							// added.
							fieldCounter = 1000;
							break;
						}
						
						jPix.SetID(ID);
						break;

					case 4:
						jPix.SetLineWidth(Integer.parseInt(field));
						break;

					case 5:
						jPix.SetTextAlignment(Integer.parseInt(field));
						break;

					case 6:
						jPix.SetFilled(Integer.parseInt(field) > 0);
						break;

					case 7:
						jPix.SetBorderType(Integer.parseInt(field));
						break;

					case 8:
						jPix.SetTextAngle(Integer.parseInt(field));
						break;

					case 9:
						jPix.SetLowLimit(Double.parseDouble(field));
						break;

					case 10:
						jPix.SetHighLimit(Double.parseDouble(field));
						break;

					// Fields 11 and 12 are read but ignored.
					case 11:
						break;

					case 12:
						break;

					case 13:
						jPix.SetGradient(Integer.parseInt(field) > 0);
						break;

					case 14:
						jPix.SetHideText(Integer.parseInt(field) > 0);
						break;

					case 15:
						jPix.SetUseScript(Integer.parseInt(field) > 0);
						break;

					case 16:
						jPix.SetSubFigure(Integer.parseInt(field));
						// For part figures the field also indexes the part table, and each of that
						// part's values is copied into the entry; a missing part adds nothing.
						if (Type == FIG_PART)
						{						
							if (m_jepdl != null)
							{
								BellaTraPartDoc jepd = m_jepdl.getDoc(Integer.parseInt(field));
								if (jepd != null)
								{
									for (int v=0 ; v<jepd.getCount() ; v++)
									{
										((JPixPart) jPix).addPart(jepd.getPart(v));
									}
								}
							}
						}
						break;

					case 17:
						jPix.SetStretch(Integer.parseInt(field) > 0);
						break;

					case 18:						
						{
							// The field holds a document number, which is turned into its sequence
							// number; an unknown number leaves the link unset.
							int seqNo = m_jedl.findDocSequenceNo(Integer.parseInt(field));
							if (seqNo != -1)
							{
								jPix.SetPictureLinkSeqNo(seqNo);
								jPix.SetPictureLink(m_jedl.getDoc(seqNo).getName());
							}
						}
						break;

					case 19:
						jPix.SetConnectorType(Integer.parseInt(field));
						break;

					case 20:
						jPix.SetRotationAngle(Integer.parseInt(field));
						break;

					case 21:
						jPix.SetFontHeight(Integer.parseInt(field));
						break;

					case 22:
						// Zero or a negative value means the font height is chosen automatically.
						jPix.SetFontAutoHeight(Integer.parseInt(field) <= 0);
						break;

					case 23:
						if (field.length()>0)
						{
							Text = "";
							try 
							{
								// The text is URL-encoded in CP1252; if that charset is
								// unsupported, the empty string is kept.
								Text = URLDecoder.decode(field, "CP1252");
							}	catch (UnsupportedEncodingException e) {}								
							jPix.SetFontName(Text);
						}
						break;

					case 24:
						if (field.length()>0)
						{
							Text = "";
							try 
							{
								Text = URLDecoder.decode(field, "CP1252");
							}	catch (UnsupportedEncodingException e) {}								
							// The script receives the entry, the canvas, the entry's variable and
							// the whole variable list.
							jPix.SetScript(new BellaTraScript(jPix, m_jec, m_jevl.find(VariableUID), m_jevl, Text));							
						}
						break;

					case 25:
						pointCount = Integer.parseInt(field);
						// Example: 2 points make the limit 26+5=31, which covers four coordinate
						// fields (26 to 29) and the colour-count field 30.
						maxfieldCounter += 2*pointCount+1;
						break;

					default:
						// Coordinates alternate x then y; each y completes one point using the x
						// kept from the field before it.
						if (fieldCounter < 2*pointCount+26)
						{
							// PointCoordinates
							int j = (fieldCounter - 26) % 2;
							if (j == 0)
							{
								xP = Integer.parseInt(field);
							}
							else
							{
								int yP = Integer.parseInt(field);
								jPix.AddPoint(xP, yP);
							}
						}
						else if (fieldCounter == 2*pointCount+26)
						{
							// Number of color entries, 6 fields each
							maxfieldCounter += (Integer.parseInt(field)*6);
						}
						else
						{
							// With 2 points and one colour entry, the limit becomes 37 and fields
							// 31 to 36 map to j 0 to 5: the limit value, four colours converted
							// from Windows RGB, then the text.
							int j = (fieldCounter - (2*pointCount+27)) % 6;
							switch (j)
							{
								case 0:
									Limit = Double.parseDouble(field);
									break;
								case 1:
									c0 = BellaTraColorConvert.convertWindowsRGB(Integer.parseInt(field)); 
									break;
								case 2:
									c1 = BellaTraColorConvert.convertWindowsRGB(Integer.parseInt(field)); 
									break;
								case 3:
									c2 = BellaTraColorConvert.convertWindowsRGB(Integer.parseInt(field)); 
									break;
								case 4:
									c3 = BellaTraColorConvert.convertWindowsRGB(Integer.parseInt(field)); 
									break;
								case 5:
									Text = "";
									try 
									{
										Text = URLDecoder.decode(field, "CP1252");
									}	catch (UnsupportedEncodingException e) {}								
									// The colour entry is added only when its text field is
									// reached, using the limit and colours from the five fields
									// before.
									jPix.AddColorEntry(c0, c1, c2, c3, Text, Limit);
									break;
							}
						}
						
						break;
				}
				
				fieldCounter++;
			}
			
			// Only entries with a positive point count are kept; pointCount keeps its value from
			// the previous row until field 25 is read again.
			if ((jPix != null) && (pointCount > 0))
			{
				add(jPix);
			}

			// Rows are counted whether or not an entry was added.
			rowCounter++;			
		}
		
	    return rowCounter;
	}

}
